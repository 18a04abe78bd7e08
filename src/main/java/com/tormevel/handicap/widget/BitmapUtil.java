/*
 * Static helpers for remote images and a scratch folder under the public DCIM directory: images
 * come from ApiClient, saved JPEGs go to DCIM/handicap/.cache/.nomedia, and deleteCache removes
 * that whole tree. Write failures are printed and delete failures ignored, so nothing is thrown to
 * callers.
 */
package com.tormevel.handicap.widget;

import android.graphics.Bitmap;
import android.os.Environment;

import com.tormevel.handicap.api.ApiClient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 网络图片读取、图片保存到相册缓存目录、清除缓存
 */
public class BitmapUtil {

	/**
	 * Fetches and decodes a remote image; null when it cannot be read. Callers always ask for
	 * quality 100, the image as served.
	 */
	public static Bitmap GetBitmap(String url, int quality) {
		return ApiClient.getNetBitmap(url);
	}

	/**
	 * Writes the bitmap as a JPEG named name into DCIM/handicap/.cache/.nomedia/, where the
	 * callers then point the gallery.
	 */
	public static void saveBmpToSd(Bitmap bmp, String name, int quality) {
		if (bmp == null) {
			return;
		}
		// mkdirs also creates DCIM/handicap/.cache when it is missing; a file with the same name
		// is overwritten.
		File dir = new File(getCacheDir(), ".nomedia");
		dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Deletes every file saved under DCIM/handicap/.cache.
	 */
	public static void deleteCache() {
		delete(getCacheDir());
	}

	private static File getCacheDir() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"handicap/.cache");
	}

	/**
	 * Depth-first: children are removed before their folder, since a directory that is not empty
	 * cannot be deleted; for a plain file listFiles gives null and only the file itself is
	 * removed.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
