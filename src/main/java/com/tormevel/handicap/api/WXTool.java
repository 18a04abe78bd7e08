/*
 * Wraps the WeChat open SDK behind one shared instance that holds the IWXAPI object. Each public
 * entry point builds an SDK request, either a web page share, a picture share or a login, and
 * hands it to the SDK. The answers arrive in other activities, and login results come back through
 * the two static fields. init must have run before a request is sent, since api stays null until
 * it does.
 */
package com.tormevel.handicap.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sharing to WeChat and WeChat login through the WeChat open SDK. scene 0 sends to a chat
 * (SendMessageToWX.Req.WXSceneSession), 1 to the timeline (WXSceneTimeline).
 */
public class WXTool {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Thumbnails are stretched to this square size in pixels, whatever the source's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	/** Set by wxapi.WXEntryActivity on WeChat's login answer; LoginActivity reads and resets them in onResume. */
	public static boolean IS_WECHAT_LOGIN_SUCCESS = false;
	public static String wechatLoginCode = "";

	private static WXTool instance;
	/**
	 * Created by the first init call and reused afterwards; it is built with the application
	 * context so it does not hold on to an activity.
	 */
	private IWXAPI api;

	private WXTool() {
	}

	public static synchronized WXTool getInstance() {
		if (instance == null) {
			instance = new WXTool();
		}
		return instance;
	}

	/**
	 * Creates the SDK object (once) and registers the app with WeChat.
	 */
	public void init(Activity activity) {
		if (api == null) {
			Context context = activity.getApplicationContext();
			api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		}
		// Registration is repeated on every call, even when api already exists.
		api.registerApp(APP_ID);
	}

	/**
	 * Shares a web page: title, description and a thumbnail (may be null) linking to url.
	 */
	public void sendReq(Activity activity, String title, String url, Bitmap thumb, int scene, String desc) {
		init(activity);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		if (thumb != null) {
			// The caller's bitmap is left as it is; a scaled copy goes into the message as the
			// thumbnail.
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		}
		send(msg, "webpage", scene);
	}

	/**
	 * Shares a picture.
	 */
	public void sharePic(Bitmap bitmap, int scene) {
		// Unlike the other entry points this does not call init, so an earlier init must have set
		// api.
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
		msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		send(msg, "img", scene);
	}

	/**
	 * Asks WeChat for an authorisation code (scope snsapi_userinfo). Without WeChat installed it
	 * only says so.
	 */
	public void gotoWechatLogin(Activity activity) {
		init(activity);
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// WeChat echoes this state value back with the login answer.
		req.state = "handicap_wechat_login";
		api.sendReq(req);
	}

	private void send(WXMediaMessage msg, String type, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type plus the current time in milliseconds, e.g. "img"
		// followed by the millis, so answers can be told apart.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
}
