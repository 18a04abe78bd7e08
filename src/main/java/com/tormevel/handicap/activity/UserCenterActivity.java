/*
 * Runs the "me" tab, which shows the logged-in user's profile and links to the related screens.
 * Each onResume checks login: without a login it shows a dialog that leads to LoginActivity, and
 * with one it requests the user info, which parseResponse stores and shows through updateUI. To
 * change the avatar, the user picks camera or album, PickHeadPhotoActivity returns a cropped file
 * under PHOTO_CROP_DATA, and AvatarUplaodTask uploads it as a PNG. The membership button needs
 * complete profile info and then sends a free-order request whose reply opens payment or shows a
 * message.
 */
package com.tormevel.handicap.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.golf.GolfTeamActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.NewNoticeEvent;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.qrcode.QRScannerActivity;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.MemberTypeTextView;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.crop.CropUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with EventBus from onCreate until onDestroy, and uses itself as the click listener
 * for every tappable row.
 */
public class UserCenterActivity extends MainTabActivity implements View.OnClickListener{

	private TextView mTVTitle,mBtnRight,mTvUsername,mBtnMember;
	private ImageView mRedIcon;
	private RelativeLayout mBtnSetting,mRlMyInfo;
	private RemoteImageView mIvUserface;
	private LinearLayout mLlMemberTye;
	private MemberTypeTextView tvMemberType;
	private TextView tvYoungText;
	private User user;
	private Bitmap tempPhoto;
	public void onCreate(Bundle savedInstanceState) {
		// Registers before super.onCreate, and the matching unregister is in onDestroy, so the
		// subscription lasts the whole lifetime of the activity.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_layout);
		initUI();


	}
	/**
	 * Runs on every return to this screen, so coming back from the edit, QR or payment screens
	 * refetches the user, or shows the login prompt again.
	 */
	protected void onResume() {
		super.onResume();
		checkLoginState();
	}

	private void checkLoginState() {
		// A user who backs out of LoginActivity without logging in sees this dialog again on the
		// next resume.
		if(!SharedPrefHelper.hasLogin()) {
			final Dialog lDialog = new AlertDialog.Builder(this)
			.setMessage("对不起！您还没有登录！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					UIHelper.startActivity(LoginActivity.class);

				}
			}).create();
			// Avoids showing a window for an activity that is already finishing.
			if(!isFinishing()){
				lDialog.show();
			}
		} else {
			updateData();
		}
	}

	/**
	 * The loading indicator goes up before the request, and the reply arrives in parseResponse
	 * under TAG_REQ_GET_USERINFO.
	 */
	private void updateData(){
		showNetLoading();
		ApiClient.getUserInfo(this,SharedPrefHelper.getUserId() );
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed picker is ignored, and only PHOTO_CROP_DATA results are acted on.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PHOTO_CROP_DATA:
			// With no result intent, the path stays empty and the null check below decides whether
			// anything is uploaded.
			String photoPath = "";
			if (data != null) {
				photoPath = data.getStringExtra("data");
			}
			tempPhoto = BitmapUtility.LoadBitmapFromFile(photoPath);
			// The cropped file is removed once it is decoded, and the bitmap lives on in
			// tempPhoto, which the upload task shows on success.
			BitmapUtility.DeleteFile(photoPath);// 删除裁剪后的临时图片文件
			if(tempPhoto != null) {
				// The empty varargs array only satisfies the generic signature, since
				// doInBackground never reads its params.
				new AvatarUplaodTask(tempPhoto).execute(new HashMap[0]);
			}
			break;
			
		default:
			break;
		}
	}


	/**
	 * Fills the name and member type from cached preferences, so the screen shows something before
	 * the network reply arrives.
	 */
	private void initUI() {
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("我");
		mBtnRight = (TextView) findViewById(R.id.btn_login);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setOnClickListener(this);
		mBtnRight.setText("扫一扫");
		mRedIcon = (ImageView) findViewById(R.id.message_red_icon);
		mBtnSetting = (RelativeLayout) findViewById(R.id.btn_setting);
		mBtnSetting.setOnClickListener(this);
		mTvUsername = (TextView) findViewById(R.id.tv_username);
		mIvUserface = (RemoteImageView) findViewById(R.id.iv_userface);
		mTvUsername.setText(SharedPrefHelper.getNickName());

		mRlMyInfo = (RelativeLayout) findViewById(R.id.rl_myinfo);
		mRlMyInfo.setOnClickListener(this);

		tvYoungText = (TextView) findViewById(R.id.tv_young_text);
		tvMemberType = (MemberTypeTextView) findViewById(R.id.tv_member_type);
		tvMemberType.setMemberType(SharedPrefHelper.getMemberType());

		mBtnMember = (TextView) findViewById(R.id.btn_member);
		mBtnMember.setOnClickListener(this);
		findViewById(R.id.pay_history).setOnClickListener(this);
		findViewById(R.id.accout_managent).setOnClickListener(this);
		findViewById(R.id.invite_code).setOnClickListener(this);
		findViewById(R.id.check_version).setOnClickListener(this);
		findViewById(R.id.iv_userface).setOnClickListener(this);
		findViewById(R.id.handicap_vip).setOnClickListener(this);
		findViewById(R.id.score_list).setOnClickListener(this);
		findViewById(R.id.my_collect).setOnClickListener(this);
		findViewById(R.id.my_friend).setOnClickListener(this);
		findViewById(R.id.my_challenge).setOnClickListener(this);
		findViewById(R.id.my_book).setOnClickListener(this);
		findViewById(R.id.rl_duan_url).setOnClickListener(this);
		findViewById(R.id.my_score).setOnClickListener(this);
		findViewById(R.id.ll_qr_code).setOnClickListener(this);

		// Only silver members keep the compound drawable on the username.
		if(SharedPrefHelper.getMemberType() != NetConsts.MEMBER_TYPE_SILVER) {
			mTvUsername.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Does nothing until a user has been parsed, and fields the server left empty do not overwrite
	 * what initUI already showed.
	 */
	private void updateUI() {
		if(user != null) {
			mTvUsername.setText(user.nickname);
			// An empty face URL leaves the current avatar image in place.
			if(user.face != null && !StringUtils.isEmpty(user.face)) {
				mIvUserface.setCompress(true);
				mIvUserface.setFullScreen(true);
				mIvUserface.setImageUrl(user.face);
			}
			if(user.isMember == 1){
				// Any "青" badge shows the label (the loop stops there); without one it is hidden.
				// Non-members never change the view.
				if(user.badgesNew != null && user.badgesNew.length>0){
					for(int i=0;i< user.badgesNew.length;i++){
						if("青".equals(user.badgesNew[i])){
							tvYoungText.setVisibility(View.VISIBLE);
							break;
						}else{
							tvYoungText.setVisibility(View.GONE);
						}

					}
				}
			}


			// The admin row is only ever shown here, never hidden, and its listener is attached
			// only for admins.
			if(user.admin == 1) {
				findViewById(R.id.all_user).setVisibility(View.VISIBLE);
				findViewById(R.id.all_user_line).setVisibility(View.VISIBLE);
				findViewById(R.id.all_user).setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Bundle b = new Bundle();
		switch (id) {
		case R.id.btn_login:// scan
			UIHelper.startActivity(QRScannerActivity.class);
			break;
		case R.id.btn_setting:
			// Before the first user-info reply arrives, user is null and settings opens without a
			// qr_logo extra.
			if (user != null) {
				b.putString("qr_logo", user.face);
			}
			UIHelper.startActivity(SettingActivity.class, b);
			break;
		
		case R.id.btn_member:
			// The membership flow needs the isFullInfo flag to equal 1, and otherwise sends the
			// user to complete the profile.
			if(SharedPrefHelper.isFullInfo()==1){
				gotoPay();
			}else {
				Toast.makeText(this,"请先到个人信息页填写完整个人信息！",Toast.LENGTH_SHORT).show();
				Bundle b1=new Bundle();
				b1.putSerializable("data", user);
				UIHelper.startActivity(EditUserInfoActivity.class,b1,0);
			}

			break;
			// Item index 0 maps to pickHeadPhoto code 2 and index 1 to code 1, and both ask for
			// cropping.
			case R.id.iv_userface:
				new AlertDialog.Builder(this,R.style.dialog)
						.setTitle("请选择")
						.setItems(new String[]{"相机","相册"}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 2: camera, 1: album
								if (which == 0) {
									pickHeadPhoto(2, true);
								}
								if (which == 1){
									pickHeadPhoto(1, true);
								}
								dismissAlertDialog();
							}
						}).setNegativeButton("取消", null)
						.show();
				break;
			case R.id.rl_myinfo:
				b.putSerializable("data", user);
				UIHelper.startActivity(EditUserInfoActivity.class,b,0);
				break;
			case R.id.handicap_vip:
				UIHelper.startActivity(InviteActivity.class);
				break;
			case R.id.invite_code:
				UIHelper.startActivity(InviteCodeActivity.class);
				break;
		case R.id.pay_history:
			UIHelper.startActivity(PayHistoryActivity.class);
			break;
		case R.id.accout_managent:
			UIHelper.startActivity(FindPasswordActivity.class);
			
			break;
		case R.id.all_user: 
			UIHelper.startActivity(AllUserActivity.class,new Bundle(),0);
			break;
		case R.id.score_list:
			UIHelper.startActivity(ScoreHistoryActivity.class);
			break;
		case R.id.my_collect:
			UIHelper.startActivity(CollectActivity.class);
			break;
		case R.id.my_friend:
			UIHelper.startActivity(FriendActivity.class);
			break;
			case R.id.my_challenge:
				UIHelper.startActivity(GolfTeamActivity.class);
			break;
			case R.id.my_book:
				Bundle b1=new Bundle();
				b1.putString("url", NavigateActivity.dingdan_url);
				UIHelper.startActivity(WebViewActivity.class, b1);
			break;
			case R.id.rl_duan_url:
				// The image is opened only when NavigateActivity has set a non-empty duanUrl, so
				// taps before that do nothing.
				if (!TextUtils.isEmpty(NavigateActivity.duanUrl)){
					Bundle b2=new Bundle();
					b2.putString("photo_url", NavigateActivity.duanUrl);
					UIHelper.startActivity(BigPhotoActivity.class, b2);
				}
				break;
			case R.id.my_score:
				Bundle b3=new Bundle();
				b3.putString("url", NavigateActivity.credit_url);
				b3.putString("title", "我的积分");
				UIHelper.startActivity(WebViewActivity.class, b3);
				break;
			case R.id.ll_qr_code:
				// The QR page is reachable only after the user info has loaded, because it needs
				// the face URL as its logo.
				if (user != null){
					b.putString("qr_logo", user.face);
					UIHelper.startActivity(QrCodeActivity.class,b,0);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Sends an empty parameter map, and the reply is handled under TAG_REQ_FREE_ORDER in
	 * parseResponse.
	 */
	private void gotoPay(){
		HashMap<String,Object> params = new HashMap<>();
		ApiClient.freeOrder(this,params);
	}


	/**
	 * The picker's result comes back in onActivityResult under PHOTO_CROP_DATA, with the cropped
	 * file path in the "data" extra.
	 */
	public void pickHeadPhoto(int pickApp, boolean is_crop) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", is_crop);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}


	/**
	 * Routes each finished request by its tag, and tags not listed here are ignored.
	 */
	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
			case 22://用户退出
				Toast.makeText(this,"退出登录成功！",Toast.LENGTH_SHORT).show();
				UIHelper.startActivity(LoginActivity.class);
				break;
		case ApiClient.TAG_REQ_GET_USERINFO://获取用户信息
			// Saves the parsed user to preferences before the views are refreshed, so the next
			// initUI reads the same data.
			user = User.parse(request.getDataJSONObject());
			SharedPrefHelper.saveLogInInfo(user);
			updateUI();
			break;
			case ApiClient.TAG_REQ_FREE_ORDER:
				JSONObject jsonObject = request.getDataJSONObject();
				if (jsonObject != null){
					final String message = jsonObject.optString("message");
					// An empty message means the free order was accepted and payment opens.
					// Otherwise the message is shown, and OK refetches the user info so the member
					// state is current.
					if (TextUtils.isEmpty(message)){
						UIHelper.startActivity(RegistPayActivity.class);
					}else {
						Dialog dialog = new AlertDialog.Builder(this)
								.setMessage(message)
								.setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										updateData();
									}
								}).create();
						dialog.show();
					}
				}
				break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back goes to UIHelper.Exit and is consumed, while auto-repeat
		// events from a held key fall through to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			UIHelper.Exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(NewNoticeEvent event) {

	}
	/**
	 * Writes the cropped bitmap to a temporary PNG off the main thread, posts it as a multipart
	 * "portrait" upload, and reports the JSON outcome back on the UI thread.
	 */
	private final class AvatarUplaodTask extends AsyncTask<HashMap<String, Object>, WSError, String> {
		private String photoUrl = "";// 需要下载的头像地址
		private Bitmap corpPhoto = null;
		private File avatarFile = null;
		private User mSelfUserInfo = new User();

		public AvatarUplaodTask(Bitmap corpPhoto) {
			this.corpPhoto = corpPhoto;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			if(corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {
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
							is = null;
						}
					}
				}
			}

			// Failures while deleting the old TEMPIMG.jpeg are only logged. The new file gets a
			// UUID name under Tool.getFileDir, so repeated uploads do not collide.
			if (corpPhoto != null) {
				String savePath = Tool.getFileDir();//路径
				try {
					Tool.delFolder(savePath+"TEMPIMG.jpeg");//删除旧的临时图片
				} catch (Exception e) {
					e.printStackTrace();
				}
				avatarFile = CropUtil.makeTempFile(corpPhoto, savePath+Tool.getUUID()+".png");
			}

			// Without a file, it returns the UPLOAD_RESULT sentinel, which onPostExecute treats as
			// "nothing to report".
			if (avatarFile == null) {
				return NetConsts.UPLOAD_RESULT;
			}

			Map<String, String> textParams = new HashMap<String, String>();
			textParams.put("app_key", "YOUR_APP_KEY");
			Map<String, File> fileparams = new HashMap<String, File>();
			fileparams.put("portrait", avatarFile);//文件的本地路径
			// Presetting the sentinel means an IOException during upload yields the same quiet
			// result as having no file.
			String result = NetConsts.UPLOAD_RESULT;
			try {
				result = NetworkTool.uploadFileClient(textParams, fileparams,
						"https://api.golfapp.example/v1/user/info/portrait", ".png");
				return result;
			} catch (IOException e) {
				return result;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			}
			
			try {
				JSONObject jsonObj = new JSONObject(result);
				// getString throws if "result" is missing or the body is not JSON. That failure is
				// caught and logged, and the temp file is still deleted below.
				String resultStatue = jsonObj.getString("result");
				String errorMsg = jsonObj.optString("error_msg");
				String userId = jsonObj.optString("user_id");
				String photoId = jsonObj.optString("photo_id");
				String photoUrl = jsonObj.optString("photo_url");
				
				// On success, the local bitmap is shown directly instead of downloading photo_url,
				// and the URL is saved for later launches. Otherwise, the server's error_msg is
				// toasted.
				if ("1".equals(resultStatue)) {
					mIvUserface.setImageBitmap(tempPhoto);
					mSelfUserInfo.face = photoUrl;
					SharedPrefHelper.saveUserFace(photoUrl);
					showToast("头像上传成功!");
				} else {
					showToast(errorMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 提交完删除头像
			if (avatarFile != null && avatarFile.exists()) {
				avatarFile.delete();
			}

		}
		

	}
	
	/**
	 * Links pickHeadPhoto's startActivityForResult call to the matching case in onActivityResult.
	 */
	public static final int PHOTO_CROP_DATA = 3; // 选择并裁剪头像的请求码

}
