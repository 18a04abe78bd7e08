/*
 * Shows the user's friend list with keyword search, paged loading, selection and deletion.
 * onCreate reads the "is_main" extra, builds the list and search UI, then requests page 0.
 * updateSearch turns the page index into an offset of page × 10 and sends the request.
 * parseResponse replaces or appends rows and switches pull-up loading off when a short page comes
 * back, while processError rolls back a failed pull-up. A tap either returns the chosen friend to
 * the caller or opens their profile, depending on isMain. A confirmed long-press asks the server
 * to delete the relation, and opPosition remembers which row to drop when that response arrives.
 * The static needRefresh flag lets other screens ask for a reload on the next resume.
 */
package com.tormevel.handicap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 * 
 */
public class FriendActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Page size: page 2 requests offset 20, count 10; a reply shorter than this marks the last
     * page and disables pull-up.
     */
    private static final int itemNumber = 10;

    private EditText mETSearch;
    private TextView mBtnSearch;
    private TextView mTvTitle;
    private ImageView mBtnBack;
    private String mKey;
    private PullToRefreshListView mList;
    private ListViewUserAdapter mLVCommonUserAdapter;
    private List<User> mCommonUserData = new ArrayList<User>();
    /**
     * Stays true unless the caller passes is_main; when false, tapping a row returns it as this
     * activity's result instead of opening a profile.
     */
    private boolean isMain = true;
    private int page = 0;
    // 防止删除出错的指示器
    private int opPosition = -1;

    /**
     * Static, so any screen can set it before this one resumes; updateSearch clears it whenever a
     * request is sent.
     */
    public static boolean needRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user_layout);
        // updateData must run before initUI, and initUI before updateSearch, because updateSearch
        // uses mList and mETSearch.
        updateData();
        initUI();
        updateSearch();
    }

    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but updateSearch has already cleared the flag
        // by then, so page 0 is not requested twice.
        if (needRefresh) {
            page = 0;
            updateSearch();
        }
    }

    private void updateData() {
        Intent data = getIntent();
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle != null && bundle.containsKey("is_main")) {
            isMain = bundle.getBoolean("is_main");
        }
    }

    private void updateSearch() {

        // A null key becomes "", so the search field and the request always get a non-null string.
        if (StringUtils.isEmpty(mKey)) {
            mKey = "";
        }
        // Pull-up is re-enabled before each request; parseResponse narrows it again if the reply
        // is short.
        mList.setMode(StateModeInfo.Mode.BOTH);
        mETSearch.setText(mKey);
        ApiClient.getRelationList(this, mKey, page * itemNumber, itemNumber);
        needRefresh = false;

        showNetLoading();

    }

    /**
     * UI init
     */
    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mBtnBack.setVisibility(View.VISIBLE);

        mBtnSearch = (TextView) findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(this);

        findViewById(R.id.btn_action).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_action).setOnClickListener(this);

        mETSearch = (EditText) findViewById(R.id.et_search);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("好友列表");

        mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        final ListView refreshableView = mList.getRefreshableView();
        mList.setMode(StateModeInfo.Mode.BOTH);
        mLVCommonUserAdapter = new ListViewUserAdapter(this, mCommonUserData, R.layout.search_user_listitem);
        mLVCommonUserAdapter.setFriendManagment(true);

        mLVCommonUserAdapter.setBtnClickListener(new OnListBtnClickListener() {

            @Override
            public void onBtnClick(int position) {
                int location = position;
                if (mCommonUserData != null) {
                    User user = mCommonUserData.get(location);
                }

            }
        });
        refreshableView.setAdapter(mLVCommonUserAdapter);
        // Hidden until a reply carries at least one row.
        mList.setVisibility(View.GONE);
        mList.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page; processError decrements page again if this request fails.
                page++;
                updateSearch();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                updateSearch();
            }

        });
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The bundle carries id, name, handicap index (as a float), handicap and gender,
                // for either the caller or the profile screen.
                if (mCommonUserData != null && mCommonUserData.get(position) != null) {
                    bundle.putString("user_id", mCommonUserData.get(position).userId);

                    bundle.putString("user_name", mCommonUserData.get(position).realName);
                    bundle.putFloat("handicap_index", (float)mCommonUserData.get(position).handicapIndex);
                    bundle.putString("handicap", mCommonUserData.get(position).handicap);
                    bundle.putInt("gender", mCommonUserData.get(position).gender);

                    // The result Intent reaches whoever started this activity for a result, and
                    // the screen closes.
                    if (!isMain) {
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        // 设置结果，并进行传送
                        setResult(Activity.RESULT_OK, intent);
                        AppManager.getAppManager().finishActivity(FriendActivity.this);

                    } else {
                        UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
                    }
                }
            }
        });
        refreshableView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                // The cancel-labelled button is wired as positive and only dismisses; the
                // ok-labelled negative button performs the delete.
                new AlertDialog.Builder(FriendActivity.this)
                        .setMessage("确认删除这名好友？")
                        .setPositiveButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        User user = mCommonUserData.get(position);
                                        // The row stays in the list until the DELETE_RELATION
                                        // response arrives; the position tells that response which
                                        // row to remove.
                                        opPosition = position;
                                        ApiClient.deleteRelation(FriendActivity.this, user.userId);
                                    }
                                }).create().show();

                // 已处理长按，避免同时触发单击
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;

            case R.id.btn_search:
                // A blank field searches with an empty key; rows are cleared and the adapter
                // notified before the request, so old results disappear at once.
                if (StringUtils.isEmpty(mETSearch.getText().toString())) {
                    mKey = "";
                } else {
                    mKey = mETSearch.getText().toString();
                }
                page = 0;
                mCommonUserData.clear();
                mLVCommonUserAdapter.notifyDataSetChanged();

                updateSearch();
                break;

            case R.id.btn_action:
                UIHelper.startActivity(AddFriendActivity.class);
                break;

            default:
                break;
        }

    }

    @Override
    public void parseResponse(Request request) {

        // Every response hides the keyboard and ends any pull animation, whichever tag it carries.
        hideSoftkeboard();
        mList.onRefreshComplete();

        List<User> result = null;
        switch (request.getRequestTag()) {
            case ApiClient.GET_RELATION_LIST:
                result = User.parseUsers(request.getDataJSONObject());
                // An empty page leaves the rows already shown untouched; the toast appears only
                // when nothing is listed at all.
                if (result == null || result.size() < 1) {
                    if (mCommonUserData != null && mCommonUserData.size() < 1) {
                        mList.setVisibility(View.GONE);
                        Toast.makeText(FriendActivity.this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // Page 0 swaps in the new result list object, so the adapter is set again; later
                // pages are appended to the current list.
                if (page == 0) {
                    mCommonUserData.clear();
                    mCommonUserData = result;
                    mList.setAdapter(mLVCommonUserAdapter);
                } else {
                    for (User news : result) {
                        mCommonUserData.add(news);
                    }
                }

                // For example, 7 rows (fewer than 10) means no more pages, so only pull-down
                // stays; exactly 10 keeps both directions.
                if (result.size() < itemNumber) {
                    mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    mList.setMode(StateModeInfo.Mode.BOTH);
                }

                if (mCommonUserData.size() > 0) {
                    mList.setVisibility(View.VISIBLE);
                } else {
                    mList.setVisibility(View.GONE);
                }

                // The list is passed again because page 0 may have replaced the list object the
                // adapter held.
                mLVCommonUserAdapter.setData(mCommonUserData);
                mLVCommonUserAdapter.notifyDataSetChanged();

                break;

            // For tag 31, a pending refresh reloads page 0; otherwise the list is only redrawn.
            case 31:
                if (needRefresh) {
                    page = 0;
                    updateSearch();
                    needRefresh = false;
                } else {
                    mLVCommonUserAdapter.notifyDataSetChanged();
                }
                break;
            case ApiClient.DELETE_RELATION:
                // Removes the remembered row only when a delete is pending, then resets the marker
                // so a repeated response removes nothing.
                if (opPosition >= 0) {
                    mCommonUserData.remove(opPosition);
                    mLVCommonUserAdapter.notifyDataSetChanged();
                    opPosition = -1;
                    Toast.makeText(FriendActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.GET_RELATION_LIST) {
            mList.onRefreshComplete();
            // A failure on page 0 leaves page at 0 rather than going negative.
            if (page > 0) {
                page--;
            }
        }
        return super.processError(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, closes the screen through AppManager;
        // returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            AppManager.getAppManager().finishActivity(this);
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
