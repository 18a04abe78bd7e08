/*
 * Binds a list of course-review feeds to ListView rows, inflating each row once and caching its
 * child views in a ListItemView holder stored as the row's tag. getView fills a row from the Feed
 * at that position: user, relative time from getStandardDate, text or voice, link preview, photo
 * grid, likes, nested comments and six sub-ratings. Text folding keeps its state in the Feed's
 * isMeasure field. measureLineCount sets it once, using getTextViewLength and the precomputed
 * contentWidth, and the more button then toggles it. Most user actions go by row position to the
 * FeedItemClickListener set through setFeedItemClickListener, while profile, link and course taps
 * start activities through UIHelper.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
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
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.QiuChangCircleActivity;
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
import java.util.Date;
import java.util.List;

public class ListViewCourseFeedAdapter extends BaseAdapter {

	private Context context;// 上下文
	/**
	 * Starts as an empty list, but setData may replace it with null, which getCount and getItem
	 * both handle.
	 */
	private List<Feed> listItems = new ArrayList<Feed>();
	private ListView listView;
	/**
	 * May stay null; every click handler that forwards to it checks for null first, so taps do
	 * nothing until a listener is set.
	 */
	private FeedItemClickListener mListener;
	/**
	 * Lets an admin long-press to delete any comment, not only their own or those on their own
	 * feed.
	 */
	private boolean isAdmin;
	/**
	 * Width in pixels available for feed text, used by measureLineCount to estimate wrapped lines;
	 * computed once from the screen size.
	 */
	private int contentWidth;

	public FeedItemClickListener getFeedItemClickListener() {
		return mListener;
	}

	public void setFeedItemClickListener(FeedItemClickListener mListener) {
		this.mListener = mListener;
	}

	public ListViewCourseFeedAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		// Screen width minus 76dp of margins and avatar, e.g. a 1080px screen at density 3 gives
		// 1080 - 228 = 852px.
		contentWidth = getScreenWidth(context) - dipToPX(context, 76);
	}

	/**
	 * Stores the caller's list by reference with no refresh of its own, so later edits to that
	 * list show up on the next bind.
	 */
	public void setData(List<Feed> list) {
		listItems = list;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	@Override
	public int getCount() {
		return listItems == null ? 0 : listItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for a missing list or an out-of-range position; the
		// more-button handler reads feeds back through this method.
		if (listItems == null || listItems.isEmpty() || position >= listItems.size()) {
			return null;
		}
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the
		// holder, so every branch below must set each view's visibility again, or an old feed's
		// state would show through.
		if (convertView == null) {
			// 获取list_item布局文件的视图
			convertView = LayoutInflater.from(context).inflate(R.layout.course_circle_listitem, null);
			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			listItemView.tvContent = (LinkedTextView) convertView.findViewById(R.id.tv_content);
			listItemView.ivPhoto = (RemoteImageView) convertView.findViewById(R.id.iv_photo);
			listItemView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			listItemView.llPhoto1 = (LinearLayout) convertView.findViewById(R.id.ll_photo1);
			listItemView.llPhoto2 = (LinearLayout) convertView.findViewById(R.id.ll_photo2);
			listItemView.llPhoto3 = (LinearLayout) convertView.findViewById(R.id.ll_photo3);
			listItemView.ivSingleImage = (RemoteImageView) convertView.findViewById(R.id.iv_big_image);
			// The nine grid cells are indexed 0 to 8 so the photo loop can address them by photo
			// index.
			listItemView.image[0] = (RemoteImageView) convertView.findViewById(R.id.iv_image1);
			listItemView.image[1] = (RemoteImageView) convertView.findViewById(R.id.iv_image2);
			listItemView.image[2] = (RemoteImageView) convertView.findViewById(R.id.iv_image3);
			listItemView.image[3] = (RemoteImageView) convertView.findViewById(R.id.iv_image4);
			listItemView.image[4] = (RemoteImageView) convertView.findViewById(R.id.iv_image5);
			listItemView.image[5] = (RemoteImageView) convertView.findViewById(R.id.iv_image6);
			listItemView.image[6] = (RemoteImageView) convertView.findViewById(R.id.iv_image7);
			listItemView.image[7] = (RemoteImageView) convertView.findViewById(R.id.iv_image8);
			listItemView.image[8] = (RemoteImageView) convertView.findViewById(R.id.iv_image9);
			listItemView.videoView = (MyVideoView) convertView.findViewById(R.id.video_view);
			listItemView.tvCollectCount = (TextView) convertView.findViewById(R.id.tv_collect_count);
			listItemView.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
			listItemView.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			listItemView.llLikesHeader = (LinearLayout) convertView.findViewById(R.id.ll_likes_header);
			listItemView.likesLinearLayout = (LikesLinearLayout) convertView.findViewById(R.id.likes_names);
			listItemView.commentListView = (ListView) convertView.findViewById(R.id.comment_list);
			listItemView.commentArraw = (ImageView) convertView.findViewById(R.id.comment_arrow);
			listItemView.btnDelete = (TextView) convertView.findViewById(R.id.btn_delete_feed);
			listItemView.btnEdit = (TextView) convertView.findViewById(R.id.btn_edit_feed);
			listItemView.btnUp = (TextView) convertView.findViewById(R.id.btn_up_feed);
			listItemView.btnMore = (TextView) convertView.findViewById(R.id.btn_more);
			listItemView.voiceItem = (VoiceItem) convertView.findViewById(R.id.voice_item);
		 	listItemView.llLink = (LinearLayout) convertView.findViewById(R.id.ll_link);
			listItemView.tvLink = (TextView) convertView.findViewById(R.id.tv_link);
			listItemView.linkImage = (RemoteImageView) convertView.findViewById(R.id.iv_link);
			listItemView.rbRating = (RatingBar) convertView.findViewById(R.id.rb_rating);
			listItemView.tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
			// Sub-rating bars in a fixed order matching the score fields assigned at the end of
			// getView.
			listItemView.ratingBars[0] = (RatingBar) convertView.findViewById(R.id.rb_rating1);
			listItemView.ratingBars[1] = (RatingBar) convertView.findViewById(R.id.rb_rating2);
			listItemView.ratingBars[2] = (RatingBar) convertView.findViewById(R.id.rb_rating3);
			listItemView.ratingBars[3] = (RatingBar) convertView.findViewById(R.id.rb_rating4);
			listItemView.ratingBars[4] = (RatingBar) convertView.findViewById(R.id.rb_rating5);
			listItemView.ratingBars[5] = (RatingBar) convertView.findViewById(R.id.rb_rating6);

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		// 获取listItems索引对应的对象
		final Feed feed = listItems.get(position);

		if (feed != null) {
			listItemView.tvUsername.setText(feed.userName);

			// Feed time must be in this pattern. If parsing fails, the exception is swallowed and
			// tvTime keeps whatever text the recycled row last showed.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date2;
			String startTime = feed.time;
			try {
				date2 = sdf.parse(startTime);
				long cha = date2.getTime();
				listItemView.tvTime.setText(getStandardDate(cha) + " 点评了 ");
			} catch (Exception e) {
			}
			
			// A video is shown here but hidden again further down if the feed also has photos, so
			// photos take precedence.
			if (feed.video != null) {
				listItemView.videoView.setVisibility(View.VISIBLE);
				listItemView.videoView.setVideoFile(feed.video);
			} else {
				listItemView.videoView.setVisibility(View.GONE);
			}
			
			// A voice post replaces the text view, and feed.text is cleared on the Feed itself so
			// the copy handler below copies an empty string.
			if (feed.audio != null) {
				listItemView.tvContent.setVisibility(View.GONE);
				listItemView.voiceItem.setVisibility(View.VISIBLE);
				listItemView.voiceItem.setData(feed.audio);
				feed.text = "";
			} else {
				listItemView.voiceItem.setVisibility(View.GONE);
				// When a link is attached, its text becomes the body. This writes into the Feed,
				// so later binds see the same value.
				feed.text = (feed.linkUrl != null ? feed.linkUrl.text : feed.text);
				if (TextUtils.isEmpty(feed.text)) {
					listItemView.tvContent.setVisibility(View.GONE);
				} else {
					listItemView.tvContent.setLinkText(feed.text);
					listItemView.tvContent.setVisibility(View.VISIBLE);
				}
				
				// 处理内容超过6行的展示
				if (feed.isMeasure == 0) {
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
				
				// The position and content view are stored as tags on the button, so the click
				// handler reads the row as currently bound.
				listItemView.btnMore.setTag(R.id.btn_more, position);
				listItemView.btnMore.setTag(R.id.tv_content, listItemView.tvContent);
				listItemView.btnMore.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						// Toggles only between 2 and 3. States 0 and 1 never show the button, so a
						// click cannot occur in them.
						int tag = (Integer)v.getTag(R.id.btn_more);
						Feed feed2 = (Feed)getItem(tag);
						TextView btnView = (TextView)v;
						TextView tvContent = (TextView)v.getTag(R.id.tv_content);
						if (feed2.isMeasure == 2) {
							btnView.setText("收起");
							feed2.isMeasure = 3;
							tvContent.setMaxLines(100);
						} else if (feed2.isMeasure == 3) {
							btnView.setText("全文");
							feed2.isMeasure = 2;
							tvContent.setMaxLines(6);
						}
					}
				});
				// measureLineCount sets state 2 and the label but not maxLines, so the fold to six
				// lines is applied here after a first measurement too.
				if ((listItemView.btnMore.getVisibility() == View.VISIBLE) && listItemView.btnMore.getText().toString().equals("全文")) {
					listItemView.tvContent.setMaxLines(6);
				}
				// Captured per bind, so a long press copies the text of the feed this row showed
				// when it was bound.
				final String textToCopy = feed.text;
				listItemView.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE); 
						clipboard.setText(textToCopy);
						Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
						// Returns false, so the long press is not reported as consumed.
						return false;
					}
				});
				if (feed.linkUrl != null) {
					listItemView.llLink.setVisibility(View.VISIBLE);
					listItemView.tvLink.setText(feed.linkUrl.title);
					listItemView.linkImage.setCompress(true);
					listItemView.linkImage.setFullScreen(true);
					listItemView.linkImage.setImageUrl(feed.linkUrl.photoUrl, position, listView);
					listItemView.llLink.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// The WebViewActivity receives the link's url, title and photo under
							// these keys.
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

			// With no avatar URL, the image is cleared so a recycled row does not keep another
			// user's avatar.
			if (!StringUtils.isEmpty(feed.headurl)) {
				listItemView.ivPhoto.setCompress(true);
				listItemView.ivPhoto.setFullScreen(true);
				listItemView.ivPhoto.setImageUrl(feed.headurl, position, listView);
			} else {
				listItemView.ivPhoto.setImageUrl(null);
			}
			final String userId = feed.userId;
			// One listener shared by avatar and name opens the profile of the feed's author,
			// passing user_id.
			View.OnClickListener onClickListener =  new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bd = new Bundle();
					bd.putString("user_id", userId);
					UIHelper.startActivity(UserInfoActivity.class, bd,0);
				}
			};
			listItemView.ivPhoto.setOnClickListener(onClickListener); //用户头像
			listItemView.tvUsername.setOnClickListener(onClickListener); //用户昵称


			if (feed.photos != null) {
				List<Photo> photos = feed.photos;
				if (feed.photos.size() > 0) {
					// One photo is shown large in its own view and the three grid rows are hidden.
					if (photos.size() == 1) {
						listItemView.ivSingleImage.setCompress(true);
						listItemView.ivSingleImage.setFullScreen(true);
						String url = photos.get(0).mainUrl;
						// Swaps a 240px size suffix for 400px, or appends resize parameters when
						// no 400px suffix is present. The result is written back into the Photo,
						// so the next bind sees the 400px suffix and leaves the URL as it is.
						if (url.endsWith("/w/240/h/240")) {
							url = url.replace("/w/240/h/240", "/w/400/h/400");
						} else if (!url.endsWith("w/400/h/400")) {
							// 无尺寸后缀时追加缩放参数
							url = url + "?imageView2/0/w/400/h/400";
						}
						photos.get(0).mainUrl = url;
						listItemView.ivSingleImage.setImageUrl(url, position, listView);
						listItemView.ivSingleImage.setVisibility(View.VISIBLE);
						listItemView.llPhoto1.setVisibility(View.GONE);
						listItemView.llPhoto2.setVisibility(View.GONE);
						listItemView.llPhoto3.setVisibility(View.GONE);
						listItemView.ivSingleImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								if (mListener != null) {
									mListener.onPhotoClicked(position, 0);
								}
							}
						});
					} else {//多张
						listItemView.ivSingleImage.setVisibility(View.GONE);
						// Fills up to nine cells. Each listener captures its own photoIndex, so a
						// tap reports both the row and which photo was pressed.
						for (int i = 0; i < photos.size() && i < listItemView.image.length; i++) {
							listItemView.image[i].setCompress(true);
							listItemView.image[i].setFullScreen(true);
							listItemView.image[i].setImageUrl(photos.get(i).mainUrl, position, listView);
							listItemView.image[i].setVisibility(View.VISIBLE);
							final int photoIndex = i;
							listItemView.image[i].setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (mListener != null) {
										mListener.onPhotoClicked(position, photoIndex);
									}
								}
							});
						}
						// Unused cells are made INVISIBLE rather than GONE so the row keeps its
						// cell spacing, and are cleared so recycled cells do not show old images.
						for (int i = photos.size(); i < 9; i++) {
							listItemView.image[i].setVisibility(View.INVISIBLE);
							listItemView.image[i].setImageUrl(null);
						}
						listItemView.llPhoto1.setVisibility(View.VISIBLE);
						// Rows hold three cells each: 2 to 3 photos use row 1, 4 to 6 add row 2,
						// and 7 to 9 add row 3.
						if (photos.size() <= 3) {
							listItemView.llPhoto2.setVisibility(View.GONE);
							listItemView.llPhoto3.setVisibility(View.GONE);
						} else if (photos.size() <= 6) {
							listItemView.llPhoto2.setVisibility(View.VISIBLE);
							listItemView.llPhoto3.setVisibility(View.GONE);
						} else {
							listItemView.llPhoto2.setVisibility(View.VISIBLE);
							listItemView.llPhoto3.setVisibility(View.VISIBLE);
						}
					}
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
			listItemView.tvCollectCount.setVisibility(View.GONE);
			// liked equal to 1 picks the filled heart icon. Any other value shows the empty one.
			if (feed.liked == 1) {
				listItemView.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_liked), null, null, null);
			} else {
				listItemView.tvLikeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_no_like), null, null, null);
			}
			listItemView.tvLikeCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						mListener.onLikeClicked(position);
					}
				}
			});
			//点评
			listItemView.tvCommentCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						// Empty name and id mean a new comment on the feed rather than a reply.
						mListener.onCommentClicked(position, "", "");
					}
				}
			});

			if (feed.likes != null && !feed.likes.isEmpty()) {
				listItemView.llLikesHeader.setVisibility(View.VISIBLE);
				// Passes the total like count along with the names, since the list of likers may
				// hold fewer entries than the total.
				listItemView.likesLinearLayout.setLikes(feed.likes, feed.likeCount);
			} else {
				listItemView.llLikesHeader.setVisibility(View.GONE);
			}

			//点评列表
			if (feed.comments != null && !feed.comments.isEmpty()) {
				listItemView.commentListView.setVisibility(View.VISIBLE);
				// A new comment adapter is built on every bind, and the nested list is given a
				// fixed height so that all comments show inside the outer row.
				ListViewCommentAdapter mAdapter = new ListViewCommentAdapter(context, feed.comments, R.layout.comment_item_layout);
				listItemView.commentListView.setAdapter(mAdapter);
				Tool.setListViewHeightBasedOnChildren(listItemView.commentListView);
				listItemView.commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int commentIndex, long arg3) {
						Comment comment = feed.comments.get(commentIndex);
						// Long-press deletes a comment only for its author, the feed owner, or an
						// admin. Returning false, where no deletion is offered, lets the item click also fire.
						if (mListener != null && (comment.userId.equals(SharedPrefHelper.getUserId()) || userId.equals(SharedPrefHelper.getUserId()) || isAdmin)) {
							mListener.onDeleteComment(position, comment.commentId, commentIndex);
							return true;
						}
						return false;
					}
				});
				listItemView.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int commentIndex, long arg3) {
						Comment comment = feed.comments.get(commentIndex);
						if (mListener != null) {
							// Tapping one's own comment asks to delete it. Tapping anyone else's
							// starts a reply carrying that commenter's name and comment id.
							if (comment.userId.equals(SharedPrefHelper.getUserId())) {
								mListener.onDeleteComment(position, comment.commentId, commentIndex);
							} else {
								mListener.onCommentClicked(position, comment.userName, comment.commentId);
							}
						}
					}
				});
			} else {
				listItemView.commentListView.setVisibility(View.GONE);
			}
			// The pointer above the likes and comments box is shown only when at least one of the
			// two sections is visible.
			if (listItemView.commentListView.getVisibility() == View.GONE
					&& listItemView.llLikesHeader.getVisibility() == View.GONE) {
				listItemView.commentArraw.setVisibility(View.GONE);
			} else {
				listItemView.commentArraw.setVisibility(View.VISIBLE);
			}
			
			listItemView.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						mListener.onDeleteClicked(position);
					}
				}
			});
			listItemView.btnEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mListener != null) {
						mListener.onEditFeed(position);
					}
				}
			});
			listItemView.rbRating.setRating(feed.total_score);
			listItemView.tvCourseName.setText(feed.course_name);
			listItemView.tvCourseName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The course page receives course_id and the course name under the group_name
					// key.
					bundle.putInt("course_id", feed.course_id);
					bundle.putString("group_name", feed.course_name);
					UIHelper.startActivity(QiuChangCircleActivity.class, bundle);
				}
			});
			// Delete, edit and up buttons are always hidden in this list, whatever listeners were
			// set above.
			listItemView.btnDelete.setVisibility(View.GONE);
			listItemView.btnEdit.setVisibility(View.GONE);
			listItemView.btnUp.setVisibility(View.GONE);
			// Order: club, caddie, course rating, fairway, guoling surface, bunker, matching
			// ratingBars 0 to 5.
			listItemView.ratingBars[0].setRating(feed.club_score);
			listItemView.ratingBars[1].setRating(feed.caddie_score);
			listItemView.ratingBars[2].setRating(feed.course_rating_score);
			listItemView.ratingBars[3].setRating(feed.fairway_score);
			listItemView.ratingBars[4].setRating(feed.guoling_surface_score);
			listItemView.ratingBars[5].setRating(feed.bunker_score);
		}

		return convertView;
	}

	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 额外预留200像素高度
		int totalHeight = 200;
		// Each item is built with a null convertView and measured with unspecified specs (0, 0),
		// so heights come from the content, not from the list's width.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listViewItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listViewItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listViewItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Converts an epoch-millisecond time into a Chinese relative label. For example, a difference
	 * of 5,400,000 ms becomes 5400 s, then 90 minutes, then 1 hour, giving 1小时前.
	 */
	public String getStandardDate(long dates) {

		StringBuffer sb = new StringBuffer();

		long t = System.currentTimeMillis() - dates;
		

		// The division is on longs, so seconds are already truncated before ceil is applied.
		t = (long) Math.ceil(t / 1000);

		if (t < 60) {
			sb.append("刚刚");
		}

		else if ((t = t / 60) < 60) {
			sb.append((int) t).append("分钟前");
		}

		else if ((t = t / 60) < 24) {
			sb.append((int) t).append("小时前");
		}

		else if ((t = t / 24) < 30) {
			sb.append((int) t).append("天前");
		}

		else if ((t = t / 30) < 12) {
			sb.append((int) t).append("月前");
		}

		else {

			// Past 12 months, years are whole groups of 12 such 30-day months.
			t = t / 12;

			sb.append((int) t).append("年前");

		}
		return sb.toString().trim();
	}

	/**
	 * Holder for one row's child views, set as the row's tag so recycled rows skip findViewById.
	 */
	static class ListItemView { // 自定义控件集合

		public TextView tvUsername;
		public LinkedTextView tvContent;
		public RemoteImageView ivPhoto;
		public TextView  tvTime;
		public LinearLayout llPhoto1;
		public LinearLayout llPhoto2;
		public LinearLayout llPhoto3;
		public RemoteImageView ivSingleImage;
		public RemoteImageView image[] = new RemoteImageView[9];
		public MyVideoView videoView;
		public TextView tvCollectCount;
		public TextView tvCommentCount;
		public TextView tvLikeCount;
		public LinearLayout llLikesHeader;
		public ImageView commentArraw;
		public LikesLinearLayout likesLinearLayout;
		public ListView commentListView;
		public TextView btnDelete;
		public TextView btnEdit;
		public TextView btnUp;
		public TextView btnMore;
		public VoiceItem voiceItem;
	 	public LinearLayout llLink;
		public TextView tvLink;
		public RemoteImageView linkImage;
		public RatingBar rbRating;
		public TextView tvCourseName;
		public RatingBar ratingBars[] = new RatingBar[6];
	}
	

	private void measureLineCount(TextView btnView, TextView textView, Feed feed) {
		// Text under 30 characters is treated as short without measuring. Otherwise more than six
		// estimated lines folds the text, setting state 2; anything else sets state 1 and hides
		// the button.
		if (!TextUtils.isEmpty(feed.text) && (feed.text.length() >= 30)) {
			if (getTextViewLength(textView, feed.text, contentWidth) > 6) {
					btnView.setVisibility(View.VISIBLE);
					feed.isMeasure = 2;
					btnView.setText("全文");
				} else {
					btnView.setVisibility(View.GONE);
					feed.isMeasure = 1;
				}
		} else {
			btnView.setVisibility(View.GONE);
			feed.isMeasure = 1;
		}
	}
	/** 得到当前textview的显示的行数 */
	public static int getTextViewLength(TextView textView, String text, int heightInDip) {
		TextPaint paint = textView.getPaint();
		// 得到使用该paint写上text的时候,像素为多少
		int all = 0;
		if (text.contains("\n")) {
			String []lines = text.split("\n");
			for (int i=0; i<lines.length; i++) {
				float textPaintWidth = paint.measureText(lines[i]);
				if (textPaintWidth < heightInDip) {
					all += 1;
				} else {
					all += (int) (textPaintWidth / heightInDip) + 1;
				}
			}
		} else {
			float textPaintWidth = paint.measureText(text);
			all = (int) (textPaintWidth / heightInDip) + 1;
		}
		return all;
	}
	/**
	 * 获得屏幕宽度。
	 * 
	 * @param context
	 * @return 当前手机的屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	/**
	 * Converts density-independent pixels to whole pixels by truncation, e.g. 76dp at density 2.0
	 * gives 152px.
	 */
	public static int dipToPX(Context ctx, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				ctx.getResources().getDisplayMetrics());
	}
}
