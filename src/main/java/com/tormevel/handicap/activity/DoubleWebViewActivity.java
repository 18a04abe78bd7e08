/*
 * Shows up to three web pages as tabs with one visible at a time, under a shared title bar with
 * back and close buttons and a copy/collect/share menu. onCreate first reads URLs, titles, the
 * share flag, content and photo from the intent extras into fields, then binds the views, which
 * read those fields to set titles and load pages. The first page loads at once and the other two
 * one second later. mIndex holds the shown tab, and back, copy, collect and share all act on that
 * tab's web view and title. Sharing fetches a thumbnail on a worker thread, then sends a WeChat
 * request on the UI thread.
 */
package com.tormevel.handicap.activity;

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
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.ProgressWebView;
import com.tormevel.handicap.widget.ThreeTabLayout;

public class DoubleWebViewActivity extends BaseActivity {

    private static final String titleStr = "【环球体育】开启人生的新惊喜！";
    private ImageView mBtnBack;
    private ProgressWebView mWebView1;
    private ProgressWebView mWebView2;
    private ProgressWebView mWebView3;

    private TextView mBtnClose;

    private TextView mTvTitle;
    private TextView mTvRight;
    private RelativeLayout mMenuLayout;
    private ThreeTabLayout tabLayout;
    /**
     * Three slots indexed by tab position; a slot stays null when its extra is missing or empty.
     */
    private String[] tabTitles = new String[3];
    private String[] tabUrls = new String[3];

    /**
     * Index of the visible tab; switchTab and the getCurrent helpers treat 0 and 1 as the first
     * two views and any other value as the third.
     */
    private int mIndex = 0;

    /**
     * Passed unchanged to the share request; null unless the matching extra is non-empty.
     */
    private String content;
    private String photo;
    /**
     * Only an explicit false in the "show_share" extra clears this.
     */
    private boolean showShare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.double_web_view_layout);
        // Must run before init(), which reads tabTitles, tabUrls and showShare.
        updateData();
        init();
    }

    private void init() {
        tabLayout = (ThreeTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTitles(tabTitles);
        tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int position) {
                switchTab(position);
            }
        });
        // One listener instance serves every button and menu item, dispatching on the view id.
        mBtnClickListener = new BtnClickListener();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText(tabTitles[0]);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(mBtnClickListener);
        mTvRight = (TextView) findViewById(R.id.btn_action);
        // INVISIBLE keeps the button's space in the title bar, unlike GONE.
        mTvRight.setVisibility(showShare ? View.VISIBLE : View.INVISIBLE);
        mTvRight.setOnClickListener(mBtnClickListener);
        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
        mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.btn_collect).setOnClickListener(mBtnClickListener);
        // The panel itself is clickable so a tap outside its items closes it (menu_panel case).
        mMenuLayout.setOnClickListener(mBtnClickListener);

        mBtnClose = (TextView) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(mBtnClickListener);
        // Starts hidden; webClient.onPageFinished shows it once the finished view has back
        // history.
        mBtnClose.setVisibility(View.GONE);
        mWebView1 = (ProgressWebView) findViewById(R.id.webView1);
        initWebView(mWebView1);
        mWebView1.loadUrl(tabUrls[0]);

        mWebView2 = (ProgressWebView) findViewById(R.id.webView2);
        mWebView3 = (ProgressWebView) findViewById(R.id.webView3);
        initWebView(mWebView2);
        initWebView(mWebView3);
        // The second and third URLs are posted to load 1000 ms later on the tab layout's queue, so
        // the first page starts loading alone.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView2.loadUrl(tabUrls[1]);
                mWebView3.loadUrl(tabUrls[2]);
            }
        }, 1000);
    }

    /**
     * Exactly one view is made VISIBLE and the other two GONE; hidden views keep their page and
     * history. Example: position 1 shows mWebView2 and sets the title to tabTitles[1]; position 2
     * or any other value shows mWebView3.
     */
    private void switchTab(int index) {
        mIndex = index;
        if (mIndex == 0) {
            mWebView1.setVisibility(View.VISIBLE);
            mWebView2.setVisibility(View.GONE);
            mWebView3.setVisibility(View.GONE);
        } else if (index == 1) {
            mWebView2.setVisibility(View.VISIBLE);
            mWebView1.setVisibility(View.GONE);
            mWebView3.setVisibility(View.GONE);
        } else {
            mWebView3.setVisibility(View.VISIBLE);
            mWebView1.setVisibility(View.GONE);
            mWebView2.setVisibility(View.GONE);
        }
        mTvTitle.setText(tabTitles[mIndex]);
    }

    /**
     * The same settings are applied to all three views. Each view gets its own webClient, which
     * drives mBtnClose.
     */
    private void initWebView(WebView webView) {
        // A separate webClient per view; each one updates the single shared close button.
        webView.setWebViewClient(new webClient());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Lets page scripts open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setAllowFileAccess(true);
        // With the wide viewport this zooms pages out to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateData() {
        Intent intent = getIntent();
        // bundle is null when there is no intent or no extras; every check below tests it first.
        final Bundle bundle = (intent != null) ? intent.getExtras() : null;

        // URL keys are checked with containsKey and non-empty; the title keys skip containsKey,
        // which gives the same outcome since a missing key reads as null.
        if (bundle != null && bundle.containsKey("url1")
                && !TextUtils.isEmpty(bundle.getString("url1"))) {
            tabUrls[0] = bundle.getString("url1");
        }
        if (bundle != null && bundle.containsKey("url2")
                && !TextUtils.isEmpty(bundle.getString("url2"))) {
            tabUrls[1] = bundle.getString("url2");
        }
        if (bundle != null && bundle.containsKey("url3")
                && !TextUtils.isEmpty(bundle.getString("url3"))) {
            tabUrls[2] = bundle.getString("url3");
        }

        if (bundle != null && !TextUtils.isEmpty(bundle.getString("title1"))) {
            tabTitles[0] = bundle.getString("title1");
        }
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("title2"))) {
            tabTitles[1] = bundle.getString("title2");
        }
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("title3"))) {
            tabTitles[2] = bundle.getString("title3");
        }
        // getBoolean defaults to true, so an absent key leaves sharing shown.
        if (bundle != null && !bundle.getBoolean("show_share", true)) {
            // views are not bound yet; applied in init()
            showShare = false;
        }
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("content"))) {
            content = bundle.getString("content");
        }
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("photo"))) {
            photo = bundle.getString("photo");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void parseResponse(Request request) {
        // Only the collect request's response produces feedback; other tags are ignored.
        if (request.getRequestTag() == ApiClient.TAG_REQ_COLLECT) {
            Toast.makeText(this, "收藏成功!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load each followed link
     * itself, keeping navigation inside the tab.
     */
    private class webClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // All three views drive the same button, so whichever view finishes a page last sets
            // it, including a hidden tab whose delayed load ends after a switch.
            if (view.canGoBack()) {
                mBtnClose.setVisibility(View.VISIBLE);
            } else {
                mBtnClose.setVisibility(View.GONE);
            }
        }
    }

    private WebView getCurrentWebView() {
        if (mIndex == 0)
            return mWebView1;
        else if (mIndex == 1)
            return mWebView2;
        else
            return mWebView3;
    }

    private String getCurrentTitle() {
        return tabTitles[mIndex];
    }

    /**
     * Returns the view's live URL, which differs from tabUrls after the user follows links; null
     * before any page has loaded.
     */
    private String getCuurentUrl() {
        if (mIndex == 0)
            return mWebView1.getUrl();
        else if (mIndex == 1)
            return mWebView2.getUrl();
        else
            return mWebView3.getUrl();
    }

    private void doCollect() {
        // Nothing is sent while the tab has no URL; the menu stays open in that case.
        if (getCurrentWebView() == null || TextUtils.isEmpty(getCurrentWebView().getUrl())) {
            return;
        }
        ApiClient.doCollect(this, getCurrentWebView().getUrl());
        mMenuLayout.setVisibility(View.GONE);
    }

    class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // Steps back through the visible tab's history first and finishes only when it
                    // has none.
                    if (getCurrentWebView().canGoBack()) {
                        getCurrentWebView().goBack();
                    } else {
                        AppManager.getAppManager().finishActivity(DoubleWebViewActivity.this);
                    }
                    break;
                case R.id.btn_collect:
                    doCollect();
                    break;
                case R.id.btn_action:
                    // The action button toggles the menu panel open and closed.
                    if (mMenuLayout.getVisibility() != View.VISIBLE) {
                        mMenuLayout.setVisibility(View.VISIBLE);
                    } else {
                        mMenuLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.btn_close:
                    AppManager.getAppManager().finishActivity(DoubleWebViewActivity.this);
                    break;
                case R.id.menu_panel:
                    if (mMenuLayout.getVisibility() == View.VISIBLE) {
                        mMenuLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.web_copy:
                    mMenuLayout.setVisibility(View.GONE);

                    // Uses the older android.text ClipboardManager, whose setText takes plain
                    // text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // getUrl() can be null before a page loads; an empty string is copied then.
                    String currentUrl = getCuurentUrl();
                    cmb.setText(currentUrl == null ? "" : currentUrl.trim());

                    ToastFactory.makeText(getApplicationContext(), "已复制链接").show();
                    break;
                case R.id.web_weixin_friend:
                    // scene 0: WeChat session
                    shareToFriend(getCurrentTitle(), getCuurentUrl(), photo, 0, content);
                    break;
                case R.id.web_weixin_timeline:
                    // scene 1: WeChat timeline
                    shareToFriend(getCurrentTitle(), getCuurentUrl(), photo, 1, content);
                    break;
                default:
                    break;
            }
        }

    }

    private void shareToFriend(final String title, final String url, final String photoUrl,final int sceneType, final String content) {
        // The menu is hidden at once, before the thumbnail fetch starts.
        mMenuLayout.setVisibility(View.GONE);
        // The photo is fetched off the UI thread; the share goes out on it once the photo is in.
        new Thread() {
            public void run() {
                Bitmap bitmaps;
                // Without a photo URL the bundled asset "share.jpg" is used as the thumbnail.
                if (TextUtils.isEmpty(photoUrl)) {
                    bitmaps = BitmapUtility.getImageFromAssetsFile(DoubleWebViewActivity.this, "share.jpg");
                } else {
                    bitmaps = BitmapUtil.GetBitmap(photoUrl, 100);
                }
                // Copied into a final local so the UI-thread Runnable can capture it.
                final Bitmap thumb = bitmaps;
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The WXTool singleton is initialised with this activity on every share,
                        // just before sendReq.
                        WXTool instance = WXTool.getInstance();
                        instance.init(DoubleWebViewActivity.this);
                        instance.sendReq(DoubleWebViewActivity.this, title,
                                url, thumb,sceneType, content);
                    }
                });
            }
        }.start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button: returns true while the visible tab can go back; otherwise it
        // finishes the activity and still falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getCurrentWebView().canGoBack()) {
                getCurrentWebView().goBack();
                return true;
            } else {
                AppManager.getAppManager().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
