/*
 * Runs a membership payment page: onCreate asks the server to create an order, and parseResponse
 * fills in the description, price and status, keeping the order id and the WeChat payment
 * parameters. The pay button sends those parameters to WeChat. The mPaying flag links the two
 * halves: it is set only when WeChat accepted the request, and the next onResume clears it and
 * asks the server for the order status. Only a server status of 1 sets RESULT_OK and closes the
 * page; any other status leaves the page open for another try.
 */
package com.tormevel.handicap.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 会员缴费：先创建订单并显示价格和说明，点击支付调起微信支付，回到本页后向服务器查询订单状态，
 * 只有服务器返回已支付（status 为 1）才算缴费成功。
 */
public class RegistPayActivity extends BaseActivity {

	private TextView mTvDesc;
	private TextView mTvPrice;
	private TextView mTvStatus;
	private View mBtnPay;

	/**
	 * Set from the create-order reply and sent back by checkOrder, so it is null until that reply
	 * arrives.
	 */
	private String mOrderId;
	/**
	 * The wx_pay object of the create-order reply, or null when the reply has none, which makes
	 * pay() stop with a toast.
	 */
	private JSONObject mPayInfo;
	/**
	 * 已调起支付，回到页面时需要查询订单状态
	 */
	private boolean mPaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_pay);

		mBtnClickListener = new BtnClickListener();
		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);
		mTvDesc = (TextView) findViewById(R.id.tv_desc);
		mTvPrice = (TextView) findViewById(R.id.tv_price);
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mBtnPay = findViewById(R.id.btn_pay);
		mBtnPay.setOnClickListener(mBtnClickListener);

		ApiClient.createOrder(this, new HashMap<String, Object>());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPaying) {
			// Cleared before the check so that a later resume without a new payment attempt does
			// not query the order again.
			mPaying = false;
			checkOrder();
		}
	}

	private void checkOrder() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("order_id", mOrderId);
		ApiClient.checkOrder(this, map);
	}

	/**
	 * 用订单中的微信支付参数调起微信
	 */
	private void pay() {
		if (mPayInfo == null) {
			showToast("订单信息不完整，无法支付");
			return;
		}
		// optString yields an empty string for a missing key, so a partial wx_pay object still
		// builds a request and WeChat decides whether it is valid.
		String appId = mPayInfo.optString("appid");
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
		api.registerApp(appId);
		if (!api.isWXAppInstalled()) {
			showToast("请先安装微信客户端");
			return;
		}
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = mPayInfo.optString("partnerid");
		req.prepayId = mPayInfo.optString("prepayid");
		req.packageValue = mPayInfo.optString("package");
		req.nonceStr = mPayInfo.optString("noncestr");
		req.timeStamp = mPayInfo.optString("timestamp");
		req.sign = mPayInfo.optString("sign");
		// sendReq only reports whether the request was handed to WeChat, not whether payment went
		// through; that comes from the server check on resume.
		if (api.sendReq(req)) {
			mPaying = true;
		} else {
			showToast("调起微信支付失败");
		}
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject data = request.getDataJSONObject();
		// A reply without a data object is ignored, leaving the page as it was.
		if (data == null) {
			return;
		}
		switch (request.getRequestTag()) {
		case ApiClient.PAY_CREATE_ORDER:
			mOrderId = data.optString("order_id");
			mPayInfo = data.optJSONObject("wx_pay");
			mTvDesc.setText(data.optString("description"));
			// A missing price shows as 0; a price of 12.5 is shown with two decimals as ￥12.50.
			mTvPrice.setText(String.format("￥%.2f", data.optDouble("price", 0)));
			mTvStatus.setText("未支付");
			mBtnPay.setEnabled(true);
			break;
		case ApiClient.PAY_CHECK_ORDER:
			if (data.optInt("status") == 1) {
				mTvStatus.setText("已支付");
				showToast("缴费成功");
				setResult(Activity.RESULT_OK);
				AppManager.getAppManager().finishActivity(this);
			} else {
				mTvStatus.setText("未支付");
				showToast("订单尚未支付");
			}
			break;
		default:
			break;
		}
	}

	class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(RegistPayActivity.this);
				break;
			case R.id.btn_pay:
				pay();
				break;
			default:
				break;
			}
		}
	}
}
