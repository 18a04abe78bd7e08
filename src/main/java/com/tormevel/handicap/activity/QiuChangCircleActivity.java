/*
 * Shows a paged, pull-to-refresh list of rating feeds for one course, fetched with
 * ApiClient.getRatingList and filled in by parseResponse when each reply arrives. Intent extras
 * set the title, group and course id before initUI wires the views and the first request goes out.
 * The fields page and mKey are shared by the refresh listener, the search watcher and requestData,
 * so each request reads whatever they hold at that moment. Adapter callbacks handle likes,
 * comments, photo zoom, deletion and pinning: likes and comment deletes change the local Feed at
 * once, while deletes and pins reload page 0 once the server answers.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewCourseFeedAdapter;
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

/**
 * 球场评分列表页面
 */
public class QiuChangCircleActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request code checked in onActivityResult; a reload happens only when a RESULT_OK result
	 * comes back with this code.
	 */
	private static final int PUBLISH_CODE = 1;
	private PullToRefreshListView mFeedList;
	private TextView mBtnAction;
	private ListViewCourseFeedAdapter mAdapter;
	/**
	 * Backing list for the adapter, and the list that adapter callback positions index into; a
	 * page-0 reply replaces it outright, while later pages are appended to it.
	 */
	private List<Feed> mListData = new ArrayList<Feed>();
	/**
	 * Used only by getmListener and setmListener; the adapter is given its own anonymous listener
	 * in initUI.
	 */
	private FeedItemClickListener mListener;
	private ListView mList;
	private String mGroupName = "群组话题";
	private int mGroupId;
	private RelativeLayout mInputLayout;
	/**
	 * Position of the feed whose comment box was last opened; a successful add-comment reply
	 * appends the new comment to the feed at this index.
	 */
	private int currentPosition;
	/**
	 * Set together with replyId when the comment box opens, and cleared to "" after each submit.
	 */
	private String feedId;
	private String replyId;
	
	private EditText etComment;
	private Button btnSubmitComment;
	private TextView mTVTitle;
	private ImageView mBtnback;
	/**
	 * Zero-based page index that requestData turns into an offset of itemNumber*page, so page 2
	 * asks for 10 items starting at offset 20.
	 */
	private int page=0;
	private int itemNumber = 10;//每次获取feed数量
	private LinearLayout llbigPhoto;
	private ZoomImageAdapter mZoomPageAdapter;
	private NonSwipeableViewPager mBigPager;
    private EditText mETSearch;
    private boolean isAdmin=false;//管理员
    /**
     * Sent with every list request; the search TextWatcher replaces it and restarts paging.
     */
    private String mKey = "";//搜索关键字
    private int groupType =-1;
    private int courseId;//球场ID
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_circle_layout);
        Intent data = getIntent();
		// With no intent the method returns before initUI and the first request.
		if (null == data) return;
		Bundle bundle = data.getExtras();
		// Without extras the defaults stay in place: title "群组话题", ids 0 and groupType -1.
		if (null != bundle) {
			mGroupName = bundle.getString("group_name");
			mGroupId = bundle.getInt("group_id");
			groupType = bundle.getInt("group_type");
			courseId = bundle.getInt("course_id");//球场ID
		}

        initUI();
        showLoading();
        requestData();
    }

    @Override
    public void onResume(){
    	super.onResume();
    	// parseResponse clears the NeedRefresh flag after a list reply, so each time the flag is
    	// set it causes only one reload here.
    	if(NeedRefresh.needRefresh()){
    		page = 0;
    		showLoading();
    		requestData();
    	}
    }

    private void initUI() {
    	findViewById(R.id.rl_searchbox).setVisibility(View.GONE);
    	mBtnAction = (TextView) findViewById(R.id.btn_action);
    	mBtnAction.setText("我的点评");
    	mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setOnClickListener(this);
		
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText(mGroupName);
		
		mBtnback = (ImageView) findViewById(R.id.btn_back);
		mBtnback.setOnClickListener(this);
		
		mInputLayout = (RelativeLayout) findViewById(R.id.input_layout);
		// Stays hidden until onCommentClicked shows it.
		mInputLayout.setVisibility(View.INVISIBLE);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnSubmitComment = (Button) findViewById(R.id.btn_submit);
		btnSubmitComment.setOnClickListener(this);
		

		mFeedList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list); 
		// BOTH lets a pull down reload page 0 and a pull up fetch the next page; parseResponse
		// narrows this to pull-down only once a short or empty page arrives.
		mFeedList.setMode(StateModeInfo.Mode.BOTH);
		mFeedList.setOnRefreshListener(new OnRefreshListener(){

			@Override
			public void onPullDownToRefresh( PullToRefreshBase refreshView) {
				page = 0;
				requestData();
			}

			@Override
		    public void onPullUpToRefresh(PullToRefreshBase refreshView){
		    	// The page is advanced before the request so the offset moves forward, e.g. from
		    	// page 0 the next call asks for offset 10.
		    	page++;
				requestData();
		    }
		});

		mList = mFeedList.getRefreshableView();
		mAdapter = new ListViewCourseFeedAdapter(this, mList);
		mList.setAdapter(mAdapter);
		
		mAdapter.setFeedItemClickListener(new FeedItemClickListener(){
			@Override
			public void onLikeClicked(int position) {
				Feed feed = mListData.get(position);
				// The server call is sent with the liked value from before the toggle below, and
				// the row is updated at once without waiting for a reply.
				ApiClient.doCourseFeedLike(QiuChangCircleActivity.this, feed.feedId,feed.liked);
				if(feed.liked == 1) {
					feed.liked = 0;
					if(feed.likeCount > 0)
						feed.likeCount--;
					// Removes only the first like whose userId matches the current user, then
					// stops.
					for(int i = 0; feed.likes != null && i < feed.likes.size(); i++) {
						if(feed.likes.get(i).userId.equals(SharedPrefHelper.getUserId())) {
							feed.likes.remove(i);
							break;
						}
					}
				}
				else {
					feed.liked = 1;
					feed.likeCount++;
			    	Like like = new Like();
					like.userName = SharedPrefHelper.getNickName();
					like.userId = SharedPrefHelper.getUserId();
					like.time = "";
					if(feed.likes == null){
						feed.likes = new ArrayList<Like>();
					}
					feed.likes.add(like);
				}
				mAdapter.notifyDataSetChanged();
			}
			

			@Override
			public void onCommentClicked(int position,String mReplyName,
					String mReplyId) {
				
				//非会员不能评论
				if(SharedPrefHelper.getIsMember()==0){
					Toast.makeText(QiuChangCircleActivity.this, "非会员不能评论", Toast.LENGTH_SHORT).show();
					return;
				}
				
				Feed feed = mListData.get(position);
				currentPosition = position;
				feedId = feed.feedId;
				replyId = mReplyId;
				mInputLayout.setVisibility(View.VISIBLE);
				etComment.setFocusableInTouchMode(true);
				etComment.requestFocus();
				// Forces the keyboard up and switches the window to adjust-resize, so the list
				// shrinks to stay above the input box.
				InputMethodManager imm = (InputMethodManager)etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
		        imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
		        QiuChangCircleActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		        // The scroll listener is attached only while the box is open; the first
		        // scroll-state change hides the box and detaches the listener again.
		        mList.setOnScrollListener(onScrollListener);
		        mList.setSelection(position);
		        if(!TextUtils.isEmpty(mReplyName)){
		        	etComment.setHint("回复"+mReplyName);
		        }else{
		        	etComment.setHint("评论");
		        }
			}
			@Override
			public void onPhotoClicked(final int position, int subPosition) {
				final Feed feed = mListData.get(position);
				if(feed.photos == null || feed.photos.isEmpty()) return;
				// URLs keep the feed's photo order, so subPosition opens the same photo that was
				// tapped.
				String [] photos = new String[feed.photos.size()];
	            for(int i = 0; i < feed.photos.size(); i++)
	            	photos[i] =  feed.photos.get(i).largeUrl;
	            llbigPhoto.setVisibility(View.VISIBLE);
	            mZoomPageAdapter = new ZoomImageAdapter(QiuChangCircleActivity.this, photos);
	            mZoomPageAdapter.setPager(mBigPager);
	            mBigPager.setAdapter(mZoomPageAdapter);
	            mBigPager.setEnabled(true);
	            
	          //点击大图关闭浏览
	            mZoomPageAdapter.setOnPageClickLisenter(new OnPageClickLisenter() {

					@Override
					public void OnPageClick(int position, String url) {
						// Tapping a page closes the viewer, drops the long-click listener and
						// releases the adapter's bitmaps.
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
					public void OnPageLongClick(int position, String url) {
						saveBitmap(url);
					}
	            });
				// Opens the pager on the tapped photo rather than the first one.
				mBigPager.setCurrentItem(subPosition);
			}
				
				@Override
				public void onDeleteClicked(int position) {
					final Feed feed = mListData.get(position);
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(QiuChangCircleActivity.this)
					.setMessage("确认删除？")
					.setPositiveButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int which) {
									di.cancel();
								}
							})
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Only the server call happens here; the list is refetched
									// from page 0 when the TAG_REQ_FEED_DELETE reply arrives.
									ApiClient.deleteGroupFeed(QiuChangCircleActivity.this, feed.feedId);
								}
							});
					mBuilder.create().show();
					
				}

				@Override
				public void onDeleteComment(int position,final String commentId,final int index) {
					
					final Feed feed = mListData.get(position);
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(QiuChangCircleActivity.this)
					.setMessage("确认删除该条评论？")
					.setPositiveButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface di, int which) {
									di.cancel();
								}
							})
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The comment is removed locally before the server call, and
									// the bounds check skips the removal when index is past the
									// end; the delete reply only redraws the list.
									feed.commentCount--;
									if(index < feed.comments.size())	
										feed.comments.remove(index);
									ApiClient.deleteCourseFeedComment(QiuChangCircleActivity.this, feed.feedId, commentId);
								}
							});
					mBuilder.create().show();

					
				}

				@Override
				public void onUpFeed(int position) {
					Feed feed = mListData.get(position);
					// Sends the feed's current isTop value; the list reloads from page 0 on the
					// TAG_REQ_FEED_UP reply.
					ApiClient.upGroupFeed(QiuChangCircleActivity.this, feed.feedId, feed.isTop);
				}

				@Override
				public void onEditFeed(final int position) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("is_edit", true);
					bundle.putInt("position", position);
					UIHelper.startActivity(PublishedActivity.class, bundle, 0);
				}
			});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickPosition,
					long id) {
				// Opens the poster's own course-circle page, passing their id and name.
				Feed feed = mListData.get(clickPosition);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", feed.userId);
				bundle.putString("user_name", feed.userName);
				UIHelper.startActivity(UserCourseCircleActivity.class,bundle);
			}});
		//添加显示大图
				mBigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
				mBigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageScrollStateChanged(int state) {
						
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					@Override
					public void onPageSelected(int position) {
						// When a page is selected, both neighbours are reset; on the first page
						// position-1 is -1 and is passed through unchanged.
						mZoomPageAdapter.reset(position+1);
						mZoomPageAdapter.reset(position-1);
					}
					
				});
				llbigPhoto = (LinearLayout) findViewById(R.id.ll_big_photo);
				llbigPhoto.setOnClickListener(this);
				//搜索关键字
								mETSearch = (EditText) findViewById(R.id.et_search);
								mETSearch.addTextChangedListener(tw);
        // The search box row is hidden above, but the course-comment button is shown, and tapping
        // it opens CourseCommentActivity for this course.
        findViewById(R.id.btn_comment_course).setOnClickListener(this);
        findViewById(R.id.btn_comment_course).setVisibility(View.VISIBLE);
    }

    
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Acts only when the input box is visible, so scrolling at other times does nothing.
			if(mInputLayout.getVisibility() ==View.VISIBLE){
				mInputLayout.setVisibility(View.GONE);
				hideSoftkeboard();
				mList.setOnScrollListener(null);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			

		}
		
	};
    
    private void requestData(){
    	if(StringUtils.isEmpty(mKey)){
    		mKey = "";
    	}
    	// Each request resets the mode to BOTH; a short or empty reply narrows it again.
    	mFeedList.setMode(StateModeInfo.Mode.BOTH);
    	// setText fires the TextWatcher, which returns at once because the text equals mKey, so
    	// this does not start a second request.
    	mETSearch.setText(mKey);

    	// Offset and count come from page and itemNumber, e.g. page 3 requests 10 items from
    	// offset 30.
    	ApiClient.getRatingList(this, 
    			courseId, 
    			itemNumber*page, 
    			itemNumber,
    			mKey);
    	
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_action:
			Bundle bundle = new Bundle();
			bundle.putString("user_id", SharedPrefHelper.getUserId());
			bundle.putString("user_name", SharedPrefHelper.getUserId());
			UIHelper.startActivity(UserCourseCircleActivity.class, bundle);
			break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_submit:
			submitComment();
			break;
        case R.id.btn_comment_course:
            Bundle courseBundle = new Bundle();
            courseBundle.putInt("course_id",courseId);
            courseBundle.putString("course_name",mGroupName);
            UIHelper.startActivity(CourseCommentActivity.class, courseBundle);
		}
	}

	private void submitComment(){
		String content = etComment.getText().toString();
		// Empty text is ignored, and text over 200 characters is rejected with a toast; in both
		// cases the text in the box is kept.
		if(TextUtils.isEmpty(content)) return;
		if(content.length() > 200){
			Toast.makeText(QiuChangCircleActivity.this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
			return;
		}
		// The reply is matched to a feed through currentPosition, so clearing feedId and replyId
		// below does not change where the new comment lands.
		ApiClient.addCourseFeedComment(this, content, feedId, replyId);
		etComment.setText("");
		etComment.setHint("写评论");
		replyId = "";
		feedId = "";
		hideSoftkeboard();
	}
	
	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_FEED_GET_LIST:
			 mFeedList.onRefreshComplete();
			 NeedRefresh.setNeedRefresh(false);
			 JSONObject json =  request.getDataJSONObject();
			 if(json!=null){
				 if(json.has("admin")){
					 // isAdmin is only ever set to true in this activity; a later reply without
					 // the flag leaves admin mode on.
					 if(1==json.optInt("admin")){
						 isAdmin = true;
						 mAdapter.setAdmin(isAdmin);
					 }
				 }
			 }
			 List<Feed> data = Feed.praseList(request.getDataJSONObject());
			 // An empty reply clears the list only on page 0 and keeps the rows already loaded on
			 // later pages; either way pull-up is turned off.
			 if(data == null || data.isEmpty()){
				 if(page == 0){
					 mListData.clear();
					 mAdapter.setData(mListData);
				 }
				 else{
					 mAdapter.setData(mListData);
				 }
				 mAdapter.notifyDataSetChanged();
				 mFeedList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				 return;
			 }
			 // Fewer items than requested marks the last page, e.g. 7 of 10 turns off pull-up.
			 if(data.size() < itemNumber){
				 mFeedList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			 }
			 if(page == 0){
				 // Page 0 replaces the list reference with the parsed list, and setData below
				 // hands that new list to the adapter.
				 mListData = data;
			 }
			 else{
				 for(Feed feed : data){
					 mListData.add(feed);
				 }
			 }
			 mAdapter.setData(mListData);
			 mAdapter.notifyDataSetChanged();
			 break;
		case ApiClient.TAG_REQ_FEED_DELETE:
			page = 0;
			requestData();
			break;
		case ApiClient.TAG_REQ_FEED_ADD_COMMENT:
			 JSONObject jsonComment =  request.getDataJSONObject();
			 if(jsonComment!=null){
				 Comment comment = Comment.prase(jsonComment.optJSONObject("comment"));
				 if(comment!=null){
					 List<Comment> comments = mListData.get(currentPosition).comments;
					 if(comments == null){
						 comments = new ArrayList<Comment>();
						 mListData.get(currentPosition).comments = comments;
					 }
					 mListData.get(currentPosition).commentCount++;
					 comments.add(comment);
					 mAdapter.notifyDataSetChanged();
					 // The input box is hidden only after the server returns a comment that
					 // parses.
					 mInputLayout.setVisibility(View.GONE);
				 }
			 }	
			 break;
		case ApiClient.TAG_REQ_FEED_DELETE_COMMEND:
			mAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TAG_REQ_FEED_UP:
			Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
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
		return super.processError(request);
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// The first Back press closes an open photo viewer; otherwise Back finishes the
			// activity through AppManager.
			if(llbigPhoto.getVisibility() == View.VISIBLE){
				llbigPhoto.setVisibility(View.GONE);
				return true;
			}
			AppManager.getAppManager().finishActivity(QiuChangCircleActivity.this);
			return true;
		}
        return super.onKeyDown(keyCode, event);
	}
	
	TextWatcher tw = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Ignores events that do not change the keyword, including the setText call made in
			// requestData.
			if(s.toString().equals(mKey)){
				return;
			}
      	  	mKey = s.toString();
      	  	// A new keyword restarts at page 0 and empties the list before the request goes out.
      	  	page = 0;
      	  	mListData.clear();
      	  	requestData();
  			
  			// Keeps the cursor at the end of the typed text.
  			mETSearch.setSelection(s.length());
		}};

		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode!= RESULT_OK) return;
			if(requestCode == PUBLISH_CODE){
				requestData();
			}
		}

		public FeedItemClickListener getmListener() {
			return mListener;
		}

		public void setmListener(FeedItemClickListener mListener) {
			this.mListener = mListener;
		}

    @Override
    public void onDestroy(){
    	// The zoom adapter exists only if a photo was opened, so the null check covers screens
    	// where no photo was ever viewed.
    	if(mZoomPageAdapter!=null){
    		mZoomPageAdapter.releaseBitMap();
    	}
    	super.onDestroy();
    }
}
