/*
 * Parses comment records in two steps: the object overload of praseList finds the "comments" array
 * and hands it to the array overload, which reads each element and passes it to prase. Feed also
 * calls the array overload directly on a post's own "comments" array. prase reads every field with
 * optString, so numeric ids in the JSON arrive in their text form and absent keys become empty
 * strings.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class Comment extends Entity {

	/**
	 * 评论
	 */
	private static final long serialVersionUID = 4709330131120066816L;
	public String commentId = "";
	public String userId = "";
	public String userName = "";
	public String time = "";
	public String text = "";
	public String replyUserId = "";
	public String replyUserName = "";
	public String headurl;
	public String getReplyCommentID = "";

	/**
	 * 解析评论列表
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static List<Comment> praseList(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		JSONArray jsonArray = jsonObject.optJSONArray("comments");
		// Checked here as well as in the array overload, so null comes back for a missing or empty
		// list either way.
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		return praseList(jsonArray);
	}

	/**
	 * 解析评论列表
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<Comment> praseList(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<Comment> comments = new ArrayList<Comment>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				continue;
			}
			Comment comment = prase(jsonObject);
			if (comment != null) {
				comments.add(comment);
			}
		}
		return comments;
	}

	/**
	 * 解析评论
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Comment prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Comment comment = new Comment();
		comment.commentId = jsonObject.optString("comment_id");
		comment.userId = jsonObject.optString("user_id");
		comment.userName = jsonObject.optString("user_name");
		comment.time = jsonObject.optString("time");
		comment.text = jsonObject.optString("text");
		comment.replyUserId = jsonObject.optString("reply_user_id");
		comment.replyUserName = jsonObject.optString("reply_user_name");
		comment.getReplyCommentID = jsonObject.optString("reply_comment_id");
		comment.headurl = jsonObject.optString("headurl");
		return comment;
	}
}
