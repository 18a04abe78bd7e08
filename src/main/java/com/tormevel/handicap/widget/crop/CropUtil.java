package com.tormevel.handicap.widget.crop;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把裁剪后的图片写成文件，供上传
 */
public class CropUtil {

	/**
	 * Writes the bitmap to fullPath (PNG for a ".png" name, JPEG otherwise) and returns the file,
	 * or null when nothing could be written.
	 */
	public static File makeTempFile(Bitmap bitmap, String fullPath) {
		File file = new File(fullPath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Bitmap.CompressFormat format = fullPath.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return file.length() > 0 ? file : null;
	}
}
