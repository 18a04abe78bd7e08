/*
 * Builds toasts from a custom layout centred on screen, and reuses the last toast while the
 * message stays the same. The reflection helpers read a toast's private mTN object and call its
 * hide method to dismiss it early.
 */
package com.tormevel.handicap.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ToastFactory {
	private static Toast toast = null;

	private static String mMessage = "";

	public static Toast makeText(Context context, CharSequence msg) {
		return makeText(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, CharSequence msg) {
		ToastFactory.makeText(context, msg).show();
	}

	public static Toast makeText(Context context, CharSequence msg, int duration) {

		// String.equals is false for any CharSequence that is not a String, so styled text always
		// builds a new toast, while a repeated plain string returns the cached one with its old
		// duration and view.
		if (!mMessage.equals(msg)) {
			toast = new Toast(context);
			View v = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.toast, null);
			TextView tv = (TextView) v.findViewById(R.id.tv_message);
			tv.setText(msg);
			toast.setDuration(duration);
			toast.setView(v);
			// Centred, then moved by -40 on the y axis.
			toast.setGravity(Gravity.CENTER, 0, -40);
			mMessage = msg.toString();
		}
		return toast;

	}

	public static void showToast(Context context, CharSequence msg, int duration) {

		ToastFactory.makeText(context, msg, duration).show();

	}

	/**
	 * getDeclaredMethod finds only methods declared on the object's own class, and any failure is
	 * logged and swallowed, so a null or unsupported object has no effect.
	 */
	public static void closeToast(Object toast) {

		if (toast != null)
			try {
				Method method = toast.getClass().getDeclaredMethod("hide");
				method.invoke(toast);
			} catch (Exception ex) {
				Log.e("aaa", "toast close failed : " + ex.toString());
			}

	}

	/**
	 * Returns the private mTN field for closeToast, or null when the field is missing or cannot be
	 * read.
	 */
	public static Object getCloseObject(Toast toast) {
		Object obj = null;
		try {
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			obj = field.get(toast);
		} catch (Exception e) {
			Log.e("aaa", "show toast error : " + e.toString());
			obj = null;
		}

		return obj;
	}

}
