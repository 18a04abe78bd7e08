/*
 * Binds Comment records to rows with the author's name, the comment text and an optional header
 * image. Rows use a layout chosen by the caller, and a ListItemView tag caches their views across
 * recycling. Tapping the name opens UserInfoActivity through UIHelper, passing the comment's
 * userId under the key user_id. A comment with a replyUserName is shown as a reply with that name
 * coloured; otherwise the text follows a colon. setData swaps the list without notifying, so
 * redraws are up to the caller.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.bean.Comment;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewCommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	/**
	 * Set by the constructor or by setData; a null list gives zero rows.
	 */
	private List<Comment> listItems;

	public ListViewCommentAdapter(Context context, List<Comment> listItems,
			int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = listItems;
	}

	public void setData(List<Comment> listItems) {
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		if (listItems == null)
			return 0;
		else
			return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ListItemView {
		public TextView tvUserName;
		public TextView tvContent;
		public RemoteImageView ivHeader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			holder = new ListItemView();

			holder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_comment_user);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_comment_content);
			holder.ivHeader = (RemoteImageView) convertView
					.findViewById(R.id.user_header);

			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		// A null entry leaves the recycled row's views showing whatever they held before.
		final Comment comment = listItems.get(position);
		if (comment != null) {
			holder.tvUserName.setText(comment.userName);

			// A new listener is attached on each bind and replaces the recycled row's old one, so
			// a tap opens the author of the comment now shown.
			holder.tvUserName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("user_id", comment.userId);
					UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
				}
			});

			if (TextUtils.isEmpty(comment.replyUserName)) {
				// Without a reply target, the text is shown after a leading " : " separator.
				holder.tvContent.setText(" : " + comment.text);
			} else {
				// For a replyUserName of "Ann" and a text of "hi", this builds " 回复 Ann:hi".
				String content = " 回复 " + comment.replyUserName + ":"
						+ comment.text;

				holder.tvContent.setText(content);
				// highlight the replied user's name, which starts after " 回复 "
				SpannableString ss = new SpannableString(content);
				// The prefix is four characters long, so the span runs from index 4 to 4 plus the
				// name length; for "Ann" that is 4 to 7, which colours the name but not the colon.
				ss.setSpan(
						new ForegroundColorSpan(Color.parseColor("#3393ff")),
						4, comment.replyUserName.length() + 4,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Replaces the plain text set just above with the coloured version.
				holder.tvContent.setText(ss);
			}

			// A row layout may lack the header view, and an empty URL clears any earlier image.
			if (null != holder.ivHeader
					&& !TextUtils.isEmpty(comment.headurl)) {
				holder.ivHeader.setCompress(true);
				holder.ivHeader.setFullScreen(true);
				holder.ivHeader.setImageUrl(comment.headurl);
			} else if (null != holder.ivHeader) {
				holder.ivHeader.setImageUrl(null);
			}
		}
		return convertView;
	}

	/**
	 * Opens UserInfoActivity for the user id given at construction, using the same user_id bundle
	 * key as the name's click listener.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String userid;

		MyURLSpan(String str) {
			userid = str;
		}

		public void onClick(View widget) {
			Bundle bundle = new Bundle();
			bundle.putString("user_id", userid);
			UIHelper.startActivity(UserInfoActivity.class, bundle, 0);

		}
	}
}
