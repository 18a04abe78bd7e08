package com.tormevel.handicap.activity;

import android.os.Bundle;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页（MainActivity 的第 0 个标签）。启动时读取应用配置，配置中的链接等保存在静态字段中供其他页面使用。
 */
public class NavigateActivity extends BaseActivity {

	public static int msgCount;
	public static int undo_event_count;
	public static int teenagerMaxAge;

	public static String inviteUrl = "";
	public static String termUrl = "";
	public static String rankUrl = "";
	public static String dingdan_url = "";
	public static String duanUrl = "";
	public static String credit_url = "";
	public static String downloadUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigate);
		ApiClient.getConfig(this);
	}

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TAG_APP_CONFIG:
			JSONObject data = request.getDataJSONObject();
			if (data == null) {
				return;
			}
			inviteUrl = data.optString("invite_url");
			termUrl = data.optString("term_url");
			rankUrl = data.optString("rank_url");
			dingdan_url = data.optString("dingdan_url");
			duanUrl = data.optString("duan_url");
			credit_url = data.optString("credit_url");
			downloadUrl = data.optString("download_url");
			teenagerMaxAge = data.optInt("teenager_max_age");
			// 编辑资料页面从这里读取服装和鞋子尺码选项
			JSONArray clothes = data.optJSONArray("clothes_size_config");
			if (clothes != null) {
				SharedPrefHelper.saveStringValue("clothes_size_config", clothes.toString());
			}
			JSONArray shoes = data.optJSONArray("shoe_size_config");
			if (shoes != null) {
				SharedPrefHelper.saveStringValue("shoe_size_config", shoes.toString());
			}
			break;
		default:
			break;
		}
	}
}
