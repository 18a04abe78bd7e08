/*
 * Every intent this activity receives, at creation or later, goes to the WeChat API's handleIntent
 * with the activity as callback, and the activity then finishes at once. onResp runs during that
 * handling, so the WXTool statics are written before finish() is called.
 */
package com.tormevel.handicap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormevel.handicap.api.WXTool;

/**
 * WeChat hands its answers to this screen. A login answer (SendAuth.Resp) leaves its code in
 * WXTool for LoginActivity, which logs in with it when it comes back to the front.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent() calls return it rather than the one the
		// activity was first created with.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		WXAPIFactory.createWXAPI(this, WXTool.APP_ID, false).handleIntent(intent, this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			// The success flag follows errCode, but the code is stored either way, so a reader
			// must check the flag before trusting the code.
			WXTool.IS_WECHAT_LOGIN_SUCCESS = resp.errCode == BaseResp.ErrCode.ERR_OK;
			WXTool.wechatLoginCode = ((SendAuth.Resp) resp).code;
		}
	}
}
