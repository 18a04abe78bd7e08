/*
 * Shows a finished game's score sheet in landscape. It reads game_id from the launching intent,
 * asks the server for that game's detail, and fills a header and a per-player list from the reply.
 * The header has a label column and 18 hole columns, and each hole column gets its hole number and
 * par. Control runs from onCreate through updateData, initUI and requestData, and ends in
 * parseResponse, which hands the reply to updateUI.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.HoleDetailAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.GameDetail;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.widget.HoleInputHeaderItemLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 成绩单详情
 */
public class HoleDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mHeader;
    private TextView tvCourseName,tvDatePlayed;

    private ListView mListview;
    /**
     * Adapter that receives the players' per-hole rows from updateUI.
     */
    private HoleDetailAdapter mAdapter;
    //18洞的柱头
    private HoleInputHeaderItemLayout[] headerItemLayouts = new HoleInputHeaderItemLayout[18];

    /**
     * Stays 0 when the intent has no extras or no game_id key, and is sent to the server as it is.
     */
    private int gameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.hole_detail_layout);

        // updateData must read the id before requestData sends it, and initUI must fill
        // headerItemLayouts before any reply reaches updateUI.
        updateData();
        initUI();
        requestData();
    }

    private void updateData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle b = intent.getExtras();
        if (b == null) {
            return;
        }
        gameId = b.getInt("game_id");
    }

    private void initUI() {
        mHeader = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hole_detail_head, null);
        mListview = (ListView) findViewById(R.id.listview);
        mListview.addHeaderView(mHeader);
        mAdapter = new HoleDetailAdapter(this);
        mListview.setAdapter(mAdapter);

        tvCourseName = (TextView) mHeader.findViewById(R.id.tv_course_name);
        tvDatePlayed = (TextView) mHeader.findViewById(R.id.tv_date_played);
        // The first header cell is the label column for hole and par. idArray maps the next 18
        // cells, in order, to headerItemLayouts 0 through 17.
        HoleInputHeaderItemLayout head00 = (HoleInputHeaderItemLayout) mHeader.findViewById(R.id.item00);
        TextView tvCup = (TextView) head00.findViewById(R.id.tv_cup);
        TextView tvPar = (TextView) head00.findViewById(R.id.tv_par);
        tvCup.setText("球洞");
        tvPar.setText("标杆");
        int[] idArray = new int[]{R.id.item01,R.id.item02,R.id.item03,R.id.item04,
                                R.id.item05,R.id.item06,R.id.item07,R.id.item08,R.id.item09,
                                R.id.item10,R.id.item11,R.id.item12,R.id.item13,R.id.item14,
                                R.id.item15,R.id.item16,R.id.item17,R.id.item18,
                            };
        for(int i = 0; i < 18; i++) {
            headerItemLayouts[i] = (HoleInputHeaderItemLayout) mHeader.findViewById(idArray[i]);
        }

    }

    private void requestData() {
        showNetLoading();
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("game_id", gameId);
        ApiClient.getGameDetail(this, map);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

        }
    }

    @Override
    public void parseResponse(Request request) {
        int tag = request.getRequestTag();
        switch (tag) {
            // 比赛详情
            case ApiClient.TAG_REQ_GAME_DETAIL:
                updateUI(request.getDataJSONObject());
                break;
        }
    }

    /**
     * Parses the reply, gives the players to the adapter, and fills one header column per par
     * entry. Hole numbers start at 1: par index 0 becomes hole 1 with that par.
     */
    private void updateUI(JSONObject jo) {
        GameDetail data = GameDetail.prase(jo);
        mAdapter.updateData(data.holeUsers);
        for(int i = 0; i < data.parList.size(); i++) {
            ScoreCup item = new ScoreCup(i+1,data.parList.get(i).intValue());

            headerItemLayouts[i].setDetailData(item);
        }

        tvDatePlayed.setText(data.datePlayed);
        tvCourseName.setText(data.courseName);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen through AppManager; repeated key events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
