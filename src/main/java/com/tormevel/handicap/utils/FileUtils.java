/*
 * Persists objects with Java serialization: getFile maps a name to a File, then the read or write
 * opens one object stream on it. Both sides catch errors and print the stack trace, so a failed
 * write returns normally and a failed read looks the same as no saved data.
 */
package com.tormevel.handicap.utils;

import com.tormevel.handicap.app.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves and loads one Serializable object per file. A plain file name such as
 * "competionData.dat" is kept in the app's files directory; an absolute path is used as it is.
 */
public class FileUtils {

	/**
	 * Returns the object stored in the file, or null when there is none or it cannot be read.
	 */
	public static Object readObjectFromFile(String path) {
		File file = getFile(path);
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// Returns whatever type was written and callers cast it; a stored class that no longer
			// matches makes the read throw, so null comes back.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public static void writeObjectToFile(Object obj, String path) {
		File file = getFile(path);
		if (file == null) {
			return;
		}
		ObjectOutputStream out = null;
		try {
			// Parent folders are created first so a nested path can be written on its first use.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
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
	 * A blank name gives null, which both callers treat as nothing to do; relative names resolve
	 * under the application's files directory.
	 */
	private static File getFile(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (file.isAbsolute()) {
			return file;
		}
		return new File(AppApplication.getInstance().getFilesDir(), path);
	}
}
