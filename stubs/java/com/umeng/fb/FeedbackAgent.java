// Stand-in for the Umeng feedback SDK: the app's one feedback conversation is kept in memory
// for as long as the app runs. startFeedbackActivity shows it in a dialog built in code, where
// the user can send a new message, added to the conversation as a user reply.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

public class FeedbackAgent {

	private static final Conversation defaultConversation = new Conversation();

	private final Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public Conversation getDefaultConversation() {
		return defaultConversation;
	}

	public void startFeedbackActivity() {
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, 0);
		StringBuilder text = new StringBuilder();
		for (Reply reply : defaultConversation.getReplyList()) {
			text.append(reply.content).append('\n');
		}
		TextView history = new TextView(mContext);
		history.setText(text);
		layout.addView(history);
		final EditText input = new EditText(mContext);
		input.setHint("请输入您的意见和建议");
		layout.addView(input);
		ScrollView scroll = new ScrollView(mContext);
		scroll.addView(layout);

		new AlertDialog.Builder(mContext).setTitle("意见反馈").setView(scroll)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = input.getText().toString().trim();
						if (!TextUtils.isEmpty(content)) {
							// The reply is only added to the list in memory, unlike Umeng's SDK,
							// whose conversation is synced with its server.
							defaultConversation.getReplyList().add(new Reply(content, "user_reply"));
						}
					}
				}).setNegativeButton("取消", null).show();
	}
}
