/*
 * Signs a user in by phone and one-time code or by phone and password, and also offers WeChat
 * login. initUI wires the views and the tab control, and the tab index it records decides which
 * form onClick validates and which ApiClient login call it makes. Server results come back through
 * parseResponse, which stores the token and routes to registration or the main screen.
 * processError re-enables the login button after a failed request. A background thread counts down
 * the resend delay and posts each second to a Handler on the UI thread, and onResume exchanges any
 * WeChat authorisation code that WXTool has left behind.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBtnBack;

    private TextView mBtnFindPassword;

    private Button mBtnLogin;

    private EditText mETUserName;

    private EditText mETPwd;

    private String mUserName;

    private String mPassword;

    private Button btnCaptcha;

    private EditText etCaptchaPhone;

    private EditText etCaptcha;

    private String captchaCode;

    private String captchaPhone;

    private CommonTabLayout tabLayout;

    /**
     * The order matters: index 0 is code login and index 1 is password login, and mIndex and
     * onClick rely on that mapping.
     */
    private String[] titles = {"验证码登录", "密码登录"};

    private View passwordLoginLayout;
    private View captchaLoginLayout;

    /**
     * Index of the selected tab, starting at 0 (code login); onClick reads it to choose which
     * fields to check and which login request to send.
     */
    private int mIndex = 0;
    /**
     * Created in initUI on the main thread, so it binds to the main looper and runs handleMessage
     * on the UI thread even though the countdown thread posts to it.
     */
    private Handler myHandle;
    private View btnWechatLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initUI();
    }

    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mETPwd = (EditText) findViewById(R.id.et_password);
        mETUserName = (EditText) findViewById(R.id.et_username);

        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);

        mBtnFindPassword = (TextView) findViewById(R.id.btn_find_password);
        mBtnFindPassword.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        btnWechatLogin = findViewById(R.id.btn_wechat_login);
        btnWechatLogin.setOnClickListener(this);

        // Prefills the password form's phone field with the last phone saved in SharedPrefHelper;
        // the code form's phone field is filled the same way below.
        if (!TextUtils.isEmpty(SharedPrefHelper.getPhone())) {
            mETUserName.setText(SharedPrefHelper.getPhone());
        }

        passwordLoginLayout = findViewById(R.id.ll_password_login);
        captchaLoginLayout = findViewById(R.id.ll_captcha_login);
        tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTitles(titles);
        tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Shows only the form for the chosen tab, so the user sees exactly the fields that
                // the btn_login branch will validate.
                mIndex = position;
                if (mIndex == 0) {
                    captchaLoginLayout.setVisibility(View.VISIBLE);
                    passwordLoginLayout.setVisibility(View.GONE);
                } else {
                    captchaLoginLayout.setVisibility(View.GONE);
                    passwordLoginLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The code button and its inputs are looked up inside the code-login layout rather than
        // the whole window.
        btnCaptcha = (Button) captchaLoginLayout.findViewById(R.id.btn_identify_code);
        btnCaptcha.setOnClickListener(this);
        etCaptcha = (EditText) captchaLoginLayout.findViewById(R.id.et_captcha);
        etCaptchaPhone = (EditText) captchaLoginLayout.findViewById(R.id.et_captcha_phonenumber);

        if (!TextUtils.isEmpty(SharedPrefHelper.getPhone())) {
            etCaptchaPhone.setText(SharedPrefHelper.getPhone());

        }
        myHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 holds the seconds left, sent by the countdown thread. At 0 the button goes
                // back to green, clickable and "发送验证码"; otherwise it shows the remaining seconds
                // and is not clickable.
                if (msg.arg1 <= 0) {
                    btnCaptcha.setText("发送验证码");
                    btnCaptcha.setBackgroundResource(R.drawable.btn_green_bg);
                    btnCaptcha.setClickable(true);
                } else {
                    btnCaptcha.setText(msg.arg1 + "秒后重发");
                    btnCaptcha.setClickable(false);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each click re-reads all four inputs, trimmed, so every branch below sees the current
        // text even for the form that is hidden.
        mUserName = mETUserName.getText().toString().trim();
        mPassword = mETPwd.getText().toString().trim();
        captchaPhone = etCaptchaPhone.getText().toString().trim();
        captchaCode = etCaptcha.getText().toString().trim();

        switch (id) {
            case R.id.btn_back:
                // The on-screen back button finishes this activity and then exits the whole app,
                // while the hardware back key in onKeyDown only finishes this activity.
                AppManager.getAppManager().finishActivity(this);
                AppManager.getAppManager().AppExit();
                break;
            case R.id.btn_wechat_login:
                WXTool.getInstance().gotoWechatLogin(this);
                break;
            case R.id.btn_register:
                UIHelper.startActivity(RegisterActivity.class);
                break;
            case R.id.btn_identify_code:
                if ("".equals(captchaPhone)) {
                    alertDialog("请输入手机号");
                    return;
                }
                if (!checkInternet()) {
                    return;
                }
                sendIdentifyCode(captchaPhone);
                break;
            case R.id.btn_find_password:
                mUserName = mETUserName.getText().toString().trim();
                if (StringUtils.isEmpty(mUserName)) {
                    alertDialog("请输入手机号");
                    return;
                }
                Bundle bundle = new Bundle();
                // A value starting with "1" goes on as type "tel" together with the number;
                // anything else, such as an email address, is passed only as type "email".
                if (isDomesticNumber(mUserName)) {
                    bundle.putString("type", "tel");
                    bundle.putString("tel", mUserName);
                } else {
                    bundle.putString("type", "email");
                }
                UIHelper.startActivity(FindPasswordActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.btn_login:
                // Password tab: the phone must be non-empty, the password non-empty with a length
                // between MIN_PASSWORDLEN and MAX_PASSWORDLEN inclusive, and the network reachable
                // before ApiClient.login is sent.
                if (mIndex == 1) {
                    if ("".equals(mUserName)) {
                        alertDialog("请输入手机号");
                        break;
                    }
                    if (("").equals(mPassword)) {
                        alertDialog(R.string.pwdNull);
                        break;
                    }
                    if (mPassword.length() < NetConsts.MIN_PASSWORDLEN || mPassword.length() > NetConsts.MAX_PASSWORDLEN) {
                        alertDialog(R.string.login_pwd_err);
                        break;
                    }
                    if (!checkInternet()) {
                        return;
                    }
                    showNetLoading();
                    ApiClient.login(this, mUserName, mPassword);
                    // Disabling the button blocks repeat submits while the request is pending;
                    // processError turns it back on if the request fails.
                    mBtnLogin.setClickable(false);
                    hideSoftkeboard();
                    break;
                } else {
                    // Code tab: this needs the phone and the code typed in the code form, not the
                    // password form's fields.
                    if ("".equals(captchaPhone)) {
                        alertDialog("请输入手机号");
                        break;
                    }
                    if (("").equals(captchaCode)) {
                        alertDialog("请输入验证码");
                        break;
                    }
                    if (!checkInternet()) {
                        return;
                    }
                    showNetLoading();
                    ApiClient.captchalogin(this, captchaPhone, captchaCode);
                    mBtnLogin.setClickable(false);
                    hideSoftkeboard();
                    break;
                }
            default:
                break;

        }
    }

    private void sendIdentifyCode(final String phone) {
        // The grey background marks the button busy until the countdown's final 0 message restores
        // green.
        btnCaptcha.setBackgroundResource(R.drawable.btn_grey_bg);
        ApiClient.getLoginIdentityCode(LoginActivity.this, phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs 61 times and each pass sleeps before posting. So "60秒后重发" appears
                // after one second, the count falls by one each second, and about 61 seconds in
                // the 0 message re-enables the button.
                for (int i = 60; i >= 0; i--) {
                    Message msg = myHandle.obtainMessage();
                    msg.arg1 = i;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    myHandle.sendMessage(msg);
                }

            }
        }).start();
    }

    private boolean isDomesticNumber(String phone) {
        if (phone.startsWith("1")) return true;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press (repeat count 0) finishes the activity and consumes the key;
        // auto-repeats of a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean processError(Request request) {
        // Undoes the setClickable(false) from onClick so the user can retry after a failed login
        // request.
        mBtnLogin.setClickable(true);
        return super.processError(request);
    }

    @Override
    public void parseResponse(Request request) {
        // Only the login tag is handled; responses with any other tag are ignored here.
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_LOGIN:
                JSONObject jsonObject = request.getDataJSONObject();
                User user = User.parse(jsonObject.optJSONObject("user"));
                // When "first" is 1, only the token is stored and the user goes to
                // RegisterActivity with the nickname and is_wx_login set, to finish the profile.
                // Otherwise the token and user are both saved, push starts, and the main screen
                // opens.
                if(jsonObject.optInt("first") == 1){
                    Bundle bundle = new Bundle();
                    bundle.putString("nick_name", user.nickname);
                    bundle.putBoolean("is_wx_login", true);
                    SharedPrefHelper.setUserToken(jsonObject.optString("access_token"));
                    UIHelper.startActivity(RegisterActivity.class, bundle, 0);
                }else{
                    SharedPrefHelper.setUserToken(jsonObject.optString("access_token"));
                    SharedPrefHelper.saveLogInInfo(user);
                    PushManager.startWork(this, 0, "YOUR_BAIDU_PUSH_API_KEY");
                    UIHelper.checkStartMainActivity(this);
                }
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        //登录成功
        if(WXTool.IS_WECHAT_LOGIN_SUCCESS && !TextUtils.isEmpty(WXTool.wechatLoginCode)){
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", WXTool.wechatLoginCode);
            ApiClient.wxLogin(this, params);
        }
        // Both values are cleared on every resume, whether or not a code was sent, so one WeChat
        // code is exchanged at most once.
        WXTool.IS_WECHAT_LOGIN_SUCCESS = false;
        WXTool.wechatLoginCode = "";
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
