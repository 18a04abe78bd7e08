/*
 * Opens the system camera for video recording and turns its answer into this page's own result: a
 * readable file path under "path" and the length in seconds under "duration". The capture starts
 * only on a fresh create, so a page recreated after a configuration change waits for the pending
 * answer instead of launching the camera again. A cancel, a missing URI or a failed copy all end
 * with RESULT_CANCELED. A toast appears only when the camera reported success but no file could be
 * produced.
 */
package com.tormevel.handicap.activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 调用系统相机录像，返回视频文件路径 "path" 和时长 "duration"（秒）。
 */
public class VideoRecordActivity extends BaseActivity {

	private static final int REQUEST_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_VIDEO) {
			return;
		}
		Uri uri = data != null ? data.getData() : null;
		String path = null;
		if (resultCode == RESULT_OK && uri != null) {
			path = toFile(uri);
		}
		if (path == null) {
			if (resultCode == RESULT_OK) {
				showToast("录制视频失败，请重试！");
			}
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent result = new Intent();
		result.putExtra("path", path);
		// The duration is read from the camera's URI, not from the copied file.
		result.putExtra("duration", getDuration(uri));
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * 视频时长，单位秒；取不到时为 0
	 */
	private double getDuration(Uri uri) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(this, uri);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Metadata gives milliseconds as text; "12345" becomes 12.345 seconds.
			return ms == null ? 0 : Long.parseLong(ms) / 1000.0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			// Release failures are swallowed so they cannot replace the value already chosen for
			// return.
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 本地文件直接用其路径，其它（content://）复制到缓存目录
	 */
	private String toFile(Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		// The current time in the name keeps successive recordings from overwriting each other in
		// the cache directory.
		File file = new File(getCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}
}
