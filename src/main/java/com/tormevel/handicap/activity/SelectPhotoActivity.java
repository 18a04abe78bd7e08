/*
 * Shows the device's images in a grid and lets the user mark up to mMax of them, returning the
 * chosen paths in pick order, joined by "&", under "data". The media read permission is checked in
 * onCreate; when it is missing it is requested, and onRequestPermissionsResult loads the images
 * once it is granted. mPaths feeds the grid and mSelected holds the picks. toggle changes
 * mSelected and refreshes both the grid's checkboxes and the done button's counter. Thumbnails are
 * decoded on the UI thread in getView and kept in a small LRU cache keyed by path.
 */
package com.tormevel.handicap.activity;

import java.util.ArrayList;
import java.util.List;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.tormevel.handicap.R;

/**
 * 相册多选：列出设备上的图片，最多选 total - count 张，
 * 完成时把所选路径用 "&" 连接放在 "data" 里返回。
 */
public class SelectPhotoActivity extends BaseActivity {

	/**
	 * Request code matched in onRequestPermissionsResult to recognise this permission request.
	 */
	private static final int REQUEST_PERMISSION = 1;
	/**
	 * Smallest side, in pixels, that getThumb lets a thumbnail shrink to.
	 */
	private static final int THUMB_SIZE = 200;

	private GridView mGridView;
	private Button mBtnDone;
	private PhotoAdapter mAdapter;

	private final List<String> mPaths = new ArrayList<String>();
	/**
	 * Kept in the order chosen, which is also the order of the returned paths.
	 */
	private final List<String> mSelected = new ArrayList<String>();
	/**
	 * How many more pictures may be picked: total minus count from the Intent, e.g. 9 - 6 = 3. It
	 * can be zero or negative, in which case no pick is allowed and the labels show 0.
	 */
	private int mMax;

	/**
	 * Holds at most 60 bitmaps, since each entry counts as one regardless of its byte size.
	 */
	private final LruCache<String, Bitmap> mThumbs = new LruCache<String, Bitmap>(60);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_photo);
		mMax = getIntent().getIntExtra("total", 9) - getIntent().getIntExtra("count", 0);

		mBtnDone = (Button) findViewById(R.id.btn_done);
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.gv_photo);
		mAdapter = new PhotoAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(mPaths.get(position));
			}
		});
		updateDone();

		// API 33 and later use the image-only media permission; earlier versions need the external
		// storage read permission.
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
			loadPhotos();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { permission }, REQUEST_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSION) {
			return;
		}
		// An empty result means the request was interrupted, and it is treated like a denial.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			showToast("没有读取相册的权限");
			return;
		}
		loadPhotos();
	}

	/**
	 * 按添加时间倒序读取 MediaStore 里的图片路径
	 */
	private void loadPhotos() {
		// Cleared first so that a second load does not duplicate paths.
		mPaths.clear();
		// Only the file path column is requested, so getString(0) is that path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a path are skipped, so every grid position maps to a non-empty
				// string.
				if (!TextUtils.isEmpty(path)) {
					mPaths.add(path);
				}
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
	}

	private void toggle(String path) {
		if (mSelected.contains(path)) {
			mSelected.remove(path);
		} else if (mSelected.size() >= mMax) {
			showToast("最多只能选择" + Math.max(mMax, 0) + "张图片");
			return;
		} else {
			mSelected.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		mBtnDone.setText("完成(" + mSelected.size() + "/" + Math.max(mMax, 0) + ")");
	}

	private void done() {
		if (mSelected.isEmpty()) {
			showToast("请选择图片");
			return;
		}
		Intent data = new Intent();
		// For picks /a.jpg then /b.jpg the value is "/a.jpg&/b.jpg".
		data.putExtra("data", TextUtils.join("&", mSelected));
		setResult(RESULT_OK, data);
		finish();
	}

	private Bitmap getThumb(String path) {
		Bitmap bitmap = mThumbs.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions into options; no pixels are decoded.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Doubles the sample size while the smaller side would still be at least THUMB_SIZE:
			// for 1080x1920, 540 ≥ 200 gives 2, 270 ≥ 200 gives 4, 135 stops, so it decodes at
			// 270x480. Unreadable files report -1 and stay at 1.
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			bitmap = BitmapFactory.decodeFile(path, options);
			// A file that cannot be decoded is not cached, so it is tried again on each bind and
			// its cell shows no image.
			if (bitmap != null) {
				mThumbs.put(path, bitmap);
			}
		}
		return bitmap;
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.select_photo_item, parent, false);
			}
			String path = mPaths.get(position);
			((ImageView) convertView.findViewById(R.id.iv_photo)).setImageBitmap(getThumb(path));
			((CheckBox) convertView.findViewById(R.id.cb_select)).setChecked(mSelected.contains(path));
			return convertView;
		}
	}
}
