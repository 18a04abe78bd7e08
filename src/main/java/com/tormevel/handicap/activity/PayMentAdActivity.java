/*
 * Shows the "url" extra in a WebView, titled with the "title" extra or, failing that, the app
 * name. The back key walks back through the page's web history before it closes the activity.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppManager;

/**
 * 启动广告中的会员权益页面（extras: url, title）。由 LogoActivity 打开，
 * 关闭后回到 LogoActivity，它在 onResume 中继续进入主界面。
 */
public class PayMentAdActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_ment_ad);

		Bundle extras = getIntent().getExtras();
		String url = extras == null ? null : extras.getString("url");
		String title = extras == null ? null : extras.getString("title");

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);

		mBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_back) {
					AppManager.getAppManager().finishActivity(PayMentAdActivity.this);
				}
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);

		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		// With no url the view stays blank, and the back button still closes the page.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 acts only on the first press, so holding the key does
		// not step back through many pages. True is returned in both branches, so the default back
		// handling never also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				AppManager.getAppManager().finishActivity(this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
