/*
 * Score-entry screen for a game, built on the shared GameCompetionController singleton, which
 * holds the player list and game fields and talks to the server. onCreate builds the header and
 * list views and then asks the controller for the game's data. The GAME_CUP_LNIT response fills
 * the controller's fields and runs updateHeader, which sets up one header column per hole, sums
 * the par, gives players who have no hole list one of their own, and passes the players to
 * MyGameAdapter. Each edit the adapter reports is sent through saveLiveScore2Server, and the save
 * button sends everything through saveScore2Server. Touches on the list and the header are both
 * forwarded to the header's HorizontalScrollView.
 */
package com.tormevel.handicap.activity.game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.activity.competion.AjustGroupActivity;
import com.tormevel.handicap.adapter.game.MyGameAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.GameInputHeaderItemLayout;
import com.tormevel.handicap.widget.ScoreInputLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameCompetionInputActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * One column per hole, reallocated on every updateHeader call to match the size of the hole
     * list.
     */
    GameInputHeaderItemLayout[] headerItemLayouts;
    private ImageView mBtnBack;
    private TextView mTVTitle;
    private TextView mBtnAction, tvTotal,btnToScore;
    private GameCompetionController mController;
    private ListView mListView1;
    private LinearLayout mHead;
    private HorizontalScrollView headSrcrollView;
    private MyGameAdapter myAdapter;
    private TextView tvCardInfo;
    private GameInputHeaderItemLayout itemTotal;
    private View contentLayout;
    /**
     * Holds the response's rule_url for the rules web page; the game_url field is stored on the
     * controller instead.
     */
    private String gameUrl;
    private ScoreInputLayout mInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = GameCompetionController.getInstance();
        mController.needRefrsh = true;
        setContentView(R.layout.game_input_layout);
        updateData();
        // initViews must run before requestData, because handling the response writes to mTVTitle,
        // myAdapter and contentLayout.
        initViews();
        mController.requestData(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the 知道了 button calls showScoreInputTips; the 取消 button just closes the dialog.
        // Whether the tip comes back on the next resume depends on what hasShowScoreInputTips then
        // reports.
        if(!mController.hasShowScoreInputTips()){
            new AlertDialog.Builder(this).setTitle("提示!").setMessage("录入的成绩会实时自动保存!").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mController.showScoreInputTips();
                            dialog.cancel();
                        }
                    }).create().show();

        }
    }

    private void initViews() {
        // initHeader must run first: it assigns headSrcrollView, which initList passes to
        // MyGameAdapter, so swapping them would pass null.
        initHeader();
        initList();
        contentLayout = findViewById(R.id.content_layout);
    }

    public void initList() {
        mInputLayout = (ScoreInputLayout) findViewById(R.id.score_input_layout);
        mListView1 = (ListView) findViewById(R.id.listView1);
        // Forwards the list's touches to the header scroll view; the listener returns false, so
        // the list still scrolls vertically.
        mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());


        // The cast requires the layout's horizontalScrollView1 to be a MyHScrollView, or a
        // ClassCastException is thrown here.
        myAdapter = new MyGameAdapter(this, (MyHScrollView) headSrcrollView,mInputLayout);
        mListView1.setAdapter(myAdapter);
        myAdapter.setDataChangedListenr(new MyGameAdapter.DataChangendListener() {
            @Override
            public void onDataChanged() {
                // Every change the adapter reports triggers a live save, independent of the 保存
                // button.
                mController.saveLiveScore2Server(GameCompetionInputActivity.this);
            }
        });
    }

    private void initHeader() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText(mController.getTitle());
        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setText("保存");
        mBtnAction.setOnClickListener(this);

        btnToScore = (TextView) findViewById(R.id.btn_to_score);
        btnToScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b  = new Bundle();
                // gameUrl stays null until the first GAME_CUP_LNIT response arrives, so a tap
                // before then passes a null url.
                b.putString("url",gameUrl);
                UIHelper.startActivity(WebViewActivity.class,b);
            }
        });

        mHead = (LinearLayout) findViewById(R.id.head);
        tvCardInfo = (TextView) findViewById(R.id.tv_card_info);


        mHead.setFocusable(true);
        mHead.setClickable(true);
        mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
        headSrcrollView = (HorizontalScrollView) mHead
                .findViewById(R.id.horizontalScrollView1);
        headSrcrollView.setHorizontalFadingEdgeEnabled(false);
        headSrcrollView.scrollTo(0, 0);
        // item00 is the fixed label column (球洞/标杆), not a hole, so it is set up once here rather
        // than in updateHeader.
        GameInputHeaderItemLayout itemLayout0 = (GameInputHeaderItemLayout) mHead.findViewById(R.id.item00);
        itemLayout0.setVisibility(View.VISIBLE);
        TextView tvCup0 = (TextView) itemLayout0.findViewById(R.id.tv_cup);
        TextView tvPar0 = (TextView) itemLayout0.findViewById(R.id.tv_par);
        tvCup0.setText("球洞");
        tvPar0.setText("标杆");
        itemLayout0.setBackgroundColor(getResources().getColor(R.color.header_blue));

        itemTotal = (GameInputHeaderItemLayout) mHead.findViewById(R.id.itemTotal);
        TextView tvCupT = (TextView) itemTotal.findViewById(R.id.tv_cup);
        // The total column reuses the par text view; updateHeader writes the summed par into it.
        tvTotal = (TextView) itemTotal.findViewById(R.id.tv_par);
        tvCupT.setText("总杆");
    }

    private void updateHeader(List<ScoreCup>list){
        tvCardInfo.setText(mController.buildCardInfo());

        // Holes map to item01..item18 by list position, so the hole list may hold at most 18
        // entries.
        int ids[] = {R.id.item01,R.id.item02,R.id.item03,R.id.item04,
                R.id.item05,R.id.item06,R.id.item07,R.id.item08,R.id.item09,R.id.item10,
                R.id.item11,R.id.item12,R.id.item13,R.id.item14,R.id.item15,
                R.id.item16,R.id.item17,R.id.item18};

         // Only the first list.size() columns are filled and shown; the remaining hole columns are
         // left as the layout defines them.
         headerItemLayouts = new GameInputHeaderItemLayout[list.size()];
        for(int i =0 ; i < list.size();i++){
            headerItemLayouts[i] =(GameInputHeaderItemLayout)mHead.findViewById(ids[i]);
        }

        int totalPar = 0;
        for (int i = 0; i < headerItemLayouts.length; i++) {
            headerItemLayouts[i].setData(list.get(i));
            int par= list.get(i).par;
            // Non-positive pars are skipped in the total: pars 4, 0, 5 give 9.
            if(par>0){
                totalPar += par;
            }
            headerItemLayouts[i].setVisibility(View.VISIBLE);
        }

        tvTotal.setText(totalPar+"");

        // Players whose hole list is null or empty get a new list with one ScoreCup.clone per
        // hole; players that already have scores keep them.
        for (int i = 0; i < mController.mScoreUser.size(); i++) {
            if(mController.mScoreUser.get(i).scoreCupList ==null || mController.mScoreUser.get(i).scoreCupList.isEmpty()){
                mController.mScoreUser.get(i).scoreCupList = cloneList(list);
            }
        }
        // The adapter receives the player list and the hole count, which it uses to size its
        // columns.
        myAdapter.updateData(mController.mScoreUser,list.size());


        // if all columns fit on screen, shrink the content to their width and hide the scroll hint
        int deltaWidth = Tool.getScreenWidth(this) - (Tool.dip2px(this,60)*(list.size()+2)+Tool.dip2px(this,10));
        // The +2 covers the label and total columns. At density 3 with dip2px scaling by density,
        // 60dp is 180px: 2 holes need 180*4+30 = 750px, and on a 1080px screen delta is 330, so
        // the width becomes 720px with a 30px left margin. With 9 holes, 2010px exceeds the screen
        // width, so nothing changes.
        if(deltaWidth>0){
            LinearLayout.LayoutParams params =(LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            params.width = Tool.dip2px(this,60)*(list.size()+2);
            params.setMargins(Tool.dip2px(this,10),0,0,0);
            contentLayout.setLayoutParams(params);

            findViewById(R.id.scroll_tips).setVisibility(View.GONE);
        }
    }

    /**
     * Builds a list of the same size and order, one ScoreCup.clone result per element.
     */
    List<ScoreCup> cloneList(List<ScoreCup> list){
        List<ScoreCup> cloneList = new ArrayList<ScoreCup>(list.size());
        for(int i =0 ; i < list.size();i++){
            cloneList.add(ScoreCup.clone(list.get(i)));
        }
        return cloneList;
    }

    @Override
    public boolean processError(Request request) {
        // When the base class returns false, the screen is closed; either way, the base result is
        // returned unchanged.
        boolean processError = super.processError(request);
        if (!processError) {
            AppManager.getAppManager().finishActivity(this);
        }
        return processError;
    }

    @Override
    public void parseResponse(Request request) {
        final JSONObject response = request.getDataJSONObject();
        // A response without a data object is dropped for both tags, so no success toast is shown
        // either.
        if (response == null) {
            return;
        }
        int requestTag = request.getRequestTag();
        switch (requestTag) {
            case ApiClient.GAME_CUP_LNIT:
                List<ScoreCup> scoreCups = ScoreCup.praseList(response
                        .optJSONArray("score_cup_list"));
                List<HoleUser> scoreUsers = HoleUser.praseList(response
                        .optJSONArray("member_list"));
                // An empty member list returns before any controller field is set, so the header
                // is never built.
                if (scoreUsers == null || scoreUsers.size() == 0) {
                    return;
                }
                mController.mScoreUser = scoreUsers;
                mController.gameUrl = response.optString("game_url");
                mController.gameName= response.optString("game_name");
                mController.datePlayed= response.optString("played_date");
                mController.courseName= response.optString("course_name");
                mController.cupGroupName= response.optString("cup_group_name");
                mController.feedCount= response.optInt("feed_count");
                mController.isDouble= response.optInt("is_bird");
                mController.competionType = response.optInt("game_type");
                // The title is set again after competionType and the name fields change, replacing
                // the one set in initHeader.
                mTVTitle.setText(mController.getTitle());
                mController.teamType = response.optInt("team_type");
                mController.scoreType = response.optInt("score_type");
                gameUrl = response.optString("rule_url");
                // Runs last because updateHeader iterates mController.mScoreUser, which must
                // already hold the new players.
                updateHeader(scoreCups);

                break;
            case ApiClient.GAME_SUBMIT_SCORE:
                Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_set_recorder:
                Bundle b = new Bundle();
                b.putInt("game_id", mController.gameId);
                UIHelper.startActivity(AjustGroupActivity.class, b);
                break;
            case R.id.btn_action:
                commit();
                break;
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;
            default:
                break;
        }
    }

    private boolean checkScores() {
        List<ScoreCup> scoreCups;
        for (int i = 0; i < mController.mScoreUser.size(); i++) {
            scoreCups = mController.mScoreUser.get(i).scoreCupList;
            for (int j = 0; j < scoreCups.size(); j++) {
                if (scoreCups.get(j).score <= 0) {
                    Toast.makeText(this, "请录入完整!", Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }
            }
        }
        return true;
    }

    private void commit() {
        // Sends all scores through the controller without running checkScores, so incomplete cards
        // are saved too.
        mController.saveScore2Server(GameCompetionInputActivity.this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeat events fall through to super. The
        // first back press closes a visible score input panel; the next one closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(mInputLayout.getVisibility()==View.VISIBLE){
                mInputLayout.setVisibility(View.GONE);
                return true;
            }
            AppManager.getAppManager().finishActivity(GameCompetionInputActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateData() {}

    /** Forwards touches to the header scroll view so header and rows scroll together. */
    class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            headSrcrollView.onTouchEvent(event);
            // Returns false after forwarding, so the touched list or header still processes the
            // same event itself.
            return false;
        }

    }
}
