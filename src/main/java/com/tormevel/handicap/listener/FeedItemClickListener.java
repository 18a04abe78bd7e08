/*
 * Callbacks for actions on a feed item at a list position: photos, comments, likes, moving up,
 * editing and deleting.
 */
package com.tormevel.handicap.listener;

public interface FeedItemClickListener {
	public void onPhotoClicked(int position, int index);

	public void onCommentClicked(int position, String comment, String atWho);
	
	public void onDeleteComment(int position, String comment, int index);
	
	public void onLikeClicked(int position);
	
	public void onUpFeed(int position);
	
	public void onEditFeed(int position);

	public void onDeleteClicked(int position);
}
