// Stand-in for the Umeng feedback SDK: one message of a feedback conversation. type is
// "user_reply" for the user's own messages and "dev_reply" for answers from the developer.
package com.umeng.fb.model;

public class Reply {

	public String type;
	public String content;

	public Reply(String content, String type) {
		this.content = content;
		this.type = type;
	}
}
