/*
 * Shows the net-score rankings of an online golf contest in a pull-to-refresh list, with five tabs
 * (whole country, province, club, youth, women) and five time spans chosen from a dialog. A change
 * of tab, span, keyword, province or course resets the page counter and the list, then calls
 * requestData, which builds the query and picks the ApiClient call. parseResponse appends the
 * returned rows to mData, which the adapter displays; on an unfiltered first page it puts the
 * user's own row first. The page counter, tab index, keyword, rankType and mData are shared by all
 * these paths. A top-right menu copies a link or shares through WXTool, with a title built from
 * rankType.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewNetRankAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.Rank;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.FiveTabLayout;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.cityselect.view.CityPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one list, mData, for whichever tab is showing. Its index 0 may hold the user's own rank,
 * and list position p maps to mData index p - 1 because of the header view.
 */
public class NetRankActivity extends BaseActivity {

    private TextView mTvTitle, mTvRight, rankHeader;
    private ImageView mBtnBack;
    private RelativeLayout mMenuLayout;
    private FiveTabLayout mThreeTabLayout;
    private ListViewNetRankAdapter mAdapter;
    private PullToRefreshListView mPullList;
    private ListView commonListView;
    private EditText mEditText;
    private TextView mTvType;

    /**
     * The order matches mIndex: indexes 0 to 4 select the cases in requestData, so reordering
     * these titles changes which request each tab sends.
     */
    private String[] tabs = new String[]{"全国", "省市", "球会", "青少年", "女子"};

    /**
     * Zero-based page counter. requestData turns it into a start offset of page times itemNumber,
     * so page 2 asks for rows 40 to 59.
     */
    private int page = 0;
    private int itemNumber = 20;// 每次加载记录数量
    /**
     * Tab index 0 to 4. updateTab sets it, and it also decides whether the share button is
     * visible.
     */
    private int mIndex = 0;// 用来区分不同的类别
    /**
     * Set to the box text on each keyword change; parseResponse drops any reply whose keyword
     * differs from it.
     */
    private String mKey = "";// 查询关键词
    /**
     * A value of -1 means no course has been picked yet, and requestData then sends no course_id
     * for the club tab.
     */
    private int courseId = -1;
    private String message;
    /**
     * Set only from the self rank info in the whole-country reply, and used in the share text.
     */
    private String sharePercent;

    /**
     * Request code matched in onActivityResult for the course picker.
     */
    private final int SELECT_COURSE_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_rank_layout);
        init();
        // The first load uses tab 0, rankType 0, an empty keyword and page 0.
        requestData();
    }

    /**
     * Province queried by the province tab, filled from the province reply or from the city
     * picker.
     */
    private String province;
    private String courceName;
    /**
     * Link sent when sharing. It is set from link_url in the whole-country reply, and that is the
     * only tab that shows the share button.
     */
    private String shareUrl;

    private void init() {
        // One listener serves the back, share, type and menu views; BtnClickListener switches on
        // the view id.
        mBtnClickListener = new BtnClickListener();
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setText("互联网大赛");
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(mBtnClickListener);
        mTvRight = (TextView) findViewById(R.id.btn_action);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(mBtnClickListener);

        mTvType = (TextView) findViewById(R.id.tv_type);
        mTvType.setOnClickListener(mBtnClickListener);

        mEditText = (EditText) findViewById(R.id.et_search);
        // Each text change restarts the list from page 0 with the new keyword, so several requests
        // may be in flight at once.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (mKey.equals(s))
                    return;
                mData.clear();
                page = 0;
                mKey = s.toString();
                requestData();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
        mThreeTabLayout = (FiveTabLayout) findViewById(R.id.tab_layout);
        mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(mBtnClickListener);
        // Tapping the panel outside its buttons hides it again, through the menu_panel case.
        mMenuLayout.setOnClickListener(mBtnClickListener);
        mThreeTabLayout.setTitles(tabs);
        mThreeTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int index) {
                updateTab(index);

            }
        });
        mPullList = (PullToRefreshListView) findViewById(R.id.rank_list);
        mAdapter = new ListViewNetRankAdapter(this);
        // Sends the current liked value as op, then flips liked and likeCount locally. Example:
        // liked 1 with likeCount 5 sends op 1 and leaves liked 0, likeCount 4. The row is redrawn
        // when the like reply arrives.
        mAdapter.setBtnClickListener(new OnListBtnClickListener() {
            @Override
            public void onBtnClick(int position) {
                Rank rank = mData.get(position);
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("op", rank.liked);
                map.put("score_id", rank.scoreId);
                ApiClient.rankNetLike(NetRankActivity.this, map);
                if (rank.liked == 1) {
                    rank.liked = 0;
                    rank.likeCount--;
                } else {
                    rank.liked = 1;
                    rank.likeCount++;
                }
            }
        });
        commonListView = mPullList.getRefreshableView();
        // BOTH lets a pull down reload page 0 and a pull up load the next page.
        mPullList.setMode(StateModeInfo.Mode.BOTH);
        mPullList
                .setOnRefreshListener(new OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Clearing before the request lets the self rank row return at index 0,
                        // because parseResponse adds it only to an empty list.
                        page = 0;
                        mData.clear();
                        requestData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // If this page comes back empty, parseResponse steps page back, so the
                        // next pull up asks for the same offset again.
                        page++;
                        requestData();
                    }
                });

        ViewGroup headerView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.rank_header, null);

        // This header takes list position 0, which the item click handler allows for.
        commonListView.addHeaderView(headerView);

        rankHeader = (TextView) headerView.findViewById(R.id.rank_header);
        // Hidden until a province or course reply shows it.
        rankHeader.setVisibility(View.GONE);

        commonListView.setAdapter(mAdapter);
        commonListView.setHeaderDividersEnabled(false);
        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. Position 3, for example, opens the link of mData index
                // 2.
                if (position < 1)
                    return;
                Rank rank = mData.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putString("url", rank.linkUrl);
                UIHelper.startActivity(WebViewActivity.class, bundle, 0);
            }
        });


        // The province reply puts this on the header when the server sends no message.
        provinceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityPickerDialog cityPickerDialog = new CityPickerDialog(
                        NetRankActivity.this,
                        new CityPickerDialog.OnCityPikerListener() {
                            @Override
                            public void onProvicePicker(String title) {
                                // Only a different province reloads the current tab; picking the
                                // same one leaves the list as it is. Only the province level is
                                // used, and city picks do nothing.
                                if (!province.equals(title)) {
                                    province = title;
                                    rankHeader.setText(province);
                                    updateTab(mIndex);
                                }
                            }

                            @Override
                            public void onCityPicker(String title) {

                            }

                        }, "");
                cityPickerDialog.show();
            }
        };

        // The course reply puts this on the header when a course name comes back.
        courseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCourse();
            }
        };
    }

    private View.OnClickListener provinceClickListener;
    private View.OnClickListener courseClickListener;

    /**
     * Opens the course list in select mode. The pick comes back through onActivityResult under
     * SELECT_COURSE_CODE.
     */
    private void selectCourse() {
        Map<String, String> extras = new HashMap<>();
        extras.put("action", "select");
        UIHelper.startActivityForResult(this, QiuChangActivity.class, extras, SELECT_COURSE_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                JSONObject courseObj = null;
                try {
                    // The course arrives as a JSON string extra. If it does not parse, courseObj
                    // stays null and the list is left unchanged.
                    courseObj = new JSONObject(data.getStringExtra("course"));
                } catch (JSONException e) {

                }
                if (courseObj != null) {
                    Course course = Course.prase(courseObj);
                    courseId = course.courseId;
                    courceName = course.courseName;
                    rankHeader.setText(courceName);
                    // A new course starts its list afresh from the first page.
                    dismissAlertDialog();
                    page = 0;
                    mData.clear();
                    requestData();
                }

            }
        }
    }

    /**
     * Returns the names of the home courses from the last course reply, in list order, or null
     * when there are none.
     */
    String[] getCourseNames() {
        if (courseList == null || courseList.isEmpty()) return null;

        String[] names = new String[courseList.size()];
        for (int i = 0; i < courseList.size(); i++) {
            Course course = courseList.get(i);
            names[i] = course.courseName;
        }
        return names;
    }


    /**
     * 更新排行榜
     *
     * @param index
     */
    private void updateTab(int index) {
        // Resets paging and the list for the given tab. The adapter gets an empty list so the old
        // rows vanish before the reply arrives. The span dialog and the province picker call this
        // with the current tab to reload it.
        mIndex = index;
        page = 0;
        mData.clear();

        mAdapter.setData(new ArrayList<Rank>());
        requestData();
        // The share button shows only on tab 0, whose reply supplies shareUrl and sharePercent.
        if (mIndex == 0)
            mTvRight.setVisibility(View.VISIBLE);
        else
            mTvRight.setVisibility(View.INVISIBLE);
    }

    private List<Rank> mData = new ArrayList<Rank>();
    /**
     * Each index equals a rankType value, which is sent as type and also chooses the share title.
     */
    private String[] types = new String[]{"今日净杆成绩排行榜", "昨日净杆成绩排行榜", "本周净杆成绩排行榜", "本月净杆成绩排行榜", "年度净杆成绩排行榜"};
    private int rankType = 0;

    /**
     * Builds the common query (keyword, start, count, type) and picks the call by tab. Tabs 3 and
     * 4 reuse the whole-country call with is_young or is_female set to 1. Example: tab 1 on page 1
     * with a province set sends start 20, count 20 and the province.
     */
    private void requestData() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("keyword", mKey);
        map.put("start", page * itemNumber);
        map.put("count", itemNumber);
        map.put("type", rankType);
        switch (mIndex) {
            case 0:
                ApiClient.netRankAll(this, map);
                break;
            case 1:
                // An empty or unset province is left out of the query.
                if (!TextUtils.isEmpty(province))
                    map.put("province", province);
                ApiClient.netRankByProvince(this, map);
                break;
            case 2:
                if (courseId >= 0) {
                    map.put("course_id", courseId);
                }
                ApiClient.netRankByCourse(this, map);
                break;
            case 3:
                map.put("is_young", 1);
                ApiClient.netRankAll(this, map);
                break;
            case 4:
                map.put("is_female", 1);
                ApiClient.netRankAll(this, map);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and the activity is finished through AppManager instead of by the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles clicks for back, the share toggle, the menu panel, the type picker and the three
     * share items.
     */
    class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    AppManager.getAppManager().finishActivity(NetRankActivity.this);
                    break;
                case R.id.btn_action:
                    // Toggles the share menu between shown and gone.
                    if (mMenuLayout.getVisibility() != View.VISIBLE)
                        mMenuLayout.setVisibility(View.VISIBLE);
                    else
                        mMenuLayout.setVisibility(View.GONE);
                    break;
                case R.id.menu_panel:
                    if (mMenuLayout.getVisibility() == View.VISIBLE) {
                        mMenuLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_type:
                    AlertDialog.Builder builder = new AlertDialog.Builder(NetRankActivity.this, R.style.customdialog);
                    builder.setTitle("请选择")
                            .setItems(types, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which runs from 0 to 4, so it indexes types and becomes the
                                    // new rankType before the current tab reloads.
                                    mTvType.setText(types[which]);
                                    rankType = which;
                                    updateTab(mIndex);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                case R.id.web_copy:
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies NavigateActivity.rankUrl, not the shareUrl taken from the reply.
                    cmb.setText(NavigateActivity.rankUrl.trim());
                    ToastFactory.makeText(getApplicationContext(),
                            "已复制链接").show();
                    break;
                case R.id.web_weixin_friend:
                    // Flag 0 sends to a friend and 1 to the timeline. Both buttons pass an empty
                    // image URL, so the asset picture is used.
                    shareToFriend("", 0);
                    break;
                case R.id.web_weixin_timeline:
                    shareToFriend("", 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a title for the current span, then sends the title, shareUrl, picture and text
     * through WXTool.
     */
    private void shareToFriend(final String imageUrl, final int mFlag) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Calendar calendar;
        String title = "网络排行榜";
        String content = "";
        switch (rankType) {
            case 0://今日

                title = sdf.format(new Date()) + "网络大赛排行榜";
                content = "我在差点系统全国网络大赛中打败了" + sharePercent + "的球友，不服来战!";
                break;

            case 1://昨日
                calendar = Calendar.getInstance();
                // Steps back one day; Calendar carries the change across month and year ends.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                title = sdf.format(calendar.getTime()) + " 网络大赛排行榜";
                content = "我在差点系统全国网络大赛中打败了" + sharePercent + "的球友，不服来战!";
                break;
            case 2://本周
                calendar = Calendar.getInstance();
                // The week number follows the week rules of the default locale.
                int week = calendar.get(Calendar.WEEK_OF_YEAR);
                title = calendar.get(Calendar.YEAR) + "年第" + week + "周网络大赛排行榜";
                content = "我在差点系统全国网络大赛中打败了" + sharePercent + "的球友，不服来战!";
                break;
            case 3://本月
                calendar = Calendar.getInstance();
                // MONTH is zero-based, so March gives 2 + 1 = 3.
                title = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月网络大赛排行榜";
                content = "我在差点系统全国网络大赛中打败了" + sharePercent + "的球友，不服来战!";
                break;

            case 4:
                calendar = Calendar.getInstance();
                title = calendar.get(Calendar.YEAR) + "年度网络大赛排行榜";
                content = "我在差点系统全国网络大赛中打败了" + sharePercent + "的球友，不服来战!";
                break;
            // Any other rankType keeps the default title and empty text.
            default:
                break;
        }

        Bitmap bmp = null;
        if (TextUtils.isEmpty(imageUrl)) {
            // An empty imageUrl uses share.jpg from assets; otherwise the picture is loaded from
            // the URL.
            bmp = BitmapUtility.getImageFromAssetsFile(this, "share.jpg");
        } else
            bmp = BitmapUtil.GetBitmap(imageUrl, 100);
        WXTool wxTool = WXTool.getInstance();
        // The tool is set up with this activity before each send.
        wxTool.init(this);
        wxTool.sendReq(this, title, shareUrl, bmp, mFlag, content);
    }

    private List<Course> courseList;

    /**
     * Handles each API reply by its tag. The three rank tags follow one pattern: update the header
     * and the count, put the self rank first on an unfiltered first page, then append the rows.
     */
    @Override
    public void parseResponse(Request request) {
        JSONObject dataJson = request.getDataJSONObject();
        Rank rank = null;
        // Runs before the keyword check, so the pull indicator stops even for a reply that is
        // dropped.
        mPullList.onRefreshComplete();
        // A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
        // box are not mixed with older ones; the like reply carries no keyword.
        if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
            return;
        }
        switch (request.getRequestTag()) {
            case ApiClient.TAG_REQ_RANK_ALL:
                rankHeader.setVisibility(View.GONE);
                List<Rank> rankList = Rank.praseList(dataJson.optJSONArray("rank_list"));
                JSONObject selfRankInfo = dataJson.optJSONObject("self_rank_info");
                // shareUrl and sharePercent come only from this reply, which is why sharing is
                // offered only on tab 0.
                shareUrl = dataJson.optString("link_url");
                int totalcount = dataJson.optInt("total_count");
                // Shows the span with the total; a total_count of 128 on the weekly span gives
                // 本周净杆成绩排行榜(128人).
                mTvType.setText(types[rankType] + "(" + totalcount + "人)");
                if (selfRankInfo != null) {
                    sharePercent = selfRankInfo.optString("percent");
                }
                if (selfRankInfo != null)
                    rank = Rank.prase(selfRankInfo);

                // The self rank goes in only when the list is empty and no keyword is set, so
                // later pages and searches never repeat it.
                if (rank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
                    mData.add(0, rank);
                }

                if (null != rankList && !rankList.isEmpty()) {
                    mData.addAll(rankList);
                    mAdapter.setData(mData);
                } else {
                    mAdapter.notifyDataSetChanged();
                    if (page > 0)
                        page--;
                }
                break;
            case ApiClient.TAG_REQ_RANK_BY_PROVINCE:
                rankHeader.setVisibility(View.VISIBLE);
                message = dataJson.optString("message");
                // A non-empty message replaces the province title. Tapping it then opens the user
                // info editor instead of the province picker.
                if (!TextUtils.isEmpty(message)) {
                    rankHeader.setText(message);
                    rankHeader.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UIHelper.startActivity(EditUserInfoActivity.class);

                        }
                    });
                } else {
                    // Without a message, the reply's province becomes the queried province, so the
                    // next request sends it.
                    province = dataJson.optString("province");
                    rankHeader.setText(province);
                    rankHeader.setOnClickListener(provinceClickListener);
                }

                rankList = Rank.praseList(dataJson.optJSONArray("rank_list"));
                selfRankInfo = dataJson.optJSONObject("self_rank_info");
                totalcount = dataJson.optInt("total_count");
                mTvType.setText(types[rankType] + "(" + totalcount + "人)");


                if (selfRankInfo != null)
                    rank = Rank.prase(selfRankInfo);

                if (rank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
                    mData.add(0, rank);
                }

                if (null != rankList && !rankList.isEmpty()) {
                    mData.addAll(rankList);
                    mAdapter.setData(mData);
                } else {
                    mAdapter.notifyDataSetChanged();
                    if (page > 0)
                        page--;
                }

                break;
            case ApiClient.TAG_REQ_RANK_BY_COURSE:
                rankHeader.setVisibility(View.VISIBLE);
                courceName = dataJson.optString("course_name");
                // When no course name comes back, the header keeps its old text and its old tap
                // handler.
                if (!TextUtils.isEmpty(courceName)) {
                    rankHeader.setText(courceName);
                    rankHeader.setOnClickListener(courseClickListener);
                }

                // Stored for getCourseNames.
                courseList = Course.praseList(dataJson.optJSONArray("home_course_list"));

                rankList = Rank.praseList(dataJson.optJSONArray("rank_list"));
                selfRankInfo = dataJson.optJSONObject("self_rank_info");

                totalcount = dataJson.optInt("total_count");
                mTvType.setText(types[rankType] + "(" + totalcount + "人)");

                if (selfRankInfo != null)
                    rank = Rank.prase(selfRankInfo);

                if (null != rank && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
                    mData.add(0, rank);
                }

                if (null != rankList && !rankList.isEmpty()) {
                    mData.addAll(rankList);
                    mAdapter.setData(mData);
                } else {
                    mAdapter.notifyDataSetChanged();
                    if (page > 0)
                        page--;
                }
                break;
            // onBtnClick already applied the like to the row, so this only redraws it.
            case ApiClient.TAG_REQ_RANK_LIKE_OP://点赞
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Also ends the pull indicator whenever a toast is shown.
     */
    @Override
    public void showToast(String message) {
        super.showToast(message);
        mPullList.onRefreshComplete();
    }
}
