/*
 * Shows a web page in a ProgressWebView framed by a title bar, back and close buttons and a share
 * menu panel. init runs once from onCreate and wires the views, web settings and both web clients.
 * onResume then reads the launching intent's extras into the url, title, content and photo fields
 * and loads the page. The title field is shared: the chrome client overwrites it with each page's
 * own title, and the share actions read it along with url, photo and content. Menu buttons copy
 * the link, send a collect request whose reply comes back through parseResponse, or build a
 * thumbnail off the UI thread before handing everything to WXTool.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.ProgressWebView;

public class WebViewActivity extends BaseActivity {
	private final static String titleStr = "【环球体育】开启人生的新惊喜！";

	protected ProgressWebView mWebView;
	protected TextView mBtnClose;
	protected ImageView mBtnBack;
	protected TextView mTvRight;
	protected TextView mTvTitle;

	/**
	 * Set only from the intent's url extra, so copy and share use the starting address even after
	 * the user follows links inside the page.
	 */
	protected  String url;
	/**
	 * Written both from the intent extra in onResume and by onReceivedTitle; whichever runs last
	 * wins, and the page's title usually arrives after loading begins.
	 */
	protected  String title;
	private RelativeLayout mMenuLayout;
	protected  String content;
	protected  String photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		init();
	}

	protected void init() {
		mBtnClickListener = new BtnClickListener();
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mBtnBack = (ImageView)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(mBtnClickListener);

		mTvRight = (TextView)findViewById(R.id.btn_action);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(mBtnClickListener);

		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
		mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(mBtnClickListener);
		mMenuLayout.findViewById(R.id.btn_collect).setOnClickListener(mBtnClickListener);
		mMenuLayout.setOnClickListener(mBtnClickListener);

		mWebView = (ProgressWebView)findViewById(R.id.webView);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);


		// Mirrors each non-empty page title into the title bar and the title field, so a later
		// share uses the page's own title.
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String titleMysql) {
				super.onReceivedTitle(view, titleMysql);
				if(!TextUtils.isEmpty(titleMysql)){
					mTvTitle.setText(titleMysql);
					title = titleMysql;
				}
			}
		};

		mWebView.setWebChromeClient(wvcc);
		mWebView.setWebViewClient(new webClient());
		mBtnClose = (TextView)findViewById(R.id.btn_close);
		mBtnClose.setOnClickListener(mBtnClickListener);

	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the page at url is loaded again each time
		// the activity comes back to the foreground.
		Bundle bundle = null;


		Intent intent = this.getIntent();
		if(intent!=null)
			bundle = intent.getExtras();

		if(bundle!=null){
			// A missing key reads as true, so single-column layout is on unless the caller
			// explicitly passes false.
			if(bundle.getBoolean("single_column", true)){
				mWebView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			}

		}



		if(bundle!=null && bundle.containsKey("url") && !TextUtils.isEmpty(bundle.getString("url"))){
			url = bundle.getString("url");
			mWebView.loadUrl(url);
		}

		// The app name is shown only when extras exist but carry no title; with no extras the
		// title bar keeps whatever it already had.
		if(bundle!=null ){
			if( !TextUtils.isEmpty( bundle.getString("title"))){
				title = bundle.getString("title");
				mTvTitle.setText(title);
			} else {
				mTvTitle.setText(getResources().getString(R.string.app_name));
			}
		}

		// Default true keeps the share button visible; only an explicit false hides it, and
		// INVISIBLE keeps its space in the bar.
		if(bundle!=null &&  !bundle.getBoolean("show_share", true)){
			mTvRight.setVisibility(View.INVISIBLE);
		}


		if(bundle!=null && !TextUtils.isEmpty(bundle.getString("content"))){

			content = bundle.getString("content");
		}
		if(bundle!=null && !TextUtils.isEmpty(bundle.getString("photo"))){

			photo = bundle.getString("photo");
		}

		if(bundle!=null && bundle.getBoolean("has_back_btn",false)){
			findViewById(R.id.btn_back_main).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void stopMusic() {
		mWebView.loadUrl("about:blank");

		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void parseResponse(Request request) {

		// 105: collect request
		if(request.getRequestTag() == ApiClient.TAG_REQ_COLLECT) {
			Toast.makeText(this,"收藏成功!",Toast.LENGTH_SHORT).show();
		}
	}


	private void doCollect() {
		// Collects the WebView's current address, not the url field, so the page actually on
		// screen is saved; the menu stays open if no page is loaded.
		if(mWebView!=null && !TextUtils.isEmpty(mWebView.getUrl())) {
			ApiClient.doCollect(this, mWebView.getUrl());
			mMenuLayout.setVisibility(View.GONE);
		}
	}

	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_close:
				
				AppManager.getAppManager().finishActivity(WebViewActivity.this);

				break;
				
			case R.id.btn_back:
				// Steps back through in-page history first and leaves the activity only when there
				// is nothing left to go back to.
				if(mWebView.canGoBack()){
					mWebView.goBack();
				} else {
					AppManager.getAppManager().finishActivity(WebViewActivity.this);
				}
				break;

			case R.id.btn_action:
				// The share button toggles the menu panel open and closed.
				if(mMenuLayout.getVisibility() != View.VISIBLE) {
					mMenuLayout.setVisibility(View.VISIBLE);
				}else{
					mMenuLayout.setVisibility(View.GONE);
				}
				break;

			case R.id.btn_collect:
				doCollect();
				break;

			case R.id.web_copy:
				mMenuLayout.setVisibility(View.GONE);
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Copies the starting url, not the page currently shown.
				clipboard.setText(url.trim());
				ToastFactory.makeText(getApplicationContext(), "已复制链接").show();
				break;

			case R.id.web_weixin_friend:
				// scene 0: WeChat session
				shareToFriend(title,url,photo,0,content);
				break;

			case R.id.web_weixin_timeline:
				// scene 1: WeChat timeline
				shareToFriend(title,url,photo,1,content);
				break;

			case R.id.menu_panel:
				// A tap on the panel background, outside its buttons, dismisses the menu.
				if(mMenuLayout.getVisibility() == View.VISIBLE){
					mMenuLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no history left the activity is finished through AppManager, and the key still
		// falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if (mWebView.canGoBack()) {
				mWebView.goBack(); // goBack()表示返回WebView的上一页面
				return true;
			}
			AppManager.getAppManager().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);

	}

	private class webClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false makes the WebView load every link itself rather than passing it to
			// another app.
			return false;

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		// 接受完毕
		@Override
		public void onPageFinished(WebView view, String url) {
			// The close button appears only once there is history, when back would no longer leave
			// the activity.
			if (view.canGoBack()) {
				mBtnClose.setVisibility(View.VISIBLE);
			} else {
				mBtnClose.setVisibility(View.GONE);
			}
		} 

	}

	/**
	 * Subclasses can override this to supply another layout, provided it has the same view ids
	 * that init looks up.
	 */
	protected int getLayoutId() {
		return R.layout.new_web_view_layout;
	}


	private void shareToFriend(final String title,final String url,final String photoUrl,final int type,final String content) {

		mMenuLayout.setVisibility(View.GONE);

		// The thumbnail is made off the UI thread, as a given photo is fetched from the network; the
		// share goes out on the UI thread once it is in.
		new Thread() {
			public void run() {
				String photo = photoUrl;
				Bitmap thumb = null;

				// With no photo, the bundled share.jpg asset is the thumbnail; otherwise the image
				// is fetched from the given address.
				if(TextUtils.isEmpty(photo))
				{
					photo = "share.jpg";
					thumb  = BitmapUtility.getImageFromAssetsFile(WebViewActivity.this, photo);
				}else {

					thumb  = BitmapUtil.GetBitmap(photo,100);
				}
				final Bitmap shareThumb = thumb;
				runOnUiThread(new Runnable() {
					public void run() {
						// WXTool is initialised with this activity before every send.
						WXTool wxTool = WXTool.getInstance();
						wxTool.init(WebViewActivity.this);
						wxTool.sendReq(WebViewActivity.this, title, url, shareThumb, type, content);
					}
				});
			}
		}.start();
	}
}
