/*
 * Runs a form screen that either creates a team or edits an existing one, chosen by the extras it
 * is started with. An intent carrying "position" loads the team from TeamModel, one carrying a
 * serialized "team" uses that object, and either one switches on edit mode and pre-fills the form.
 * Logo and background images come from PickHeadPhotoActivity and are uploaded by a background
 * task. The returned photo id is stored in mPhotoId or backgroudId according to the isLogo flag,
 * which is set just before the pick starts. Submitting sends every field to ApiClient.editTeam or
 * createTeam, and parseResponse then shows a toast, sets the refresh flag and closes the screen.
 */
package com.tormevel.handicap.activity.golf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.PickHeadPhotoActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.model.TeamModel;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.cityselect.view.CityPickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateGolfTeamActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header action button; initUI labels it and makes it visible, and a click on it validates and
     * submits the form.
     */
    private TextView mRightButton;

    private ImageView mBtnBack;

    private EditText mEtTeamName, mEtIntroduction;

    /**
     * In edit mode these are filled from the team, but on submit both are read again from their
     * edit texts.
     */
    private String mTeamName = "", mIntroduction = "";

    /**
     * Visibility flag sent to the API as is: 1 for open, 0 for not open; the radio group listener
     * keeps it in step with the checked button.
     */
    private int isOpen = 1;

    private RemoteImageView mIvLogo, mIvBackGround;

    private TextView mEtCity, mEtProvince, mTVTitle;

    private TextView mEtDate;

    private RadioGroup mRadioGroup;

    private RadioButton rBnotOpen, rBopen;

    /**
     * Index into TeamModel; it stays -1 unless the intent carries "position".
     */
    private int position = -1;

    /**
     * True when either extra is present; it chooses the title and whether submit calls editTeam or
     * createTeam.
     */
    private boolean isEdit = false;

    /**
     * Null when creating; when editing, submit reads its team_id.
     */
    private TeamInfo teamInfo;

    /**
     * The image ids are empty strings until the team's values or an upload fills them, and they
     * are sent as is. Province and city are updated by the pickers and read again from their text
     * views on submit.
     */
    private String mPhotoId = "", backgroudId = "", mProvince = "", mCity = "";

    /**
     * One request code serves both logo and background picks; isLogo tells them apart when the
     * upload finishes.
     */
    public static final int PHOTO_CROP_DATA = 3;

    /**
     * mYear, mMonth and mDay set where the date dialog opens, with mMonth 1-based; the text set
     * from teamInfo.created_date does not change them.
     */
    private int mYear = 1970;

    private int mMonth = 1;

    private int mDay = 1;

    private String createDate;

    private boolean isLogo = true;

    /**
     * DatePicker reports a 0-based month, so one is added before it is stored.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {

            mYear = year;

            mMonth = monthOfYear + 1;

            mDay = dayOfMonth;

            updateDateDisplay();
        }

    };

    /**
     * Pads month and day to two digits, so year 2015, month 3, day 7 shows as "2015-03-07"; the
     * year is not padded.
     */
    private void updateDateDisplay() {

        String month = "", day = "";

        if (mMonth > 9) {

            month = mMonth + "";

        } else {

            month = "0" + mMonth;
        }

        if (mDay > 9) {

            day = mDay + "";

        } else {

            day = "0" + mDay;
        }

        mEtDate.setText(mYear + "-" + month + "-" + day);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden when the screen first opens, even though the form has
        // edit texts.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_golf_team_layout);

        Intent intent = getIntent();

        if (intent != null) {

            Bundle bundle = intent.getExtras();

            if (bundle != null) {

                // When both extras are present, "position" wins and "team" is ignored.
                if (bundle.containsKey("position")) {

                    position = bundle.getInt("position");

                    teamInfo = (TeamInfo) TeamModel.getInstance().getData(
                            position);

                    isEdit = true;

                } else if (bundle.containsKey("team")) {

                    teamInfo = (TeamInfo) bundle.getSerializable("team");

                    isEdit = true;
                }
            }
        }

        // Must run after the extras are read, because the title and the pre-filled values depend
        // on isEdit and teamInfo.
        initUI();
    }

    private void initUI() {

        mRightButton = (TextView) findViewById(R.id.btn_action);

        mRightButton.setText("完成");

        mRightButton.setVisibility(View.VISIBLE);

        mRightButton.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.btn_back);

        mBtnBack.setOnClickListener(this);

        mTVTitle = (TextView) findViewById(R.id.tv_title);

        // Title reads "edit team" in edit mode and "create team" otherwise.
        if (isEdit) {

            mTVTitle.setText("编辑球队");

        } else {

            mTVTitle.setText("创建球队");
        }

        mIvLogo = (RemoteImageView) findViewById(R.id.iv_logo);

        mIvLogo.setOnClickListener(this);

        mIvBackGround = (RemoteImageView) findViewById(R.id.iv_backgroud);

        mEtTeamName = (EditText) findViewById(R.id.et_name);

        mEtIntroduction = (EditText) findViewById(R.id.et_introduction);

        mEtCity = (TextView) findViewById(R.id.et_city);

        mEtProvince = (TextView) findViewById(R.id.et_province);

        findViewById(R.id.ll_province).setOnClickListener(this);

        findViewById(R.id.ll_city).setOnClickListener(this);

        mEtDate = (TextView) findViewById(R.id.et_date);

        findViewById(R.id.ll_create_date).setOnClickListener(this);

        mRadioGroup = (RadioGroup) findViewById(R.id.authority_group);

        rBopen = (RadioButton) findViewById(R.id.rb_open);

        rBnotOpen = (RadioButton) findViewById(R.id.rb_not_open);

        // Maps the not-open button to 0 and every other checked id to 1.
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {

                        if (checkedId == R.id.rb_not_open) {

                            isOpen = 0;

                        } else {

                            isOpen = 1;
                        }
                    }
                });

        findViewById(R.id.rl_logo).setOnClickListener(this);

        findViewById(R.id.iv_add_backgroud).setOnClickListener(this);

        mIvBackGround.setOnClickListener(this);

        // Pre-fills only when a team was found; in create mode the form starts empty.
        if (teamInfo != null) {

            mEtTeamName.setText(teamInfo.team_name);

            mTeamName = teamInfo.team_name;

            mEtIntroduction.setText(teamInfo.description);

            mIntroduction = teamInfo.description;

            // The logo id is taken only when the logo URL is not empty; otherwise mPhotoId stays
            // an empty string.
            if (!StringUtils.isEmpty(teamInfo.team_logo)) {

                mIvLogo.setImageUrl(teamInfo.team_logo);

                // Appending "" turns the numeric id into the string form that the API calls take.
                mPhotoId = teamInfo.team_logo_id + "";
            }

            if (!StringUtils.isEmpty(teamInfo.background_url)) {

                mIvBackGround.setImageUrl(teamInfo.background_url);

                backgroudId = teamInfo.background_url_id + "";

                // A team that already has a background shows its image view instead of the add
                // button and tip.
                showBackGroupd();
            }

            mEtCity.setText(teamInfo.city);

            mEtProvince.setText(teamInfo.province);

            mEtDate.setText(teamInfo.created_date);

            isOpen = teamInfo.is_open;

            // setChecked fires the listener attached above, so any nonzero is_open is stored again
            // as 1.
            if (isOpen == 0) {

                rBnotOpen.setChecked(true);

            } else {

                rBopen.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.rl_logo:
        case R.id.iv_logo:

            hideSoftkeboard();

            new AlertDialog.Builder(this)
                    .setTitle("请选择")
                    .setItems(new String[] { "相机", "相册" },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    // The first item (camera) passes 2 and the second (album)
                                    // passes 1 as the pick_app type.
                                    if (which == 0) {

                                        pickHeadPhoto(2);
                                    }

                                    if (which == 1) {

                                        pickHeadPhoto(1);
                                    }

                                    dismissAlertDialog();
                                }

                            }).setNegativeButton("取消", null).show();

            break;

        case R.id.iv_backgroud:
        case R.id.iv_add_backgroud:

            // Same camera or album choice as for the logo, but it goes through pickBackground,
            // which clears isLogo and turns cropping off.
            hideSoftkeboard();

            new AlertDialog.Builder(this)
                    .setTitle("请选择")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setItems(new String[] { "相机", "相册" },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    if (which == 0) {

                                        pickBackground(2);
                                    }

                                    if (which == 1) {

                                        pickBackground(1);
                                    }

                                    dismissAlertDialog();
                                }

                            }).setNegativeButton("取消", null).show();

            break;

        case R.id.btn_back:

            AppManager.getAppManager().finishActivity(this);

            break;

        case R.id.btn_action:

            // Every value is read again from the visible widgets, so the text shown is what gets
            // sent, whatever the pickers stored earlier.
            mTeamName = mEtTeamName.getText().toString().trim();

            mIntroduction = mEtIntroduction.getText().toString().trim();

            createDate = mEtDate.getText().toString().trim();

            mProvince = mEtProvince.getText().toString().trim();

            mCity = mEtCity.getText().toString().trim();

            // Checks run in order (name, then introduction, then network); the first failure shows
            // a dialog and breaks before any request, while province, city and date may be empty.
            if ("".equals(mTeamName)) {

                alertDialog("请输入名字！");

                break;
            }

            if ("".equals(mIntroduction)) {

                alertDialog("请输入简介！");

                break;
            }

            if (!checkInternet()) {

                alertDialog("网络未连接！");

                break;
            }

            hideSoftkeboard();

            // An edit needs teamInfo.team_id; isEdit is true only when teamInfo was assigned in
            // onCreate.
            if (isEdit) {

                ApiClient.editTeam(this, teamInfo.team_id, mTeamName,
                        mIntroduction, mProvince, mCity, isOpen, createDate,
                        mPhotoId, backgroudId);

            } else {

                ApiClient.createTeam(this, mTeamName, mIntroduction,
                        mProvince, mCity, isOpen, createDate, mPhotoId,
                        backgroudId);
            }
            break;

        case R.id.ll_create_date:

            // Opens at the stored date, converting mMonth back to the 0-based month that
            // DatePickerDialog expects.
            DatePickerDialog builder = new DatePickerDialog(this,
                    mDateSetListener, mYear, mMonth - 1, mDay);

            builder.show();

            break;

        case R.id.ll_province:

            // Starts the province picker with an empty initial province.
            CityPickerDialog mPickerDialog = new CityPickerDialog(this,
                    new CityPickerDialog.OnCityPikerListener() {

                        @Override
                        public void onProvicePicker(String province) {

                            // Picking the province already stored does nothing; a new one is
                            // stored first, then the city picker is opened by a simulated click so
                            // that it reads the new mProvince.
                            if (!mProvince.equals(province)) {

                                mProvince = province;

                                findViewById(R.id.ll_city).callOnClick();

                                mEtProvince.setText(mProvince);
                            }

                        }

                        @Override
                        public void onCityPicker(String area) {

                        }
                    }, "");

            mPickerDialog.show();

            break;

        case R.id.ll_city:

            // Passes the current province so the city picker starts on it; this dialog can also
            // change the province.
            CityPickerDialog cityPickerDialog = new CityPickerDialog(this,
                    new CityPickerDialog.OnCityPikerListener() {

                        @Override
                        public void onProvicePicker(String province) {
                            // The province chosen inside the city dialog replaces the stored one,
                            // and mEtProvince shows it as well.
                            mProvince = province;

                            mEtProvince.setText(mProvince);
                        }

                        @Override
                        public void onCityPicker(String area) {
                            mCity = area;

                            mEtCity.setText(mCity);
                        }

                    }, mProvince);

            cityPickerDialog.show();

            break;
        }

    }

    // 头像
    public void pickHeadPhoto(int type) {

        // Logo images are cropped (is_crop true) and background images are not; both use the same
        // request code.
        isLogo = true;

        Intent intent = new Intent(this, PickHeadPhotoActivity.class);

        intent.putExtra("pick_app", type);

        intent.putExtra("is_crop", true);

        startActivityForResult(intent, PHOTO_CROP_DATA);
    }

    // 背景
    public void pickBackground(int type) {

        isLogo = false;

        Intent intent = new Intent(this, PickHeadPhotoActivity.class);

        intent.putExtra("pick_app", type);

        intent.putExtra("is_crop", false);

        startActivityForResult(intent, PHOTO_CROP_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {

        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {

        case PHOTO_CROP_DATA:

            String uriString = "";

            if (intent != null) {

                uriString = intent.getStringExtra("data");
            }

            // The picked image is loaded into tempPhoto and its file deleted at once; tempPhoto
            // stays in memory until the upload result is shown.
            tempPhoto = BitmapUtility.LoadBitmapFromFile(uriString);

            BitmapUtility.DeleteFile(uriString);

            if (tempPhoto != null) {

                // Runs with an empty parameter array; doInBackground does not read its parameters.
                AvatarUplaodTask uplaodTask = new AvatarUplaodTask(tempPhoto);

                uplaodTask.execute(new HashMap[0]);
            }

            break;
        }
    }

    /**
     * Bitmap shared by onActivityResult, which sets it, onPostExecute, which displays it, and
     * onDestroy, which recycles it.
     */
    private Bitmap tempPhoto;

    /**
     * Saves the picked bitmap as a PNG, uploads it in the background, then on the main thread
     * shows the image and stores the returned photo_id.
     */
    private final class AvatarUplaodTask extends
            AsyncTask<HashMap<String, Object>, WSError, String> {

        private String photoUrl = "";

        private Bitmap corpPhoto = null;

        private File avatarFile = null;

        @SuppressWarnings("unused")
        private User mSelfUserInfo = new User();

        public AvatarUplaodTask(Bitmap bitmap) {

            corpPhoto = bitmap;
        }

        protected void onPreExecute() {

            super.onPreExecute();

            showNetLoading();
        }

        protected String doInBackground(HashMap<String, Object>... params) {

            // Falls back to downloading photoUrl only when no bitmap was given and the URL is
            // longer than ten characters; a download error leaves corpPhoto null.
            if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {

                InputStream in = null;
                try {

                    in = new URL(photoUrl).openStream();

                    corpPhoto = BitmapFactory.decodeStream(in);

                } catch (IOException e) {

                    e.printStackTrace();

                } finally {

                    try {

                        if (in != null) {

                            in.close();
                        }

                    } catch (IOException e) {

                    }
                }
            }

            // Removes the fixed-name temp image, then writes the bitmap to a new file named by
            // Tool.getUUID() so that each upload has its own file.
            if (corpPhoto != null) {

                String fileDir = Tool.getFileDir();

                try {

                    Tool.delFolder(fileDir + "TEMPIMG.jpeg");

                } catch (Exception e) {

                    e.printStackTrace();
                }

                avatarFile = CropUtil.makeTempFile(corpPhoto, fileDir
                        + Tool.getUUID() + ".png");
            }

            // NetConsts.UPLOAD_RESULT is the failure marker; it is returned here when no file
            // could be made, and it is kept when the upload throws IOException.
            if (avatarFile == null)
                return NetConsts.UPLOAD_RESULT;

            Map<String, String> params1 = new HashMap<String, String>();

            params1.put("app_key", "YOUR_APP_KEY");

            Map<String, File> files = new HashMap<String, File>();

            files.put("photo", avatarFile);

            String result = NetConsts.UPLOAD_RESULT;

            try {

                // Sends a multipart request holding the app_key field and the file under "photo".
                result = NetworkTool.uploadFileClient(params1, files,
                        "https://upload.example/v1/res/photo", ".png");

            } catch (IOException e) {

            }

            return result;
        }

        protected void onPostExecute(String result1) {

            dismissProgressDialog();

            // On the failure marker nothing is updated and the method returns before the temp file
            // check below.
            if (NetConsts.UPLOAD_RESULT.equals(result1))
                return;

            try {

                // Expects JSON with a "result" field and an optional "photo_id"; a reply that does
                // not parse, or has no "result", is dropped by the empty catch.
                JSONObject jsonObject = new JSONObject(result1);

                String resultFlag = jsonObject.getString("result");

                String photo_id = jsonObject.optString("photo_id");

                // Only a result of "1" counts as success; otherwise the image and ids stay as they
                // were.
                if ("1".equals(resultFlag)) {

                    // isLogo is read when the upload finishes, so it reflects the most recent pick
                    // that was started.
                    if (isLogo) {

                        mIvLogo.setImageBitmap(tempPhoto);

                        mPhotoId = photo_id;

                    } else {

                        showBackGroupd();

                        mIvBackGround.setImage(tempPhoto);

                        backgroudId = photo_id;
                    }
                }

            } catch (JSONException localJSONException) {

            }

            // Removes the uploaded PNG once the reply has been handled.
            if (avatarFile != null && avatarFile.exists()) {

                avatarFile.delete();
            }
        }
    }

    /**
     * 显示背景
     */

    private void showBackGroupd() {

        // Hides the add button and tip and shows the background image full screen.
        findViewById(R.id.iv_add_backgroud).setVisibility(View.GONE);

        findViewById(R.id.add_backgroud_tip).setVisibility(View.GONE);

        mIvBackGround.setVisibility(View.VISIBLE);

        mIvBackGround.setFullScreen(true);
    }

    /**
     * Handles finished requests by their tag; each of the two team tags shows a success toast,
     * sets NeedRefresh and finishes the activity.
     */
    @Override
    public void parseResponse(Request request) {

        switch (request.getRequestTag()) {

        case ApiClient.TEAM_CREATE:

            Toast.makeText(this, "创建成功！", Toast.LENGTH_SHORT).show();

            NeedRefresh.setNeedRefresh(true);

            AppManager.getAppManager().finishActivity(this);

            break;

        // This tag shows the edit success message, sets the refresh flag and closes the screen.
        case ApiClient.TEAM_EDIT:

            Toast.makeText(this, "编辑成功！", Toast.LENGTH_SHORT).show();

            NeedRefresh.setNeedRefresh(true);

            AppManager.getAppManager().finishActivity(this);

            break;
        }
    }

    public void onDestroy() {

        super.onDestroy();

        // Frees the last picked bitmap's pixels, skipping one that is already recycled.
        if (tempPhoto != null && !tempPhoto.isRecycled()) {

            tempPhoto.recycle();
        }
    }

}
