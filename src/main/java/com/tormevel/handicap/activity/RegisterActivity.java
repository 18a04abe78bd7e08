/*
 * Registration screen that collects a phone number, nickname, password, SMS code, invite code and
 * gender, checks them locally, then either registers a new account or binds a phone, depending on
 * the is_wx_login extra. onCreate reads the extras in updateData before initUI, because the title
 * and button text depend on isWxLogin. Focus listeners mark fields with ok/error icons, onClick
 * validates and calls ApiClient, and replies come back through parseResponse, switched on the
 * request tag. sendIdentifyCode asks for an SMS code and drives a button countdown from a worker
 * thread through myHandle.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;

import org.json.JSONObject;

/**
 * 注册Activity
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtRegUsername, mEtRegPassword;
    private Button mBtnRegister;
    private EditText mEtCode;

    private ImageView mBtnBack;

    private Drawable mErrorDrawable, mOKDrawable;

    /**
     * Trimmed input caches; the focus listeners refresh them and onClick re-reads every field
     * before validating, so stale values are never sent.
     */
    private String mUserName = "";
    private String mPassword = "";
    private String mNickName = "";
    private String mInvateCode = "";

    /**
     * Set only after a successful register reply, so a second confirm tap shows a dialog instead
     * of sending another request.
     */
    private boolean m_registered = false;
    private TextView mTVTitle;
    private EditText mEtRegNickName;
    private RadioGroup mRgGender;
    /**
     * Prefilled nickname from the launching Intent; stays empty when no extras are passed.
     */
    private String nickName = "";
    /**
     * When true the screen binds a phone instead of registering, which changes the title, the
     * button label and the ApiClient call.
     */
    private boolean isWxLogin = false;

    /**
     * Read only when the register reply arrives, to decide whether the to_vip flag is saved.
     */
    private CheckBox cbVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);

        updateData();
        initUI();
    }

    private void updateData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                nickName = bundle.getString("nick_name");
                isWxLogin = bundle.getBoolean("is_wx_login");
            }
        }
    }

    private void initUI() {
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = findViewById(R.id.tv_title);
        if(isWxLogin){
            mTVTitle.setText("绑定手机");
        }else{
            mTVTitle.setText(R.string.app_name);
        }
        // Both icons get the same 30x30 box so that setCompoundDrawables, which draws using the
        // drawable's own bounds, can render them.
        mErrorDrawable = getResources().getDrawable(R.drawable.icon_wrong);
        mErrorDrawable.setBounds(0, 0, 30, 30);
        mOKDrawable = getResources().getDrawable(R.drawable.icon_ok);
        // / 这一步必须要做,否则不会显示.
        mOKDrawable.setBounds(0, 0, 30, 30);
        mEtRegUsername = findViewById(R.id.et_reg_username);
        mEtRegNickName = findViewById(R.id.et_reg_nickname);
        mEtRegNickName.setText(nickName);
        mEtRegPassword = findViewById(R.id.et_reg_pwd);
        mEtCode = findViewById(R.id.et_capt_code);
        mBtnRegister = findViewById(R.id.btn_register_confirm);
        mBtnRegister.setOnClickListener(this);
        if(isWxLogin){
            mBtnRegister.setText(" 绑 定  ");
        }
        findViewById(R.id.tv_provision).setOnClickListener(this);

        mEtRegNickName
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The text is read on every focus change, but the icon is updated only
                        // when the field loses focus, so typing never flickers the marker.
                        mNickName = mEtRegNickName.getText().toString()
                                .trim();
                        if (!hasFocus) {
                            if (mNickName != null && !"".equals(mNickName)) {
                                mEtRegNickName.setCompoundDrawables(null, null,
                                        mOKDrawable, null);
                            } else {
                                mEtRegNickName.setCompoundDrawables(null, null,
                                        mErrorDrawable, null);
                            }
                        }
                    }
                });
        // 设置EditText焦点变化的监听
        mEtRegUsername
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Same pattern as the nickname field, but the OK icon also requires
                        // Tool.matchPhoneNum to accept the number.
                        mUserName = mEtRegUsername.getText().toString().trim();
                        if (!hasFocus) {
                            if (mUserName != null && !"".equals(mUserName)
                                    && Tool.matchPhoneNum(mUserName)) {
                                mEtRegUsername.setCompoundDrawables(null, null,
                                        mOKDrawable, null);
                            } else {
                                mEtRegUsername.setCompoundDrawables(null, null,
                                        mErrorDrawable, null);
                            }
                        }
                    }
                });
        // 设置EditText焦点变化的监听
        mEtRegPassword
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        mPassword = mEtRegPassword.getText().toString().trim();
                        if (!hasFocus) {
                            // Length must be at least MIN_PASSWORDLEN and strictly below
                            // MAX_PASSWORDLEN, plus pass Tool.matchPwdRule; onClick applies the
                            // same bounds, so the icon and the submit check agree.
                            if (mPassword != null && !"".equals(mPassword)
                                    && mPassword.length() >= NetConsts.MIN_PASSWORDLEN
                                    && mPassword.length() < NetConsts.MAX_PASSWORDLEN
                                    && Tool.matchPwdRule(mPassword)) {
                                mEtRegPassword.setCompoundDrawables(null, null,
                                        mOKDrawable, null);
                            } else {
                                mEtRegPassword.setCompoundDrawables(null, null,
                                        mErrorDrawable, null);
                            }
                        }
                    }
                });

        mBtSend = findViewById(R.id.btn_get_code);
        mBtSend.setOnClickListener(this);
        // A Handler created here is bound to the main looper, so handleMessage runs on the UI
        // thread even though the countdown thread sends the messages.
        myHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A count of 0 ends the countdown: the label, blue background and clickability are
                // restored; any positive count shows the seconds left and keeps the button
                // disabled.
                if (msg.arg1 <= 0) {
                    mBtSend.setText("发送验证码");
                    mBtSend.setBackgroundResource(R.drawable.btn_blue_selector);
                    mBtSend.setClickable(true);
                } else {
                    mBtSend.setText(msg.arg1 + "秒后重发");
                    mBtSend.setClickable(false);
                }
            }
        };

        mEtInvateCode = findViewById(R.id.et_invite_code);
        mRgGender = findViewById(R.id.rg_gender);
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only rb_2 maps to gender 0; any other checked id gives 1, which is also the
                // default when the group is never touched.
                if(checkedId == R.id.rb_2){
                    mGender = 0;
                }
                else{
                    mGender = 1;
                }
            }
        });

        cbVip = findViewById(R.id.cb_vip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;

            case R.id.btn_register_confirm:
                mUserName = mEtRegUsername.getText().toString().trim();
                mPassword = mEtRegPassword.getText().toString().trim();
                mNickName = mEtRegNickName.getText().toString().trim();
                String sCode = mEtCode.getText().toString().trim();
                mInvateCode = mEtInvateCode.getText().toString().trim();
                // Checked after reading the fields, so a finished registration blocks every later
                // attempt regardless of input.
                if (m_registered) {
                    alertDialog(R.string.reg_registed);
                    return;
                }
                // Checks run in a fixed order and the first failure shows its dialog and stops;
                // nothing is sent until every check passes.
                if (mUserName == null || "".equals(mUserName)) {
                    alertDialog(R.string.usernameNull);
                } else if (!Tool.matchPhoneNum(mUserName)) {
                    alertDialog(R.string.reg_phone_err);
                } else if (mNickName == null || "".equals(mNickName)) {
                    alertDialog(R.string.nicknameNull);
                } else if (mPassword == null || "".equals(mPassword)) {
                    alertDialog(R.string.pwdNull);
                } else if (mPassword.length() < NetConsts.MIN_PASSWORDLEN || mPassword.length() >= NetConsts.MAX_PASSWORDLEN
                        || !Tool.matchPwdRule(mPassword)) {
                    alertDialog(R.string.pwdError);
                } else if (mUserName.contains(mPassword)) {
                    // Rejects any password that appears inside the phone number, e.g. a password
                    // equal to the last digits of the number.
                    alertDialog(R.string.tv_register_alert_not_same);
                } else if ("".equals(sCode)) {
                    alertDialog("请输入验证码!");
                } else if (!checkInternet()) {
                    alertDialog("请检查网络！");
                } else {
                    // Both calls send the same arguments; only the endpoint differs between
                    // binding and registering.
                    hideSoftkeboard();
                    if(isWxLogin){
                        ApiClient.bindPhone(this, mUserName, mNickName, mPassword,
                                sCode, mInvateCode, mGender);
                    }else{
                        ApiClient.register(this, mUserName, mNickName, mPassword,
                                sCode, mInvateCode, mGender);
                    }
                }
                break;
            case R.id.btn_get_code:// 发送验证码
                mUserName = mEtRegUsername.getText().toString().trim();
                // Only a number that passes the phone pattern triggers a code request; otherwise a
                // toast is shown and no countdown starts.
                if (Tool.matchPhoneNum(mUserName) && !TextUtils.isEmpty(mUserName)) {
                    sendIdentifyCode(mUserName);
                } else {
                    showToast("请输入正确的电话号码");
                }
                break;
            case R.id.tv_provision:
                // Without the link from the start advert (logged in only), ask for it: tag 30.
                if (TextUtils.isEmpty(LogoActivity.registerUrl)) {
                    // The reply is handled in parseResponse under TAG_REQ_REGIST_URL, which opens
                    // the page once a non-empty URL arrives.
                    ApiClient.getRegistUrl(this);
                    break;
                }
                Bundle bundle = new Bundle();
                bundle.putString("url", LogoActivity.registerUrl);
                UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                break;
        }
    }

    private EditText mEtInvateCode;
    private TextView mBtSend;
    /**
     * 1 until the radio group reports a change; see the mapping in the group listener.
     */
    private int mGender = 1;
    /**
     * Receives one message per second from the countdown thread in sendIdentifyCode.
     */
    private Handler myHandle;// 发送验证码handler

    @Override
    public void parseResponse(Request request) {
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_REGISTER:
                // Marked first so that any further confirm tap is refused even while the main
                // screen is starting.
                m_registered = true;
                showToast("注册成功");
                JSONObject dataJson = request.getDataJSONObject();
                User user = User.parse(dataJson.optJSONObject("user"));
                // Token and user are stored before checkStartMainActivity runs, so the next screen
                // finds the user logged in.
                SharedPrefHelper.setUserToken(dataJson.optString("access_token"));
                SharedPrefHelper.saveLogInInfo(user);
                // The flag is written only when ticked; an unticked box leaves any earlier stored
                // value unchanged.
                if(cbVip.isChecked()){
                    SharedPrefHelper.saveBoolValue("to_vip", true);
                }
                UIHelper.checkStartMainActivity(this);
                break;
            case ApiClient.TAG_REQ_REGIST_URL:
                JSONObject data = request.getDataJSONObject();
                // A missing data object or an empty register_url does nothing, so the tap is
                // silently ignored.
                if(data != null){
                    String url = data.optString("register_url");
                    if(!TextUtils.isEmpty(url)){
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                    }
                }
                break;
            default:
                break;
        }
    }


    private void sendIdentifyCode(final String phone) {
        // The grey background is set immediately, but the button stays clickable until the first
        // countdown message arrives a second later.
        mBtSend.setBackgroundResource(R.drawable.btn_grey_bg);
        ApiClient.getIdentityCode(this, phone);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts 60 down to 0, so 61 messages are sent; e.g. the label first reads 60秒后重发
                // one second after the tap and the button is re-enabled about 61 seconds after it.
                for (int time = 60; time >= 0; time--) {
                    // Each message is taken from the handler's pool before sleeping and sent after
                    // the one-second pause, so every update lags its count by one second.
                    Message msg = myHandle.obtainMessage();
                    msg.arg1 = time;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // An interrupted sleep only prints the trace; the loop keeps going and still
                    // sends the message.
                    myHandle.sendMessage(msg);
                }
            }
        }).start();
    }
}
