/*
 * Scoring-passcode screen with two paths into competition scoring. On creation it requests the
 * recorder list (PWD_INIT) and shows it. Tapping a row loads that row's game and group into the
 * CompetionController singleton, then opens score input. Typing a passcode and checking it
 * (CHECK_PWD) opens the group list for the game the server returns. mData is shared between the
 * list reply and the row click.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.AllGroupListActivity;
import com.tormevel.handicap.activity.competion.CompetionInputActivity;
import com.tormevel.handicap.adapter.competion.ScoreRecordAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Recoder;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CheckPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBtnBack;
    private TextView mTvTitle, mBtnRight, mBtnCheck;
    private EditText mEtCheck;
    private ListView mListView;
    private ScoreRecordAdapter mAdapter;
    private List<Recoder> mData = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_pwd);
        updateData();
        // The adapter is created in initUI before pwdInit is sent, so the PWD_INIT reply has
        // mAdapter to update.
        initUI();
        ApiClient.pwdInit(this);
    }

    private void updateData() {
        getIntent();
    }

    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("记分口令");

        mBtnRight = (TextView) findViewById(R.id.btn_action);
        // The share button is hidden with INVISIBLE, so it still holds its place in the title bar.
        mBtnRight.setVisibility(View.INVISIBLE);
        mBtnRight.setText("分享");
        mBtnRight.setOnClickListener(this);

        mEtCheck = (EditText) findViewById(R.id.et_check);
        mBtnCheck = (TextView) findViewById(R.id.btn_check);
        mBtnCheck.setOnClickListener(this);
        mAdapter = new ScoreRecordAdapter(this);


        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index is used directly on mData, so mData must stay in the same order as
                // the adapter's list; parseResponse passes the same list to both.
                Recoder recoder = mData.get(i);
                // release() is called before getInstance(), and gameId and groupNo are then set on
                // the instance getInstance() returns.
                CompetionController.release();
                CompetionController.getInstance().gameId = recoder.game_id;
                CompetionController.getInstance().groupNo = recoder.group_no;
                UIHelper.startActivity(CompetionInputActivity.class);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(CheckPwdActivity.this);
                break;

            case R.id.btn_check:
                // The passcode is trimmed first, so whitespace-only input counts as empty: the
                // toast is shown and no request goes out.
                String code = mEtCheck.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入口令!");
                    return;
                }
                ApiClient.checkPwd(this, code);
                break;
        }
    }

    @Override
    public void parseResponse(Request request) {
        JSONObject resultJson = request.getDataJSONObject();
        switch (request.getRequestTag()) {
            case ApiClient.CHECK_PWD: {
                // A reply without a data object does nothing.
                if (resultJson == null) return;


                // optInt yields 0 when game_id is missing. from_check marks AllGroupListActivity
                // as entered through this passcode check.
                int game_id = resultJson.optInt("game_id");
                Bundle bundle = new Bundle();
                bundle.putInt("game_id", game_id);
                bundle.putBoolean("from_check", true);
                UIHelper.startActivity(AllGroupListActivity.class, bundle);
            }
            break;
            case ApiClient.PWD_INIT: {
                if (resultJson == null) return;
                mData.clear();
                // mData is replaced by the newly parsed list, which becomes the list both the
                // adapter and the row-click handler read.
                mData = Recoder.praseList(resultJson.optJSONArray("recorder_list"));
                mAdapter.updateData(mData);
            }
            break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through AppManager on the first key event only; held-key repeats
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(CheckPwdActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
