/*
 * Shows one course's detail page in a web view and offers actions on that course. onCreate runs
 * updateData before init, because init reads the parsed course to load its linkUrl and to decide
 * whether the ad button shows. A single BtnClickListener dispatches by view id to the map,
 * booking, comment, ad, copy-link and share actions, and most of them read the shared course
 * field. Back presses step through the web history before closing the screen. The web client shows
 * the close button only while there is history. Navigation helpers pass coordinates to an
 * installed map app, converting between two coordinate frames for one of them.
 */
package com.tormevel.handicap.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.golf.BookCourseActivity;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.ProgressWebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球场详情页
 */
public class CourseDetailWebViewActivity extends BaseActivity {
	private static final String titleStr = "【星河运动】开启人生的新惊喜！";
	private ProgressWebView mWebView;
	private TextView mTvTitle;
	private TextView mTvRight;
	private TextView mBtnClose;
	private ImageView mBtnBack;
	private RelativeLayout mMenuLayout;
	
	/**
	 * Set only by updateData. It stays null when the intent has no extras or the "course" JSON
	 * fails to parse, so most handlers below check it before use.
	 */
	private Course course;
	private String title;
	private String content;
	private String photo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_web_layout);
		updateData();
		init();
	}
	
	/**
	 * Parse errors are swallowed and course stays null. init then loads no page and hides the ad
	 * button.
	 */
	private void updateData(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				JSONObject object;
				try {
					object = new JSONObject(bundle.getString("course"));
					course = Course.prase(object);
				} catch (JSONException e) {
				}
			}
		}
	}
	
	/**
	 * Must run after updateData, since the page URL and the ad button's visibility both come from
	 * course.
	 */
	private void init(){
		mBtnClickListener = new BtnClickListener();
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("球场详情");
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(mBtnClickListener);
		mTvRight = (TextView) findViewById(R.id.btn_action);
		mTvRight.setText("地图");
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn_right).setOnClickListener(mBtnClickListener);
		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
		mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(mBtnClickListener);
		mMenuLayout.setOnClickListener(mBtnClickListener);
		mWebView = (ProgressWebView) findViewById(R.id.webView);
		// A wide viewport with overview mode fits a desktop-width page to the screen. Pinch zoom
		// is allowed while the on-screen zoom buttons stay hidden.
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(true); // 支持缩放
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		
		mBtnClose = (TextView) findViewById(R.id.btn_close);
		mBtnClose.setOnClickListener(mBtnClickListener);
		// Because shouldOverrideUrlLoading returns false, links clicked in the page load inside
		// this view and add to its history, which the back handling relies on.
		mWebView.setWebViewClient(new webClient());
		if(course != null){
			mWebView.loadUrl(course.linkUrl);
		}
		findViewById(R.id.btn_book_course).setOnClickListener(mBtnClickListener);
		View btnAdv = findViewById(R.id.btn_adv);
		// The ad button is visible only when course has a non-empty advUrl; the click handler
		// repeats that check.
		if(course == null || TextUtils.isEmpty(course.advUrl)){
			btnAdv.setVisibility(View.GONE);
		}else{
			btnAdv.setVisibility(View.VISIBLE);
		}
		btnAdv.setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn_comment_course).setOnClickListener(mBtnClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * com.baidu.BaiduMap is tried first, so it is opened when both map apps are installed. The
	 * course name is passed as both address and name.
	 */
	private void gotoNavi(){
		if(course == null){
			Toast.makeText(this, "球场信息有误！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (isInstallPackage("com.baidu.BaiduMap")) {
			openBaiduMap(course.longitude, course.latitude, course.courseName, course.courseName);
		} else if (isInstallPackage("com.autonavi.minimap")) {
			openGaoDeMap(course.longitude, course.latitude, course.courseName, course.courseName);
		}else {
			Toast.makeText(this, "您没有安装地图！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps one page back in the web history when possible. Otherwise the activity is
		// finished through AppManager, and the event still goes on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack() == true) {
				mWebView.goBack();
				return true;
			} else {
				AppManager.getAppManager().finishActivity(this);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class webClient extends WebViewClient{

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	// After the user follows links, the close button lets them leave in one tap. On the
        	// first page, which has no history, it is hidden.
        	if(view.canGoBack()){
        		mBtnClose.setVisibility(View.VISIBLE);
        	}else{
        		mBtnClose.setVisibility(View.GONE);
        	}
        }
        
	}
    private void shareToFriend(final String title, final String links,final String photo, final int type,final String description) {
		// The photo is fetched off the UI thread; the share goes out on it once the photo is in.
		new Thread() {
			public void run() {
				Bitmap imageFromAssetsFile;
				// An empty or null photo URL falls back to share.jpg from the assets.
				if (TextUtils.isEmpty(photo)) {
					imageFromAssetsFile = BitmapUtility.getImageFromAssetsFile(CourseDetailWebViewActivity.this, "share"+".jpg");
				}else {
					imageFromAssetsFile = BitmapUtil.GetBitmap(photo, 100);
				}
				final Bitmap thumb = imageFromAssetsFile;
				runOnUiThread(new Runnable() {
					public void run() {
						WXTool tool = WXTool.getInstance();
						tool.init(CourseDetailWebViewActivity.this);
						// type is passed through unchanged: 0 from the web_weixin_friend button
						// and 1 from web_weixin_timeline.
						tool.sendReq(CourseDetailWebViewActivity.this, title, links, thumb,type,description);
					}
				});
			}
		}.start();
	}
    
    /**
     * One instance handles every clickable view set up in init and picks the action by view id.
     */
    class BtnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					AppManager.getAppManager().finishActivity(CourseDetailWebViewActivity.this);
				}
				break;
			// Tapping the open menu panel itself closes it, while btn_right below toggles it.
			case R.id.menu_panel:
				if(mMenuLayout.getVisibility() == View.VISIBLE){ 
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_right:
				if(mMenuLayout.getVisibility() != View.VISIBLE){
					mMenuLayout.setVisibility(View.VISIBLE);
				}else{
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_action: // 地图
				Bundle map_bundle = new Bundle();
				// The course's raw data string goes to CoursMapActivity under the same "course"
				// key this activity reads.
				map_bundle.putString("course", course.dataStr.toString());
				UIHelper.startActivity(CoursMapActivity.class, map_bundle, 0);
				break;
			case R.id.btn_close:
				AppManager.getAppManager().finishActivity(CourseDetailWebViewActivity.this);
				break;
			case R.id.web_copy:
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if(course != null && !TextUtils.isEmpty(course.linkUrl)){
					// The link is trimmed of surrounding whitespace before it goes to the
					// clipboard.
					cmb.setText(course.linkUrl.trim());
					ToastFactory.makeText(getApplicationContext(), "已复制链接").show();
				}else {
					Toast.makeText(CourseDetailWebViewActivity.this, "链接为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.web_weixin_friend:
				if(course != null){
					shareToFriend(course.courseName, course.shareUrl, course.logoUrl, 0, course.courseName);
				}
				break;
			case R.id.web_weixin_timeline:
				if(course != null){
					shareToFriend(course.courseName, course.shareUrl, course.logoUrl, 1, course.courseName);
				}
				break;
			case R.id.btn_book_course:
				Bundle book_bundle = new Bundle();
				book_bundle.putInt("course_id", course.courseId);
				book_bundle.putString("course_name", course.courseName);
				UIHelper.startActivity(BookCourseActivity.class, book_bundle);
				break;
			case R.id.btn_comment_course:
				Bundle comment_bundle = new Bundle();
				comment_bundle.putInt("course_id", course.courseId);
				comment_bundle.putString("course_name", course.courseName);
				UIHelper.startActivity(CourseCommentActivity.class, comment_bundle);
				break;
			case R.id.btn_adv:
				// Checked again here because the listener is attached even when the button is
				// hidden.
				if(course == null || TextUtils.isEmpty(course.advUrl)){
					break;
				}
				Bundle bundle = new Bundle();
				bundle.putString("url", course.advUrl);
				UIHelper.startActivity(WebViewActivity.class, bundle);
				break;
			default:
				break;
			}
		}
    	
    }
    
	// 使用百度地图导航
	private void openBaiduMap(double dest_longitude, double dest_latitude, String dest_addr,
			String dest_name) {
		// Any exception while building or starting the intent is only printed, so the user gets no
		// message if no app handles it.
		try {
			// The origin is the user's last known location and the destination the course. The
			// latitude is written before the longitude inside latlng.
			Intent intent = Intent
					.getIntent("intent://map/direction?" + // 路线规划
							"origin=latlng:" + Tool.getLatitude() + "," + Tool.getLongitude() + "|name:我的位置" + // 起点
							"&destination=latlng:" + dest_latitude + "," + dest_longitude + "|name:"
							+ dest_name + // 终点
							"&mode=driving" + // 导航路线方式
							"&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			startActivity(intent); // 启动调用
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 使用高德地图导航
	private void openGaoDeMap(double dest_longitude, double dest_latitude, String dest_addr,
			String dest_name) {
		// The course coordinates are treated as BD-09 and converted to GCJ-02 by bdToGaoDe before
		// the androidamap URL is built.
		try {
			// locations[0] is the Gaode longitude and locations[1] the latitude.
			double[] locations = bdToGaoDe(dest_latitude, dest_longitude);
			String url = "androidamap://viewMap?sourceApplication=XX&poiname=" + dest_name
					+ "&lat=" + locations[1] + "&lon=" + locations[0] + "&dev=0";
			Intent intent = Intent.getIntent(url);
			startActivity(intent); // 启动调用
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断手机上是否已安装指定的软件
	 */
	private boolean isInstallPackage(String packageName) {
		// An app counts as installed when its data directory under /data/data exists.
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * 百度坐标系 (BD-09) 与 国测局坐标系 (GCJ-02)的转换
	 */

	private static final double x_pi = 3.14159265358979324 * 3000.0 / 180.0;

	/**
	 * Takes latitude first and returns [lon, lat]. It removes the 0.0065/0.006 offset, then
	 * adjusts the distance from the origin and the angle by small terms driven by x_pi
	 * (pi*3000/180, about 52.36), roughly undoing gaoDeToBaidu. Example: bd_lon 116.4065 and
	 * bd_lat 39.906 give x 116.4 and y 39.9. z is then about sqrt(116.4² + 39.9²) ≈ 123.05 minus
	 * at most 0.00002, so the result lands within about 0.0004 degrees of (116.4, 39.9).
	 */
	private double[] bdToGaoDe(double bd_lat, double bd_lon) {
		double[] locations = new double[2];
		double x = bd_lon - 0.0065;
		double y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		locations[0] = gg_lon;
		locations[1] = gg_lat;
		return locations;
	}

	/**
	 * Unlike bdToGaoDe, this takes longitude first. It applies the distance and angle corrections
	 * with the opposite sign, then adds the 0.0065/0.006 offset, returning [lon, lat].
	 */
	private double[] gaoDeToBaidu(double gg_lon, double gg_lat) {
		double[] locations = new double[2];
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		locations[0] = bd_lon;
		locations[1] = bd_lat;
		return locations;
	}
	
}
