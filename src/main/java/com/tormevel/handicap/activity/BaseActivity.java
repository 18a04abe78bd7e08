/*
 * Base for every page: it registers the activity with AppManager, owns one reusable progress
 * dialog and one alert dialog, and turns network replies into calls on subclass hooks. Callers get
 * the main-thread Handler from getHandler. A reply message carries a Request, and the Handler
 * sends it to parseResponse or processError, which subclasses override. Once onDestroy sets
 * mActDestroyed, queued messages are dropped and no new dialogs are shown.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NetworkChecker;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;

/**
 * 所有页面的基类：处理网络请求的回调消息（3 结果、6 隐藏进度框、2 网络异常），
 * 以及进度框、提示框、Toast 等公共操作。
 */
public class BaseActivity extends FragmentActivity {

	protected View.OnClickListener mBtnClickListener;

	private ProgressDialog mLoadingDialog;

	private AlertDialog mAlertDialog;

	private boolean mActDestroyed = false;

	/**
	 * The Handler is bound to the main looper, so its callbacks may touch views whatever thread
	 * posts the message. The guard at the top drops messages that arrive after onDestroy.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (isActDestroyed()) {
				return;
			}
			switch (msg.what) {
			case NetConsts.RESPONSE_SUCCESS:
				// RESPONSE_SUCCESS only means a reply arrived; the server's code then chooses
				// between parseResponse and processError.
				Request request = (Request) msg.obj;
				if (NetConsts.RESP_SUCCESS.equals(request.getCode())) {
					parseResponse(request);
				} else {
					processError(request);
				}
				break;
			case NetConsts.DISSMISS:
				dismissNetLoading();
				break;
			case NetConsts.NET_ERROR:
				dismissNetLoading();
				showToast("网络异常，请稍后重试");
				// 请求失败的页面（如登录按钮、启动页）在 processError 里继续
				processError((Request) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The flag is set first so Handler messages and background callbacks that check
		// isActDestroyed stop touching this page. Dialogs are dismissed before super so their
		// windows are not left attached to a destroyed activity.
		setActDestroyed();
		dismissProgressDialog();
		dismissAlertDialog();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 请求成功（result 为 "1"）时调用，子类重写以解析数据
	 */
	public void parseResponse(Request request) {
	}

	/**
	 * 请求失败时调用。令牌过期或无效时退出登录并打开登录页，返回 true；
	 * 其余错误提示 error_msg（网络异常时为空）并返回 false。
	 */
	public boolean processError(Request request) {
		String code = request.getCode();
		// Both token codes are handled alike: the stored login is cleared, and LoginActivity is
		// opened with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an existing
		// LoginActivity in the task.
		if (NetConsts.RESP_TOKEN_EXPIRED.equals(code) || NetConsts.RESP_TOKEN_INVALID.equals(code)) {
			SharedPrefHelper.logout();
			showToast("登录已失效，请重新登录");
			Intent intent = new Intent(this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		String errorMsg = request.getErrorMsg();
		if (!StringUtils.isEmpty(errorMsg)) {
			showToast(errorMsg);
		}
		return false;
	}

	public void showLoading() {
		showNetLoading();
	}

	public void showNetLoading() {
		// Showing a dialog on a finishing or destroyed activity can fail with a bad window token,
		// so the call is skipped then. The dialog is built once and reused, so repeated calls
		// never stack dialogs.
		if (isActDestroyed() || isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(getDialogContext());
			mLoadingDialog.setMessage("加载中...");
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 标签页中的页面（MainActivity 的子页面）用父页面显示对话框
	 */
	private Context getDialogContext() {
		return getParent() != null ? getParent() : this;
	}

	public void dismissNetLoading() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	public void dismissProgressDialog() {
		dismissNetLoading();
	}

	public void alertDialog(String message) {
		if (isActDestroyed() || isFinishing()) {
			return;
		}
		// Only one alert is tracked: the previous one is dismissed before the new one replaces
		// mAlertDialog.
		dismissAlertDialog();
		mAlertDialog = new AlertDialog.Builder(getDialogContext()).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public void alertDialog(int resId) {
		alertDialog(getString(resId));
	}

	public void dismissAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
	}

	public void showToast(String message) {
		ToastFactory.showToast(this, message);
	}

	/**
	 * 是否有网络连接；提示由调用者自己处理
	 */
	public boolean checkInternet() {
		return NetworkChecker.hasInternet(this);
	}

	public void hideSoftkeboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is hidden.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 下载网络图片并保存到相册
	 */
	public void saveBitmap(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The download and the file write run on a new thread; only the gallery scan and the
		// toasts go back to the UI thread.
		new Thread() {
			public void run() {
				Bitmap bitmap = BitmapUtil.GetBitmap(url, 100);
				// The file goes under the public Pictures directory as handicap/img plus the
				// current milliseconds, so each save gets a new name. A failed download or write
				// leaves savedPath null and shows the failure toast.
				File file = bitmap == null ? null : CropUtil.makeTempFile(bitmap, new File(
						Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"handicap/img" + System.currentTimeMillis() + ".jpg").getPath());
				final String savedPath = file == null ? null : file.getPath();
				runOnUiThread(new Runnable() {
					public void run() {
						if (savedPath != null) {
							updateGallery(savedPath);
							showToast("已保存");
						} else {
							showToast("保存失败");
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 通知相册扫描新图片
	 */
	public void updateGallery(String path) {
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { path }, null, null);
	}

	public boolean isActDestroyed() {
		return mActDestroyed;
	}

	public void setActDestroyed() {
		mActDestroyed = true;
	}
}
