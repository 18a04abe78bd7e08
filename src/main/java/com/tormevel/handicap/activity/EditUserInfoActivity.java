/*
 * Lets the signed-in user edit their profile and submit it to the server. The user comes from the
 * launching intent's "data" extra, or is fetched through ApiClient; parseResponse receives that
 * reply and builds the form. Buttons and rows open pickers for birthday, province and city,
 * course, clothes and shoe size, and profession, and each picker writes back into the shared m*
 * fields. A camera or gallery image is scaled and uploaded on its own AsyncTask, and a successful
 * upload sets mUser.photoUrl. The commit button reads the fields back from the views, checks them,
 * and posts the update; the result comes back through parseResponse.
 */
package com.tormevel.handicap.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.RemoteImageZoomView;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.cityselect.view.CityPickerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户个人信息
 */
public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTVTitle;
	private ImageView mBtnBack;
	private TextView mRightButton;
	private EditText mEtUserName;
	private EditText mEtRealName;
	private EditText mEtEnglishName;
	private TextView mEtCity;
	private TextView mEtProvince;
	private EditText mEtAddress;
	private EditText mEtZipCode;
	private TextView mEtBirthday;
	private TextView mEtPhone;

	/**
	 * Working copies of the form values. Commit refreshes most of them from the views right before
	 * building the update request, so what the user sees on screen wins over any earlier picker
	 * value.
	 */
	private String mUsername = "";
	private String mRealName = "";
	private String mEnglishName = "";
	/**
	 * 0 means the rb_2 radio button and 1 means any other checked id; it is sent as "sex". The
	 * listener set at the end of initUI keeps it in step.
	 */
	private int mGender = 1;
	private String mCity = "";
	private String mProvince = "";
	private String mPhone = "";
	private String mIdType = "";//客户端没有设置证件类型
	private String mIdNumber = "";//客户端没有设置证件号码
	private String mAddress = "";
	private String mZipCode = "";
	private String mBirthDay = "";
	/**
	 * -1 means no course is chosen. Commit adds course_id1 or course_id2 to the request only when
	 * the value is 0 or more.
	 */
	private int courseid1 = -1;
	private int courseid2 = -1;
	private String clothesSize = "";
	private String shoeSize = "";
	private String mProfessions = "业余"; // 职业
	/**
	 * Birthday parts with a 1-based month, defaulting to 1970-01-01 when the user has no parsable
	 * birthday. They seed the date picker and drive isOld.
	 */
	private int mYear = 1970;
	private int mMonth = 1;
	private int mDay = 1;

	private TextView mTvCourse1;
	private TextView mTvCourse2;

	private RemoteImageView ivYongPhoto;
	private RemoteImageZoomView mBigPhoto;
	private LinearLayout mBigPhotoLayout;

	/**
	 * Request codes that onActivityResult switches on. Codes 1 and 2 come back from the gallery
	 * and camera, and 4 and 5 from course selection, so they must stay distinct.
	 */
	public static final int PICKED_WITH_DATA = 1;
	public static final int CAMERA_WITH_DATA = 2;
	public static final int PHOTO_CROP_DATA = 3;// 裁剪头像返回
	@SuppressWarnings("deprecation")
	private RadioGroup mRgGender;

	private User mUser;

	private TextView mEtClothesSize;
	private TextView mEtShoeSize;

	/**
	 * Bitmap decoded from the last camera shot, kept so onDestroy can recycle it.
	 */
	private Bitmap tempPhoto;
	/**
	 * gotoCamera uses this file name as the camera's output target, and onCameraSuccess reads the
	 * same name back and then deletes the file.
	 */
	private static final String TEMP_HEADPIC = "UPLOAD_TEMP_PHOTO.jpg";
	private Uri camaraUri = null;// 相机图片路径

	private static final int SELECT_COURSE1_CODE = 4;
	private static final int SELECT_COURSE2_CODE = 5;

	// 职业类型
	private TextView mEtProfession;

	// 职业选择项
	private String[] professions = { "业余", "职业", "教练", "裁判", "球童" };


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info_layout);

		// A caller can pass a ready User as the serializable "data" extra to skip the network
		// fetch.
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				mUser = (User) extras.getSerializable("data");
			}
		}

		if (mUser != null) {
			initUI();
		} else {
			// Without a passed user the form stays unbound until parseResponse gets the
			// TAG_REQ_GET_USERINFO reply, stores mUser and calls initUI.
			updateData();
		}

	}

	private void updateData() {
		showNetLoading();
		ApiClient.getUserInfo(this, SharedPrefHelper.getUserId());// 获取用户信息
	}

	/**
	 * Binds views and click handlers, then fills them from mUser. Commit and the big-photo view
	 * read mUser.photoUrl, so this runs only after mUser is assigned.
	 */
	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setText("保存");

		mRightButton.setVisibility(View.INVISIBLE);
		mRightButton.setOnClickListener(this);

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("个人信息");

		// 昵称
		mEtUserName = (EditText) findViewById(R.id.et_username);
		// 真实姓名
		mEtRealName = (EditText) findViewById(R.id.et_realname);
		// 英文名
		mEtEnglishName = (EditText) findViewById(R.id.et_englishname);
		// 所在城市
		mEtCity = (TextView) findViewById(R.id.et_city);
		// 所在省份
		mEtProvince = (TextView) findViewById(R.id.et_province);
		// 手机号码
		mEtPhone = (TextView) findViewById(R.id.et_phone);
		// 地址
		mEtAddress = (EditText) findViewById(R.id.et_address);
		// 邮编
		mEtZipCode = (EditText) findViewById(R.id.et_zipcode);
		// 性别
		mRgGender = (RadioGroup) findViewById(R.id.rg_gender);
		// 生日
		mEtBirthday = (TextView) findViewById(R.id.et_birthday);
		mEtBirthday.setOnClickListener(this);
		// 完成
		findViewById(R.id.btn_commit).setOnClickListener(this);
		// 上传头像
		findViewById(R.id.btn_upload_photo).setOnClickListener(this);

		// 修改所在省份，城市的dialog
		findViewById(R.id.ll_province).setOnClickListener(this);
		findViewById(R.id.ll_city).setOnClickListener(this);

		// 选择球场
		findViewById(R.id.ll_course1).setOnClickListener(this);
		findViewById(R.id.ll_course2).setOnClickListener(this);
		mTvCourse1 = (TextView) findViewById(R.id.et_course1);
		mTvCourse2 = (TextView) findViewById(R.id.et_course2);
		ivYongPhoto = (RemoteImageView) findViewById(R.id.iv_yong_photo);
		ivYongPhoto.setOnClickListener(this);

		mBigPhotoLayout = (LinearLayout) findViewById(R.id.ll_big_userface);
		mBigPhotoLayout.setOnClickListener(this);

		mBigPhoto = (RemoteImageZoomView) findViewById(R.id.iv_userface_big);

		mEtClothesSize = (TextView) findViewById(R.id.et_clothes_size);
		mEtShoeSize = (TextView) findViewById(R.id.et_shoe_sieze);
		mEtClothesSize.setOnClickListener(this);
		mEtShoeSize.setOnClickListener(this);
		mEtProfession = (TextView) findViewById(R.id.et_profession); // 职业
		mEtProfession.setOnClickListener(this);
		// 如果数据不为空，则显示
		if (mUser != null) {
			mEtUserName.setText(mUser.nickname);
			mEtRealName.setText(mUser.realName);
			mEtEnglishName.setText(mUser.englishName);

			mEtBirthday.setText(mUser.birthday);
			RadioButton rg_button_1 = (RadioButton) mRgGender
					.findViewById(R.id.rb_1);
			RadioButton rg_button_2 = (RadioButton) mRgGender
					.findViewById(R.id.rb_2);
			// A gender of 0 checks rb_2; any other value, including values outside 0/1, checks
			// rb_1 and stores 1.
			if (mUser.gender == 0) {
				rg_button_2.setChecked(true);
				rg_button_1.setChecked(false);
				mGender = 0;
			} else {
				rg_button_1.setChecked(true);
				rg_button_2.setChecked(false);
				mGender = 1;
			}

			// Empty province or city fall back to a default that is written into mUser too. The
			// city picker is seeded with mProvince, so it starts from a real province.
			if (TextUtils.isEmpty(mUser.province)) {
				mUser.province = "北京";
			}

			if (TextUtils.isEmpty(mUser.city)) {
				mUser.city = "北京";
			}

			mEtCity.setText(mUser.city);
			mEtProvince.setText(mUser.province);

			mProvince = mUser.province;
			mCity = mUser.city;

			mEtPhone.setText(mUser.phone);
			mEtAddress.setText(mUser.address);
			mEtZipCode.setText(mUser.zipCode);

			mTvCourse1.setText(mUser.courseName1);
			mTvCourse2.setText(mUser.courseName2);

			courseid1 = mUser.courseId1;
			courseid2 = mUser.courseId2;

			// An unparsable birthday is swallowed: the date fields keep their defaults, and the
			// young-photo row keeps its layout visibility.
			if (!TextUtils.isEmpty(mUser.birthday)) { // 时间字符串2013-05-12
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d2 = null;
				try {
					d2 = sdf.parse(mUser.birthday);
				} catch (ParseException e) {
				}
				if (d2 != null) {
					// Date.getYear counts from 1900 and getMonth is zero-based, so adding 1900 and
					// 1 gives calendar values in the same form the picker listener stores.
					mYear = d2.getYear() + 1900;
					mMonth = d2.getMonth() + 1;
					mDay = d2.getDate();

					//根据年龄确定哟用照片是否显示
					if (isOld()) {
						findViewById(R.id.rl_yong_photo)
								.setVisibility(View.GONE);
					} else {
						findViewById(R.id.rl_yong_photo).setVisibility(
								View.VISIBLE);
						if (!TextUtils.isEmpty(mUser.photoUrl)) {
							ivYongPhoto.setFullScreen(true);
							ivYongPhoto.setImageUrl(mUser.photoUrl);
						}
					}
				}
			}

			mEtClothesSize.setText(mUser.clothesSize);
			mEtShoeSize.setText(mUser.shoeSize);

			// A server profession that is null or empty shows as the first entry of professions.
			mProfessions = mUser.profession;
			if (TextUtils.isEmpty(mProfessions)) {
				mProfessions = "业余";
			}
			mEtProfession.setText(mProfessions);


		}
		// Registered after the radio buttons are set from mUser, so filling in the gender does not
		// go through this listener.
		mRgGender
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
							case R.id.rb_2:
								mGender = 0;
								break;

							default:
								mGender = 1;
								break;
						}
					}
				});
	}

	/**
	 * Pads month and day to two digits to match the yyyy-MM-dd form parsed in initUI; for example,
	 * mMonth 5 and mDay 3 give year-05-03. It then shows or hides the young-photo row from the new
	 * age.
	 */
	private void updateDateDisplay() {
		String monthValue = null;
		if (mMonth > 9) {
			monthValue = mMonth + "";
		} else {
			monthValue = "0" + mMonth;
		}

		String dayValue = null;
		if (mDay > 9) {
			dayValue = mDay + "";
		} else {
			dayValue = "0" + mDay;
		}

		mEtBirthday.setText(new StringBuilder().append(mYear).append("-")
				.append(monthValue).append("-").append(dayValue));

		//根据年龄确定哟用照片是否显示
		if (isOld()) {
			findViewById(R.id.rl_yong_photo).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rl_yong_photo).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True once the user has reached teenagerMaxAge. If the year gap is larger, they are old; if
	 * it is equal, they are old only when this month is past the birth month, or it is the same
	 * month and today is on or after the birth day. With a limit of 18 and an 18-year gap, a birth
	 * month later than the current one gives false.
	 */
	private boolean isOld() {
		boolean old = true;
		int maxTeenagerAge = NavigateActivity.teenagerMaxAge;// 最大的青少年的范围，例如18岁以内
		Calendar env = Calendar.getInstance();
		//最大年龄-选择的生日的年份 >判定年龄>最大年龄-当前的年份   小于  为青少年  ,反之为成年人
		if (env.get(Calendar.YEAR) - mYear > maxTeenagerAge) {
			//太老了
			old = true;
		} else if (env.get(Calendar.YEAR) - mYear == maxTeenagerAge) {
			//生日是否比当前月份要小，或者天数小于当前日
			if ((env.get(Calendar.MONTH) + 1) > mMonth) {//小于当前的月份，例如当前时间（201506）>选择时间(201505),则为太老
				old = true;
			} else if ((env.get(Calendar.MONTH) + 1) == mMonth) {
				//月份相同，天数比当前要小或者相等，为太老，例如当前(20150311)>选择（20150310），则为太老
				if (env.get(Calendar.DAY_OF_MONTH) >= mDay) {
					old = true;
				} else {
					old = false;//当前(20150309)>选择（20150310），则为非太老
				}
			} else {
				//月份没你大，是年轻人
				old = false;
			}
		} else {
			//你岁数太小了
			old = false;
		}
		return old;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		// A single handler for every registered view, dispatched by view id.
		switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(EditUserInfoActivity.this);
				break;

			case R.id.btn_commit: // 完成
				mUsername = mEtUserName.getText().toString().trim();
				mCity = mEtCity.getText().toString().trim();
				mProvince = mEtProvince.getText().toString().trim();
				mRealName = mEtRealName.getText().toString().trim();
				mEnglishName = mEtEnglishName.getText().toString().trim();
				mAddress = mEtAddress.getText().toString().trim();
				mZipCode = mEtZipCode.getText().toString().trim();
				mBirthDay = mEtBirthday.getText().toString().trim();
				clothesSize = mEtClothesSize.getText().toString().trim();
				shoeSize = mEtShoeSize.getText().toString().trim();

				// Checks run in a fixed order, and the first failure shows a dialog and stops. The
				// order is nickname, real name, network, then the teenager photo rule, which
				// passes only once mUser.photoUrl is set by the server data or by a successful
				// upload.
				if (TextUtils.isEmpty(mUsername)) {
					alertDialog("请输入昵称！");
					return;
				}

				if (TextUtils.isEmpty(mRealName)) {

					alertDialog("请输入真实姓名！");
					return;
				}

				if (!checkInternet()) {
					alertDialog("网络未连接！");
					return;
				}
				//如果当前用户是青少年， 但是却没有上传过证件照片，不允许提交
				if (!isOld() && TextUtils.isEmpty(mUser.photoUrl)) {
					alertDialog(String.format("%d周岁以下青少年请上传有效证件", NavigateActivity.teenagerMaxAge));
					return;
				}
				hideSoftkeboard();
				// The document type and number are always sent as empty strings. The reply arrives
				// in parseResponse under TAG_REQ_CONFIRM_INFO, which shows a toast and closes the
				// screen.
				HashMap<String, Object> request = new HashMap<String, Object>();
				request.put("user_name", mUsername);
				request.put("real_name", mRealName);
				request.put("english_name", mEnglishName);
				request.put("sex", mGender);
				request.put("city", mCity);
				request.put("province", mProvince);
				request.put("identity_type", mIdType);
				request.put("identity_number", mIdNumber);
				request.put("zip_code", mZipCode);
				request.put("address", mAddress);
				request.put("birthday", mBirthDay);
				request.put("profession", mProfessions); // 职业
				if (courseid1 >= 0) {
					request.put("course_id1", courseid1);
				}
				if (courseid2 >= 0) {
					request.put("course_id2", courseid2);
				}
				request.put("clothes_size", clothesSize);
				request.put("shoe_size", shoeSize);

				ApiClient.updateInfo(EditUserInfoActivity.this, request);
				break;
			case R.id.et_birthday: // 生日
				// DatePickerDialog takes a zero-based month, hence mMonth - 1; mDateSetListener
				// adds the 1 back.
				DatePickerDialog mDateTimePicker = new DatePickerDialog(
						EditUserInfoActivity.this, mDateSetListener, mYear,
						mMonth - 1, mDay);
				mDateTimePicker.show();
				break;

			case R.id.iv_userface: // 头像
				hideSoftkeboard();
				new AlertDialog.Builder(EditUserInfoActivity.this, R.style.dialog)
						.setTitle("请选择").setItems(
						new String[]{"相机", "相册"},
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								if (which == 0) {
									pickHeadPhoto(CAMERA_WITH_DATA, true);
								}

								if (which == 1) {
									pickHeadPhoto(PICKED_WITH_DATA, true);
								}
								dismissAlertDialog();
							}
						}).setNegativeButton("取消", null).show();

				break;

			case R.id.btn_upload_photo:
				// Item 0 opens the camera and item 1 opens the gallery. Each path returns through
				// onActivityResult and ends in an AvatarUplaodTask.
				new AlertDialog.Builder(this, R.style.dialog)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(new String[]{"相机", "相册"},
								new DialogInterface.OnClickListener() {

									@Override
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

			case R.id.iv_yong_photo: // 点击大图显示
				hideSoftkeboard();
				// Shows the full-size overlay with the current photo; tapping the overlay layout
				// hides it again.
				mBigPhotoLayout.setVisibility(View.VISIBLE);
				mBigPhoto.setImageUrl(mUser.photoUrl);

				break;
			case R.id.ll_big_userface: // 点击关闭大图显示
				mBigPhotoLayout.setVisibility(View.GONE);
				break;
			case R.id.ll_city:
				// Seeds the dialog with the current province. The province and city callbacks each
				// update both the stored value and the label.
				new CityPickerDialog(EditUserInfoActivity.this, new CityPickerDialog.OnCityPikerListener() {
					@Override
					public void onProvicePicker(String province) {
						mProvince = province;
						mEtProvince.setText(mProvince);
					}

					@Override
					public void onCityPicker(String city) {
						mCity = city;
						mEtCity.setText(mCity);
					}
				}, mProvince).show();
				break;
			case R.id.ll_province:
				// Opens with no province preset. Picking the same province does nothing. A new one
				// is stored in mProvince before the city row is clicked, because that click builds
				// a city dialog seeded from mProvince.
				new CityPickerDialog(EditUserInfoActivity.this, new CityPickerDialog.OnCityPikerListener() {
					@Override
					public void onProvicePicker(String provice) {
						if (!mProvince.equals(provice)) {
							mProvince = provice;

							// 这里先选择省，再自动选择城市
							findViewById(R.id.ll_city).callOnClick();
							mEtProvince.setText(mProvince);
						}
					}

					@Override
					public void onCityPicker(String city) {
					}
				}, "").show();

				break;
			case R.id.ll_course1:
				// The request code decides which of the two course slots the result fills in
				// onActivityResult.
				selectCourse(SELECT_COURSE1_CODE);
				break;
			case R.id.ll_course2:
				selectCourse(SELECT_COURSE2_CODE);
				break;

			case R.id.et_clothes_size:
				// The dialog opens only when the stored config has at least two sizes; if it is
				// missing, unparsable or has one entry, the tap does nothing.
				final String[] clothesSizes = getClothesConfig();
				if (clothesSizes != null && clothesSizes.length > 1) {
					new AlertDialog.Builder(EditUserInfoActivity.this, R.style.dialog)
							.setTitle("请选择").setItems(clothesSizes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int which) {
									clothesSize = clothesSizes[which];
									mEtClothesSize.setText(clothesSize);
									dismissAlertDialog();
								}
							}).setNegativeButton("取消", null).show();
				}
				break;
			case R.id.et_shoe_sieze:
				final String[] shoeSizes = getShoeConfig();
				if (shoeSizes != null && shoeSizes.length > 1) {
					new AlertDialog.Builder(EditUserInfoActivity.this, R.style.dialog)
							.setTitle("请选择")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setItems(shoeSizes,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											shoeSize = shoeSizes[which];
											mEtShoeSize.setText(shoeSize);
											dismissAlertDialog();
										}
									}).setNegativeButton("取消", null).show();
				}
				break;
			case R.id.et_profession: // 选择职业的按钮
				// The chosen label is both shown and stored in mProfessions, which commit sends
				// as-is.
				new AlertDialog.Builder(this, R.style.dialog)
						.setTitle("请选择").setItems(professions,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								mEtProfession.setText(professions[which]);
								mProfessions = professions[which]; // 职业赋值给后台
								dismissAlertDialog();
							}
						}).setNegativeButton("取消", null).show();
				break;
			default:
				break;
		}
	}


	/**
	 * 获取保存的服装尺码
	 */
	private String[] getClothesConfig() {
		// Reads a JSON array of size labels saved in shared preferences. Returns null when the
		// value is empty or is not a JSON array.
		String clothesConfig = SharedPrefHelper
				.getStringValue("clothes_size_config", "");
		if (TextUtils.isEmpty(clothesConfig)) {
			return null;
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(clothesConfig);
		} catch (JSONException e) {
			return null;
		}
		// If one element fails to convert, the loop stops there and the rest of the array is left
		// null.
		String[] config = new String[jsonArray.length()];
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				config[i] = jsonArray.getString(i);
			}
		} catch (JSONException e) {
		}
		return config;
	}

	/**
	 * Works like getClothesConfig but reads the "shoe_size_config" preference.
	 */
	private String[] getShoeConfig() {
		String shoeConfig = SharedPrefHelper
				.getStringValue("shoe_size_config", "");
		if (TextUtils.isEmpty(shoeConfig)) {
			return null;
		}

		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(shoeConfig);
		} catch (JSONException e) {
			return null;
		}
		String[] config = new String[jsonArray.length()];
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				config[i] = jsonArray.getString(i);
			}
		} catch (JSONException e) {
		}
		return config;
	}

	/**
	 * Stores the picked date with a 1-based month, then refreshes the birthday label and the
	 * young-photo row.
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
	 * Starts PickHeadPhotoActivity with the source (camera or gallery code) and a crop flag, under
	 * request code PHOTO_CROP_DATA.
	 */
	public void pickHeadPhoto(int pickApp, boolean isCrop) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pickApp);
		intent.putExtra("is_crop", isCrop);
		this.startActivityForResult(intent, PHOTO_CROP_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities are ignored, so every branch below can assume
		// RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case PICKED_WITH_DATA: // 相册
				onPhotosSelected(data);
				break;
			case CAMERA_WITH_DATA: // 相机
				onCameraSuccess();
				break;

			// QiuChangActivity returns the chosen course as a JSON string in "course". If that
			// string does not parse, the slot keeps its previous name and id.
			case SELECT_COURSE1_CODE: {
				if (data != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data
								.getStringExtra("course"));
					} catch (JSONException e) {

					}
					if (jsonObject != null) {
						Course course = Course.prase(jsonObject);
						mTvCourse1.setText(course.courseName);
						courseid1 = course.courseId;
					}
				}
				break;
			}

			case SELECT_COURSE2_CODE: {
				if (data != null) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(data
								.getStringExtra("course"));
					} catch (JSONException e) {

					}
					if (jsonObject != null) {
						Course course = Course.prase(jsonObject);
						mTvCourse2.setText(course.courseName);
						courseid2 = course.courseId;
					}
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Rebuilds the same file path that gotoCamera gave the camera, so it does not rely on the
	 * camaraUri field. It decodes the image at half scale, deletes the file, and uploads the
	 * bitmap.
	 */
	@SuppressWarnings("unchecked")
	private void onCameraSuccess() {
		String fileDir = Tool.getFileDir();
		camaraUri = Uri.fromFile(new File(fileDir, TEMP_HEADPIC));
		if (camaraUri != null) {
			tempPhoto = BitmapUtility.scaleToHalf(this, camaraUri);
		}
		BitmapUtility.DeleteFile(fileDir + TEMP_HEADPIC);
		if (tempPhoto != null) {
			new AvatarUplaodTask(tempPhoto)
					.execute(new HashMap[0]);
		}

	}

	/**
	 * The gallery returns the chosen paths joined by "&". Each non-empty path is scaled and gets
	 * its own upload task while Bimp.bmp holds fewer than 9 items. Several tasks can run at once,
	 * and the last successful one sets the photo.
	 */
	@SuppressWarnings("unchecked")
	private void onPhotosSelected(Intent data) {
		showLoading();
		if (data != null) {
			String str = data.getStringExtra("data");
			if (StringUtils.isEmpty(str)) {
				return;
			}
			String[] paths = str.split("&");
			if (paths == null || paths.length < 1) {
				return;
			}
			for (int i = 0; i < paths.length; i++) {
				if (StringUtils.isEmpty(paths[i]))
					continue;
				if (Bimp.bmp.size() < 9) {
					Bitmap bitmap = BitmapUtility.scaleToHalf(this,
							paths[i]);
					if (bitmap != null) {
						new AvatarUplaodTask(bitmap)
								.execute(new HashMap[0]);
					}
				}
			}

			dismissNetLoading();
		}
	}

	/**
	 * 图片上传类
	 */
	private final class AvatarUplaodTask extends
			AsyncTask<HashMap<String, Object>, WSError, String> {
		/**
		 * Each task owns one bitmap and the temporary file written from it, so parallel uploads
		 * never share state.
		 */
		private String photoUrl = "";
		private Bitmap corpPhoto = null;
		private File avatarFile = null;
		private User mSelfUserInfo = new User();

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
			if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {
				InputStream is = null;
				try {
					is = new URL(photoUrl).openStream();
					corpPhoto = BitmapFactory.decodeStream(is);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}

			}
			// Writes the bitmap as a PNG under a UUID name, so concurrent tasks produce separate
			// files; each task deletes its file after the upload.
			if (corpPhoto != null) {
				String photoPath = Tool.getFileDir();
				// 删除旧的临时图片
				try {
					Tool.delFolder(photoPath + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				avatarFile = CropUtil.makeTempFile(corpPhoto, photoPath
						+ Tool.getUUID() + ".png");
			}

			// NetConsts.UPLOAD_RESULT serves as the "nothing uploaded" marker. It is also returned
			// when the upload throws IOException.
			if (avatarFile == null)
				return NetConsts.UPLOAD_RESULT;

			// Multipart form fields; the image goes in the "portrait" part, and the response body
			// is returned for onPostExecute to parse.
			Map<String, String> params1 = new HashMap<String, String>();
			params1.put("type", "1");
			params1.put("app_key", "YOUR_APP_KEY");

			Map<String, File> files = new HashMap<String, File>();
			files.put("portrait", avatarFile);
			String reStr = NetConsts.UPLOAD_RESULT;
			try {
				reStr = NetworkTool.uploadFileClient(params1, files,
						"https://app.golfscores.example/v1/user/info/portrait", ".png");
			} catch (IOException e) {
			}
			return reStr;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// The marker result means no server reply exists, so there is nothing to parse.
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String resu = jsonObj.getString("result");
					String errorMsg = jsonObj.optString("error_msg");
					String photo_url = jsonObj.optString("photo_url");
					String user_id = jsonObj.optString("user_id");
					String photo_id = jsonObj.optString("photo_id");
					// A "result" of "1" is success. Storing photo_url in mUser is what lets a
					// teenager pass the commit check; any other value shows the server's
					// error_msg.
					if ("1".equals(resu)) {
						// 更新Bitmap url
						ivYongPhoto.setFullScreen(true);
						ivYongPhoto.setImageUrl(photo_url);
						mUser.photoUrl = photo_url;
						// 弹出toast
						showToast("照片上传成功!");

					} else {
						showToast(errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (avatarFile != null && avatarFile.exists()) {
				avatarFile.delete();
			}
		}
	}

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
			case ApiClient.TAG_REQ_CONFIRM_INFO: // 修改用户信息
				Toast.makeText(EditUserInfoActivity.this, "修改成功！",
						Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity(EditUserInfoActivity.this);
				break;
			case ApiClient.TAG_REQ_GET_USERINFO: // 获取用户信息
				mUser = User.parse(request.getDataJSONObject());
				SharedPrefHelper.saveLogInInfo(mUser);
				initUI();
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the camera path sets tempPhoto, so gallery bitmaps are not recycled here.
		if (tempPhoto != null && !tempPhoto.isRecycled()) {
			tempPhoto.recycle();
		}
	}

	// 来自相机
	private void gotoCamera() {
		// Asks the camera app to write the full image to TEMP_HEADPIC in the app file directory;
		// onCameraSuccess reads it from there.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		String fileDir = Tool.getFileDir();
		camaraUri = Uri.fromFile(new File(fileDir, TEMP_HEADPIC));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, camaraUri);
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	// 来自相册
	private void gotoGallery() {
		// Passes the current Bimp.bmp count and a total of 9, so the picker can limit how many
		// more photos may be chosen.
		Intent intent = new Intent(EditUserInfoActivity.this,
				SelectPhotoActivity.class);
		intent.putExtra("count", Bimp.bmp.size());
		intent.putExtra("total", 9);
		startActivityForResult(intent, PICKED_WITH_DATA);
	}

	/**
	 * Opens the course list in "select" mode; the chosen course comes back under the given request
	 * code.
	 */
	private void selectCourse(int requestCode) {
		Map<String, String> keys = new HashMap<String, String>();
		keys.put("action", "select");
		UIHelper.startActivityForResult(this, QiuChangActivity.class, keys,
				requestCode);
	}

}
