/*
 * Lists members, either all or silver-card, in a paged pull-to-refresh list filtered by a typed
 * key. Each row can be starred or unstarred, and a tapped member is returned to the calling
 * screen. The tab index mIndex picks which ApiClient search updateSearch sends. Typing, switching
 * tabs, pull-down and pull-up all change the key, index or page and then call updateSearch, whose
 * reply reaches parseResponse. That reply also refreshes the tab titles with counts. Star changes
 * go through setStar, and their reply either redraws the list or, after an unstar, reloads it from
 * page 0.
 */
package com.tormevel.handicap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewUserAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AllUserActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Page size, and the test for the last page: a reply shorter than this turns pull-up off.
     */
    private static final int itemNumber = 10;// 每一页返回的数据条数
    private ImageView mBtnBack;
    private TextView mBtnSearch;
    private EditText mETSearch;
    private PullToRefreshListView mList;
    private ListViewUserAdapter mLVCommonUserAdapter;
    /**
     * Rows for the adapter. On page 0, parseResponse replaces this reference with the parsed list
     * and passes it back with setData.
     */
    private List<User> mCommonUserData = new ArrayList<>();
    /**
     * Set when an unstar is sent, so the TAG_REQ_SET_STAR reply reloads the list from page 0
     * instead of just redrawing; cleared once that reload is sent.
     */
    private boolean needRefresh;
    private String mKey;

    /**
     * Zero-based page; the request offset is page * itemNumber, so page 3 asks for rows 30 to 39.
     */
    private int page = 0;
    private CommonTabLayout mTabLayout;
    /**
     * Tab titles, indexed like mIndex; parseResponse overwrites both entries with counts.
     */
    private String[] titles = {"全体会员","银卡会员"};
	private int mIndex;//会员类型 全部和银卡


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_user_layout);
        updateData();
        initUI();

        updateSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateData() {
        Intent intent = getIntent();
        if (intent == null)
            return;
    }

    /**
     * Sends one search request. Index 0 uses searchAllUser and any other index uses
     * searchAllVipUser, both with the same key, offset and size. Mode goes back to BOTH so pull-up
     * works until a short page disables it.
     */
    private void updateSearch() {
        if (StringUtils.isEmpty(mKey)) {
            mKey = "";
        }
        mList.setMode(StateModeInfo.Mode.BOTH);
        if (mIndex == 0) {
            ApiClient.searchAllUser(this, mKey, page * itemNumber, itemNumber);
        }else {
            ApiClient.searchAllVipUser(this, mKey, page * itemNumber, itemNumber);
        }
        showNetLoading();
    }

    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mETSearch = (EditText) findViewById(R.id.et_search);
        mETSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // Each edit restarts the search from page 0 with the new text; the callback is
                // skipped when the text already equals mKey.
                if (cs.toString().equals(mKey)) {
                    return;
                }
                mKey = cs.toString();
                page = 0;
                // Old rows are cleared first so they don't show while the new search loads.
                mCommonUserData.clear();
                mLVCommonUserAdapter.notifyDataSetChanged();
                updateSearch();
                // Keeps the caret at the end of the typed text.
                mETSearch.setSelection(cs.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int index) {
                // Switching tabs changes which search updateSearch sends and restarts from an
                // empty first page.
                mIndex = index;
                page = 0;
                mCommonUserData.clear();
                mLVCommonUserAdapter.notifyDataSetChanged();
                updateSearch();
            }
        });
        // Initial titles before any counts are known; parseResponse replaces them.
        mTabLayout.setTitles(titles);



        mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        ListView mListView = mList.getRefreshableView();
        mList.setMode(StateModeInfo.Mode.BOTH);
        mLVCommonUserAdapter = new ListViewUserAdapter(this, mCommonUserData, R.layout.search_user_listitem);
        mLVCommonUserAdapter.setBtnClickListener(new OnListBtnClickListener() {
            @Override
            public void onBtnClick(int position) {
                // The row button toggles the star. A starred member (isFriend == 1) is sent op 0,
                // and the list is reloaded after the reply. An unstarred one is sent op 1, marked
                // starred locally and moved to the top: the row at position 3 becomes position 0,
                // and rows 0 to 2 shift down one. The redraw waits for the TAG_REQ_SET_STAR reply.
                if (mCommonUserData != null && mCommonUserData.get(position) != null) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("friend_id", mCommonUserData.get(position).userId);
                    if (mCommonUserData.get(position).isFriend == 1) {
                        map.put("op", 0);
                        needRefresh = true;
                    } else {
                        map.put("op", 1);
                        mCommonUserData.get(position).isFriend = 1;
                        mCommonUserData.add(0,mCommonUserData.remove(position));
                    }
                    ApiClient.setStar(AllUserActivity.this, map);
                }
            }
        });
        mListView.setAdapter(mLVCommonUserAdapter);
        // Hidden until a search returns at least one row.
        mList.setVisibility(View.GONE);
        mList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up requests the next page, which parseResponse appends; pull-down restarts
                // at page 0, which replaces the rows.
                page++;
                updateSearch();
            }

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                page = 0;
                updateSearch();
            }
        });
        // 点击listview触发
        mListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Tapping a row returns that member to the caller. Its id, name, handicap
                        // index, handicap, gender, city, card number and face go into the result
                        // extras with RESULT_OK, and the screen closes.
                        Bundle bundle = new Bundle();
                        if (mCommonUserData != null
                                && mCommonUserData.get(position) != null) {
                            bundle.putString("user_id",
                                    mCommonUserData.get(position).userId);
                            bundle.putString("user_name",
                                    mCommonUserData.get(position).realName);
                            // handicapIndex is narrowed to float for the bundle.
                            bundle.putFloat("handicap_index",
                                    (float) mCommonUserData.get(position).handicapIndex);
                            bundle.putString("handicap",
                                    mCommonUserData.get(position).handicap);
                            bundle.putInt("gender",
                                    mCommonUserData.get(position).gender);
                            bundle.putString("city",
                                    mCommonUserData.get(position).city);
                            bundle.putString("card_no",
                                    mCommonUserData.get(position).cardNo);
                            bundle.putString("face",
                                    mCommonUserData.get(position).face);

                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);

                            AppManager.getAppManager().finishActivity(AllUserActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(AllUserActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseResponse(Request request) {
        // Ends the pull indicator for every reply, whichever request it answers.
        mList.onRefreshComplete();
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_SEARCH_USER:
                JSONObject dataJSONObject = request.getDataJSONObject();
                // The tab titles get the counts; total_count 120 gives "全体会员(120人)". A missing
                // field shows as 0, since optInt defaults to 0.
                if (dataJSONObject != null){
                    titles[0] = "全体会员(" + dataJSONObject.optInt("total_count") + "人)";
                    titles[1] = "银卡会员(" + dataJSONObject.optInt("vip_count") + "人)";
                    mTabLayout.setTitles(titles);
                }
                // The same JSON object feeds both the counts and the user list.
                List<User> data = User.parseUsers(dataJSONObject);
                if (data != null && data.size() >= 1) {
                    // Page 0 replaces the rows with the parsed list; later pages are appended.
                    if (page == 0) {
                        mCommonUserData.clear();
                        mCommonUserData = data;
                        mList.setAdapter(mLVCommonUserAdapter);
                    } else {
                        for (User user : data) {
                            mCommonUserData.add(user);
                        }
                    }
                    // A page shorter than itemNumber, for example 4 rows, is the last one, so only
                    // pull-down stays enabled.
                    if (data.size() < itemNumber) {
                        mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    } else {
                        mList.setMode(StateModeInfo.Mode.BOTH);
                    }
                    if (mCommonUserData.size() > 0) {
                        mList.setVisibility(View.VISIBLE);
                    } else {
                        mList.setVisibility(View.GONE);
                    }
                    mLVCommonUserAdapter.setData(mCommonUserData);
                    mLVCommonUserAdapter.notifyDataSetChanged();
                } else {
                    // An empty reply hides the list and shows the not-found toast only when
                    // nothing is shown yet; otherwise rows from earlier pages stay.
                    if (mCommonUserData != null && mCommonUserData.size() < 1) {
                        mList.setVisibility(View.GONE);
                        Toast.makeText(AllUserActivity.this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                break;
            case ApiClient.TAG_REQ_SET_STAR:
                // After an unstar, the whole list is fetched again from page 0. After a star, the
                // change already made locally in the row handler is just redrawn.
                if (needRefresh){
                    page = 0;
                    updateSearch();
                    needRefresh = false;
                }else {
                    mLVCommonUserAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.TAG_REQ_SEARCH_USER) {
            mList.onRefreshComplete();
            if (page > 0) {
                page--;
            }
        }
        return super.processError(request);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key finishes through AppManager and consumes the
        // event; repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(AllUserActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
