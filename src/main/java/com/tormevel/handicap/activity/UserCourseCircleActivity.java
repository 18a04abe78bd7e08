/*
 * Shows a paged, pull-to-refresh list of course rating feeds for one user, and lets the viewer
 * like, comment on, delete, pin, edit and enlarge the photos of each item. onCreate reads the user
 * and group extras, builds the views in initUI and calls requestData, which asks ApiClient for one
 * page at offset page times itemNumber. Replies come back through parseResponse and processError
 * and are handled by request tag. The fields page, mListData, mKey and the comment target
 * (currentPosition, feedId, replyId) are shared by the click callbacks, the request and the
 * response handlers, so each reply is applied to whatever those fields hold when it arrives. Likes
 * change the local data at once, while a new comment is added only when the server reply carries
 * it.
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
 * Screen state lives in the fields below; adapter callbacks pass positions that index into
 * mListData.
 */
public class UserCourseCircleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to reload the list after a successful result.
     */
    private static final int PUBLISH_CODE = 1;
    //top bar
    private TextView mTVTitle;
    private TextView mBtnAction;
    private ImageView mBtnback;
    private RelativeLayout mInputLayout;
 

    // group info
    private int mGroupId;
    /**
     * Backing list handed to the adapter with setData: replaced outright when page 0 arrives,
     * appended to for later pages.
     */
    private List<Feed> mListData = new ArrayList<Feed>();
    private String mGroupName = "群组话题";

    // comment info
    private String replyId;
    /**
     * Target of the pending comment, set by onCommentClicked and cleared in submitComment;
     * currentPosition is kept so the server's reply is attached to that list item.
     */
    private String feedId;
    private int currentPosition;
    private Button btnSubmitComment;
    private EditText etComment;

    private PullToRefreshListView mFeedList;
    private ListView mList;
    private ListViewCourseFeedAdapter mAdapter;
    private FeedItemClickListener mListener;
    /**
     * Zero-based page index; the request offset is page times itemNumber, so page 2 with
     * itemNumber 10 asks for 10 items starting at offset 20.
     */
    private int page = 0;
    private int itemNumber = 10;

    private boolean isAdmin = false;

    private ZoomImageAdapter mZoomPageAdapter;

    private NonSwipeableViewPager mBigPager;
    private LinearLayout llbigPhoto;

    private EditText mETSearch;

    /**
     * Search key sent with each request; the empty string means no filter, and the text watcher
     * compares against it to ignore unchanged text.
     */
    private String mKey = "";
    private int groupType = -1;
    private String mUserId;

    private int courseId;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_circle_layout);
        // With no intent the method returns before initUI, so no views are bound and no request is
        // made.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // Without extras mUserId stays null; initUI calls equals with it as the argument, which
        // returns false, so the screen is set up as someone else's list.
        if(bundle != null){
            mGroupName = bundle.getString("group_name");
            mGroupId = bundle.getInt("group_id");
            groupType = bundle.getInt("group_type");
            courseId = bundle.getInt("course_id");
            mUserId = bundle.getString("user_id");
        }
        

        initUI();
        // The loading indicator is shown before the first request; later pulls rely on the list's
        // own refresh indicator instead.
        this.showLoading();
        requestData();
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared NeedRefresh flag asks for a reload from the first page; parseResponse clears
        // it once a list reply arrives.
        if (NeedRefresh.needRefresh()) {
            page = 0;
            this.showLoading();
            requestData();
        }
    }

    private void initUI() {
        // The search container is hidden, but mETSearch is still bound below because requestData
        // writes mKey into it.
        findViewById(R.id.rl_searchbox).setVisibility(View.GONE);
        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mBtnAction.setText("我的点评");
        // When the viewed user is the signed-in user, the button that opens one's own list is
        // hidden (INVISIBLE keeps its layout space) and the title switches to the personal text.
        if(SharedPrefHelper.getUserId().equals(mUserId)){
            mBtnAction.setVisibility(View.INVISIBLE);
        }
        else{
            mBtnAction.setVisibility(View.VISIBLE);    
        }
        mBtnAction.setOnClickListener(this);

        mTVTitle = (TextView) findViewById(R.id.tv_title);
        if(SharedPrefHelper.getUserId().equals(mUserId)){
            mTVTitle.setText("我的点评");
        }
        else{
            mTVTitle.setText("球场点评");    
        }
        
        mBtnback = (ImageView) findViewById(R.id.btn_back);
        mBtnback.setOnClickListener(this);

        mInputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        // The comment input stays hidden until onCommentClicked opens it.
        mInputLayout.setVisibility(View.INVISIBLE);
        etComment = (EditText) findViewById(R.id.et_comment);
        btnSubmitComment = (Button) findViewById(R.id.btn_submit);
        btnSubmitComment.setOnClickListener(this);

        mFeedList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // BOTH allows pull down and pull up; parseResponse narrows this to pull-down only once a
        // short or empty page shows there is no more data, and requestData restores BOTH.
        mFeedList.setMode(StateModeInfo.Mode.BOTH);
        mFeedList.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The page is advanced before the request; processError steps it back if that
                // request fails.
                page++;
                requestData();
            }
        });
        mList = mFeedList.getRefreshableView();
        // This listener is attached only while the comment input is open; the first scroll-state
        // change hides the input and keyboard and then detaches itself.
        onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mInputLayout.getVisibility() == View.VISIBLE) {
                    mInputLayout.setVisibility(View.GONE);
                    hideSoftkeboard();
                    mList.setOnScrollListener(null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        };
        mAdapter = new ListViewCourseFeedAdapter(this, mList);

        mList.setAdapter(mAdapter);
        mAdapter.setFeedItemClickListener(new FeedItemClickListener() {

            @Override
            public void onLikeClicked(int pos) {
                Feed feed = mListData.get(pos);
                // The server call gets the liked value from before the toggle, so it receives the
                // state being changed; the local flag, count and likes list are updated right away
                // without waiting for a reply.
                ApiClient.doCourseFeedLike(UserCourseCircleActivity.this, feed.feedId, feed.liked);
                if (feed.liked == 1) {
                    feed.liked = 0;
                    // The guard keeps likeCount from going below zero.
                    if (feed.likeCount > 0) {
                        feed.likeCount--;
                    }
                    // Removes only the first like whose userId matches the saved user id, and
                    // skips the loop when likes is null.
                    for (int i = 0; feed.likes != null && i < feed.likes.size(); i++) {
                        if (feed.likes.get(i).userId.equals(SharedPrefHelper.getUserId())) {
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
                    if (feed.likes == null) {
                        feed.likes = new ArrayList<Like>();
                    }
                    feed.likes.add(like);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCommentClicked(int pos, String userName, String replyToId) {
                // A saved member flag of zero blocks commenting with a toast and leaves the input
                // closed.
                if (SharedPrefHelper.getIsMember() == 0) {
                    Toast.makeText(UserCourseCircleActivity.this, "非会员不能评论", Toast.LENGTH_SHORT).show();
                    return;
                }
                Feed feed = mListData.get(pos);
                // Records the target so submitComment sends to this feed and the add-comment reply
                // in parseResponse appends to this item.
                currentPosition = pos;
                feedId = feed.feedId;
                replyId = replyToId;

                // show input edit
                mInputLayout.setVisibility(View.VISIBLE);
                etComment.setFocusableInTouchMode(true);
                etComment.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) etComment.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
                // ADJUST_RESIZE shrinks the window above the keyboard so the input stays visible.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                // Attaches the self-removing scroll listener, then jumps the list to the tapped
                // item.
                mList.setOnScrollListener(onScrollListener);
                mList.setSelection(pos);
                // A named user means a reply, so the hint names that user; otherwise a plain
                // comment hint is shown.
                if (!TextUtils.isEmpty(userName)) {
                    etComment.setHint("回复" + userName);
                } else {
                    etComment.setHint("评论");
                }
            }

            @Override
            public void onPhotoClicked(int pos, int position) {
                Feed feed = mListData.get(pos);
                if (feed.photos == null || feed.photos.isEmpty()) {
                    return;
                }

                // Large URLs are collected in photo order, so the tapped index position selects
                // the same photo in the pager.
                String[] urls = new String[feed.photos.size()];
                for (int i = 0; i < feed.photos.size(); i++) {
                    urls[i] = feed.photos.get(i).largeUrl;
                }
                llbigPhoto.setVisibility(View.VISIBLE);
                mZoomPageAdapter = new ZoomImageAdapter(UserCourseCircleActivity.this, urls);
                mZoomPageAdapter.setPager(mBigPager);
                mBigPager.setAdapter(mZoomPageAdapter);
                mBigPager.setEnabled(true);
                // Tapping a page closes the viewer, drops the long-click handler, releases
                // bitmaps, clears the pager's views and sets TouchImageView.b back to false.
                mZoomPageAdapter.setOnPageClickLisenter(new OnPageClickLisenter() {
                    @Override
                    public void OnPageClick(int position, String url) {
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
                // The starting page is set after the adapter, since the pager needs its pages
                // before it can select one.
                mBigPager.setCurrentItem(position);
            }

            @Override
            public void onDeleteClicked(final int pos) {
                final Feed feed = mListData.get(pos);
                // Show confirm dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(UserCourseCircleActivity.this);
                builder.setMessage("确认删除？");
                // The positive button carries the cancel label and only closes the dialog;
                // deletion runs from the negative button labelled to confirm.
                builder.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is reloaded from page 0 when the TAG_REQ_FEED_DELETE
                                // reply arrives.
                                ApiClient.deleteGroupFeed(UserCourseCircleActivity.this, feed.feedId);
                            }
                        });
                builder.create().show();
            }

            @Override
            public void onDeleteComment(final int pos, final String commentId, final int position) {
                final Feed feed = mListData.get(pos);
                // Show confirm dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(UserCourseCircleActivity.this);
                builder.setMessage("确认删除该条评论？");
                builder.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The comment is removed locally before the server call; the count
                                // is always decremented, but the list entry is removed only when
                                // position is in range, and the redraw happens on the
                                // delete-comment reply.
                                feed.commentCount--;
                                if (position < feed.comments.size()) {
                                    feed.comments.remove(position);
                                }
                                ApiClient.deleteCourseFeedComment(UserCourseCircleActivity.this, feed.feedId, commentId);
                            }
                        });
                builder.create().show();
            }

            @Override
            public void onUpFeed(int pos) {
                Feed feed = mListData.get(pos);
                // Sends the feed's current isTop value; the reply shows a toast and reloads from
                // the first page.
                ApiClient.upGroupFeed(UserCourseCircleActivity.this, feed.feedId, feed.isTop);
            }

            @Override
            public void onEditFeed(int pos) {
                Bundle bundle = new Bundle();
                // Opens the publish screen in edit mode with the list position of the feed to
                // edit.
                bundle.putBoolean("is_edit", true);
                bundle.putInt("position", pos);
                UIHelper.startActivity(PublishedActivity.class, bundle, 0);
            }
        });

        mBigPager = (NonSwipeableViewPager) findViewById(R.id.big_pager);
        mBigPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Resets the neighbours of the newly selected page, so selecting page 3 resets
                // pages 2 and 4.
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

        // search
        mETSearch = (EditText) findViewById(R.id.et_search);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // requestData calls mETSearch.setText(mKey), which fires this callback again with
                // the same text; returning here stops each request from starting another.
                if (s.toString().equals(mKey)) {
                    return;
                }
                mKey = s.toString();
                page = 0;
                // Clears shown results right away so old items are not displayed while the new
                // search loads.
                mListData.clear();
                mAdapter.notifyDataSetChanged();
                requestData();
                // Puts the cursor back at the end of the text.
                mETSearch.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mETSearch.addTextChangedListener(watcher);
    }

    private void requestData() {
        // Normalises an empty or null key to the empty string before it is sent.
        if (StringUtils.isEmpty(mKey)) {
            mKey = "";
        }
        // Each request restores BOTH, undoing any earlier end-of-data narrowing.
        mFeedList.setMode(StateModeInfo.Mode.BOTH);
        mETSearch.setText(mKey);
        // Asks for itemNumber items starting at page times itemNumber for mUserId, filtered by
        // mKey.
        ApiClient.getMyRatingList(UserCourseCircleActivity.this, mUserId, page * itemNumber, itemNumber, mKey);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens another instance of this screen for the signed-in user, passing the saved user
            // id in both extras.
            case R.id.btn_action:
                Bundle bundle = new Bundle();
                bundle.putString("user_id", SharedPrefHelper.getUserId());
                bundle.putString("user_name", SharedPrefHelper.getUserId());
                UIHelper.startActivity(UserCourseCircleActivity.class, bundle);
                break;
            case R.id.btn_submit:
                submitComment();
                break;
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;
            default:
                break;
        }
    }

    private void submitComment() {
        // Empty text is ignored and text over 200 characters is refused with a toast; otherwise
        // the comment is sent and the input reset.
        String content = etComment.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (content.length() > 200) {
            Toast.makeText(UserCourseCircleActivity.this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
            return;
        }

        ApiClient.addCourseFeedComment(UserCourseCircleActivity.this, content, feedId, replyId);
        etComment.setText("");
        etComment.setHint("写评论");
        // Clearing the target means the next comment needs a fresh tap; currentPosition is kept
        // for the reply.
        replyId = "";
        feedId = "";
        hideSoftkeboard();
    }

    @Override
    public void parseResponse(Request req) {
        switch (req.getRequestTag()) {
            case ApiClient.TAG_REQ_FEED_GET_LIST: // feed list
                // The refresh indicator is ended and the refresh flag cleared first, so both
                // happen whether or not items came back.
                mFeedList.onRefreshComplete();
                NeedRefresh.setNeedRefresh(false);
                JSONObject data = req.getDataJSONObject();
                // The admin flag is only ever turned on here; a later reply without it does not
                // turn it off.
                if (data != null && data.has("admin") && 1 == data.optInt("admin")) {
                    isAdmin = true;
                    mAdapter.setAdmin(isAdmin);
                }
                List<Feed> list = Feed.praseList(data);
                if (list != null && !list.isEmpty()) {
                    // Fewer items than itemNumber means this was the last page, so pull-up is
                    // disabled; for example, 7 items with itemNumber 10.
                    if (list.size() < itemNumber) {
                        mFeedList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                    }
                    if (page == 0) {
                        // Page 0 replaces the list reference, and setData below hands the new list
                        // to the adapter.
                        mListData = list;
                    } else {
                        for (Feed feed : list) {
                            mListData.add(feed);
                        }
                    }
                    mAdapter.setData(mListData);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page clears the list; an empty later page keeps the loaded
                    // items and disables pull-up.
                    if (page == 0) {
                        mListData.clear();
                        mAdapter.setData(mListData);
                    } else {
                        mAdapter.setData(mListData);
                    }
                    mAdapter.notifyDataSetChanged();
                    mFeedList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
                }
                break;
            case ApiClient.TAG_REQ_FEED_DELETE:
                // A deleted feed is dropped by reloading from the first page.
                page = 0;
                requestData();
                break;
            case ApiClient.TAG_REQ_FEED_ADD_COMMENT: // comment
                data = req.getDataJSONObject();
                if (data != null) {
                    Comment comment = Comment.prase(data.optJSONObject("comment"));
                    if (comment != null) {
                        // The comment goes to the item at currentPosition, resolved against
                        // mListData as it stands when the reply arrives; a missing comments list
                        // is created first.
                        List<Comment> comments = mListData.get(currentPosition).comments;
                        if (comments == null) {
                            comments = new ArrayList<Comment>();
                            mListData.get(currentPosition).comments = comments;
                        }
                        mListData.get(currentPosition).commentCount++;
                        comments.add(comment);
                        mAdapter.notifyDataSetChanged();
                        // The input is hidden only once a comment has been parsed from the reply.
                        mInputLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case ApiClient.TAG_REQ_FEED_DELETE_COMMEND:
                // The comment was already removed locally in onDeleteComment, so the reply only
                // triggers a redraw.
                mAdapter.notifyDataSetChanged();
                break;
            case ApiClient.TAG_REQ_FEED_UP:
                Toast.makeText(UserCourseCircleActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                page = 0;
                requestData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean processError(Request request) {
        // A failed page also ends the refresh indicator and undoes the pull-up's page++.
        if (request.getRequestTag() == ApiClient.TAG_REQ_FEED_GET_LIST) {
            mFeedList.onRefreshComplete();
            // A failed first page leaves page at zero.
            if (page > 0) {
                page--;
            }
        }
        return super.processError(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; auto-repeated presses pass to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back first hides an open photo viewer and consumes the key; otherwise it finishes
            // the screen through AppManager.
            if (llbigPhoto.getVisibility() == View.VISIBLE) {
                llbigPhoto.setVisibility(View.GONE);
                return true;
            }
            AppManager.getAppManager().finishActivity(this);
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; a PUBLISH_CODE result reloads using the
        // current page value.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case PUBLISH_CODE:
                requestData();
                break;
            default:
                break;
        }
    }
    
    /**
     * Built in initUI and attached to the list only while the comment input is open.
     */
    AbsListView.OnScrollListener onScrollListener;

    /**
     * mListener is only stored and returned here; the adapter gets the separate listener built in
     * initUI.
     */
    public FeedItemClickListener getmListener() {
        return mListener;
    }

    public void setmListener(FeedItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onDestroy() {
        // The zoom adapter exists only after a photo has been opened, hence the null check before
        // releasing its bitmaps.
        if (mZoomPageAdapter != null) {
            mZoomPageAdapter.releaseBitMap();
        }
        super.onDestroy();
    }
}
