/*
 * Drives the Me tab and the profile screens under Robolectric against the backend inherited from
 * AppTest. Each test seeds rows into backend.store, opens a screen with open(), taps its views,
 * and then polls with until() until the screen or the store shows the expected result. The helpers
 * below build intents, pop the next started activity, fetch the latest dialog, fake a picked photo
 * file, fire a list's refresh listener and read the clipboard. A test shares three kinds of state:
 * the logged-in user in me, static fields on NavigateActivity that tests assign directly, and the
 * store rows. Every test calls loginMe() first because row(me.userId) and the screens need a
 * logged-in user.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.*;
import com.tormevel.handicap.activity.golf.BookCourseActivity;
import com.tormevel.handicap.activity.golf.CreateChallengeActivity;
import com.tormevel.handicap.activity.golf.GolfTeamActivity;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.qrcode.QRScannerActivity;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/** The Me tab and the profile jobs: profiles, avatar, QR codes, invites, collections, events, messages, payments. */
public class ProfileTest extends AppTest {
	/**
	 * Set by loginMe(); it stays null until then, so row(me.userId) and
	 * Integer.parseInt(me.userId) only work after that call.
	 */
	private User me;

	/**
	 * Tests put fields on the returned row before opening a screen and read it after an action to
	 * check what the screen saved.
	 */
	private JSONObject row(Object userId) {
		return backend.store.find("users", "user_id", userId);
	}

	/**
	 * Adds a second user whose user_name and real_name are both the given name, flagged as a
	 * member with handicap index 8. The returned row carries the user_id key that tests read back
	 * for ids and intents.
	 */
	private JSONObject member(String phone, String name) throws Exception {
		return backend.store.insert("users", "user_id", new JSONObject().put("phone", phone).put("user_name", name)
				.put("real_name", name).put("is_member", 1).put("member_type", 1).put("handicap_index", 8));
	}

	/**
	 * Explicit intent for cls, built on the Robolectric application context.
	 */
	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Runs the activity through setup(), which covers create, start, resume and making it visible,
	 * so its views and first loads exist on return. A null intent falls back to a bare intent for
	 * cls.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent i) {
		return Robolectric.buildActivity(cls, i == null ? intent(cls) : i).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls each see one
	 * launch in order. Null means nothing was started since the last call.
	 */
	private static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Latest dialog shown anywhere in the test, cast to AlertDialog. The caller must have just
	 * opened an AlertDialog, or the cast throws.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A picture as the photo picker hands it back: the path of a file. */
	private static Intent picked() throws Exception {
		File f = File.createTempFile("pick", ".png");
		// Writes a real 40x40 PNG so that code decoding the path gets a valid image. The reply
		// intent holds only the file path under "data", not the bitmap.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return new Intent().putExtra("data", f.getPath());
	}

	private static void pull(PullToRefreshBase<?> list, boolean up) {
		// The listener is read by reflection from the private field and invoked directly, so the
		// page's load-more (up) or reload (down) code runs without a drag gesture.
		OnRefreshListener l = ReflectionHelpers.getField(list, "mOnRefreshListener");
		if (up) {
			l.onPullUpToRefresh(list);
		} else {
			l.onPullDownToRefresh(list);
		}
	}

	/**
	 * String.valueOf turns a null clipboard text into "null", so a check against "" passes only
	 * when an empty string was actually copied.
	 */
	private static String clip() {
		return String.valueOf(((ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE)).getText());
	}

	private void loginMe() throws Exception {
		me = login("13800000001", "张三");
	}

	@Test
	public void meTabShowsTheHeaderAndOpensEachEntry() throws Exception {
		loginMe();
		// These fields are set before the tab opens, so its first load already sees them.
		row(me.userId).put("user_name", "老张").put("admin", 1).put("full_info", 1).put("badges_new", new JSONArray("[\"青\",\"银\"]"));
		NavigateActivity.duanUrl = backend.base() + "/img/duan.png";
		final UserCenterActivity tab = open(UserCenterActivity.class, null);
		// The header is matched on the edited user_name, not the name used at login, which shows
		// it was filled from the server row.
		until(() -> texts(tab).contains("老张"));
		// no face uploaded yet: the avatar slot still shows a picture
		assertNotNull(tab.findViewById(R.id.iv_userface).getBackground());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_member_type).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.all_user).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_young_text).getVisibility());
		// Each pair is a view id and the activity its click must start. Because started() consumes
		// the intent, each assertion sees only the launch from that click. Both my_book and
		// my_score open WebViewActivity.
		Object[][] entries = { { R.id.btn_login, QRScannerActivity.class }, { R.id.btn_setting, SettingActivity.class },
				{ R.id.ll_qr_code, QrCodeActivity.class }, { R.id.handicap_vip, InviteActivity.class },
				{ R.id.invite_code, InviteCodeActivity.class }, { R.id.my_collect, CollectActivity.class },
				{ R.id.my_friend, FriendActivity.class }, { R.id.all_user, AllUserActivity.class },
				{ R.id.score_list, ScoreHistoryActivity.class }, { R.id.accout_managent, FindPasswordActivity.class },
				{ R.id.my_challenge, GolfTeamActivity.class }, { R.id.pay_history, PayHistoryActivity.class },
				{ R.id.my_book, WebViewActivity.class }, { R.id.my_score, WebViewActivity.class },
				{ R.id.rl_duan_url, BigPhotoActivity.class }, { R.id.rl_myinfo, EditUserInfoActivity.class } };
		for (Object[] e : entries) {
			tab.findViewById((Integer) e[0]).performClick();
			assertEquals(((Class<?>) e[1]).getName(), started(tab));
		}
		// Polled rather than asserted at once, because this launch is not done by the time
		// performClick returns.
		tab.findViewById(R.id.btn_member).performClick();
		until(() -> RegistPayActivity.class.getName().equals(started(tab)));
	}

	@Test
	public void avatarChangeUploadsThePickedPhoto() throws Exception {
		loginMe();
		final UserCenterActivity tab = open(UserCenterActivity.class, null);
		until(() -> texts(tab).contains("张三"));
		tab.findViewById(R.id.iv_userface).performClick();
		// Item 1 of the chooser must ask PickHeadPhotoActivity for a result with pick_app set to
		// 1.
		shadowOf(dialog()).clickOnItem(1);
		Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
		assertEquals(PickHeadPhotoActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("pick_app", 0));
		// Returns the temp file path as an OK result, which should start the upload whose success
		// toast is awaited next.
		shadowOf(tab).receiveResult(pick, Activity.RESULT_OK, picked());
		until(() -> "头像上传成功!".equals(lastToast()));
		// The saved face URL must lie under the backend's /files/ path, which shows the picked
		// file was uploaded there.
		String face = row(me.userId).getString("headurl");
		assertTrue(face.startsWith(backend.base() + "/files/"));
	}

	@Test
	public void anotherProfileAddsAFriendThatReachesTheirMessages() throws Exception {
		loginMe();
		final JSONObject li = member("13800000002", "李四");
		// Only submitted scores (status 1) count. The profile must show the lowest as 85 rather
		// than the draft 70, and the count as 2 rather than 3.
		for (int total : new int[] { 92, 85, 70 }) { // the 70 is a draft, not yet submitted
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", li.getInt("user_id"))
					.put("total_score", total).put("date_played", "2024-05-01").put("status", total == 70 ? 0 : 1));
		}
		Intent i = intent(UserInfoActivity.class).putExtra("user_id", li.getString("user_id"));
		final UserInfoActivity page = open(UserInfoActivity.class, i);
		until(() -> texts(page).contains("李四") && texts(page).contains("差点指数: 8") && texts(page).contains("添加好友"));
		assertTrue(texts(page).contains("最低杆数: 85杆") && texts(page).contains("提交成绩数: 2场"));
		// Not friends yet, so btn_action adds a friend. The request must arrive as one type 3
		// message to the other user, sent from me.
		page.findViewById(R.id.btn_action).performClick();
		until(() -> "添加成功,等待对方同意!".equals(lastToast()));
		List<JSONObject> msgs = backend.store.where("messages", "user_id", li.getInt("user_id"));
		assertEquals(1, msgs.size());
		assertEquals(3, msgs.get(0).getInt("type"));
		assertEquals(Integer.parseInt(me.userId), msgs.get(0).getInt("from_user_id"));

		// Writes the friendship straight into the store, so the reopened profile shows 分享 on
		// btn_action instead of the add button.
		backend.store.table("friends").add(new JSONObject().put("user_id", me.userId).put("friend_id", li.getInt("user_id")));
		final UserInfoActivity again = open(UserInfoActivity.class, i);
		until(() -> texts(again).contains("分享"));
		again.findViewById(R.id.btn_action).performClick();
		shadowOf(dialog()).clickOnItem(0); // through WXTool; no WeChat here
	}

	@Test
	public void editedProfileIsKeptAndShownOnTheMeTab() throws Exception {
		loginMe();
		// An adult birthday, so the commit below is not held up by the under-age ID-photo check
		// exercised in the next test.
		row(me.userId).put("birthday", "1980-05-06");
		Intent i = intent(EditUserInfoActivity.class);
		// The screen receives the current user as a User parsed from the live row, under "data".
		i.putExtra("data", User.parse(row(me.userId)));
		final EditUserInfoActivity edit = open(EditUserInfoActivity.class, i);
		((EditText) edit.findViewById(R.id.et_username)).setText("张大球");
		((EditText) edit.findViewById(R.id.et_realname)).setText("张三丰");
		((EditText) edit.findViewById(R.id.et_address)).setText("朝阳路1号");
		// The kept sex is asserted as 0 below, so choosing rb_2 must save 0.
		edit.findViewById(R.id.rb_2).performClick();
		edit.findViewById(R.id.ll_province).performClick();
		AlertDialog provinces = dialog();
		int p = 0;
		// Scans the province adapter for 广东 with no upper bound. If the entry were missing,
		// getItem would run past the end and fail.
		while (!"广东".equals(provinces.getListView().getAdapter().getItem(p))) {
			p++;
		}
		shadowOf(provinces).clickOnItem(p);
		// Picking a province opens a second dialog for its cities. Item 1 is read before the click
		// so the saved city can be compared exactly.
		AlertDialog cities = dialog();
		String city = (String) cities.getListView().getAdapter().getItem(1);
		shadowOf(cities).clickOnItem(1);
		// The clothes-size config is copied from the backend's config into shared preferences
		// before the size dialog opens. Item 2 of that dialog must then be saved as L.
		com.tormevel.handicap.utils.SharedPrefHelper.saveStringValue("clothes_size_config",
				backend.store.data.getJSONObject("config").getJSONArray("clothes_size_config").toString());
		edit.findViewById(R.id.et_clothes_size).performClick();
		shadowOf(dialog()).clickOnItem(2);
		edit.findViewById(R.id.et_profession).performClick();
		shadowOf(dialog()).clickOnItem(0);
		// The first course row is handed back as QiuChangActivity's result, as a JSON string under
		// "course". Its course_name must be kept as course_name1.
		JSONObject course = backend.store.table("courses").get(0);
		edit.findViewById(R.id.ll_course1).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(QiuChangActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("course", course.toString()));
		edit.findViewById(R.id.btn_commit).performClick();
		// Commit succeeded only when the success toast is shown and the screen has started
		// finishing.
		until(() -> "修改成功！".equals(lastToast()) && edit.isFinishing());
		JSONObject kept = row(me.userId);
		assertEquals("张大球", kept.getString("user_name"));
		assertEquals("张三丰", kept.getString("real_name"));
		assertEquals(0, kept.getInt("sex"));
		assertEquals("广东", kept.getString("province"));
		assertEquals(city, kept.getString("city"));
		assertEquals("朝阳路1号", kept.getString("address"));
		assertEquals("L", kept.getString("clothes_size"));
		assertEquals(course.getString("course_name"), kept.getString("course_name1"));
		// A fresh Me tab must load the new user_name from the server.
		final UserCenterActivity tab = open(UserCenterActivity.class, null);
		until(() -> texts(tab).contains("张大球"));
	}

	@Test
	public void youthMustUploadAnIdPhotoUnderTheTeenagerAge() throws Exception {
		loginMe();
		// The youth limit is a static field read by the edit screen and set here before it opens;
		// 18 matches the wording of the warning checked below.
		NavigateActivity.teenagerMaxAge = 18;
		Intent i = intent(EditUserInfoActivity.class).putExtra("data", User.parse(row(me.userId)));
		final EditUserInfoActivity edit = open(EditUserInfoActivity.class, i);
		View idPhoto = edit.findViewById(R.id.rl_yong_photo);
		Calendar today = Calendar.getInstance();
		// turning 18 today counts as grown up; a day later is still a youth
		birthday(edit, today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals(View.GONE, idPhoto.getVisibility());
		// Moving the date one day later makes the user one day short of 18; for example, a
		// birthday 18 years before tomorrow is still under age today, so the ID-photo row appears.
		today.add(Calendar.DAY_OF_MONTH, 1);
		birthday(edit, today.get(Calendar.YEAR) - 18, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		assertEquals(View.VISIBLE, idPhoto.getVisibility());
		// With a youth birthday and no photo, commit must show the warning dialog and leave the
		// stored row without a birthday.
		edit.findViewById(R.id.btn_commit).performClick();
		assertTrue(texts(dialog().getWindow()).contains("18周岁以下青少年请上传有效证件"));
		assertFalse(row(me.userId).has("birthday"));

		// Item 1 of the upload chooser must go to SelectPhotoActivity. The returned file is
		// uploaded to photo_url, and then the same commit goes through.
		edit.findViewById(R.id.btn_upload_photo).performClick();
		shadowOf(dialog()).clickOnItem(1);
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked());
		until(() -> "照片上传成功!".equals(lastToast()));
		assertTrue(row(me.userId).getString("photo_url").startsWith(backend.base() + "/files/"));
		edit.findViewById(R.id.btn_commit).performClick();
		until(() -> row(me.userId).has("birthday"));
	}

	/**
	 * Opens the date picker for et_birthday, sets the date and confirms it. m is zero-based like
	 * Calendar.MONTH, which callers pass straight in. Idling the main looper runs the posted work
	 * so the visibility checks that follow see the update.
	 */
	private static void birthday(Activity edit, int y, int m, int d) {
		edit.findViewById(R.id.et_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void avatarSetUpUploadsThenGoesOnOrSkips() throws Exception {
		loginMe();
		final SetPortraitActivity set = open(SetPortraitActivity.class, null);
		set.findViewById(R.id.btn_pic).performClick();
		// The first tap on btn_pic only reveals the source panel.
		assertEquals(View.VISIBLE, set.findViewById(R.id.pic_layout).getVisibility());
		set.findViewById(R.id.btn_pic_gallery).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		// The gallery request must ask for cropping.
		assertTrue(pick.getBooleanExtra("is_crop", false));
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, picked());
		// Once a photo is chosen, btn_pic turns into the upload button, so the next tap uploads
		// the photo and moves on to MainActivity.
		assertEquals("上传", ((TextView) set.findViewById(R.id.btn_pic)).getText().toString());
		set.findViewById(R.id.btn_pic).performClick();
		until(() -> MainActivity.class.getName().equals(started(set)));
		assertTrue(row(me.userId).has("headurl"));

		// A fresh screen skips with btn_action and goes straight to MainActivity without
		// uploading.
		SetPortraitActivity skip = open(SetPortraitActivity.class, null);
		skip.findViewById(R.id.btn_action).performClick();
		assertEquals(MainActivity.class.getName(), started(skip));
	}

	@Test
	public void qrCodesShowTheLinkWithTheLogo() throws Exception {
		loginMe();
		// Both links are static fields read by the QR screen, so they must be set before it opens.
		NavigateActivity.inviteUrl = backend.base() + "/web/invite";
		NavigateActivity.downloadUrl = backend.base() + "/web/download";
		QrCodeActivity qr = open(QrCodeActivity.class, intent(QrCodeActivity.class).putExtra("qr_logo", backend.base() + "/img/face.png"));
		// The QR view must hold a BitmapDrawable with a bitmap, drawn from the link and the logo
		// URL under qr_logo.
		assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_code)).getDrawable()).getBitmap());
		// btn_action opens the share panel. Its copy entry must put downloadUrl on the clipboard,
		// not inviteUrl.
		qr.findViewById(R.id.btn_action).performClick();
		qr.findViewById(R.id.web_copy).performClick();
		assertEquals(NavigateActivity.downloadUrl, clip());

		// The shared QR screen takes its text to encode from "content" and shows "tips" as a
		// caption.
		CommonQrCodeActivity team = open(CommonQrCodeActivity.class, intent(CommonQrCodeActivity.class)
				.putExtra("content", backend.base() + "/web/team/1").putExtra("tips", "扫码加入球队"));
		assertTrue(texts(team).contains("扫码加入球队"));
		assertNotNull(((ImageView) team.findViewById(R.id.iv_qr_code)).getDrawable());
	}

	@Test
	public void inviteesAreCountedPagedAndSearched() throws Exception {
		loginMe();
		String invite = backend.store.data.getJSONObject("config").getString("invite_url");
		// Opening the home screen fills NavigateActivity.inviteUrl from the backend config. The
		// wait makes sure the value is in place before the invite page uses it.
		open(NavigateActivity.class, null); // the home screen reads the config's links
		until(() -> invite.equals(NavigateActivity.inviteUrl));
		// Twelve invitees: n 0 and 1 are named 王五, n 0 to 4 are members and n 0 to 2 have the
		// silver badge. That gives the header count 银: 3 开: 5 checked below. The puts land on the
		// rows that member() returned.
		for (int n = 0; n < 12; n++) {
			JSONObject u = member("1390000000" + n, n < 2 ? "王五" + n : "赵六" + n).put("inviter_id", Integer.parseInt(me.userId));
			u.put("is_member", n < 5 ? 1 : 0).put("badges_new", new JSONArray(n < 3 ? "[\"银\"]" : "[]"));
		}
		final InviteActivity page = open(InviteActivity.class, null);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_list_weibo);
		final ListView list = (ListView) ptr.getRefreshableView();
		// The first page holds 10 of the 12 invitees, and pulling up loads the last 2.
		until(() -> list.getCount() == 10);
		assertTrue(texts(page).contains("银: 3 开: 5"));
		assertTrue(texts(page).contains("邀请码: HC" + me.userId));
		pull(ptr, true);
		until(() -> list.getCount() == 12);

		EditText search = (EditText) page.findViewById(R.id.et_search);
		// The search runs on each text change, with no button. No match gives the not-found toast.
		search.setText("无此人");
		until(() -> "抱歉，暂时未找到相关结果".equals(lastToast()));
		// Two matches, 王五0 and 王五1, with the pull list and its ListView shown again after the
		// empty result.
		search.setText("王五");
		until(() -> list.getCount() == 2 && ptr.getVisibility() == View.VISIBLE && list.getVisibility() == View.VISIBLE);
		// typed fast: the reply to 王五0 comes in after the search for 王五09 went out, and is dropped
		search.append("0");
		search.append("9");
		// 王五09 matches no one, so the list must end up hidden, and the late 1-row reply for 王五0
		// must not show it again.
		until(() -> ptr.getVisibility() == View.GONE);

		page.findViewById(R.id.btn_action).performClick();
		page.findViewById(R.id.web_copy).performClick();
		assertEquals(invite, clip());

		// InviteCodeActivity reads the code from the saved login info, so the row is updated and
		// saved as the login before it opens.
		row(me.userId).put("invite_code", "HC" + me.userId);
		com.tormevel.handicap.utils.SharedPrefHelper.saveLogInInfo(User.parse(row(me.userId)));
		InviteCodeActivity code = open(InviteCodeActivity.class, null);
		assertTrue(texts(code).contains("邀请码: HC" + me.userId));
		code.findViewById(R.id.btn_copy).performClick();
		assertEquals("HC" + me.userId, clip());
	}

	@Test
	public void inviteePullEndsWhenTheServerIsDown() throws Exception {
		loginMe();
		for (int n = 0; n < 12; n++) {
			member("1390000000" + n, "赵六" + n).put("inviter_id", Integer.parseInt(me.userId));
		}
		final InviteActivity page = open(InviteActivity.class, null);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_list_weibo);
		final ListView list = (ListView) ptr.getRefreshableView();
		until(() -> list.getCount() == 10);
		// With the server stopped, forcing pull-up mode and setRefreshing() starts a load-more
		// that must fail with the network toast. The spinner must then be stopped, not left
		// running.
		backend.stop();
		ptr.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
		ptr.setRefreshing();
		until(() -> "网络异常，请稍后重试".equals(lastToast()));
		assertFalse(ptr.isRefreshing());
	}

	@Test
	public void aCollectedPageAppearsInCollections() throws Exception {
		loginMe();
		final String url = backend.store.table("news").get(0).getString("url");
		// Counts answers from the slow picture host that is passed as the share photo.
		java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
		WebViewActivity web = open(WebViewActivity.class, intent(WebViewActivity.class).putExtra("url", url)
				.putExtra("photo", slowPicture(1500, answered)));
		// sharing with a photo from a slow host: the tap returns at once, the photo comes in behind it
		long tapped = System.currentTimeMillis();
		web.findViewById(R.id.web_weixin_friend).performClick();
		// The tap must return well within the 1500 passed to slowPicture, so the photo fetch
		// cannot be on the click's thread.
		assertTrue(System.currentTimeMillis() - tapped < 1000);
		// Waits until the slow request has been answered before the next steps.
		until(() -> answered.get() == 1);
		// the menu opens on the first tap of 分享 and closes once the page is collected
		web.findViewById(R.id.btn_action).performClick();
		assertEquals(View.VISIBLE, web.findViewById(R.id.menu_panel).getVisibility());
		web.findViewById(R.id.btn_collect).performClick();
		assertEquals(View.GONE, web.findViewById(R.id.menu_panel).getVisibility());
		// Collecting the page must add exactly one collects row.
		until(() -> backend.store.table("collects").size() == 1);
		final CollectActivity page = open(CollectActivity.class, null);
		until(() -> texts(page).contains(backend.store.table("news").get(0).getString("title")));
		ListView list = (ListView) ((PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		// Tapping the collected item must reopen its URL, launched for a result.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(url, open.getStringExtra("url"));
	}

	@Test
	public void eventsAreAgreedAndDeletedAndTheCountFalls() throws Exception {
		loginMe();
		for (int n = 0; n < 2; n++) {
			backend.store.insert("events", "event_id", new JSONObject().put("owner_id", Integer.parseInt(me.userId))
					.put("type", 1).put("text", "事项" + n).put("user_name", "李四").put("status", 0));
		}
		// The pending-event counter is a static field, preset to match the two unagreed events.
		NavigateActivity.undo_event_count = 2;
		final EventActivity page = open(EventActivity.class, null);
		final ListView list = (ListView) ((PullToRefreshBase<?>) page.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		until(() -> list.getCount() == 2 && texts(page).contains("事项1"));
		// The list shows the newest first, so row 0 is the second inserted event, index 1 in the
		// table. Agreeing sets its status to 1 and lowers the counter from 2 to 1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_agree).performClick();
		final JSONObject first = backend.store.table("events").get(1);
		until(() -> first.getInt("status") == 1);
		assertEquals(1, NavigateActivity.undo_event_count);

		// Long-pressing row 1 opens a confirmation, and its negative button carries the deletion.
		// Both the table and the list must fall to one event.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> backend.store.table("events").size() == 1 && list.getCount() == 1);
	}

	@Test
	public void messagesRouteByTypeAndTheBadgeFallsAsTheyAreRead() throws Exception {
		loginMe();
		JSONObject li = member("13800000002", "李四");
		int my = Integer.parseInt(me.userId);
		// Shown newest first, the list reads 3, 10, 8, 13, 4, 5 and then six type 1. Row 0 (type
		// 3) opens the sender's profile, rows 1 to 3 (types 10, 8, 13) open the screens in opens,
		// row 4 is type 4 and row 5 is type 5.
		int[] types = { 1, 1, 1, 1, 1, 1, 5, 4, 13, 8, 10, 3 }; // listed newest first
		for (int t : types) {
			backend.store.insert("messages", "message_id", new JSONObject().put("user_id", my).put("type", t)
					.put("from_user_id", li.getInt("user_id")).put("object_id", 55).put("title", "消息" + t).put("status", 0));
		}
		final MainActivity main = open(MainActivity.class, null);
		final TextView badge = (TextView) main.findViewById(R.id.msg_count);
		// All 12 messages are unread, so the badge on the main screen starts at 12.
		until(() -> "12".equals(badge.getText().toString()));
		main.findViewById(R.id.tab_management).performClick();
		// The message tab's activity is hosted in the main screen under the id "2".
		final MessageActivity tab = (MessageActivity) main.getLocalActivityManager().getActivity("2");
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) tab.findViewById(R.id.list_recommend);
		final ListView list = (ListView) ptr.getRefreshableView();
		until(() -> list.getCount() == 10);
		Class<?>[] opens = { UserInfoActivity.class, BookCourseActivity.class, CreateChallengeActivity.class, NetRankActivity.class };
		for (int n = 0; n < 4; n++) {
			list.performItemClick(null, n, 0);
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(opens[n].getName(), i.getComponent().getClassName());
			// Only the friend-request row passes the sender's user_id. The other three launches
			// carry none.
			assertEquals(n == 0 ? li.getString("user_id") : null, i.getStringExtra("user_id"));
		}
		// Opening four messages marks them read, so 12 - 4 = 8 are left unread in the store and on
		// the badge.
		until(() -> backend.store.where("messages", "status", 0).size() == 8 && "8".equals(badge.getText().toString()));

		// Accepting the type 3 request must create a friends row for me and set that message's
		// status to 2.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_yes).performClick(); // accept the friend
		until(() -> backend.store.where("friends", "user_id", my).size() == 1 && "操作成功！".equals(lastToast()));
		assertEquals(2, backend.store.find("messages", "type", 3).getInt("status"));
		// Declining the type 4 message sets its status to 3.
		list.getAdapter().getView(4, null, list).findViewById(R.id.btn_no).performClick(); // decline an application
		until(() -> backend.store.find("messages", "type", 4).getInt("status") == 3);
		// Accepting the type 5 invitation joins me to team 55, the message's object_id, as the
		// only team_members row.
		list.getAdapter().getView(5, null, list).findViewById(R.id.btn_yes).performClick(); // accept a team's invitation
		until(() -> backend.store.find("team_members", "user_id", my).getInt("team_id") == 55);
		assertEquals(1, backend.store.table("team_members").size());

		pull(ptr, true);
		until(() -> list.getCount() == 12);
		// Index 11 is the oldest message, shown only after the pull-up. Deleting it leaves 11 rows
		// in the store.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 11, 0);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> backend.store.table("messages").size() == 11 && "删除成功！".equals(lastToast()));
		// back to the tab after paging: the first page again, no row twice
		android.app.Instrumentation ins = new android.app.Instrumentation();
		ins.callActivityOnPause(tab);
		ins.callActivityOnResume(tab);
		until(() -> list.getCount() == 10);

		// Read-all clears every unread message, and the badge is hidden rather than showing 0.
		tab.findViewById(R.id.btn_action).performClick(); // read all
		until(() -> backend.store.where("messages", "status", 0).isEmpty() && badge.getVisibility() == View.GONE);

		// The feedback dialog's input is found by walking its view tree. After it is sent and the
		// looper is idled, reopening the dialog must show the earlier text after a colon.
		tab.findViewById(R.id.feed_back).performClick();
		EditText input = find(dialog().getWindow().getDecorView(), EditText.class);
		input.setText("很好用");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		tab.findViewById(R.id.feed_back).performClick();
		assertTrue(texts(dialog().getWindow()).contains(":很好用"));
	}

	@Test
	public void messagesPageOnAfterTheTabComesBack() throws Exception {
		loginMe();
		int my = Integer.parseInt(me.userId);
		for (int n = 0; n < 12; n++) {
			// Twelve read messages, enough for one full page of 10 plus 2 more.
			backend.store.insert("messages", "message_id", new JSONObject().put("user_id", my).put("type", 1).put("title", "消息" + n).put("status", 1));
		}
		Instrumentation ins = new Instrumentation();
		final MessageActivity tab = open(MessageActivity.class, null);
		final PullToRefreshBase<?> ptr = (PullToRefreshBase<?>) tab.findViewById(R.id.list_recommend);
		final ListView list = (ListView) ptr.getRefreshableView();
		until(() -> list.getCount() == 10);
		pull(ptr, true);
		until(() -> list.getCount() == 12);
		ins.callActivityOnPause(tab);
		ins.callActivityOnResume(tab);
		// The resume reload must bring the list back to a first page of 10.
		until(() -> list.getCount() == 10);
		// a full first page again: the next page can still be pulled up
		assertEquals(StateModeInfo.Mode.BOTH, ptr.getMode());
	}

	@Test
	public void threeTabPageCopiesAndCollectsTheShownTab() throws Exception {
		loginMe();
		String base = backend.base() + "/web/";
		Intent i = intent(DoubleWebViewActivity.class);
		// Each of the three tabs gets its own url1 to url3 and title1 to title3 extra.
		for (int n = 1; n <= 3; n++) {
			i.putExtra("url" + n, base + "tab" + n).putExtra("title" + n, "页" + n);
		}
		java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
		final DoubleWebViewActivity page = open(DoubleWebViewActivity.class, i.putExtra("photo", slowPicture(1500, answered)));
		// sharing with a photo from a slow host: the tap returns at once, the photo comes in behind it
		long tapped = System.currentTimeMillis();
		page.findViewById(R.id.web_weixin_friend).performClick();
		assertTrue(System.currentTimeMillis() - tapped < 1000);
		until(() -> answered.get() == 1);
		assertTrue(texts(page).contains("页1\n") && texts(page).contains("页3"));
		// tab 2 loads a second after the screen opens; copying it before then copies nothing
		page.findViewById(R.id.tab2).performClick();
		page.findViewById(R.id.btn_action).performClick();
		page.findViewById(R.id.web_copy).performClick();
		// clip() would read "null" if nothing had been copied, so "" means copying tab 2 before
		// its load ran put an empty string on the clipboard.
		assertEquals("", clip());
		// Advances the main looper's clock past tab 2's delayed load.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		page.findViewById(R.id.tab2).performClick();
		assertEquals("页2", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		page.findViewById(R.id.web_copy).performClick();
		assertEquals(base + "tab2", clip());
		// Collecting records the shown tab's link, tab 2's URL, rather than the first tab's.
		page.findViewById(R.id.btn_collect).performClick();
		until(() -> backend.store.table("collects").size() == 1);
		assertEquals(base + "tab2", backend.store.table("collects").get(0).getString("link"));
	}

	@Test
	public void paymentsStayUnpaidAndShowInTheHistory() throws Exception {
		loginMe();
		final PayHistoryActivity empty = open(PayHistoryActivity.class, null);
		// With no orders yet, the history page shows its empty view.
		until(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

		final RegistPayActivity pay = open(RegistPayActivity.class, null);
		until(() -> texts(pay).contains("￥200.00") && texts(pay).contains("未支付"));
		// Without the payment client installed, the tap only shows the install toast. The order it
		// created stays at status 0, and the user's member_status stays 0 (optInt also gives 0
		// when the field is absent).
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals("请先安装微信客户端", lastToast());
		JSONObject order = backend.store.table("orders").get(0);
		assertEquals(0, order.getInt("status"));
		assertEquals(0, row(me.userId).optInt("member_status"));

		// The unpaid order still appears in the history, and the empty view is hidden.
		final PayHistoryActivity history = open(PayHistoryActivity.class, null);
		final ListView list = (ListView) history.findViewById(R.id.listview);
		until(() -> list.getCount() == 1);
		assertEquals(View.GONE, history.findViewById(R.id.tv_empty).getVisibility());

		// The ad page shows its title extra and loads the url extra in its WebView.
		PayMentAdActivity ad = open(PayMentAdActivity.class, intent(PayMentAdActivity.class)
				.putExtra("url", backend.base() + "/web/pay").putExtra("title", "会员特惠"));
		assertTrue(texts(ad).contains("会员特惠"));
		assertEquals(backend.base() + "/web/pay", shadowOf((android.webkit.WebView) ad.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * Depth-first search of the view tree that returns the first view that is an instance of cls,
	 * starting with view itself, or null if there is none. The loop condition checks ViewGroup on
	 * every pass, so a leaf view skips the loop.
	 */
	private static <T> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			T found = find(((android.view.ViewGroup) view).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
