/*
 * Downloads a URL to a file on a background thread and reports through the caller's Handler with
 * the same message sequence as Request. Exposes the saved file path and a status text built from
 * the HTTP response code.
 */
package com.tormevel.handicap.network;

import android.os.Handler;

import com.tormevel.handicap.constants.NetConsts;

import java.util.HashMap;

public class DownloadRequest extends Request{
	private String mFilePath;
	
	@Override
	public String getCode() {
		// The code is the HTTP status as text, for example "200", not a field of a JSON body.
		return String.valueOf(getResponseCode());
	}
	
	@Override
	public String getMessage() {
		// A status of 200 gives the success text; any other status gives the failure text.
		if(mHttpConnect.getResponseCode()==200){
			return "下载成功";	
		}else{
			return "下载失败";
		}
	}
	
	@Override
	public void sendRequest(Handler uiHandler, final String url, final HashMap data, String method,final String outFile) {
		mHandler = uiHandler;
		this.mUrl = url;
		this.mData = data;
		this.mMethod = method;
		pThis = this;
		// Unlike Request.sendRequest, no token or version is added. The path returned by
		// sendDownLoadRequest is stored before RESPONSE_SUCCESS is posted, so the handler can read
		// it through getFilePath.
		Thread t = new Thread() {
			public void run() {
				try {
					mHttpConnect = new HttpConnect();
					setFilePath(mHttpConnect.sendDownLoadRequest(url, data, NetConsts.READ_TIMEOUT,outFile));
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
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}
}
