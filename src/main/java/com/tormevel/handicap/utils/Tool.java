/*
 * Static helpers for an Android app, grouped loosely: device and carrier details read from Build
 * and TelephonyManager, regex checks on user input, file, folder and zip handling, bitmap rotation
 * and corner rounding, JSON value extraction, list sizing, byte and unit conversion, and date
 * text. The class holds two pieces of shared static state: a cached device id and a last known
 * Location. The location getters register listeners on first use, and those listener callbacks
 * keep overwriting the shared Location afterwards. Most methods catch failures and return a
 * fallback value such as "-1", "" or null instead of throwing.
 */
package com.tormevel.handicap.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.app.AppApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class Tool {

	/**
	 * Calling matches() with this character class succeeds only when the whole string contains
	 * none of . , @ _ * " ' ; %. The empty string also matches.
	 */
	public static String ILLEGAL_INPUT_PATTER = "[^.,@_*\"';%]*";
	/**
	 * Matches any single one of * _ % @, so replaceAll with this pattern removes or substitutes
	 * each such character.
	 */
	public static String SQL_REPLACE_PATTER = "[*_%@]";

	/**
	 * Generate UUID string without hyphens
	 *
	 * @return
	 */
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();
		String uuidStr = uuid.toString();
		uuidStr = uuidStr.substring(0, 7) + uuidStr.substring(9, 13) + uuidStr.substring(14, 18) + uuidStr.substring(19, 23) + uuidStr.substring(24);
		return uuidStr;
	}

	/**
	 * Builds a new SimpleDateFormat on every call, so the format pattern can differ per call, and
	 * the default locale and time zone are used.
	 */
	public static String getTime(long time, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(time));
	}

	/**
	 * 获取APP版本号
	 */
	public static String getAPPVersion(Context context) {
		// Fallback order: versionName when present, else versionCode when positive, else this
		// default. Any exception, such as a missing package, also leaves the default.
		String version = "1.0.0";
		try {

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			if (pinfo.versionName != null) {

				version = pinfo.versionName;
			} else if (pinfo.versionCode > 0) {

				version = String.valueOf(pinfo.versionCode);
			}
		} catch (Exception e) {

		}
		return version;
	}

	/**
	 * 获取移动设备手机型号
	 *
	 * @return
	 */
	public static String getMOBILE_MODEL() {
		return Build.MODEL == null ? "-1" : Build.MODEL;

	}

	/**
	 * 获取移动设备系统
	 *
	 * @return
	 */
	public static String getSYSTEM() {
		return Build.VERSION.RELEASE == null ? "-1" : Build.VERSION.RELEASE;
	}

	/**
	 * 获取移动设备品牌
	 *
	 * @return
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER == null ? "-1" : Build.MANUFACTURER;
	}

	/**
	 * 获取移动设备运行商
	 *
	 * @return
	 */

	public static String getOperator(Context context) {
		// "-1" survives only when the lookup throws. Otherwise whatever the carrier name is gets
		// returned, possibly empty.
		String Provider = "-1";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Provider = telephonyManager.getNetworkOperatorName();
			return Provider;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Provider;

	}

	/**
	 * 获取移动设备IMSI
	 *
	 * @return
	 */

	public static String getIMSI(Context context) {
		// Both a null subscriber id and a thrown exception end as "-1".
		String IMSI = "-1";
		TelephonyManager telephonyManager = null;
		try {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMSI = telephonyManager.getSubscriberId();

			if (IMSI == null) {

				return "-1";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return IMSI;
	}

	/**
	 * Cache for getIMEI. It stays null after a failed lookup, so the next call tries again. Being
	 * public, it can also be preset from outside.
	 */
	public static String mDeviceIdString = null;// 设备ID
	/**
	 * Shared by the listener callbacks in getLoacation and by getLatitude and getLongitude.
	 */
	private static Location location; // 位置

	public static String getIMEI() {
		if (mDeviceIdString == null) {
			try {
				final TelephonyManager tm = (TelephonyManager) AppApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
				mDeviceIdString = tm.getDeviceId();// 获取设备编号
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mDeviceIdString;

	}

	/**
	 * 获取手机屏幕尺寸
	 */
	public static String getWindowSize(Context context) {
		// Result is "width,height" in pixels, for example "1080,1920".
		DisplayMetrics dm = new DisplayMetrics();

		dm = context.getResources().getDisplayMetrics();

		int width = dm.widthPixels;

		int height = dm.heightPixels;
		return width + "," + height;
	}

	/**
	 * 字符串分割
	 *
	 * @param delimiter
	 * @param s
	 * @return
	 */
	public static String[] split(String delimiter, String s) {
		// Splits on a literal delimiter, not a regex. Inner empty pieces are kept, but a trailing
		// empty piece is dropped. For example, "a,,b" gives [a, "", b], while "a,b," gives [a, b]
		// because the loop ends with index -1 and s "", and -1 equals s.length()-1.
		if (delimiter == null || s == null)
			return null;
		int index = 0;
		Vector tokens = new Vector();

		index = s.indexOf(delimiter);
		if (index == -1)
			tokens.addElement(s);
		else {
			while (index != -1) {

				tokens.addElement(s.substring(0, index));
				s = s.substring(index + delimiter.length(), s.length());
				index = s.indexOf(delimiter);
			}

			if (index != s.length() - 1)
				tokens.addElement(s);
		}

		String token[] = new String[tokens.size()];
		tokens.copyInto(token);
		return token;
	}

	/**
	 * Public and mutable; each zipFiles call sizes its read buffer from the value at the time of
	 * the call.
	 */
	public static int ZIP_BUFFER_SIZE = 1024;

	/**
	 * 压缩文件
	 */
	public static void zipFiles(String zipFileName, String inputFileName) {
		// Adds each entry directly under inputFileName to a deflated zip, named by file name only
		// with no folder prefix. Any exception ends the method without being reported.
		DebugLog.logd("test", "outputZipFile=" + zipFileName);
		DebugLog.logd("test", "filesPath=" + inputFileName);
		BufferedInputStream origin = null;
		byte data[] = new byte[ZIP_BUFFER_SIZE];
		int index = 0;

		try {
			FileOutputStream dest = new FileOutputStream(zipFileName);
			ZipOutputStream out = new ZipOutputStream(dest);
			out.setMethod(ZipOutputStream.DEFLATED);

			String[] files;
			File file = new File(inputFileName);
			files = file.list();
			for (index = 0; index < files.length; index++) {
				FileInputStream fi = new FileInputStream(inputFileName + File.separator + files[index]);
				origin = new BufferedInputStream(fi, ZIP_BUFFER_SIZE);
				out.putNextEntry(new ZipEntry(files[index]));
				int count;
				while ((count = origin.read(data, 0, ZIP_BUFFER_SIZE)) != -1) {
					out.write(data, 0, count);
				}
				out.closeEntry();
				origin.close();
				fi.close();
			}
			out.close();
		} catch (Exception e) {

		} finally {
			// Closes the stream still open when an exception left the loop early.
			if (origin != null) {
				try {
					origin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 截取字符串前N-1个字符并添加后缀
	 *
	 * @param number
	 *            截取后的长度上限
	 * @param pointStr
	 *            要添加的后缀
	 */
	public static String subString(String str, int number, String pointStr) {
		// Keeps number-1 characters and appends the trimmed suffix whenever the length reaches
		// number. For example, ("abcdef", 4, "...") gives "abc...", and ("abcd", 4, "...") also
		// gives "abc...".
		if (str == null || number == 0) {
			return "";
		}
		if (str.length() >= number) {
			return str.substring(0, number - 1) + pointStr.trim();
		} else {
			return str;
		}
	}

	/**
	 * 匹配真实名字（只允许输入汉字）
	 */
	public static boolean matchRealName(String strValue) {
		// The pattern matches one or more characters in the CJK range, so matches() is true only
		// when every character of the name is in that range.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p.matcher(strValue);
		return m.matches();
	}

	/**
	 * 身份证号
	 */
	public static Boolean checkNID(String nid) {
		// The length test rejects most inputs before compiling the regex. The regex then requires
		// 15 digits, or 17 digits followed by a digit, x or X.
		if ((null == nid) || !(nid.length() == 15 || nid.length() == 18)) {
			return false;
		}
		String rexp = "^(\\d{15}|\\d{17}[\\dxX])$";
		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(nid);
		return mat.matches();
	}

	/**
	 * 判断是否是手机号码
	 */
	public static boolean matchPhoneNum(String strValue) {
		// The regex accepts only ASCII digits, and the length test then needs at least 8 of them,
		// so "" and "1234567" both fail.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(strValue);
		return m.matches() && (strValue.length() >= 8);
	}

	/**
	 * 判断是否是邮箱
	 */
	public static boolean matchEmail(String strValue) {

		Pattern p = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
		Matcher m = p.matcher(strValue);
		return m.matches();
	}

	/*
	 * 判断字符串内是有字母
	 */
	private static boolean hasLetter(String string) {
		// Only ASCII A-Z and a-z count; other scripts' letters return false.
		int len = string.length();
		for (int i = 0; i < len; i++) {
			char ch = string.charAt(i);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 判断字符串内是否有数字
	 */
	private static boolean hasNumeric(String string) {
		int len = string.length();
		for (int i = 0; i < len; i++) {
			char ch = string.charAt(i);
			if (ch >= '0' && ch <= '9') {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断密码是否合法
	 */
	public static boolean matchPwdRule(String passwd) {
		// Needs at least one ASCII digit and one ASCII letter, with no length rule. "abc123"
		// passes and "abcdef" fails.
		if (hasNumeric(passwd) && hasLetter(passwd)) {
			return true;
		}
		return false;
	}

	/***
	 * 判断str字符串是否为纯数字
	 *
	 * @param str
	 * @return
	 */
	public static boolean isNumericString(String str) {
		// Empty gives false; a null argument throws NullPointerException at length().
		int length = str.length();
		if (length < 1) {
			return false;
		} else {
			for (int i = 0; i < length; i++) {
				char ch = str.charAt(i);
				if (ch > '9' || ch < '0') {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 根据指定度数返回新的图片
	 */
	public static Bitmap getRotateBitmap(Bitmap b, float rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		// The filter flag smooths the rotated pixels. The new bitmap is sized to the rotated
		// bounds, so a 90 degree turn swaps width and height.
		Bitmap rotaBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		return rotaBitmap;
	}

	/**
	 * 根据Bitmap 以指定名字生成图片 若发生异常返回null
	 */
	public static File bitmapToFile(Bitmap bm, String filePath) {
		// makeBizDir runs first, but the image itself is written into getFileDir(). The bytes are
		// JPEG at quality 100 under a name ending ".png". A file is returned only when it exists
		// and is non-empty; otherwise, including on any exception, the result is null.
		makeBizDir();
		File file = new File(getFileDir() + filePath + ".png");
		FileOutputStream fos;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			fos = new FileOutputStream(file);
			fos.write(photoBytes);
			fos.flush();
			fos.close();
			if (file.exists() && file.length() > 0) {
				return file;
			}
		} catch (Exception e) {
			e.getMessage();
		}
		return null;
	}

	public static String getExternalStoragePath() {
		// An unmounted card gives "/". The "/mnt/flash" path is remapped to the first of
		// /mnt/sdcard and /sdcard that exists, else "/".
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			File path = Environment.getExternalStorageDirectory();
			String storage = path.getAbsolutePath();
			if (storage == null) {
				storage = "/";
			} else if ("/mnt/flash".equalsIgnoreCase(storage)) {
				File file = new File("/mnt/sdcard");
				if (file.exists()) {
					storage = "/mnt/sdcard";
				} else {
					file = new File("/sdcard");
					if (file.exists()) {
						storage = "/sdcard";
					} else {
						storage = "/";
					}
				}
			}
			return storage;
		} else {
			return "/";
		}
	}

	/**
	 * 获得拍照存放文件夹
	 */
	public static String getFileDir() {
		// Creates the whole folder chain with mkdirs when missing. The returned string ends with a
		// slash so callers can append a file name directly.
		File file = new File("mnt/sdcard/ShareCloud/");
		if (!file.exists()) {
			file.mkdirs();
		}
		return "mnt/sdcard/ShareCloud/";
	}

	/**
	 * 获得PDF文件路径
	 */
	public static String getPDFFileDir() {
		return getFileDir() + "from-image.pdf";
	}

	/**
	 * 创建文件夹
	 */
	public static void makeBizDir() {
		// mkdir creates one level only, so bizDir must be created before its temp child and the
		// storage root must already exist.
		String bizDir = getExternalStoragePath() + "/" + "bizDir" + "/";
		File bizDirFile = new File(bizDir);
		if (!bizDirFile.exists()) {
			bizDirFile.mkdir();
		}
		bizDirFile = new File(bizDir + "temp");
		if (!bizDirFile.exists()) {
			bizDirFile.mkdir();
		}
	}

	/**
	 * 删除程序所有临时文档
	 */

	public static void delFolder(String folderPath) throws Exception {
		// Plain files are deleted directly. For folders, files are deleted and subfolders recursed
		// into first, and the folder itself is deleted last because a non-empty folder cannot be
		// removed. Any exception is rethrown wrapped in a new Exception.
		try {
			File f = new File(folderPath);
			if (!f.isDirectory()) {
				f.delete();
			} else if (f.isDirectory()) {
				String[] filePathList = f.list();
				for (int i = 0; i < filePathList.length; i++) {
					File file = new File(folderPath + "/" + filePathList[i]);
					if (!file.isDirectory()) {
						file.delete();

					} else if (file.isDirectory()) {
						delFolder(folderPath + "/" + filePathList[i]);
					}
				}
				f.delete();
			}
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * milisecond to yyyy年MM月dd日
	 *
	 * @param milisecond
	 * @return
	 */
	public static String date(long milisecond) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(new Date(milisecond));

	}

	/**
	 * milisecond to yyyy年MM月dd日 HH:mm
	 *
	 * @param milisecond
	 * @return
	 */
	public static String dateTime(long milisecond) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return format.format(new Date(milisecond));

	}

	public static String getString(JSONObject json, String key) {
		// Gives "" for a JSON null. For a missing key, opt returns Java null rather than
		// JSONObject.NULL, and optString then yields "" as well.
		return json.opt(key) != JSONObject.NULL ? json.optString(key) : "";

	}

	/**
	 * 由国内号码变为国际号码拨号
	 */
	public static String getFullPhoneNum(String num) {
		if (null != num) {
			StringBuffer buffer = new StringBuffer();
			// Drops the first character and prefixes the code, so "09012345678" becomes
			// "+819012345678".
			buffer.append("+81").append(num.substring(1, num.length()));
			return buffer.toString();
		}
		return "";
	}

	/**
	 * 设置圆角头像
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		// An ARGB_8888 copy is needed so the cut-away corners can be transparent.
		Bitmap roundConcerImage = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundConcerImage);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the source bitmap only
		// where that mask is opaque, so swapping these steps would lose the rounding.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return roundConcerImage;
	}

	/**
	 * 替换字符串
	 */
	public static String replaceString(String strSource, String strFrom, String strTo) {
		// Replaces every non-overlapping literal occurrence from left to right. For example,
		// ("aXbXc", "X", "-") gives "a-b-c". Null or empty source is returned unchanged.
		if (strSource == null || strSource.length() == 0) {
			return strSource;
		}
		StringBuffer strDest = new StringBuffer();

		int intFromLen = strFrom.length();
		int intPos;
		int intSourceLen = strSource.length();
		int pos = 0;
		intPos = strSource.indexOf(strFrom);
		if (intPos == -1) {
			strDest.append(strSource);
		} else {
			while ((intPos < intSourceLen) && (intPos != -1)) {
				strDest.append(strSource.substring(pos, intPos));
				strDest.append(strTo);
				pos = intPos + intFromLen;
				intPos = strSource.indexOf(strFrom, pos);
			}
			strDest.append(strSource.substring(pos));
		}
		return strDest.toString();
	}

	/**
	 * Registers one listener on both GPS and network providers, with updates at least 20 and 5
	 * minutes apart and at least 1000 m of movement. It then seeds location from the last GPS fix
	 * if it is at most one hour old, otherwise from the network fix if it is under 15 minutes old;
	 * if neither qualifies, location stays as it was.
	 */
	private static void getLoacation() {
		LocationManager mLocationManager;
		mLocationManager = (LocationManager) AppApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		LocationListener locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location mlocation) {
				location = mlocation;
			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}
		};
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, // provider
				20 * 60 * 1000, // minTime
				(float) 1000, // minDistance
				locationListener);

		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, // provider
				5 * 60 * 1000, // minTime
				(float) 1000, // minDistance
				locationListener);

		Location gpslocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (gpslocation == null || getDeltaTimeByNow(gpslocation) > 60 * 60 * 1000) {
			getNetworkLoacation(mLocationManager);
		} else {
			location = gpslocation;
		}
	}

	private static void getNetworkLoacation(LocationManager mLocationManager) {
		Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (networkLocation != null && getDeltaTimeByNow(networkLocation) < 15 * 60 * 1000) {
			location = networkLocation;
		}
	}

	private static long getDeltaTimeByNow(Location location) {
		// Absolute value, so a fix time in the future also counts as its distance from now.
		return Math.abs(location.getTime() - new java.util.Date().getTime());
	}

	/**
	 * Returned by both coordinate getters when no fix is available.
	 */
	public static final String VALIDATE_LOCATION = "-1.0";

	/**
	 * 返回最近经纬度
	 */
	public static String getLatitude() {
		// Listeners are registered only while no fix is held. Once a fix exists, listener
		// callbacks keep it current and this branch is skipped.
		if (location == null) {
			getLoacation();
		}
		return (location != null) ? String.valueOf(location.getLatitude()) : VALIDATE_LOCATION;
	}

	/**
	 * 返回最近经纬度
	 */
	public static String getLongitude() {
		if (location == null) {
			getLoacation();
		}
		return (location != null) ? String.valueOf(location.getLongitude()) : VALIDATE_LOCATION;
	}

	public static boolean isGPSLocationEnable() {
		LocationManager alm = (LocationManager) AppApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetWorkLocationEnable() {
		LocationManager alm = (LocationManager) AppApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		return alm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static String replaceBlank(String str) {
		String dest = "";
		if (str == null) {
			return str;
		} else {
			// "\\s*" matches every whitespace run, so all whitespace is removed: "a b\tc\n"
			// becomes "abc". Null input returns null.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
			return dest;
		}
	}

	/**
	 * Sets the list's height to the summed measured heights of all its rows plus dividers, so
	 * every row is visible without the list scrolling. It needs an adapter and existing layout
	 * params.
	 */
	public static void setListViewHeightBasedOnChildren(final ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int adapterCount = listAdapter.getCount();
		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// An empty adapter collapses the list to zero height rather than leaving its previous
		// height.
		if (adapterCount == 0) {
			params.height = 0;
		} else {
			// Each item is measured at the list's width (its parent's before the list is laid out),
			// so a long text wraps as shown. A new row has no width yet: its items are measured
			// unbounded, and again once the list is laid out.
			int width = listView.getWidth() > 0 ? listView.getWidth() : ((View) listView.getParent()).getWidth();
			int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : 0;
			if (width == 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						if (listView.getWidth() > 0) {
							setListViewHeightBasedOnChildren(listView);
						}
					}
				});
			}
			for (int i = 0; i < adapterCount; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// A height spec of 0 is UNSPECIFIED, so each row takes its natural height.
				listItem.measure(widthSpec, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			// Adds one divider between each pair of items. For example, 3 items of 100px with a
			// 2px divider give 304px.
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		}

		// New layout params trigger a relayout with the computed height.
		listView.setLayoutParams(params);
		listView.invalidate();
	}

	public static String readToEnd(final FileInputStream input) {
		String res = null;
		try {
			// Characters are decoded with the platform default charset, one at a time. An
			// IOException gives null. The stream is left open for the caller to close.
			System.out.println("DECLARED INPUT STREAM LENGTH: " + input.available());
			final StringBuilder sb = new StringBuilder();
			final Reader reader = new InputStreamReader(input);
			int inChar;
			while ((inChar = reader.read()) != -1) {
				sb.append((char) inChar);
			}
			res = sb.toString();
		} catch (final IOException e) {
			res = null;
		}
		return res;
	}

	public static void setBoidTextView(TextView textView) {
		TextPaint tp = textView.getPaint();
		// Fake bold is drawn by the paint itself, so it works on fonts without a bold face and
		// affects everything this TextView's paint draws.
		tp.setFakeBoldText(true);
	}

	/**
	 * 获取json数据，如果为null，处理成空字符串.
	 */
	public static String optNotNullString(JSONObject json, String key) {
		// isNull is true for a missing key as well as a JSON null, so both give "".
		if (json.isNull(key)) {
			return "";
		}
		return json.optString(key);
	}

	/**
	 * Missing key or JSON null gives 0. A value that cannot be read as an int also gives 0,
	 * through optInt's default.
	 */
	public static int optNotNullInt(JSONObject json, String key) {
		if (json.isNull(key)) {
			return 0;
		}
		return json.optInt(key);
	}

	/**
	 * 拼接名字和姓氏时加个空格
	 */
	public static String getShowName(String firstName, String lastName) {
		// Puts the last name first. For example, ("B", "A") gives "A B".
		return getMergedStr(lastName, firstName, " ");
	}

	/**
	 * Blank or null parts are skipped, and the separator is added only when both parts are
	 * present. For example, (" ", "x", "-") gives "x".
	 */
	public static String getMergedStr(String firstStr, String lastStr, String splitStr) {
		String showName = "";
		if (firstStr != null && !firstStr.trim().equals("")) {
			showName += firstStr;
		}
		if (lastStr != null && !lastStr.trim().equals("")) {
			if (!showName.trim().equals("")) {
				showName += splitStr;
			}
			showName += lastStr;
		}

		return showName;
	}

	public static String getUnreadCountStr(int unreadCount) {
		// Counts up to 20, including zero and negatives, are shown as numbers; anything larger
		// becomes "20+".
		if (unreadCount <= 20) {
			return String.valueOf(unreadCount);
		} else {
			return "20+";
		}
	}

	/**
	 * Little-endian: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}. bytes2int reverses it.
	 */
	public static byte[] int2bytes(int v) {
		int len = 4;

		byte[] ret = new byte[len];
		ret[0] = (byte) (v & 0xFF);
		ret[1] = (byte) ((v >> 8) & 0xFF);
		ret[2] = (byte) ((v >> 16) & 0xFF);
		ret[3] = (byte) ((v >> 24) & 0xFF);

		return ret;
	}

	public static int bytes2int(byte[] b) {

		int r = 0;
		// Masking with 0xFF stops sign extension of negative bytes. The array needs at least 4
		// elements.
		r |= (b[0] & 0xFF);
		r |= (b[1] & 0xFF) << 8;
		r |= (b[2] & 0xFF) << 16;
		r |= (b[3] & 0xFF) << 24;
		return r;
	}

	/**
	 * Big-endian, the opposite order to int2bytes: the most significant byte goes to index 0.
	 * bytes2long reverses it.
	 */
	public static byte[] long2bytes(long v) {
		int len = 8;
		byte[] ret = new byte[len];
		ret[7] = (byte) (v & 0xFF);
		ret[6] = (byte) ((v >> 8) & 0xFF);
		ret[5] = (byte) ((v >> 16) & 0xFF);
		ret[4] = (byte) ((v >> 24) & 0xFF);

		ret[3] = (byte) ((v >> 32) & 0xFF);
		ret[2] = (byte) ((v >> 40) & 0xFF);
		ret[1] = (byte) ((v >> 48) & 0xFF);
		ret[0] = (byte) ((v >> 56) & 0xFF);
		return ret;
	}

	public static long bytes2long(byte[] b) {
		long r = 0;
		// The long mask 0xFFl keeps the shifts in 64 bits, so shifts of 32 and more are not
		// wrapped as int shifts. The array needs at least 8 elements.
		r |= (b[0] & 0xFFl) << 56;
		r |= (b[1] & 0xFFl) << 48;
		r |= (b[2] & 0xFFl) << 40;
		r |= (b[3] & 0xFFl) << 32;

		r |= (b[4] & 0xFFl) << 24;
		r |= (b[5] & 0xFFl) << 16;
		r |= (b[6] & 0xFFl) << 8;
		r |= (b[7] & 0xFFl) << 0;
		return r;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest for positive values. At density 1.5, 3 dp
		// gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// For an Activity, the top of the visible window frame is used. Otherwise 25 dp is assumed
		// and rounded up: at density 2.75, 68.75 gives 69 px.
		if (context instanceof Activity) {
			Rect frame = new Rect();
			((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			result = frame.top;
		} else {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			result = (int) Math.ceil((25 * metrics.density));
		}
		return result;
	}

	public static int getScreenWidth(Context context) {
		if (context != null) {
			return context.getResources().getDisplayMetrics().widthPixels;
		} else {
			return 0;
		}
	}

	public static int getScreenHeight(Context context) {
		if (context != null) {
			return context.getResources().getDisplayMetrics().heightPixels;
		} else {
			return 0;
		}
	}

	public static String getStandardDate(long timeStamp) {
		StringBuilder sb = new StringBuilder();
		// The division is integer before ceil, so gap is whole elapsed seconds. A future timestamp
		// gives a negative gap and falls into the first branch.
		long gap = (long) Math.ceil((System.currentTimeMillis() - timeStamp) / 1000);
		if (gap < 60) {
			return sb.append("刚刚").toString();
		}
		// Each step divides down to the next unit: minutes, hours, days, 30-day months, 12-month
		// years. For example, 90000 s gives 1500 min, then 25 h, which is not under 24, so it
		// becomes 1 day and "1天前".
		gap = gap / 60;
		if (gap < 60) {
			return sb.append((int) gap).append("分钟前").toString();
		}
		gap = gap / 60;
		if (gap < 24) {
			return sb.append((int) gap).append("小时前").toString();
		}
		gap = gap / 24;
		if (gap < 30) {
			return sb.append((int) gap).append("天前").toString();
		}
		gap = gap / 30;
		if (gap < 12) {
			return sb.append((int) gap).append("月前").toString();
		}
		gap = gap / 12;
		return sb.append((int) gap).append("年前").toString();
	}

}
