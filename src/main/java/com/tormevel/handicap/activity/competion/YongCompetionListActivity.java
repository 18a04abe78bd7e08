/*
 * Shows a paged, keyword-searchable list of competitions and lets the user open, delete or change
 * the logo of one. Each load goes through updateSearch, which sends a list request via ApiClient;
 * the reply comes back to parseResponse by request tag, which either replaces the rows (page 0) or
 * appends them. Pull gestures, the search box and tab switches all re-enter this path. The picked
 * photo goes to onActivityResult, then AvatarUplaodTask uploads it, and then uploadLogo sends the
 * logo update. A delete is confirmed in a dialog, and removePosition remembers the row until the
 * server's reply removes it.
 */
package com.tormevel.handicap.activity.competion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.CheckPwdActivity;
import com.tormevel.handicap.activity.PickHeadPhotoActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.adapter.competion.ListViewCompetionAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Competion;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.FiveTabLayout;
import com.tormevel.handicap.widget.RemoteImageZoomView;
import com.tormevel.handicap.widget.crop.CropUtil;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛列表
 *
 */
public class YongCompetionListActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mRightButton;// 创建比赛按钮
	private ImageView mBtnBack;
	private EditText mETSearch;

	private ListViewCompetionAdapter mAdapter;

	private PullToRefreshListView mLVCommonComment;
	private ListView commonListView;

	private List<Competion> mData = new ArrayList<Competion>();

	/**
	 * Zero-based page index; a request asks for rows starting at itemNumber * page, so page 2 with
	 * 20 items starts at row 40.
	 */
	private int page = 0;
	private int itemNumber = 20;

	private FiveTabLayout tabLayout;

	private LinearLayout mLlBigUserface;
	private RemoteImageZoomView mIvBigUsetFace;

	private String[] tabTitles = { "全部", "巡回赛", "段位赛", "青少年", "我的比赛" };

	/**
	 * Index into tabTitles; 4 selects the user's own list and any other value is sent as the
	 * "type" parameter.
	 */
	private int tab = 3;

	private TextView mTVTitle;

	/**
	 * Request code for the photo picker, matched in onActivityResult.
	 */
	public static final int PHOTO_CROP_DATA = 3;
	private Bitmap tempPhoto;
	private Competion selectedCompetion;

	private final int SELECT_COURSE_CODE = 0x3e9;

	/**
	 * Row waiting for a delete reply; -1 means none, and it is reset to -1 once the row is
	 * removed.
	 */
	private int removePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.competion_list_layout);

		initUI();

		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page only when NeedRefresh reports a pending change, so plain
		// returns keep the loaded pages.
		if (NeedRefresh.needRefresh()) {
			updateData();
		}
	}

	/**
	 * Keyword of the latest search; the text watcher compares against it, and parseResponse uses
	 * it to drop replies for older keywords.
	 */
	private String mKey = "";

	private void updateData() {
		// Setting the text fires onTextChanged, but the text equals mKey, so the watcher returns
		// at once instead of recursing into updateData.
		mETSearch.setText(mKey);
		mData.clear();
		page = 0;
		// Notifying right after clearing shows an empty list while the first page is loading.
		mAdapter.notifyDataSetChanged();
		updateSearch();
	}

	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setVisibility(View.INVISIBLE);
		mRightButton.setOnClickListener(this);
		// 创建比赛按钮
		mRightButton.setText("创建比赛");

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("比赛列表");

		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListViewCompetionAdapter(this,
				mData, R.layout.competion_listitem);

		commonListView = mLVCommonComment.getRefreshableView();
		// Both pull directions are enabled here; parseResponse narrows to pull-down once a page
		// comes back short.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);

		commonListView.setAdapter(mAdapter);
		mAdapter.setBtnListener(new OnListBtnClickListener() {
			@Override
			public void onBtnClick(int position) {
				Competion competion  = mData.get(position);
				// A recorder of a competition with status 0 or 1 goes to score entry: a single
				// input screen for recordType 0, otherwise the group list. Anyone else goes to the
				// rank list, but only if the row has a linkUrl.
				if ((competion.status == 0 || competion.status == 1) && competion.isRecorder == 1) {
					if (competion.recordType == 0) {
						// The game id reaches the input screen through the shared
						// CompetionController instance, not through a bundle.
						CompetionController.getInstance().gameId = competion.gameId;
						UIHelper.startActivity(CompetionInputActivity.class);
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt("game_id", competion.gameId);
						UIHelper.startActivity(GroupListActivity.class, bundle);
					}
				} else if (!TextUtils.isEmpty(competion.linkUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", mData.get(position).linkUrl);
					bundle.putString("title", mData.get(position).gameName);
					bundle.putInt("game_id", mData.get(position).gameId);
					bundle.putInt("group_id", mData.get(position).groupId);
					bundle.putInt("feed_count", mData.get(position).feedCount);
					bundle.putString("content",
							"比赛时间:" + mData.get(position).playDate);
					bundle.putInt("is_recorder", mData.get(position).isRecorder);
					bundle.putInt("record_type", mData.get(position).recordType);
					UIHelper.startActivity(CompetionRankListActivity.class,
							bundle, 0);
				}

			}
		});
		// 设置比赛LOGO
		mAdapter.setLogoClickListener(new ListViewCompetionAdapter.OnLogoClickListener() {
			@Override
			public void onLogoClick(int position) {
				selectedCompetion = mData.get(position);
				// canDelete == 1 also allows replacing the logo; rows without it only show the
				// logo full size in the overlay.
				if (selectedCompetion.canDelete == 1) { // 上传
					new AlertDialog.Builder(YongCompetionListActivity.this,
							R.style.dialog)
							.setTitle("请选择")
							.setItems(new String[] { "相机", "相册" },
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (which == 0) {
												// Dialog item 0 is the camera and passes app tag 2;
												// item 1 is the album and passes tag 1. Both ask for
												// cropping.
												pickHeadPhoto(2, true);
											}
											if (which == 1) {
												pickHeadPhoto(1, true);
											}
											dismissAlertDialog();
										}
									}).setNegativeButton("取消", null).show();
				} else { // 大图
					if (null == mLlBigUserface || null == mIvBigUsetFace) {
						return;
					}
					mLlBigUserface.setVisibility(View.VISIBLE);
					mIvBigUsetFace.setCompress(false);
					mIvBigUsetFace.setFullScreen(false);
					mIvBigUsetFace.setImageUrl(selectedCompetion.gameLogo);
				}
			}
		});

		mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {
			// Pull-down reloads page 0, which replaces all rows when it arrives.
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				updateSearch();
			}

			// Pull-up asks for the next page; processError takes the increment back if that
			// request fails.
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				updateSearch();
			}
		});

		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A plain row tap opens the rank list only for rows with a linkUrl, with no
				// recorder branch like the row button has.
				if (!TextUtils.isEmpty(mData.get(position).linkUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", mData.get(position).linkUrl);
					bundle.putString("title", mData.get(position).gameName);
					bundle.putInt("game_id", mData.get(position).gameId);
					bundle.putInt("group_id", mData.get(position).groupId);
					bundle.putInt("feed_count", mData.get(position).feedCount);
					bundle.putString("content",
							"比赛时间:" + mData.get(position).playDate);
					bundle.putInt("is_recorder", mData.get(position).isRecorder);
					bundle.putInt("record_type", mData.get(position).recordType);
					UIHelper.startActivity(CompetionRankListActivity.class,
							bundle, 0);
				}
			}
		});

		/**
		 * 长按item删除
		 */
		commonListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						final Competion competion = mData.get(position);
						// Returning false leaves the long press unconsumed for rows the user may
						// not delete.
						if (competion.canDelete != 1) {
							return false;
						}
						new AlertDialog.Builder(
								YongCompetionListActivity.this)
								.setMessage("确认删除这场比赛？")
								.setPositiveButton(
										R.string.common_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setNegativeButton(
										R.string.common_ok,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												HashMap<String, Object> params = new HashMap<String, Object>();
												params.put("game_id",
														competion.gameId);
												ApiClient
														.deleteCompetion(
																YongCompetionListActivity.this,
																params);
												// The row is removed only when
												// TAG_REQ_DELETE_COMPETION comes back in
												// parseResponse; this index says which row that is.
												removePosition = position;
											}
										}).create().show();
						return true;
					}
				});

		tabLayout = (FiveTabLayout) findViewById(R.id.tab_layout);
		// The tab bar is hidden, so the list keeps the starting tab unless switchTab is reached
		// through its listener.
		tabLayout.setVisibility(View.GONE);
		tabLayout.setTitles(tabTitles);
		tabLayout.setTab(tab);
		tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
			@Override
			public void onItemClick(int index) {
				switchTab(index);
			}
		});

		mLlBigUserface = (LinearLayout) findViewById(R.id.ll_big_userface);
		mLlBigUserface.setOnClickListener(this);
		mIvBigUsetFace = (RemoteImageZoomView) findViewById(R.id.iv_userface_big);
		mIvBigUsetFace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mIvBigUsetFace) {
					mLlBigUserface.setVisibility(View.GONE);
				}
			}
		});
		// 长按大图保存LOGO
		mIvBigUsetFace.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (selectedCompetion != null && !TextUtils.isEmpty(selectedCompetion.gameLogo)) {
					saveBitmap(selectedCompetion.gameLogo);
				}
				return true;
			}
		});

		mETSearch = (EditText) findViewById(R.id.et_search);
		mETSearch.clearFocus();
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Guards the loop with updateData's setText and skips reloading when the text has
				// not really changed.
				if (s.toString().equals(mKey)) {
					return;
				}
				mKey = s.toString();

				updateData();
				// Moves the cursor to the end of the typed text after updateData has rewritten it.
				mETSearch.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mETSearch.addTextChangedListener(watcher);

		findViewById(R.id.btn_check).setVisibility(View.GONE);
	}

	/**
	 * The picker's result returns under PHOTO_CROP_DATA, with the cropped file's path in the
	 * "data" extra.
	 */
	public void pickHeadPhoto(int appTag, boolean isCrop) {
		Intent pickPhotoIntent = new Intent(this, PickHeadPhotoActivity.class);
		pickPhotoIntent.putExtra("pick_app", appTag);
		pickPhotoIntent.putExtra("is_crop", isCrop);
		startActivityForResult(pickPhotoIntent, PHOTO_CROP_DATA);
	}

	private void switchTab(int index) {
		// Tapping the current tab does not reload.
		if (tab == index) {
			return;
		}
		tab = index;

		updateData();
	}

	private void updateSearch() {
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// With 20 items per page, page 1 asks for start 20 and count 20.
		params.put("start", itemNumber * page);
		params.put("count", itemNumber);
		params.put("keyword", mKey);
		// The keyword goes into the request params so parseResponse can tell which search a reply
		// belongs to.
		if (tab == 4) {
			ApiClient.getGameList(this, params);
		} else {
			params.put("type", tab);
			ApiClient.getAllGameList(this, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			return;
		// Opens the chooser for creating a single-round or multi-round competition; the break then
		// falls through to hide the overlay.
		case R.id.btn_action:
			new AlertDialog.Builder(YongCompetionListActivity.this,
					R.style.dialog)
					.setTitle("请选择")
					.setItems(new String[] { "单轮比赛", "多轮比赛" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										UIHelper.startActivity(MainCompetionActivity.class);
									} else {
										UIHelper.startActivity(CreateMultiCompetionActivity.class);
									}
									dismissAlertDialog();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.ll_big_userface:
			// 大图

			break;
		case R.id.btn_check:
			UIHelper.startActivity(CheckPwdActivity.class);
			return;
		default:
			return;
		}
		// Reached only from the create button and overlay-tap cases; back and check return before
		// this.
		mLlBigUserface.setVisibility(View.GONE);
	}

	@Override
	public void parseResponse(Request request) {
		int req = request.getRequestTag();
		switch (req) {
		case ApiClient.GAME_LIST: // 比赛列表
			// The refresh indicator is ended before the stale-reply check, so a dropped reply
			// still stops the spinner.
			mLVCommonComment.onRefreshComplete();
			// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
			// box are not mixed with older ones.
			if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
				return;
			}
			JSONObject jsonObj = request.getDataJSONObject();
			List<Competion> mDataT = new ArrayList<Competion>();
			List<Competion> list = Competion
					.praseList(jsonObj);
			// A null list turns off pull-up and keeps the current rows. A page with fewer than
			// itemNumber rows, e.g. 13 of 20, also ends paging but is still shown.
			if (null == list) {
				mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				return;
			} else {
				if (list.size() < itemNumber) {
					mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				}
			}
			mDataT = list;
			// Page 0 swaps mData for the new list object, which the adapter receives through
			// updateData. Later pages append to that same list.
			if (page == 0) {
				mData = mDataT;
			} else {
				for (Competion c : list) {
					mData.add(c);
				}
			}
			mAdapter.updateData(mData);
			break;
		// uploadLogo has already written the new URL into the row's gameLogo, so this redraw shows
		// it.
		case ApiClient.UPLOAD_GAME_LOGO: // 更新LOGO
			Toast.makeText(YongCompetionListActivity.this, "更新LOGO成功!",
					Toast.LENGTH_SHORT).show();
			mAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TAG_REQ_DELETE_COMPETION: // 删除比赛
			// The bounds check skips the removal if the list has shrunk below the remembered index
			// since the delete was sent.
			if (null != mData && removePosition >= 0
					&& removePosition < mData.size()) {
				mData.remove(removePosition);
				mAdapter.notifyDataSetChanged();
				removePosition = -1;
				Toast.makeText(YongCompetionListActivity.this, "删除成功!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.GAME_LIST) {
			mLVCommonComment.onRefreshComplete();
			// Only undoes a pull-up increment, so a failed first page leaves page at 0.
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results change nothing; request code 1 reloads the list from the
		// first page.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 1:
			updateData();
			break;
		case PHOTO_CROP_DATA: // 返回裁剪过后的图片
			if (resultCode == RESULT_OK) {
				// With no result intent the path stays empty. The cropped file is deleted once it
				// has been read into a bitmap.
				String path = "";
				if (data != null) {
					path = data.getStringExtra("data");
				}
				tempPhoto = BitmapUtility.LoadBitmapFromFile(path);
				BitmapUtility.DeleteFile(path);

				if (tempPhoto != null) {
					new AvatarUplaodTask(tempPhoto).execute();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (null != mLlBigUserface
					&& View.VISIBLE == mLlBigUserface.getVisibility()) {
				mLlBigUserface.setVisibility(View.GONE);
				return true;
			}
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uploads the cropped logo off the UI thread. It returns the server's JSON text, or
	 * NetConsts.UPLOAD_RESULT when there is nothing to upload or the upload throws.
	 */
	private final class AvatarUplaodTask extends
			AsyncTask<HashMap<String, Object>, WSError, String> {
		private String photoUrl = "";
		private Bitmap corpPhoto = null;
		private File photoFile = null;
		private String filename = "";

		public AvatarUplaodTask(Bitmap photo) {
			this.corpPhoto = photo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			if (null == corpPhoto && photoUrl != null && photoUrl.length() > 10) {
				InputStream in = null;
				try {
					URL url = new URL(photoUrl);
					in = url.openStream();
					corpPhoto = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}

			// Writes the bitmap to a uniquely named PNG in the app file directory, after clearing
			// the old TEMPIMG.jpeg.
			if (null != corpPhoto) {
				String dir = Tool.getFileDir();
				try {
					Tool.delFolder(dir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				filename = dir + Tool.getUUID() + ".png";
				photoFile = CropUtil.makeTempFile(corpPhoto, filename);
			}
			// 如果没有可上传的照片文件
			if (null == photoFile) {
				return NetConsts.UPLOAD_RESULT;
			}

			Map<String, String> data = new HashMap<String, String>();
			data.put("app_key", "YOUR_APP_KEY");
			Map<String, File> files = new HashMap<String, File>();
			files.put("photo", photoFile);

			// Starting from the marker value means an IOException from the upload ends in the
			// silent return of onPostExecute.
			String rtn = NetConsts.UPLOAD_RESULT;
			try {
				rtn = NetworkTool.uploadFileClient(data, files, "https://upload.example/v1/res/photo", ".png");
			} catch (IOException e) {
			}
			return rtn;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// The marker means no file was uploaded, so only the progress dialog is closed.
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			}
			try {
				JSONObject jsonObj = new JSONObject(result);
				// A "1" result hands photo_id and main_url to uploadLogo; any other result is
				// shown to the user as raw JSON.
				if ("1".equals(jsonObj.getString("result"))) {
					int photoId = jsonObj.optInt("photo_id");
					String mainUrl = jsonObj.optString("main_url");
					uploadLogo(photoId, mainUrl);
				} else {
					showToast(jsonObj.toString());
				}
				photoFile = null;
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Stores main_url in the selected row's gameLogo, when it is non-empty, before sending the
	 * update. The UPLOAD_GAME_LOGO reply's redraw then shows the new logo. The request carries the
	 * row's groupId with the uploaded photo id.
	 */
	private void uploadLogo(int photoId, String mainUrl) {
		if (null != selectedCompetion && !TextUtils.isEmpty(mainUrl)) {
			selectedCompetion.gameLogo = mainUrl;
		}
		
		if (null != selectedCompetion) {
			ApiClient.updateGameLogo(this, selectedCompetion.groupId, photoId);
		}
	}
}
