/*
 * Shows one course's name and coordinates, parsed from the "course" JSON extra, and hands
 * converted coordinates to an installed map app through a geo: intent.
 */
package com.tormevel.handicap.activity;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Course;

/**
 * 球场位置：显示球场名称和坐标，并可用手机上的地图应用打开（geo: 地址）。
 * 球场坐标是百度坐标（BD-09），打开地图前换算成国测局坐标（GCJ-02）。
 */
public class CoursMapActivity extends BaseActivity {

	private static final double X_PI = 3.14159265358979324 * 3000.0 / 180.0;

	private Course mCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cours_map);
		// On bad JSON the page shows a toast, finishes and returns; without the return, the lines
		// below would dereference a null mCourse.
		try {
			mCourse = Course.prase(new JSONObject(getIntent().getStringExtra("course")));
		} catch (JSONException e) {
			showToast("球场信息有误");
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_title)).setText(mCourse.courseName);
		((TextView) findViewById(R.id.tv_course_location)).setText(mCourse.courseName + "\n纬度："
				+ mCourse.latitude + "\n经度：" + mCourse.longitude);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_open_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});
	}

	private void openMap() {
		double[] gcj = bdToGcj(mCourse.latitude, mCourse.longitude);
		String latLng = gcj[0] + "," + gcj[1];
		// Builds geo:lat,lng?q=lat,lng(name), with the name percent-encoded so spaces and brackets
		// in it do not break the query.
		Uri uri = Uri.parse("geo:" + latLng + "?q=" + latLng + "(" + Uri.encode(mCourse.courseName) + ")");
		try {
			// With no app that handles geo: URIs, startActivity throws ActivityNotFoundException,
			// which is shown here as a toast.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			showToast("没有找到地图应用");
		}
	}

	/**
	 * 百度坐标（BD-09）转国测局坐标（GCJ-02），返回 {纬度, 经度}
	 */
	private static double[] bdToGcj(double bdLat, double bdLon) {
		// Example: bdLat 0.006 and bdLon 0.0065 give x = y = 0, so z = 0 and theta = 0, and the
		// result is {0, 0}. The array puts latitude first, which is the order openMap relies on.
		double x = bdLon - 0.0065;
		double y = bdLat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta), z * Math.cos(theta) };
	}
}
