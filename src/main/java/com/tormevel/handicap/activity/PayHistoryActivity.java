/*
 * Lists the user's payment records. onCreate sends one getPayHistoy request with no parameters,
 * and parseResponse fills the adapter from the "order_list" array of the PAY_HISTORY reply.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.PayHistoryAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.PayHistory;
import com.tormevel.handicap.network.Request;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 缴费记录
 */
public class PayHistoryActivity extends BaseActivity {

	private PayHistoryAdapter mAdapter;
	private View mTvEmpty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_history);

		mBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_back) {
					AppManager.getAppManager().finishActivity(PayHistoryActivity.this);
				}
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);
		mTvEmpty = findViewById(R.id.tv_empty);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new PayHistoryAdapter(this);
		listView.setAdapter(mAdapter);

		ApiClient.getPayHistoy(this, new HashMap<String, Object>());
	}

	@Override
	public void parseResponse(Request request) {
		// Only the PAY_HISTORY reply is handled; any other tag returns without changing the list.
		if (request.getRequestTag() != ApiClient.PAY_HISTORY) {
			return;
		}
		JSONObject data = request.getDataJSONObject();
		// list is null when the reply has no data or when praseList yields null, and the adapter
		// receives that null too. The empty view is shown only in that case, not for a non-null
		// list that has no rows.
		List<PayHistory> list = data == null ? null : PayHistory.praseList(data.optJSONArray("order_list"));
		mAdapter.updateData(list);
		mTvEmpty.setVisibility(list == null ? View.VISIBLE : View.GONE);
	}
}
