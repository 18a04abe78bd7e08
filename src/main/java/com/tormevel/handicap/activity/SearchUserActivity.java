/*
 * Lets the user pick a player by searching the server. onCreate runs a search with an empty key,
 * and the search button or the keyboard's search action runs it again with the trimmed text. Each
 * reply replaces the whole list. Tapping a row puts that user's fields in a Bundle, sets RESULT_OK
 * and closes the page, so callers read keys such as user_id, user_name and handicap_index from the
 * returned Intent. mData is shared by the adapter and the click handler, so it has to change
 * together with notifyDataSetChanged.
 */
package com.tormevel.handicap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewUserAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.network.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索并选择一个用户（is_main=false），选中后把用户信息作为结果返回给调用页面。
 */
public class SearchUserActivity extends BaseActivity {

	/**
	 * Every search asks for the first page only (offset 0) of this many rows; nothing here
	 * requests further pages.
	 */
	private static final int itemNumber = 20;// 每次返回的数据条数

	private EditText mETSearch;
	private ListView mListView;
	private ListViewUserAdapter mAdapter;
	private List<User> mData = new ArrayList<User>();
	/**
	 * The key last searched for; it starts empty, so the first request is sent with an empty key.
	 */
	private String mKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user);
		initUI();
		updateSearch();
	}

	private void initUI() {
		mBtnClickListener = new BtnClickListener();
		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn_search).setOnClickListener(mBtnClickListener);

		mETSearch = (EditText) findViewById(R.id.et_search);
		mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ListViewUserAdapter(this, mData, R.layout.search_user_listitem);
		// 选择用户时不显示关注按钮
		mAdapter.setFriendManagment(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mData directly because the adapter was built on this same list.
				selectUser(mData.get(position));
			}
		});
	}

	private void search() {
		// Blank input trims to an empty key, which is sent just like the initial search.
		mKey = mETSearch.getText().toString().trim();
		hideSoftkeboard();
		updateSearch();
	}

	private void updateSearch() {
		// Without a connection no request is sent and the list keeps its old rows.
		if (!checkInternet()) {
			alertDialog("网络异常，请检查网络设置");
			return;
		}
		ApiClient.searchUser(this, mKey, 0, itemNumber);
	}

	private void selectUser(User user) {
		Bundle bundle = new Bundle();
		bundle.putString("user_id", user.userId);
		bundle.putString("user_name", user.realName);
		// Stored as a float, so callers must read it with getFloat, not getDouble.
		bundle.putFloat("handicap_index", (float) user.handicapIndex);
		bundle.putString("handicap", user.handicap);
		bundle.putInt("gender", user.gender);
		bundle.putString("city", user.city);
		bundle.putString("card_no", user.cardNo);
		bundle.putString("face", user.face);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void parseResponse(Request request) {
		// Replies to other requests that reach this page are ignored.
		if (request.getRequestTag() != ApiClient.TAG_REQ_SEARCH_USER) {
			return;
		}
		List<User> users = User.parseUsers(request.getDataJSONObject());
		// The list is cleared and refilled rather than appended to, since every request starts at
		// offset 0.
		mData.clear();
		mData.addAll(users);
		mAdapter.notifyDataSetChanged();
		if (mData.isEmpty()) {
			showToast("抱歉，暂时未找到相关结果");
		}
	}

	class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(SearchUserActivity.this);
				break;
			case R.id.btn_search:
				search();
				break;
			default:
				break;
			}
		}
	}
}
