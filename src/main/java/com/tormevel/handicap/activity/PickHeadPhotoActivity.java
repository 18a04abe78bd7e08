/*
 * A page with no layout of its own that fetches one image and returns its file path. onCreate
 * opens the gallery or the camera, and onActivityResult routes each reply by request code into
 * onPicked. onPicked either starts the system crop screen or decodes the image, and every path
 * ends in returnBitmap. returnBitmap writes the bitmap to the app cache, deletes the camera and
 * crop temp files, and finishes with the path or RESULT_CANCELED. cameraFile and cropFile survive
 * recreation through the saved state.
 */
package com.tormevel.handicap.activity;

import java.io.File;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.widget.crop.CropUtil;

/**
 * 从相册或相机取一张图片，可选裁剪成正方形，保存为文件后把路径放在 "data" 里返回。
 * pick_app：1 相册，2 相机；is_crop：是否裁剪。
 */
public class PickHeadPhotoActivity extends BaseActivity {

	private static final int PICK_GALLERY = 1;
	private static final int PICK_CAMERA = 2;
	private static final int REQUEST_CROP = 3;

	private static final int CROP_SIZE = 300;
	private static final int MAX_SIDE = 1280;

	private boolean isCrop;
	private File cameraFile;
	private File cropFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCrop = getIntent().getBooleanExtra("is_crop", false);
		// A non-null saved state means the picker or crop screen had already started before this
		// activity was recreated. Only the temp file paths are restored, so nothing is launched
		// twice.
		if (savedInstanceState != null) {
			// 选图页面已经打开，等它返回
			cameraFile = fileOf(savedInstanceState.getString("camera_file"));
			cropFile = fileOf(savedInstanceState.getString("crop_file"));
			return;
		}
		if (getIntent().getIntExtra("pick_app", PICK_GALLERY) == PICK_CAMERA) {
			cameraFile = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, PICK_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PICK_GALLERY);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cameraFile != null) {
			outState.putString("camera_file", cameraFile.getPath());
		}
		if (cropFile != null) {
			outState.putString("crop_file", cropFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or failure from the picker, the camera or the crop screen deletes the temp
		// files and returns RESULT_CANCELED without a toast.
		if (resultCode != RESULT_OK) {
			deleteTemp();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		switch (requestCode) {
		case PICK_GALLERY:
			onPicked(data != null ? data.getData() : null, null);
			break;
		case PICK_CAMERA:
			// 相机一般写入 EXTRA_OUTPUT 指定的文件；不支持的相机只在 "data" 里返回缩略图
			Uri uri = cameraFile != null && cameraFile.length() > 0 ? Uri.fromFile(cameraFile) : null;
			onPicked(uri, data != null ? (Bitmap) data.getParcelableExtra("data") : null);
			break;
		case REQUEST_CROP:
			Bitmap bitmap = null;
			// Because return-data is false, the crop result is read from cropFile first; the
			// "data" extra is only a fallback.
			if (cropFile != null && cropFile.length() > 0) {
				bitmap = loadBitmap(Uri.fromFile(cropFile));
			} else if (data != null) {
				bitmap = data.getParcelableExtra("data");
			}
			returnBitmap(bitmap);
			break;
		default:
			break;
		}
	}

	private void onPicked(Uri uri, Bitmap thumb) {
		if (uri == null) {
			// A null uri means there is only a thumbnail or nothing at all. A null thumbnail
			// reaches returnBitmap as null and ends in the failure toast.
			returnBitmap(isCrop ? cropCenter(thumb) : thumb);
			return;
		}
		if (isCrop) {
			cropFile = new File(getExternalCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			Intent crop = new Intent("com.android.camera.action.CROP");
			crop.setDataAndType(uri, "image/*");
			crop.putExtra("crop", "true");
			crop.putExtra("aspectX", 1);
			crop.putExtra("aspectY", 1);
			crop.putExtra("outputX", CROP_SIZE);
			crop.putExtra("outputY", CROP_SIZE);
			crop.putExtra("scale", true);
			crop.putExtra("return-data", false);
			crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			crop.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
			crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The resolveActivity check avoids ActivityNotFoundException on devices that have no
			// crop screen.
			if (crop.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(crop, REQUEST_CROP);
				return;
			}
			// 没有系统裁剪页面时，取图片中间的正方形
			returnBitmap(cropCenter(loadBitmap(uri)));
			return;
		}
		returnBitmap(loadBitmap(uri));
	}

	private void returnBitmap(Bitmap bitmap) {
		File file = null;
		if (bitmap != null) {
			// The returned file lives in the internal cache dir. deleteTemp does not remove it,
			// because it deletes only the camera and crop intermediates.
			String path = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
			file = CropUtil.makeTempFile(bitmap, path);
		}
		deleteTemp();
		if (file == null) {
			showToast("获取图片失败，请重试！");
			setResult(RESULT_CANCELED);
		} else {
			Intent result = new Intent();
			result.putExtra("data", file.getAbsolutePath());
			setResult(RESULT_OK, result);
		}
		finish();
	}

	private Bitmap cropCenter(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Example: a 1280 by 960 image gives side 960 and offsets (160, 0), which is the centered
		// square.
		return Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
	}

	private Bitmap loadBitmap(Uri uri) {
		return BitmapUtility.loadBitmap(this, uri, MAX_SIDE);
	}

	private void deleteTemp() {
		if (cameraFile != null) {
			cameraFile.delete();
		}
		if (cropFile != null) {
			cropFile.delete();
		}
	}

	private static File fileOf(String path) {
		// A path missing from the saved state gives a null file, which deleteTemp skips.
		return path == null ? null : new File(path);
	}
}
