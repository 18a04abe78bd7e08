/*
 * Shows a paged, searchable and sortable list of golf courses and lets the user mark one as home
 * course or, in "select" mode, pick one and hand it back to the caller. Searches start from the
 * Baidu location callback, from a changed keyword, from a sort choice, from pull-to-refresh, and
 * from onResume when NeedRefresh reports a change. Each search goes through updateSearch to
 * ApiClient, and the reply comes back asynchronously in parseResponse, or in processError on
 * failure. The shared fields page, mKey, mSort, mData and needRefresh carry the state between
 * those calls. The adapter is given mData after every list reply.
 */
package com.tormevel.handicap.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListGameTeamAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QiuChangActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mRightButton;

    private ImageView mBtnBack;

    private TextView mTVTitle;

    private EditText mETSearch;

    private LinearLayout mSortLayout;

    private PullToRefreshListView mList;

    private ListGameTeamAdapter mTeamListAdapter;

    private ListView commonListView;

    /**
     * Zero-based page index; updateSearch turns it into an offset of page * itemNumber, so page 2
     * asks for rows from 40.
     */
    private int page = 0;
    private int itemNumber = 20;
    private String mKey = "";
    private String mSort = "";

    /**
     * Holds the rows shown: a page-0 reply replaces it, later pages append, and the home-course
     * button reorders it in place.
     */
    private List mData = new ArrayList();
    /**
     * Set when the row button is pressed on a course that is already home; the SET_HOME_COURSE
     * reply consumes it to reload page 0.
     */
    private boolean needRefresh = false;

    /**
     * Defaults to "show"; "select" from the intent makes a row tap return the course instead of
     * opening its detail page. It is also passed to the adapter.
     */
    private String action = "show";

    public LocationClient mLocationClient = null;

    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Stays null until a location callback without a criteria error; until then searches carry no
     * coordinates.
     */
    BDLocation currentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the layout has a
        // search box.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.game_team_layout);
        // Must run before initUI, because the adapter is built with the action read here.
        updateData();
        initUI();
        // initUI creates mLocationClient, so it must come before the client is configured here and
        // started in requestLocation.
        initLocation();
        requestLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a reported change the list reloads from page 0; otherwise only the existing rows are
        // redrawn.
        if (NeedRefresh.needRefresh()) {
            page = 0;
            updateSearch();
        } else {
            mTeamListAdapter.notifyDataSetChanged();
        }
    }

    private void updateData() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null && b.containsKey("action")) {
                action = b.getString("action");
            }
        }
    }

    private void initUI() {
        // Created with the application context and given the listener here; initLocation sets its
        // options before requestLocation starts it.
        mLocationClient = new LocationClient(getApplicationContext());
        // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener);
        // 注册监听函数

        mRightButton = (TextView) findViewById(R.id.btn_action);
        mRightButton.setText("排序");
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("球场名录");

        mList = (PullToRefreshListView) this
                .findViewById(R.id.pull_refresh_list_weibo);
        // BOTH allows pull-down to reload and pull-up for the next page; parseResponse narrows
        // this to pull-down only after a short page.
        mList.setMode(StateModeInfo.Mode.BOTH);
        // Hidden until a reply with at least one row arrives.
        mList.setVisibility(View.GONE);
        commonListView = mList.getRefreshableView();
        mTeamListAdapter = new ListGameTeamAdapter(this,
                R.layout.game_team_listitem, action);
        mTeamListAdapter.setOnListBtnClickListener(new OnListBtnClickListener() {

            @Override
            public void onBtnClick(int position) {
                // For a course that is not home, it is marked home locally with op 1 and moved to
                // the top. For example, position 5 is removed and reinserted at 0, and rows 0 to 4
                // shift down. For a course that is already home, op stays 0 and the list is
                // reloaded after the server replies. The request is sent in both cases.
                Course course = (Course) mData.get(position);
                if (course != null) {
                    int op = 0;
                    if (course.isHome == 0) {
                        course.isHome = 1;
                        op = 1;
                        mData.add(0, mData.remove(position));
                    } else {
                        needRefresh = true;
                    }
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("op", op);
                    map.put("course_id", course.courseId);
                    ApiClient.setHomeCourse(QiuChangActivity.this, map);
                }
            }
        });
        commonListView.setAdapter(mTeamListAdapter);

        commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode the course's dataStr goes back as the "course" extra with
                // RESULT_OK and the screen closes; otherwise the same string opens the detail page
                // with request code 1.
                if (action.equals("select")) {
                    Course course = (Course) mData.get(position);
                    Intent intent = new Intent();
                    intent.putExtra("course", course.dataStr.toString());
                    setResult(RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity(
                            QiuChangActivity.this);
                } else {
                    Course course = (Course) mData.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("course", course.dataStr.toString());
                    UIHelper.startActivity(CourseDetailWebViewActivity.class,
                            bundle, 1);
                }
            }
        });
        mList.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // processError undoes this increment if the request fails.
                page++;
                updateSearch();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                updateSearch();
            }
        });

        mETSearch = (EditText) this.findViewById(R.id.et_search);
        mETSearch.clearFocus();
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Unchanged text is ignored. This also stops updateSearch's own setText(mKey) from
                // starting another search.
                if (s.toString().equals(mKey)) {
                    return;
                }
                mKey = s.toString();
                // Emptying mData first means an empty reply for the new keyword hides the list and
                // shows the no-result toast.
                mData.clear();
                page = 0;
                updateSearch();
                // Puts the cursor back at the end of the text.
                mETSearch.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mETSearch.addTextChangedListener(watcher);

        mSortLayout = (LinearLayout) this.findViewById(R.id.ll_sort);
        // Each of the six sort options hides the panel, sets mSort, goes back to page 0 and
        // searches again.
        mSortLayout.findViewById(R.id.tv_sort1).setOnClickListener(this);
        mSortLayout.findViewById(R.id.tv_sort2).setOnClickListener(this);
        mSortLayout.findViewById(R.id.tv_sort3).setOnClickListener(this);
        mSortLayout.findViewById(R.id.tv_sort4).setOnClickListener(this);
        mSortLayout.findViewById(R.id.tv_sort5).setOnClickListener(this);
        mSortLayout.findViewById(R.id.tv_sort6).setOnClickListener(this);
    }

    /**
     * Sets high-accuracy mode, gcj02 coordinates and a 1000 ms scan span. The listener stops the
     * client after its first callback, so normally only one fix is used per start.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("gcj02");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(1000);
        ///可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        option.setIgnoreKillProcess(false);
        //可选，设置stop时是否不杀死定位服务进程

        option.SetIgnoreCacheException(false);
        //可选，设置是否收集Crash信息，默认收集，即参数为false

        option.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false

        mLocationClient.setLocOption(option);
    }

    /**
     * Starts location, whose callback triggers the search, and shows the base activity's
     * network-loading indicator.
     */
    private void requestLocation() {
        mLocationClient.start();
        showNetLoading();
    }

    /**
     * Sends start = page * itemNumber and count = itemNumber, so page 3 asks for rows 60 to 79.
     * Keyword and sort are always sent; latitude and longitude are sent only once a fix is stored.
     * The reply arrives later in parseResponse or processError.
     */
    private void updateSearch() {

        // Writing mKey back into the box is a no-op for the watcher, because the text then equals
        // mKey.
        mETSearch.setText(mKey);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("start", page * itemNumber);
        map.put("count", itemNumber);
        if (currentLocation != null) {
            map.put("latitude", currentLocation.getLatitude());
            map.put("longitude", currentLocation.getLongitude());
        }
        map.put("keyword", mKey);
        map.put("sort", mSort);

        ApiClient.getCourseList(this, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sort1:
                mSortLayout.setVisibility(View.GONE);
                mSort = "name";
                page = 0;
                updateSearch();
                break;
            case R.id.tv_sort2:
                mSortLayout.setVisibility(View.GONE);
                mSort = "distance";
                page = 0;
                updateSearch();

                break;
            case R.id.tv_sort3:
                mSortLayout.setVisibility(View.GONE);
                mSort = "id";
                page = 0;
                updateSearch();
                break;
            case R.id.tv_sort4:
                mSortLayout.setVisibility(View.GONE);
                mSort = "course_rating";
                page = 0;
                updateSearch();
                break;
            case R.id.tv_sort5:
                mSortLayout.setVisibility(View.GONE);
                mSort = "slope_rating";
                page = 0;
                updateSearch();
                break;
            case R.id.tv_sort6:
                mSortLayout.setVisibility(View.GONE);
                mSort = "user_score";
                page = 0;
                updateSearch();
                break;
            case R.id.btn_action:
                // The action button toggles the sort panel between visible and gone.
                if (mSortLayout.getVisibility() != View.VISIBLE)
                    mSortLayout.setVisibility(View.VISIBLE);
                else {
                    mSortLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;
        }

    }

    @Override
    public void parseResponse(Request request) {
        switch (request.getRequestTag()) {
            // course list
            case ApiClient.GET_COURSELIST:
                // The refresh indicator is ended before any early return, so a dropped or empty
                // reply does not leave it spinning.
                mList.onRefreshComplete();
                // A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
                // box are not mixed with older ones.
                if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
                    return;
                }
                JSONObject data = request.getDataJSONObject();
                List<Course> list = Course.praseList(data
                        .optJSONArray("course_list"));
                // An empty reply hides the list and shows a toast only when nothing is held yet;
                // on a later page it just returns and leaves the current rows and mode.
                if (list == null || list.size() < 1) {
                    if (mData != null && mData.size() < 1) {
                        mList.setVisibility(View.GONE);
                        Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
                                .show();
                    }
                    return;
                }
                // Shows the server's total in the title, for example 球场名录(57).
                if (data.has("course_count")) {
                    int totalCount = data.optInt("course_count");
                    mTVTitle.setText("球场名录" + "(" + totalCount + ")");
                }
                // Page 0 replaces the rows and later pages append, so a pull-down reload drops the
                // rows that were loaded by paging.
                if (page == 0) {
                    mData = list;
                } else {
                    mData.addAll(list);
                }
                // A page shorter than itemNumber is taken as the last one. For example, 13 rows
                // against 20 turns pull-up off, while a full 20 keeps both directions.
                if (list.size() < itemNumber) {
                    mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    mList.setMode(StateModeInfo.Mode.BOTH);
                }
                if (mData.size() > 0) {
                    mList.setVisibility(View.VISIBLE);
                } else {
                    mList.setVisibility(View.GONE);
                }
                mTeamListAdapter.setData(mData);
                break;
            // set home course
            case ApiClient.SET_HOME_COURSE:
                // After a home-course change, the list is reloaded from page 0 if an already-home
                // course was pressed; otherwise the rows are redrawn, showing the course that was
                // already moved to the top.
                if (needRefresh) {
                    page = 0;
                    updateSearch();
                    needRefresh = false;
                } else {
                    mTeamListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.GET_COURSELIST) {
            mList.onRefreshComplete();
            // The guard keeps page from going below 0, for example when a page-0 reload fails.
            if (page > 0) {
                page--;
            }
        }
        // The base class still decides how the error is reported and what is returned.
        return super.processError(request);
    }

    /**
     * Picks GPS when it is enabled, otherwise the network provider, and returns that provider's
     * last known fix, which can be null. With neither provider enabled it shows a toast and
     * returns null.
     */
    private Location getCurrentLocation() {
        LocationManager locationManager = (android.location.LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        String key = "";
        if (providers.contains(android.location.LocationManager.GPS_PROVIDER)) {
            key = android.location.LocationManager.GPS_PROVIDER;
        } else if (providers
                .contains(android.location.LocationManager.NETWORK_PROVIDER)) {
            key = android.location.LocationManager.NETWORK_PROVIDER;
        } else {
            Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
            return null;
        }
        return locationManager.getLastKnownLocation(key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key (repeat count 0) closes the screen through
        // AppManager and is consumed; all other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * On a criteria error it shows a toast asking the user to turn on location and searches
     * without coordinates. Otherwise it stores the fix and searches with it. In both cases it
     * stops the client, so each start gives one callback.
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeCriteriaException) {
                Toast.makeText(QiuChangActivity.this, "请确认手机定位已打开！", Toast.LENGTH_SHORT).show();
                updateSearch();
            } else {
                currentLocation = location;
                updateSearch();
            }
            mLocationClient.stop();
        }

    }

}
