/*
 * Shows a paged, searchable feed for one group, where users can like, comment on, delete, pin and
 * edit posts and view their photos full screen. Each action sends a request through ApiClient with
 * this activity as the target, and the replies come back through parseResponse, switched on the
 * request tag. Loaded pages are merged into mListData, which is handed to the adapter's static
 * data through ListViewFeedAdapter.setData. What requestData asks for is set by page, mKey,
 * groupType and mGroupId, and the pull gestures, search text, resume and publish results reset or
 * advance page before calling it. Subclasses can swap the layout and the publish launch, and can
 * react to the comment box opening or closing.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewFeedAdapter;
import com.tormevel.handicap.adapter.ZoomImageAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Comment;
import com.tormevel.handicap.bean.Feed;
import com.tormevel.handicap.bean.Like;
import com.tormevel.handicap.listener.FeedItemClickListener;
import com.tormevel.handicap.listener.OnPageClickLisenter;
import com.tormevel.handicap.listener.OnPageLongClickLisenter;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.NonSwipeableViewPager;
import com.tormevel.handicap.widget.TouchImageView;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendsCircleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "group_id" extra and stays 0 when the intent has no extras.
	 */
	protected int mGroupId;
	private String mGroupName = "群组话题";
	protected TextView mBtnAction;
	private ImageView mBtnback;
	private TextView mTVTitle;
	private RelativeLayout mInputLayout;
	private EditText etComment;
	private Button btnSubmitComment;
	protected PullToRefreshListView mFeedList;
	protected ListView mList;
	private ListViewFeedAdapter mAdapter;
	private List<Feed> mListData = new ArrayList<Feed>();
	/**
	 * Zero-based page index. The request offset is page * itemNumber, so page 2 with 10 items per
	 * page asks from offset 20.
	 */
	private int page = 0;
	private int itemNumber = 10;
	/**
	 * feedId, replyId and currentPosition hold the comment target set in onCommentClicked.
	 * submitComment clears the first two, but currentPosition stays so the add-comment reply can
	 * find its feed.
	 */
	private String feedId;
	private String replyId;
	private int currentPosition;
	/**
	 * Only ever set from false to true, when a list reply carries admin = 1.
	 */
	private boolean isAdmin = false;
	private EditText mETSearch;
	/**
	 * Current search text. The watcher compares against it to skip reloads, and requestData writes
	 * it back into the search field.
	 */
	private String mKey = "";
	private static final int PUBLISH_CODE = 1;
	private LinearLayout llbigPhoto;
	private NonSwipeableViewPager mBigPager;
	private ZoomImageAdapter mZoomPageAdapter;
	private FeedItemClickListener mListener;
	/**
	 * Stays -1 without extras. With extras but no "group_type" key, Bundle.getInt gives 0.
	 */
	protected int groupType = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		Intent intent = getIntent();
		// Returning here skips initUI, so no views are bound and no request is sent.
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mGroupName = bundle.getString("group_name");
			mGroupId = bundle.getInt("group_id");
			groupType = bundle.getInt("group_type");
		}
		initUI();
		showLoading();
		requestData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared in parseResponse after a list loads. When it is set, the feed
		// reloads from the first page.
		if (NeedRefresh.needRefresh()) {
			page = 0;
			showLoading();
			requestData();
		}
	}

	protected void initUI() {
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setText("发布");
		mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText(mGroupName);

		mBtnback = (ImageView) findViewById(R.id.btn_back);
		mBtnback.setOnClickListener(this);

		mInputLayout = (RelativeLayout) findViewById(R.id.input_layout);
		mInputLayout.setVisibility(View.INVISIBLE);

		etComment = (EditText) findViewById(R.id.et_comment);
		btnSubmitComment = (Button) findViewById(R.id.btn_submit);
		btnSubmitComment.setOnClickListener(this);

		mFeedList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down (reload page 0) and pull-up (next page). parseResponse narrows
		// this to pull-down when a page comes back short or empty, and requestData restores BOTH.
		mFeedList.setMode(StateModeInfo.Mode.BOTH);
		mFeedList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				requestData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page advances before the request, and processError steps it back if the
				// request fails.
				page++;
				requestData();
			}
		});
		mList = mFeedList.getRefreshableView();

		// Installed only while the comment box is open. The first scroll-state change hides the
		// box and keyboard and then detaches the listener.
		onScrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mInputLayout.getVisibility() == View.VISIBLE) {
					mInputLayout.setVisibility(View.GONE);
					onInputHide();
					hideSoftkeboard();
					mList.setOnScrollListener(null);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		};
		mAdapter = new ListViewFeedAdapter(this, mList);
		mList.setAdapter(mAdapter);
		mAdapter.setFeedItemClickListener(new FeedItemClickListener() {

			@Override
			public void onLikeClicked(int position) {
				// position indexes mListData, the same list given to the adapter, so the edits
				// below show after notifyDataSetChanged.
				Feed feed = mListData.get(position);
				// The request carries the liked state from before the toggle. The local state
				// flips at once, and parseResponse has no case for a like reply.
				ApiClient.doGroupFeedLike(FriendsCircleActivity.this,
						feed.feedId, feed.liked);
				if (feed.liked == 1) {
					feed.liked = 0;
					// Keeps likeCount from going below zero.
					if (feed.likeCount > 0) {
						feed.likeCount--;
					}
					// Only the first like by the current user is removed.
					for (int i = 0; feed.likes != null && i < feed.likes.size(); i++) {
						if (feed.likes.get(i).userId.equals(SharedPrefHelper
								.getUserId())) {
							feed.likes.remove(i);
							break;
						}
					}
				} else {
					feed.liked = 1;
					feed.likeCount++;
					Like like = new Like();
					like.userName = SharedPrefHelper.getNickName();
					like.userId = SharedPrefHelper.getUserId();
					like.time = "";
					// The likes list is created lazily on the first local like.
					if (feed.likes == null) {
						feed.likes = new ArrayList<Like>();
					}
					feed.likes.add(like);
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onCommentClicked(int position, String replyName,
					String replyUserId) {
				// Non-members get a toast and the comment box stays closed.
				if (SharedPrefHelper.getIsMember() == 0) {
					Toast.makeText(FriendsCircleActivity.this, "非会员不能评论", 0)
							.show();
					return;
				}
				final Feed feed = mListData.get(position);
				// currentPosition is read later by the TAG_REQ_FEED_ADD_COMMENT case to attach the
				// returned comment to this feed.
				currentPosition = position;
				feedId = feed.feedId;
				replyId = replyUserId;
				mInputLayout.setVisibility(View.VISIBLE);
				onInputShow();
				etComment.setFocusableInTouchMode(true);
				etComment.requestFocus();
				((InputMethodManager) etComment.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).showSoftInput(
						etComment, InputMethodManager.SHOW_FORCED);
				// ADJUST_RESIZE shrinks the window above the keyboard so the input row stays
				// visible.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				mList.setOnScrollListener(onScrollListener);
				// Scrolls the commented feed into view.
				mList.setSelection(position);
				if (!TextUtils.isEmpty(replyName)) {
					etComment.setHint("回复" + replyName);
				} else {
					etComment.setHint("评论");
				}
			}

			@Override
			public void onPhotoClicked(int position, int photoIndex) {
				Feed feed = mListData.get(position);
				if (feed.photos == null || feed.photos.isEmpty()) {
					return;
				}
				// Large-image URLs are kept in photo order so photoIndex maps directly to a pager
				// page.
				String[] photoList = new String[feed.photos.size()];
				for (int i = 0; i < feed.photos.size(); i++) {
					photoList[i] = feed.photos.get(i).largeUrl;
				}
				llbigPhoto.setVisibility(View.VISIBLE);
				mZoomPageAdapter = new ZoomImageAdapter(
						FriendsCircleActivity.this, photoList);
				mZoomPageAdapter.setPager(mBigPager);
				mBigPager.setAdapter(mZoomPageAdapter);
				mBigPager.setEnabled(true);
				mZoomPageAdapter.setOnPageClickLisenter(new OnPageClickLisenter() {
					// Tapping a page closes the viewer, releases its bitmaps, clears the pager's
					// views and resets the static TouchImageView.b flag.
					@Override
					public void OnPageClick(int position, String path) {
						llbigPhoto.setVisibility(View.GONE);
						mZoomPageAdapter.removeOnPageLongClickLisenter();
						mZoomPageAdapter.releaseBitMap();
						mBigPager.setEnabled(true);
						mBigPager.removeAllViews();
						TouchImageView.b = false;
					}
				});
				mZoomPageAdapter
						.setOnPageLongClickLisenter(new OnPageLongClickLisenter() {
							@Override
							public void OnPageLongClick(int position, String path) {
								saveBitmap(path);
							}
						});
				mBigPager.setCurrentItem(photoIndex);
			}

			@Override
			public void onDeleteClicked(int position) {
				final Feed feed = mListData.get(position);
				// The positive button, labelled with the cancel string, only dismisses. The
				// negative "确定" button sends the delete, and its reply reloads from page 0.
				new AlertDialog.Builder(FriendsCircleActivity.this)
						.setMessage("确认删除？")
						.setPositiveButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										ApiClient.deleteGroupFeed(
												FriendsCircleActivity.this,
												feed.feedId);
									}
								}).create().show();
			}

			@Override
			public void onDeleteComment(int position, String commentId,
					int index) {
				final Feed feed = mListData.get(position);
				final String cId = commentId;
				new AlertDialog.Builder(FriendsCircleActivity.this)
						.setMessage("确认删除该条评论？")
						.setPositiveButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The count and the local list change before the server
										// call. The index is removed only when it is in range, and
										// the delete reply just refreshes the adapter.
										feed.commentCount--;
										final int i = index;
										if (i < feed.comments.size()) {
											feed.comments.remove(i);
										}
										ApiClient.deleteGroupFeedComment(
												FriendsCircleActivity.this,
												feed.feedId, cId);
									}
								}).create().show();
			}

			@Override
			public void onUpFeed(int position) {
				Feed feed = mListData.get(position);
				// Sends the current isTop value. The reply shows a toast and reloads from page 0.
				ApiClient.upGroupFeed(FriendsCircleActivity.this, feed.feedId,
						feed.isTop);
			}

			@Override
			public void onEditFeed(int position) {
				// Only an edit flag and the list position are passed to the publish screen.
				Bundle extras = new Bundle();
				extras.putBoolean("is_edit", true);
				extras.putInt("position", position);
				UIHelper.startActivity(PublishedActivity.class, extras, 0);
			}
		});
		mBigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
		mBigPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Calls reset on the pages on either side of the new one, so selecting
						// page 2 resets pages 1 and 3.
						mZoomPageAdapter.reset(position + 1);
						mZoomPageAdapter.reset(position - 1);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		llbigPhoto = (LinearLayout) findViewById(R.id.ll_big_photo);
		llbigPhoto.setOnClickListener(this);
		mETSearch = (EditText) findViewById(R.id.et_search);

		final TextWatcher mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence temp, int start, int before,
					int count) {
				// requestData calls setText(mKey), which fires this watcher again with the same
				// text. This equality check stops that from sending a second request.
				if (temp.toString().equals(mKey)) {
					return;
				}
				mKey = temp.toString();
				page = 0;
				// A new search empties the visible list at once and restarts from page 0.
				mListData.clear();
				mAdapter.notifyDataSetChanged();
				requestData();
				// Keeps the cursor at the end of the typed text.
				mETSearch.setSelection(temp.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mETSearch.addTextChangedListener(mTextWatcher);
	}
	
	/**
	 * Subclasses may return another layout, but it must still hold every id that initUI looks up.
	 */
	protected int getLayoutId(){
		return R.layout.friends_circle_layout;
	}

	/**
	 * Normalizes mKey to "", restores both pull modes, mirrors the key into the search field and
	 * asks for itemNumber feeds from offset page * itemNumber. The result arrives later in
	 * parseResponse.
	 */
	private void requestData() {
		if (StringUtils.isEmpty(mKey)) {
			mKey = "";
		}
		mFeedList.setMode(StateModeInfo.Mode.BOTH);
		mETSearch.setText(mKey);
		ApiClient.getGroupFeedList(this, groupType, mGroupId, page
				* itemNumber, itemNumber, mKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action:
			// Only users whose member flag is 1 may publish. The group id and type go with the
			// request.
			if (SharedPrefHelper.getIsMember() == 1) {
				Bundle extras = new Bundle();
				extras.putInt("group_id", mGroupId);
				extras.putInt("group_type", groupType);
				gotoPublish(extras);
			} else {
				Toast.makeText(FriendsCircleActivity.this, "非会员不能发布", 0)
						.show();
			}
			break;
		case R.id.btn_back:
			// Empties the adapter's shared static data before finishing. onKeyDown does the same
			// for the back key.
			ListViewFeedAdapter.setData(new ArrayList<Feed>());
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_submit:
			submitComment();
			break;
		}
	}

	/**
	 * The result returns to onActivityResult under PUBLISH_CODE.
	 */
	protected void gotoPublish(Bundle extras) {
		UIHelper.startActivityForResult(this, PublishedActivity.class, extras,
				PUBLISH_CODE);
	}

	/**
	 * Empty hooks, called when the comment box is shown and hidden.
	 */
	protected void onInputShow() {

	}

	protected void onInputHide() {

	}

	/**
	 * Empty text is ignored and text over 200 characters only gets a toast. The comment appears in
	 * the list only when the server reply arrives.
	 */
	private void submitComment() {
		String comment = etComment.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			return;
		}
		if (comment.length() > 200) {
			Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
			return;
		}
		ApiClient.addGroupFeedComment(this, comment, feedId, replyId);
		etComment.setText("");
		etComment.setHint("写评论");
		replyId = "";
		feedId = "";
		hideSoftkeboard();
	}

	/**
	 * Dispatches each reply by the tag of the request that produced it.
	 */
	@Override
	public void parseResponse(Request request) {
		// request tags are the ones the ApiClient calls above were sent with
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_FEED_GET_LIST:
			// Stops the refresh indicator and clears the shared reload flag.
			mFeedList.onRefreshComplete();
			NeedRefresh.setNeedRefresh(false);
			JSONObject data = request.getDataJSONObject();
			if (data != null && data.has("admin")) {
				if (1 == data.optInt("admin")) {
					isAdmin = true;
					mAdapter.setAdmin(isAdmin);
				}
			}
			List<Feed> list = Feed.praseList(data);
			// For an empty reply, a first page clears the list while a later page keeps what is
			// shown. Either way, pulling up is turned off.
			if (list == null || list.isEmpty()) {
				if (page == 0) {
					mListData.clear();
					ListViewFeedAdapter.setData(mListData);
				} else {
					ListViewFeedAdapter.setData(mListData);
				}
				mAdapter.notifyDataSetChanged();
				mFeedList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				return;
			}
			// A short page, such as 7 of 10, means there are no more pages, so pull-up is
			// disabled.
			if (list != null && list.size() < itemNumber) {
				mFeedList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			}
			if (page == 0) {
				// The first page replaces the list reference with the parsed list, and later pages
				// append to it.
				mListData = list;
			} else {
				for (Feed feed : list) {
					mListData.add(feed);
				}
			}
			ListViewFeedAdapter.setData(mListData);
			mAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TAG_REQ_FEED_DELETE:
			page = 0;
			requestData();
			break;
		case ApiClient.TAG_REQ_FEED_ADD_COMMENT:
			data = request.getDataJSONObject();
			if (data != null) {
				Comment comment = Comment.prase(data.optJSONObject("comment"));
				if (comment != null) {
					// Uses the position remembered by the last onCommentClicked. The comments list
					// is created if the feed had none.
					List<Comment> comments = mListData.get(currentPosition).comments;
					if (comments == null) {
						comments = new ArrayList<Comment>();
						mListData.get(currentPosition).comments = comments;
					}
					mListData.get(currentPosition).commentCount++;
					comments.add(comment);
					mAdapter.notifyDataSetChanged();
					mInputLayout.setVisibility(View.GONE);
					onInputHide();
				}
			}
			break;
		case ApiClient.TAG_REQ_FEED_DELETE_COMMEND:
			// The comment was already removed locally when deletion was confirmed, so this reply
			// only redraws.
			mAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TAG_REQ_FEED_UP:
			Toast.makeText(this, "操作成功！", 0).show();
			page = 0;
			requestData();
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
		}
		// The base class still handles the error after the list-specific cleanup.
		return super.processError(request);
	}

	/**
	 * Built in initUI and attached to the list only while the comment box is open.
	 */
	AbsListView.OnScrollListener onScrollListener;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeated back events are left to the default handling. With the photo layer open, a
		// back press only hides it. Otherwise it clears the shared adapter data and finishes
		// through AppManager.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (llbigPhoto.getVisibility() == View.VISIBLE) {
				llbigPhoto.setVisibility(View.GONE);
				return true;
			} else {
				ListViewFeedAdapter.setData(new ArrayList<Feed>());
				AppManager.getAppManager().finishActivity(this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled publish does nothing. A successful one reloads using the current page value,
		// not page 0.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PUBLISH_CODE:
			requestData();
			break;
		}
	}

	/**
	 * Holds a listener set from outside. The adapter gets its own anonymous listener in initUI,
	 * not this one.
	 */
	public FeedItemClickListener getmListener() {
		return mListener;
	}

	public void setmListener(FeedItemClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public void onDestroy() {
		// Bitmaps are released only if the photo viewer was opened at least once.
		if (mZoomPageAdapter != null) {
			mZoomPageAdapter.releaseBitMap();
		}
		super.onDestroy();
	}
}
