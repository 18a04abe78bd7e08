/*
 * Shows an image named by a URL string, taking it from the in-memory image cache, decoding it on
 * the spot when the path lies under external storage, or else downloading it on a background
 * DownloadTask. setImageUrl chooses the source, and every success ends in setImage. In full-screen
 * mode setImage crops and rounds the bitmap if asked and sets it as the background; otherwise it
 * becomes the view's image content. Cache keys are the URL followed by the compress flag, so
 * compressed and uncompressed copies are kept apart. When a list row position is given, a download
 * that finishes after its row has scrolled away is not shown.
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

/**
 * 默认的显示：如果是满屏幕的就显示默认的大图片，如果不是满屏幕的就显示什么都不做
 */
public class RemoteImageView extends DragImageView {
	private static final String TAG = "RemoteImage";
	/**
	 * URL of the latest request, or null after an empty one. onPostExecute compares it with the
	 * finished task's URL to decide whether the result still belongs here.
	 */
	private String mUrl = null;
	private int mRadius = 0;
	/**
	 * Set before a DownloadTask starts and cleared in its onPostExecute, so at most one download
	 * runs per view. A URL requested meanwhile starts no task of its own; the finishing task
	 * requests it again.
	 */
	private boolean isLoading = false;
	private boolean isCompress = true;// 是否压缩
	private boolean isFullScreen = false;// 是否满屏幕
	private Integer mDefaultImage;// 默认图,优先级高
	/**
	 * Written by DownloadTask on its background thread and read in onPostExecute on the UI thread,
	 * as well as holding the bitmap last shown.
	 */
	private Bitmap bitmap;
	private boolean isReleaseable = true;// 是否释放图片

	/**
	 * List and row index used only by onPostExecute to check whether the row is still on screen;
	 * null means no such check.
	 */
	private ListView mListView;
	private int mPosition;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImage(Integer resId) {
		mDefaultImage = resId;
	}

	/**
	 * If drawing throws, the exception is swallowed and the current URL goes back through
	 * setImageUrl, which may take a fresh bitmap from the cache or start a new download.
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
	 * A set default resource wins over full-screen mode; with neither, the background is left as
	 * it was.
	 */
	private void loadDefaultImage() {
		if (mDefaultImage != null) {
			setBackgroundResource(mDefaultImage);
		} else if (isFullScreen) {
			setBackgroundResource(R.drawable.loadingsmall);
		}
	}

	/**
	 * Position and list are stored before loading starts so that the finished download can test
	 * visibility against them.
	 */
	public void setImageUrl(String url, final int position,
			final ListView listView) {
		mPosition = position;
		mListView = listView;
		setImageUrl(url);
	}

	public void setImageUrl(String url) {
		// An empty or null URL shows the default and clears mUrl, so a download still running will
		// not apply its result, because onPostExecute needs a non-null mUrl.
		if (url == null || url.length() < 1) {
			loadDefaultImage();
			mUrl = null;
			return;
		}

		// 为了动态更改图片
		if (!url.equals(mUrl)) {
			mUrl = url;
		}

		Bitmap mBitmap = AppCache.getInstance().getImageCache()
				.get(url + String.valueOf(isCompress));
		if (mBitmap != null && !mBitmap.isRecycled()) {
			setImage(mBitmap);
		} else {
			// 外部存储上的本地图片直接解码
			if (url.indexOf(Environment.getExternalStorageDirectory().getPath()
					+ File.separator) != -1) {
				BitmapFactory.Options mOptions = new BitmapFactory.Options();
				mOptions.inJustDecodeBounds = false;
				// RGB_565 uses two bytes per pixel and keeps no alpha channel.
				mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				Bitmap bitmap = BitmapFactory.decodeFile(url, mOptions);
				if (isCompress) {
					bitmap = BitmapUtility.compressImage(bitmap);
				}
				if (bitmap != null) {
					// The decoded bitmap goes only into the soft image cache, through a weak
					// reference, under the same key used for the lookup.
					WeakReference<Bitmap> background = new WeakReference<Bitmap>(
							bitmap);
					AppCache.getInstance();
					AppCache.getSoftImageCache()
							.put(url + String.valueOf(isCompress), background);
					setImage(bitmap);
				} else {
					loadDefaultImage();
				}
				return;
			}
			// The default is shown first, and onPostExecute later clears that background before
			// setting the downloaded bitmap.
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

	private boolean isToCrop = false;
	public void setToCrop(boolean isToCrop) {
		this.isToCrop = isToCrop;
	}

	private boolean isToCorner = false;
	public void setIsToCorner(boolean isToCorner) {
		this.isToCorner = isToCorner;
	}

	/**
	 * Whichever mode is used, the final bitmap is also stored in the bitmap field, so getBitmap
	 * and recycle act on what is shown.
	 */
	public void setImage(Bitmap bitmap) {
		if (isFullScreen) {
			if(isToCrop) {
				float scale = 1.f;
				// Before layout the measured size is zero and the ratio stays 1; a 1080 by 720
				// view gives 1080 / 720 = 1.5.
				if(getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
					scale = getMeasuredWidth() / (float)getMeasuredHeight();
				}
				bitmap = BitmapUtility.cropImage(bitmap, scale);
			}
			if(isToCorner) {
				bitmap = BitmapUtility.toRoundBitmap(bitmap);
			}
			setBitmap(bitmap);
			BitmapDrawable background = new BitmapDrawable(bitmap);
			setBackgroundDrawable(background);
		} else {
			setBitmap(bitmap);
			setImageBitmap(bitmap);
		}
	}

	public void setCorner(int radius) {
		mRadius = radius;
	}

	/**
	 * Fetches the image off the UI thread. It returns the URL on success or "" on failure, and
	 * onPostExecute applies the result on the UI thread.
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
				bitmap = BitmapUtil.GetBitmap(imageUrl, 100);
				if (bitmap != null) {
					WeakReference<Bitmap> background = new WeakReference<Bitmap>(
							bitmap);
					AppCache.getInstance();
					AppCache.getSoftImageCache()
							.put(mTaskUrl + String.valueOf(isCompress),
									background);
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
			// Cleared before any early return, so the next setImageUrl can start a download.
			isLoading = false;
			if (bitmap != null) {
				// An index outside the first-to-last visible range means the row is off screen, so
				// the bitmap is not shown here.
				if (mListView != null
						&& (mPosition < mListView.getFirstVisiblePosition() || mPosition > mListView
								.getLastVisiblePosition())) {
					return;
				}

				// A matching URL replaces the placeholder background with the bitmap. Otherwise
				// another URL was asked for while this task ran, and because isLoading blocked its
				// download, it is requested again now.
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
	 * Recycles only the bitmap held in the field; any drawable that still shows it is left in
	 * place.
	 */
	public void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Recycles the bitmap of the image drawable, which is set only outside full-screen mode, and
	 * clears the field; a background drawable is not touched.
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
