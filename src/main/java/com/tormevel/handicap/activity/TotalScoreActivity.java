/*
 * Records a round's total strokes together with a chosen witness and submits them. Course and
 * round details come from the launching intent, which onCreate stores. The witness comes back from
 * SearchUserActivity through onActivityResult and is kept in userId. submitScore checks both,
 * builds the request map and calls ApiClient.submitTotalScore. parseResponse then opens the score
 * detail page, clears the saved score draft and closes this screen.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class TotalScoreActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBtnBack;
    private TextView  mTVTitle;
    private TextView  mBtnAction;

    private EditText etTotal;
    private TextView btnSubmit;
    private TextView tvWitness;
    private ImageView btnDelete;

    /**
     * Request code for the witness search, matched again in onActivityResult.
     */
    private static final int SELECT_USER_CODE = 101;

    /**
     * Witness user id; while it is null or empty there is no witness, and submitting is blocked.
     */
    private String userId;

    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_score_layout);
        initUI();
        // Kept so the round details can be read again at submit time and once more when the reply
        // arrives.
        intent = getIntent();
    }

    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("总杆录入");

        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mBtnAction.setVisibility(View.INVISIBLE);
        mBtnAction.setOnClickListener(this);
        etTotal = (EditText) findViewById(R.id.et_total);

        btnSubmit = (TextView) findViewById(R.id.btn_submit_total);
        tvWitness = (TextView) findViewById(R.id.tv_select_witness);
        findViewById(R.id.select_witness).setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnDelete = (ImageView) findViewById(R.id.icon_delete);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(TotalScoreActivity.this);
                break;
            case R.id.select_witness:
                gotoSelectUser();
                break;
            case R.id.btn_submit_total:
                submitScore();
                break;
            default:
                break;
        }
    }

    private void submitScore() {
        String score = etTotal.getText().toString();
        // The score text is neither trimmed nor parsed, so any non-empty text, spaces included,
        // passes and is sent as a string.
        if (TextUtils.isEmpty(score)) {
            showToast("请输入总杆数");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            showToast("请选择见证人");
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        // Missing extras fall back to null strings and zero numbers; for example, an absent
        // course_rating is sent as 0.0.
        map.put("date_played", intent.getStringExtra("date_played"));
        map.put("course_id", intent.getIntExtra("course_id", 0));
        map.put("cup_group_id", intent.getIntExtra("cup_group_id", 0));
        map.put("tee_name", intent.getStringExtra("tee_name"));
        map.put("slope_rating", intent.getIntExtra("slope_rating", 0));
        map.put("course_rating", intent.getDoubleExtra("course_rating", 0.0));
        map.put("total_score", score);
        // observer_id carries the witness chosen in onActivityResult.
        map.put("observer_id", userId);
        ApiClient.submitTotalScore(this, map);
    }

    @Override
    public void parseResponse(Request r) {
        JSONObject jsonObject = r.getDataJSONObject();
        // A reply without a JSON data object is ignored, whatever its tag.
        if (jsonObject == null) return;
        switch (r.getRequestTag()) {
            // Tag 603 is the total-score reply. The detail page receives the date_played that was
            // sent.
            case ApiClient.SCORE_SUMBIT_TOTAL:
                String url = jsonObject.optString("score_url");
                // optInt gives 0 when score_id is missing from the reply.
                int id = jsonObject.optInt("score_id");
                Bundle data = new Bundle();
                data.putString("url", url);
                data.putInt("score_id", id);
                data.putString("date_played", intent.getStringExtra("date_played"));
                data.putInt("course_id", intent.getIntExtra("course_id", 0));

                UIHelper.startActivity(ScoreDetailWebViewActivity.class, data, 0);

                // The local draft is reset the same way as the settings cache clear, to an empty
                // score and id -1, before this screen closes.
                SharedPrefHelper.saveScore("");
                SharedPrefHelper.saveScoreId(-1);
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                AppManager.getAppManager().finishActivity(TotalScoreActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(TotalScoreActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void gotoSelectUser() {
        Intent i = new Intent();
        Bundle b = new Bundle();
        // is_main is set to false in the extras; the chosen user comes back through
        // onActivityResult with SELECT_USER_CODE.
        b.putBoolean("is_main", false);
        i.putExtras(b);
        i.setClass(this, SearchUserActivity.class);
        startActivityForResult(i, SELECT_USER_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SELECT_USER_CODE:
                // A cancelled search or a null result intent leaves the current witness unchanged.
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    } else {
                        Bundle bundle = data.getExtras();
                        // Reads user_name and user_id from the result extras; the name is shown
                        // and the id is kept for submitting.
                        String userName = bundle.getString("user_name");
                        userId = bundle.getString("user_id");
                        tvWitness.setText(userName);
                        // The arrow icon becomes a delete icon. Its click clears the witness,
                        // restores the arrow and then removes its own handler, so the icon does
                        // nothing until another user is chosen.
                        btnDelete.setImageResource(R.drawable.parter_delete);
                        btnDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty id makes submitScore reject again until a new witness
                                // is picked.
                                userId = "";
                                tvWitness.setText("选择见证人");
                                btnDelete.setImageResource(R.drawable.icon_right_arrow);
                                btnDelete.setOnClickListener(null);
                            }
                        });
                    }
                }
                break;
        }
    }
}
