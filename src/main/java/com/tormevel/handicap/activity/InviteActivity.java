/*
 * Shows the user's invite code and counts, plus a searchable, paged list of invited users, and
 * offers copying and sharing of an invite link. requestData builds a page request from page,
 * itemNumber and mKey, and parseResponse merges the reply into mData and the adapter. The
 * pull-to-refresh listener, the search box and processError all adjust page or mKey before or
 * after that request, so those two fields are the shared state that ties each reply to the request
 * that produced it. A share menu panel is toggled by the action button and closed by tapping it
 * outside its items.
 */
package com.tormevel.handicap.activity;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.InviteAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Invite;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private ListView mList;
	private EditText mETSearch;
	private TextView mTvInviteCode;
	private TextView mInviteCount;
	private TextView mBtnAction;
	private ImageView mBtnBack;
	private TextView mTVTitle;

	private PullToRefreshListView pullToRefreshListView;
	private InviteAdapter mAapter;
	/**
	 * Rows shown so far; replaced by the reply's list on page 0 and appended to on later pages.
	 */
	private List<User> mData = new ArrayList<User>();
	/**
	 * Current search keyword, compared against each reply's "keyword" parameter to drop stale
	 * results.
	 */
	private String mKey = "";
	/**
	 * Zero-based page index; a pull-down resets it to 0 and a pull-up increments it before the
	 * request is sent.
	 */
	private int page = 0;
	private int itemNumber = 10;
	private RelativeLayout mMenuLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard from opening for the search field when the screen appears.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.invite_layout);
		initView();
		// First load uses page 0 and an empty keyword.
		requestData();
	}

	private void initView() {

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("推荐会员");

		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setText("分享");
		mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		pullToRefreshListView.setMode(Mode.BOTH);
		// Stays hidden until a reply brings at least one row.
		pullToRefreshListView.setVisibility(View.GONE);
		mList = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				requestData();
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				requestData();
			}
		});
		mAapter = new InviteAdapter(this);
		mList.setAdapter(mAapter);

		mTvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
		findViewById(R.id.btn_copy).setOnClickListener(this);

		mInviteCount = (TextView) findViewById(R.id.tv_invite_count);

		mETSearch = (EditText) findViewById(R.id.et_search);
		TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Leaves the list alone when the text is unchanged, so no duplicate request is
				// sent.
				if (s.toString().equals(mKey)) {
					return;
				}
				mKey = s.toString();
				mData.clear();
				// a new keyword starts again from the first page
				page = 0;
				requestData();
				// Keeps the cursor at the end of the typed text.
				mETSearch.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mETSearch.addTextChangedListener(mTextWatcher);
		mETSearch.clearFocus();

		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
		mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(this);
		mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(
				this);
		mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(
				this);
		mMenuLayout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void requestData() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Converts the page to a row offset: page 2 with itemNumber 10 gives start 20 and count
		// 10.
		map.put("start", page * itemNumber);
		map.put("count", itemNumber);
		map.put("keyword", mKey);
		ApiClient.getInviteList(this, map);
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject dataJSONObject = request.getDataJSONObject();
		if (dataJSONObject == null) {
			return;
		}
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_GET_INVITE:
			// Ends the spinner before any early return below, so it never stays stuck.
			pullToRefreshListView.onRefreshComplete();
			// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
			// box are not mixed with older ones.
			if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
				return;
			}
			Invite invite = Invite.prase(dataJSONObject);
			if (invite == null) {
				return;
			}
			// The code and counts are refreshed even when the reply carries no rows.
			updateUI(invite);
			List<User> users = invite.users;
			if (users == null || users.size() < 1) {
				// The toast and hiding happen only when nothing is shown yet; an empty later page
				// keeps the rows already listed.
				if (mData != null && mData.size() < 1) {
					pullToRefreshListView.setVisibility(View.GONE);
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
							.show();
				}
				return;
			}

			if (page == 0) {
				// Page 0 takes the reply's list itself rather than copying it.
				mData = users;
			} else {
				mData.addAll(users);
			}
			// A short page means no more rows: 7 rows against itemNumber 10 turns off pull-up,
			// leaving only pull-down.
			if (users.size() < itemNumber) {
				pullToRefreshListView.setMode(Mode.PULL_DOWN_TO_REFRESH);
			} else {
				pullToRefreshListView.setMode(Mode.BOTH);
			}
			if (mData.size() > 0)
				pullToRefreshListView.setVisibility(View.VISIBLE);
			else
				pullToRefreshListView.setVisibility(View.GONE);
			mAapter.updateData(mData);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.TAG_REQ_GET_INVITE) {
			pullToRefreshListView.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	private void updateUI(Invite invite) {
		if (invite != null) {
			mTvInviteCode.setText("邀请码: " + invite.inviteCode);
			mInviteCount.setText("银: " + invite.vipCount + " 开: "
					+ invite.memberCount);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_copy:
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Copies the code stored in preferences, not the one shown from the last reply.
			cmb.setText(SharedPrefHelper.getInviteCode().trim());
			Toast.makeText(this, "邀请码复制成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btn_action:
			// The action button toggles the share menu.
			if (mMenuLayout.getVisibility() != View.VISIBLE) {
				mMenuLayout.setVisibility(View.VISIBLE);
			} else {
				mMenuLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.menu_panel:
			// A tap on the panel outside its items closes the menu.
			if (mMenuLayout.getVisibility() == View.VISIBLE) {
				mMenuLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.web_copy:
			android.text.ClipboardManager copy = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Nothing is copied and no toast shows when the link is empty.
			if (!TextUtils.isEmpty(NavigateActivity.inviteUrl)) {
				copy.setText(NavigateActivity.inviteUrl.trim());
				ToastFactory.makeText(getApplicationContext(), "已复制链接")
						.show();
			}
			break;
		case R.id.web_weixin_friend:
			// Type 0 is sent for the friend item and 1 for the timeline item; both use the app
			// name as title.
			shareToFriend(getString(R.string.app_name), NavigateActivity.inviteUrl, "", 0, "邀请您加入" + getString(R.string.app_name));
			break;
		case R.id.web_weixin_timeline:
			shareToFriend(getString(R.string.app_name), NavigateActivity.inviteUrl, "", 1, "邀请您加入" + getString(R.string.app_name));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes through AppManager; returning true consumes it so the
		// default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void shareToFriend(String title, String url,
			String iconUrl, int type, String description) {
		// An empty iconUrl uses the bundled share.jpg asset; otherwise the image is loaded from
		// the URL with the size argument 100. Both callers here pass an empty iconUrl.
		Bitmap shareIcon = TextUtils.isEmpty(iconUrl) ? BitmapUtility
				.getImageFromAssetsFile(this, "share.jpg") : BitmapUtil
				.GetBitmap(iconUrl, 100);
		WXTool wxTool = WXTool.getInstance();
		// init runs before sendReq on the shared instance each time a share is sent.
		wxTool.init(this);
		wxTool.sendReq(this, title, url, shareIcon, type, description);
	}
}
