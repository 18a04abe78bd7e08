/*
 * Shows a paged, searchable list of games on two tabs, all games and the user's own. The current
 * page, keyword and tab make up the query: updateData clears the list and goes back to page 0,
 * updateSearch sends the ApiClient request, and parseResponse or processError take the reply. Row
 * buttons, taps and long presses open score input, the group list or the ranking page, or confirm
 * a delete. Tapping a game logo either opens a pick, crop and upload flow that ends in uploadLogo,
 * or shows the logo enlarged. initUI must run before updateData, because updateData uses the
 * search box and the adapter.
 */
package com.tormevel.handicap.activity.game;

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
import com.tormevel.handicap.activity.competion.GroupListActivity;
import com.tormevel.handicap.adapter.game.ListViewGameAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Competion;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.CommonTabLayout;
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

public class GameListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mLVCommonComment;
	/**
	 * The adapter shows this list. For page 0, parseResponse replaces the reference and passes the
	 * new list to the adapter, so code must always read it through this field.
	 */
	private List<Competion> mData = new ArrayList<Competion>();
	private ListViewGameAdapter mAdapter;
	
	/**
	 * Zero-based page index. The request offset is itemNumber * page, so page 2 asks for rows
	 * starting at 40. A pull-up increments it and a failed reply undoes that.
	 */
	private int page = 0;
	private int itemNumber = 20;
	private String[] tabTitles = {"全部游戏", "我的游戏"};
	/**
	 * 0 is the all-games tab and 1 is the user's own games; updateSearch picks the API call from
	 * this value.
	 */
	private int tab = 0;
	/**
	 * Row waiting for a delete reply, or -1 when no delete is pending.
	 */
	private int removePosition = -1;
	/**
	 * Keyword now in the search box. The text watcher keeps it in sync, and it filters both the
	 * requests and the replies that are accepted.
	 */
	private String mKey = "";
	
	private ListView commonListView;
	
	private ImageView mBtnBack;
	private TextView mTVTitle;
	private TextView mRightButton;
	private CommonTabLayout tabLayout;
	
	private final int SELECT_COURSE_CODE = 0x03E9; //1001
	private EditText mETSearch;
	/**
	 * Set when a logo is tapped. The long-press save and uploadLogo read it later, after the
	 * asynchronous upload has finished.
	 */
	private Competion selectedCompetion;  //选中的赛事
	private LinearLayout mLlBigUserface;
	private RemoteImageZoomView mIvBigUsetFace;
	
	public static final int PHOTO_CROP_DATA = 0x03;//剪裁的结果
	
	private Bitmap tempPhoto;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_list_layout);
		initUI();
		// Both views and adapter exist at this point, so the first page can be requested.
		updateData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page when NeedRefresh reports that a refresh is due, for example
		// after returning from another screen.
		if (NeedRefresh.needRefresh()) {
			updateData();
		}
	}
	
	/**
	 * Putting mKey back into the box fires the text watcher, but the text equals mKey, so nothing
	 * happens. Clearing the list and notifying empties the view before the new first page arrives.
	 */
	private void updateData() {
		mETSearch.setText(mKey);
		mData.clear();
		page = 0;
		mAdapter.notifyDataSetChanged();
		updateSearch();
	}
	
	private void initUI() {		
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);
		mRightButton.setText("创建游戏");
		
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("游戏列表");
		
		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListViewGameAdapter(this, mData, R.layout.competion_listitem);
		commonListView = mLVCommonComment.getRefreshableView();
		// BOTH allows pull-down to reload and pull-up to load the next page. Later a short or
		// empty page narrows this to pull-down only.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		commonListView.setAdapter(mAdapter);
		
		mAdapter.setBtnListener(new OnListBtnClickListener() {
			@Override
			public void onBtnClick(int position) {
				
				Competion cp = mData.get(position);
				// Games with status 0 or 1 open score entry for users who are recorders:
				// recordType 0 opens single input and anything else opens the group list. All
				// other cases open the ranking page, but only when a linkUrl is present.
				if(cp.status == 0 || cp.status == 1){
					if(cp.isRecorder == 1){
						
						if (cp.recordType == 0) {
							// The game id reaches the input screen through the shared controller
							// instance, not through extras.
							GameCompetionController.getInstance().gameId = cp.gameId;
							UIHelper.startActivity(GameCompetionInputActivity.class);
						} else {//组比赛
							Bundle b = new Bundle();
							b.putInt("game_id", cp.gameId);
							UIHelper.startActivity(GroupListActivity.class, b);
						}
					}else{
						// A row with an empty linkUrl does nothing when tapped.
						if (!TextUtils.isEmpty(mData.get(position).linkUrl)) {
							Bundle bundle = new Bundle();
							bundle.putString("url", mData.get(position).linkUrl);
							bundle.putString("title", mData.get(position).gameName);
							bundle.putInt("game_id", mData.get(position).gameId);
							bundle.putInt("group_id", mData.get(position).groupId);
							bundle.putInt("feed_count", mData.get(position).feedCount);
							bundle.putString("content", "比赛时间:" + mData.get(position).playDate);
							bundle.putInt("is_recorder", mData.get(position).isRecorder);
							bundle.putInt("record_type", mData.get(position).recordType);
							UIHelper.startActivity(GameCompetionRankListActivity.class, bundle, 0);
						}
					}
				}else{
					if (!TextUtils.isEmpty(mData.get(position).linkUrl)) {
						Bundle bundle = new Bundle();
						bundle.putString("url", mData.get(position).linkUrl);
						bundle.putString("title", mData.get(position).gameName);
						bundle.putInt("game_id", mData.get(position).gameId);
						bundle.putInt("group_id", mData.get(position).groupId);
						bundle.putInt("feed_count", mData.get(position).feedCount);
						bundle.putString("content", "比赛时间:" + mData.get(position).playDate);
						bundle.putInt("is_recorder", mData.get(position).isRecorder);
						bundle.putInt("record_type", mData.get(position).recordType);
						UIHelper.startActivity(GameCompetionRankListActivity.class, bundle, 0);
					}
				}
			}
		});
		
		mAdapter.setLogoClickListener(new ListViewGameAdapter.OnLogoClickListener() {
			
			@Override
			public void onLogoClick(int position) {
				selectedCompetion = mData.get(position);
				// Only games with canDelete == 1 let the user change the logo. Choice 0, the
				// camera, passes pickApp 2; choice 1, the album, passes pickApp 1. Other games
				// show the logo enlarged instead.
				if(selectedCompetion.canDelete == 1) {
					new AlertDialog.Builder(GameListActivity.this, R.style.dialog)
						.setTitle("请选择")
						.setItems(new String[] { "相机", "相册" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if(which == 0) {
											pickHeadPhoto(2, true);
										}
										if(which == 1) {
											pickHeadPhoto(1, true);
										}
										dismissAlertDialog();
									}
								}).setNegativeButton("取消", null).show();
				} else {
					// Guards against views that are not bound yet; the overlay is only shown when
					// both exist.
					if(mLlBigUserface == null || mIvBigUsetFace == null) return;
					mLlBigUserface.setVisibility(View.VISIBLE);
					mIvBigUsetFace.setCompress(false);
					mIvBigUsetFace.setFullScreen(false);
					mIvBigUsetFace.setImageUrl(selectedCompetion.gameLogo);
				}
			}
		});
		
		mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down reloads from the first page, and parseResponse then replaces the list
				// rather than appending to it.
				page = 0;
				updateSearch();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up asks for the next page. If the request fails, processError decrements
				// the page again.
				page++;
				updateSearch();
			}
		});
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A plain row tap opens the same ranking page as the row button, with the same
				// extras.
				if (!TextUtils.isEmpty(mData.get(position).linkUrl)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", mData.get(position).linkUrl);
					bundle.putString("title", mData.get(position).gameName);
					bundle.putInt("game_id", mData.get(position).gameId);
					bundle.putInt("group_id", mData.get(position).groupId);
					bundle.putInt("feed_count", mData.get(position).feedCount);
					bundle.putString("content", "比赛时间:" + mData.get(position).playDate);
					bundle.putInt("is_recorder", mData.get(position).isRecorder);
					bundle.putInt("record_type", mData.get(position).recordType);
					UIHelper.startActivity(GameCompetionRankListActivity.class, bundle, 0);
				}
			}
		});
		commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				final Competion competion = mData.get(position);
				// Returning false leaves the long press unhandled for games the user may not
				// delete.
				if (competion.canDelete != 1) {// canDelete
					return false;
				}

				// The positive button has the cancel label and only closes the dialog. The
				// negative button has the ok label and sends the delete.
				new AlertDialog.Builder(GameListActivity.this)
						.setMessage("确认删除这场比赛？")
						.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("game_id", competion.gameId);
								ApiClient.deleteSpecialCompetion(GameListActivity.this, map);
								// The row index is remembered so the reply can remove that row; it
								// was captured when the row was long-pressed.
								removePosition = position;
							}
						}).create().show();

				return true;
            }
        });
		
		tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTitles(tabTitles);
		tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
			@Override
			public void onItemClick(int position) {
				switchTab(position);
			}
		});
		
		//大头像view
		mLlBigUserface = (LinearLayout) findViewById(R.id.ll_big_userface);
		mLlBigUserface.setOnClickListener(this);
		mIvBigUsetFace = (RemoteImageZoomView) findViewById(R.id.iv_userface_big);
		mIvBigUsetFace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIvBigUsetFace != null) {
					 mLlBigUserface.setVisibility(View.GONE);
				}
			}
		});
		mIvBigUsetFace.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A long press on the enlarged logo passes its URL to saveBitmap, but only when a
				// game is selected and the URL is not empty.
				if(selectedCompetion != null && !TextUtils.isEmpty(selectedCompetion.gameLogo)) {
					saveBitmap(selectedCompetion.gameLogo);
				}
				return true;
			}
		});
		
		mETSearch = (EditText) findViewById(R.id.et_search);
		// Stops the keyboard from opening as soon as the screen appears.
		mETSearch.clearFocus();  //防开始就获取到焦点
		TextWatcher watcher = new TextWatcher() {
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            // The equality check stops a loop, because updateData writes mKey back into this
	            // box. Each real edit resets to page 0 and moves the cursor back to the end.
	            if (!s.toString().equals(mKey)) {
	            	mKey = s.toString();
	            	updateData();
	            	mETSearch.setSelection(s.length());
	            }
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
	 * The picked and cropped image comes back to onActivityResult under PHOTO_CROP_DATA.
	 */
	public void pickHeadPhoto(int pickApp, boolean isCrop) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", isCrop);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}
	
	private void switchTab(int position) {
		// Tapping the tab that is already selected does not reload.
		if (this.tab == position) {
			return;
		}
		this.tab = position;
		updateData();
	}
	
	private void updateSearch() {
		// Restores pull-up, which an earlier short page may have turned off.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Offset and size: with itemNumber 20 and page 1, the request asks for 20 rows starting at
		// 40... no, starting at 20.
		map.put("start", itemNumber * page);
		map.put("count", itemNumber);
		map.put("keyword", mKey);
		
		if (tab == 1) {
			ApiClient.getSpecialGameList(this, map);
		} else {
			ApiClient.getSpecialAllGameList(this, map);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(CreateGameActivity.class);
			break;
		case R.id.btn_check:
			UIHelper.startActivity(CheckPwdActivity.class);
			break;
		case R.id.ll_big_userface:
			mLlBigUserface.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void parseResponse(Request r) {
		// Each reply is routed by the tag of the request that produced it.
		switch (r.getRequestTag()) {
		case ApiClient.GAME_LIST:
			mLVCommonComment.onRefreshComplete();
			// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
			// box are not mixed with older ones.
			if (r.getParam("keyword") != null && !mKey.equals(r.getParam("keyword"))) {
				return;
			}
			JSONObject listJSONObject = r.getDataJSONObject();
			List<Competion> list = new ArrayList<Competion>();
			
			// A list that cannot be parsed disables pull-up and leaves the displayed rows
			// unchanged.
			list = Competion.praseList(listJSONObject);
			if (list == null) {
				mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				return;
			}
			// A page shorter than itemNumber is the last one. For example, 13 rows against 20
			// disables pull-up.
			if (list.size() < itemNumber) {
				mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			}
			// Page 0 replaces the list; every later page is appended to it.
			if (page == 0) {
				mData = list;
			} else {
				for (Competion i: list) {
					mData.add(i);
				}
			}
			
			mAdapter.updateData(mData);
			break;
		case ApiClient.TAG_REQ_DELETE_COMPETION:
			// The bounds check skips the removal if the index is no longer inside the list.
			if (mData != null && removePosition >= 0 && removePosition < mData.size()) {
				mData.remove(removePosition);
				mAdapter.notifyDataSetChanged();
				removePosition = -1;
				Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
			}
			break;
		// uploadLogo has already set the new logo URL on the selected game, so notifying the
		// adapter redraws that row.
		case ApiClient.UPLOAD_GAME_LOGO:
			Toast.makeText(this, "更新LOGO成功!", Toast.LENGTH_SHORT).show();
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.GAME_LIST) {
			mLVCommonComment.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from any screen are ignored.
		if (resultCode != RESULT_OK)
			return;
		// Request code 1 only triggers a reload from page 0.
		if(requestCode == 1) {
			updateData();
			return;
		}
		// The cropped image arrives as a file path in the "data" extra. The bitmap is loaded, and
		// the file is deleted right after loading, so it is only read once.
		if (requestCode == PHOTO_CROP_DATA && resultCode == RESULT_OK) {
			String fileName = "";
			if (data != null) {
				fileName = data.getStringExtra("data");
			}
			tempPhoto = BitmapUtility.LoadBitmapFromFile(fileName);
			BitmapUtility.DeleteFile(fileName);

			if(tempPhoto != null) {
				// The upload runs off the main thread; if the bitmap could not be loaded, nothing
				// is sent.
				new AvatarUplaodTask(tempPhoto).execute(new HashMap[0]);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mLlBigUserface != null && mLlBigUserface.getVisibility() == View.VISIBLE) {
				mLlBigUserface.setVisibility(View.GONE);
				return true;
			}
			
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Writes the cropped bitmap to a uniquely named PNG and uploads it as a multipart "photo" part
	 * in the background. On success it passes the returned photo id and URL to uploadLogo on the
	 * main thread.
	 */
	private final class AvatarUplaodTask extends AsyncTask<HashMap<String, Object>, WSError, String> {
		private String photoUrl = "";
		private Bitmap corpPhoto = null;
		private File photoFile = null;
		private String fileName = "";
		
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
			if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {
				InputStream is = null;
				try {
					is = new URL(photoUrl).openStream();
					corpPhoto = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			} 
			// Removes the TEMPIMG.jpeg left in the app's file folder, then writes the bitmap under
			// a new UUID name so each upload gets its own file.
			if(corpPhoto != null){
				String path = Tool.getFileDir();
				try {
					Tool.delFolder(path + "TEMPIMG.jpeg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				fileName = path + Tool.getUUID()+ ".png";
				photoFile = CropUtil.makeTempFile(corpPhoto, fileName);
			}
			
			// With no file to send, the task returns the UPLOAD_RESULT value, which onPostExecute
			// treats as nothing to report.
			if(photoFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}
			
	        Map<String, String> texts = new HashMap<String, String>();
	        texts.put("app_key", "YOUR_APP_KEY");
	       
	        Map<String, File> files = new HashMap<String, File>();
	        files.put("photo", photoFile);
	        
	        // The UPLOAD_RESULT value stays in place if the upload throws, so the failure ends
	        // silently in onPostExecute.
	        String uploadRsult = NetConsts.UPLOAD_RESULT;
	        try {
	        	uploadRsult = NetworkTool.uploadFileClient(texts, files,
					"https://api.golfscore.example/v1/res/photo", ".png");
	        } catch (IOException e) {
	        	
	        }
			return uploadRsult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// Neither a missing file nor a failed upload shows any message.
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				
			} else {
				try {
					JSONObject json = new JSONObject(result);
					String myResult = json.getString("result");
					// A "result" of "1" means the photo was stored; its id and main_url go to
					// uploadLogo. Any other reply is shown raw in a toast.
					if("1".equals(myResult)) {
						int photo_id = json.optInt("photo_id");
						String main_url = json.optString("main_url");
						uploadLogo(photo_id, main_url);
					} else {
						showToast(json.toString());
					}
					photoFile = null;
				} catch (JSONException e) {
					
				}
			}
		}
	}

	/**
	 * Updates the selected game's logo URL locally first, so the redraw after the reply shows it.
	 * It then sends the photo id under the game's groupId, and the reply comes back as
	 * UPLOAD_GAME_LOGO.
	 */
	private void uploadLogo(int photo_id, String main_url) {
		if(selectedCompetion != null && !TextUtils.isEmpty(main_url)) {
			selectedCompetion.gameLogo = main_url;
		}
		if(selectedCompetion != null) {
			ApiClient.updateSpecialGameLogo(this, selectedCompetion.groupId, photo_id);
		}
	}
}
