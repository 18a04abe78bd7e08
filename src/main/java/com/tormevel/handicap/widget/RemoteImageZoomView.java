/*
 * Loads a URL-named image into a zoomable view along the same path as RemoteImageView: cache
 * lookup, direct decoding for files under external storage, or a background DownloadTask, with
 * results passed to setImage. Here a loaded bitmap is put into the strong image cache, and also
 * into the weak soft cache when isReleaseable is true. setImage only chooses between background
 * (full-screen) and image content, with no cropping or rounding. Keys are the URL followed by the
 * compress flag. A list position, when given, suppresses results for rows that have scrolled away.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppCache;
import com.tormevel.handicap.utils.BitmapUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class RemoteImageZoomView extends TouchImageView {
	private static final String TAG = "RemoteImage";
	private String mUrl = null;
	private int mRadius = 0;
	/**
	 * Prevents a second concurrent download; set before execute and cleared in onPostExecute,
	 * which requests any newer URL that arrived meanwhile.
	 */
	private boolean isLoading = false;
	private boolean isCompress = true;// 是否压缩
	private boolean isFullScreen = false;// 是否满屏幕
	private Integer mDefaultImage;// 默认图,优先级高
	/**
	 * Shared between the view and DownloadTask: written on the background thread, read on the UI
	 * thread, and kept as the bitmap last shown.
	 */
	private Bitmap bitmap;
	/**
	 * Controls whether loaded bitmaps are also registered in the weak soft cache next to the
	 * strong image cache.
	 */
	private boolean isReleaseable = true;// 是否释放图片

	private ListView mListView;
	private int mPosition;

	public RemoteImageZoomView(Context context) {
		super(context);
	}

	public RemoteImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Besides storing the resource for loadDefaultImage, this shows it at once as the image
	 * content.
	 */
	public void setDefaultImage(Integer resId) {
		mDefaultImage = resId;
		setImageResource(resId);
	}

	/**
	 * A drawing exception is swallowed and the current URL is loaded again, from cache or by
	 * download.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			if (mUrl != null) {
				setImageUrl(mUrl);
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			super.draw(canvas);
		} catch (Exception e) {
			if (mUrl != null) {
				setImageUrl(mUrl);
			}
		}
	}

	/**
	 * A set default resource takes priority; without one, full-screen mode falls back to a fixed
	 * placeholder, and otherwise nothing changes.
	 */
	private void loadDefaultImage() {
		if (mDefaultImage != null) {
			setBackgroundResource(mDefaultImage);
		} else if (isFullScreen) {
			setBackgroundResource(R.drawable.share_photo);
		}
	}

	public void setImageUrl(String url, final int position,
			final ListView listView) {
		mPosition = position;
		mListView = listView;
		setImageUrl(url);
	}

	public void setImageUrl(String url) {
		// An empty or null URL clears mUrl so a pending download's result is not applied.
		if (url == null || url.length() < 1) {
			loadDefaultImage();
			mUrl = null;
			return;
		}

		// 为了动态更改图片
		if (!url.equals(mUrl)) {
			mUrl = url;
		}

		AppCache.ImageCache imageCache = AppCache.getInstance().getImageCache();
		// Checks isCached before get; a missing or recycled bitmap is loaded again.
		Bitmap mBitmap = imageCache.isCached(url + String.valueOf(isCompress)) ? imageCache
				.get(url + String.valueOf(isCompress)) : null;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			setImage(mBitmap);
		} else {
			// 外部存储上的本地图片直接解码
			if (url.indexOf(Environment.getExternalStorageDirectory().getPath()
					+ File.separator) != -1) {
				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				mOptions.inJustDecodeBounds = false;
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(url, mOptions);
				if (isCompress) {
					bitmap = BitmapUtility.compressImage(bitmap);
				}
				if (bitmap != null) {
					// The strong cache entry lets the next setImageUrl with the same URL and flag
					// find the bitmap without decoding again.
					AppCache.getInstance()
							.getImageCache()
							.put(url + String.valueOf(isCompress),
									bitmap);
					if (isReleaseable) {
						WeakReference<Bitmap> background = new WeakReference<Bitmap>(
								bitmap);
						AppCache.getInstance();
						AppCache.getSoftImageCache()
								.put(url + String.valueOf(isCompress), background);
					}
					setImage(bitmap);
				} else {
					loadDefaultImage();
				}
				return;
			}
			// The default stays visible until the download finishes and onPostExecute clears the
			// background.
			loadDefaultImage();
			try {
				if (!isLoading) {
					isLoading = true;
					new DownloadTask().execute(url);
				}
			} catch (RejectedExecutionException e) {
				// ignore the exception
			}
		}
	}

    /**
     * Stores the bitmap in the field, then full-screen mode stretches it as the background and any
     * other mode sets it as the image content.
     */
    private void setImage(Bitmap bitmap) {
        setBitmap(bitmap);
        if (isFullScreen) {
            BitmapDrawable background = new BitmapDrawable(bitmap);
            setBackgroundDrawable(background);
        } else {
            setImageBitmap(bitmap);
        }
    }

	public void setCorner(int radius) {
		mRadius = radius;
	}

	/**
	 * Fetches the image in the background and returns its URL, or "" on failure so the result can
	 * never match mUrl.
	 */
	class DownloadTask extends AsyncTask<String, Void, String> {
		private String mTaskUrl;

		public DownloadTask() {

		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			mTaskUrl = params[0];
			try {
				String imageUrl = mTaskUrl;
				// Writes the outer bitmap field from the worker thread; onPostExecute reads it
				// after the task completes.
				bitmap = BitmapUtil.GetBitmap(imageUrl, 100);
				if (bitmap != null) {
					AppCache.getInstance()
							.getImageCache()
							.put(mTaskUrl + String.valueOf(isCompress),
									bitmap);
					if (isReleaseable) {
						WeakReference<Bitmap> background = new WeakReference<Bitmap>(
								bitmap);
						AppCache.getInstance();
						AppCache.getSoftImageCache()
								.put(mTaskUrl + String.valueOf(isCompress),
										background);
					}
				}
			} catch (Exception e) {
				if (bitmap != null && bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;
				return "";
			}
			return mTaskUrl;

		}

		@Override
		public void onPostExecute(String url) {
			super.onPostExecute(url);
			// Reset first so that any return below still lets the next request start a download.
			isLoading = false;
			if (bitmap != null) {
				// When the row index lies outside the visible range, the bitmap stays cached but
				// is not shown here.
				if (mListView != null
						&& (mPosition < mListView.getFirstVisiblePosition() || mPosition > mListView
								.getLastVisiblePosition())) {
					return;
				}

				// The same URL is shown at once; a different, newer mUrl is requested again,
				// because isLoading blocked its own download.
				if (mUrl != null && true == url.equals(mUrl)) {
					setBackgroundDrawable(null);
					setImage(bitmap);
				} else if (mUrl != null && mUrl.length() > 1) { // 用下面的setImageUrl来从新下载图片
					setImageUrl(mUrl);
				}
			}
		}
	}

	public boolean isCompress() {
		return isCompress;
	}

	public void setCompress(boolean isCompress) {
		this.isCompress = isCompress;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isReleaseable() {
		return isReleaseable;
	}

	public void setReleaseable(boolean isReleaseable) {
		this.isReleaseable = isReleaseable;
	}

	/**
	 * Recycles the field bitmap and clears the field; drawables that still show it are not
	 * changed.
	 */
	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Acts only on an image-content BitmapDrawable, so a full-screen background bitmap is not
	 * recycled here.
	 */
	public void releaseImageViewResouce() {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				this.bitmap = null;
			}
		}
	}
}
