/*
 * Builds and sends a group feed post: text or a voice recording, plus either up to nine photos or
 * one video, as a new post or an edit of an existing one. Photos are uploaded as soon as they are
 * picked, captured or handed in. Video and audio are uploaded only on send, and their tasks call
 * the publish or edit request from onPostExecute. Every media id and thumbnail is kept in the
 * static Bimp state (bmp, photoids, videoId), which the grid adapter reads and getPhotoStr joins.
 * ApiClient's reply comes back in parseResponse. Each exit path here calls recycle to clear Bimp,
 * so the next compose screen starts empty.
 */
package com.tormevel.handicap.activity;

import android.annotation.SuppressLint;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.ListViewFeedAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Audio;
import com.tormevel.handicap.bean.Feed;
import com.tormevel.handicap.bean.Photo;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.tormevel.handicap.widget.MyVideoView;
import com.tormevel.handicap.widget.RecordButton;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.VoiceItem;
import com.tormevel.handicap.widget.crop.CropUtil;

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

public class PublishedActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to pick the handler for
     * each returning screen.
     */
    public static final int PICKED_WITH_DATA = 1;
    public static final int CAMERA_WITH_DATA = 2;
    public static final int VIDEO_WITH_DATA = 3;

    private static final int TAKE_PICTURE = 0;

    /**
     * Accepted values of the "from" extra. dealOutData compares mFrom against them to take in a
     * photo or a video made before this screen opened.
     */
    public static final String FROM_CAMARA = "from_camara";
    public static final String FROM_VIDEO = "from_video";
	/**
	 * Read from the "from" extra. When it is non-empty, onCreate calls dealOutData after the views
	 * are bound.
	 */
	private String mFrom;
    
    private static String FILE_ROOT_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/chat/file";
    /**
     * Directory for voice recordings. initRecordButton creates it and builds the save path inside
     * it.
     */
    private static String RECORD_ROOT_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/chat/record";
    /**
     * Name of the file the camera writes its full-size capture to, inside Tool.getFileDir(). It is
     * deleted once it has been scaled into a bitmap.
     */
    private static final String TEMP_HEADPIC = "UPLOAD_TEMP_PHOTO.jpg";

    private GridAdapter adapter;// 自定义的适配器
    private GridView noScrollgridview;

    private TextView mRightButton;
    private ImageView mBtnBack;
    private EditText etContent;
    /**
     * Stays -1 unless the "group_id" extra is present. It is only sent with publishGroupFeed,
     * never with an edit.
     */
    private int mGroupId = -1;
    private RecordButton mRecordButton;
    private RelativeLayout mVoiceLayout;
    private VoiceItem voiceItem;
    /**
     * Path and duration of the last recording as RecordButton reports them. Sending from the voice
     * tab is refused while the path is empty or the time is 0.
     */
    private String filePath = null;
    private int time = 0;
    private String[] titles = { "发文字", "发语音" };
    private CommonTabLayout mTabLayout;
    /**
     * Selected tab: 0 is text, anything else is voice. It decides which send path onClick takes
     * and whether the popup offers video.
     */
    private int mIndex = 0;
    /**
     * The feed being edited, looked up by list position in ListViewFeedAdapter. It is read only
     * when isEdit is true.
     */
    private Feed info;
    private boolean isEdit = false;
    /**
     * onCreate replaces the -1 with the "group_type" extra, or with 0 when that extra is absent.
     */
    private int groupType = - 1;
    /**
     * Set by the "check_open" extra. It decides whether cbOpen is shown and whether getOpen
     * reports a choice at all.
     */
    private boolean checkOpen;
    private CheckBox cbOpen;
    private String path = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_publish_layout);
        Intent intent = getIntent();
        // With no intent, nothing is read and initUI is skipped, so no views are bound or given
        // listeners.
        if (intent == null) {
            return;
        }
        Bundle extra = intent.getExtras();
        if (extra != null) {
            if (extra.containsKey("group_id")) {
                mGroupId = extra.getInt("group_id");
            }
            // Edit mode also needs "position". Bundle.getInt gives 0 when it is missing, which
            // selects the first feed in the adapter's data.
            if (extra.containsKey("is_edit")) {
                isEdit = extra.getBoolean("is_edit");
                int position = extra.getInt("position");
                info = ListViewFeedAdapter.getData(position);
            }
            groupType = extra.getInt("group_type", 0);
            checkOpen = extra.getBoolean("check_open", false);
            mFrom = extra.getString("from");
        }
        // initUI has to run before dealOutData, because dealOutData uses videoView, rlVideo and
        // the grid, which are bound there.
        initUI();
        if (!TextUtils.isEmpty(mFrom)) {
            dealOutData(extra);
        }
    }

    @Override
    public void onResume() {
        // Bimp.bmp is static and may have changed while another screen was in front, so the grid
        // is redrawn on every return.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    public void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        mRightButton.setText("发送");
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        videoView = (MyVideoView) findViewById(R.id.video_view);
        rlVideo = (RelativeLayout) findViewById(R.id.ll_video);
        // Only the delete button inside the video panel gets a listener. It clears the video and
        // brings the photo grid back.
        rlVideo.findViewById(R.id.btn_delete_video).setOnClickListener(deleteClickListener);
        etContent = (EditText) findViewById(R.id.et_content);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // The grid has one cell more than there are thumbnails. The last cell opens the
                // source chooser; any other cell opens PhotoActivity with that index under "ID".
                // With 3 thumbnails, positions 0 to 2 open the preview and position 3 opens the
                // popup.
                if (position == Bimp.bmp.size()) {
                    new PopupWindows(PublishedActivity.this, noScrollgridview);
                } else {
                    Intent intent = new Intent(PublishedActivity.this,
                            PhotoActivity.class);
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
        mTabLayout = (CommonTabLayout) findViewById(R.id.tab_publish);
        mTabLayout.setTitles(titles);
        mTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
            @Override
            public void onItemClick(int index) {
                updateTab(index);
            }
        });
        // Must come before the edit branch below, which uses voiceItem and mRecordButton, both
        // bound by initRecordButton.
        initRecordButton();
        if (isEdit && info != null) {
            // A feed that already has audio moves the tab widget to the voice tab and shows the
            // existing clip in voiceItem.
            if (info.audio != null) {
                mTabLayout.update(1);
                voiceItem.setData(info.audio);
                voiceItem.setVisibility(View.VISIBLE);
                mRecordButton.setText("重新录音");
            }
            if (!TextUtils.isEmpty(info.text)) {
                etContent.setText(info.text);
            }
            // An existing video takes the place of the photo grid. Its id goes into Bimp.videoId,
            // so publishFeed skips a new upload and sends that id.
            if (info.video != null) {
                noScrollgridview.setVisibility(View.GONE);
                rlVideo.setVisibility(View.VISIBLE);
                videoView.setVideoFile(info.video);
                Bimp.videoId = String.valueOf(info.video.videoId);
            }
            if (info.photos != null && !info.photos.isEmpty()) {
                final List<Photo> photos = info.photos;
                for (int i = 0; i < photos.size(); i++) {
                    Bimp.photoids.add(photos.get(i).photoId);
                }
                // Existing photos are fetched off the UI thread at quality 100 and compressed to
                // fill the grid. Their ids go into Bimp.photoids at once so they are sent back on
                // edit; the thumbnails go in front of any added since, at their ids' indexes.
                new Thread() {
                    public void run() {
                        final List<Bitmap> thumbs = new ArrayList<Bitmap>();
                        for (int i = 0; i < photos.size(); i++) {
                            Bitmap thumImage = BitmapUtil.GetBitmap(photos.get(i).mainUrl, 100);
                            thumImage = BitmapUtility.compressImage(thumImage);
                            // A thumbnail that fails to load is left out, so bmp can end up with
                            // fewer entries than photoids.
                            if (thumImage != null) {
                                thumbs.add(thumImage);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A screen already left has cleared Bimp: the thumbnails are dropped.
                                if (!isFinishing() && adapter != null) {
                                    Bimp.bmp.addAll(0, thumbs);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }.start();
            }
        }
        // The visibility checkbox is shown only when check_open was passed; getOpen is the only
        // place that reads it.
        cbOpen = (CheckBox) findViewById(R.id.cb_is_open);
        if(checkOpen) {
            cbOpen.setVisibility(View.VISIBLE);
        }
    }
    
    private void dealOutData(Bundle extra) {
        // A photo taken before this screen opened arrives as the "uri" extra. It goes through the
        // same half-scale, upload and gallery-copy steps that onActivityResult uses for the
        // camera.
        if (FROM_CAMARA.equals(mFrom)) {
            camaraUri = (Uri) extra.getParcelable("uri");
            if (camaraUri != null) {
                tempPhoto = BitmapUtility.scaleToHalf(this, camaraUri);
            }
            // The temporary capture file is deleted after decoding, whether or not decoding
            // produced a bitmap.
            BitmapUtility.DeleteFile(Tool.getFileDir() + TEMP_HEADPIC);
            if (tempPhoto != null) {
                new AvatarUplaodTask(tempPhoto).execute();

                // 将图像保存至相册
                String filename = Tool.getUUID() + ".jpg";
                BitmapUtil.saveBmpToSd(tempPhoto, filename, 100);
                String path = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .getPath()
                        + "/handicap/.cache/.nomedia/" + filename;
                updateGallery(path);
            }
        }
        
        // A video recorded before this screen opened arrives as "path" and "duration". It is only
        // shown here; publishFeed uploads it on send.
        if (FROM_VIDEO.equals(mFrom)) {
            videoPath = extra.getString("path");
            videoDuration = extra.getDouble("duration", 0.0);
            if (!TextUtils.isEmpty(videoPath)) {
                videoView.setVideoFile(videoPath);
                rlVideo.setVisibility(View.VISIBLE);
                noScrollgridview.setVisibility(View.GONE);
            }
        }
    }

    private void updateTab(int index) {
        mIndex = index;
        // Index 0 shows the text editor; any other index shows the recording panel. mIndex keeps
        // the choice for onClick and the popup.
        if (mIndex == 0) {
            etContent.setVisibility(View.VISIBLE);
            mVoiceLayout.setVisibility(View.GONE);
        } else {
            etContent.setVisibility(View.GONE);
            mVoiceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRecordButton() {
        mVoiceLayout = (RelativeLayout) findViewById(R.id.ll_voice);
        voiceItem = (VoiceItem) findViewById(R.id.voice_item);
        mRecordButton = (RecordButton) findViewById(R.id.record_button);
        // The directory is created if needed. The save path is set only once, named by the time in
        // milliseconds at setup, so every recording on this screen is given the same file name.
        String rootPath = RECORD_ROOT_PATH;
        File fileDir = new File(rootPath);
        fileDir.mkdirs();
        String file = rootPath + "/" + System.currentTimeMillis() + ".amr";
        mRecordButton.setSavePath(file);
        mRecordButton
                .setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
                    public void onFinishedRecord(String audioPath, int recordTime) {
                        // A null path means nothing was recorded and the previous state is kept.
                        // Otherwise the path and duration are stored. The voice item is made
                        // visible only if the file exists, but its data and the button label are
                        // set either way.
                        if (audioPath != null) {
                            filePath = audioPath;
                            time = recordTime;
                            if (!TextUtils.isEmpty(filePath)) {
                                File f = new File(filePath);
                                if (f.exists()) {
                                    voiceItem.setVisibility(View.VISIBLE);
                                }
                            }
                            Audio audio = new Audio();
                            audio.filePath = filePath;
                            audio.duration = time;
                            voiceItem.setData(audio);
                            mRecordButton.setText("重新录音");
                        }
                    }
                });
    }

    private void publishFeed() {
        String content = etContent.getText().toString();
        // Returns silently when there is no text, no uploaded photo id and no local video path.
        if (TextUtils.isEmpty(content) && Bimp.photoids.isEmpty() && TextUtils.isEmpty(videoPath)) {
            return;
        }
        
        // A local video that has no server id yet is uploaded first. Photo ids are cleared so the
        // post carries only the video. When the upload succeeds, the task sets Bimp.videoId and
        // calls publishFeed again, which then takes one of the branches below because videoId is
        // no longer empty.
        if (TextUtils.isEmpty(Bimp.videoId) && !StringUtils.isEmpty(videoPath) && videoDuration > 0) {
            Bimp.photoids.clear();
            new AvatarUplaodVideoTask(videoPath, videoDuration).execute();
        } else if (isEdit) {
            ApiClient.editGroupFeed(this, info.feedId, content, getPhotoStr(), "", Bimp.videoId, getOpen());
        } else {            
            ApiClient.publishGroupFeed(this, groupType, mGroupId, content, getPhotoStr(), "", Bimp.videoId, getOpen());
        }
    }
    
    /**
     * Returns -1 when the checkbox is not offered, 0 when it is checked and 1 when it is
     * unchecked.
     */
    private int getOpen() {
        int open = - 1;
        if(checkOpen) {
            open = cbOpen.isChecked()?0:1;
        }
        return open;
    }

    /**
     * Joins the uploaded photo ids with commas and then cuts the trailing comma: ids "12" and "15"
     * give "12,15". An empty list gives "".
     */
    private String getPhotoStr() {
        String str = "";
        if (!Bimp.photoids.isEmpty()) {
            String photoStr = "";
            for (int i = 0; i < Bimp.photoids.size(); i++) {
                String photoId = Bimp.photoids.get(i);
                photoStr = photoStr + photoId + ",";
            }
            photoStr = photoStr.substring(0, photoStr.length() - 1);
            str = photoStr;
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The send button. The text tab goes through publishFeed; the voice tab needs a recording
        // first.
        case R.id.btn_action:
            if(mIndex == 0) {
                publishFeed();
            } else {
                // A recording counts only if it has both a path and a non-zero duration.
                if (TextUtils.isEmpty(filePath) || time == 0) {
                    Toast.makeText(PublishedActivity.this, "请录入语音内容",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // filePath cannot be empty here, since that case returned above, so this runs only
                // in edit mode when the recorded file no longer exists. It re-sends the edit with
                // the audio id already on the feed.
                if ((TextUtils.isEmpty(filePath) || !new File(filePath)
                        .exists()) && isEdit) {
                    ApiClient.editGroupFeed(PublishedActivity.this, info.feedId,
                            "", getPhotoStr(), "" + info.audio.audioId,
                            Bimp.videoId, getOpen());
                }
                // The upload task checks the file again. On success it sends the publish or edit
                // request with the new audio id.
                new AvatarUplaodAudioTask(filePath, time).execute();
            }
            break;
        // Back gives RESULT_CANCELED, clears the shared Bimp state through recycle and finishes
        // through AppManager.
        case R.id.btn_back:
            setResult(RESULT_CANCELED);
			recycle();
			AppManager.getAppManager().finishActivity(this);
			break;

        default:
            break;
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null) {
            return "";
        }
        for (int i = s.length() - 1; i > 0; i++) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    /**
     * Uri of the camera's output file. onActivityResult rebuilds it from the same directory and
     * name, so the value does not need to survive the camera round trip.
     */
    private Uri camaraUri = null;
    /**
     * Half-scale bitmap of the last capture. onActivityResult uploads it whenever it is non-null
     * after the switch.
     */
    private Bitmap tempPhoto;
    private MyVideoView videoView;

    /**
     * The camera writes its full-size image to TEMP_HEADPIC through EXTRA_OUTPUT, and the result
     * returns under CAMERA_WITH_DATA.
     */
    private void gotoCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.setAction("android.media.action.IMAGE_CAPTURE");
        String fileDir = Tool.getFileDir();
        camaraUri = Uri.fromFile(new File(fileDir, TEMP_HEADPIC));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camaraUri);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }
    
    private void gotoGallery() {
        Intent goGallery = new Intent(this, SelectPhotoActivity.class);
        // Passes the number of thumbnails already in the grid and the cap of 9 to the selector.
        goGallery.putExtra("count", Bimp.bmp.size());
        goGallery.putExtra("total", 9);
        startActivityForResult(goGallery, PICKED_WITH_DATA);
    }
    
    private void gotoVideo() {
        Intent recordIntent = new Intent(this, VideoRecordActivity.class);
        startActivityForResult(recordIntent, VIDEO_WITH_DATA);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including a cancelled capture, whose
        // temporary file is then left in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // The picked-photo and video cases return from inside the switch; only the camera case
        // falls through to the upload below.
        case PICKED_WITH_DATA:
            onPhotosSelected(data);
            return;

        case CAMERA_WITH_DATA:
            String fileDir = Tool.getFileDir();
            camaraUri = Uri.fromFile(new File(fileDir, TEMP_HEADPIC));
            if (camaraUri != null) {
                tempPhoto = BitmapUtility.scaleToHalf(this, camaraUri);
            }
            // The capture has been decoded, so the full-size file is no longer needed.
            BitmapUtility.DeleteFile(fileDir + TEMP_HEADPIC);
            break;
        case VIDEO_WITH_DATA:
            onRecordVideo(data);
            return;
        default:
            break;
        }

        // The upload adds the thumbnail and its id to Bimp when it succeeds. A full-quality copy
        // is also saved and passed to updateGallery.
        if (tempPhoto != null) {
            new AvatarUplaodTask(tempPhoto).execute();

            // 将图像保存至相册
            String filename = Tool.getUUID() + ".jpg";
            BitmapUtil.saveBmpToSd(tempPhoto, filename, 100);
            String path = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getPath()
                    + "/handicap/.cache/.nomedia/" + filename;
            updateGallery(path);
        }
    }
    
    /**
     * A null or empty path means there is no new local video. The duration must be above 0 for
     * publishFeed to start an upload.
     */
    private String videoPath;
    private double videoDuration;
    private RelativeLayout rlVideo;
    
    private void onRecordVideo(Intent data) {
        // A null intent is ignored. An empty path leaves the photo grid showing.
        if (data != null) {
            videoPath = data.getStringExtra("path");
            videoDuration = data.getDoubleExtra("duration", 0.0);
            if (!TextUtils.isEmpty(videoPath)) {
                videoView.setVideoFile(videoPath);
                rlVideo.setVisibility(View.VISIBLE);
                noScrollgridview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Deletes the local file and resets the path and duration. It also clears Bimp.videoId, which
     * drops a video carried over from an edit as well as a new one, and brings the grid back.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                File file = new File(videoPath);
                if (file.exists()) {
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
    
    /**
     * The "data" extra holds image paths joined by "&". Each non-empty path is scaled to half and
     * uploaded on its own task.
     */
    private void onPhotosSelected(Intent data) {
        showLoading();
        if (data != null) {
            String path = data.getStringExtra("data");
            if (StringUtils.isEmpty(path)) {
                return;
            }
            String[] strPhoto = path.split("&");
            if (strPhoto == null || strPhoto.length < 1) {
                return;
            }
            for (int i = 0; i < strPhoto.length; i++) {
                if (StringUtils.isEmpty(strPhoto[i])) {
                    continue;
                }
                // Bimp.bmp grows only in each upload's onPostExecute, so this check counts the
                // thumbnails shown before the loop started, not the uploads still running.
                if (Bimp.bmp.size() < 9) {
                    Bitmap bmp = BitmapUtility.scaleToHalf(PublishedActivity.this,
                            strPhoto[i]);
                    if (bmp != null) {
                        new AvatarUplaodTask(bmp).execute();
                    }
                }
            }
            dismissNetLoading();
        }
    }

    /**
     * 异步上传图片
     */
    private final class AvatarUplaodTask extends
            AsyncTask<HashMap<String, Object>, WSError, String> {

        private String photoUrl = "";
        /**
         * The bitmap to upload. After a successful upload it is compressed and becomes the grid
         * thumbnail.
         */
        private Bitmap corpPhoto = null;
        private File photoFile = null;
        private String filename = "";

        public AvatarUplaodTask(Bitmap bitmap) {
            corpPhoto = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view stays up until onPostExecute dismisses it.
            showNetLoading();
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            // 此方法在后台进程中执行
            if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {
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
                        } catch (IOException e1) {
                        } // do nothing
                    }
                }
            }
            // Any old TEMPIMG.jpeg is removed first. The bitmap is then written to a new
            // UUID-named .png in the app's file directory, and that file is what gets uploaded.
            if (corpPhoto != null) {
                String fileDir = Tool.getFileDir();
                // 删除临时头像
                try {
                    String fileName = fileDir + "TEMPIMG" + ".jpeg";
                    Tool.delFolder(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                filename = fileDir + Tool.getUUID() + ".png";
                photoFile = CropUtil.makeTempFile(corpPhoto, filename);
            }
            // Without a file the task returns the UPLOAD_RESULT marker, which onPostExecute treats
            // as nothing to do.
            if (photoFile == null) {
                return NetConsts.UPLOAD_RESULT;
            }

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("app_key", "YOUR_APP_KEY");
            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", photoFile);
            String requestURL = "https://upload.example/v1/res/photo";
            // The response starts as the marker, so an IOException during the upload ends the same
            // way as having no file.
            String response = NetConsts.UPLOAD_RESULT;
            try {
                // Posts the parameters with the file under the "photo" key and returns the
                // server's reply text.
                response = NetworkTool.uploadFileClient(postParams, files,
                        requestURL, ".png");
            } catch (IOException e) {
                // do nothing
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // 这里的result就是上面方法的返回值
            dismissProgressDialog();

            // The marker means no upload took place; Bimp is left unchanged.
            if (NetConsts.UPLOAD_RESULT.equals(result)) {
                return;
            }

            try {
                JSONObject jSonObject = new JSONObject(result);
                String resultString = jSonObject.getString("result");
                // A result of "1" is success. Only then are the id and the thumbnail appended,
                // each to the end of its list, which keeps photoids and bmp in the same order for
                // photos added this way.
                if ("1".equals(resultString)) {
                    String id = jSonObject.optString("photo_id");
                    Bimp.photoids.add(id);
                    corpPhoto = BitmapUtility.compressImage(corpPhoto);
                    Bimp.bmp.add(corpPhoto);
                    // The activity may have finished during the upload, so the adapter is
                    // refreshed only while the screen is still open.
                    if (!isFinishing() && adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other result shows the raw JSON reply as a toast. A reply that is not
                    // JSON is dropped without a message.
                    showToast(jSonObject.toString());
                }
                photoFile = null;
            } catch (JSONException e) {
            }
        }

    }

    @Override 
    public void parseResponse(Request req) {
        switch(req.getRequestTag()) {
        case ApiClient.TAG_REQ_FEED_PUBLISH:
            Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            recycle();
            NeedRefresh.setNeedRefresh(true);
            AppManager.getAppManager().finishActivity(this);
            break;
        case ApiClient.TAG_REQ_FEED_EDIT:
            Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            recycle();
            NeedRefresh.setNeedRefresh(true);
            AppManager.getAppManager().finishActivity(this);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with repeat count 0, is taken; it does the same as the back
        // button and consumes the event. Repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_CANCELED);
            recycle();
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class PopupWindows extends PopupWindow {

        /**
         * The popup is built and shown inside the constructor, so callers only create it and keep
         * no reference.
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
            // The empty background drawable, together with setOutsideTouchable, lets a tap outside
            // the content dismiss the popup.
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
            Button btVideo = (Button) view
                    .findViewById(R.id.item_popupwindows_video);
            // The voice tab hides the video choice, so a video can only be attached from the text
            // tab.
            if (mIndex == 1) {
                view.findViewById(R.id.ll_popup_video).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.ll_popup_video).setVisibility(View.VISIBLE);
            }
            // Each choice starts its screen and then dismisses the popup. The results come back
            // through onActivityResult.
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
                public void onClick(View v) {
                    gotoVideo();
                    dismiss();
                }
            });

        }
    }

    /**
     * Shows the thumbnails in Bimp.bmp followed by one add cell. It keeps no list of its own, so
     * notifyDataSetChanged after any change to Bimp.bmp is enough to redraw it.
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean shape;

        private int selectedPosition = -1;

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
            // One more than the number of thumbnails, for the add cell at the end.
            return (Bimp.bmp.size() + 1);
        }

        /**
         * Cells are drawn straight from Bimp.bmp by position, so item and id lookups are not
         * needed.
         */
        public Object getItem(int position) {

            return null;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public long getItemId(int position) {

            return 0;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled cell reuses the holder stored in its tag instead of looking the image
            // view up again.
            if (convertView == null) {

                convertView = inflater.inflate(
                        R.layout.item_published_grida, parent,
                        false);
                holder = new ViewHolder();
                holder.image = (RemoteImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The add cell. Once 9 thumbnails fill positions 0 to 8, it sits at position 9 and is
            // hidden.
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

        public class ViewHolder {
            public RemoteImageView image;
        }

        /**
         * A message with what equal to 1 refreshes the activity's adapter on the main thread.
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

    }

    public void recycle(){
    	// Once the grid reference has been nulled below, a later call returns here and leaves Bimp
    	// as it is.
    	if(noScrollgridview == null)
    		return;
    	int childCount = noScrollgridview.getChildCount();
    	for(int i = 0; i < childCount; i++){
    		ViewGroup childAt = (ViewGroup) noScrollgridview.getChildAt(i);
    		// Only cells whose first child is a RemoteImageView are released, and their children
    		// are removed.
    		if(childAt != null && (childAt.getChildAt(0) instanceof RemoteImageView)){
    			RemoteImageView image = (RemoteImageView) childAt.getChildAt(0);
    			image.setOnClickListener(null);
    			image.recycle();
    			childAt.removeAllViews();
    		}
    	}
    	noScrollgridview = null;
    	// Every bitmap is recycled before the list is cleared, because a recycled bitmap can no
    	// longer be drawn.
    	if(Bimp.bmp.size() > 0){
    		for(int i = 0; i < Bimp.bmp.size(); i++){
    			Bitmap bitmap = Bimp.bmp.get(i);
    			bitmap.recycle();
    		}
    		Bimp.bmp.clear();
    	}
    	// Photo ids and the video id are reset so the next compose screen does not send this
    	// post's media.
    	if(!Bimp.photoids.isEmpty())
    		Bimp.photoids.clear();
    	if(!TextUtils.isEmpty(Bimp.videoId)){
    		Bimp.videoId = "";
    	}
    }

    /**
     * 异步上传视频
     */
    private final class AvatarUplaodVideoTask extends
            AsyncTask<HashMap<String, Object>, WSError, String> {

        /**
         * Local video path and duration given by publishFeed.
         */
        private String path = "";
        private double duration = 0.0;
        
        public AvatarUplaodVideoTask(String path, double duration) {
            this.path = path;
            this.duration = duration;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNetLoading();
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            // An empty path, a duration of zero or less, or a missing file returns "".
            if (TextUtils.isEmpty(path) || duration <= 0) {
                return "";
            }
            File file = new File(path);
            if (!file.exists()) {
                return "";
            }
            Map<String, String> postParams = new HashMap<String, String>();
            // The duration is sent as the text of the double: 12.5 becomes "12.5".
            postParams.put("duration", String.valueOf(duration));
            postParams.put("app_key", "YOUR_APP_KEY");
            Map<String, File> files = new HashMap<String, File>();
            files.put("video", file);
            String requestURL = "https://upload.example/v1/res/video";
            String response = NetConsts.UPLOAD_RESULT;
            try {
                // Posts the file under the "video" key. An IOException leaves the marker response
                // in place.
                response = NetworkTool.uploadFileClient(postParams, files,
                        requestURL, ".png");
            } catch (IOException e) {
                // do nothing
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {

            dismissProgressDialog();
            if (NetConsts.UPLOAD_RESULT.equals(result)) {
                return;
            }

            try {
                JSONObject jSonObject = new JSONObject(result);
                String resultString = jSonObject.getString("result");
                // On success the id is stored and photo ids are cleared. publishFeed then runs
                // again and, with videoId now set, sends the publish or edit request instead of
                // uploading again.
                if ("1".equals(resultString)) {
                    Bimp.videoId = jSonObject.optString("video_id");
                    Bimp.photoids.clear();
                    publishFeed();
                } else {
                    showToast(jSonObject.toString());
                }
            } catch (JSONException e) {
            }
        }

    }
    
    private final class AvatarUplaodAudioTask extends
            AsyncTask<HashMap<String, Object>, WSError, String> {

        /**
         * These fields shadow the activity's filePath and time; the task works on the values taken
         * at send time.
         */
        private String filePath = "";
        private int time;

        public AvatarUplaodAudioTask(String filePath, int time) {
            this.filePath = filePath;
            this.time = time;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNetLoading();
        }

        @Override
        protected String doInBackground(HashMap<String, Object>... params) {
            // A missing file returns "" without any upload.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                return "";
            }
            Map<String, String> postParams = new HashMap<String, String>();
            // The duration is sent as the integer recording time reported by RecordButton.
            postParams.put("duration", String.valueOf(time));
            postParams.put("app_key", "YOUR_APP_KEY");
            Map<String, File> files = new HashMap<String, File>();
            files.put("audio", new File(filePath));
            String requestURL = "https://upload.example/v1/res/audio";
            String response = NetConsts.UPLOAD_RESULT;
            try {
                response = NetworkTool.uploadFileClient(postParams, files,
                        requestURL, ".amr");
            } catch (IOException e) {
                // do nothing
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            if (NetConsts.UPLOAD_RESULT.equals(result)) {
                return;
            }

            try {
                JSONObject jSonObject = new JSONObject(result);
                // getString throws when "result" is missing, which ends in the catch. Its value is
                // not compared; a non-empty audio id alone decides whether to send.
                jSonObject.getString("result");
                String audioId = jSonObject.optString("audio_id");
                jSonObject.optString("audio_url");
                // Audio posts carry no text. An edit sends the feed id, and a new post sends the
                // group type and id, along with any photo ids and video id in Bimp.
                if (!TextUtils.isEmpty(audioId)) {
                    if (isEdit) {
                        ApiClient.editGroupFeed(PublishedActivity.this,
                                info.feedId, "", getPhotoStr(), audioId,
                                Bimp.videoId, getOpen());
                    } else {
                        ApiClient.publishGroupFeed(PublishedActivity.this,
                                groupType, mGroupId, "",
                                getPhotoStr(), audioId, Bimp.videoId, getOpen());
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
