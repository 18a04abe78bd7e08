/*
 * Lets the user pick partners from one team's member list and stores them in a selection
 * controller chosen by the "from" extra ("competion", "handicap", "round" or "game"). onCreate
 * reads the extras, builds the views, then sends the first member request. parseResponse fills the
 * list page by page and adds each returned member not yet selected to the controller, keeping
 * userSet in step. The back button and back key deselect every listed member before closing, while
 * the action button returns to the screen that matches mFrom. A dialog can also quick-register a
 * new user, who is added before the screen closes.
 */
package com.tormevel.handicap.activity.competion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.competion.multi.CreateRoundActivity;
import com.tormevel.handicap.activity.game.CreateGameActivity;
import com.tormevel.handicap.activity.golf.GolfTeamSearchResultActivity;
import com.tormevel.handicap.adapter.competion.ListAddPartenerAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.controller.IAddUserController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.fragment.CreateUserDialog;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 从球队邀请合作者
 *
 */
public class ImportPartenerActivity extends BaseActivity implements
        View.OnClickListener, CreateUserDialog.DialogFragmentDataImp, IAddPartenerActivity {

    private PullToRefreshListView mList;

    /**
     * Caller kind from the "from" extra; it picks the controller in updateData and the return
     * screen in onClick.
     */
    private String mFrom;

    /**
     * Page size: each member request asks for this many rows, and a shorter reply marks the last
     * page.
     */
    private static final int itemNumber = 10;

    private ListAddPartenerAdapter mLVCommonUserAdapter;

    private TextView mBtnAction;

    private TextView mBtnSearch;

    private EditText mETSearch;

    private TextView mTvTitle;

    /** 邀请好友 */
    private View mBtnInvite;

    private ImageView mBtnBack;

    /**
     * Ids of the selected users, seeded from the controller's list in updateData and kept current
     * by addUser and removewUser; contain and getUserSize read it.
     */
    public Set<String> userSet;

    private List<User> mCommonUserData = new ArrayList<User>();

    /**
     * Zero-based page index; the request offset is itemNumber * page.
     */
    private int page = 0;

    /**
     * Selection cap returned by getLimitCount; unbounded except for the "handicap" caller, which
     * sets 4.
     */
    private int limit = Integer.MAX_VALUE;

    /**
     * Team id and name from the extras; the id is sent with each member request, and both are
     * stamped on every HoleUser that addUser builds.
     */
    private int teamId;

    private String teamName;

    /**
     * Search keyword; updateSearch turns an empty one into "" before sending it.
     */
    private String mKey;

    private int lastCount = 0;

    /**
     * Selected entries as returned by the controller; removewUser scans them to find the object to
     * pass to removeUser.
     */
    private List<HoleUser> seletedUsers;

    /**
     * Selection store for the current caller; it stays null when "from" is missing or matches none
     * of the four values.
     */
    private IAddUserController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_partener_layout);
        // Order matters: updateSearch needs teamId from updateData and needs mList and mETSearch
        // from initUI.
        updateData();
        initUI();
        updateSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateData() {
        Intent mIntent = getIntent();
        if (mIntent == null) {
            return;
        }
        Bundle bundle = mIntent.getExtras();

        if (bundle != null && bundle.containsKey("from")) {
            mFrom = bundle.getString("from");
            // Each "from" value picks one singleton controller; only "handicap" also caps the
            // selection at 4.
            if ("competion".equals(bundle.getString("from"))) {
                mController = CompetionController.getInstance();
            }
            if ("handicap".equals(bundle.getString("from"))) {
                mController = GameController.getInstance();
                limit = 4;
            }
            if ("round".equals(bundle.getString("from"))) {
                mController = RoundController.getInstance();
            }
            if ("game".equals(bundle.getString("from"))) {
                mController = GameCompetionController.getInstance();
            }

        }

        if (mController != null) {
            seletedUsers = mController.getUser();
        }

        if (bundle != null) {
            teamId = bundle.getInt("team_id");
            teamName = bundle.getString("team_name");
        }

        // userSet is built only when the controller supplied a list; its keys are each entry's
        // userId, so repeated ids collapse into one.
        if (seletedUsers != null) {
            userSet = new HashSet<String>();

            for (int i = 0; i < seletedUsers.size(); i++) {
                userSet.add(seletedUsers.get(i).userId);
            }
        }
    }

    @Override
    public boolean contain(String user) {
        return userSet.contains(user);
    }

    @Override
    public void removewUser(String user) {
        // Only ids already in userSet are searched for. The first HoleUser with a matching userId
        // goes back to the controller, the id is dropped, and the title is recounted.
        if (userSet.contains(user)) {
            for (int i = 0; i < seletedUsers.size(); i++) {
                if (seletedUsers.get(i).userId.equals(user)) {
                    mController.removeUser(seletedUsers.get(i));
                    userSet.remove(user);
                    updateTitle();
                    break;
                }
            }
        }
    }

    private void updateTitle() {
        // For example, 3 selected members give "已选(3)人".
        mTvTitle.setText("已选(" + getSelectedCount() + ")人");
    }

    /**
     * Counts only the loaded members whose id is selected, so selections outside this list are not
     * shown; 10 rows with 4 selected ids give 4.
     */
    private int getSelectedCount() {
        int sc = 0;

        for (User sub : mCommonUserData) {
            if (contain(sub.userId)) {
                sc++;
            }
        }

        return sc;
    }

    @Override
    public void addUser(User userData) {
        // Copies the User into a new HoleUser, mapping realName to userName and stamping this
        // screen's team. The handicap is normalised before the user goes to the controller and
        // userSet.
        HoleUser user = new HoleUser();
        user.userId = userData.userId;
        user.userName = userData.realName;
        user.cardNo = userData.cardNo;
        user.handicap = userData.handicap;
        user.handicapT = userData.handicapT;
        user.handicapD = userData.handicapD;
        user.handicapIndex = userData.handicapIndex;
        user.gender = userData.gender;
        user.face = userData.face;
        user.city = userData.city;
        user.teamId = teamId;
        user.teamName = teamName;
        fixHandicap(user);

        mController.addUser(user);
        userSet.add(userData.userId);
        updateTitle();
    }

    /**
     * Unless handicapT is "NH", it replaces handicap and is converted into handicapIndex, so
     * "12.4" gives 12.4. A conversion exception is only printed, and by then handicap has already
     * been overwritten.
     */
    private void fixHandicap(HoleUser user) {
        try {
            if (user != null && !"NH".equals(user.handicapT)) {
                user.handicap = user.handicapT;
                user.handicapIndex = Double.valueOf(user.handicapT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateSearch() {
        if (StringUtils.isEmpty(mKey)) {
            mKey = "";
        }

        // Both pull directions are re-enabled before every request; parseResponse narrows this to
        // pull-down only once a short page arrives.
        mList.setMode(StateModeInfo.Mode.BOTH);
        mETSearch.setText(mKey);

        // The offset is itemNumber * page, so page 2 asks for 10 rows starting at row 20.
        ApiClient.getTeamMemberList(this, teamId, itemNumber * page,
                itemNumber, mKey);
        showNetLoading();
    }

    private void initUI() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mBtnSearch = (TextView) findViewById(R.id.btn_search);
        mBtnSearch.setOnClickListener(this);

        mBtnAction = (TextView) findViewById(R.id.btn_action);
        // The action button reads "完成" and returns to the caller's screen.
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setText("完成");
        mBtnAction.setOnClickListener(this);

        mETSearch = (EditText) findViewById(R.id.et_search);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // This runs while no members are loaded, so the title starts at 0.
        updateTitle();

        mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
        ListView refreshableView = mList.getRefreshableView();
        mList.setMode(StateModeInfo.Mode.BOTH);
        mLVCommonUserAdapter = new ListAddPartenerAdapter(this,
                mCommonUserData, R.layout.add_partner_listitem);
        mLVCommonUserAdapter
                .setBtnClickListener(new OnListBtnClickListener() {
                    @Override
                    public void onBtnClick(int index) {
                        if (mCommonUserData != null) {
                            mCommonUserData.get(index);
                        }
                    }
                });
        refreshableView.setAdapter(mLVCommonUserAdapter);
        // The list stays hidden until a reply with rows arrives.
        mList.setVisibility(View.GONE);
        // Pull-up requests the next page. Pull-down restarts at page 0, and parseResponse then
        // replaces the rows instead of appending them.
        mList.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                page++;
                updateSearch();
            }

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                page = 0;
                updateSearch();
            }
        });

        mBtnInvite = findViewById(R.id.btn_invite);
        mBtnInvite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // Deselects each member in the loaded list, undoing the automatic additions made
                // by parseResponse, then closes.
                if (mCommonUserData != null) {
                    for (User sub : mCommonUserData) {
                        removewUser(sub.userId);
                    }
                }
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.btn_action:
                // Returns to CreateRoundActivity for "round" and CreateGameActivity for "game".
                // Every other caller, including "competion" and "handicap", goes to
                // MainCompetionActivity.
                if ("round".equals(mFrom)) {
                    AppManager.getAppManager().backToPage(CreateRoundActivity.class);
                } else if ("game".equals(mFrom)) {
                    AppManager.getAppManager().backToPage(CreateGameActivity.class);
                } else {
                    AppManager.getAppManager().backToPage(MainCompetionActivity.class);
                }
                break;

            case R.id.btn_search:
                // A new search clears the rows and restarts from page 0, so old results are not
                // mixed with new ones.
                if (StringUtils.isEmpty(mETSearch.getText().toString())) {
                    mKey = "";
                } else {
                    mKey = mETSearch.getText().toString();
                }
                mCommonUserData.clear();
                mLVCommonUserAdapter.notifyDataSetChanged();
                page = 0;
                updateSearch();
                break;
            case R.id.btn_invite:
                showInviteDialog();
                break;

            case R.id.btn_import:
            {
                // Opens team search in import mode and forwards mFrom.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_import", true);
                bundle.putString("from", mFrom);
                UIHelper.startActivity(GolfTeamSearchResultActivity.class, bundle);
            }
            break;
        }
    }

    private void showInviteDialog() {
        // Any dialog already shown under the same tag is removed first, so only one invite dialog
        // exists at a time.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogFragment");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        CreateUserDialog dialog = CreateUserDialog.newInstance();
        dialog.show(fragmentTransaction, "dialogFragment");
    }

    @Override
    public void parseResponse(Request request) {
        hideSoftkeboard();
        // Every response ends the pull indicator, whichever request it answers.
        mList.onRefreshComplete();
        int tag = request.getRequestTag();
        switch (tag) {
            case ApiClient.TEAM_MEMBER_LIST: {

                List<User> datas = User.parseUsers(request.getDataJSONObject());
                // An empty page leaves the loaded rows untouched; only when nothing is loaded at
                // all is the list hidden and the no-results toast shown.
                if (datas == null || datas.size() < 1) {
                    if (mCommonUserData != null && mCommonUserData.size() < 1) {
                        mList.setVisibility(View.GONE);
                        Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
                                .show();
                    }
                    return;
                }

                // Page 0 replaces the rows with the reply, and later pages append to them. In both
                // cases each member not yet in userSet is added to the selection, so loading a
                // page selects every member on it.
                if (page == 0) {
                    mCommonUserData.clear();
                    mCommonUserData = datas;
                    mList.setAdapter(mLVCommonUserAdapter);

                    for (User user : datas) {
                        if (!contain(user.userId)) {
                            addUser(user);
                        }
                    }
                } else {
                    for (User user : datas) {
                        mCommonUserData.add(user);
                        if (!contain(user.userId)) {
                            addUser(user);
                        }
                    }
                }

                // A page shorter than itemNumber, for example 7 of 10, means there are no more
                // rows, so pull-up is switched off.
                if (datas.size() < itemNumber) {
                    mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    mList.setMode(StateModeInfo.Mode.BOTH);
                }

                if (mCommonUserData.size() > 0) {
                    mList.setVisibility(View.VISIBLE);
                } else {
                    mList.setVisibility(View.GONE);
                }

                // The adapter is handed the current list object, because page 0 swaps
                // mCommonUserData for the parsed list.
                mLVCommonUserAdapter.setData(mCommonUserData);
                mLVCommonUserAdapter.notifyDataSetChanged();
            }
            break;
            case ApiClient.FAST_REGISTER: {

                // A quick-registered user is added with this screen's team stamped on, and the
                // screen closes at once.
                User user = User.parse(request.getDataJSONObject());
                if (user != null) {
                    addUser(user);
                    AppManager.getAppManager().finishActivity(this);
                }
            }
            break;
        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.TEAM_MEMBER_LIST) {
            mList.onRefreshComplete();
            if (page > 0) {
                page--;
            }
        }
        return super.processError(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Behaves like the back button on the first press; repeats from a held key go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mCommonUserData != null) {
                for (User sub : mCommonUserData) {
                    removewUser(sub.userId);
                }
            }
            AppManager.getAppManager().finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResult(String user, int sex, String account) {
        hideSoftkeboard();

        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("account", account);
        params.put("user_name", user);
        params.put("sex", sex);

        ApiClient.fastRegister(this, params);
    }

    @Override
    public int getUserSize() {
        // Counts every selected id, including ids not in this team's list, unlike the title count.
        return userSet.size();
    }

    @Override
    public int getLimitCount() {
        return limit;
    }
}
