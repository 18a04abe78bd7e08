/*
 * Shows one golf team's page on top of the shared circle feed from FriendsCircleActivity. onCreate
 * finds the team in the intent extras and writes it back into those extras as a group of type 3.
 * Only then does it let the parent build the screen. If only a team id arrived, the team detail is
 * fetched and updateUI runs when TEAM_DETAIL comes back; otherwise updateUI runs at once. Header
 * rows open the QR code, the description and the member list, while the photo, video and text
 * buttons all end in gotoPublish carrying the group id and type.
 */
package com.tormevel.handicap.activity.golf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.CommonQrCodeActivity;
import com.tormevel.handicap.activity.FriendsCircleActivity;
import com.tormevel.handicap.activity.SelectPhotoActivity;
import com.tormevel.handicap.activity.VideoRecordActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;

import java.io.File;

public class TeamCircleActivity extends FriendsCircleActivity {
	/**
	 * Set from the serialized "team" extra or from the parsed TEAM_DETAIL reply, and null until
	 * one of them arrives.
	 */
	private TeamInfo info;
	/**
	 * Recomputed by each updateUI call. It decides whether the quit button dissolves or quits the
	 * team, and it is handed on to the member list.
	 */
	private boolean isMyTeam;
	private TextView mTeamCredit;
	private LinearLayout llBtns;
	private TextView mTvMemberCount;
	private View qrCodeView;
	private View btnPhoto;
	private View btnVideo;
	private View btnText;
	private int mTeamId;
	/**
	 * File name inside Tool.getFileDir() that every camera capture writes to, so each shot
	 * replaces the previous one.
	 */
	private static final String TEMP_HEADPIC = "UPLOAD_TEMP_PHOTO.jpg";
	private Uri camaraUri = null;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	public static final int PICKED_WITH_DATA = 1;
	public static final int CAMERA_WITH_DATA = 2;
	public static final int VIDEO_WITH_DATA = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the group keys below are already in the extras when the
		// parent's onCreate runs.
		updateData();
		Intent intent=getIntent();
		// getExtras hands back a copy, so the edited bundle must be stored again with putExtras
		// for the keys to reach the intent.
		Bundle bundle = intent.getExtras();
		bundle.putInt("group_id", mTeamId);
		bundle.putInt("group_type", 3);
		bundle.putString("group_name", info == null ? "球队主页" : info.team_name);
		intent.putExtras(bundle);
		super.onCreate(savedInstanceState);
		// Without a TeamInfo yet, updateUI waits for the TEAM_DETAIL reply in parseResponse.
		if (info != null) {
			updateUI();
		}
	}


	/**
	 * Prefers the serialized "team" extra and takes its team_id. Only without it is the plain
	 * "team_id" int used, which Bundle.getInt returns as 0 when absent.
	 */
	private void updateData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("team")) {
				info = (TeamInfo) bundle.getSerializable("team");
			}
			if (info != null) {
				mTeamId = info.team_id;
			} else {
				mTeamId = bundle.getInt("team_id");
			}

		}
		requestDetail();
	}

	private void requestDetail() {
		// The detail is fetched only when no TeamInfo came in with the intent.
		if (info == null) {
			ApiClient.teamDetail(this, mTeamId);
		}
	}

	@Override
	public void parseResponse(Request request) {
		// The parent sees every reply first; only the two team tags are handled here.
		super.parseResponse(request);
		switch (request.getRequestTag()) {
		case ApiClient.TEAM_DETAIL:
			info = TeamInfo.prase(request.getDataJSONObject());
			updateUI();
			break;
			
		case ApiClient.TEAM_APPLY:
			showToast("申请成功！");
			// After a join request succeeds, the page closes instead of refreshing.
			AppManager.getAppManager().finishActivity(TeamCircleActivity.this);
			break;
		default:
			break;
		}

	}

	private void updateUI() {
		// creator_id is turned into text to match the stored user id, e.g. creator 17 and stored
		// "17" make the user this team's creator.
		isMyTeam = String.valueOf(info.creator_id).equals(
				SharedPrefHelper.getUserId());
		// mBtnAction is hidden either way; only isMember == 1 shows the bottom photo/video/text
		// bar.
		if (info.isMember == 1) {
			mBtnAction.setVisibility(View.INVISIBLE);
			llBtns.setVisibility(View.VISIBLE);
		} else {
			mBtnAction.setVisibility(View.INVISIBLE);
			llBtns.setVisibility(View.GONE);
		}
		TextView tvApply = (TextView) findViewById(R.id.btn_join_team);
		// Only isMember == 0 shows the join button, so a value such as 2 hides both this button
		// and the bottom bar.
		if (info.isMember == 0) {
			tvApply.setVisibility(View.VISIBLE);
			tvApply.setText("申请加入");
		} else {
			tvApply.setVisibility(View.GONE);
		}
		mTeamCredit.setText("" + info.credit);
		mTvMemberCount.setText(info.memberCount + "");
	}

	@Override
	protected void initUI() {
		super.initUI();
		// Inflated without a parent and added as a list header, so the team rows scroll together
		// with the feed.
		View view = LayoutInflater.from(this).inflate(
				R.layout.golf_team_detail_header, null, false);
		mList.addHeaderView(view);
		mTvMemberCount = (TextView) findViewById(R.id.tv_team_member);
		findViewById(R.id.btn_join_team).setOnClickListener(this);
		findViewById(R.id.rl_team_member).setOnClickListener(this);
		qrCodeView = findViewById(R.id.rl_team_code);
		qrCodeView.setOnClickListener(this);
		mTeamCredit = (TextView) findViewById(R.id.tv_team_score);
		findViewById(R.id.rl_team_des).setOnClickListener(this);
		findViewById(R.id.rl_searchbox).setVisibility(View.GONE);
		llBtns = (LinearLayout) findViewById(R.id.ll_btns);

		btnPhoto = findViewById(R.id.btn_photo);
		btnVideo = findViewById(R.id.btn_video);
		btnText = findViewById(R.id.btn_text);

		btnPhoto.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnText.setOnClickListener(this);
		// The margin is set on the list's existing params, with Tool.dip2px turning 50dp into
		// pixels for the screen density.
		RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) mFeedList.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, Tool.dip2px(this, 50));
	}
	@Override
	protected void gotoPublish(Bundle bundle) {
		bundle.putBoolean("check_open", true);
		super.gotoPublish(bundle);
	}

	public void onClick(View v) {
		// The parent's click handling runs first; the cases below cover the team-specific ids.
		super.onClick(v);
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_join_team:
			ApiClient.teamApply(this, info.team_id);
			break;
		case R.id.btn_text:
			bundle = new Bundle();
			// mGroupId and groupType are fields of the parent class.
			bundle.putInt("group_id", mGroupId);
			bundle.putInt("group_type", groupType);
			gotoPublish(bundle);
			break;
		case R.id.btn_video:
			gotoVideo();
			break;
		case R.id.btn_photo:
			gotoCamera();
			break;
		case R.id.btn_quit_team:
			if (checkInternet()) {
				// Both actions first need checkInternet. The creator then gets the dissolve dialog
				// and any other user gets the quit dialog.
				if (isMyTeam) {
					cancelTeam(info.team_id);
				} else {
					quiteTeam(info.team_id);

				}
			}
			break;
		case R.id.rl_team_code:
			if (info == null) break;
			bundle = new Bundle();
			// team_logo is passed as "qr_code", and the code's content is the teampage link built
			// by getContent.
			bundle.putString("qr_code", info.team_logo);
			bundle.putString("content", getContent());
			bundle.putString("tips", "扫一扫,赶快加入我的球队吧!");
			UIHelper.startActivity(CommonQrCodeActivity.class, bundle);
			break;
		case R.id.rl_team_des:
			bundle = new Bundle();
			bundle.putSerializable("team", info);
			UIHelper.startActivity(MyGolfTeamDetailActivity.class, bundle);
			break;
		case R.id.rl_team_member:
			if (info == null) break;
			bundle = new Bundle();
			bundle.putInt("team_id", info.team_id);
			bundle.putBoolean("is_my_team", isMyTeam);
			bundle.putInt("is_member", info.isMember);
			bundle.putInt("is_admin", info.isAdmin);
			UIHelper.startActivity(TeamMenberActivity.class, bundle, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Tells the picker how many images Bimp.bmp already holds, against a limit of 9.
	 */
	private void gotoGallery() {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		intent.putExtra("count",Bimp.bmp.size());
		intent.putExtra("total", 9);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}



	private void gotoVideo() {
		Intent intent = new Intent(this, VideoRecordActivity.class);
		startActivityForResult(intent, VIDEO_WITH_DATA);
	}

	private void gotoCamera() {

		// With EXTRA_OUTPUT set, the camera app writes the full image to camaraUri, so
		// onActivityResult reads the file instead of image data in the intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

		String dir = Tool.getFileDir();
		File file = new File(dir, TEMP_HEADPIC);
		camaraUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, camaraUri);
		startActivityForResult(intent, CAMERA_WITH_DATA);

	}

	/**
	 * The request is sent only from the button labelled common_ok; the common_cancel button just
	 * closes the dialog.
	 */
	private void quiteTeam(final int teamId) {
		new AlertDialog.Builder(TeamCircleActivity.this)
				.setMessage("确认退出球队？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								ApiClient.quitTeam(TeamCircleActivity.this,
										teamId);
							}
						}).create().show();
	}

	/**
	 * Same dialog shape as quiteTeam, but confirming sends dissolveTeam.
	 */
	private void cancelTeam(final int teamId) {
		new AlertDialog.Builder(TeamCircleActivity.this)
				.setMessage("确认解散球队？")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						})
				.setNegativeButton(R.string.common_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ApiClient.dissolveTeam(TeamCircleActivity.this,
										teamId);
							}

						}).create().show();
	}

	private String getContent() {
		return "handicap://teampage?team_id=" + info.team_id;
	}

	/**
	 * While the input is shown, the bottom bar and join button are hidden; onInputHide has
	 * updateUI set them again from info.
	 */
	protected void onInputShow() {
		llBtns.setVisibility(View.GONE);
		findViewById(R.id.btn_join_team).setVisibility(View.GONE);
	}

	protected void onInputHide() {
		updateUI();
	}




	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		double duration = 0;
		Bundle bundle = new Bundle();
		// A cancelled or failed result publishes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case VIDEO_WITH_DATA:
			path = data.getStringExtra("path");
			duration = data.getDoubleExtra("duration", 0);
			bundle.putString("from", "from_video");
			bundle.putString("path", path);
			bundle.putDouble("duration", duration);
			break;
		case CAMERA_WITH_DATA:
			// The Uri is rebuilt from the fixed path rather than read from camaraUri, which is not
			// kept if the activity is recreated while the camera app is open.
			String dir2 = Tool.getFileDir();
			File file2 = new File(dir2, TEMP_HEADPIC);
			camaraUri = Uri.fromFile(file2);
			bundle.putString("from", "from_camara");
			bundle.putParcelable("uri", camaraUri);
			break;
		}
		// A RESULT_OK for any other code, such as PICKED_WITH_DATA, skips the switch and still
		// publishes with only these group keys.
		bundle.putInt("group_id", mGroupId);
		bundle.putInt("group_type", groupType);

		gotoPublish(bundle);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.team_circle_layout;
	}
}
