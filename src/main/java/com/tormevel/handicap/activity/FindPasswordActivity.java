/*
 * Resets the account password using a phone number and a verification code sent by SMS. onCreate
 * reads the optional "type" and "tel" extras, and initUI binds the views, pre-fills the phone
 * number and creates a main-thread Handler that draws a resend countdown on the send button.
 * onClick reads every field on each click, then either requests a code, which starts a background
 * thread posting one countdown message per second, or validates the form and calls
 * resetPasswordByTel. parseResponse reacts to the two request tags; after a successful reset it
 * saves the new password locally and opens the login screen.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private TextView mEtPhoneNumber;
	private EditText mEtIdetifyCode;
	private EditText mEtNewPassword;
	private EditText mEtConfirmPassword;
	private Button mBtCommit;

	private String mPhoneNumber = "";
	private String mIdetifyCode = "";
	private String mNewPassword = "";
	private String comfirmPassword = "";

	private TextView mTitle;
	private Button mBtSend;
	private String type = "";
	private int range = 0;
    private Handler myHandle;
    
    private String tel;

	private TextView mTvName;
	private ImageView mBtnBack;
	private Bundle data;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password_activity);
		// Extras may be missing; type then stays "", which selects the first title below and
		// silences the empty-phone alerts in onClick.
		data = getIntent().getExtras();
		if (data != null && data.containsKey("type")) {
            type = data.getString("type");
        }

		if (data != null && data.containsKey("tel")) {
			tel = data.getString("tel");
		}

		initUI();
	}

	private void initUI() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.tv_title);
		if (TextUtils.isEmpty(type)){
			mTitle.setText("账号管理");
		}else {
			mTitle.setText("忘记密码");
		}
		mEtPhoneNumber = (TextView) findViewById(R.id.et_phone_number);
		mEtIdetifyCode = (EditText) findViewById(R.id.et_identify_code);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		mBtCommit = (Button) findViewById(R.id.btn_commit);

		mBtCommit.setOnClickListener(this);
		mTvName=(TextView)findViewById(R.id.tv_username_title);

		// The saved phone is shown first and replaced only when type is "tel" and a non-empty tel
		// extra was passed.
		mEtPhoneNumber.setText(SharedPrefHelper.getPhone());
		if (type.equals("tel") && !StringUtils.isEmpty(tel)){
			mEtPhoneNumber.setText(tel);
		}
        mBtSend = (Button) findViewById(R.id.btn_identify_code);
        mBtSend.setOnClickListener(this);

        // Built here on the UI thread, so handleMessage runs on the main thread and may touch the
        // button; arg1 is the seconds left, and 0 restores the green, clickable state.
        myHandle = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.arg1 <= 0) {
                    mBtSend.setText("发送验证码");
                    mBtSend.setBackgroundResource(R.drawable.btn_green_bg);
                    mBtSend.setClickable(true);
                } else {  //当msg.arg1 > 0 时刷新按钮文字，显示剩余秒数
                    mBtSend.setText(msg.arg1 + "秒后重发");
                    mBtSend.setClickable(false);
                }
            }
        };
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// All four fields are read on every click, back included; mNewPassword read here is what
		// parseResponse later stores.
		mPhoneNumber = mEtPhoneNumber.getText().toString().trim();

		mIdetifyCode = mEtIdetifyCode.getText().toString().trim();
		mNewPassword = mEtNewPassword.getText().toString().trim();
		comfirmPassword = mEtConfirmPassword.getText().toString().trim();
		switch (id) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_identify_code:
			
			// An empty phone number is ignored silently unless type is "tel", in which case an
			// alert is shown.
			if ("".equals(mPhoneNumber)) {
				if (type.equals("tel")){
					alertDialog("请输入手机号");
				}
				return;
			}
			
			if (!checkInternet()) {
				return;
			}
			sendIdentifyCode(mPhoneNumber);
			break;
		case R.id.btn_commit:
			if ("".equals(mPhoneNumber)) {
				if (type.equals("tel")){
					alertDialog("请输入手机号");
				}
				return;
			}

			if ("".equals(mIdetifyCode)) {
				alertDialog("请输入验证码!");
				return;
			}
			if ("".equals(mNewPassword)) {
				alertDialog("请输入新密码!");
				return;
			}
			// An empty confirmation and a mismatch share one message.
			if ("".equals(comfirmPassword) || !mNewPassword.equals(comfirmPassword)) {
				alertDialog("两次密码输入不匹配！");
				return;
			}
			if (!checkInternet()) {
				return;
			}
			showNetLoading();
			ApiClient.resetPasswordByTel(this, mPhoneNumber, mIdetifyCode, mNewPassword);
			hideSoftkeboard();
		}
	}

	private void sendIdentifyCode(String phone) {
		// Only the background changes now; clickability is switched off when the first countdown
		// message arrives.
		mBtSend.setBackgroundResource(R.drawable.btn_grey_bg);
		ApiClient.getResetIdentityCode(this, phone);

        new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Counts 60 down to 0 inclusive, 61 messages, each sent after a one-second sleep,
				// so "60" appears after about 1 s and the button is restored after about 61 s; an
				// interrupted sleep is logged and the message is still sent.
				for (int i =  60; i >= 0; i--) {
                    // obtainMessage binds the message to myHandle, so sendMessage queues it for
                    // the main thread.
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

	@Override
	public boolean processError(final Request request) {
		return super.processError(request);
	}

	@Override
	public void parseResponse(Request request) {

		// The identity tag only confirms the send; the reset tag stores the password read at the
		// last click and moves to login.
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_IDENTITY:
			Toast.makeText(this, "验证码发送成功", Toast.LENGTH_SHORT).show();
			break;
		case ApiClient.TAG_REQ_RESET_PASSWORD:
			Toast.makeText(this, "新密码设置成功", Toast.LENGTH_SHORT).show();
			SharedPrefHelper.resetPassword(mNewPassword);
			UIHelper.startActivity(LoginActivity.class);
			break;

		default:
			break;
		}
	}
}
