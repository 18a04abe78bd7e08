/*
 * Shows a paged, pull-to-refresh ranking list of golf rounds, filtered by a sub-ranking chosen
 * from one of two drop-down menus, a time tab, a youth tab and a search keyword. Each filter
 * change resets the shared paging state (page and mData) and calls requestData, which builds the
 * request parameters from the current filter fields. parseResponse then reads the reply by its
 * request tag: it fills the header row above the list, may pin the user's own rank at the top, and
 * appends the rows. A slide-in panel copies or shares the link last returned by the server.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewNetRankAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.Rank;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.FourTabLayout;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.cityselect.view.CityPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class NetScoreRankActivity extends BaseActivity {
	private PullToRefreshListView mPullList;

	/**
	 * Rows in display order; index 0 holds the user's own rank when the reply had one, no keyword
	 * was set and the list was empty. Every filter change or pull-down clears it.
	 */
	private List<Rank> mData = new ArrayList<Rank>();
	private ListViewNetRankAdapter mAdapter;

	private String province;
	private List<TeamInfo> teamList;
	private List<Course> courseList;

	private RelativeLayout mMenuLayout;

	private ImageView mBtnBack;
	private ListView commonListView;
	private TextView mTvTitle, mTvRight;
	private EditText mEditText;

	private FourTabLayout tabLayout1, tabLayout2;
	private String[] tab1Titles = new String[] { "今日", "本周", "本月", "本年" };
	private String[] tab2Titles = new String[] { "全部", "U19", "U13", "U10" };

	/**
	 * Starting tab indexes for the two tab bars; they are only read when the bars are set up.
	 */
	private int tab1 = 0;
	private int tab2 = 0;
	/**
	 * Sent as "type". Tab index 0 maps to 0 and any other tab index is shifted up by one, so the
	 * values in use are 0, 2, 3 and 4.
	 */
	private int mTimeType = 0;
	private int mYoungType = 0;
	/**
	 * Zero-based page number; the request asks for itemNumber rows starting at page * itemNumber.
	 */
	private int page = 0;
	private int itemNumber = 20;
	/**
	 * Sub-ranking picked from the drop-down menu (0 to 6, matching the order of the menu labels),
	 * sent as "sub_type" and used by requestData to add filters.
	 */
	private int mIndex = 0;
	private String mKey = "";
	/**
	 * -1 means no course or team is chosen. requestData sends course_id only when it is above 0
	 * and team_id only when it is 0 or more.
	 */
	private int courseId = -1;
	private int teamId = -1;
	/**
	 * 0 when the first sort menu was last opened and 1 for the second. It is sent as "rank_by" and
	 * also passed to the adapter.
	 */
	private int rankType = 0;

	private String shareUrl;
	private String courceName;
	private String teamName;
	private String message;
	private String sharePercent;
	private TextView rankHeader;
	private View headerView;
	private PopupWindow popMenu;
	private SimpleAdapter menuAdapter1, menuAdapter2;
	private ListView popListView;
	private List<Map<String, String>> menuData1, menuData2;
	private LinearLayout mSortLayout1, mSortLayout2;
	private TextView mSort1, mSort2;
	/**
	 * Request code that onActivityResult matches against the course-picker result.
	 */
	private final int SELECT_COURSE_CODE = 1001;
	private String currentProduct;
	private String[] mSubTags1 = { "全国净杆成绩排行", "省市净杆成绩排行", "球会净杆成绩排行", "球队净杆成绩排行",
			"青少年净杆成绩排行", "女子净杆成绩排行", "男子净杆成绩排行" };
	private String[] mSubTags2 = { "全国差点微分排行", "省市差点微分排行", "球会差点微分排行", "球队差点微分排行",
			"青少年差点微分排行", "女子差点微分排行", "男子差点微分排行" };
	private int menuIndex = 0;

	private View.OnClickListener provinceClickListener;
	private View.OnClickListener courseClickListener;
	private View.OnClickListener teamClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.net_score_rank_layout);
		init();
		requestData();
	}

	private void init() {
		mBtnClickListener = new BtnClickListener();
		mTvTitle = ((TextView) findViewById(R.id.tv_title));
		mTvTitle.setText("互联网大赛");
		mBtnBack = ((ImageView) findViewById(R.id.btn_back));
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(mBtnClickListener);
		mTvRight = (TextView) findViewById(R.id.btn_action);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(mBtnClickListener);
		mEditText = (EditText) findViewById(R.id.et_search);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Equal text, such as setText with the current key, returns early so it does not
				// trigger a reload.
				if (mKey.equals(s.toString())) {
					return;
				}
				mData.clear();
				page = 0;
				mKey = s.toString();
				updateTab(mIndex);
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
		mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(
				mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(
				mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(
				mBtnClickListener);
		mMenuLayout.setOnClickListener(mBtnClickListener);

		mPullList = (PullToRefreshListView) findViewById(R.id.rank_list);
		mAdapter = new ListViewNetRankAdapter(this);
		mAdapter.setBtnClickListener(new OnListBtnClickListener() {

			@Override
			public void onBtnClick(int position) {
				// The current liked flag is sent as "op" before it is flipped locally. For
				// example, liked 1 with 5 likes sends op 1, then shows liked 0 with 4 likes,
				// without waiting for the reply.
				Rank rank = mData.get(position);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("op", rank.liked);
				params.put("score_id", rank.scoreId);
				ApiClient.rankNetLike(NetScoreRankActivity.this, params);
				if (rank.liked == 1) {
					rank.liked = 0;
					rank.likeCount--;
				} else {
					rank.liked = 1;
					rank.likeCount++;
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		commonListView = mPullList.getRefreshableView();
		mPullList.setMode(StateModeInfo.Mode.BOTH);
		mPullList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from page 0 with an empty list. Pull-up only advances the
				// page and keeps the rows already shown, so the new page is appended.
				page = 0;
				mData.clear();
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page += 1;
				requestData();
			}
		});
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.rank_header, null);
		// The header row takes list position 0, so data rows start at position 1. It is added
		// before setAdapter, which older platform versions require.
		commonListView.addHeaderView(viewGroup);
		rankHeader = (TextView) viewGroup.findViewById(R.id.rank_header);
		rankHeader.setTextSize(14);
		rankHeader.setVisibility(View.GONE);
		commonListView.setAdapter(mAdapter);
		commonListView.setHeaderDividersEnabled(false);
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header row and positions past mData.size() are footer rows, so
				// only real rows open the like list. Row n maps to mData index n - 1.
				if (position <= 0 || position > mData.size()) {
					return;
				}
				Rank rank = mData.get(position - 1);
				if (rank.likeCount > 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("user_id", rank.userId);
					bundle.putString("user_name", rank.realname);
					bundle.putBoolean("is_net_rank", true);
					UIHelper.startActivity(RankLikeActivity.class, bundle, 0);
				} else {
					Toast.makeText(NetScoreRankActivity.this, "还没有朋友赞TA哦", 0)
							.show();
				}
			}

		});

		provinceClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityPickerDialog picker = new CityPickerDialog(
						NetScoreRankActivity.this,
						new CityPickerDialog.OnCityPikerListener() {

							@Override
							public void onProvicePicker(
									final String pickedProvince) {
								// A reload happens only when a different province is picked;
								// picking the current one again does nothing.
								if (!province.equals(pickedProvince)) {
									province = pickedProvince;
									rankHeader.setText(province);
									updateTab(mIndex);
								}
							}

							@Override
							public void onCityPicker(String pickedCity) {
							}
						}, "");
				picker.show();
			}
		};

		courseClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCourse();
			}
		};

		teamClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getTeamNames is built in teamList order, so the tapped item index maps straight
				// back into teamList.
				new AlertDialog.Builder(NetScoreRankActivity.this,
						R.style.customdialog)
						.setTitle("请选择")
						.setItems(getTeamNames(),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// A team pick reloads the current sub-ranking from page 0
										// without changing mIndex.
										TeamInfo info = teamList.get(which);
										teamId = info.team_id;
										teamName = info.team_name;
										rankHeader.setText(teamName);
										dismissAlertDialog();
										page = 0;
										mData.clear();
										requestData();
									}
								}).setNegativeButton("取消", null).show();
			}
		};

		headerView = findViewById(R.id.tag_layout);
		mSortLayout1 = (LinearLayout) findViewById(R.id.ll_sort1);
		mSortLayout2 = (LinearLayout) findViewById(R.id.ll_sort2);
		mSort1 = (TextView) findViewById(R.id.tv_sort1);
		mSortLayout1.setOnClickListener(mBtnClickListener);
		mSort2 = (TextView) findViewById(R.id.tv_sort2);
		mSortLayout2.setOnClickListener(mBtnClickListener);
		initMenuData();
		initPopMenu();
		initTabLayout();
	}

	private void initTabLayout() {
		tabLayout1 = (FourTabLayout) findViewById(R.id.tab_layout1);
		tabLayout1.setTitles(tab1Titles);
		tabLayout1.setTab(tab1);
		tabLayout1.setCommonTabOnClickListener(new CommonTabOnClickListener() {

			@Override
			public void onItemClick(int index) {
				// Tab 0 keeps 0 and tabs 1 to 3 become 2 to 4. For example, the second tab (index
				// 1) sets mTimeType to 2.
				if (index != 0) {
					index += 1;
				}
				if (mTimeType != index) {
					mTimeType = index;
					updateTab(mIndex);
				}
			}
		});
		tabLayout2 = (FourTabLayout) findViewById(R.id.tab_layout2);
		tabLayout2.setTitles(tab2Titles);
		tabLayout2.setTab(tab2);
		tabLayout2.setCommonTabOnClickListener(new CommonTabOnClickListener() {

			@Override
			public void onItemClick(int index) {
				// Only a changed youth tab reloads; this bar is visible only while mIndex is 4.
				if (mYoungType != index) {
					mYoungType = index;
					updateTab(mIndex);
				}
			}
		});
	}

	private void selectCourse() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "select");
		UIHelper.startActivityForResult(this, QiuChangActivity.class, params,
				SELECT_COURSE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker returns the course as a JSON string under "course". If parsing fails, course
		// stays null and the current ranking is left unchanged.
		if (requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK
				&& data != null) {
			JSONObject course = null;
			try {
				course = new JSONObject(data.getStringExtra("course"));
			} catch (JSONException e) {
			}
			if (course != null) {
				Course course2 = Course.prase(course);
				courseId = course2.courseId;
				courceName = course2.courseName;
				rankHeader.setText(courceName);
				dismissAlertDialog();
				page = 0;
				mData.clear();
				requestData();
			}
		}
	}

	/**
	 * Names come out in the same order as courseList. Returns null rather than an empty array when
	 * there is no list or it is empty.
	 */
	String[] getCourseNames() {
		if (courseList == null || courseList.isEmpty()) {
			return null;
		}
		String[] names = new String[courseList.size()];
		for (int i = 0; i < courseList.size(); i++) {
			names[i] = courseList.get(i).courseName;
		}
		return names;
	}

	String[] getTeamNames() {
		if (teamList == null || teamList.isEmpty()) {
			return null;
		}
		String[] names = new String[teamList.size()];
		for (int i = 0; i < teamList.size(); i++) {
			names[i] = teamList.get(i).team_name;
		}
		return names;
	}

	/**
	 * Central reset for filter changes: it records the sub-ranking, returns to page 0 and gives
	 * the adapter an empty list so old rows vanish before the reply arrives.
	 */
	private void updateTab(int index) {
		mIndex = index;
		page = 0;
		mData.clear();
		mAdapter.setData(new ArrayList<Rank>());
		requestData();
	}

	private int getType() {
		return rankType;
	}

	private void requestData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", mKey);
		// For example, page 2 with itemNumber 20 asks for rows 40 to 59.
		params.put("start", page * itemNumber);
		params.put("count", itemNumber);
		params.put("rank_by", getType());
		params.put("sub_type", mIndex);
		params.put("type", mTimeType);
		// The youth tab bar is hidden for every sub-ranking except 4, and case 4 below makes it
		// visible again.
		if (mIndex != 4) {
			tabLayout2.setVisibility(View.GONE);
		}
		switch (mIndex) {
		case 1:
			// An empty province falls back to 北京.
			if (TextUtils.isEmpty(province)) {
				province = "北京";
			}
			params.put("province", province);
			break;
		case 2:
			// Course and team filters are added only once an id is known; before that the request
			// carries neither id.
			if (courseId > 0) {
				params.put("course_id", courseId);
			}
			break;
		case 3:
			if (teamId >= 0) {
				params.put("team_id", teamId);
			}
			break;
		case 4:
			params.put("is_young", 1);
			params.put("young_type", mYoungType);
			tabLayout2.setVisibility(View.VISIBLE);
			break;
		// Sub-rankings 5 and 6 both send is_female, with the values 1 and 2 respectively.
		case 5:
			params.put("is_female", 1);
			break;
		case 6:
			params.put("is_female", 2);
			break;
		default:
			break;
		}
		// Every filter state goes out through this one call.
		ApiClient.netScoreRankAll(this, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Full display height in pixels, used to size the drop-down so it stops at the bottom of the
	 * screen.
	 */
	private int getScreenHeight() {
		int height = getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
		return height;
	}

	/**
	 * 重写返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and the screen is closed through AppManager, the same way the back
		// button does it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(
						NetScoreRankActivity.this);
				break;
			case R.id.btn_action:
				// The action button toggles the share panel; tapping the panel's own background
				// only closes it.
				if (mMenuLayout.getVisibility() != View.VISIBLE) {
					mMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.menu_panel:
				if (mMenuLayout.getVisibility() == View.VISIBLE) {
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.web_copy:
				ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Nothing is copied and no toast appears until a reply has supplied a link.
				if (shareUrl != null) {
					clip.setText(shareUrl.trim());
					ToastFactory.makeText(getApplicationContext(), "已复制链接").show();
				}
				break;
			case R.id.web_weixin_friend:
				shareToFriend("排行榜", shareUrl, "", 0, "");
				break;
			case R.id.web_weixin_timeline:
				shareToFriend("排行榜", shareUrl, "", 1, "");
				break;
			case R.id.ll_sort1:
				// The first menu switches ranking mode to 0, highlights its label and reuses the
				// single popup with the first menu's adapter.
				rankType = 0;
				mAdapter.setRankType(rankType);
				reserColer();
				mSort1.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter1);
				int[] location = new int[2];
				headerView.getLocationOnScreen(location);
				// The height fills the screen below the tag bar. For example, a 1920-pixel screen
				// with a 100-pixel bar whose top is at y 300 gives 1920 - 200 - 300 = 1420.
				popMenu.setHeight(getScreenHeight() - headerView.getHeight() * 2
						- location[1]);
				popMenu.showAsDropDown(headerView);
				// Records which menu is open, so the popup's item click reads labels from the
				// matching list.
				menuIndex = 0;
				break;
			case R.id.ll_sort2:

				rankType = 1;
				mAdapter.setRankType(rankType);
				reserColer();
				mSort2.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter2);
				int[] location2 = new int[2];
				headerView.getLocationOnScreen(location2);
				popMenu.setHeight(getScreenHeight() - headerView.getHeight() * 2
						- location2[1]);
				popMenu.showAsDropDown(headerView);
				menuIndex = 1;
				break;
			default:
				break;
			}
		}
	}

	private void shareToFriend(final String title, final String link,
			String icon, final int type, final String description) {
		Bitmap thumbBmp = null;
		// An empty icon uses the bundled share.jpg thumbnail; otherwise the bitmap is fetched from
		// the icon string. Callers pass type 0 for the friend button and 1 for the timeline
		// button.
		if (TextUtils.isEmpty(icon)) {
			thumbBmp = BitmapUtility.getImageFromAssetsFile(this, "share.jpg");
		} else {
			thumbBmp = BitmapUtil.GetBitmap(icon, 100);
		}
		WXTool userTool = WXTool.getInstance();
		userTool.init(this);
		userTool.sendReq(this, title, link, thumbBmp, type, description);
	}

	@Override
	public void parseResponse(Request r) {
		JSONObject data = r.getDataJSONObject();
		Rank selfRank;
		List<Rank> tmp = new ArrayList<Rank>();
		// The refresh spinner is stopped before the stale-keyword check, so a dropped reply does
		// not leave it running.
		mPullList.onRefreshComplete();
		// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
		// box are not mixed with older ones.
		if (r.getParam("keyword") != null && !mKey.equals(r.getParam("keyword"))) {
			return;
		}
		// The share link and page title are updated from every reply that passes the keyword
		// check, whatever its tag.
		shareUrl = data.optString("link_url");
		String titleString = data.optString("page_title");
		mTvTitle.setText(titleString);
		selfRank = null;
		switch (r.getRequestTag()) {
		// team rank list
		case ApiClient.TAG_REQ_RANK_BY_TEAM:
			rankHeader.setVisibility(View.VISIBLE);
			// A non-empty message replaces the team name in the header, and tapping it opens
			// profile editing instead of the team chooser.
			message = data.optString("message");
			if (TextUtils.isEmpty(message)) {
				teamName = data.optString("team_name");
				rankHeader.setText(teamName);
				rankHeader.setOnClickListener(teamClickListener);
			} else {
				rankHeader.setText(message);
				rankHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.startActivity(EditUserInfoActivity.class);
					}
				});
			}
			// The team list is stored for the chooser dialog that teamClickListener shows.
			teamList = TeamInfo.praseList(data.optJSONArray("home_team_list"));
			tmp = Rank.praseList(data.optJSONArray("rank_list"));
			JSONObject rankObject2 = data.optJSONObject("self_rank_info");
			// Only admins see the total count in the title, and only when the reply carries it.
			if ((data.optInt("is_admin")) == 1) {
				String number = data.optString("total_count");
				if (!TextUtils.isEmpty(number)) {
					mTvTitle.setText("排行榜(" + number + "人)");
				}
			}
			if (rankObject2 != null) {
				selfRank = Rank.prase(rankObject2);
			}
			// The user's own rank is pinned only on a first load with no keyword, because mData is
			// empty only after a reset.
			if (selfRank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, selfRank);// 这里固定插入第0位
			}
			if (tmp != null && !tmp.isEmpty()) {
				mData.addAll(tmp);
				mAdapter.setData(mData);
			} else {
				mAdapter.notifyDataSetChanged();
				// An empty page steps page back by one, so the next pull-up asks for the same page
				// again instead of skipping it.
				if (page > 0) {
					page -= 1;
				}
			}
			break;
		// province rank list
		case ApiClient.TAG_REQ_RANK_BY_PROVINCE:
			rankHeader.setVisibility(View.VISIBLE);
			message = data.optString("message");
			if (TextUtils.isEmpty(message)) {
				// With no message, tapping the header opens the province picker.
				rankHeader.setOnClickListener(provinceClickListener);
			} else {
				rankHeader.setText(message);
				rankHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.startActivity(EditUserInfoActivity.class);
					}
				});
			}
			tmp = Rank.praseList(data.optJSONArray("rank_list"));
			JSONObject rankObject3 = data.optJSONObject("self_rank_info");
			if ((data.optInt("is_admin")) == 1) {
				String number = data.optString("total_count");
				if (!TextUtils.isEmpty(number)) {
					mTvTitle.setText("排行榜(" + number + "人)");
				}
			}
			if (rankObject3 != null) {
				selfRank = Rank.prase(rankObject3);
			}
			if (selfRank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, selfRank);// 这里固定插入第0位
			}
			if (tmp != null && !tmp.isEmpty()) {
				mData.addAll(tmp);
				mAdapter.setData(mData);
			} else {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page -= 1;
				}
			}
			break;
		// overall rank list
		case ApiClient.TAG_REQ_RANK_ALL:
			// The overall ranking has no header filter to show. Its self-rank entry also supplies
			// sharePercent.
			rankHeader.setVisibility(View.GONE);
			tmp = Rank.praseList(data.optJSONArray("rank_list"));
			JSONObject rankObject4 = data.optJSONObject("self_rank_info");
			if (rankObject4 != null) {
				selfRank = Rank.prase(rankObject4);
				sharePercent = rankObject4.optString("percent");
			}
			if (selfRank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, selfRank);// 这里固定插入第0位
			}
			if (tmp != null && !tmp.isEmpty()) {
				mData.addAll(tmp);
				mAdapter.setData(mData);
			} else {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page -= 1;
				}
			}
			break;
		// course rank list
		case ApiClient.TAG_REQ_RANK_BY_COURSE:
			Log.i("api atuxe", r.getResponseBody());
			rankHeader.setVisibility(View.VISIBLE);
			message = data.optString("message");
			if (TextUtils.isEmpty(message)) {
				// The header keeps its previous text when the reply has no course name.
				courceName = data.optString("course_name");
				if (!StringUtils.isEmpty(courceName)) {
					rankHeader.setText(courceName);
				}
				rankHeader.setOnClickListener(courseClickListener);
			} else {
				rankHeader.setText(message);
				rankHeader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIHelper.startActivity(EditUserInfoActivity.class);
					}
				});
			}
			courseList = Course.praseList(data.optJSONArray("home_course_list"));
			tmp = Rank.praseList(data.optJSONArray("rank_list"));
			JSONObject rankObject5 = data.optJSONObject("self_rank_info");
			// Unlike the other cases, this one clears the rows itself whenever page is 0, so only
			// this reply's rows are shown.
			if (page == 0) {
				mData.clear();
				mAdapter.setData(new ArrayList<Rank>());
			}

			if (rankObject5 != null) {
				selfRank = Rank.prase(rankObject5);
			}
			if (selfRank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, selfRank);// 这里固定插入第0位
			}
			if (tmp != null && !tmp.isEmpty()) {
				mData.addAll(tmp);
				mAdapter.setData(mData);
			} else {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page -= 1;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void showToast(String message) {
		super.showToast(message);
		// Error messages shown through this override also stop the refresh spinner.
		mPullList.onRefreshComplete();
	}

	private void initMenuData() {
		menuData1 = new ArrayList<Map<String, String>>();
		// Each label becomes a one-entry map under "name", which the SimpleAdapters bind to the
		// item text view.
		for (String tag : mSubTags1) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("name", tag);
			menuData1.add(values);
		}
		menuData2 = new ArrayList<Map<String, String>>();
		for (String tag : mSubTags2) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("name", tag);
			menuData2.add(values);
		}
	}

	private void initPopMenu() {
		initMenuData();

		View popView = View.inflate(this, R.layout.popwin_supplier_list, null);
		int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;

		popMenu = new PopupWindow(popView, popupWidth,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popMenu.setOutsideTouchable(true);
		// A background drawable is set so outside touches and Back can dismiss the popup.
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		popMenu.setFocusable(true);
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});

		popListView = (ListView) popView.findViewById(R.id.popwin_supplier_list_lv);
		popView.findViewById(R.id.popwin_supplier_list_bottom)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popMenu.dismiss();
					}
				});
		menuAdapter1 = new SimpleAdapter(this, menuData1,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter2 = new SimpleAdapter(this, menuData2,
				R.layout.item_listview_popwin, new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popMenu.dismiss();
				// The chosen label goes on the open menu's button, and the other button gets its
				// default text back.
				if (menuIndex == 0) {
					currentProduct = menuData1.get(position)
							.get("name");
					mSort1.setText(currentProduct);
					mSort2.setText("差点微分排行");
				} else if (menuIndex == 1) {
					currentProduct = menuData2.get(position)
							.get("name");
					mSort1.setText("净杆成绩排行");
					mSort2.setText(currentProduct);
				}

				// The menu position becomes the new mIndex, so position 2 is the course ranking
				// and 1 is the province ranking. Their header text is set here before the reply
				// arrives.
				if (position == 2) {
					rankHeader.setText("选择球场");
				} else if (position == 1) {
					if (StringUtils.isEmpty(province)) {
						rankHeader.setText("北京");
					}
				}
				updateTab(position);
				Log.d("tag_sort", ":" + mIndex);
			}
		});
	}

	/**
	 * Both sort labels go back to gray; the caller then highlights the one just tapped.
	 */
	private void reserColer() {
		mSort1.setTextColor(Color.parseColor("#5a5959"));
		mSort2.setTextColor(Color.parseColor("#5a5959"));
	}
}
