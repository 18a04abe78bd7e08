/*
 * Splash screen that decides how the app starts. On a launcher start it shows the layout and
 * starts the push service. onStart then either asks the server for a start-up advert, when logged
 * in and online, or goes straight to MainActivity. An advert response is shown with a skip button
 * and a timer thread that moves on after the advert's show time. The isAdvShow flag is shared by
 * that timer, the click handlers and onResume, so only one of them drives navigation. Request
 * errors and a null advert also lead to the main screen.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.StartImageAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppApplication;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NetworkChecker;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.SlideLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private StartImageAdapter mPageAdapter;

    /**
     * Delay in milliseconds before onResume clears the bitmap cache.
     */
    private static final int WAIT_TIME = 3000;

    private SlideLayout mSlideLayout;

    private ViewPager mPager;

    private Thread mThread;

    private TextView mBtnStart;

    private RemoteImageView mIvAdv;

    /**
     * Set when the user taps the advert or skip; it stops the timer thread from navigating, and it
     * makes onResume go to the main screen when the user returns.
     */
    private boolean isAdvShow = false;

    /**
     * register_url from the latest advert response, held in a static field so it is still readable
     * after this activity finishes.
     */
    public static String registerUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without the MAIN action skips the splash: the main UI opens and onCreate
        // returns before any layout is set.
        if (null == getIntent() || null == getIntent().getAction()
                || !getIntent().getAction().equals("android.intent.action.MAIN")) {
            startMainUi();
            return;
        }
        setContentView(R.layout.logo);
        // 启动百度推送服务，传递Application Context
        PushManager.startWork(AppApplication.getInstance(), 0, "YOUR_BAIDU_PUSH_API_KEY");
        mIvAdv = (RemoteImageView) findViewById(R.id.iv_adv);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (SharedPrefHelper.hasLogin() && NetworkChecker.hasInternet(getApplicationContext())) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            // The advert is requested at half the screen size; for example a 1080×1920 screen
            // sends width 540 and height 960.
            params.put("width", Tool.getScreenWidth(this) / 2);
            params.put("height", Tool.getScreenHeight(this) / 2);
            ApiClient.requestLogo(this, params);
        } else {
            // Not logged in or offline: no advert is requested and the main screen opens at once.
            checkAutologin();
        }
    }

    private void start(final int time) {
        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    // time is in seconds, so a show_time of 3 sleeps 3000 ms; a missing show_time
                    // reads as 0 through optInt and continues almost at once.
                    Thread.sleep(time * 1000);
                } catch (InterruptedException e) {
                }
                // Navigates only if the user has not tapped the advert or skip, since those paths
                // handle navigation themselves.
                if (!isAdvShow) {
                    checkAutologin();
                }
            }
        };
        mThread.start();
    }

    private void checkAutologin() {
        startMainUi();
    }

    @Override
    public boolean processError(Request request) {
        // When the base class returns false for the error, the splash still moves on to the main
        // screen instead of waiting.
        if (!super.processError(request)) {
            checkAutologin();
            return false;
        }
        return true;
    }

    @Override
    public void parseResponse(Request request) {
        // onKeyDown sets this flag on back, so an advert response that arrives after the user left
        // is dropped.
        if (true == isActDestroyed()) { // 界面已经销毁，响应无效
            return;
        }
        if (ApiClient.TAG_REQ_STARTADV == request.getRequestTag()) {
            JSONObject json = request.getDataJSONObject();
            showAdv(json);
            registerUrl = json.optString("register_url");
            return;
        }
    }

    private void showAdv(JSONObject json) {
        if (json != null) {
            String image_url = json.optString("image_url");
            final String native_url = json.optString("native_url");
            final String link_url = json.optString("link_url");
            int show_time = json.optInt("show_time");
            mIvAdv.setFullScreen(true);
            mIvAdv.setImageUrl(image_url);
            mIvAdv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isAdvShow = true;
                    // native_url wins over link_url; link_url opens in a web view only when there
                    // is no native_url, and otherwise serves as the payment page address.
                    if (!TextUtils.isEmpty(native_url)) {
                        praseNativeUrl(native_url, link_url);
                    } else if (!TextUtils.isEmpty(link_url)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", link_url);
                        UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                    }
                }
            });
            findViewById(R.id.btn_skip).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isAdvShow = true;
                    checkAutologin();
                }
            });
            start(show_time);
        } else {
            checkAutologin();
        }
    }

    public void praseNativeUrl(String native_url, String url) {
        if (native_url.startsWith("handicap://")) {
            Uri uri = Uri.parse(native_url);
            if (uri != null) {
                String type = uri.getAuthority();
                if ("payment".equals(type) && !TextUtils.isEmpty(url)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", "银卡会员权益");
                    UIHelper.startActivity(PayMentAdActivity.class, bundle);
                } else if("internetgame".equals(type)){
                    UIHelper.startActivity(NetRankActivity.class);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 matches the code used to start the advert web view. Coming back from
            // it, onResume continues to the main UI (isAdvShow is set), so nothing is started here.
            case 0:
                break;
        }
    }

    private void startMainUi() {
        Intent intent = new Intent(this, MainActivity.class);
        Intent intentTemp = getIntent();
        // Copies any extras from the launching intent onto the MainActivity intent so they reach
        // the main screen.
        Bundle bundle = intentTemp == null ? null : intentTemp.getExtras();
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        intentTemp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishes through AppManager so the splash does not stay in the back stack.
        AppManager.getAppManager().finishActivity(this);
    }

    private void startLogin() {
        UIHelper.startActivity(LoginActivity.class);
        AppManager.getAppManager().finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Marks the activity destroyed so parseResponse ignores an advert response that comes
            // in after back.
            setActDestroyed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the page indicator and shows the start button only on page index 3, the fourth
        // page.
        mSlideLayout.show(this, mPageAdapter.getCount(), position);
        if (position == 3) {
            mBtnStart.setVisibility(View.VISIBLE);
        } else {
            mBtnStart.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the advert's target, or after skip, continues to the main screen.
        if (isAdvShow)
            checkAutologin();
        MobclickAgent.onResume(this);

        // 清空图片缓存---延迟3秒
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(WAIT_TIME);
                } catch (InterruptedException e) {
                }
                BitmapUtil.deleteCache();
            }
        }).start();
    }

    /**
     * 功能：判断首次启动（当前始终返回 false）
     */
    private boolean checkFirstStart() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
