/*
 * Collects a new password twice, checks it locally, and sends it with ApiClient.setPassWord. The
 * reply arrives in parseResponse, which saves the password with SharedPrefHelper and closes the
 * screen through AppManager. Both text fields are read on every click, so mPassword holds the
 * latest trimmed entry when the reply comes back.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBtnBack;
    private EditText mETPwd, mETPwd2;
    private String   mPassword,mPassword2;
    private Button   mBtnCommit;
    private TextView mTvTitle;

    private Bundle data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_password);
        // Falls back to an empty Bundle so later writes to data never hit null.
        data = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        initUI();
    }

    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mETPwd = (EditText) findViewById(R.id.et_password);
        mETPwd2 = (EditText) findViewById(R.id.et_password_again);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mBtnCommit.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("设置密码");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both fields are read before the switch, so even a back tap refreshes them; trimming
        // makes input of only spaces count as empty.
        mPassword2 = mETPwd2.getText().toString().trim();
        mPassword = mETPwd.getText().toString().trim();
        switch (id) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(SetNewPasswordActivity.this);
                break;
            case R.id.btn_commit:
                // First gate: one dialog covers empty input, a length outside the NetConsts range
                // (the upper bound is exclusive here) and any text that fails Tool.matchPwdRule.
                if (mPassword == null || "".equals(mPassword) || mPassword.length() < NetConsts.MIN_PASSWORDLEN || mPassword.length() >= NetConsts.MAX_PASSWORDLEN
                        || !Tool.matchPwdRule(mPassword)) {
                    alertDialog("请输入6到16位字母数字密码");
                    return;
                } else {
                    if ("".equals(mPassword2)) {
                        alertDialog("请在输入一次密码");
                        return;
                    } else {
                        if (mPassword.length() < NetConsts.MIN_PASSWORDLEN || mPassword.length() > NetConsts.MAX_PASSWORDLEN) {
                            alertDialog(R.string.login_pwd_err);
                            return;
                        }else if(!mPassword.equals(mPassword2)){
                            alertDialog("两次输入密码不匹配！");
                            return ;
                        }
                    }
                }
                // Stops quietly when checkInternet reports no connection; the keyboard is hidden
                // and loading shown only once the request is about to go out.
                if (!checkInternet()) {
                    return;
                }
                hideSoftkeboard();
                showNetLoading();
                ApiClient.setPassWord(this, mPassword);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean processError(Request request) {

        return super.processError(request);
    }

    @Override
    public void parseResponse(Request request) {
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_SET_PASSWORD:
                // The locally saved password changes only after the server accepts it, and it uses
                // the value captured when the user submitted.
                SharedPrefHelper.resetPassword(mPassword);
                data.putString("FROM","recommend");
                AppManager.getAppManager().finishActivity(SetNewPasswordActivity.this);
                break;
            default:
                break;
        }
    }
}
