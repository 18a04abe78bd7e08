/*
 * Lets the user place players into groups for a multi-round cup competition, editing the lists
 * held by the shared RoundController: mGroupItem backs the drag grid slots and mListItem holds the
 * players actually picked. Tapping a slot opens SearchUserActivity for a result, copies the
 * returned player into that slot and then asks for a tee matching the player's gender. Every edit
 * path (pick, tee choice, delete, drag) ends by calling adjustGroup, rebuilding the group-number
 * column with updateNo and refreshing the adapter. Auto grouping and submission go through the
 * controller, and their server replies arrive in parseResponse by request tag: AUTO_GROUP rebuilds
 * both lists, GAME_CREATE moves on to the next screen.
 */
package com.tormevel.handicap.activity.competion.multi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.SearchUserActivity;
import com.tormevel.handicap.activity.competion.CompetionInputActivity;
import com.tormevel.handicap.activity.competion.MainCompetionActivity;
import com.tormevel.handicap.adapter.competion.DragAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.DragGrid;

import java.util.List;

import org.json.JSONObject;

/**
 * 多轮 杯赛分组
 */
public class RoundCupGroupActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mRightButton, mTVTitle;

    private ImageView mBtnBack;

    /**
     * Singleton shared with other screens; the grid adapter is built on its mGroupItem, so changes
     * made to that list show after notifyDataSetChanged.
     */
    private RoundController mController;

    private DragAdapter mAdapter;

    private DragGrid mDragGrid;

    /**
     * Request code that lets onActivityResult recognise the SearchUserActivity reply.
     */
    private static final int SELECT_USER_CODE = 10001;

    private LinearLayout mGroupIndexLayout;

    /**
     * Grid slot waiting for a picked player; -1 means none, and it is reset after each handled
     * reply so a later reply cannot overwrite the same slot.
     */
    private int selectPosition = -1;

    private ScrollView mScrollView;

    private TextView mTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initUI because the adapter is created from mController.mGroupItem.
        mController = RoundController.getInstance();
        setContentView(R.layout.cup_group_layout);
        initUI();
    }

    private void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);
        mRightButton.setText("提交");
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("球员分组");

        mDragGrid = (DragGrid) findViewById(R.id.userGridView);
        mAdapter = new DragAdapter(RoundCupGroupActivity.this,
                mController.mGroupItem);
        mDragGrid.setAdapter(mAdapter);
        mAdapter.setSupportDelete(false);
        mDragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // competition types 2 and 3 do not allow picking players here
                if (mController.competionType == 2
                        || mController.competionType == 3) {
                    return;
                }
                // Remembered so onActivityResult knows which slot to fill when the search screen
                // returns.
                selectPosition = position;
                gotoSelectUser();
            }
        });
        mAdapter.setOnItemDeleteListener(new DragAdapter.onItemDeleteListener() {

            @Override
            public void onDelete(final int position) {
                // Here the positive button cancels and the negative button ("确定") performs the
                // removal.
                new AlertDialog.Builder(RoundCupGroupActivity.this)
                        .setMessage("确认删除？")
                        .setPositiveButton(R.string.common_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        HoleUser item = mAdapter
                                                .getItem(position);
                                        // The slot object keeps its place in the grid list with
                                        // its id and name blanked; it is only removed from the
                                        // picked-player list mListItem.
                                        item.userId = "";
                                        item.userName = "";
                                        mController.mListItem.remove(item);
                                        mAdapter.notifyDataSetChanged();
                                        // Regroup first, then redraw the numbers, since removing a
                                        // player can change how many groups there are.
                                        mController.adjustGroup();
                                    	RoundCupGroupActivity.this.updateNo();
                                    }
                                }).create().show();
            }
        });
        mGroupIndexLayout = (LinearLayout) findViewById(R.id.group_index);
        updateNo();
        // Fired after a drag reorders the grid: regroup, renumber, then redraw.
        mAdapter.setDataChangedListener(new DragAdapter.DataChanggedListener() {

            @Override
            public void onDataChanged() {
                mController.adjustGroup();
            	updateNo();
                mAdapter.notifyDataSetChanged();
            }
        });

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mAdapter.setmScrollView(mScrollView);
        mTips = (TextView) findViewById(R.id.tv_tips);
        mTips.setText("提示:长按拖动分组, 每组第一位球员为记分员.");

        findViewById(R.id.btn_auto_group).setOnClickListener(this);
        // Auto grouping is offered only for competition types 1 and 2.
        if (mController.competionType == 2
                || mController.competionType == 1) {
            findViewById(R.id.btn_auto_group).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn_auto_group).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the group-number column from scratch, so stale labels never remain after the group
     * count shrinks.
     */
    private void updateNo() {
        mGroupIndexLayout.removeAllViews();
        // one label per group of five players
        int count = (mController.mGroupItem.size() - 1) / 5 + 1;
        // Example: 11 slots give (10)/5+1 = 3 labels; with 0 slots, -1/5 truncates to 0 in Java,
        // so one label still shows.
        for (int i = 0; i < count; i++) {
            TextView tv = new TextView(this);
            // Each label is a fixed 48dp tall; labels after the first get a 14 top margin, which
            // setMargins takes in pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(this, 48));
            if (i != 0) {
                params.setMargins(0, 14, 0, 0);
            }
            tv.setLayoutParams(params);
            tv.setTextColor(Color.parseColor("#01b00d"));
            tv.setGravity(Gravity.CENTER);
            // Group numbers are shown 1-based.
            tv.setText((i + 1) + "");
            mGroupIndexLayout.addView(tv);
        }
    }

    private void gotoSelectUser() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The "is_main" flag is passed as false to the search screen; its reply comes back under
        // SELECT_USER_CODE.
        bundle.putBoolean("is_main", false);
        intent.putExtras(bundle);
        intent.setClass(this, SearchUserActivity.class);
        startActivityForResult(intent, SELECT_USER_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful replies to this screen's own request are handled; a cancelled search
        // changes nothing.
        if (requestCode == SELECT_USER_CODE && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            // A reply is ignored unless a slot was tapped first.
            if (selectPosition >= 0) {
                Bundle bundle = data.getExtras();
                HoleUser user = mController.mGroupItem.get(selectPosition);
                // On a duplicate the slot is left untouched and the pending position is cleared,
                // so the player must tap again.
                if (mController.hasRepeatedUsr(bundle.getString("user_id"))) {
                    selectPosition = -1;
                    Toast.makeText(this, "该用户已经被选!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Overwrites every field of the existing slot object, replacing any player already
                // placed there.
                user.userId = bundle.getString("user_id");
                user.userName = bundle.getString("user_name");
                user.handicapIndex = bundle.getFloat("handicap_index");
                user.handicap = bundle.getString("handicap");
                user.gender = bundle.getInt("gender");
                user.city = bundle.getString("city");
                user.cardNo = bundle.getString("card_no");
                user.face = bundle.getString("face");
                selectPosition = -1;
                // The contains check stops the same object being added twice when a slot that
                // already held a player is re-picked.
                if (!mController.mListItem.contains(user)) {
                    mController.mListItem.add(user);
                }
                // The tee dialog finishes the flow, including the regroup and redraw.
                showTeeDialog(user);
            }
        }
    }

    private void showTeeDialog(final HoleUser user) {
        // Tees are looked up by the player's gender; with none available the regroup happens at
        // once with no prompt.
        final List<TeeInfo> list = mController.getTeeList(user.gender);
        if (list == null || list.isEmpty()) {
            mController.adjustGroup();
            updateNo();
            mAdapter.notifyDataSetChanged();
            return;
        }

        // The names array keeps the list's order, so the dialog's `which` index maps straight back
        // to the TeeInfo.
        String[] strings = new String[list.size()];
        for (int index = 0; index < list.size(); index++) {
            TeeInfo tee = list.get(index);
            strings[index] = tee.teeName;
        }
        // Cancelling this dialog leaves user.teeInfo unchanged and skips the regroup in the item
        // listener.
        new AlertDialog.Builder(this, R.style.dialog)
                .setTitle("请选择")
                .setItems(strings, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        user.teeInfo = list.get(which);
                        mController.adjustGroup();
                        updateNo();
                        mAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_action:
            commit();
            break;
        case R.id.btn_auto_group:
            // The grid is rebuilt when the AUTO_GROUP reply reaches parseResponse.
            mController.autoGroup(this);
            break;
        case R.id.btn_back:
            AppManager.getAppManager().finishActivity(this);
            break;
        }
    }

    /**
     * Asks first because submitting overwrites earlier game records; as elsewhere, the positive
     * button cancels and "确定" calls createGame, whose reply is handled under GAME_CREATE.
     */
    private void commit() {
        new AlertDialog.Builder(this)
                .setTitle("提交会覆盖之前的比赛纪录,是否确认提交？")
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mController.createGame(RoundCupGroupActivity.this);
                    }
                }).create().show();
    }

    @Override
    public void parseResponse(Request request) {
        JSONObject data = request.getDataJSONObject();
        // Replies without a data object are dropped for every tag.
        if (data == null) {
            return;
        }
        int tag = request.getRequestTag();
        switch (tag) {
        case ApiClient.AUTO_GROUP:
            // The server's member_list replaces both controller lists; they are cleared first so
            // addUser rebuilds from empty.
            List<HoleUser> userList = HoleUser
                    .praseList(data.optJSONArray("member_list"));
            mController.mListItem.clear();
            mController.mGroupItem.clear();
            for (HoleUser user : userList) {
                // For competition type 2 each member's teamNo is forced to 0 before being added.
                if (mController.competionType == 2) {
                    user.teamNo = 0;
                }
                mController.addUser(user);
            }
            updateNo();
            mAdapter.notifyDataSetChanged();
            break;
        case ApiClient.GAME_CREATE:
            int gameId = data.optInt("game_id");
            // The global refresh flag is set in both branches before leaving this screen.
            NeedRefresh.setNeedRefresh(true);
            // With has_auth == 1 the new game id goes to CompetionController and the score input
            // screen opens, closing this screen and MainCompetionActivity; otherwise a success
            // toast shows and this screen plus the top page close.
            if (data.optInt("has_auth") == 1) {
                CompetionController.getInstance().gameId = gameId;
                UIHelper.startActivity(CompetionInputActivity.class);
                AppManager.getAppManager().finishActivity(this);
                AppManager.getAppManager().finishActivityByName(
                        MainCompetionActivity.class.getSimpleName());
            } else {
                Toast.makeText(this, "比赛创建成功!", Toast.LENGTH_SHORT).show();
                AppManager.getAppManager().finishActivity(this);
                AppManager.getAppManager().finishTopPage();
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled, closing through AppManager and
        // consuming the event; key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
