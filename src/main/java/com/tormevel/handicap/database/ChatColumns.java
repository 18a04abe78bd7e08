/*
 * String constants naming the fields of a chat entry: ids, company, status, position, name, user
 * count, details of the last message, unread count, creation time, type, target, logo URL and
 * user.
 */
package com.tormevel.handicap.database;

public class ChatColumns {

	public static final String KEY_ID = "keyid";

	public static final String COMPANY = "company";

	public static final String STATUS = "status";
	
	public static final String POSITION = "position";

	public static final String CHAT_NAME = "chatName";

	public static final String USER_COUNT = "userCount";

	public static final String LAST_USER_ID = "lastUserId";

	public static final String LAST_USERNAME = "lastUserName";

	public static final String LAST_TEXT = "lastText";

	public static final String LAST_TIME = "lastTime";

	public static final String UNREAD_COUNT = "unreadCount";

	public static final String CREATE_TIME = "createTime";

	public static final String TYPE = "type";

	public static final String TARGET_ID = "targetid";
	
	public static final String LOGO_URL = "logoUrl";

	/**
	 * Values mix lowercase and camelCase; for example, USER_ID is "userid" but LAST_USER_ID is
	 * "lastUserId".
	 */
	public static final String USER_ID = "userid";
}
