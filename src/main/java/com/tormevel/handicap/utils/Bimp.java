/*
 * Plain static state shared between screens; writers must add to bmp and photoids together so that
 * equal indexes keep matching.
 */
package com.tormevel.handicap.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * What the publish screens have uploaded so far: the thumbnails and the server ids of the
 * photos (same index, same photo), and the id of the uploaded video ("" when none).
 */
public class Bimp {
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> photoids = new ArrayList<String>();
	public static String videoId = "";
}
