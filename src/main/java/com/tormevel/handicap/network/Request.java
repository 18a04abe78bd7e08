/*
 * Runs one HTTP call through HttpConnect on a new thread and hands the outcome back by posting
 * this Request to the caller's Handler. sendRequest adds the stored access token and the app
 * version to the parameters. The handler then reads the result from the same object, whose body is
 * parsed once into a cached JSONObject that getCode, getErrorMsg and getDataJSONArray read.
 * convertJson rewrites JSON nulls as empty strings.
 */
package com.tormevel.handicap.network;

import android.os.Handler;
import android.util.Log;

import com.tormevel.handicap.app.AppApplication;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private static final String CODE = "result";
	private static final String ERROR_MESSAGE = "error_msg";
	protected String mUrl;
	protected HashMap<String, String> mData;
	protected String mMethod;
	protected Handler mHandler;
	/**
	 * Set to this in sendRequest, so each message from the worker thread carries this Request as
	 * its obj.
	 */
	protected Object pThis;
	/**
	 * Created on the worker thread in sendRequest; getError, getResponseCode and getResponseBody
	 * all read it, so they only make sense once it exists, as in the handler callbacks.
	 */
	HttpConnect mHttpConnect;
	/**
	 * When true, which is the default, a successful request also posts DISSMISS after
	 * RESPONSE_SUCCESS.
	 */
	boolean mDismissLoading = true;
	private JSONObject mJsonObject;
	private int mRequestTag;
	private boolean needCache = false;
	/**
	 * 获取请求的错误
	 */
	public String getError(){
		return mHttpConnect.getError();
	}
	public Request() {
	}

	public Request(int requestTag) {
		this();
		this.mRequestTag = requestTag;
	}

	public void setDismissLoading(boolean dismissLoading) {
		this.mDismissLoading = dismissLoading;
	}

	public String getMessage() {
		if (getJSONObject() == null) {
			return "";
		}

		// Returns the whole parsed response as JSON text, not a message field.
		return getJSONObject().toString();
	}

	public String getCode() {
		if (getJSONObject() == null) {
			return "";
		}

		return getJSONObject().optString(CODE);
	}

	public String getErrorMsg(){
		if (getJSONObject() == null) {
			return "";
		}

		return getJSONObject().optString(ERROR_MESSAGE);
	}
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public int getRequestTag() {
		return mRequestTag;
	}

	public void setRequestTag(int requestTag) {
		this.mRequestTag = requestTag;
	}

	/** The value sent under key with this request; null before it is sent or without that key. */
	public Object getParam(String key) {
		return mData == null ? null : ((HashMap<?, ?>) mData).get(key);
	}

	/**
	 * Parses the body once and caches it. An empty or non-JSON body throws JSONException and
	 * leaves the cache null, so callers get null and the parse is retried on the next call.
	 */
	private JSONObject getJSONObject() {
		if (mJsonObject == null) {
			String responseBody = getResponseBody();
			try {
				mJsonObject = new JSONObject(responseBody);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mJsonObject;
	}
	
	public JSONObject getDataJSONObject() {
		return getJSONObject();
	}

	public JSONArray getDataJSONArray() {
		if (getJSONObject() == null){
			return null;
		}
		
		return getJSONObject().optJSONArray("data");
	}

	public int getResponseCode(){
		return mHttpConnect.getResponseCode();
	}

	/**
	 * 发送网络请求
	 */
	public void sendRequest(final Handler uiHandler, final String url,
			final HashMap data, String method,String outFile) {
		mHandler = uiHandler;
		this.mUrl = url;
		this.mMethod = method;
		// The token is added only when it is non-empty, while version is always added; both go
		// into the caller's own map, which becomes mData.
		String token = SharedPrefHelper.getUserToken();
		if(!token.equals("")){
			data.put("access_token", token);
		}
		data.put("version", Tool.getAPPVersion(AppApplication.getInstance()));
		this.mData = data;
		pThis = this;
		// Posts RESPONSE_SUCCESS and then, if mDismissLoading is set, DISSMISS; an exception from
		// the call posts only NET_ERROR.
		Thread t = new Thread() {
			public void run() {
				try {
					mHttpConnect = new HttpConnect();
					mHttpConnect.openHttp(mUrl, mData, mMethod);
					// 3: 请求结果
					mHandler.sendMessage(mHandler.obtainMessage(
							NetConsts.RESPONSE_SUCCESS, pThis));
					if (mDismissLoading){
						// 6: 隐藏进度框
						mHandler.sendMessage(mHandler.obtainMessage(
								NetConsts.DISSMISS, pThis));
					}
				} catch (Exception e) {
					// 2: 请求异常
					mHandler.sendMessage(mHandler.obtainMessage(
							NetConsts.NET_ERROR, pThis));
					e.printStackTrace();
				}
			}
		};
		t.start();
		// 日志中不输出 access_token
		HashMap<String, String> logData = new HashMap<String, String>(mData);
		// Removing the token from a copy keeps it in mData, which the worker thread sends.
		logData.remove("access_token");
		Log.d("handicap api request:", "url: " + mUrl + " ,data "
				+ new JSONObject(logData).toString());
	}

	public String getResponseBody() {
		return mHttpConnect.getResponseBody() == null ? "" : mHttpConnect
				.getResponseBody();
	}

	/**
	 * 处理JSONObject中的null
	 */
	public JSONObject convertJson(JSONObject jsonObject) {
		// Replaces in place every value whose text is "null" (JSONObject.NULL or the string
		// "null") with "", recursing into nested objects and into objects inside arrays; bare null
		// items of an array stay as they are. For example, {"a":null,"b":[{"c":null}]} becomes
		// {"a":"","b":[{"c":""}]}.
		if (jsonObject != null) {
			Iterator<String> temp = jsonObject.keys();
			while (temp.hasNext()) {
				Object next = temp.next();
				if (next != null) {
					String next_string = next.toString();
					Object json_object = jsonObject.opt(next_string);
					if (json_object != null
							&& "null".equals(json_object.toString())) {
						try {
							jsonObject.put(next_string, "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (json_object instanceof JSONObject) {
						convertJson((JSONObject) json_object);
					} else if (json_object instanceof JSONArray) {
						JSONArray jsonarr_object = (JSONArray) json_object;
						int jsonarr_len = jsonarr_object.length();
						for (int i = 0; i < jsonarr_len; i++) {
							Object item = jsonarr_object.opt(i);
							if (item instanceof JSONObject) {
								convertJson((JSONObject) item);
							}
						}
					}
				}
			}
		}
		return jsonObject;
	}
	public boolean isNeedCache() {
		return needCache;
	}
	public void setNeedCache(boolean needCache) {
		this.needCache = needCache;
	}
}
