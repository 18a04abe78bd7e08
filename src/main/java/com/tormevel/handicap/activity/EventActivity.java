/*
 * Lists pending events in a pull-to-refresh list fetched ten rows per page. Pull down resets page
 * to 0 and pull up increments it; both call updateSearch, which requests offset page * itemNumber.
 * parseResponse replaces mData for page 0 or appends to it, and narrows the refresh mode once a
 * short page shows the end. Row buttons mark an event handled, lower the shared
 * NavigateActivity.undo_event_count, post the new count on the EventBus and send the deal request;
 * a long press asks to confirm and then deletes.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewEventAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Event;
import com.tormevel.handicap.bean.NewNoticeEvent;
import com.tormevel.handicap.listener.EventClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventActivity extends BaseActivity implements View.OnClickListener {

    private ListView commonListView;
    private ListViewEventAdapter mAdapter;

    private TextView mTVTitle;
    private TextView mRightButton;
    private ImageView mBtnBack;
    private PullToRefreshListView mLVCommonComment;
    /**
     * Backing list for the adapter; replaced by the new list on a page-0 response.
     */
    private List<Event> mData = new ArrayList<Event>();

    /**
     * Zero-based page and page size; page 2 requests offset 20 with 10 rows.
     */
    private int page = 0;
    private int itemNumber = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_layout);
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
        // Hidden with INVISIBLE; onClick acts only on the back button.
        mRightButton.setVisibility(View.INVISIBLE);
        mRightButton.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("待处理事项");

        mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);

        mAdapter = new ListViewEventAdapter(this, mData, R.layout.event_listitem);
        mAdapter.setOnEventClickListener(new EventClickListener() {
            @Override
            public void oneventBtnCliked(int position, int action) {
                // Action 0 sets status 1 and any other action sets status 2; the pending count is
                // decremented locally and the new value posted so subscribers can refresh badges.
                final Event item = mData.get(position);
                if (item != null) {
                    if (action == 0) {
                        item.status = 1;
                    } else {
                        item.status = 2;
                    }
                    NavigateActivity.undo_event_count--;
                    EventBus.getDefault().post(new NewNoticeEvent(NavigateActivity.undo_event_count));
                }
                // The server request follows the local change; its TAG_REQ_DEAL_EVENT response
                // only redraws the list.
                ApiClient.dealEvent(EventActivity.this, item.eventId, action);

            }
        });
        commonListView = mLVCommonComment.getRefreshableView();
        // Both pull directions start enabled; a response may later drop pull-up.
        mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
        commonListView.setAdapter(mAdapter);
        mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 0;
                updateData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                page++;
                updateData();
            }
        });

        commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                deleteEvent(position);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    private void deleteEvent(final int position) {
        // The button labelled common_cancel dismisses the dialog; the one labelled common_ok sends
        // the delete and drops the row.
        new AlertDialog.Builder(this)
                .setMessage("确认删除？")
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Event item = mData.get(position);
                        if (item != null) {
                            ApiClient.deleteEvent(EventActivity.this, item.eventId);
                            // The row is removed locally right away.
                            mData.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }).create().show();
    }

    private void updateSearch() {
        // Resets to BOTH on each request because an earlier short or empty page switched to
        // pull-down only.
        mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
        showNetLoading();
        // The offset is the row index, not the page number: page * itemNumber.
        ApiClient.getEventList(this, page * itemNumber, itemNumber);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            AppManager.getAppManager().finishActivity(this);
        }
    }

    @Override
    public void parseResponse(Request request) {
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_GET_EVENT_LIST:
                // The refresh indicator is ended before parsing so it stops even when the result
                // is empty.
                mLVCommonComment.onRefreshComplete();

                JSONObject json = request.getDataJSONObject();
                List<Event> data = new ArrayList<Event>();
                data = Event.praseList(json);
                // A null list shows a toast, disables pull-up and leaves the current rows
                // unchanged.
                if (data == null) {
                    showToast("没有待办事项!");
                    mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    return;
                }
                // A page with fewer than 10 rows is taken as the last one, so paging up stops.
                if (data.size() < itemNumber) {
                    mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                // Page 0 swaps in the new list; later pages append, so the adapter is handed mData
                // either way.
                if (page == 0) {
                    mData = data;
                } else {
                    for (Event item : data) {
                        mData.add(item);
                    }
                }
                mAdapter.updateData(mData);
                break;
            case ApiClient.TAG_REQ_DEAL_EVENT:
                // Deal and delete changes were already applied to mData; these responses only
                // redraw.
                mAdapter.notifyDataSetChanged();
                break;
            case ApiClient.TAG_REQ_DELETE_EVENT:
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.TAG_REQ_GET_EVENT_LIST) {
            mLVCommonComment.onRefreshComplete();
            if (page > 0) {
                page--;
            }
        }
        // The base class handles the rest of the error, and its result is returned.
        return super.processError(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only a RESULT_OK result for request code 1 reloads the current page.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                updateSearch();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press finishes the activity; repeat events go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
