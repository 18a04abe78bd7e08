/*
 * Shows two tabs: a feed of course reviews (tab 0) and a searchable, sortable list of golf courses
 * (tab 1). Both tabs share one search box, one keyword, one page counter and one request path,
 * updateSearch. onCreate reads the optional "action" extra, wires views and listeners in initUI,
 * then starts a Baidu location request; the first location result, or a location error, triggers
 * the first updateSearch. Replies return through parseResponse, keyed by request tag, which
 * replaces rows on page 0 and appends them on later pages, while processError rolls a failed page
 * back. Likes, home-course toggles and comment deletes change local rows alongside the server
 * call.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListGameTeamAdapter;
import com.tormevel.handicap.adapter.ListViewCourseFeedAdapter;
import com.tormevel.handicap.adapter.ZoomImageAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Comment;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.Feed;
import com.tormevel.handicap.bean.Like;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.FeedItemClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.listener.OnPageClickLisenter;
import com.tormevel.handicap.listener.OnPageLongClickLisenter;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.tormevel.handicap.widget.NonSwipeableViewPager;
import com.tormevel.handicap.widget.TouchImageView;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo.Mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 球场列表
 * 
 */
public class CourseActivity extends BaseActivity implements OnClickListener {

	/**
	 * Course list for tab 1. It stays hidden until tab 1 is chosen or a course reply brings rows.
	 */
	protected PullToRefreshListView mList;

	/**
	 * Zero-based page index shared by both lists. Pull-down sets it to 0, pull-up adds 1, and a
	 * failed load takes the 1 back. The request offset is page * itemNumber.
	 */
	private int page = 0;
	/**
	 * Rows asked for per request. The course list compares a reply's size against it to decide
	 * whether pull-up stays enabled.
	 */
	private int itemNumber = 20;
	/**
	 * Keyword last typed. It is sent with every request and compared against each reply's
	 * parameters so that stale replies are dropped.
	 */
	private String mKey = "";
	private ListView commonListView;

	private EditText mETSearch;

	/**
	 * Server sort key produced by getSort, or "distance" from the middle header. It stays empty
	 * until the user picks a sort.
	 */
	private String mSort = "";
	private ListGameTeamAdapter mTeamListAdapter;
	/**
	 * Course rows of tab 1. Click handlers index this list with the row position. Page 0 replaces
	 * the list object itself, so any other holder must receive it again through setData.
	 */
	private List mData = new ArrayList<>();
	/**
	 * Feed rows of tab 0, indexed by row position in the feed callbacks and in the add-comment
	 * reply.
	 */
	private List<Feed> mCommentData = new ArrayList<>();
	/**
	 * Set when a course is un-set as home. The SET_HOME_COURSE reply then reloads from page 0
	 * instead of only redrawing.
	 */
	private boolean needRefresh = false;

	/**
	 * "select" makes a course tap return that course to the caller. Any other value, "show" by
	 * default, opens the course detail page.
	 */
	private String action = "show";

	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Stays null until the first successful fix. While it is null, course requests are sent
	 * without coordinates.
	 */
	BDLocation currentLocation;
	protected View headerView;

	private ImageView mBtnBack;
	private LinearLayout mSortLayout1;
	private LinearLayout mSortLayout2;
	private LinearLayout mSortLayout3;

	private TextView mSort1;
	private TextView mSort2;
	private TextView mSort3;
	/**
	 * Attached to the feed list only while the comment input is open. It is attached in
	 * onCommentClicked.
	 */
	AbsListView.OnScrollListener onScrollListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.course_list_layout);

		// updateData must run before initUI, because the course adapter is built with the action
		// value.
		updateData();
		initUI();
		// initLocation needs the LocationClient created in initUI. The first list request waits
		// for the location callback started in the next line.
		initLocation();
		requestLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Leaves action at "show" when there is no intent, no extras or no "action" key.
	 */
	private void updateData() {
		Intent intent = getIntent();
		if (intent == null)
			return;
		Bundle extras = intent.getExtras();
		if (extras == null)
			return;
		if(extras.containsKey("action"))
			action = extras.getString("action");
	}

	protected TextView mRightButton;
	protected TextView mTVTitle;
	/**
	 * Selected tab: 0 is the feed and 1 is the courses, matching the order of tabs. As an int
	 * field it starts at 0, so the first load fetches the feed.
	 */
	protected int mIndex;
	private NonSwipeableViewPager mBigPager;

	CommonTabLayout commonTabLayout;

	private ListViewCourseFeedAdapter mFeedAdapter;
	protected PullToRefreshListView mFeedList;
	private ListView feedListView;
	private EditText etComment;

	protected void initUI() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setText("我的点评");
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("差点球场与点评");

		mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mList.setMode(Mode.BOTH);
		// Hidden at start because tab 0, the feed, is the first tab shown.
		mList.setVisibility(View.GONE);

		commonListView = mList.getRefreshableView();

		mTeamListAdapter = new ListGameTeamAdapter(this, R.layout.game_team_listitem, action);
		// The row button toggles the home course. A course not yet home is marked at once and
		// moved to the top. Un-setting is left to a server reload through needRefresh.
		mTeamListAdapter.setOnListBtnClickListener(new OnListBtnClickListener(){
			@Override
			public void onBtnClick(int position) {
				Course course = (Course) mData.get(position);
				if(course != null) {
					int op = 0;
					if(course.isHome == 0) {
						course.isHome = 1;
						// Moves the row to the front. For example, with position 3 the row moves
						// to index 0 and rows 0 to 2 shift down to 1 to 3; the redraw happens in
						// the SET_HOME_COURSE reply.
						mData.add(0, mData.remove(position));
						op = 1;
					} else {
						needRefresh = true;
					}
					// op is 1 to set the home course and 0 to clear it.
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("op", op);
					params.put("course_id", course.courseId);
					ApiClient.setHomeCourse(CourseActivity.this, params);
				}
			}
		});
		commonListView.setAdapter(mTeamListAdapter);
		commonListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In select mode the course JSON string goes back as the activity result, and the
				// screen closes.
				if(action.equals("select")){
					Course course = (Course) mData.get(position);
					Intent intent = new Intent();
					intent.putExtra("course", course.dataStr.toString());
					setResult(RESULT_OK, intent);
					AppManager.getAppManager().finishActivity(CourseActivity.this);
				} else {
					Course course = (Course) mData.get(position);
					Bundle bundle = new Bundle();
					bundle.putString("course", course.dataStr.toString());
					// Opened with request code 1.
					UIHelper.startActivity(CourseDetailWebViewActivity.class, bundle, 1);
				}
			}
		});

		// Both lists drive the same page counter. Switching tabs resets it to 0 in updateTabs.
		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				updateSearch();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				updateSearch();
			}
		});

		mInputLayout = (RelativeLayout) findViewById(R.id.input_layout);
		mInputLayout.setVisibility(View.INVISIBLE);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnSubmitComment = (Button) findViewById(R.id.btn_submit);
		btnSubmitComment.setOnClickListener(this);

		mFeedList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_feed);
		mFeedList.setMode(Mode.BOTH);
		feedListView = mFeedList.getRefreshableView();
		// While the comment bar is open, any scroll-state change closes it and hides the keyboard.
		onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mInputLayout.getVisibility() == View.VISIBLE) {
					mInputLayout.setVisibility(View.GONE);
					hideSoftkeboard();
					mList.setOnScrollListener(null);
				}
			}
			@Override
			public void onScroll(AbsListView v, int a, int b, int c) {
			}
		};
		mFeedAdapter = new ListViewCourseFeedAdapter(this, feedListView);
		feedListView.setAdapter(mFeedAdapter);
		feedListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mCommentData directly.
				Feed feed = mCommentData.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", feed.userId);
				bundle.putString("user_name", feed.userName);
				UIHelper.startActivity(UserCourseCircleActivity.class, bundle);
			}
		});

		mFeedList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				updateSearch();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				updateSearch();
			}
		});

		mFeedAdapter.setFeedItemClickListener(new FeedItemClickListener() {
			@Override
			public void onUpFeed(int position) {
				Feed feed = mCommentData.get(position);
				ApiClient.upGroupFeed(CourseActivity.this, feed.feedId, feed.isTop);
			}

			@Override
			public void onEditFeed(int position) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_edit", true);
				bundle.putInt("position", position);
				UIHelper.startActivity(PublishedActivity.class, bundle, 0);
			}

			@Override
			public void onLikeClicked(int position) {
				Feed feed = mCommentData.get(position);
				//通知后台点赞
				ApiClient.doCourseFeedLike(CourseActivity.this, feed.feedId, feed.liked);
				if(feed.liked == 1) {
					//取消赞
					feed.liked = 0;
					// likeCount never goes below 0.
					if(feed.likeCount > 0)
						feed.likeCount--;

					//先从列表移除当前用户,再刷新
					for (int i=0;feed.likes != null && i<feed.likes.size();i++) {
						// Only the first like by the current user is removed.
						if(feed.likes.get(i).userId.equals(SharedPrefHelper.getUserId())) {
							feed.likes.remove(i);
							break;
						}
					}
				} else {
					//点赞
					feed.liked = 1;
					feed.likeCount++;

					//添加点赞人到列表,再刷新
					Like like = new Like();
					like.userName = SharedPrefHelper.getNickName();
					like.userId = SharedPrefHelper.getUserId();
					// A locally added like has an empty time until the feed is reloaded.
					like.time = "";
					if(feed.likes == null)
						feed.likes = new ArrayList<>();
					feed.likes.add(like);
				}
				mFeedAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCommentClicked(int position, String commentUserName, String commentId) {
				// A value of 0 means the user is not a member, and the comment bar is not opened.
				if (SharedPrefHelper.getIsMember() == 0) {
					Toast.makeText(CourseActivity.this, "非会员不能评论", Toast.LENGTH_SHORT).show();
					return;
				}
				Feed feed = mCommentData.get(position);
				// currentPosition, feedId and replyId are kept for submitComment and for the
				// TAG_REQ_FEED_ADD_COMMENT reply. replyId is set when answering an existing
				// comment.
				currentPosition = position;
				CourseActivity.this.feedId = feed.feedId;
				CourseActivity.this.replyId = commentId;
				mInputLayout.setVisibility(View.VISIBLE);
				etComment.setFocusableInTouchMode(true);
				etComment.requestFocus();
				InputMethodManager imm = (InputMethodManager) etComment.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is forced up, and the window switches to resize mode so the input
				// bar sits above it.
				imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				feedListView.setOnScrollListener(onScrollListener);
				// Scrolls so that the commented feed stays in view.
				feedListView.setSelection(position);

				if (!TextUtils.isEmpty(commentUserName)) {
					etComment.setHint("回复" + commentUserName);
				} else {
					etComment.setHint("评论");
				}
			}

			@Override
			public void onDeleteClicked(int position) {
				final Feed feed = mCommentData.get(position);
				// Cancel is on the positive slot and "确定" on the negative slot, so the delete runs
				// from the negative button.
				new AlertDialog.Builder(CourseActivity.this).setMessage("确认删除？")
						.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The TAG_REQ_FEED_DELETE reply reloads the feed from page 0.
						ApiClient.deleteGroupFeed(CourseActivity.this, feed.feedId);
					}
				}).create().show();
			}

			@Override
			public void onPhotoClicked(int position, int index) {
				Feed feed = mCommentData.get(position);
				if (feed.photos != null && !feed.photos.isEmpty()) {
					// Collects each photo's large URL in order, so index selects the tapped photo
					// in the pager.
					String[] photoUrls = new String[feed.photos.size()];
					for (int k = 0; k < feed.photos.size(); k++) {
						photoUrls[k] = feed.photos.get(k).largeUrl;
					}
					

					// Shows the full-screen overlay. Back or a page tap hides it again.
					llbigPhoto.setVisibility(View.VISIBLE);
					mZoomPageAdapter = new ZoomImageAdapter(CourseActivity.this, photoUrls);
					mZoomPageAdapter.setPager(mBigPager);
					mBigPager.setAdapter(mZoomPageAdapter);
					mBigPager.setEnabled(true);
					mZoomPageAdapter.setOnPageClickLisenter(new OnPageClickLisenter() {

						@Override
						public void OnPageClick(int position, String content) {
							// A tap closes the overlay and releases the adapter's bitmaps and
							// pager views.
							llbigPhoto.setVisibility(View.GONE);
							mZoomPageAdapter.removeOnPageLongClickLisenter();
							mZoomPageAdapter.releaseBitMap();
							mBigPager.setEnabled(true);
							mBigPager.removeAllViews();
							TouchImageView.b = false;
						}
					});
					mZoomPageAdapter.setOnPageLongClickLisenter(new OnPageLongClickLisenter() {

						@Override
						public void OnPageLongClick(int position, String content) {
							// A long press passes the page's content string to saveBitmap.
							saveBitmap(content);
						}
					});
					mBigPager.setCurrentItem(index);
				}
			}

			@Override
			public void onDeleteComment(int position, String commentId, int index) {
				final Feed feed = mCommentData.get(position);
				new AlertDialog.Builder(CourseActivity.this).setMessage("确认删除该条评论？")
						.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Updates the local count and list first. The removal is skipped when
						// index is past the end of the comments.
						feed.commentCount--;
						if(index < feed.comments.size())
							feed.comments.remove(index);
						// The TAG_REQ_FEED_DELETE_COMMEND reply only redraws the rows.
						ApiClient.deleteCourseFeedComment(CourseActivity.this, feed.feedId, commentId);
					}
				}).create().show();
			}
		});

		mBigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
		mBigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Asks the adapter to reset the pages on both sides of the new page; selecting 2
				// resets 1 and 3. At the first page, -1 is passed.
				mZoomPageAdapter.reset(position + 1);
				mZoomPageAdapter.reset(position - 1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


		llbigPhoto = (LinearLayout) findViewById(R.id.ll_big_photo);
		llbigPhoto.setOnClickListener(this);

		mETSearch = (EditText) findViewById(R.id.et_search);
		mETSearch.clearFocus();
		final TextWatcher mTextWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// updateSearch writes mKey back into this box. This equality check stops that
				// write from starting another search.
				if (s.toString().equals(mKey))
					return;
				else {
					// mKey is updated before updateSearch, so its setText matches the key and
					// returns at the check above.
					mKey = s.toString();
					mData.clear();
					page = 0;
					updateSearch();
					// setText moves the cursor, so it is put back at the end. For example, "ab"
					// puts it at 2.
					mETSearch.setSelection(s.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mETSearch.addTextChangedListener(mTextWatcher);

		// Sort header with three choices: tee (popup), distance (immediate) and rating (popup). It
		// is shown only on the course tab.
		headerView = findViewById(R.id.tag_layout);
		mSortLayout1 = (LinearLayout) headerView.findViewById(R.id.ll_sort1);
		mSortLayout2 = (LinearLayout) headerView.findViewById(R.id.ll_sort2);
		mSortLayout3 = (LinearLayout) headerView.findViewById(R.id.ll_sort3);

		mSort1 = (TextView) headerView.findViewById(R.id.tv_sort1);
		mSortLayout1.setOnClickListener(this);
		mSort2 = (TextView) headerView.findViewById(R.id.tv_sort2);
		mSortLayout2.setOnClickListener(this);
		mSort3 = (TextView) headerView.findViewById(R.id.tv_sort3);
		mSortLayout3.setOnClickListener(this);

		commonTabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		commonTabLayout.setTitles(tabs);
		commonTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
			@Override
			public void onItemClick(int index) {
				// The tab index becomes mIndex, so 0 loads the feed and 1 loads the courses.
				updateTabs(index);
			}
		});

		btnComment = findViewById(R.id.btn_comment_course);
		btnComment.setOnClickListener(this);
		initMenuData();
		initPopMenu();
	}

	/**
	 * Switches tabs. It clears the target list before showing it, resets the page and closes any
	 * open comment input, then loads page 0 of the new tab.
	 */
	private void updateTabs(int i) {
			mIndex = i;
		page = 0;
		if(mIndex == 0) {
			mCommentData.clear();
			mFeedAdapter.notifyDataSetChanged();

			mList.setVisibility(View.GONE);
			mFeedList.setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.VISIBLE);
			headerView.setVisibility(View.GONE);
		} else {
			mRightButton.setVisibility(View.VISIBLE);
			mData.clear();
			mTeamListAdapter.notifyDataSetChanged();

			mList.setVisibility(View.VISIBLE);
			mFeedList.setVisibility(View.GONE);
			headerView.setVisibility(View.VISIBLE);
		}

		hideSoftkeboard();
		mInputLayout.setVisibility(View.GONE);

		updateSearch();
	}


	/** 设置定位参数 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode returns coordinates in the gcj02 system.
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式，高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系

		int span = 1000;
		// Asks for a fix every 1000 ms. The listener stops the client after its first result, so
		// only one fix is used.
		option.setScanSpan(span);// 设置发起连续定位请求的间隔
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	protected void requestLocation() {
		mLocationClient.start();
		// Shows a loading indicator while waiting for the location that starts the first load.
		showNetLoading();
	}

	/**
	 * Loads one page of the current tab using mKey, page and, for courses, mSort and the location
	 * if one is known.
	 */
	protected void updateSearch() {
		mETSearch.setText(mKey);

		HashMap<String, Object> params = new HashMap<String, Object>();

		if (mIndex == 1) {
			// For example, page 2 with 20 rows per page sends start 40 and count 20.
			params.put("start", page * itemNumber);
			params.put("count", itemNumber);
			if (currentLocation != null) {
				params.put("latitude", currentLocation.getLatitude());// 纬度
				params.put("longitude", currentLocation.getLongitude());// 经度
			}
			params.put("keyword", mKey);
			params.put("sort", mSort);
			ApiClient.getCourseList(CourseActivity.this, params);
		} else {
			// The feed uses the same offset and count, filtered by keyword.
			ApiClient.getAllRatingList(this, page * itemNumber, itemNumber, mKey);
		}
	}

	public void onClick(View v) {
		// Receives the header's on-screen x and y.
		int[] position = new int[2];
		switch (v.getId()) {
		case R.id.btn_action: {
			Bundle bundle = new Bundle();
			bundle.putString("user_id", SharedPrefHelper.getUserId());
			bundle.putString("user_name", SharedPrefHelper.getUserId());
			UIHelper.startActivity(UserCourseCircleActivity.class, bundle);
		}
		break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_comment_course:
			UIHelper.startActivity(CourseCommentActivity.class, new Bundle());
			break;
		case R.id.btn_submit:
			submitComment();
			break;
		case R.id.ll_sort1:
			reserColer();
			// Each sort header first greys all three labels, then highlights itself in green.
			mSort1.setTextColor(Color.parseColor("#39ac69"));
			popListView.setAdapter(menuAdapter1);
			headerView.getLocationOnScreen(position);
			// Makes the popup end above the screen bottom. For example, a screen of 1920 px with
			// the header at y = 300 and height 100 gives 1920 - 200 - 300 = 1420.
			popMenu.setHeight(getScreenHeight() - headerView.getHeight() * 2 - position[1]);
			popMenu.showAsDropDown(headerView);
			// Records which menu is open, so the popup's item click reads the matching data list.
			menuIndex = 0;
			break;
		case R.id.ll_sort2:
			menuIndex = 1;
			// The distance sort needs no popup and searches again from page 0 at once.
			mSort = "distance";
			page = 0;
			updateSearch();
			reserColer();
			mSort2.setTextColor(Color.parseColor("#39ac69"));
			break;
		case R.id.ll_sort3:
			reserColer();
			mSort3.setTextColor(Color.parseColor("#39ac69"));
			popListView.setAdapter(menuAdapter3);
			headerView.getLocationOnScreen(position);
			popMenu.setHeight(getScreenHeight() - headerView.getHeight() * 2 - position[1]);
			popMenu.showAsDropDown(headerView);
			menuIndex = 2;
			break;
		}
	}

	private int getScreenHeight(){
		Resources resources = this.getApplicationContext().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		return screenHeight;
	}
	/**
	 * Handles the one location result. An error still triggers the search, without coordinates.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// TypeCriteriaException is taken to mean location is switched off, so the user is
			// asked to turn it on.
			if (location.getLocType() == BDLocation.TypeCriteriaException) {
				Toast.makeText(CourseActivity.this, "请确认手机定位已打开！", Toast.LENGTH_SHORT).show();
				updateSearch();
			} else {
				currentLocation = location;
				updateSearch();
			}
			// Stopping here makes the 1000 ms scan span produce a single callback.
			mLocationClient.stop();
		}
	}

	/**
	 * Sends the text in etComment for the stored feed and reply target. Empty text is ignored;
	 * text over 200 characters is rejected with a toast.
	 */
	private void submitComment() {
		String comment = etComment.getText().toString();
		if (TextUtils.isEmpty(comment))
			return;
		if (comment.length() > 200) {
			Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
			return;
		}
		ApiClient.addCourseFeedComment(this, comment, feedId, replyId);
		etComment.setText("");
		etComment.setHint("写评论");
		// feedId and replyId are cleared right after sending. The reply places the new comment
		// using currentPosition.
		replyId = "";
		feedId = "";
		hideSoftkeboard();
	}

	private PopupWindow popMenu;

	/**
	 * Handles each successful reply according to its request tag.
	 */
	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_FEED_GET_LIST: {
			mFeedList.onRefreshComplete();
			// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
			// box are not mixed with older ones.
			if (request.getParam("key_word") != null && !mKey.equals(request.getParam("key_word"))) {
				return;
			}
			List<Feed> list = Feed.praseList(request.getDataJSONObject());
			// An empty page clears the rows only when it is page 0. Either way, pull-up is turned
			// off.
			if (list == null || list.isEmpty()) {
				if (page == 0) {
					mCommentData.clear();
					mFeedAdapter.setData(mCommentData);
				} else {
					mFeedAdapter.setData(mCommentData);
				}
				mFeedAdapter.notifyDataSetChanged();
				mFeedList.setMode(Mode.PULL_DOWN_TO_REFRESH);
				return;
			}

			// Fewer than 10 rows turns pull-up off, even though 20 rows are requested.
			if (list.size() < 10)
				mFeedList.setMode(Mode.PULL_DOWN_TO_REFRESH);
			else
				mFeedList.setMode(Mode.BOTH);
			if (page == 0) {
				// Page 0 replaces the list; later pages append to it.
				mCommentData = list;
			} else {
				for (Feed item : list) {
					mCommentData.add(item);
				}
			}

			mFeedAdapter.setData(mCommentData);
			mFeedAdapter.notifyDataSetChanged();
		}
			break;
		case ApiClient.TAG_REQ_FEED_DELETE:
			page = 0;
			updateSearch();
			break;
		case ApiClient.TAG_REQ_FEED_ADD_COMMENT: {
			JSONObject dataJsonObject = request.getDataJSONObject();
			if (dataJsonObject == null)
				break;
			// The reply's "comment" object is added to the feed at currentPosition. A missing body
			// or comment leaves the rows unchanged.
			Comment comment = Comment.prase(dataJsonObject.optJSONObject("comment"));
			if (comment == null)
				break;
			List<Comment> comments;
			// Creates the comments list on first use, so a feed with no comments can take its
			// first one.
			comments = mCommentData.get(currentPosition).comments;
			if (comments == null) {
				comments = new ArrayList<Comment>();
				mCommentData.get(currentPosition).comments = comments;
			}
			mCommentData.get(currentPosition).commentCount++;
			comments.add(comment);
			mFeedAdapter.notifyDataSetChanged();
			mInputLayout.setVisibility(View.GONE);
		}
			break;
		case ApiClient.TAG_REQ_FEED_DELETE_COMMEND:
			mFeedAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TAG_REQ_FEED_UP:
			Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
			page = 0;
			updateSearch();
			break;
		case ApiClient.GET_COURSELIST: {
			mList.onRefreshComplete();
			// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
			// box are not mixed with older ones.
			if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
				return;
			}
			JSONObject jo = request.getDataJSONObject();
			List<Course> list = Course.praseList(jo.optJSONArray("course_list"));
			// An empty reply keeps the rows already shown. It hides the list and shows a no-result
			// toast only when nothing is shown yet.
			if (list == null || list.size() < 1) {
				if (mData != null && mData.size() < 1) {
					mList.setVisibility(View.GONE);
					Toast.makeText(CourseActivity.this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (jo.has("course_count"))
				jo.optInt("course_count");
			if (page == 0) {
				mData = list;
			} else {
				mData.addAll(list);
			}

			// A full page of 20 keeps pull-up on. For example, 7 rows means the end has been
			// reached.
			if (list.size() < itemNumber)
				mList.setMode(Mode.PULL_DOWN_TO_REFRESH);
			else
				mList.setMode(Mode.BOTH);
			if (mData.size() > 0)
				mList.setVisibility(View.VISIBLE);
			else
				mList.setVisibility(View.GONE);

			// Passes mData again, because page 0 replaced the list object.
			mTeamListAdapter.setData(mData);
		}
			break;
			case ApiClient.SET_HOME_COURSE: {
				// Only an un-set needs the reload. A newly set home course was already moved to
				// the top in onBtnClick.
				if(needRefresh) {
					page = 0;
					updateSearch();
					needRefresh = false;
				} else {
					mTeamListAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.TAG_REQ_FEED_GET_LIST) {
			mFeedList.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		} else if (request.getRequestTag() == ApiClient.GET_COURSELIST) {
			mList.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	/**
	 * Picks GPS, then network, from the enabled providers and returns that provider's last known
	 * location, which can be null. With no enabled provider it shows a toast and returns null.
	 */
	private Location getCurrentLocation() {
		LocationManager locationManager;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		String locationProvider = "";
		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			// 如果是GPS
			locationProvider = LocationManager.GPS_PROVIDER;
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			// 如果是Network
			locationProvider = LocationManager.NETWORK_PROVIDER;
		} else {
			Toast.makeText(this, "没有可用的位置提供器", Toast.LENGTH_SHORT).show();
			return null;
		}
		return locationManager.getLastKnownLocation(locationProvider);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not auto-repeat, is handled. It closes the photo overlay if
		// that is open and otherwise finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (llbigPhoto.getVisibility() == View.VISIBLE) {
				llbigPhoto.setVisibility(View.GONE);
				return true;
			}
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private int currentPosition;
	private String feedId;
	private String replyId;
	private LinearLayout llbigPhoto;
	private RelativeLayout mInputLayout;
	private Button btnSubmitComment;
	private ZoomImageAdapter mZoomPageAdapter;
	private String currentProduct;
	private View btnComment;
	/**
	 * Tab titles. Their positions 0 and 1 become mIndex.
	 */
	private String[] tabs = { "点评", "球场"};
	/**
	 * Tee choices for the first sort popup. Each maps to a key in getSort.
	 */
	private String[] mSubTags1 = {"红T", "白T", "蓝T", "金T", "黑T"};
	private String[] mSubTags2 = {"球场距离"};
	/**
	 * Rating choices for the third sort popup.
	 */
	private String[] mSubTags3 = {"综合评分", "会所服务", "球童服务", "沙坑", "果岭", "球道"};
	private List<Map<String,String>> menuData1;
	private List<Map<String,String>> menuData2;
	private List<Map<String,String>> menuData3;
	private ListView popListView;
	private SimpleAdapter menuAdapter1;
	private SimpleAdapter menuAdapter2;
	private SimpleAdapter menuAdapter3;

	/**
	 * Maps a menu label to the server sort key. Any unmatched label gives "". For example, "沙坑"
	 * gives "bunker_score".
	 */
	private String getSort(String key){
		if("距离".equals(key)){
			return "distance";
		}else if("综合评分".equals(key)){
			return "user_score";
		}else if("难度值".equals(key)){
			return "slope_rating";
		}else if("球场服务".equals(key) || "会所服务".equals(key)){
			return "club_score";
		}else if("球童服务".equals(key)){
			return "caddie_score";
		}else if("沙坑".equals(key)){
			return "bunker_score";
		}else if("果岭".equals(key)){
			return "guoling_score";
		}else if("球道".equals(key)){
			return "fairway_score";
		}else if("红T".equals(key)){
			return "red";
		}else if("白T".equals(key)){
			return "white";
		}else if("蓝T".equals(key)){
			return "blue";
		}else if("金T".equals(key)){
			return "gold";
		}else if("黑T".equals(key)){
			return "black";
		}
		return "";
	}
	
	/**
	 * Builds one list of single-entry maps per menu. Each map has the key "name" that the
	 * SimpleAdapters bind.
	 */
	private void initMenuData() {
		menuData1 = new ArrayList<Map<String, String>>();
		for (String menu: mSubTags1) {
			Map<String, String> items = new HashMap<String, String>();
			items.put("name", menu);
			menuData1.add(items);
		}
		
		menuData2 = new ArrayList<Map<String, String>>();
		for (String menu: mSubTags2) {
			Map<String, String> items = new HashMap<String, String>();
			items.put("name", menu);
			menuData2.add(items);
		}
		
		menuData3 = new ArrayList<Map<String, String>>();
		for (String menu: mSubTags3) {
			Map<String, String> items = new HashMap<String, String>();
			items.put("name", menu);
			menuData3.add(items);
		}
		return;
}

/**
 * Builds one popup, shared by both sort headers that use it; onClick swaps in the adapter to show.
 * Tapping the bottom area or choosing an item dismisses it.
 */
private void initPopMenu() {
	initMenuData();
	View contentView = View.inflate(this, R.layout.popwin_supplier_list, null);
	popMenu = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	popMenu.setOutsideTouchable(true);
	// A background drawable is set so that touches outside the popup can dismiss it.
	popMenu.setBackgroundDrawable(new BitmapDrawable());
	popMenu.setFocusable(true);
	popMenu.setAnimationStyle(R.style.popwin_anim_style);
	popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

		}
	});
	
	popListView = (ListView) contentView.findViewById(R.id.popwin_supplier_list_lv);
	View bottom = contentView.findViewById(R.id.popwin_supplier_list_bottom);
	bottom.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			popMenu.dismiss();
		}
	});
	// Each adapter shows the "name" value of its menu in the row text view.
	menuAdapter1 = new SimpleAdapter(this,menuData1, R.layout.item_listview_popwin,
			new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
	menuAdapter2 = new SimpleAdapter(this,menuData2, R.layout.item_listview_popwin,
			new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
	menuAdapter3 = new SimpleAdapter(this,menuData3, R.layout.item_listview_popwin,
			new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
	popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			popMenu.dismiss();
			// Shows the chosen label on its own header and resets the other two to their default
			// texts. It then sets mSort and reloads from page 0.
			if(menuIndex == 0){
				currentProduct = menuData1.get(pos).get("name");
				mSort1.setText(currentProduct);
				mSort2.setText("球场距离");
				mSort3.setText("球场服务");
				mSort = getSort(currentProduct);
			}else if(menuIndex == 1){
				currentProduct = menuData2.get(pos).get("name");
				mSort2.setText(currentProduct);
				mSort1.setText("T台难度");
				mSort3.setText("球场服务");
				mSort = getSort(currentProduct);
			}else{
				currentProduct = menuData3.get(pos).get("name");
				mSort3.setText(currentProduct);
				mSort2.setText("球场距离");
				mSort1.setText("T台难度");
				mSort = getSort(currentProduct);
			}
			page = 0;
			updateSearch();
			Log.d("tag_sort", ":"+mSort);
		}
	});
}

	/**
	 * Menu shown in the popup: 0 is tees, 1 is distance and 2 is ratings.
	 */
	private int menuIndex = 0;

	/**
	 * Sets all three sort labels to the unselected grey.
	 */
	private void reserColer() {
		mSort1.setTextColor(Color.parseColor("#5a5959"));
		mSort2.setTextColor(Color.parseColor("#5a5959"));
		mSort3.setTextColor(Color.parseColor("#5a5959"));
	}

}
