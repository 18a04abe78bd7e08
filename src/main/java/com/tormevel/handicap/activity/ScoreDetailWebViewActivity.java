/*
 * Shows a scorecard web page inside a progress WebView and lets the user copy or share its link
 * through WXTool and attach photos to the score. onCreate copies the intent extras into fields
 * through updateData, then init wires every button to one BtnClickListener and loads the URL.
 * Photo upload runs from a camera-or-gallery dialog: onActivityResult routes the result to
 * onCameraSuccess or onPhotosSelected, and each decoded bitmap goes to its own AvatarUplaodTask.
 * That task writes the bitmap to a temporary PNG and posts it with the score id. On a "1" result
 * it reloads the page so the new photo shows.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.WXTool;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.ToastFactory;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.BitmapUtil;
import com.tormevel.handicap.widget.ProgressWebView;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDetailWebViewActivity extends BaseActivity {
    private ProgressWebView mWebView;
    private TextView mTvRight;
    private TextView mTvTitle;
    private ImageView mBtnBack;
    private TextView mBtnClose;
    private String url;
    /**
     * Stays -1 when the caller passes no score_id, and that value is then sent as the score_id
     * upload parameter.
     */
    private int scoreId = -1;
    /**
     * Defaults to 0 without a course_id extra; it is only forwarded to CourseCommentActivity.
     */
    private int courseId;
    private RelativeLayout mMenuLayout;
    /**
     * Holds the half-scaled camera bitmap between onCameraSuccess and the upload task it starts.
     */
    private Bitmap tempPhoto;
    private String mPhotoUrl;
    /**
     * When true, init hides some or all of the post-round buttons, depending on mPhotoUrl.
     */
    private boolean fromHistory = false;
    private String dateplayed;
    /**
     * Request codes that onActivityResult matches to pick the gallery or camera handler.
     */
    public static final int PICKED_WITH_DATA = 1;
    public static final int CAMERA_WITH_DATA = 2;
    /**
     * gotoCamera and onCameraSuccess both build the capture path from this name, so the two must
     * keep using the same file.
     */
    private static final String TEMP_HEADPIC = "UPLOAD_TEMP_PHOTO.jpg";
    private Uri camaraUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_detail_web_layout);
        // updateData must run first because init reads url, fromHistory and mPhotoUrl.
        updateData();
        init();
    }

    /**
     * Each extra overwrites its field only when present, so missing keys keep the field defaults
     * (scoreId -1, fromHistory false, strings null).
     */
    private void updateData() {
        Intent cIntent = getIntent();
        Bundle bundle = null;
        if (cIntent != null) {
            bundle = cIntent.getExtras();
        }
        // A "url" extra that is empty is ignored, so url keeps its previous value, which is null
        // on a fresh start.
        if (bundle != null && bundle.containsKey("url")
                && !TextUtils.isEmpty(bundle.getString("url"))) {
            url = bundle.getString("url");
        }
        if (bundle != null && bundle.containsKey("score_id")) {
            scoreId = bundle.getInt("score_id");
        }
        if (bundle != null && bundle.containsKey("course_id")) {
            courseId = bundle.getInt("course_id");
        }
        if (bundle != null && bundle.containsKey("photo_url")) {
            mPhotoUrl = bundle.getString("photo_url");
        }
        if (bundle != null && bundle.containsKey("from_history")) {
            fromHistory = bundle.getBoolean("from_history");
        }
        if (bundle != null && bundle.containsKey("date_played")) {
            dateplayed = bundle.getString("date_played");
        }
    }

    private void init() {
        // A single listener instance serves all buttons; BtnClickListener tells them apart by view
        // id.
        mBtnClickListener = new BtnClickListener();
        mTvTitle = (TextView) this.findViewById(R.id.tv_title);
        mTvTitle.setText("记分卡");
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(mBtnClickListener);
        mTvRight = (TextView) findViewById(R.id.btn_action);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setOnClickListener(mBtnClickListener);
        mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
        mMenuLayout.findViewById(R.id.web_copy).setOnClickListener(
                mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_friend).setOnClickListener(
                mBtnClickListener);
        mMenuLayout.findViewById(R.id.web_weixin_timeline).setOnClickListener(
                mBtnClickListener);
        // The panel itself is clickable so that a tap on its background hides it (see the
        // menu_panel case).
        mMenuLayout.setOnClickListener(mBtnClickListener);

        mWebView = (ProgressWebView) findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        // Wide viewport together with overview mode makes the page open zoomed out to fit the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        mBtnClose = (TextView) findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(mBtnClickListener);
        // The client must be set before loadUrl so that onPageFinished can update the close button
        // for the first page.
        mWebView.setWebViewClient(new webClient());
        // Example: opened from history with a photo URL, the whole ll_popup block is hidden;
        // without one, only the continue and history buttons and their dividers go, leaving photo
        // upload available.
        if (fromHistory) {
            if (mPhotoUrl != null && !TextUtils.isEmpty(mPhotoUrl.trim())) {
                findViewById(R.id.ll_popup).setVisibility(View.GONE);
            } else {
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.btn_history).setVisibility(View.GONE);
                findViewById(R.id.devide_line0).setVisibility(View.GONE);
                findViewById(R.id.devide_line1).setVisibility(View.GONE);
            }
        }
        // Listeners are attached whether or not the buttons were hidden above.
        findViewById(R.id.btn_upload_photo).setOnClickListener(
                mBtnClickListener);
        findViewById(R.id.btn_continue).setOnClickListener(mBtnClickListener);
        findViewById(R.id.btn_history).setOnClickListener(mBtnClickListener);
        mWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back first steps through the WebView's history and consumes the key; only on the first page
     * does it finish the activity through AppManager.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                AppManager.getAppManager().finishActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back: {
                    // The on-screen back button mirrors the hardware back key: history first, then
                    // finish.
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        AppManager.getAppManager().finishActivity(
                                ScoreDetailWebViewActivity.this);
                    }
                    break;
                }
                case R.id.btn_action: {
                    // The action button toggles the share menu between visible and gone.
                    if (mMenuLayout.getVisibility() != View.VISIBLE) {
                        mMenuLayout.setVisibility(View.VISIBLE);
                    } else {
                        mMenuLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                case R.id.btn_close: {
                    AppManager.getAppManager().finishActivity(
                            ScoreDetailWebViewActivity.this);
                    break;
                }
                case R.id.btn_continue: {
                    Bundle bundle = new Bundle();
                    bundle.putInt("course_id", courseId);
                    UIHelper.startActivity(CourseCommentActivity.class, bundle);
                    break;
                }
                case R.id.btn_history: {
                    UIHelper.startActivity(ScoreHistoryActivity.class);
                    break;
                }
                case R.id.btn_upload_photo: {
                    // Item index 0 opens the camera and 1 the gallery; the cancel button has no
                    // listener and only closes the dialog.
                    new AlertDialog.Builder(ScoreDetailWebViewActivity.this,
                            R.style.dialog).setTitle("请选择").setItems(new String[] {
                                    "相机", "相册"
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (which == 0) {
                                        gotoCamera();
                                    }
                                    if (which == 1) {
                                        gotoGallery();
                                    }
                                    dismissAlertDialog();
                                }
                            }).setNegativeButton("取消", null).show();

                    break;
                }
                case R.id.web_copy: {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the URL the activity was started with, not the page the WebView has
                    // currently navigated to.
                    clipboard.setText(url.trim());
                    ToastFactory.makeText(getApplicationContext(), "已复制链接")
                            .show();
                    break;
                }
                case R.id.web_weixin_friend: {
                    // Type 0 shares to a friend and 1 to the timeline; the empty image argument
                    // makes shareToFriend use the bundled share.jpg thumbnail.
                    shareToFriend("", url, "", 0, "");
                    break;
                }
                case R.id.web_weixin_timeline: {
                    shareToFriend("", url, "", 1, "");
                    break;
                }
                case R.id.menu_panel: {
                    // Tapping the panel background only hides the menu; it never shows it.
                    if (mMenuLayout.getVisibility() == View.VISIBLE) {
                        mMenuLayout.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Keeps links in mWebView; the close button shows while the page has history.
     */
    private class webClient extends WebViewClient {

        /**
         * Returning false lets this WebView load every link itself, so navigation stays inside the
         * activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After each page load the close button shows only when there is history, giving a
            // one-tap exit from deep pages.
            if (view.canGoBack()) {
                mBtnClose.setVisibility(View.VISIBLE);
            } else {
                mBtnClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分享
     */
    private void shareToFriend(String title, String url, String img, int type,
            String content) {
        // The title and content arguments are not used: the share title is the stored user name
        // plus the scorecard suffix, and the description is the play date.
        Bitmap bitmap;
        if (TextUtils.isEmpty(img)) {
            bitmap = BitmapUtility.getImageFromAssetsFile(ScoreDetailWebViewActivity.this,
                    "share.jpg");
        } else {
            // A non-empty img is fetched through BitmapUtil.GetBitmap with 100 as its second
            // argument.
            bitmap = BitmapUtil.GetBitmap(img, 100);
        }
        WXTool api = WXTool.getInstance();
        // The WXTool singleton is initialised with this activity before each send.
        api.init(ScoreDetailWebViewActivity.this);

        api.sendReq(ScoreDetailWebViewActivity.this, SharedPrefHelper.getUserName() + "的记分卡",
                url, bitmap, type, "打球日期:" + dateplayed);
    }

    // 去相机拍照
    private void gotoCamera() {
        // EXTRA_OUTPUT makes the camera write the full image to the file behind camaraUri, so the
        // result intent's data is never read.
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        String imgfilePath = Tool.getFileDir();
        camaraUri = Uri.fromFile(new File(imgfilePath, TEMP_HEADPIC));
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, camaraUri);
        startActivityForResult(intentFromCapture, CAMERA_WITH_DATA);

    }

    // 去相册中选择图片
    private void gotoGallery() {
        Intent intent = new Intent(ScoreDetailWebViewActivity.this, SelectPhotoActivity.class);
        // Passes how many bitmaps Bimp.bmp already holds and the limit of 9, so the picker can cap
        // the selection.
        intent.putExtra("count", Bimp.bmp.size());
        intent.putExtra("total", 9);
        startActivityForResult(intent, PICKED_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before the request code is checked.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case CAMERA_WITH_DATA: {
                onCameraSuccess();
                break;
            }
            case PICKED_WITH_DATA: {
                onPhotosSelected(data);
                break;
            }
            default:
                break;
        }
    }

    // 相机拍照成功
    private void onCameraSuccess() {
        // The path is rebuilt from TEMP_HEADPIC rather than read from the field, so it does not
        // depend on state that gotoCamera set.
        String imgfilePath = Tool.getFileDir();
        camaraUri = Uri.fromFile(new File(imgfilePath, TEMP_HEADPIC));
        if (camaraUri != null) {
            tempPhoto = BitmapUtility.scaleToHalf(this, camaraUri);
        }

        // The capture file is deleted right after decoding, whether or not decoding produced a
        // bitmap.
        BitmapUtility.DeleteFile(imgfilePath + TEMP_HEADPIC);

        if (tempPhoto != null) {
            AvatarUplaodTask aut = new AvatarUplaodTask(tempPhoto);
            aut.execute(new HashMap[] {});
        }
    }

    private void onPhotosSelected(Intent data) {
        showLoading();
        if (data != null) {
            // The picker returns all chosen paths joined by "&"; for example "a.jpg&b.jpg" splits
            // into two paths and starts two uploads.
            String selectPhotoPath = data.getStringExtra("data");
            if (StringUtils.isEmpty(selectPhotoPath)) {
                return;
            }

            String[] photos = selectPhotoPath.split("&");
            if (photos == null || photos.length < 1) {
                return;
            }
            for (int i = 0; i < photos.length; i++) {
                // Empty segments are skipped, and so is every path once Bimp.bmp already holds 9
                // or more entries.
                if (!StringUtils.isEmpty(photos[i])
                        && Bimp.bmp.size() < 9) {
                    Bitmap pic = BitmapUtility.scaleToHalf(this, photos[i]);
                    if (pic != null) {
                        AvatarUplaodTask aut = new AvatarUplaodTask(pic);
                        aut.execute(new HashMap[] {});
                    }
                }
            }
            dismissNetLoading();
        }
    }

    /**
     * Each instance uploads one bitmap; onPreExecute shows the loading indicator and onPostExecute
     * reports the server's answer.
     */
    private final class AvatarUplaodTask
            extends
            AsyncTask<HashMap<String, Object>, WSError, String> {
        private Bitmap corpPhoto = null;
        private String photoUrl = "";
        private File avatarFile = null;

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
            // Fallback path: with no bitmap given, the bitmap is decoded from photoUrl, but only
            // when that string is longer than 10 characters.
            if (corpPhoto == null && photoUrl != null
                    && photoUrl.length() > 10) {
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
                            // closing failure is ignored
                        }
                    }
                }
            }
            // 生成缓存头像文件
            if (corpPhoto != null) {
                // A UUID file name gives each task its own PNG, so several uploads started
                // together do not overwrite one another's files.
                String imgfolder = Tool.getFileDir();
                try {
                    Tool.delFolder(imgfolder + "TEMPIMG.jpeg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                avatarFile = CropUtil.makeTempFile(corpPhoto,
                        imgfolder + Tool.getUUID() + ".png");
            }
            // NetConsts.UPLOAD_RESULT serves as the failure marker; onPostExecute returns on it
            // without a toast.
            if (avatarFile == null) {
                return NetConsts.UPLOAD_RESULT;
            }
            // Form fields sent alongside the file part named "photo".
            Map<String, String> _UrlParameter = new HashMap<String, String>();
            _UrlParameter.put("score_id", scoreId + "");
            _UrlParameter.put("app_key", "YOUR_APP_KEY");
            Map<String, File> _FileParameter = new HashMap<String, File>();

            _FileParameter.put("photo", avatarFile);
            String result = NetConsts.UPLOAD_RESULT;
            try {
                result = NetworkTool.uploadFileClient(_UrlParameter,
                        _FileParameter,
                        "https://api.scorecard.example/v1/score/photo",
                        ".png");
            } catch (IOException e) {
                // A network failure also returns the failure marker instead of throwing out of the
                // background thread.
                return NetConsts.UPLOAD_RESULT;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgressDialog();
            if (NetConsts.UPLOAD_RESULT.equals(result)) {
                return;
            }
            try {
                // Any result other than the failure marker is parsed as JSON; a non-JSON body only
                // prints the stack trace.
                JSONObject resultJson = new JSONObject(result);
                String resultCode = resultJson.getString("result");
                String errorMsg = resultJson.optString("error_msg");
                // A "result" of "1" means success and reloads the original URL so the page shows
                // the photo; otherwise error_msg is shown, or an empty string when that key is
                // missing.
                if ("1".equals(resultCode)) {
                    showToast("照片上传成功!");
                    mWebView.loadUrl(url);
                } else {
                    showToast(errorMsg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The temporary PNG is removed once the server's response has been handled.
            if (avatarFile != null && avatarFile.exists()) {
                avatarFile.delete();
            }
        }
    }

    @Override
    public void parseResponse(final Request request) {
        // Only requests tagged 27 are handled: a confirmation toast, then the activity closes.
        if (request.getRequestTag() == 27) {
            Toast.makeText(ScoreDetailWebViewActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
            AppManager.getAppManager().finishActivity(ScoreDetailWebViewActivity.this);
        }
    }
}
