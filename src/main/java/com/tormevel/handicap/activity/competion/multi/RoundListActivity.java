/*
 * Lists the rounds of one game, whose id and type arrive as intent extras, and lets the user set
 * each round's status or open it for editing. requestData calls ApiClient.getRoundList; the
 * GET_ROUND_LIST reply is parsed into mData, stored on the RoundListConroller singleton and handed
 * to the adapter. A row's button offers two statuses, sends changeRoundStatus and updates the row
 * locally straight away. Tapping a row calls RoundController.release() and opens
 * CreateRoundActivity with the round's id, name and the game type.
 */
package com.tormevel.handicap.activity.competion.multi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.adapter.competion.ListViewRotationAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Rotation;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.controller.RoundListConroller;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

public class RoundListActivity extends BaseActivity implements View.OnClickListener {

    private TextView mRightButton, mTVTitle;

    private ImageView mBtnBack;

    private PullToRefreshListView mLVCommonComment;

    private ListViewRotationAdapter mAdapter;

    private ListView commonListView;
    
    /**
     * Game id from the intent, -1 when the extra is missing; the round list request is still sent
     * with that value.
     */
    private int mGameId;
    private int mGameType;
    
    /**
     * Replaced on each list reply; the dialog and row-click handlers read rows from it by
     * position.
     */
    private List<Rotation> mData = new ArrayList<Rotation>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.round_list_layout);
        // Extras are read before requestData because the request needs mGameId, and initUI runs
        // before it so the adapter exists when the reply arrives.
        updateData();
        initUI();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the adapter's current data when returning to this screen; no new request is
        // sent here.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
    
    private void updateData(){
    	mGameId = getIntent().getIntExtra("game_id", -1);
    	mGameType = getIntent().getIntExtra("game_type", 0);
    }

    private void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        // INVISIBLE keeps the button's layout space while hiding it.
        mRightButton.setVisibility(View.INVISIBLE);
        mRightButton.setOnClickListener(this);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("轮次设置");

        mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        mAdapter = new ListViewRotationAdapter(this);
        mAdapter.setOnEventClickListener(new OnListBtnClickListener() {

			@Override
			public void onBtnClick(final int position) {
				// The chosen index is the status value sent: 0 for "未开赛", 1 for "比赛开始".
				String[] strings = new String[] { "未开赛", "比赛开始" };
		        new AlertDialog.Builder(RoundListActivity.this, R.style.dialog)
		                .setTitle("请选择")
		                .setItems(strings, new DialogInterface.OnClickListener() {

		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                    	Rotation r = mData.get(position);
		                        dialog.dismiss();
		                        // The row's status is set locally right after the request is sent,
		                        // without waiting for the server's answer.
		                        ApiClient.changeRoundStatus(RoundListActivity.this, r.roundId, which);
		                        r.status = which;
		        				mAdapter.notifyDataSetChanged();
		                    }
		                }).setNegativeButton("取消", null).show();
			}
        });
        commonListView = mLVCommonComment.getRefreshableView();
        // Pull-to-refresh starts disabled and is enabled only after a list reply parses to null.
        mLVCommonComment.setMode(StateModeInfo.Mode.DISABLED);
        mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                requestData();
            }

            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        commonListView.setAdapter(mAdapter);
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// Called before each round is opened, ahead of building the bundle for
            	// CreateRoundActivity.
            	RoundController.release();
                Rotation data = mData.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("round_id", data.roundId);
                bundle.putString("round_name", data.roundName);
                bundle.putInt("game_type", mGameType);
                UIHelper.startActivity(CreateRoundActivity.class, bundle);
            }
        });
    }

    private void requestData() {
    	// Shows the loading indicator; the list arrives in parseResponse under GET_ROUND_LIST.
    	showNetLoading();
        ApiClient.getRoundList(this, mGameId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(this);
            break;
        }

    }

    @Override
    public void parseResponse(Request request) {
        int tag = request.getRequestTag();
        switch (tag) {
        // Tags 111 and 112 only redraw the list; their data is not read.
        case 111:
            mAdapter.notifyDataSetChanged();
        	break;
        case 112:
            mAdapter.notifyDataSetChanged();
        	break;
        case ApiClient.GET_ROUND_LIST:
        	// Refresh completion is signalled first so the spinner stops even when the reply turns
        	// out empty.
        	mLVCommonComment.onRefreshComplete();
        	mData = Rotation.praseList(request.getDataJSONObject());
        	// Stored on the shared controller before the null check, so the controller also
        	// receives a null list.
        	RoundListConroller.getInstance().mData = mData;
            if (mData == null) {
            	showToast("数据为空!");
                // On a null list the user is told and pull-down is enabled so the request can be
                // retried.
                mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                return;
            }
            mAdapter.updateData(mData);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, closing through AppManager and consuming the
        // event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
