/*
 * Rank list page, shown through WebViewActivity with extra buttons. During init it reads the game
 * id, group id and record type from the launching intent and hides ll_btns. Each resume requests
 * the group's feed count, and the GAME_GET_FEED_COUNT response rewrites the 直播比赛 button label. The
 * buttons open the group's live feed, open score entry (whose target depends on recordType), or
 * return to the main screen.
 */
package com.tormevel.handicap.activity.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.FriendsCircleActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.activity.competion.CompetionInputActivity;
import com.tormevel.handicap.activity.competion.GroupListActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;

import org.json.JSONObject;

public class GameCompetionRankListActivity extends WebViewActivity implements
        View.OnClickListener {
    /**
     * praseData fills these from intent extras, except feedCount, which comes from the server
     * response.
     */
    private int gameId,groupId,isRecorder,recordType,feedCount;

    @Override
    protected void init() {
        super.init();
        praseData();
        findViewById(R.id.btn_back_main).setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        findViewById(R.id.btn_to_score).setOnClickListener(this);
        findViewById(R.id.ll_btns).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so the label refreshes after returning from the live feed.
        ApiClient.getSpecialFeedCount(this, groupId);
    }

    private void praseData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Missing extras leave the ids at -1 and the flags at 0, and a recordType of 0 sends
            // the score button to CompetionInputActivity.
            gameId = intent.getIntExtra("game_id", -1);
            groupId =  intent.getIntExtra("group_id", -1);
            isRecorder = intent.getIntExtra("is_recorder", 0);
            recordType = intent.getIntExtra("record_type", 0);
        }
    }

    private void updateFeedCount() {
        // A count of zero or less leaves the layout's label unchanged; the count is capped at 99,
        // so 150 shows "直播比赛(99+)" and 7 shows "直播比赛(7)".
        if(feedCount>0){
            TextView btn = (TextView) findViewById(R.id.btn_comment);
            if(feedCount>99){
                btn.setText("直播比赛(99+)");
            }else{
                btn.setText("直播比赛("+feedCount+")");
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_comment:
                Bundle b = new Bundle();
                b.putInt("group_id", groupId);
                b.putString("group_name", "比赛直播");
                UIHelper.startActivity(FriendsCircleActivity.class,b);
                break;
            case R.id.btn_to_score:
                // CompetionInputActivity is started without extras, so the game id is handed over
                // through the CompetionController singleton; other record types pass game_id in a
                // bundle to GroupListActivity.
                if(recordType==0){
                    CompetionController.getInstance().gameId = gameId;
                    UIHelper.startActivity(CompetionInputActivity.class);
                }else{
                    Bundle b2 = new Bundle();
                    b2.putInt("game_id", gameId);
                    UIHelper.startActivity(GroupListActivity.class, b2);
                }

                break;
            case R.id.btn_back_main:
                AppManager.getAppManager().backToMain();
                break;

        }
    }

    @Override
    public void parseResponse(Request request) {
        // Only the feed-count response is handled here; any other tag is ignored and is not passed
        // to the superclass.
        if(request.getRequestTag()== ApiClient.GAME_GET_FEED_COUNT){
            JSONObject response = request.getDataJSONObject();
            if(response==null){
                return;
            }
            feedCount = response.optInt("feed_count");
            updateFeedCount();

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.competion_rank_list_layout;
    }


}
