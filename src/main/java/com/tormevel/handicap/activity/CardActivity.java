/*
 * Shows the signed-in member's handicap card in landscape and fills it from the card-info reply.
 * The tier read from SharedPrefHelper picks the card artwork, and ApiClient.getCardInfo's reply
 * comes back through parseResponse into updateUI. updateUI writes up to one score per cell into
 * the score TextViews gathered in initUI. A tap on the root view closes the card, and a long press
 * offers sharing or saving an image drawn from that same root view.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.CardScore;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.MemberTypeTextView;
import com.tormevel.handicap.widget.crop.CropUtil;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvExpDate, mTvHandicapIndex, mTvUpateDate, tvName, tvEnglishName, tvCardNo, tvLevel;
    private MemberTypeTextView memberTypeTextView;
    private LinearLayout mLlScoreLayout;
    /**
     * Score cells in row order, filled by initUI and written by updateUI; 20 is only the starting
     * capacity and the list grows if the layout has more cells.
     */
    List<TextView> views = new ArrayList<>(20);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.card_layout);
        // initUI must run before requestData, because updateUI writes into the fields and views
        // list that initUI fills.
        initUI();
        requestData();

        findViewById(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getAppManager().finishActivity(CardActivity.this);
            }
        });

        findViewById(R.id.root_view).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Item positions matter: 0 and 1 go straight to shareToFriend as its share type,
                // and 2 saves the image.
                new AlertDialog.Builder(CardActivity.this, R.style.dialog)
                        .setTitle("请选择")
                        .setItems(new String[]{"发送给朋友", "分享朋友圈", "保存到相册"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 2) {
                                    saveCard();
                                } else {
                                    shareToFriend(which);
                                }
                                dismissAlertDialog();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                // Returning true consumes the long press, so the root view's click listener, which
                // closes the activity, does not also fire.
                return true;
            }
        });
    }

    private void initUI() {
        mTvExpDate = (TextView) findViewById(R.id.tv_exp_date);
        mTvHandicapIndex = (TextView) findViewById(R.id.tv_handicap_index);
        mTvUpateDate = (TextView) findViewById(R.id.tv_update_date);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLevel = (TextView) findViewById(R.id.tv_level);
        tvEnglishName = (TextView) findViewById(R.id.tv_englishname);
        tvCardNo = (TextView) findViewById(R.id.tv_card_no);
        memberTypeTextView = (MemberTypeTextView) findViewById(R.id.tv_member_type);

        mLlScoreLayout = (LinearLayout) findViewById(R.id.ll_scores);
        // Starts at index 1, so child 0 of ll_scores contributes no cells; only LinearLayout rows
        // are scanned. Cells are added row by row, left to right. With two cells per row, the
        // third score (index 2) lands in the first cell of the second scanned row.
        for (int i = 1; i < mLlScoreLayout.getChildCount(); i++) {
            ViewGroup group = (ViewGroup) mLlScoreLayout.getChildAt(i);
            if (group instanceof LinearLayout) {
                for (int j = 0; j < group.getChildCount(); j++) {
                    View child = group.getChildAt(j);
                    if (child instanceof TextView) {
                        views.add((TextView) child);
                    }

                }
            }
        }
        ImageView cardLogo = (ImageView) findViewById(R.id.card_logo);
        memberTypeTextView.setMemberType(SharedPrefHelper.getMemberType());

        //类型 3-银卡，4-金卡，其他-铜卡
        QMUIRadiusImageView bg = (QMUIRadiusImageView) findViewById(R.id.image_card_bg);
        // Only the silver and gold constants get their own artwork; any other member type,
        // including unknown values, falls through to the copper card.
        if (SharedPrefHelper.getMemberType() == NetConsts.MEMBER_TYPE_SILVER) {
            bg.setImageResource(R.drawable.card_silver_bg);
            bg.setBorderColor(Color.parseColor("#999999"));
            cardLogo.setImageResource(R.drawable.card_sillver_logo);
        } else if (SharedPrefHelper.getMemberType() == NetConsts.MEMBER_TYPE_GOLD) {
            bg.setImageResource(R.drawable.card_gold_bg);
            bg.setBorderColor(Color.parseColor("#ffa403"));
            cardLogo.setImageResource(R.drawable.card_golden_logo);
        } else {
            bg.setImageResource(R.drawable.card_copper_bg);
            bg.setBorderColor(Color.parseColor("#cccccc"));
            cardLogo.setImageResource(R.drawable.cgahandicap_logo);
        }

        // After five seconds btn_share is hidden, if the layout has one and the activity is not
        // closing. INVISIBLE keeps its space, so the card does not reflow.
        mLlScoreLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                View v = findViewById(R.id.btn_share);
                if (v != null && !isFinishing()) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }, 5000);

    }

    private void requestData() {
        // The card request sends an empty parameter map; the reply arrives later in parseResponse
        // under GET_CARD_INFO.
        HashMap<String, Object> map = new HashMap<String, Object>();
        ApiClient.getCardInfo(this, map);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

    }

    private void saveCard() {

        // Drawing and writing the JPEG happen off the UI thread; the toast and gallery update are
        // posted back with runOnUiThread, since they touch UI.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                View view = findViewById(R.id.root_view);
                Bitmap bitmap = createViewBitmap(view);
                // The millisecond timestamp gives each save its own file name under DCIM/handicap,
                // so earlier saves are not overwritten.
                String fileName = "card" + System.currentTimeMillis() + ".jpg";
                final String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/handicap/" + fileName;
                CropUtil.makeTempFile(bitmap, path);

                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(CardActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
                        // 保存图片后通知相册更新
                        updateGallery(path);
                    }
                });
            }
        });

        thread.start();
    }

    @Override
    public void parseResponse(Request request) {
        // Only the card-info reply is handled; replies with other tags are ignored here.
        if (request.getRequestTag() == ApiClient.GET_CARD_INFO) {
            updateUI(request.getDataJSONObject());
        }
    }

    private void updateUI(JSONObject json) {
        if (json == null) {
            return;
        }

        // optJSONObject and optString do not throw: a missing "handicap" object skips the whole
        // block, and a missing key reads as an empty string.
        JSONObject handicapJson = json.optJSONObject("handicap");
        if (handicapJson != null) {
            tvName.setText(handicapJson.optString("real_name") + " " + handicapJson.optString("duan_level"));
            tvName.setText(handicapJson.optString("real_name"));
            // The level label is shown and made clickable only when duan_level is non-empty. Its
            // click opens BigPhotoActivity with NavigateActivity.duanUrl only if that shared
            // static URL is set.
            if (!TextUtils.isEmpty(handicapJson.optString("duan_level"))) {
                tvLevel.setText(handicapJson.optString("duan_level"));
                tvLevel.setVisibility(View.VISIBLE);
                tvLevel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String duanUrl = NavigateActivity.duanUrl;
                        if (!TextUtils.isEmpty(duanUrl)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("photo_url", duanUrl);
                            UIHelper.startActivity(BigPhotoActivity.class, bundle);
                        }
                    }
                });
            }
            tvEnglishName.setText(handicapJson.optString("english_name"));
            tvCardNo.setText(handicapJson.optString("card_no"));
            mTvHandicapIndex.setText(handicapJson.optString("handicap"));
            mTvUpateDate.setText(handicapJson.optString("update_date"));
            mTvExpDate.setText(handicapJson.optString("invalid_date"));
        }

        List<CardScore> scores = null;
        try {
            // getJSONArray throws when "score_list" is missing or not an array; scores then stays
            // null and no cell is touched.
            scores = CardScore.praseList(json.getJSONArray("score_list"));
        } catch (JSONException e) {
        }
        if (scores != null && !scores.isEmpty()) {
            // The loop is bounded by both lists. With 25 scores and 20 cells, only the first 20
            // appear; with 3 scores, cells 3 onward keep whatever text they already had.
            for (int i = 0; i < scores.size() && i < views.size(); i++) {
                CardScore score = scores.get(i);
                StringBuilder sb = new StringBuilder();
                sb.append(score.datePlayed);
                // A score with used == 1 gets a trailing asterisk, so a total of 82 renders as
                // bold "82*". Html.fromHtml turns the markup into styled text between the played
                // date and the course flag.
                if (score.used == 1) {
                    sb.append(" <font color='#000000'> <b>" + score.totalScore + "*</b> <font> ");
                } else {
                    sb.append(" <font color='#000000'> <b>" + score.totalScore + "</b> <font> ");
                }
                sb.append(score.courseFlag);
                views.get(i).setText(Html.fromHtml(sb.toString()));
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event closes the card through AppManager; repeats from a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(CardActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void shareToFriend(int type) {
        // WXTool is a shared instance, re-initialised with this activity on every share. The image
        // is drawn from root_view at its current size.
        WXTool wxTool = WXTool.getInstance();
        wxTool.init(this);
        View view = findViewById(R.id.root_view);
        Bitmap bitmap = createViewBitmap(view);
        wxTool.sharePic(bitmap, type);
    }

    /**
     * 创建图片
     *
     * @param v 需要转bitmap的view
     * @return 创建的bitmap
     */
    public Bitmap createViewBitmap(View v) {
        // Uses the view's laid-out size. Before layout, width or height is 0 and
        // Bitmap.createBitmap throws IllegalArgumentException. At ARGB_8888 each pixel takes 4
        // bytes, so a 1920×1080 view needs about 8.3 MB.
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.draw(c);

        return bmp;
    }

}
