/*
 * Lets the user pick a head photo, preview it and upload it as the account portrait.
 * PickHeadPhotoActivity does the picking and cropping and returns a file path, which
 * onActivityResult loads into tempPhoto and then deletes. The btn_pic button first opens the
 * picker panel; once mIsPickOk is set it starts AvatarUplaodTask. That task writes the bitmap to a
 * temporary PNG and posts it as multipart data; on a "1" result it saves the returned photo URL
 * and opens MainActivity. tempPhoto is shared by the picker result, the upload and onDestroy,
 * which recycles it.
 */
package com.tormevel.handicap.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.DebugLog;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPortraitActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int PHOTO_CROP_DATA = 3;
    private ImageView mBtnBack;
    private TextView  mTVTitle;
    private ImageView mCamara;
    private Button    mPicBtn, mCancelBtn, mGallryBtn, mCamaraBtn;
    /**
     * mIsPickOk becomes true only after a cropped photo loads, and it decides whether btn_pic
     * opens the panel or uploads.
     */
    private boolean   mIsPickOk = false, mIsFromRecommend = false;
    private RelativeLayout mCamaraLayout;
    private Bundle data;
    private User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_portrait_layout);
        data = getIntent().getExtras();
        if(data != null){
            if (data.getString("FROM") != null &&  data.getString("FROM").equals("recommend")) {
                mIsFromRecommend = true;
                mUser = (User) data.getSerializable("data");
            }
        }
        initUI();
    }

    private TextView mRightButton;

    private void initUI() {
        mRightButton = (TextView) findViewById(R.id.btn_action);
        // A skip action that goes straight to MainActivity without uploading anything.
        mRightButton.setText("跳过");
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("设置头像");
        mCamara = (ImageView) findViewById(R.id.btn_camara);
        mCamara.setOnClickListener(this);
        mPicBtn = (Button) findViewById(R.id.btn_pic);
        mPicBtn.setOnClickListener(this);
        mCamaraLayout = (RelativeLayout) findViewById(R.id.pic_layout);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mGallryBtn = (Button) findViewById(R.id.btn_pic_gallery);
        mCamaraBtn = (Button) findViewById(R.id.btn_pic_camara);
        mCancelBtn.setOnClickListener(this);
        mCamaraBtn.setOnClickListener(this);
        mGallryBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(SetPortraitActivity.this);
                break;
            case R.id.btn_camara:
                // btn_camara and btn_cancel only show or hide the source panel; nothing is picked
                // until the gallery or camera button is tapped.
                mCamaraLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_cancel:
                mCamaraLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_pic_camara:
                // The camera button passes 2 and the gallery button passes 1 as the "pick_app"
                // extra.
                pickHeadPhoto(2);
                break;
            case R.id.btn_pic_gallery:
                pickHeadPhoto(1);
                break;
            case R.id.btn_pic:
                // With no photo yet, the tap reopens the panel. After a successful pick, the same
                // button, relabelled in onActivityResult, uploads tempPhoto.
                if (mIsPickOk) {
                    if (tempPhoto != null) {
                        new AvatarUplaodTask(tempPhoto).execute();
                    } else {
                        DebugLog.loge("Head picture tempPhoto is null!");
                    }
                } else {
                    mCamaraLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_action:
                UIHelper.startActivity(MainActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void parseResponse(Request request) {
        request.getRequestTag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(SetPortraitActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void pickHeadPhoto(int pickApp) {
        Intent intent = new Intent(this, PickHeadPhotoActivity.class);
        intent.putExtra("pick_app", pickApp);
        // is_crop asks for a cropped result; the returned intent carries the image file path under
        // "data".
        intent.putExtra("is_crop", true);
        startActivityForResult(intent, PHOTO_CROP_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the earlier preview and mIsPickOk as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTO_CROP_DATA:
                // Cleared first, so a failed load leaves tempPhoto null rather than holding the
                // previous bitmap.
                tempPhoto = null;
                String localHeadPhoto = "";
                if (data != null) {
                    localHeadPhoto = data.getStringExtra("data");
                }
                tempPhoto = BitmapUtility.LoadBitmapFromFile(localHeadPhoto);
                // The file is deleted right after loading, so the bitmap in memory is the only
                // copy of the picked image.
                BitmapUtility.DeleteFile(localHeadPhoto);
                if (null == tempPhoto) {
                    ToastFactory.makeText(this, "获取头像失败，请重试！").show();
                    return;
                }
                mCamara.setImageBitmap(tempPhoto);
                mPicBtn.setText("上传");
                mCamaraLayout.setVisibility(View.GONE);
                // No break follows, but the default branch only breaks, so control ends the same
                // way.
                mIsPickOk = true;
            default:
                break;
        }
    }

    private Bitmap   tempPhoto;

    @Override
    public void onDestroy() {
        // The picked photo is shown and uploaded until the screen is gone.
        if (tempPhoto != null && !tempPhoto.isRecycled()) tempPhoto.recycle();
        super.onDestroy();
    }

    /**
     * Runs with no arguments and gets the bitmap through its constructor. Its String result is
     * either the server's JSON text or NetConsts.UPLOAD_RESULT, which marks that no file was made
     * or that the upload threw an IOException.
     */
    private final class AvatarUplaodTask extends AsyncTask<HashMap<String, Object>, WSError, String> {
        private Bitmap corpPhoto     = null;
        private File   avatarFile    = null;
        /**
         * A fresh User that receives only the returned photo URL.
         */
        private User   mSelfUserInfo = new User();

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
            if (corpPhoto != null) {
                String path = Tool.getFileDir();
                try {
                    // Removes a leftover TEMPIMG.jpeg from the app file directory; any failure is
                    // printed and ignored.
                    Tool.delFolder(path + "TEMPIMG.jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A UUID file name keeps each upload in its own file, a random id plus ".png"
                // under Tool.getFileDir().
                String imgPath = path + Tool.getUUID() + ".png";
                avatarFile = CropUtil.makeTempFile(corpPhoto, imgPath);
            }
            if (avatarFile == null)
                return NetConsts.UPLOAD_RESULT;
            HashMap<String, String> param = new HashMap<String, String>();
            Map<String, File> fileBody = new HashMap<String, File>();
            fileBody.put("portrait", avatarFile);
            String result = NetConsts.UPLOAD_RESULT;
            try {
                // Sends an empty form map with the file in the "portrait" part; an IOException
                // returns the marker value.
                result = NetworkTool.uploadFileClient(param, fileBody, "https://api.golfscores.example/v1/user/info/portrait", ".png");
            } catch (IOException e) {
                return result;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            // On the marker value the loading dialog is closed and nothing else happens, and the
            // user sees no message.
            if (NetConsts.UPLOAD_RESULT.equals(result))
                return;
            try {
                JSONObject jsonOb = new JSONObject(result);
                // getString throws when "result" is missing, which lands in the catch; the other
                // fields use optString and fall back to empty strings.
                String isSuccess = jsonOb.getString("result");
                String isFailMsg = jsonOb.optString("error_msg");
                String photo_url = jsonOb.optString("photo_url");
                String user_id = jsonOb.optString("user_id");
                String photo_id = jsonOb.optString("photo_id");
                // Only the string "1" counts as success. The preview then shows the uploaded
                // bitmap, the URL is saved and MainActivity opens. Any other value shows
                // error_msg.
                if ("1".equals(isSuccess)) {
                    // Head Photo update is successful
                    if (corpPhoto != null && !corpPhoto.isRecycled()) {
                        mCamara.setImageBitmap(corpPhoto);
                    }
                    mSelfUserInfo.face = photo_url;
                    SharedPrefHelper.saveUserFace(photo_url);
                    UIHelper.startActivity(MainActivity.class);
                } else {
                    showToast(isFailMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after a success, a failure or a JSON error, so the temporary PNG is removed in
            // each of these cases.
            if (avatarFile != null && avatarFile.exists()) {
                avatarFile.delete();
            }
        }
    }
}
