/*
 * Shows a paged golf handicap leaderboard with a search box, a choice of scope (nationwide,
 * province, course, team, youth, women, men), three sort buttons and a share menu. All of these
 * write into shared fields: keyword, page, sort index and scope index, plus the chosen province,
 * course and team. requestData turns those fields into one query for ApiClient.rankAll.
 * parseResponse reads each reply by its request tag, appends the rows to mData and hands that list
 * to the adapter. Every action that changes a filter resets page to 0 and clears mData before it
 * asks again, because replies only ever append.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.tormevel.handicap.adapter.ListViewRankAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.Rank;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.cityselect.view.CityPickerDialog;

import org.json.JSONObject;

public class MainRankActivity extends BaseActivity {

	private TextView mTvTitle;
	private ImageView mBtnBack;
	private TextView mTvRight;
	private EditText mEditText;

	private RelativeLayout mMenuLayout;

	private PullToRefreshListView mPullList;
	private ListView commonListView;
	private ListViewRankAdapter mAdapter;

	/**
	 * Rows shown in the list. The user's own entry may sit at index 0, then each page's rows are
	 * appended in order. The adapter receives this same list through setData.
	 */
	private List<Rank> mData = new ArrayList<Rank>();

	/**
	 * Zero-based page number. requestData turns it into the start offset; for example, page 2 with
	 * 20 rows per page asks for rows from 40.
	 */
	private int page = 0;
	private int itemNumber = 20;
	/**
	 * Text view inside the list header. It is hidden for the nationwide reply and shown for
	 * province, course and team replies, where it carries the scope name or a server message.
	 */
	private TextView rankHeader;
	/**
	 * Set from the popup position through updateTab. The value 0 to 6 is sent as sub_type and
	 * picks the extra filter in requestData.
	 */
	private int mIndex = 0; // 该页面上边导航数据，从0开始
	private String mKey = ""; // 搜索的关键字
	/**
	 * A value of -1 means no course has been chosen, so requestData leaves out course_id until one
	 * is picked in the course dialog.
	 */
	private int courseId = -1;
	/**
	 * A value of -1 means no team has been chosen, so team_id is left out of the query.
	 */
	private int teamId = -1;
	private List<Course> courseList;
	private List<TeamInfo> teamList;
	private String province;
	private String courceName;
	private String teamName;
	/**
	 * Link used by copy and share. It comes from the last reply's link_url, or
	 * NavigateActivity.rankUrl when that is empty, and stays null until the first reply arrives.
	 */
	private String shareUrl;
	/**
	 * Index of the sort button last tapped, 0 to 2. getType maps it to the server's type value,
	 * and the adapter is told about it too.
	 */
	private int rankType = 0;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_rank_layout);

		// init builds the views and listeners that the reply handling touches, so it has to run
		// before the first request. That first request loads page 0, nationwide, with the first
		// sort.
		init();

		requestData();
	}

	/****
	 * 初始化
	 *******/
	private void init() {
		// One listener serves the back button, the share menu, the menu panel and the three sort
		// buttons, dispatching on the view id.
		mBtnClickListener = new BtnClickListener();

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("排行榜");
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnBack.setOnClickListener(mBtnClickListener);
		mTvRight = (TextView) findViewById(R.id.btn_action);
		mTvRight.setVisibility(View.VISIBLE);
		mTvRight.setOnClickListener(mBtnClickListener);

		mEditText = (EditText) findViewById(R.id.et_search);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				if (mKey.equals(s)) {
					return;
				}
				// A changed keyword starts a new search: rows are cleared and paging restarts, so
				// results for different keywords are never mixed in one list.
				mData.clear();
				page = 0;

				mKey = s.toString();
				requestData();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// Share panel toggled by the title's right button. A tap on the panel itself hides it
		// again.
		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
		mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(
				mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(
				mBtnClickListener);
		mMenuLayout.findViewById(R.id.web_weixin_timeline)
				.setOnClickListener(mBtnClickListener);
		mMenuLayout.setOnClickListener(mBtnClickListener);

		mPullList = (PullToRefreshListView) findViewById(R.id.rank_list);

		mAdapter = new ListViewRankAdapter(this);
		mAdapter.setBtnClickListener(new OnListBtnClickListener() {
			@Override
			public void onBtnClick(int position) {
				// Here the position indexes mData directly, with no header offset. Positions past
				// the end are ignored.
				if (position > mData.size() - 1) {
					return;
				}
				Rank r = mData.get(position);
				HashMap<String, Object> params = new HashMap<String, Object>();
				// op carries the liked state before the toggle below; for example, liked 1 sends
				// op 1, then the row becomes 0 with one like fewer.
				params.put("op", r.liked);
				params.put("user_id", r.userId);
				ApiClient.rankLike(MainRankActivity.this, params);

				// The row is flipped locally without waiting for a reply, and notifyDataSetChanged
				// redraws it.
				if (r.liked == 1) {
					r.liked = 0;
					r.likeCount--;
				} else {
					r.liked = 1;
					r.likeCount++;
				}

				mAdapter.notifyDataSetChanged();
			}
		});

		commonListView = mPullList.getRefreshableView();
		// Both directions are enabled: pulling down reloads from page 0, pulling up loads the next
		// page.
		mPullList.setMode(StateModeInfo.Mode.BOTH);
		mPullList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				mData.clear();
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is advanced before the request. parseResponse steps it back if that
				// page comes back empty, so the next pull-up asks for the same offset again.
				page++;
				requestData();
			}
		});

		// The header sits at list position 0, which is why the item click handler subtracts one
		// from the position.
		View v = LayoutInflater.from(this).inflate(R.layout.rank_header, null);
		commonListView.addHeaderView((ViewGroup) v);
		rankHeader = (TextView) v.findViewById(R.id.rank_header);
		rankHeader.setVisibility(View.GONE);

		commonListView.setAdapter(mAdapter);
		commonListView.setHeaderDividersEnabled(false);
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position 0 is the header, so rows are 1 to mData.size(); for example,
						// position 3 maps to mData.get(2).
						if (position > 0 && position <= mData.size()) {
							Rank rank = mData.get(position - 1);
							// The likes list opens only when someone has liked the row; otherwise
							// a short toast is shown.
							if (rank.likeCount > 0) {
								Bundle bundle = new Bundle();
								bundle.putInt("user_id",
										rank.userId);
								bundle.putString("user_name",
										rank.realname);
								UIHelper.startActivity(RankLikeActivity.class,
										bundle, 0);
							} else {
								Toast.makeText(MainRankActivity.this, "还没有朋友赞TA哦",
										Toast.LENGTH_SHORT).show();
							}

						}
					}

				});

		// parseResponse attaches one of these three listeners to rankHeader, matching the scope of
		// the reply that arrived, so a header tap opens the matching picker.
		provinceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new CityPickerDialog(MainRankActivity.this, new CityPickerDialog.OnCityPikerListener() {
					@Override
					public void onProvicePicker(String s) {
						// Picking the province already shown does nothing. A different one reloads
						// the current tab through updateTab, which clears rows and resets paging.
						if (!province.equals(s)) {
							province = s;
							rankHeader.setText(s);
							updateTab(mIndex);
						}
					}

					@Override
					public void onCityPicker(String s) {

					}
				}, "").show();
			}
		};

		courseClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainRankActivity.this, R.style.customdialog);
				builder.setTitle("请选择")
						.setItems(getCourseNames(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which indexes courseList in the same order
										// getCourseNames built the labels, so the tapped label
										// maps back to its Course.
										Course course = courseList.get(which);
										courseId = course.courseId;
										courceName = course.courseName;
										rankHeader.setText(courceName);
										dismissAlertDialog();
										// A new course reloads the list from page 0.
										page = 0;
										mData.clear();
										requestData();
									}
								}).setNegativeButton("取消", null).show();
			}
		};

		teamClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainRankActivity.this, R.style.customdialog);
				builder.setTitle("请选择")
						.setItems(getTeamNames(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										TeamInfo teamInfo = teamList
												.get(which);
										// Same as the course case: the tapped index picks the
										// TeamInfo, and the list reloads from page 0.
										teamId = teamInfo.team_id;
										teamName = teamInfo.team_name;
										rankHeader.setText(teamName);
										dismissAlertDialog();
										page = 0;
										mData.clear();
										requestData();
									}
								}).setNegativeButton("取消", null).show();
			}
		};

		// Sort bar that the popup menu is anchored under and sized against.
		headerView = findViewById(R.id.tag_layout);

		mSortLayout1 = (LinearLayout) findViewById(R.id.ll_sort1);
		mSortLayout2 = (LinearLayout) findViewById(R.id.ll_sort2);
		mSortLayout3 = (LinearLayout) findViewById(R.id.ll_sort3);

		mSort1 = (TextView) findViewById(R.id.tv_sort1);
		mSortLayout1.setOnClickListener(mBtnClickListener);
		mSort2 = (TextView) findViewById(R.id.tv_sort2);
		mSortLayout2.setOnClickListener(mBtnClickListener);
		mSort3 = (TextView) findViewById(R.id.tv_sort3);
		mSortLayout3.setOnClickListener(mBtnClickListener);

		initMenuData();
		initPopMenu();
	}

	/**
	 * Returns labels in courseList order so a dialog index maps back to the same Course. Returns
	 * null when no course list has arrived or it is empty.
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

	/**
	 * Returns labels in teamList order for the team dialog. Returns null when the list is missing
	 * or empty.
	 */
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

	private View.OnClickListener provinceClickListener;// 省
	private View.OnClickListener courseClickListener;// 球场
	private View.OnClickListener teamClickListener;// 球队

	/**
	 * Switches scope. It resets page and rows and gives the adapter an empty list so the old rows
	 * vanish before the new reply, then requests.
	 */
	private void updateTab(int idx) {
		mIndex = idx;
		page = 0;
		mData.clear();
		mAdapter.setData(new ArrayList<Rank>());
		requestData();
	}

	// 把排序按钮的序号换成接口的 type 值
	private int getType() {
		// Maps the first sort button (rankType 0) to type 2, the second to 0 and the third to 3.
		// Any other value falls back to 0.
		if (rankType == 0) {
			return 2;
		} else if (rankType == 1) {
			return 0;
		} else if (rankType == 2) {
			return 3;
		}
		return 0;
	}

	/**
	 * Builds the query only from the shared fields. Callers that change a filter must reset page
	 * and clear mData first, because replies append.
	 */
	private void requestData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", mKey);
		// Offset is page times page size; page 0 gives 0, page 3 gives 60.
		params.put("start", page * itemNumber);
		params.put("count", itemNumber);
		params.put("type", getType());
		// sub_type is always sent. The switch below only adds the extra filter that the scope
		// needs.
		params.put("sub_type", mIndex);

		switch (mIndex) {
		case 0: // 全国
			break;
		case 1: // 省级
			// The province is sent only once known, either from the picker or from an earlier
			// province reply.
			if (!TextUtils.isEmpty(province)) {
				params.put("province", province);
			}
			break;
		case 2: // 本球场
			// course_id is left out while courseId is still -1.
			if (courseId >= 0) {
				params.put("course_id", courseId);
			}
			break;
		case 3: // 本球队
			if (teamId >= 0) {
				params.put("team_id", teamId);
			}
			break;
		case 4: // 青少年
			params.put("is_young", 1);
			break;
		case 5: // 女子
			params.put("is_female", 1);
			break;
		case 6: // 男子
			params.put("is_female", 2);
			break;
		}

		ApiClient.rankAll(this, params);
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
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The back key closes the screen through AppManager and returns true, so default handling
		// does not run as well.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			AppManager.getAppManager().finishActivity(MainRankActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Receives the sort bar's on-screen x and y, used to size the popup.
			int screenPosition[]=new int[2];
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(MainRankActivity.this);
				break;
			case R.id.btn_action:
				if (mMenuLayout.getVisibility() != View.VISIBLE) {
					mMenuLayout.setVisibility(View.VISIBLE);
				} else {
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.web_copy:
				// Before any reply shareUrl is null, so copy does nothing.
				if (shareUrl == null) {
					break;
				}
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(shareUrl.trim());

				ToastFactory.makeText(MainRankActivity.this.getApplicationContext(), "已复制链接").show();
				break;
			case R.id.web_weixin_friend:
				// Argument 0 is used for the friend button and 1 for the timeline button. shareUrl
				// goes in as content and the target URL is empty.
				shareToFriend("排行榜", shareUrl, "", 0, "");
				break;
			case R.id.web_weixin_timeline:
				shareToFriend("排行榜", shareUrl, "", 1, "");
				break;
			case R.id.menu_panel:
				if (mMenuLayout.getVisibility() == View.VISIBLE) {
					mMenuLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.ll_sort1:
				// A sort button only records rankType, recolors the labels and opens its menu. The
				// list reloads only when a menu item is picked. menuIndex tells the item handler
				// which menu is open.
				rankType = 0;
				mAdapter.setRankType(rankType);
				reserColer();
				mSort1.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter1);
				headerView.getLocationOnScreen(screenPosition);
				// The popup fills the space below the sort bar, less one more bar height; for
				// example, a 1920 px screen, 100 px bar and bar top at 300 gives 1920 - 200 - 300
				// = 1420 px.
				popMenu.setHeight(getScreenHeight() - headerView.getHeight()*2 - screenPosition[1]);
				popMenu.showAsDropDown(headerView);
				menuIndex = 0;
				break;
			case R.id.ll_sort2:
				rankType = 1;
				mAdapter.setRankType(rankType);
				reserColer();
				mSort2.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter2);
				headerView.getLocationOnScreen(screenPosition);
				popMenu.setHeight(getScreenHeight() - headerView.getHeight()*2 - screenPosition[1]);
				popMenu.showAsDropDown(headerView);
				menuIndex = 1;
				break;
			case R.id.ll_sort3:
				rankType = 2;
				mAdapter.setRankType(rankType);
				reserColer();
				mSort3.setTextColor(Color.parseColor("#39ac69"));
				popListView.setAdapter(menuAdapter3);
				headerView.getLocationOnScreen(screenPosition);
				popMenu.setHeight(getScreenHeight() - headerView.getHeight()*2 - screenPosition[1]);
				popMenu.showAsDropDown(headerView);
				menuIndex = 2;
				break;
			}
		}
	}

	private int getScreenHeight(){
		return getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}

	private void shareToFriend(String title, String content, String imgPath,
			int type, String targetUrl) {
		Bitmap bitmap = null;
		// An empty image path uses share.jpg from assets. Both callers here pass an empty path.
		if (TextUtils.isEmpty(imgPath)) {
			bitmap = BitmapUtility.getImageFromAssetsFile(this, "share.jpg");
		} else {
			bitmap = BitmapUtil.GetBitmap(imgPath, 100);
		}

		WXTool wx = WXTool.getInstance();
		// WXTool is initialised with this activity before every send.
		wx.init(this);
		wx.sendReq(this, title, content, bitmap, type, targetUrl);
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject dataJSONObject = request.getDataJSONObject();
		List<Rank> dataList = new ArrayList<Rank>();

		// The refresh indicator is stopped first, so it ends even when the reply is dropped just
		// below.
		mPullList.onRefreshComplete();
		// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
		// box are not mixed with older ones.
		if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
			return;
		}
		// The share link is refreshed from every reply that is not dropped.
		shareUrl = dataJSONObject.optString("link_url");
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = NavigateActivity.rankUrl;
		}
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_RANK_ALL:
			rankHeader.setVisibility(View.GONE);
			dataList = Rank.praseList(dataJSONObject.optJSONArray("rank_list"));
			JSONObject obj = dataJSONObject.optJSONObject("self_rank_info");
			Rank rank0 = null;

			if (obj != null) {
				rank0 = Rank.prase(obj);
			}
			// The user's own row is put first only when there is no keyword and mData is empty,
			// that is, on the first page of an unfiltered list. Later pages find mData filled and
			// skip it.
			if (rank0 != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, rank0);
			}

			// On an empty page the list is still redrawn, since the own row may just have been
			// added. The page is stepped back so the next pull-up retries the same offset; page 0
			// stays 0.
			if (dataList == null || dataList.isEmpty()) {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page--;
				}
				break;
			}
			mData.addAll(dataList);
			mAdapter.setData(mData);
			break;
		case ApiClient.TAG_REQ_RANK_BY_PROVINCE:
			rankHeader.setVisibility(View.VISIBLE);

			// A non-empty message replaces the province in the header, and a tap then opens
			// EditUserInfoActivity. Otherwise the header shows the province and opens the province
			// picker.
			message = dataJSONObject.optString("message");
			if (!TextUtils.isEmpty(message)) {
				rankHeader.setText(message);
				rankHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startActivity(EditUserInfoActivity.class);
					}
				});
			} else {
				province = dataJSONObject.optString("province");
				rankHeader.setText(province);
				rankHeader.setOnClickListener(provinceClickListener);
			}

			dataList = Rank.praseList(dataJSONObject.optJSONArray("rank_list"));

			JSONObject obj1 = dataJSONObject.optJSONObject("self_rank_info");
			Rank rank = null;

			// When is_admin is 1 and total_count is present, the title adds the count; for
			// example, count 35 gives 排行榜(35人).
			int isAdmin1 = dataJSONObject.optInt("is_admin");
			if (isAdmin1 == 1) {
				String count = dataJSONObject.optString("total_count");
				if (!TextUtils.isEmpty(count)) {
					mTvTitle.setText("排行榜" + "(" + count + "人)");
				}
			}

			if (obj1 != null) {
				rank = Rank.prase(obj1);
			}
			if (rank != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, rank);
			}

			if (dataList == null || dataList.isEmpty()) {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page--;
				}
				break;
			}
			mData.addAll(dataList);
			mAdapter.setData(mData);
			break;
		case ApiClient.TAG_REQ_RANK_BY_COURSE:
			rankHeader.setVisibility(View.VISIBLE);

			message = dataJSONObject.optString("message");
			if (!TextUtils.isEmpty(message)) {
				rankHeader.setText(message);
				rankHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startActivity(EditUserInfoActivity.class);
					}
				});
			} else {
				courceName = dataJSONObject.optString("course_name");
				rankHeader.setText(courceName);
				rankHeader.setOnClickListener(courseClickListener);
			}

			// The course reply also refreshes the list that the course dialog reads from.
			courseList = Course.praseList(dataJSONObject.optJSONArray("home_course_list"));

			dataList = Rank.praseList(dataJSONObject.optJSONArray("rank_list"));

			JSONObject obj2 = dataJSONObject.optJSONObject("self_rank_info");
			Rank rank2 = null;

			int isAdmin2 = dataJSONObject.optInt("is_admin");
			if (isAdmin2 == 1) {
				String count = dataJSONObject.optString("total_count");
				if (!TextUtils.isEmpty(count)) {
					mTvTitle.setText("排行榜" + "(" + count + "人)");
				}
			}

			if (obj2 != null) {
				rank2 = Rank.prase(obj2);
			}
			if (rank2 != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, rank2);
			}

			if (dataList == null || dataList.isEmpty()) {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page--;
				}
				break;
			}
			mData.addAll(dataList);
			mAdapter.setData(mData);
			break;
		case ApiClient.TAG_REQ_RANK_BY_TEAM:
			rankHeader.setVisibility(View.VISIBLE);

			message = dataJSONObject.optString("message");
			if (!TextUtils.isEmpty(message)) {
				rankHeader.setText(message);
				rankHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.startActivity(EditUserInfoActivity.class);
					}
				});
			} else {
				teamName = dataJSONObject.optString("team_name");
				rankHeader.setText(teamName);
				rankHeader.setOnClickListener(teamClickListener);
			}

			// The team reply also refreshes the list that the team dialog reads from.
			teamList = TeamInfo.praseList(dataJSONObject.optJSONArray("home_team_list"));

			dataList = Rank.praseList(dataJSONObject.optJSONArray("rank_list"));

			JSONObject obj3 = dataJSONObject.optJSONObject("self_rank_info");
			Rank rank3 = null;

			int isAdmin3 = dataJSONObject.optInt("is_admin");
			if (isAdmin3 == 1) {
				String count = dataJSONObject.optString("total_count");
				if (!TextUtils.isEmpty(count)) {
					mTvTitle.setText("排行榜" + "(" + count + "人)");
				}
			}

			if (obj3 != null) {
				rank3 = Rank.prase(obj3);
			}
			if (rank3 != null && TextUtils.isEmpty(mKey) && mData.isEmpty()) {
				mData.add(0, rank3);
			}

			if (dataList == null || dataList.isEmpty()) {
				mAdapter.notifyDataSetChanged();
				if (page > 0) {
					page--;
				}
				break;
			}
			mData.addAll(dataList);
			mAdapter.setData(mData);
			break;
		}

	}

	@Override
	public void showToast(String content) {
		super.showToast(content);
		// Ends the pull indicator whenever a message is shown instead of reply handling.
		mPullList.onRefreshComplete();
	}

	private TextView mSort1;
	private TextView mSort2;
	private TextView mSort3;

	private LinearLayout mSortLayout1;
	private LinearLayout mSortLayout2;
	private LinearLayout mSortLayout3;

	private PopupWindow popMenu;
	private ListView popListView;
	private SimpleAdapter menuAdapter1;
	private SimpleAdapter menuAdapter2;
	private SimpleAdapter menuAdapter3;
	private View headerView;


	/**
	 * Three menus of seven labels, one per sort button. A label's position matches sub_type cases
	 * 0 to 6 in requestData, because the tapped position is passed to updateTab.
	 */
	private String[] mSubTags1 = { "全国差点段位排行", "省市差点段位排行", "球会差点段位排行",
			"球队差点段位排行", "青少年差点段位排行", "女子差点段位排行",
			"男子差点段位排行" };
	private String[] mSubTags2 = { "全国差点指数排行", "省市差点指数排行", "球会差点指数排行",
			"球队差点指数排行", "青少年差点指数排行", "女子差点指数排行",
			"男子差点指数排行" };
	private String[] mSubTags3 = { "全国差点微分排行", "省市差点微分排行", "球会差点微分排行",
			"球队差点微分排行", "青少年差点微分排行", "女子差点微分排行",
			"男子差点微分排行" };
	private List<Map<String, String>> menuData1;
	private List<Map<String, String>> menuData2;
	private List<Map<String, String>> menuData3;
	private String currentProduct;

	/**
	 * Which sort menu the popup currently shows, 0 to 2, set by the sort buttons.
	 */
	private int menuIndex = 0;

	/**
	 * Wraps each label in a map under the key name, the form SimpleAdapter binds to the item's
	 * text view.
	 */
	private void initMenuData() {
		menuData1 = new ArrayList<Map<String, String>>();
		for (String str : mSubTags1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", str);
			menuData1.add(map);
		}

		menuData2 = new ArrayList<Map<String, String>>();
		for (String str : mSubTags2) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", str);
			menuData2.add(map);
		}

		menuData3 = new ArrayList<Map<String, String>>();
		for (String str : mSubTags3) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", str);
			menuData3.add(map);
		}

	}

	private void initPopMenu() {
		initMenuData();

		View popView = View.inflate(this, R.layout.popwin_supplier_list, null);
		// -1 by -1 is match_parent both ways. The height is reset each time before the popup is
		// shown.
		popMenu = new PopupWindow(popView, -1, -1);
		popMenu.setOutsideTouchable(true);
		// With a background set and outside touches enabled, a tap outside the popup dismisses it.
		popMenu.setBackgroundDrawable(new BitmapDrawable());
		popMenu.setFocusable(true);
		popMenu.setAnimationStyle(R.style.popwin_anim_style);
		popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		popListView = (ListView) popView.findViewById(R.id.popwin_supplier_list_lv);
		// The bottom area of the popup view closes the menu.
		popView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.dismiss();
			}
		});

		menuAdapter1 = new SimpleAdapter(this, menuData1, R.layout.item_listview_popwin,
				new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });

		menuAdapter2 = new SimpleAdapter(this, menuData2, R.layout.item_listview_popwin,
				new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });
		menuAdapter3 = new SimpleAdapter(this, menuData3, R.layout.item_listview_popwin,
				new String[] { "name" },
				new int[] { R.id.listview_popwind_tv });

		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				popMenu.dismiss();
				// The chosen label goes on the active sort button, and the other two go back to
				// their plain titles.
				if (menuIndex == 0) {
					currentProduct = menuData1.get(position).get("name");
					mSort1.setText(currentProduct);
					mSort2.setText("差点指数排行");
					mSort3.setText("差点微分排行");
				} else if (menuIndex == 1) {
					currentProduct = menuData2.get(position).get("name");
					mSort1.setText("差点段位排行");
					mSort2.setText(currentProduct);
					mSort3.setText("差点微分排行");
				} else if (menuIndex == 2) {
					currentProduct = menuData3.get(position).get("name");
					mSort1.setText("差点段位排行");
					mSort2.setText("差点指数排行");
					mSort3.setText(currentProduct);
				}
				// The tapped position becomes the new scope. The reload uses it together with the
				// rankType already set by the sort button.
				updateTab(position);
				Log.d("tag_sort", ":" + mIndex);
			}
		});
	}

	private void reserColer(){
		// All three labels are grayed before the tapped button is highlighted.
		mSort1.setTextColor(Color.parseColor("#5a5959"));
		mSort2.setTextColor(Color.parseColor("#5a5959"));
		mSort3.setTextColor(Color.parseColor("#5a5959"));
	}
}
