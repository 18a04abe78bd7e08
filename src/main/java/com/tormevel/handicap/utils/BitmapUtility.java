/*
 * Static helpers around BitmapFactory and Canvas: decoders that read assets, content uris or
 * files, some of them subsampled, plus JPEG recompression, centred cropping, circular masking and
 * file deletion. The decoders return null instead of throwing when the source cannot be read, so
 * callers only need a null check.
 */
package com.tormevel.handicap.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loading, shrinking and shaping of bitmaps.
 */
public class BitmapUtility {

	/**
	 * Decodes an image shipped in assets, e.g. "share.jpg"; null when it is missing.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Decodes the image at half its width and height; null when it cannot be read.
	 */
	public static Bitmap scaleToHalf(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, halfOptions());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Same as scaleToHalf(Context, Uri) for a file path (or a uri string such as content://...).
	 */
	public static Bitmap scaleToHalf(Context context, String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		if (path.contains("://")) {
			return scaleToHalf(context, Uri.parse(path));
		}
		return BitmapFactory.decodeFile(path, halfOptions());
	}

	/**
	 * Re-encodes the bitmap as JPEG, lowering the quality by 10 at a time until it takes at most
	 * 100 KB (or the quality reaches 10), and decodes the result. Null gives null.
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// The size is counted in whole KB, so anything under 101 KB stops the loop. Example: 250
		// KB at quality 100, 140 KB at 90 and 95 KB at 80 ends at quality 80; the lowest quality
		// tried is 10.
		while (out.size() / 1024 > 100 && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		// The result is a new decode of the JPEG bytes, so it carries the compression loss; the
		// input bitmap is not changed.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Does nothing for a blank path or a missing file.
	 */
	public static void DeleteFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Decodes an image file; null when the path is empty, the file is missing or not an image.
	 */
	public static Bitmap LoadBitmapFromFile(String path) {
		if (StringUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		return Tool.toRoundCorner(bitmap, pixels);
	}

	/**
	 * Cuts the largest centred part whose width / height equals scale.
	 */
	public static Bitmap cropImage(Bitmap bitmap, float scale) {
		if (bitmap == null || scale <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cw = w;
		int ch = h;
		// Example for scale 1.5: a 1000 x 500 image (ratio 2) keeps its height and gets width 750,
		// cut from x 125; a 600 x 800 image keeps its width and gets height 400, cut from y 200.
		// Both sizes are kept at least 1.
		if (w / (float) h > scale) {
			cw = Math.max(1, Math.round(h * scale));
		} else {
			ch = Math.max(1, Math.round(w / scale));
		}
		// When the ratio already matches, the input instance itself is returned, not a new bitmap.
		if (cw == w && ch == h) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
	}

	/**
	 * Cuts the centred square and masks it to a circle; the corners are transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int size = Math.min(w, h);
		int left = (w - size) / 2;
		int top = (h - size) / 2;
		// An opaque circle is drawn first; SRC_IN then keeps the photo's pixels only where that
		// circle covers the canvas, leaving the corners transparent. The paint colour matters only
		// as coverage.
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source rect picks the centred square, for example left 100 and top 0 for a 1200 x
		// 1000 image with size 1000.
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	private static BitmapFactory.Options halfOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample size 2 keeps every second pixel in each direction, so a 3000 x 2000 image comes
		// back 1500 x 1000 at about a quarter of the memory.
		options.inSampleSize = 2;
		return options;
	}

	/**
	 * Close failures are ignored; the bitmap has already been decoded by then.
	 */
	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 按比例缩小解码，长边不超过 maxSide
	 */
	public static Bitmap loadBitmap(Context context, Uri uri, int maxSide) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels; it consumes the
			// stream, which is why the uri is opened again for the real decode.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample doubles until the longest side divided by it fits maxSide. Example with
			// maxSide 1024: a 3000 px side gives 3000, then 1500, then 750, so the sample is 4.
			while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
