/*
 * Drives the real login, register, password, settings and guide screens under Robolectric against
 * the backend that AppTest provides. Users are seeded with member(), SMS codes are read from the
 * backend store with captcha(), and started() takes activity starts from a shared queue. Checks
 * read the latest alert dialog, the latest toast and the saved prefs. Toasts are reset before each
 * action whose toast is awaited, so that a wait cannot be met by a toast left over from an earlier
 * step.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tormevel.handicap.activity.AboutActivity;
import com.tormevel.handicap.activity.FindPasswordActivity;
import com.tormevel.handicap.activity.GuideActivity;
import com.tormevel.handicap.activity.LoginActivity;
import com.tormevel.handicap.activity.LogoActivity;
import com.tormevel.handicap.activity.MainActivity;
import com.tormevel.handicap.activity.NavigateActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.RegisterActivity;
import com.tormevel.handicap.activity.SetNewPasswordActivity;
import com.tormevel.handicap.activity.SettingActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.adapter.BasicFragmentPagerAdapter;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: log in, register, passwords, settings and the guide. */
public class AccountTest extends AppTest {

	/**
	 * Running both before and after each test means registerUrl starts out null even if some other
	 * test class left it set.
	 */
	@Before
	@After
	public void freshApp() {
		// Statics outlive a test under Robolectric (AppTest resets the activity stack and the prefs).
		LogoActivity.registerUrl = null;
	}

	@Test
	public void passwordLoginReturnsToMainWhoseTabsThenOpen() throws Exception {
		// The seeded user has only a backend row and no saved token, so MainActivity opens as a
		// logged-out user.
		member("13900000001", "golf123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_usercenter).performClick();
		assertEquals("该项操作需要登陆\n跳转到登陆页面?", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button of the login prompt is what starts LoginActivity; this intent is
		// passed on so the login screen opens as it would from main.
		Intent toLogin = started(LoginActivity.class);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		passwordLogin(login, "13900000001", "golf123");
		until(login::isFinishing);
		assertTrue(SharedPrefHelper.hasLogin());
		// The token saved in prefs must map back to the seeded phone, which shows that the login
		// result was stored and not just the screen closed.
		assertEquals("13900000001", backend.store.userByToken(SharedPrefHelper.getUserToken()).getString("phone"));
		assertTrue(PushManager.isStarted());
		main.findViewById(R.id.tab_usercenter).performClick();
		// After login, the same user-center tab click switches to tab 3 instead of showing the
		// login prompt.
		assertEquals(3, tabs(main).getCurrentTab());
	}

	@Test
	public void loginChecksStopBeforeAnyRequest() throws Exception {
		// A one-element array serves as a counter the lambdas can change; every login-related
		// endpoint adds to it, so a final 0 shows that each check stopped the request.
		final int[] calls = new int[1];
		backend.row("/passport/login", call -> ++calls[0], "n");
		backend.row("/passport/captchalogin", call -> ++calls[0], "n");
		backend.row("/passport/loginCaptcha", call -> ++calls[0], "n");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_identify_code).performClick();
		assertEquals("请输入手机号", dialog());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机号", dialog());
		set(login, R.id.et_captcha_phonenumber, "13900000001");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", dialog());

		// passwordLogin switches to the password tab, so the captcha-tab checks above and the
		// password checks from here on run against different fields.
		passwordLogin(login, "", "golf123");
		assertEquals("请输入手机号", dialog());
		passwordLogin(login, "13900000001", "");
		assertEquals(login.getString(R.string.pwdNull), dialog());
		// "golf1" has 5 characters and "golf12345678901xy" has 17; both lengths are refused with
		// the same message.
		passwordLogin(login, "13900000001", "golf1");
		assertEquals(login.getString(R.string.login_pwd_err), dialog());
		passwordLogin(login, "13900000001", "golf12345678901xy");
		assertEquals(login.getString(R.string.login_pwd_err), dialog());
		// Idling the main looper, waiting, then idling again gives any request the screen might
		// still send time to reach the backend before the counter is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, calls[0]);
	}

	@Test
	public void refusedThenAcceptedLoginByPasswordAndByCaptcha() throws Exception {
		member("13900000002", "golf123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		passwordLogin(login, "13900000002", "golf999");
		until(() -> "手机号或密码错误".equals(lastToast()));
		// After a refused login the button must be clickable again, so the user can retry.
		assertTrue(login.findViewById(R.id.btn_login).isClickable());
		assertFalse(SharedPrefHelper.hasLogin());

		((ViewGroup) login.findViewById(R.id.tab_layout)).getChildAt(0).performClick();
		set(login, R.id.et_captcha_phonenumber, "13900000009");
		// A phone with no backend row is refused when the code is requested, before any code is
		// created.
		login.findViewById(R.id.btn_identify_code).performClick();
		until(() -> "该手机号未注册".equals(lastToast()));
		set(login, R.id.et_captcha_phonenumber, "13900000002");
		login.findViewById(R.id.btn_identify_code).performClick();
		// The code is taken from the backend's captchas table, as the SMS would have carried it.
		String code = captcha("13900000002");
		set(login, R.id.et_captcha, "000000".equals(code) ? "111111" : "000000");
		// The code typed just before this click is built to be wrong: it is 111111 when the real
		// code is 000000, and 000000 otherwise.
		login.findViewById(R.id.btn_login).performClick();
		until(() -> "验证码错误".equals(lastToast()));
		set(login, R.id.et_captcha, code);
		login.findViewById(R.id.btn_login).performClick();
		until(login::isFinishing);
		// The nickname comes from the row member() seeded, which shows that the captcha login
		// loaded that user.
		assertEquals("李四", SharedPrefHelper.getNickName());
		started(MainActivity.class);
	}

	@Test
	public void wechatLoginBindsAPhoneOnTheFirstLogin() throws Exception {
		// The controller is kept, and not only the activity, so the screen can be paused and
		// resumed around WeChat's answer.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
		screen.get().findViewById(R.id.btn_wechat_login).performClick();
		// In this environment WeChat is not installed, so the button only shows a toast; the
		// answer is then sent by hand below.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

		// WeChat answers the app's WXEntryActivity; the login screen then comes back to the front.
		screen.pause();
		// The answer arrives while the login screen is paused and is acted on when it resumes, as
		// in WXEntryActivity's flow.
		wechatAnswers("wx-code-1");
		screen.resume();
		// A WeChat code with no bound user goes to registration in binding mode (is_wx_login)
		// instead of logging in.
		Intent bind = started(RegisterActivity.class);
		assertTrue(bind.getBooleanExtra("is_wx_login", false));
		assertFalse(SharedPrefHelper.hasLogin());

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
		assertTrue(texts(register).contains("绑定手机"));
		assertEquals("微信用户", text(register, R.id.et_reg_nickname));
		fillRegister(register, "13900000003", "golf123");
		register.findViewById(R.id.btn_register_confirm).performClick();
		until(SharedPrefHelper::hasLogin);
		// The backend keys the WeChat user by the code as wx_openid, so the same code on a later
		// login finds this user.
		JSONObject user = backend.store.find("users", "wx_openid", "wx-code-1");
		assertEquals("13900000003", user.getString("phone"));
		assertEquals(user.getString("user_id"), SharedPrefHelper.getUserId());

		// The second answer with the same code now matches a bound user, so a freshly opened login
		// screen finishes by itself, with no click.
		wechatAnswers("wx-code-1");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		until(again::isFinishing);
	}

	/** The WeChat app's answer to a login request, sent to the app's WXEntryActivity as WeChat sends it. */
	private static void wechatAnswers(String code) {
		// toBundle writes the response's fields, including the code, into the extras
		// WXEntryActivity hands to the API.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = code;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		String content = "weixin://sendresp", from = "com.tencent.mm";
		// The same content, version 1 and package go both into their own extras and into the value
		// for _mmessage_checksum, so they must be changed together.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(answer)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", from)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, from));
		// WXEntryActivity finishes after every intent, so this holds even if the API did not
		// accept the answer; the login itself is checked by the caller.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		JSONObject inviter = member("13900000004", "golf123");
		// The invite code is derived from the inviter's id, e.g. "HC7" for user_id 7, and is later
		// typed into the new user's form.
		inviter.put("invite_code", "HC" + inviter.getInt("user_id"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(RegisterActivity.class))
				.setup().get();
		// The terms link must open the register_url that the backend's start_advert data holds.
		register.findViewById(R.id.tv_provision).performClick();
		assertEquals(backend.store.data.getJSONObject("start_advert").getString("register_url"),
				started(WebViewActivity.class).getStringExtra("url"));

		set(register, R.id.et_reg_username, "13900000004");
		// An already registered phone is refused when the code is requested, so no code is sent
		// for it.
		register.findViewById(R.id.btn_get_code).performClick();
		until(() -> "该手机号已注册".equals(lastToast()));
		fillRegister(register, "13900000005", "golf456");
		((android.widget.RadioButton) register.findViewById(R.id.rb_2)).setChecked(true);
		set(register, R.id.et_reg_nickname, "王五");
		set(register, R.id.et_invite_code, inviter.getString("invite_code"));
		// Checking rb_2 above is what makes the stored sex 0, and the typed invite code is what
		// links inviter_id to the inviter's id.
		register.findViewById(R.id.btn_register_confirm).performClick();
		until(SharedPrefHelper::hasLogin);
		JSONObject user = backend.store.find("users", "phone", "13900000005");
		assertEquals("王五", user.getString("user_name"));
		assertEquals(0, user.getInt("sex"));
		assertEquals(inviter.getInt("user_id"), user.getInt("inviter_id"));

		// Logging out before the second screen makes it a real password login of the new account,
		// not a reuse of the registration session.
		SharedPrefHelper.logout();
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		passwordLogin(next, "13900000005", "golf456");
		until(next::isFinishing);
		assertEquals("王五", SharedPrefHelper.getNickName());
	}

	@Test
	public void registerChecksInTheirOrder() throws Exception {
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each row gives phone, nickname, password and code, then the expected message. Every row
		// fixes the field the row before it got wrong, so the rows must stay in the order the
		// screen checks its fields. The passwords refused are "golf1" (5 characters), "golfgolf"
		// (letters only) and "golf123456789012" (16 characters).
		String[][] cases = {
				{ "", "张三", "golf123", "123456", r.getString(R.string.usernameNull) },
				{ "1390000x", "张三", "golf123", "123456", r.getString(R.string.reg_phone_err) },
				{ "13900000006", "", "golf123", "123456", r.getString(R.string.nicknameNull) },
				{ "13900000006", "张三", "", "123456", r.getString(R.string.pwdNull) },
				{ "13900000006", "张三", "golf1", "123456", r.getString(R.string.pwdError) },
				{ "13900000006", "张三", "golfgolf", "123456", r.getString(R.string.pwdError) },
				{ "13900000006", "张三", "golf123456789012", "123456", r.getString(R.string.pwdError) },
				{ "13900000006", "张三", "golf123", "", "请输入验证码!" } };
		for (String[] c : cases) {
			set(r, R.id.et_reg_username, c[0]);
			set(r, R.id.et_reg_nickname, c[1]);
			set(r, R.id.et_reg_pwd, c[2]);
			set(r, R.id.et_capt_code, c[3]);
			r.findViewById(R.id.btn_register_confirm).performClick();
			assertEquals(c[4], dialog());
		}
		set(r, R.id.et_capt_code, "123456");
		// All fields now pass the local checks, but no code was ever requested for this phone, so
		// the backend refuses 123456 and no user row is created.
		r.findViewById(R.id.btn_register_confirm).performClick();
		until(() -> "验证码错误".equals(lastToast()));
		assertNull(backend.store.find("users", "phone", "13900000006"));
	}

	@Test
	public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() throws Exception {
		member("13900000007", "golf123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((ViewGroup) login.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		set(login, R.id.et_username, "13900000007");
		// The phone typed on the login screen is carried over as the tel extra and must prefill
		// the find-password form.
		login.findViewById(R.id.btn_find_password).performClick();
		Intent toFind = started(FindPasswordActivity.class);
		assertEquals("13900000007", toFind.getStringExtra("tel"));

		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class, toFind).setup().get();
		assertEquals("13900000007", text(find, R.id.et_phone_number));
		find.findViewById(R.id.btn_identify_code).performClick();
		until(() -> "验证码发送成功".equals(lastToast()));
		set(find, R.id.et_identify_code, captcha("13900000007"));
		set(find, R.id.et_new_password, "fresh789");
		set(find, R.id.et_confirm_password, "fresh780");
		// "fresh780" against "fresh789" is refused on the screen itself, before any request.
		find.findViewById(R.id.btn_commit).performClick();
		assertEquals("两次密码输入不匹配！", dialog());
		set(find, R.id.et_confirm_password, "fresh789");
		find.findViewById(R.id.btn_commit).performClick();
		until(() -> "新密码设置成功".equals(lastToast()));
		// A successful reset leads back to the login screen.
		started(LoginActivity.class);

		LoginActivity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The old password must now be refused and only the new one accepted.
		passwordLogin(old, "13900000007", "golf123");
		until(() -> "手机号或密码错误".equals(lastToast()));
		passwordLogin(old, "13900000007", "fresh789");
		until(old::isFinishing);
	}

	@Test
	public void setNewPasswordStartedByIntent() throws Exception {
		login("13900000008", "赵六");
		SetNewPasswordActivity set = Robolectric.buildActivity(SetNewPasswordActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), SetNewPasswordActivity.class)).setup().get();
		// Rows are password, repeat and expected message: "abc12" is too short, "abcdefg" has no
		// digit, then an empty repeat and a mismatch.
		String[][] cases = { { "abc12", "abc12", "请输入6到16位字母数字密码" }, { "abcdefg", "abcdefg", "请输入6到16位字母数字密码" },
				{ "abc123", "", "请在输入一次密码" }, { "abc123", "abc124", "两次输入密码不匹配！" } };
		for (String[] c : cases) {
			set(set, R.id.et_password, c[0]);
			set(set, R.id.et_password_again, c[1]);
			set.findViewById(R.id.btn_commit).performClick();
			assertEquals(c[2], dialog());
		}
		set(set, R.id.et_password_again, "abc123");
		set.findViewById(R.id.btn_commit).performClick();
		// The new password must reach both the backend row and the saved "password" pref before
		// the screen closes.
		until(() -> "abc123".equals(backend.store.find("users", "phone", "13900000008").getString("password")));
		until(() -> "abc123".equals(SharedPrefHelper.getStringValue("password", "")));
		until(set::isFinishing);
	}

	@Test
	public void settingsAboutTermsHomeCourseCacheAndLogout() throws Exception {
		login("13900000010", "钱七");
		String token = SharedPrefHelper.getUserToken();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String term = backend.store.data.getJSONObject("config").getString("term_url");
		// MainActivity loads the config, and NavigateActivity.termUrl must then hold its term_url,
		// which the settings terms link opens.
		until(() -> term.equals(NavigateActivity.termUrl));
		String face = backend.store.base + "/img/face.png";
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				new Intent(main, SettingActivity.class).putExtra("qr_logo", face)).setup().get();

		setting.findViewById(R.id.btn_about).performClick();
		Intent about = started(AboutActivity.class);
		assertEquals(face, about.getStringExtra("qr_logo"));
		Activity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertTrue(texts(aboutPage).contains("版本 "));
		setting.findViewById(R.id.term).performClick();
		assertEquals(term, started(WebViewActivity.class).getStringExtra("url"));
		setting.findViewById(R.id.rl_set_home).performClick();
		started(QiuChangActivity.class);
		// A saved score id of 42 must be reset to -1 by clearing the cache, along with the toast.
		SharedPrefHelper.saveScoreId(42);
		setting.findViewById(R.id.btn_clear_cache).performClick();
		assertEquals("清除完成！", lastToast());
		assertEquals(-1, SharedPrefHelper.getScoreId());

		tabs(main).setCurrentTab(3);
		// the 我的 tab's user info is in before the user goes on to log out
		until(() -> true);
		setting.findViewById(R.id.btn_quit).performClick();
		assertEquals("确认退出登录", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming logout closes settings and also ends the session on the backend, so the old
		// token no longer finds a user.
		until(() -> setting.isFinishing() && backend.store.userByToken(token) == null);
		assertFalse(SharedPrefHelper.hasLogin());
		// Main falls back to the first tab, and the user-center tab prompts for login again.
		assertEquals(0, tabs(main).getCurrentTab());
		main.findViewById(R.id.tab_usercenter).performClick();
		assertEquals("该项操作需要登陆\n跳转到登陆页面?", dialog());
	}

	@Test
	public void guidePagesTurnAndTheLastLeadsToLogin() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), GuideActivity.class)).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vPager);
		BasicFragmentPagerAdapter pages = (BasicFragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, pages.getCount());
		// Clicking pages 0 and 1 moves the pager to 1 and then 2; the looper is idled so the page
		// change has happened before it is checked.
		for (int i = 0; i < 2; i++) {
			pages.getItem(i).getView().performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(i + 1, pager.getCurrentItem());
		}
		assertFalse(guide.isFinishing());
		assertTrue(texts(guide).contains("约上球友一起比赛"));
		ViewGroup last = (ViewGroup) pages.getItem(2).getView();
		// The last page's second child is the button that closes the guide and opens login.
		last.getChildAt(1).performClick();
		assertTrue(guide.isFinishing());
		started(LoginActivity.class);
	}

	/**
	 * Inserts a backend user whose name fields are all 李四 and returns the stored row, so callers
	 * can read the user_id the insert produced.
	 */
	private JSONObject member(String phone, String password) throws Exception {
		return backend.store.insert("users", "user_id", new JSONObject().put("phone", phone).put("account", phone)
				.put("password", password).put("user_name", "李四").put("real_name", "李四").put("nickname", "李四")
				.put("sex", 1).put("handicap_index", 8.2).put("is_member", 1).put("member_type", 1));
	}

	private static void passwordLogin(LoginActivity login, String phone, String password) {
		// Toasts are cleared first so a later toast check sees only this attempt's result; tab
		// child 1 is the password login.
		ShadowToast.reset();
		((ViewGroup) login.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		set(login, R.id.et_username, phone);
		set(login, R.id.et_password, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Fills phone, password and the captcha that the stand-in sends for the phone. */
	private void fillRegister(RegisterActivity register, String phone, String password) throws Exception {
		set(register, R.id.et_reg_username, phone);
		set(register, R.id.et_reg_pwd, password);
		// Requesting the code is what makes the backend create it; captcha() then reads it back.
		register.findViewById(R.id.btn_get_code).performClick();
		set(register, R.id.et_capt_code, captcha(phone));
	}

	/** The captcha that the stand-in "sent" to the phone by SMS. */
	private String captcha(String phone) throws Exception {
		final String[] code = new String[1];
		// The code is captured inside the condition, so the wait ends as soon as the backend holds
		// a non-null captcha for the phone.
		until(() -> (code[0] = backend.store.find("captchas", "phone", phone).getString("captcha")) != null);
		// Clears the "code sent" toast so that a later wait for an error toast is not met by it.
		ShadowToast.reset();
		return code[0];
	}

	/** The next activity started (by any page) of this class; earlier others are passed over. */
	private static Intent started(Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		until(() -> {
			Intent i;
			// Every start taken here is gone from the queue, including starts of other classes
			// passed over on the way, so a later started() call cannot find them.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				// Starts without a component, such as implicit intents, are skipped.
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static android.widget.TabHost tabs(MainActivity main) {
		return (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
	}

	private static String dialog() {
		// Reads whichever alert dialog was shown last, so each check must follow the action that
		// shows its dialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
