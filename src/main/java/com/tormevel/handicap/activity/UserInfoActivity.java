/*
 * Shows a golfer's profile. On every resume it requests the details for the user id in the intent
 * extras, or for the signed-in user when there are no extras. parseResponse receives the reply,
 * parses it into userDetail and fills the views through updateUI. The click handlers read the
 * shared userDetail, so most of them do nothing until the first reply has been parsed. The action
 * button either sends a friend request or, for an existing friend, draws the profile view into a
 * bitmap and passes it to WXTool for sharing. Tapping the small avatar opens a large-avatar
 * overlay, which the back key or a tap closes.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.UserDetail;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.RemoteImageZoomView;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mBtnAction; // 添加好友或分享
	
	private TextView mTvUsername;  // 用户名
	private TextView mTvRealName;  // 真实姓名
	private TextView mTvCardNo; // 卡号
	private TextView mTvHandicap; // 差点指数
	private TextView mTvCity; // 所在城市
	private TextView mTvScoreCount; // 提交成绩数
	private TextView mTvLowestScore; // 最低杆数
	private TextView mTvCourse; // 球场
	private LinearLayout btnScore; //查看所有杆数
	
	private TextView tvLevel;
	private RemoteImageView mIvUserface;
	
	private RemoteImageZoomView mIvBigUsetFace; //大头像
	private LinearLayout mLlBigUserface; 
	
	/**
	 * Stays null until a USER_DETAIL reply parses, then is replaced by each later reply.
	 */
	private UserDetail userDetail; // 用户的详细资料
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.user_info_layout);
		initUI();
	}
	
	@Override
	protected void onResume() {
		// Because the request is made here and not in onCreate, the profile reloads each time the
		// screen returns to the foreground, for example after ScoreHistoryActivity closes.
		updateData();
		super.onResume();
	}
	
	private void updateData() {
		showNetLoading();
		String user_id;
		Bundle bundle = getIntent().getExtras();
		// Any extras bundle overrides the fallback, even one without "user_id". In that case
		// getString gives null and no request is sent.
		if(bundle != null){
			user_id = bundle.getString("user_id");
		} else {
			user_id = SharedPrefHelper.getUserId();
		}
		if(!StringUtils.isEmpty(user_id)){
			ApiClient.getUserDetail(this,user_id);
		}
	}
	
	private void initUI(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		mBtnAction = (TextView)findViewById(R.id.btn_action);
		mBtnAction.setOnClickListener(this);
		
		mTvUsername = (TextView)findViewById(R.id.nick_name);
		mTvRealName = (TextView)findViewById(R.id.real_name);
		mTvCardNo = (TextView)findViewById(R.id.card_no);
		mTvHandicap = (TextView)findViewById(R.id.tv_handicap);
		mTvCity = (TextView)findViewById(R.id.tv_city);
		mTvScoreCount = (TextView)findViewById(R.id.tv_score_count);
		mTvLowestScore = (TextView)findViewById(R.id.tv_lowest_score);
		mTvCourse = (TextView)findViewById(R.id.tv_course);
		mIvUserface = (RemoteImageView)findViewById(R.id.iv_userface);
		mLlBigUserface = (LinearLayout)findViewById(R.id.ll_big_userface);
		mLlBigUserface.setOnClickListener(this); // 点击屏幕背景也隐藏大头像
		mIvBigUsetFace = (RemoteImageZoomView)findViewById(R.id.iv_userface_big);
		mIvBigUsetFace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(mIvBigUsetFace != null){
					mLlBigUserface.setVisibility(View.GONE);
				}
			}
		});
		mIvBigUsetFace.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Saving needs loaded details with a large avatar URL. Returning true consumes the
				// long press, so the overlay's tap handler does not also close it.
				if(userDetail != null && !TextUtils.isEmpty(userDetail.large_headurl)){
					saveBitmap(userDetail.large_headurl);
				}
				return true;
			}
		});
		mIvUserface.setOnClickListener(this);
		
		tvLevel = (TextView)findViewById(R.id.tv_level);
		btnScore = (LinearLayout)findViewById(R.id.btn_score);
		btnScore.setOnClickListener(this);
		findViewById(R.id.tv_level).setOnClickListener(this);
		findViewById(R.id.btn_duan_level).setOnClickListener(this);
	}
	
	private void updateUI(){
		if(userDetail != null){
			mTvUsername.setText(userDetail.user_name);
			mTvRealName.setText(userDetail.real_name);
			// Appending "" turns the value into a String, so the text overload of setText is the
			// one called.
			mTvCardNo.setText(userDetail.card_no+"");
			mTvHandicap.setText("差点指数: " + userDetail.handicap);
			mTvCity.setText("所在城市: " + userDetail.city);
			mTvLowestScore.setText("最低杆数: " + userDetail.lowest_score + "杆");
			mTvScoreCount.setText("提交成绩数: " + userDetail.score_count + "场");
			mTvCourse.setText(userDetail.course_name);
			
			mIvUserface.setFullScreen(true);
			mIvUserface.setToCrop(true);
			mIvUserface.setIsToCorner(true);
			mIvUserface.setImageUrl(userDetail.headurl);
			
			// The label is only ever made visible here. When no level is present, it keeps its
			// visibility from the layout.
			if(!TextUtils.isEmpty(userDetail.duanLevel)){
				tvLevel.setText(userDetail.duanLevel);
				tvLevel.setVisibility(View.VISIBLE);
			}
			
			// Uses the same is_friend == 1 test as onClick, so the label always matches what the
			// button does.
			if(userDetail.is_friend == 1){
				mBtnAction.setText("分享");
			} else {
				mBtnAction.setText("添加好友");
			}
			
			if(isSilveryUser()){
				findViewById(R.id.tv_silvery_icon).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.tv_silvery_icon).setVisibility(View.GONE);
			}
		}
	}
	
	private boolean isSilveryUser(){
		// The icon shows only if some badge equals the exact string "银". A null or empty array
		// returns false and hides it.
		if(userDetail.badgesNew != null && userDetail.badgesNew.length > 0){
			for(int i = 0; i < userDetail.badgesNew.length; i++){
				if("银".equals(userDetail.badgesNew[i])){
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(UserInfoActivity.this);
			break;
		case R.id.btn_action:
			if(userDetail != null){
				// A request for a non-friend is confirmed by the APPLY_RELATION toast in
				// parseResponse. For a friend, the dialog's item index (0 for the first item, 1
				// for the second) becomes the flag passed to shareToFriend.
				if(userDetail.is_friend != 1){
					ApiClient.relationApply(this,userDetail.user_id+"");
				}else {
					new AlertDialog.Builder(this, R.style.dialog)
					.setTitle("请选择")
					.setItems(new String[]{"发送给朋友","分享朋友圈"},
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									shareToFriend(which);
									dismissAlertDialog();
								}
							})
					.setNegativeButton("取消", null)
					.show();
				} 
			}
			break;
		case R.id.iv_userface:
			if(userDetail != null && mLlBigUserface != null && mIvBigUsetFace != null){
				mLlBigUserface.setVisibility(View.VISIBLE);
				// The overlay loads the large avatar uncompressed and not full-screen, unlike the
				// cropped, rounded small avatar.
				mIvBigUsetFace.setCompress(false);
				mIvBigUsetFace.setFullScreen(false);
				mIvBigUsetFace.setImageUrl(userDetail.large_headurl);
			}
			break;
		case R.id.ll_big_userface:
			mLlBigUserface.setVisibility(View.GONE);
			break;
		case R.id.tv_level:
		case R.id.btn_duan_level:
			if(userDetail != null){
				Bundle bundle1 = new Bundle();
				bundle1.putString("photo_url", userDetail.duanUrl);
				UIHelper.startActivity(BigPhotoActivity.class, bundle1);
			}
			break;
		case R.id.btn_score:
			if(userDetail != null){
				Bundle bundle = new Bundle();
				bundle.putInt("user_id", userDetail.user_id);
				UIHelper.startActivity(ScoreHistoryActivity.class, bundle);
			}
			break;
		}
	}
	
	/**
	 * WXTool is initialised with this activity on every share, before the picture is sent.
	 */
	private void shareToFriend(int flag){
		WXTool wxTool = WXTool.getInstance();
		wxTool.init(this);
		View contentView = findViewById(R.id.user_content);
		Bitmap bitmap = createViewBitmap(contentView);
		wxTool.sharePic(bitmap, flag);
	}
	
	public Bitmap createViewBitmap(View v) {
		// The view must already be laid out, because a zero width or height makes createBitmap
		// throw. ARGB_8888 uses 4 bytes per pixel, so a 1080×1600 view needs about 6.9 MB.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		v.draw(canvas);
		return bitmap;
	}
	
	@Override
	public void parseResponse(Request request) {
		int responseTag = request.getRequestTag();
		switch (responseTag) {
		case ApiClient.APPLY_RELATION: // 申请好友
			Toast.makeText(this, "添加成功,等待对方同意!", Toast.LENGTH_SHORT).show();
			break;
		case ApiClient.USER_DETAIL:// 获取用户详情
			JSONObject dataJson = request.getDataJSONObject();
			if(dataJson != null){
				// If the reply has no data object, the earlier userDetail is kept and shown again.
				// The error toast appears only when no details were ever parsed or parse returned
				// null.
				userDetail = UserDetail.parse(dataJson);
			}
			if(userDetail != null){
				updateUI();
			} else {
				Toast.makeText(UserInfoActivity.this,"数据出错!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held key counts. Back closes an open overlay before it
		// finishes the activity, and returning true stops the default back handling from running
		// as well.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ){
			if(mLlBigUserface != null && mLlBigUserface.getVisibility() == View.VISIBLE){
				mLlBigUserface.setVisibility(View.GONE);
			} else {
				AppManager.getAppManager().finishActivity(UserInfoActivity.this);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
