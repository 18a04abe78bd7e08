/*
 * Paged list of the member's saved items with pull-to-refresh in both directions. page and
 * itemNumber turn into an offset and count for ApiClient.requestCollect. Pulling down resets to
 * page 0 and the reply replaces the list; pulling up moves to the next page and the reply is
 * appended. A short page switches off pull-up until the next request. Tapping an item that has a
 * link opens it in WebViewActivity, and an OK result from that screen requests the current page
 * again.
 */
package com.tormevel.handicap.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewCollectAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Collect;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBtnBack;
    private TextView mTVTitle;
    private TextView mRightButton;
    private ListViewCollectAdapter mAdapter;
    private List<Collect> mData = new ArrayList<>();
    private PullToRefreshListView mLVCommonComment;
    private ListView commonListView;
    /**
     * page is zero-based and itemNumber is the page size; page 2 asks for offset 20 and count 10.
     */
    private int page = 0, itemNumber = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_layout);
        initUI();
        updateData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateData() {
        updateSearch();
    }

    private void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        mRightButton.setVisibility(View.INVISIBLE);
        mRightButton.setOnClickListener(this);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("我的收藏");
        mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        mAdapter = new ListViewCollectAdapter(this);

        // Adapter and click listener go on the inner ListView from getRefreshableView, not on the
        // pull-to-refresh wrapper.
        commonListView = mLVCommonComment.getRefreshableView();
        mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
        commonListView.setAdapter(mAdapter);
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position is used directly on mData; items with no link do nothing on
                // tap.
                Collect item = mData.get(i);
                if (item != null) {
                    if (!TextUtils.isEmpty(item.link)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", item.link);
                        // Request code 1 is the one onActivityResult checks before reloading.
                        UIHelper.startActivity(WebViewActivity.class, bundle, 1);
                    }
                }
            }
        });
        mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down goes back to the first page, so parseResponse replaces mData instead
                // of appending.
                page = 0;
                updateData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                // The page advances before the request; a failed reply rolls it back in
                // processError, an empty one leaves it incremented.
                page += 1;
                updateData();
            }
        });
    }

    private void updateSearch() {
        // Mode is reset to BOTH on every request, which brings back pull-up after a short page
        // turned it off.
        mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
        showNetLoading();
        // Offset is page × itemNumber, so the third pull-up (page 3) asks for items 30 to 39.
        ApiClient.requestCollect(this, page * itemNumber, itemNumber);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            AppManager.getAppManager().finishActivity(CollectActivity.this);
        }

    }

    @Override
    public void parseResponse(Request request) {
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_GET_COLLECT: {
                // The refresh indicator is stopped before the empty check, so it also stops when a
                // page comes back with no items.
                mLVCommonComment.onRefreshComplete();
                JSONObject object = request.getDataJSONObject();
                List<Collect> list = Collect.praseList(object);
                // An empty or unparseable page leaves mData and the adapter as they were.
                if (list == null || list.size() < 1)
                    return;

                // Fewer items than a full page means the end is reached: 7 of 10 turns off pull-up
                // and leaves only pull-down.
                if (list != null && list.size() < itemNumber) {
                    mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }

                if (page == 0) {
                    // Page 0 keeps the parsed list object itself as mData, and later pages are
                    // added into that same list.
                    mData = list;
                } else {
                    mData.addAll(list);
                }
                mAdapter.setData(mData);
            }
            break;


        }

    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.TAG_REQ_GET_COLLECT) {
            mLVCommonComment.onRefreshComplete();
            if (page > 0) {
                page--;
            }
        }
        return super.processError(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only a RESULT_OK return from the request-1 web view triggers a reload, using the current
        // page value.
        if (requestCode == 1) {
            updateSearch();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back-key event closes the screen through AppManager and consumes it; held-key
        // repeats use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(CollectActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
