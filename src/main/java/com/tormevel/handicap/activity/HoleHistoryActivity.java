/*
 * Shows a web page whose address, title, share text and photo come from the launching Intent's
 * extras, and offers actions on it. onCreate runs init, which wires the views and WebView
 * settings, and then updateData, which reads the extras into the url, title, content, photo and
 * gameId fields. A header button toggles a menu panel with four actions: copy the link, share to
 * one of two targets through WXTool, or collect the current page through ApiClient. parseResponse
 * confirms the collect with a toast, and the detail button opens HoleDetailActivity for gameId.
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
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.ProgressWebView;

public class HoleHistoryActivity extends BaseActivity {
	private TextView mTvTitle,mTvRight,mBtnDetail;
	private ImageView mBtnBack;
	private ProgressWebView mWebView;
	private RelativeLayout mMenuLayout;
	/**
	 * Filled by updateData only from non-empty extras, so each stays null when its extra is
	 * missing or empty; title is also replaced by every page title the WebView reports.
	 */
	private String url,title,content,photo;
	/**
	 * Bundle.getInt returns 0 when game_id is absent, so the detail screen then receives 0.
	 */
	private int gameId;
	private final static String titleStr = "【远航赛事】开启人生的新惊喜！";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hole_history_layout);
		// init must come first because updateData writes to mWebView, mTvTitle and mTvRight.
		init();
		updateData();
	}
	private void init(){
		mBtnClickListener = new BtnClickListener();
		mTvTitle = (TextView)findViewById(R.id.tv_title);
		mBtnBack = (ImageView)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(mBtnClickListener);
		mTvRight = (TextView)findViewById(R.id.btn_action);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(mBtnClickListener);
		mMenuLayout = (RelativeLayout)findViewById(R.id.menu_panel);
		mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.btn_collect).setOnClickListener(mBtnClickListener);
        // Tapping the panel background itself hides the panel (the menu_panel case in
        // BtnClickListener).
        mMenuLayout.setOnClickListener(mBtnClickListener);
        mWebView = (ProgressWebView)findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
		//如果设为 true , Javascript 中的 window.open() 会打开一个新窗口；如果设为 false ，则 JavaScript 中的 window.open() 无效。
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
		//设置是否支持变焦
		settings.setSupportZoom(true);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		
		WebChromeClient webChromeClient = new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String url) {
				super.onReceivedTitle(view, url);
				// The parameter named url carries the page title here; once it arrives it replaces
				// both the header text and the title used for sharing.
				mTvTitle.setText(url);
				title = url;
			}
		};
		//设置setWebChromeClient对象  
		mWebView.setWebChromeClient(webChromeClient);
		mWebView.setWebViewClient(new webClient());
		mBtnDetail = (TextView)findViewById(R.id.btn_detail);
		mBtnDetail.setOnClickListener(mBtnClickListener);
	    findViewById(R.id.btn_back_main).setOnClickListener(mBtnClickListener);
	}
	
	/**
	 * Keeps links in this WebView rather than handing them to another app.
	 */
	private class webClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {    
            // Returning false lets this WebView load the requested address itself.
            return false;  
        }  
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) { 
        }  
        @Override  
        public void onPageFinished(WebView view, String url) { 
        }  
    } 

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	private void updateData() {
		Bundle bundle = null;
		Intent intent = this.getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
		}
		// single_column defaults to true, so SINGLE_COLUMN applies unless the extra is explicitly
		// false; with no extras at all the WebView keeps its default layout.
		if(bundle != null && bundle.getBoolean("single_column", true))
			mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The page loads only for a non-empty url extra; otherwise nothing is loaded and url stays
		// null.
		if (bundle != null && bundle.containsKey("url")
				&& !TextUtils.isEmpty(bundle.getString("url"))) {
			url = bundle.getString("url");
			mWebView.loadUrl(url);
		}
		// With extras but an empty title, the app name is shown; with no extras the header keeps
		// its layout text.
		if(bundle != null){
			if(!TextUtils.isEmpty(bundle.getString("title"))){
				title = bundle.getString("title");
				mTvTitle.setText(title);
			}else{
				mTvTitle.setText(getResources().getString(R.string.app_name));
			}
		}
		if (bundle != null)
			gameId = bundle.getInt("game_id");
		// The share button is hidden only when show_share is explicitly false; INVISIBLE keeps its
		// space in the header.
		if (bundle != null && !bundle.getBoolean("show_share", true)) 
			mTvRight.setVisibility(View.INVISIBLE);	
		if(bundle != null && !TextUtils.isEmpty(bundle.getString("content")))
			content = bundle.getString("content");
		if(bundle != null && !TextUtils.isEmpty(bundle.getString("photo")))
			photo = bundle.getString("photo");
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}

	@Override
	public void parseResponse(Request request) {
		switch(request.getRequestTag())
		{
		case ApiClient.TAG_REQ_COLLECT: 
			Toast.makeText(this, "收藏成功!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	class BtnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(HoleHistoryActivity.this);
				break;
			case R.id.btn_detail:
				Bundle bundle = new Bundle();
				bundle.putInt("game_id", gameId);
				UIHelper.startActivity(HoleDetailActivity.class,bundle,0);
				break;
			case R.id.btn_back_main:
				AppManager.getAppManager().backToMain();
				break;
			case R.id.btn_action:
				if (mMenuLayout.getVisibility() != View.VISIBLE) {
					mMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.web_copy:
				mMenuLayout.setVisibility(View.GONE);
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the address taken from the extras, not the page the WebView has since
				// navigated to.
				cmb.setText(url.trim());
				ToastFactory.makeText(getApplicationContext(), "已复制链接").show();
				break;
			case R.id.web_weixin_friend:
				// The flag picks the share target: 0 here and 1 for the timeline button below.
				shareToFriend(title,url,photo,0,content);
				break;
			case R.id.web_weixin_timeline:
				shareToFriend(title,url,photo,1,content);
				break;
			case R.id.btn_collect:
				doCollect();
				break;
			case R.id.menu_panel:
				if (mMenuLayout.getVisibility() == View.VISIBLE) {
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void doCollect(){
		// Collect sends the WebView's current address; when no page is loaded nothing is sent and
		// the panel stays open.
		if (mWebView != null && !TextUtils.isEmpty(mWebView.getUrl())) {
			ApiClient.doCollect(this, mWebView.getUrl());
			mMenuLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The activity is finished through AppManager and the key still goes on to the default
			// handling.
			AppManager.getAppManager().finishActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void shareToFriend(final String mTitle,final String mTargetUrl,final String mphoto,final int flag,final String mContent) {
		mMenuLayout.setVisibility(View.GONE);
		// The photo is fetched off the UI thread; the share goes out on it once the photo is in.
		new Thread() {
			public void run() {
				Bitmap bitmap=null;
				// With no photo extra, the bundled asset share.jpg is used as the thumbnail.
				if(TextUtils.isEmpty(mphoto)){
					bitmap=BitmapUtility.getImageFromAssetsFile(HoleHistoryActivity.this, "share.jpg");
				}else{
					bitmap=BitmapUtil.GetBitmap(mphoto, 100);
				}
				// A final copy is needed so the Runnable below can capture the bitmap.
				final Bitmap thumb = bitmap;
				runOnUiThread(new Runnable() {
					public void run() {
						// WXTool is initialised with this activity before every send.
						WXTool wxTool = WXTool.getInstance();
						wxTool.init(HoleHistoryActivity.this);
						wxTool.sendReq(HoleHistoryActivity.this, mTitle, mTargetUrl, thumb, flag, mContent);
					}
				});
			}
		}.start();
	}
}
