/*
 * Collects a rating for a golf course: the course (from the launching intent or picked from a
 * course list), seven star ratings, a trimmed text comment, and either photos or one recorded
 * video, all sent through ApiClient.courseRate. Each photo or the video is uploaded first as a
 * multipart file in an AsyncTask. Each successful upload returns a server id that is kept in
 * Bimp's static lists, and commmit reads those ids when it builds the request. Bimp.bmp also feeds
 * the photo grid, so the adapter's count and its add cell follow that list's size. When a video
 * exists, submitting uploads it first and the upload task's callback then calls commmit.
 */
package com.tormevel.handicap.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.MyVideoView;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseCommentActivity extends BaseActivity implements View.OnClickListener{

	// 退出按钮
	private ImageView mBtnBack;
	// 题目
	private TextView mTvTitle;
	// 提交按钮
	private TextView mBtnRight;
	// 星级
	private RatingBar ratingBarZonghe, ratingBarHuisuo, ratingBarQiutong;
	private EditText etComment;
	/**
	 * Filled in initUI; in commmit, index 0 to 3 feed course_rating_score, fairway_score,
	 * guoling_surface_score and bunker_score in that order.
	 */
	private RatingBar[] ratingBars = new RatingBar[4];
	
	/**
	 * Shows one thumbnail per Bimp.bmp entry plus a trailing add cell; it is hidden while a
	 * recorded video is shown in rlVideo.
	 */
	private GridView noScrollgridview;
	private GridAdapter adapter;

	/**
	 * 相册 / 拍照 / 视频 请求码
	 */
	public static final int PICKED_WITH_DATA = 1;
	public static final int CAMERA_WITH_DATA = 2;
	public static final int VIDEO_WITH_DATA = 3;
	
	/**
	 * Points at the fixed temp file the camera writes to; onActivityResult rebuilds the same URI
	 * from the same path before decoding.
	 */
	private Uri camaraUri = null;
	
	/**
	 * Set only by the camera branch of onActivityResult; when it is non-null after the switch, it
	 * is uploaded and a copy is saved.
	 */
	private Bitmap tempPhoto;
	
	/**
	 * Fixed name of the camera output file under Tool.getFileDir(); it is deleted right after
	 * decoding, so each capture reuses the name.
	 */
	private static final String TEMP_HEADPIC = "UPLOAD_TEMP_PHOTO.jpg";
	private Course course;
	/**
	 * Zero, the default when the intent has no course_id, means no course is chosen yet, and
	 * submitting is refused while it is not positive.
	 */
	private int courseId;
	private MyVideoView videoView;
	/**
	 * Set by onRecordVideo and cleared by deleteClickListener; a video upload on submit needs this
	 * to be non-empty and videoDuration to be above zero.
	 */
	private String videoPath;
	
	private RelativeLayout rlVideo;
	
	private double videoDuration;
	
	private String courseName;
	
	/**
	 * Differs from the media request codes 1 to 3, and onActivityResult checks it before the
	 * shared RESULT_OK test.
	 */
	private final int SELECT_COURSE_CODE = 1001;
	
	/**
	 * Removes the recorded file and clears path, duration and any uploaded Bimp.videoId, so the
	 * next submit falls back to photo_ids; the grid is shown again in place of the preview.
	 */
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty(videoPath)){
				File file = new File(videoPath);
				if(file.exists()){
					file.delete();
				}
				videoPath = "";
				videoDuration = 0;
			}
			Bimp.videoId = "";
			rlVideo.setVisibility(View.GONE);
			noScrollgridview.setVisibility(View.VISIBLE);
		}
	}; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_comment_layout);
		// Each rating starts without the media of an earlier one.
		Bimp.bmp.clear();
		Bimp.photoids.clear();
		Bimp.videoId = "";
		// updateData has to run before initUI, because initUI reads courseName to pick the title
		// and decide whether the course selector is shown.
		updateData();
		initUI();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the grid so any change made to the shared Bimp.bmp while this screen was in the
		// background becomes visible.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	private TextView tvSelectCourse;
	
	private void updateData() {
		Intent intent = getIntent();
		if(intent != null) {
			// A missing extra leaves courseId at 0, which the submit check treats as no course
			// chosen.
			courseId = intent.getIntExtra("course_id", 0);
			courseName = intent.getStringExtra("course_name");
		}
	}
	
	private void initUI() {
		//退出
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		//题目
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		if(TextUtils.isEmpty(courseName)) {
			mTvTitle.setText("点评球场");
		} else {
			mTvTitle.setText(courseName);
		}
		//提交
		mBtnRight = (TextView) findViewById(R.id.btn_action);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setText("提交");
		mBtnRight.setOnClickListener(this);
		
		ratingBarZonghe = (RatingBar) findViewById(R.id.ratingBar_zonghe);
		ratingBarHuisuo = (RatingBar) findViewById(R.id.ratingBar_huisuo);
		ratingBarQiutong = (RatingBar) findViewById(R.id.ratingBar_qiutong);
		
		ratingBarZonghe.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});
		
		ratingBarZonghe.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});
		
		ratingBarZonghe.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
			}
		});
		
		etComment = (EditText) findViewById(R.id.tv_comment);
		
		// The order of these lookups fixes which score key each bar feeds in commmit.
		ratingBars[0] = (RatingBar) findViewById(R.id.ratingBar_1);
		ratingBars[1] = (RatingBar) findViewById(R.id.ratingBar_2);
		ratingBars[2] = (RatingBar) findViewById(R.id.ratingBar_3);
		ratingBars[3] = (RatingBar) findViewById(R.id.ratingBar_4);
		
		for(int i = 0; i< ratingBars.length; i++) {
			ratingBars[i].setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating,
						boolean fromUser) {
				}
			});
		}
		
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hideSoftkeboard();
				// The last position is the add cell. For example, with two photos, positions 0 and
				// 1 open PhotoActivity with that index, and position 2 opens the camera, gallery
				// or video popup.
				if (position == Bimp.bmp.size()) {
					new PopupWindows(CourseCommentActivity.this, noScrollgridview);
				} else {
					Intent intent = new Intent(CourseCommentActivity.this,
							PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		videoView = (MyVideoView) findViewById(R.id.video_view);
		rlVideo = (RelativeLayout)findViewById(R.id.ll_video);
		
		rlVideo.findViewById(R.id.btn_delete_video).setOnClickListener(deleteClickListener);
		
		findViewById(R.id.select_course).setOnClickListener(this);
		tvSelectCourse = (TextView)findViewById(R.id.tv_select_course);
		
		// The selector row is shown only when the intent gave no course name; otherwise the course
		// stays the one passed in.
		if(TextUtils.isEmpty(courseName)) {
			findViewById(R.id.select_course).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			// The course is checked first, then the overall rating; the other six bars may stay at
			// zero.
			if(courseId <= 0) {
				showToast("请先选择点评球场");
				return;
			}
			if(ratingBarZonghe.getRating() == 0) {
				showToast("请给球场综合打分");
				return;
			}
			// A recording with a positive duration that has no server id yet is uploaded first,
			// and commmit runs from that task's onPostExecute. Photo ids are dropped because a
			// rating sends either photo_ids or video_id. Once Bimp.videoId is set, the video is
			// not uploaded again.
			if(TextUtils.isEmpty(Bimp.videoId) && !StringUtils.isEmpty(videoPath) && videoDuration > 0){
				Bimp.photoids.clear();
				new AvatarUplaodVideoTask(videoPath,videoDuration).execute(new HashMap[0]);
			}else {
				commmit();
			}
			break;
		case R.id.select_course:
			selectCourse();
			break;
		}
	}
	
	private void selectCourse() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "select");
		// QiuChangActivity is opened with action=select; its reply comes back to onActivityResult
		// under SELECT_COURSE_CODE as a JSON string in the "course" extra.
		UIHelper.startActivityForResult(this, QiuChangActivity.class, params, SELECT_COURSE_CODE);
	}
	
	/**
	 * Builds the request map with float ratings from getRating and the trimmed comment. It sends
	 * video_id when one exists, otherwise the comma-joined photo ids. The reply arrives in
	 * parseResponse.
	 */
	private void commmit() {
		
		String comment = etComment.getText().toString().trim();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("course_id", courseId);
		map.put("total_score", ratingBarZonghe.getRating());
		map.put("club_score", ratingBarHuisuo.getRating());
		map.put("caddie_score", ratingBarQiutong.getRating());
		map.put("content", comment);
		map.put("course_rating_score", ratingBars[0].getRating());
		map.put("fairway_score", ratingBars[1].getRating());
		map.put("guoling_surface_score", ratingBars[2].getRating());
		map.put("bunker_score", ratingBars[3].getRating());
		if(TextUtils.isEmpty(Bimp.videoId)) {
			map.put("photo_ids", getPhotoStr());
		} else {
			map.put("video_id", Bimp.videoId);
		}
		ApiClient.courseRate(this, map);
	}
	
	@Override
	public void parseResponse(Request request) {
		// Only the COURSE_RATE reply is handled; on it, the user is thanked and the screen closes.
		if(request.getRequestTag() == ApiClient.COURSE_RATE) {
			showToast("谢谢点评!");
			AppManager.getAppManager().finishActivity(this);
		}
	}

	/**
	 * 拍照
	 */
	private void gotoCamera() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String tempPath = Tool.getFileDir();
		File cropFile = new File(tempPath, TEMP_HEADPIC);
		camaraUri = Uri.fromFile(cropFile);
		// With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
		// reads it from the path and not from the returned intent.
		camera.putExtra(MediaStore.EXTRA_OUTPUT, camaraUri);
		startActivityForResult(camera, CAMERA_WITH_DATA);
	}

	/**
	 * 相册
	 */
	private void gotoGallery() {
		Intent intent = new Intent(this, SelectPhotoActivity.class);
		// The picker receives the number of photos already present and a total of 3; its reply is
		// an "&"-joined path list read by onPhotosSelected.
		intent.putExtra("count", Bimp.bmp.size());
		intent.putExtra("total", 3);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}
	
	private void gotoVideo(){
		Intent intent = new Intent(this, VideoRecordActivity.class);
		startActivityForResult(intent, VIDEO_WITH_DATA);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back closes the screen through AppManager; key repeats and other
		// keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class PopupWindows extends PopupWindow {

		/**
		 * Constructing the popup shows it at once, full screen and anchored at the bottom. Each
		 * button starts its capture flow and then dismisses the popup.
		 */
		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set together with focusable and outside-touchable so the
			// window can be dismissed by touching outside it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			Button btVideo = (Button)view.findViewById(R.id.item_popupwindows_video);
			// The video option row is made visible here so this screen offers recording next to
			// camera and gallery.
			view.findViewById(R.id.ll_popup_video).setVisibility(View.VISIBLE);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoCamera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoGallery();
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			btVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoVideo();
					dismiss();
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// One cell more than the photo count, for the add cell.
			return (Bimp.bmp.size() + 1);
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = (ViewGroup) inflater.inflate(R.layout.course_comment_grid, parent, false);
				holder = new ViewHolder();
				holder.image = (RemoteImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The add cell. With nine photos, the count is 10 and position 9 is the add cell, so
			// its icon is hidden.
			if (position == Bimp.bmp.size()) {
				holder.image.setImage(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImage(Bimp.bmp.get(position));
			}

			return convertView;
		}
		
		
		

		/**
		 * A message with what == 1 redraws the grid on the thread that owns this handler.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public class ViewHolder {
			public RemoteImageView image;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A course pick is handled in full here and always returns. If the JSON fails to parse,
		// json stays null and the earlier course is kept.
		if(requestCode == SELECT_COURSE_CODE && resultCode == Activity.RESULT_OK) {
			if(data != null) {
				String result = data.getStringExtra("course");
				JSONObject json = null;
				try {
					json = new JSONObject(result);
				} catch (JSONException e) {
				}
				if(json != null) {
					course = Course.prase(json);
					courseId = course.courseId;
					courseName = course.courseName;
					tvSelectCourse.setText(course.courseName);
				}
			}
			return;
		}
		// A cancelled media pick, shot or recording changes nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PICKED_WITH_DATA:
			onPhotosSelected(data);
			return;
		case CAMERA_WITH_DATA:
			// The captured file is decoded at half scale and then deleted; unlike the gallery and
			// video cases, this case falls through to the upload below.
			String fileDir = Tool.getFileDir();
			File mTmpFile = new File(fileDir, TEMP_HEADPIC);
			camaraUri = Uri.fromFile(mTmpFile);
			if (camaraUri != null) {
				tempPhoto = BitmapUtility.scaleToHalf(this, camaraUri);
			}
			BitmapUtility.DeleteFile(fileDir + TEMP_HEADPIC);
			break;
		case VIDEO_WITH_DATA:
			onRecordVideo(data);
			return;
		default:
			break;
		}
		if (tempPhoto != null) {
			// The upload runs in the background while a copy is saved under a fresh UUID name, and
			// the path built from that name is passed to updateGallery.
			new AvatarUplaodTask(tempPhoto).execute(new HashMap[0]);
			String filePath = Tool.getUUID();
			BitmapUtil.saveBmpToSd(tempPhoto, filePath + ".jpg", 100);
			String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getPath()
					+ "/handicap/.cache/.nomedia/" + filePath + ".jpg";
			updateGallery(path);
		}
	}

	/**
	 * Splits the "&"-joined paths, skips empty entries, and starts one upload task per decoded
	 * bitmap. A bitmap reaches Bimp.bmp only when its own upload succeeds.
	 */
	private void onPhotosSelected(Intent data) {
		showLoading();
		if (data != null) {
			String photoPath = data.getStringExtra("data");
			if (StringUtils.isEmpty(photoPath))
				return;
			String[] pics = photoPath.split("&");
			if (pics == null || pics.length < 1)
				return;
			for (int i = 0; i < pics.length; i++) {
				if (StringUtils.isEmpty(pics[i])) {
					continue;
				}
				// Bimp.bmp grows only when an upload finishes, so this check counts photos already
				// uploaded, not ones queued earlier in this loop.
				if (Bimp.bmp.size() >= 9) {
					continue;
				}
				Bitmap mBitmap = BitmapUtility.scaleToHalf(this, pics[i]);
				if (mBitmap != null) {
					new AvatarUplaodTask(mBitmap).execute(new HashMap[0]);
				}

			}
			dismissNetLoading();
		}
	}
	
	private void onRecordVideo(Intent data){
		if(data != null){
			videoPath = data.getStringExtra("path");
			videoDuration = data.getDoubleExtra("duration",0);
			// With a path, the preview replaces the photo grid; duration defaults to 0 if the
			// extra is missing.
			if(!TextUtils.isEmpty(videoPath)){
				videoView.setVideoFile(videoPath);
				rlVideo.setVisibility(View.VISIBLE);
				noScrollgridview.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 图片上传
	 * 
	 */
	private final class AvatarUplaodTask extends
			AsyncTask<HashMap<String, Object>, WSError, String> {

		/**
		 * Stays empty unless set; the download branch in doInBackground needs it non-null, longer
		 * than 10 characters and no bitmap yet.
		 */
		private String photoUrl = "";
		private Bitmap corpPhoto = null;
		private File photoFile = null;
		private String filename = "";

		public AvatarUplaodTask(Bitmap photo) {
			corpPhoto = photo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			// Decodes a bitmap from photoUrl only when none was passed in; a failed read is logged
			// and leaves corpPhoto null, so nothing is uploaded.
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
			if (corpPhoto != null) {
				String fileDir = Tool.getFileDir();
				try {
					
					Tool.delFolder(fileDir + "TEMPIMG.jpeg");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				// A UUID name per task keeps parallel uploads from one gallery pick from
				// overwriting each other's temp file.
				filename = fileDir + Tool.getUUID() + ".png";
				photoFile = CropUtil.makeTempFile(corpPhoto, filename);
			}

			if (photoFile != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("app_key", "YOUR_APP_KEY");
				Map<String, File> files = new HashMap<String, File>();
				files.put("photo", photoFile);
				// Preset to the NetConsts sentinel, so an IOException returns it and onPostExecute
				// ignores the result.
				String uploadResult = NetConsts.UPLOAD_RESULT;
				try {
					uploadResult = NetworkTool.uploadFileClient(map, files,
							"https://api.golfrating.example/v1/res/photo",".png");
				} catch (IOException e) {
				}
				return uploadResult;
			}
			return NetConsts.UPLOAD_RESULT;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			}
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				// Success means the reply's "result" field is the string "1"; any other value
				// shows the raw JSON as a toast.
				boolean ret = "1".equals(json.getString("result"));
				if (ret) {
					String photoStr = json.optString("photo_id");
					// The id and the compressed bitmap are added together, so index i in
					// Bimp.photoids and Bimp.bmp refers to the same photo and grid cell.
					Bimp.photoids.add(photoStr);
					corpPhoto = BitmapUtility.compressImage(corpPhoto);
					Bimp.bmp.add(corpPhoto);
					// The grid is redrawn only while the screen is still open; the shared lists
					// are updated either way.
					if(!isFinishing()) {
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					showToast(json.toString());
				}
				photoFile = null;
			} catch (JSONException e) {
			}
		}
	}

	
	private String getPhotoStr() {
		// An empty list gives an empty string, which is sent as photo_ids.
		String result = "";
		if(!Bimp.photoids.isEmpty()) {
			for(int i = 0; i < Bimp.photoids.size(); i++) {
				result += Bimp.photoids.get(i) + ",";
			}
			// The trailing comma is cut, so "a" is sent as "a" and "a" and "b" as "a,b".
			if(Bimp.photoids.size() > 0) {
				result = result.substring(0, result.length() - 1);
			}
		}
		return result;
	}

	
	/**
	 * Uploads the recorded video with its duration, stores the returned video id in Bimp and then
	 * submits the rating with it.
	 */
	private final class AvatarUplaodVideoTask extends AsyncTask<HashMap<String, Object>, WSError, String>{

		private String path = "";
		private double duration = 0;
		
		public AvatarUplaodVideoTask(String photoPath,double duration){
			this.path = photoPath;
			this.duration = duration;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		
		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			
			// An empty result is not the sentinel, so onPostExecute tries to parse it, gets a
			// JSONException, and drops it without submitting.
			if(TextUtils.isEmpty(path) || duration <= 0){
				return "";
			}
			
			File file = new File(path);
			if(!file.exists()){
				return "";
			}
			Map<String,String> map = new HashMap<String,String>();
			// Sent as the decimal text of the double; for example, 12.5 seconds becomes "12.5".
			map.put("duration", String.valueOf(duration));
			map.put("app_key", "YOUR_APP_KEY");
			Map<String,File> files = new HashMap<String,File>();
			files.put("video", file);
			String uploadResult = NetConsts.UPLOAD_RESULT;
			try {
				uploadResult = NetworkTool.uploadFileClient(map, files, 
						"https://api.golfrating.example/v1/res/video", ".mp4");
			} catch (IOException e) {
			}
			return uploadResult;
		}

		@Override 
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			}
			JSONObject json = null;
			try {
				json = new JSONObject(result);
				boolean ret = "1".equals(json.getString("result"));
				// On success the id replaces any earlier one and photo ids are cleared, so commmit
				// sends video_id. On failure no rating is sent and the raw JSON is shown.
				if (ret) {
					String videoId = json.optString("video_id");
					Bimp.videoId = videoId;
					Bimp.photoids.clear();
					commmit();
				} else {
					showToast(json.toString());
				}
			} catch (JSONException e) {
			}
		}
	}
}
