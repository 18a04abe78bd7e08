/*
 * Home tab. On creation it sends four requests: app config, adverts, the first news page and an
 * update check. It also refreshes the unread counts on every resume while the user is logged in.
 * Every reply comes back through parseResponse, which switches on the request tag: config values
 * go into public static fields that other pages read, counts are posted on the EventBus, adverts
 * fill the banner, news fills the list, and an update reply may show a download dialog. The
 * banner, a news label and a column of feature entries are built in code around the news ListView.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.CompetionListActivity;
import com.tormevel.handicap.activity.competion.MyChallengeActivity;
import com.tormevel.handicap.activity.competion.TeamCompetionActivity;
import com.tormevel.handicap.activity.competion.YongCompetionListActivity;
import com.tormevel.handicap.activity.game.GameListActivity;
import com.tormevel.handicap.activity.golf.MyBookListActivity;
import com.tormevel.handicap.adapter.ImageAdapter;
import com.tormevel.handicap.adapter.ListViewNewsAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.Advertisement;
import com.tormevel.handicap.bean.NewNoticeEvent;
import com.tormevel.handicap.bean.News;
import com.tormevel.handicap.listener.OnPageClickLisenter;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 首页（MainActivity 的第 0 个标签）。启动时读取应用配置，配置中的链接等保存在静态字段中供其他页面使用；
 * 显示广告轮播、各功能入口和新闻列表。
 */
public class NavigateActivity extends BaseActivity {

	/**
	 * Unread counts from the last TAG_MSG_COUNT reply. They stay 0 until a reply arrives, and a
	 * reply that lacks a key also gives 0, because optInt defaults to 0.
	 */
	public static int msgCount;
	public static int undo_event_count;
	public static int teenagerMaxAge;

	/**
	 * The config links start as empty strings, so pages that read them before the config reply,
	 * such as the about page's QR code, see "" rather than null. Each reply overwrites them, with
	 * "" for absent keys.
	 */
	public static String inviteUrl = "";
	public static String termUrl = "";
	public static String rankUrl = "";
	public static String dingdan_url = "";
	public static String duanUrl = "";
	public static String credit_url = "";
	public static String downloadUrl = "";

	private ViewPager mBanner;
	private ListViewNewsAdapter mNewsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigate);
		initUI();
		ApiClient.getConfig(this);
		ApiClient.advertise(this);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// start 0 and count 20 ask for the first 20 news items; only this page is ever requested
		// here.
		map.put("start", 0);
		map.put("count", 20);
		ApiClient.getNewsList(this, map);
		ApiClient.requestUpdateVersion(this, Tool.getAPPVersion(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the tab, so the counts follow changes made elsewhere;
		// logged-out users never send the request.
		if (SharedPrefHelper.hasLogin()) {
			ApiClient.getMsgCount(this);
		}
	}

	private void initUI() {
		ListView list = (ListView) findViewById(R.id.lv_news);

		// 轮播广告和新闻标题在列表头部，新闻在中间，各功能入口在列表底部
		mBanner = new ViewPager(this);
		mBanner.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tool.dip2px(this, 140)));
		// The banner is a selectable header with no data, so a click on it reaches the item
		// listener as a null item and is ignored there. The label and the entry column are added
		// as unselectable.
		list.addHeaderView(mBanner);
		list.addHeaderView(label("赛事新闻"), null, false);

		LinearLayout entries = new LinearLayout(this);
		entries.setOrientation(LinearLayout.VERTICAL);
		entries.addView(label("更多功能"));
		addEntry(entries, "成绩录入", AchievementInputActivity.class, null, true);
		addEntry(entries, "PK让杆器", HandicapComputActivity.class, null, true);
		addEntry(entries, "球场难度排名", CourseListActivity.class, null, false);
		addEntry(entries, "球场点评", CourseScoreActivity.class, null, false);
		addEntry(entries, "会员卡", CardActivity.class, null, true);
		addEntry(entries, "排行榜", MainRankActivity.class, null, false);
		addEntry(entries, "互联网大赛", NetScoreRankActivity.class, null, false);
		addEntry(entries, "待处理事项", EventActivity.class, null, true);
		addEntry(entries, "我的订场", MyBookListActivity.class, null, true);
		addEntry(entries, "我的挑战", MyChallengeActivity.class, null, true);
		addEntry(entries, "同组计分", TeamCompetionActivity.class, null, true);
		addEntry(entries, "青少年比赛", YongCompetionListActivity.class, null, true);
		// Only the match list entry gets extras: tab_index 0 in its Bundle.
		Bundle tab = new Bundle();
		tab.putInt("tab_index", 0);
		addEntry(entries, "比赛列表", CompetionListActivity.class, tab, true);
		addEntry(entries, "游戏列表", GameListActivity.class, null, true);
		list.addFooterView(entries, null, false);

		mNewsAdapter = new ListViewNewsAdapter(this);
		list.setAdapter(mNewsAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Header and footer positions never yield News objects, so only real news rows
				// open the web view.
				if (item instanceof News) {
					Bundle bundle = new Bundle();
					bundle.putString("url", ((News) item).url);
					bundle.putString("title", ((News) item).title);
					bundle.putBoolean("single_column", false);
					UIHelper.startActivity(WebViewActivity.class, bundle);
				}
			}
		});
	}

	private TextView label(String text) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(16);
		tv.setBackgroundColor(0xfff2f2f2);
		tv.setPadding(30, 16, 30, 16);
		return tv;
	}

	/**
	 * 一行入口；需要登录的入口在未登录时和标签页一样提示登录
	 */
	private void addEntry(LinearLayout parent, String label, final Class<?> cls, final Bundle bundle, final boolean needLogin) {
		TextView tv = new TextView(this);
		tv.setText(label);
		tv.setTextSize(16);
		tv.setPadding(30, 24, 30, 24);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside MainActivity the tab host's gotoLogin is used; on its own the page opens
				// LoginActivity directly. Entries with needLogin false always open.
				if (needLogin && !SharedPrefHelper.hasLogin()) {
					if (getParent() instanceof MainActivity) {
						((MainActivity) getParent()).gotoLogin();
					} else {
						UIHelper.startActivity(LoginActivity.class);
					}
					return;
				}
				UIHelper.startActivity(cls, bundle);
			}
		});
		parent.addView(tv);
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject data = request.getDataJSONObject();
		// A reply without a data object is ignored, whatever its tag.
		if (data == null) {
			return;
		}
		switch (request.getRequestTag()) {
		case ApiClient.TAG_APP_CONFIG:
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
			// The size arrays are stored as JSON text and only when present, so an older stored
			// copy survives a reply that lacks them.
			if (clothes != null) {
				SharedPrefHelper.saveStringValue("clothes_size_config", clothes.toString());
			}
			JSONArray shoes = data.optJSONArray("shoe_size_config");
			if (shoes != null) {
				SharedPrefHelper.saveStringValue("shoe_size_config", shoes.toString());
			}
			break;
		case ApiClient.TAG_MSG_COUNT:
			msgCount = data.optInt("msg_count");
			undo_event_count = data.optInt("undo_event_count");
			// msgCount also travels in the event, so subscribers need not read the static field.
			EventBus.getDefault().post(new NewNoticeEvent(msgCount));
			break;
		case ApiClient.TAG_REQ_AD:
			showAdverts(data);
			break;
		case ApiClient.GET_NEWS_LIST:
			List<News> news = News.prase(data.optJSONArray("news"));
			// A null parse keeps the current list instead of clearing it.
			if (news != null) {
				mNewsAdapter.setData(news);
			}
			break;
		case ApiClient.TAG_REQ_UPDATE:
			// Only the exact value 1 shows the dialog; a missing update key reads as 0.
			if (data.optInt("update") == 1) {
				showUpdate(data.optString("version"), data.optString("download_url"));
			}
			break;
		default:
			break;
		}
	}

	private void showAdverts(JSONObject data) {
		final List<Advertisement> adverts;
		try {
			adverts = Advertisement.parse(data);
		} catch (JSONException e) {
			return;
		}
		// A parse error or an empty list leaves the banner's existing adapter in place.
		if (adverts == null || adverts.isEmpty()) {
			return;
		}
		ImageAdapter adapter = new ImageAdapter(this, adverts);
		adapter.setOnPageClickLisenter(new OnPageClickLisenter() {
			@Override
			public void OnPageClick(int type, String data) {
				Bundle bundle = new Bundle();
				// The first callback argument is used as an index into adverts, so it must be the
				// clicked page's position in that list.
				bundle.putString("url", adverts.get(type).linkUrl);
				bundle.putString("title", adverts.get(type).title);
				UIHelper.startActivity(WebViewActivity.class, bundle);
			}
		});
		mBanner.setAdapter(adapter);
	}

	private void showUpdate(String version, final String url) {
		// As in BaseActivity.getDialogContext, the dialog uses the parent tab host when there is
		// one.
		new AlertDialog.Builder(getParent() != null ? getParent() : this).setMessage("发现新版本 " + version + "，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("取消", null).show();
	}
}
