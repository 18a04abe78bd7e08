/*
 * Binds a list of Feed records to rows of a social-feed ListView and routes row taps to a
 * FeedItemClickListener. getView reuses a per-row holder, then fills the author, a relative post
 * time, either a voice clip or text with an optional link card, the avatar, a one-image or
 * up-to-nine-image grid, counters, likers and a nested comment list. Text folding is decided once
 * per Feed by measureLineCount, which estimates wrapped lines with getTextViewLength against
 * contentWidth, and the result is cached in Feed.isMeasure. The feed list is static, so every
 * adapter instance shares it, and constructing an adapter resets it to empty.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.bean.Comment;
import com.tormevel.handicap.bean.Feed;
import com.tormevel.handicap.bean.Photo;
import com.tormevel.handicap.listener.FeedItemClickListener;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.LikesLinearLayout;
import com.tormevel.handicap.widget.LinkedTextView;
import com.tormevel.handicap.widget.MyVideoView;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.VoiceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Row handlers receive the adapter position, not the Feed, so a listener must look the item up
 * again, for example with getData.
 */
public class ListViewFeedAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static, so setData and getData act on one list shared by all instances, and the list
     * outlives any single adapter.
     */
    private static List<Feed> listItems;
    private boolean isAdmin;

    private FeedItemClickListener mListener;

    public FeedItemClickListener getFeedItemClickListener() {
        return mListener;
    }

    public void setFeedItemClickListener(FeedItemClickListener mListener) {
        this.mListener = mListener;
    }

    private ListView listView;

    /**
     * Pixel width used to estimate how text wraps: the screen width less 76dp. On a 1080 px screen
     * at density 3 that is 1080 - 228 = 852 px.
     */
    private int contentWidth;

    /**
     * Replacing the shared list here means data set through setData before this constructor runs
     * is discarded.
     */
    public ListViewFeedAdapter(Context context, ListView listView) {
        listItems = new ArrayList<>();
        this.context = context;
        this.listView = listView;
        contentWidth = getScreenWidth(context) - dipToPX(context, 76);
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show up in
     * the adapter. The ListView still has to be notified separately.
     */
    public static void setData(List<Feed> newData) {
        listItems = newData;
    }

    /**
     * Returns null when the list is null or the position is at or past its end; a negative
     * position is not checked and reaches List.get.
     */
    public static Feed getData(int position) {
        if (listItems != null && listItems.size() > position) {
            return listItems.get(position);
        }
        return null;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public int getCount() {
        if (listItems == null) {
            return 0;
        }
        return listItems.size();
    }

    /**
     * Same bounds rule as getData, so row handlers that call this get null for a row removed since
     * binding.
     */
    @Override
    public Object getItem(int position) {
        if (listItems == null || listItems.isEmpty() || position >= listItems.size()) {
            return null;
        }
        return listItems.get(position);
    }

    /**
     * Every row reports id 0, so AdapterView callbacks cannot tell rows apart by id and must use
     * the position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses a row, then sets every part of it from the Feed at this position. Each
     * branch sets visibility both ways because a recycled row still shows the previous feed's
     * state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        View view = null;

        if (convertView == null) {
            // Inflated with a null parent, so layout params on the row's root element are not
            // applied from a parent.
            view = LayoutInflater.from(context).inflate(R.layout.friends_circle_listitem, null);
            // 获取list_item布局文件的视图
            listItemView = new ListItemView();

            // 获取控件对象
            listItemView.tvUsername = (TextView) view.findViewById(R.id.tv_username);
            listItemView.tvContent = (LinkedTextView) view.findViewById(R.id.tv_content);
            listItemView.ivPhoto = (RemoteImageView) view.findViewById(R.id.iv_photo);
            listItemView.tvTime = (TextView) view.findViewById(R.id.tv_time);
            listItemView.llPhoto1 = (LinearLayout) view.findViewById(R.id.ll_photo1);
            listItemView.llPhoto2 = (LinearLayout) view.findViewById(R.id.ll_photo2);
            listItemView.llPhoto3 = (LinearLayout) view.findViewById(R.id.ll_photo3);
            listItemView.ivSingleImage = (RemoteImageView) view.findViewById(R.id.iv_big_image);
            // The nine grid slots fill the array in layout order, so array index i is the i-th
            // photo shown and the photoIndex reported on click.
            listItemView.image[0] = (RemoteImageView) view.findViewById(R.id.iv_image1);
            listItemView.image[1] = (RemoteImageView) view.findViewById(R.id.iv_image2);
            listItemView.image[2] = (RemoteImageView) view.findViewById(R.id.iv_image3);
            listItemView.image[3] = (RemoteImageView) view.findViewById(R.id.iv_image4);
            listItemView.image[4] = (RemoteImageView) view.findViewById(R.id.iv_image5);
            listItemView.image[5] = (RemoteImageView) view.findViewById(R.id.iv_image6);
            listItemView.image[6] = (RemoteImageView) view.findViewById(R.id.iv_image7);
            listItemView.image[7] = (RemoteImageView) view.findViewById(R.id.iv_image8);
            listItemView.image[8] = (RemoteImageView) view.findViewById(R.id.iv_image9);
            listItemView.videoView = (MyVideoView) view.findViewById(R.id.video_view);

            listItemView.tvCollectCount = (TextView) view.findViewById(R.id.tv_collect_count);
            listItemView.tvLikeCount = (TextView) view.findViewById(R.id.tv_like_count);
            listItemView.tvCommentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            listItemView.llLikesHeader = (LinearLayout) view.findViewById(R.id.ll_likes_header);
            listItemView.likesLinearLayout = (LikesLinearLayout) view.findViewById(R.id.likes_names);
            listItemView.commentListView = (ListView) view.findViewById(R.id.comment_list);
            listItemView.commentArraw = (ImageView) view.findViewById(R.id.comment_arrow);
            //btn
            listItemView.btnDelete = (TextView) view.findViewById(R.id.btn_delete_feed);
            listItemView.btnEdit = (TextView) view.findViewById(R.id.btn_edit_feed);
            listItemView.btnUp = (TextView) view.findViewById(R.id.btn_up_feed);
            listItemView.btnMore = (TextView) view.findViewById(R.id.btn_more);
            listItemView.voiceItem = (VoiceItem) view.findViewById(R.id.voice_item);

            listItemView.llLink = (LinearLayout) view.findViewById(R.id.ll_link);
            listItemView.tvLink = (TextView) view.findViewById(R.id.tv_link);
            listItemView.linkImage = (RemoteImageView) view.findViewById(R.id.iv_link);
            // The holder stored as the tag is what the else branch reads back when the ListView
            // passes this row in again as convertView.
            view.setTag(listItemView);

        } else {
            view = convertView;
            listItemView = (ListItemView) view.getTag();
        }
        // Reads the shared list directly with no bounds check; a null entry leaves a reused row
        // showing its previous contents.
        final Feed feed = listItems.get(position);
        if (feed != null) {
            listItemView.tvUsername.setText(feed.userName);
            String dateStr = feed.time;
            if (!StringUtils.isEmpty(dateStr)) {
                // Times are parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, the exception is
                // swallowed and the time text is left as it was.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                try {
                    long createTime = sdf.parse(dateStr).getTime();
                    listItemView.tvTime.setText(getStandardDate(createTime));
                } catch (Exception e) {
                }
            }

            // The video shown here is hidden again further down when the feed also has photos, so
            // photos take precedence.
            if (feed.video != null) {
                listItemView.videoView.setVisibility(View.VISIBLE);
                listItemView.videoView.setVideoFile(feed.video);
            } else {
                listItemView.videoView.setVisibility(View.GONE);
            }
            // A voice feed hides the text and clears feed.text on the shared model. This branch
            // does not touch the fold button or the link card.
            if (feed.audio != null) {
                listItemView.tvContent.setVisibility(View.GONE);
                listItemView.voiceItem.setVisibility(View.VISIBLE);
                listItemView.voiceItem.setData(feed.audio);
                feed.text = "";
            } else {
                listItemView.voiceItem.setVisibility(View.GONE);
                // When a link is attached, its text replaces the post text. Writing it back to
                // feed.text makes measureLineCount and later binds measure and copy the same
                // string that is displayed.
                String content = feed.linkUrl != null ? feed.linkUrl.text : feed.text;
                feed.text = content;
                if (TextUtils.isEmpty(content)) {
                    listItemView.tvContent.setVisibility(View.GONE);
                } else {
                    listItemView.tvContent.setLinkText(content);
                    listItemView.tvContent.setVisibility(View.VISIBLE);
                }
                // isMeasure: 0 未测量, 1 无需折叠, 2 已折叠, 3 已展开
                if (feed.isMeasure == 0) {
                    // Measured only while the state is 0; measureLineCount moves it to 1 or 2, and
                    // the later states reuse the cached result so the paint is not measured on
                    // every scroll.
                    measureLineCount(listItemView.btnMore, listItemView.tvContent, feed);
                } else if (feed.isMeasure == 1) {
                    listItemView.btnMore.setVisibility(View.GONE);
                } else if (feed.isMeasure == 2) {
                    listItemView.btnMore.setVisibility(View.VISIBLE);
                    listItemView.btnMore.setText("全文");
                    listItemView.tvContent.setMaxLines(6);
                } else if (feed.isMeasure == 3) {
                    listItemView.btnMore.setVisibility(View.VISIBLE);
                    listItemView.btnMore.setText("收起");
                    listItemView.tvContent.setMaxLines(100);
                }
                // Both tags use resource ids as keys, as View.setTag(int, Object) requires. The
                // click handler reads the row position and the content view back from the button
                // it receives.
                listItemView.btnMore.setTag(R.id.btn_more, position);
                listItemView.btnMore.setTag(R.id.tv_content, listItemView.tvContent);
                listItemView.btnMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Toggles only between 2 (folded, 6 lines) and 3 (expanded, 100 lines) and
                        // stores the new state on the Feed, so the choice survives the row being
                        // recycled. Button states 0 and 1 do nothing.
                        int position = (Integer) view.getTag(R.id.btn_more);
                        Feed data = (Feed) getItem(position);
                        TextView moreText = (TextView) view;
                        TextView contentText = (TextView) view.getTag(R.id.tv_content);
                        if (data.isMeasure == 2) {
                            moreText.setText("收起");
                            data.isMeasure = 3;
                            contentText.setMaxLines(100);
                        } else if (data.isMeasure == 3) {
                            moreText.setText("全文");
                            data.isMeasure = 2;
                            contentText.setMaxLines(6);
                        }
                    }
                });
                // Needed for the state-0 path: measureLineCount sets the button to visible with
                // the fold label but does not limit the lines itself.
                if (listItemView.btnMore.getVisibility() == View.VISIBLE && listItemView.btnMore.getText().toString().equals("全文")) {
                    listItemView.tvContent.setMaxLines(6);
                }

                final String text = content;

                listItemView.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    @SuppressWarnings("deprecation")
                    public boolean onLongClick(View v) {
                        // Uses the older android.text.ClipboardManager API, hence the deprecation
                        // suppression. The copied text is the content captured at bind time.
                        ClipboardManager c = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        c.setText(text);
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        // Returning false leaves the long press unconsumed, so other long-press
                        // handling on the view can still run.
                        return false;
                    }
                });
                // The link card shows the link title and image. A tap opens WebViewActivity with
                // "url", "title" and "photo" extras and request code 0.
                if (feed.linkUrl != null) {
                    listItemView.llLink.setVisibility(View.VISIBLE);
                    listItemView.tvLink.setText(feed.linkUrl.title);
                    listItemView.linkImage.setCompress(true);
                    listItemView.linkImage.setFullScreen(true);
                    listItemView.linkImage.setImageUrl(feed.linkUrl.photoUrl, position, listView);
                    listItemView.llLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("url", feed.linkUrl.link);
                            bundle.putString("title", feed.linkUrl.title);
                            bundle.putString("photo", feed.linkUrl.photoUrl);
                            UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                        }
                    });
                } else {
                    listItemView.llLink.setVisibility(View.GONE);
                }
            }
            // Passing null clears the avatar, so a reused row does not keep the previous author's
            // picture.
            if (!StringUtils.isEmpty(feed.headurl)) {
                listItemView.ivPhoto.setCompress(true);
                listItemView.ivPhoto.setFullScreen(true);
                listItemView.ivPhoto.setImageUrl(feed.headurl, position, listView);
            } else {
                listItemView.ivPhoto.setImageUrl(null);
            }

            final String userId = feed.userId;
            // One listener is shared by the avatar and the name, and both open UserInfoActivity
            // with the author's id under "user_id".
            View.OnClickListener userInfoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userId);
                    UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
                }
            };
            listItemView.ivPhoto.setOnClickListener(userInfoClickListener);
            listItemView.tvUsername.setOnClickListener(userInfoClickListener);

            if (feed.photos != null) {
                final List<Photo> photoList = feed.photos;
                if (photoList.size() > 0) {
                    // A single photo is shown large and its URL is asked for at 400x400. For
                    // example, ".../w/240/h/240" becomes ".../w/400/h/400"; any other URL not
                    // ending in "w/400/h/400" gets "?imageView2/0/w/400/h/400" appended.
                    if (photoList.size() == 1) {
                        listItemView.ivSingleImage.setCompress(true);
                        listItemView.ivSingleImage.setFullScreen(true);
                        String url = photoList.get(0).mainUrl;
                        if (url.endsWith("/w/240/h/240")) {
                            url = url.replace("/w/240/h/240", "/w/400/h/400");
                        } else if (!url.endsWith("w/400/h/400")) {
                            url += "?imageView2/0/w/400/h/400";
                        }
                        // Saving the rewritten URL on the Photo makes the next bind match the
                        // endsWith check, so the suffix is not appended twice. It also means the
                        // photo-click consumer sees the larger URL.
                        photoList.get(0).mainUrl = url;
                        listItemView.ivSingleImage.setImageUrl(url, position, listView);
                        listItemView.ivSingleImage.setVisibility(View.VISIBLE);
                        listItemView.llPhoto1.setVisibility(View.GONE);
                        listItemView.llPhoto2.setVisibility(View.GONE);
                        listItemView.llPhoto3.setVisibility(View.GONE);

                        listItemView.ivSingleImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mListener != null) {
                                    mListener.onPhotoClicked(position, 0);
                                }

                            }
                        });
                    } else {
                        listItemView.ivSingleImage.setVisibility(View.GONE);
                        // Fills at most nine slots; photos past the ninth are neither shown nor
                        // clickable.
                        for (int i = 0; i < photoList.size() && i < listItemView.image.length; i++) {
                            listItemView.image[i].setCompress(true);
                            listItemView.image[i].setFullScreen(true);
                            listItemView.image[i].setImageUrl(photoList.get(i).mainUrl, position, listView);
                            listItemView.image[i].setVisibility(View.VISIBLE);
                            final int photoIndex = i;
                            listItemView.image[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mListener != null) {
                                        mListener.onPhotoClicked(position, photoIndex);
                                    }

                                }
                            });
                        }
                        // Slots with no photo become INVISIBLE rather than GONE, so they keep
                        // their space and the grid stays aligned. Their images are also cleared.
                        // With five photos, slots 5 to 8 are hidden this way.
                        for (int i = photoList.size(); i < 9; i++) {
                            listItemView.image[i].setVisibility(View.INVISIBLE);
                            listItemView.image[i].setImageUrl(null);
                        }
                        listItemView.llPhoto1.setVisibility(View.VISIBLE);
                        // The 3 and 6 thresholds show one, two or three rows of three slots: 2
                        // photos use row one, 5 photos rows one and two, and 7 to 9 photos all
                        // three.
                        if (photoList.size() <= 3) {
                            listItemView.llPhoto2.setVisibility(View.GONE);
                            listItemView.llPhoto3.setVisibility(View.GONE);
                        } else if (photoList.size() <= 6) {
                            listItemView.llPhoto2.setVisibility(View.VISIBLE);
                            listItemView.llPhoto3.setVisibility(View.GONE);
                        } else {
                            listItemView.llPhoto2.setVisibility(View.VISIBLE);
                            listItemView.llPhoto3.setVisibility(View.VISIBLE);
                        }
                    }
                    // Hides any video set above, since a feed with photos shows the photos
                    // instead.
                    listItemView.videoView.setVisibility(View.GONE);

                } else {
                    listItemView.llPhoto1.setVisibility(View.GONE);
                    listItemView.llPhoto2.setVisibility(View.GONE);
                    listItemView.llPhoto3.setVisibility(View.GONE);
                    listItemView.ivSingleImage.setVisibility(View.GONE);
                }
            } else {
                listItemView.llPhoto1.setVisibility(View.GONE);
                listItemView.llPhoto2.setVisibility(View.GONE);
                listItemView.llPhoto3.setVisibility(View.GONE);
                listItemView.ivSingleImage.setVisibility(View.GONE);
            }
            listItemView.tvCommentCount.setText(String.valueOf(feed.commentCount));
            listItemView.tvLikeCount.setText(String.valueOf(feed.likeCount));
            // The collect counter is always hidden in this list.
            listItemView.tvCollectCount.setVisibility(View.GONE);

            // Only the value 1 counts as liked; any other value shows the not-liked icon.
            if (feed.liked == 1) {
                listItemView.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_liked), null, null, null);
            } else {
                listItemView.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
            }
            listItemView.tvLikeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onLikeClicked(position);
                    }
                }
            });
            listItemView.tvCommentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // Empty name and id ask for a comment on the feed itself, in contrast to
                        // the item click below, which passes the chosen comment's author name and
                        // id.
                        mListener.onCommentClicked(position, "", "");
                    }

                }
            });
            if (feed.likes != null && !feed.likes.isEmpty()) {
                listItemView.llLikesHeader.setVisibility(View.VISIBLE);
                // Receives the total like count along with the list, which may hold fewer likers
                // than the count.
                listItemView.likesLinearLayout.setLikes(feed.likes, feed.likeCount);
            } else {
                listItemView.llLikesHeader.setVisibility(View.GONE);
            }

            if (feed.comments != null && !feed.comments.isEmpty()) {
                listItemView.commentListView.setVisibility(View.VISIBLE);
                // A new comment adapter is built on every bind. The height helper runs right after
                // setAdapter so it sizes the nested list from the new rows.
                final ListViewCommentAdapter adapter = new ListViewCommentAdapter(context, feed.comments, R.layout.comment_item_layout);
                listItemView.commentListView.setAdapter(adapter);
                Tool.setListViewHeightBasedOnChildren(listItemView.commentListView);
                listItemView.commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Comment comment = feed.comments.get(i);
                        // Offers deletion to the comment's author, the feed's author or an admin.
                        // Everyone else gets false, so the press is not consumed.
                        if (mListener != null && (comment.userId.equals(SharedPrefHelper.getUserId()) || userId.equals(SharedPrefHelper.getUserId()) || isAdmin)) {
                            mListener.onDeleteComment(position, comment.commentId, i);
                            return true;
                        }
                        // Returning false means a normal item click may also fire after a long
                        // press that offers no deletion.
                        return false;
                    }
                });
                listItemView.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Comment comment = feed.comments.get(i);
                        if (mListener != null) {
                            // A tap on the user's own comment offers deletion; a tap on anyone
                            // else's starts a reply to that comment.
                            if (comment.userId.equals(SharedPrefHelper.getUserId())) {
                                mListener.onDeleteComment(position, comment.commentId, i);
                            } else {
                                mListener.onCommentClicked(position, comment.userName, comment.commentId);
                            }
                        }
                    }
                });
            } else {
                listItemView.commentListView.setVisibility(View.GONE);
            }

            // The arrow is shown only while either the likes header or the comment list is
            // visible.
            if (listItemView.commentListView.getVisibility() == View.GONE && listItemView.llLikesHeader.getVisibility() == View.GONE) {
                listItemView.commentArraw.setVisibility(View.GONE);
            } else {
                listItemView.commentArraw.setVisibility(View.VISIBLE);
            }
            listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onDeleteClicked(position);
                    }
                }
            });
            listItemView.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onEditFeed(position);
                    }
                }
            });

            // Delete and edit are offered only to the feed's author or an admin.
            if (feed.userId.equals(SharedPrefHelper.getUserId()) || isAdmin) {
                listItemView.btnDelete.setVisibility(View.VISIBLE);
            } else {
                listItemView.btnDelete.setVisibility(View.GONE);
            }

            if (feed.userId.equals(SharedPrefHelper.getUserId()) || isAdmin) {
                listItemView.btnEdit.setVisibility(View.VISIBLE);
            } else {
                // A hidden edit button stays INVISIBLE and keeps its space, while the delete
                // button above is removed with GONE.
                listItemView.btnEdit.setVisibility(View.INVISIBLE);
            }
            // The up button is always hidden in this list.
            listItemView.btnUp.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Holds the row's looked-up views, stored as the row tag so a reused row skips the
     * findViewById calls.
     */
    static class ListItemView { // 自定义控件集合

        public TextView tvUsername;
        public LinkedTextView tvContent;
        public RemoteImageView ivPhoto;
        public TextView tvTime;
        public LinearLayout llPhoto1;
        public LinearLayout llPhoto2;
        public LinearLayout llPhoto3;
        public RemoteImageView ivSingleImage;
        /**
         * Nine slots, matching both the layout's iv_image1 to iv_image9 and the nine-photo limit
         * in getView.
         */
        public RemoteImageView[] image = new RemoteImageView[9];
        public MyVideoView videoView;
        public TextView tvCollectCount;
        public TextView tvLikeCount;
        public TextView tvCommentCount;
        public LinearLayout llLikesHeader;
        public LikesLinearLayout likesLinearLayout;
        public ListView commentListView;
        public ImageView commentArraw;
        public TextView btnDelete;
        public TextView btnEdit;
        public TextView btnUp;
        public TextView btnMore;

        public VoiceItem voiceItem;

        public LinearLayout llLink;
        public TextView tvLink;
        public RemoteImageView linkImage;
    }

    /**
     * Sets the list's height to fit all rows without scrolling. getView above calls the separate
     * helper in Tool, not this method.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh with a null convertView and measured with 0, 0, which means no
        // size limit, so each row reports its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        // A fixed 200 px is added on top of the measured rows.
        totalHeight += 200;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For three 100 px rows with a 2 px divider:
        // 300 + 200 + 2 × 2 = 504. With no rows the divider term is negative.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Turns a past time in milliseconds into a relative label. Future times give a negative age
     * and fall into the "刚刚" case.
     */
    public String getStandardDate(long timestamp) {
        StringBuffer sb = new StringBuffer();
        // The age is whole seconds from integer division, so the Math.ceil on the next line does
        // not change it.
        long time = (System.currentTimeMillis() - timestamp) / 1000;
        time = (long) Math.ceil(time);

        if (time < 60) {
            sb.append("刚刚");
        } else if ((time /= 60) < 60) {
            sb.append((int) time);
            sb.append("分钟前");
        } else if ((time /= 60) < 24) {
            sb.append((int) time);
            sb.append("小时前");
        } else if ((time /= 24) < 30) {
            sb.append((int) (time));
            sb.append("天前");
        } else if ((time /= 30) < 12) {
            sb.append((int) time);
            sb.append("月前");
        } else {
            time /= 12;
            sb.append((int) time);
            sb.append("年前");
        }
        return sb.toString();
    }

    /**
     * Moves a Feed from state 0 to 1 (no fold) or 2 (folded) and sets the button's label and
     * visibility. It does not change the content's line limit.
     */
    private void measureLineCount(TextView viewMore, TextView content, Feed data) {
        // Text shorter than 30 characters is treated as short enough without measuring.
        if (!TextUtils.isEmpty(data.text) && data.text.length() >= 30) {
            int count = getTextViewLength(content, data.text, contentWidth);
            // Folds above six estimated lines. At an 852 px width, 6000 px of unbroken text gives
            // 7 + 1 = 8 lines, so the post is folded.
            if (count > 6) {
                viewMore.setVisibility(View.VISIBLE);
                data.isMeasure = 2;
                viewMore.setText("全文");
            } else {
                viewMore.setVisibility(View.GONE);
                data.isMeasure = 1;
            }
        } else {
            viewMore.setVisibility(View.GONE);
            data.isMeasure = 1;
        }
    }

    /**
     * 获取TextView的总行数
     *
     * @param textView TextView对象
     * @param text     textView 显示的文本
     * @param spWidth  textView 控件的宽度
     * @return 行数
     */
    public static int getTextViewLength(TextView textView, String text, int spWidth) {
        TextPaint paint = textView.getPaint();
        int count = 0;
        // Only explicit newlines split the text; the view's own word wrapping is estimated from
        // widths alone. Trailing empty lines are dropped by split, while empty lines in the middle
        // count as one line each.
        if (text.contains("\n")) {
            String[] textArray = text.split("\n");
            for (int i = 0; i < textArray.length; i++) {
                float measureWidth = paint.measureText(textArray[i]);
                if (measureWidth < spWidth) {
                    //加一行
                    count++;
                } else {
                    // Adds one line even when a segment is an exact multiple of the width: 1704 px
                    // at 852 px counts 2 + 1 = 3 lines.
                    count += (int) (measureWidth / spWidth) + 1;
                }
            }
        } else {
            float measureWidth = paint.measureText(text);
            // Text with no newline always takes this formula, so text narrower than the width
            // counts as 0 + 1 = 1 line.
            count += (int) (measureWidth / spWidth) + 1;
        }
        return count;
    }

    //获取屏幕宽度
    public static int getScreenWidth(Context context) {
        // Pixel width of the display metrics at call time, so the value follows the current
        // orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dipToPX(Context context, float dipValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by the display density and drops the fraction with the int cast; 76dp at
        // density 2.75 is 209 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, displayMetrics);
    }

}
