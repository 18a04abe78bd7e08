/*
 * Lists the friends who liked a user, paged through a pull-to-refresh list. Intent extras give the
 * user id, the name and whether to query the net ranking. The title names the user unless the id
 * matches the signed-in one. updateSearch asks ApiClient for the next batch of items starting at
 * mData.size(), and parseResponse appends each non-empty batch to mData and hands it to the
 * adapter. page only tracks pull-up progress and is rolled back when a batch comes back empty or
 * fails.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewRankLikeAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.RankLike;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RankLikeActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTVTitle;
    private TextView mRightButton;
    private ImageView mBtnBack;
    private PullToRefreshListView mLVCommonComment;
    
    private ListViewRankLikeAdapter mAdapter;
    private ListView commonListView;
    /**
     * Every loaded item in order; its size is the start offset of the next request.
     */
    private List<RankLike> mData = new ArrayList<RankLike>();
    
    private int userId;
    private String userName;
    private boolean isNetRank = false;
    private int page = 0;
    /**
     * Sent as count, the number of items asked for per request.
     */
    private int itemNumber = 20;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_layout);
        // Extras must be read before initUI, which builds the title from userId and userName, and
        // before the first request.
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
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Missing keys leave userId at 0, userName null and isNetRank false.
            userId = bundle.getInt("user_id");
            userName = bundle.getString("user_name");
            isNetRank = bundle.getBoolean("is_net_rank");
        }
    }
    
    private void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        mRightButton.setVisibility(View.INVISIBLE);
        mRightButton.setOnClickListener(this);
        
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        
        mTVTitle = (TextView) findViewById(R.id.tv_title);        
        // The stored id is a string, so userId is turned into text before the comparison.
        if(SharedPrefHelper.getUserId().equals(""+userId)){
        	mTVTitle.setText("赞我的朋友");
        }else{
        	mTVTitle.setText("赞" + userName + "的朋友");
        }
        
        mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        mAdapter = new ListViewRankLikeAdapter(this);
        commonListView = mLVCommonComment.getRefreshableView();
        mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
        commonListView.setAdapter(mAdapter);
        mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            	
            	// Clearing mData resets the start offset to 0, so the first batch is fetched
            	// again.
            	page = 0;
            	mData.clear();
                updateSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // page itself is never sent; the offset comes from mData.size(), so 40 loaded
                // items ask for start 40, count 20.
                page = page + 1;
                updateSearch();
            }
        });

    }

    private void updateSearch() {
        showNetLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", userId);
        params.put("start", mData.size());
        params.put("count", itemNumber);
        // isNetRank chooses which list endpoint receives the same parameters.
        if(isNetRank){
        	ApiClient.getNetLikeList(this, params);
        }else{
        	ApiClient.getLikeList(this, params);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(this);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void parseResponse(Request request) {
        int what = request.getRequestTag();
        switch (what) {
        case ApiClient.TAG_REQ_RANK_LINE_LIST:
            // The refresh indicator stops on every answer with this tag, whether the list is empty
            // or not.
            mLVCommonComment.onRefreshComplete();
            JSONObject jo = request.getDataJSONObject();
            List<RankLike> mList = RankLike.praseList(jo.optJSONArray("like_list"));
			if (mList != null && !mList.isEmpty()) {
				mData.addAll(mList);
				// The adapter is handed mData itself after each append, so it always gets the
				// whole accumulated list.
				mAdapter.setData(mData);
            } else {
                // An empty batch undoes the pull-up's increment, and page never drops below 0.
                if (page > 0) {
                    page = page - 1;
                }
            }
            break;
        default:
        	break;
        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.TAG_REQ_RANK_LINE_LIST) {
            mLVCommonComment.onRefreshComplete();
            if (page > 0) {
                page--;
            }
        }
        // The base class still handles the error and decides the return value.
        return super.processError(request);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press finishes through AppManager and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
