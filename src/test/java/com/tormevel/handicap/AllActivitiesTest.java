/*
 * Builds every activity of the app once, each with the extras its callers pass, and gathers all
 * failures into one assertion instead of stopping at the first. setUp fills the saved login, the
 * picked photo and the game controllers that some screens read at start. Cases are added with c()
 * into an ordered map, so screens are built in the order listed. Before building, the map's class
 * names are compared with the activities the package manager reports, both ways, so an activity
 * missing from either side is reported too.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.tormevel.handicap.activity.*;
import com.tormevel.handicap.activity.competion.*;
import com.tormevel.handicap.activity.competion.multi.*;
import com.tormevel.handicap.activity.game.*;
import com.tormevel.handicap.activity.golf.*;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.qrcode.QRScannerActivity;
import com.tormevel.handicap.wxapi.WXEntryActivity;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.SharedPrefHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Opens every activity with the extras its real callers pass, and checks that the table and the
 * manifest name the same activities.
 */
@RunWith(RobolectricTestRunner.class)
public class AllActivitiesTest {

	/** Nothing listens here: every server call and image load fails at once, on this machine. */
	private static final String HOST = "http://127.0.0.1:9";

	/**
	 * The server is never reached, so this user, saved through saveLogInInfo, is the only profile
	 * the screens see; its image URLs point at HOST and so fail as well.
	 */
	private static final String USER_JSON = "{\"user_id\":\"1001\",\"user_name\":\"小明\",\"real_name\":\"王小明\","
			+ "\"english_name\":\"Ming Wang\",\"sex\":1,\"city\":\"北京\",\"province\":\"北京\",\"phone\":\"13800138000\","
			+ "\"headurl\":\"" + HOST + "/face/1001.jpg\",\"large_headurl\":\"" + HOST + "/face/1001_l.jpg\","
			+ "\"identity_type\":\"身份证\",\"identity_number\":\"110101199001011234\",\"address\":\"北京市朝阳区\","
			+ "\"zip_code\":\"100020\",\"is_member\":1,\"birthday\":\"1990-01-01\",\"member_type\":1,\"handicap_index\":12.4,"
			+ "\"card_no\":\"CGA100100\",\"invalid_date\":\"2026-12-31\",\"update_date\":\"2025-05-01\",\"invite_code\":\"AB12CD\","
			+ "\"handicap\":\"12.4\",\"handicap_t\":\"13\",\"handicap_d\":\"12\",\"course_id1\":101,\"course_id2\":102,"
			+ "\"course_name1\":\"华彬庄园高尔夫球场\",\"course_name2\":\"北京高尔夫俱乐部\",\"admin\":0,\"full_info\":1,"
			+ "\"clothes_size\":\"L\",\"shoe_size\":\"42\",\"duan_level\":\"业余三段\",\"profession\":\"工程师\","
			+ "\"duan_url\":\"" + HOST + "/duan/3.png\",\"member_status\":1}";

	/** A course as the server lists it (Course.dataStr), with one group of holes and its tees. */
	private static final String COURSE_JSON = "{\"course_id\":101,\"course_name\":\"华彬庄园高尔夫球场\",\"assess_cup_number\":18,"
			+ "\"longitude\":116.25,\"latitude\":40.22,\"is_home\":1,\"logo_url\":\"" + HOST + "/course/101.png\","
			+ "\"large_logo_url\":\"" + HOST + "/course/101_l.png\",\"link_url\":\"" + HOST + "/course/101\","
			+ "\"share_url\":\"" + HOST + "/course/101/share\",\"adv_url\":\"\",\"has_promotions\":1,\"course_rating\":4,"
			+ "\"price\":\"680\",\"sell_price\":\"580\",\"score_description\":\"计分\",\"cup_group_list\":[{\"cup_group_id\":1,"
			+ "\"cup_group_name\":\"A场\",\"tee_info_list\":[{\"tee_id\":1,\"tee_name\":\"蓝T\",\"course_rating\":72.1,"
			+ "\"slope_rating\":128},{\"tee_id\":2,\"tee_name\":\"白T\",\"course_rating\":70.3,\"slope_rating\":122}]}]}";

	private static final String TEAM_JSON = "{\"team_id\":7,\"team_name\":\"北京精英球队\",\"description\":\"周末约球\","
			+ "\"province\":\"北京\",\"city\":\"北京\",\"creator_id\":1001,\"team_logo_id\":11,\"team_logo\":\"" + HOST
			+ "/team/7.png\",\"background_url_id\":12,\"background_url\":\"" + HOST + "/team/7_bg.png\","
			+ "\"created_date\":\"2024-03-01\",\"is_open\":1,\"is_member\":1,\"member_count\":12,\"is_admin\":1,"
			+ "\"seq_id\":1,\"is_top\":0,\"credit\":100,\"handicap_view\":\"1\"}";

	private static final String CARD_INFO = "打球日期：2025-05-01\n球场名称：华彬庄园高尔夫球场\n分场名称：A场\n发球台：蓝T";

	private Application app;
	private User user;
	/**
	 * Keyed by class and kept in insertion order: screens are built in the order c() was called,
	 * and adding a class twice replaces its intent but keeps its first place.
	 */
	private final Map<Class<? extends Activity>, Intent> cases = new LinkedHashMap<Class<? extends Activity>, Intent>();

	@Before
	public void setUp() throws Exception {
		System.setProperty("handicap.server", HOST + "/v1");
		app = RuntimeEnvironment.getApplication();
		// The parsed user is also passed below as a "data" extra, where b() stores it as a
		// Serializable.
		user = User.parse(new JSONObject(USER_JSON));
		SharedPrefHelper.setUserToken("token-1001");
		SharedPrefHelper.saveLogInInfo(user);
		// One photo already picked, as when PhotoActivity is opened from a thumbnail.
		Bimp.bmp.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Bimp.photoids.add("9001");
		// The score-input screens take their game from the controllers, set as MessageActivity does.
		CompetionController.release();
		CompetionController.getInstance().gameId = 3001;
		GameCompetionController.release();
		GameCompetionController.getInstance().gameId = 3002;
		// HandicapComputActivity fills the shared PK game (course and group) before HoleInputActivity.
		GameController.getInstance().course = Course.prase(new JSONObject(COURSE_JSON));
		// The course holds one cup group, so groupIndex 0 picks A场 with its two tees.
		GameController.getInstance().selectGroup = GameController.getInstance().getGroups();
		GameController.getInstance().groupIndex = 0;
	}

	@Test
	public void everyActivityOpens() throws Exception {
		TeamInfo team = TeamInfo.prase(new JSONObject(TEAM_JSON));
		// First, before any other screen can reset the controllers set in setUp.
		c(CompetionInputActivity.class);
		c(GameCompetionInputActivity.class);

		// c() returns the stored intent itself, so the action and category added here are the ones
		// used when LogoActivity is built.
		c(LogoActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		c(GuideActivity.class);
		c(LoginActivity.class);
		c(RegisterActivity.class, "nick_name", "小明", "is_wx_login", true);
		c(FindPasswordActivity.class, "type", "tel", "tel", "13800138000");
		c(SetNewPasswordActivity.class);
		c(SetPortraitActivity.class);
		c(MainActivity.class);
		c(NavigateActivity.class);
		c(MessageActivity.class);
		c(UserCenterActivity.class);
		c(ScoreHistoryActivity.class, "index", 1);
		c(MainTabActivity.class);
		c(BaseActivity.class);
		c(AboutActivity.class, "qr_logo", user.face);
		c(SettingActivity.class, "qr_logo", user.face);
		c(QrCodeActivity.class, "qr_logo", user.face);
		c(QRScannerActivity.class);
		c(WXEntryActivity.class);
		c(CommonQrCodeActivity.class, "qr_code", team.team_logo, "content", "handicap://teampage?team_id=7",
				"tips", "扫一扫,赶快加入我的球队吧!");
		c(BigPhotoActivity.class, "photo_url", user.duanUrl);
		c(PhotoActivity.class, "ID", 0);
		c(PickHeadPhotoActivity.class, "pick_app", 1, "is_crop", true);
		c(SelectPhotoActivity.class, "count", 1, "total", 9);
		c(VideoRecordActivity.class);
		// The User object goes into the bundle through putSerializable; a class that were not
		// Serializable would fail in b() while the cases are being added.
		c(EditUserInfoActivity.class, "data", user);
		c(UserInfoActivity.class, "user_id", "1002");
		c(AllUserActivity.class);
		c(AddFriendActivity.class);
		c(FriendActivity.class);
		c(SearchUserActivity.class, "is_main", false);
		c(InviteActivity.class);
		c(InviteCodeActivity.class);
		c(CollectActivity.class);
		c(EventActivity.class);
		c(CardActivity.class);
		c(PayHistoryActivity.class);
		c(RegistPayActivity.class);
		c(PayMentAdActivity.class, "url", HOST + "/member/silver", "title", "银卡会员权益");
		c(WebViewActivity.class, "url", HOST + "/user/credit", "title", "我的积分");
		c(DoubleWebViewActivity.class);
		c(CheckPwdActivity.class);
		c(MainRankActivity.class);
		c(NetRankActivity.class);
		c(NetScoreRankActivity.class);
		c(RankLikeActivity.class, "user_id", 1002, "user_name", "李四", "is_net_rank", true);
		c(HandicapComputActivity.class);
		c(AchievementInputActivity.class);
		c(TotalScoreActivity.class, "date_played", "2025-05-01", "course_id", 101, "cup_group_id", 1,
				"tee_name", "蓝T", "slope_rating", 128, "course_rating", 72.1);
		// holes() returns a JSON string, so "data" arrives as a string extra, not a list.
		c(ScoreDetailActivity.class, "data", holes(), "score_id", 5001, "course_name", "华彬庄园高尔夫球场",
				"course_id", 101, "global_score", 86, "card_info", CARD_INFO);
		c(ScoreDetailWebViewActivity.class, "url", HOST + "/score/5001", "score_id", 5001, "from_history", true,
				"photo_url", HOST + "/score/5001.jpg", "date_played", "2025-05-01");
		c(HoleInputActivity.class);
		c(HoleHistoryActivity.class, "url", HOST + "/pk/4001", "game_id", 4001);
		c(HoleDetailActivity.class, "game_id", 4001);
		c(CourseActivity.class);
		c(CourseListActivity.class);
		c(CourseScoreActivity.class);
		c(QiuChangActivity.class, "action", "select");
		c(QiuChangCircleActivity.class, "course_id", 101, "group_name", "华彬庄园高尔夫球场");
		c(CourseDetailWebViewActivity.class, "course", COURSE_JSON);
		c(CoursMapActivity.class, "course", COURSE_JSON);
		c(CourseCommentActivity.class, "course_id", 101, "course_name", "华彬庄园高尔夫球场");
		c(UserCourseCircleActivity.class, "user_id", "1002", "user_name", "李四");
		c(FriendsCircleActivity.class, "group_id", 7, "group_type", 3, "group_name", team.team_name);
		c(PublishedActivity.class, "group_id", 7, "group_type", 3, "check_open", true);

		c(MainCompetionActivity.class);
		c(TeamCompetionActivity.class);
		c(YongCompetionListActivity.class);
		c(MyChallengeActivity.class);
		c(CompetionListActivity.class, "tab_index", 4);
		c(CompetionRankListActivity.class, "url", HOST + "/game/3001", "title", "周末杯", "game_id", 3001,
				"group_id", 31, "feed_count", 2, "content", "比赛时间:2025-05-01", "is_recorder", 1, "record_type", 0);
		c(AddPartenerActivity.class, "from", "competion", "limit", 4);
		c(ImportPartenerActivity.class, "team_id", 7, "team_name", team.team_name, "from", "round");
		c(CupGroupActivity.class);
		c(AjustGroupActivity.class, "game_id", 3001);
		c(AllGroupListActivity.class, "game_id", 3001, "from_check", true);
		c(GroupListActivity.class, "game_id", 3001);
		c(GroupScoreActivity.class, "game_id", 3001);
		c(CreateMultiCompetionActivity.class, "game_id", 3003);
		c(RoundListActivity.class, "game_id", 3003, "game_type", 1);
		c(CreateRoundActivity.class, "round_id", 61, "round_name", "第一轮", "game_type", 1);
		c(RoundCupGroupActivity.class);
		c(GameListActivity.class);
		c(CreateGameActivity.class);
		c(GameCupGroupActivity.class);
		c(GameCompetionRankListActivity.class, "url", HOST + "/game/3002", "title", "周末比洞赛", "game_id", 3002,
				"group_id", 32, "feed_count", 1, "content", "比赛时间:2025-05-01", "is_recorder", 1, "record_type", 0);

		c(GolfTeamActivity.class);
		c(GolfTeamSearchResultActivity.class, "is_import", true, "from", "round");
		c(TeamCircleActivity.class, "team", team);
		c(MyGolfTeamDetailActivity.class, "team", team);
		c(CreateGolfTeamActivity.class, "team", team);
		c(RegisterGolfTeamActivity.class);
		c(TeamMenberActivity.class, "team_id", 7, "is_my_team", true, "is_member", 1, "is_admin", 1);
		c(InviteUserActivity.class, "team_id", 7);
		c(BookCourseActivity.class, "book_id", 8001, "is_edit", true);
		c(MyBookListActivity.class);
		c(CreateChallengeActivity.class, "challenge_id", 7001, "is_edit", true);

		List<String> failures = new ArrayList<String>();
		// Read before the loop: building an activity adds it to the package manager.
		Set<String> registered = new HashSet<String>();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			registered.add(info.name);
		}
		Set<String> inTable = new HashSet<String>();
		for (Class<? extends Activity> cls : cases.keySet()) {
			inTable.add(cls.getName());
			// Both sides are fully qualified class names, so a class and a manifest entry match
			// only if the package names match too.
			if (!registered.contains(cls.getName())) {
				failures.add(cls.getSimpleName() + ": not in the manifest");
			}
		}
		for (String name : registered) {
			if (!inTable.contains(name)) {
				failures.add(name + ": in the manifest but has no case here");
			}
		}

		for (Map.Entry<Class<? extends Activity>, Intent> e : cases.entrySet()) {
			ActivityController<?> controller;
			try {
				// setup() runs the usual lifecycle up to a visible screen; any throwable from it,
				// errors included, becomes one failure line and the loop goes on to the next
				// screen.
				controller = Robolectric.buildActivity(e.getKey(), e.getValue()).setup();
			} catch (Throwable t) {
				failures.add(e.getKey().getSimpleName() + ": " + why(t));
				continue;
			}
			try {
				// Only to keep one screen's leftovers out of the next; closing is not under test.
				controller.pause().stop().destroy();
			} catch (Throwable ignored) {
			}
		}
		// The message starts with the failure count and lists one line per activity.
		assertTrue(failures.size() + " failed:\n" + String.join("\n", failures), failures.isEmpty());
	}

	/** Adds a case: an intent for cls with the extras given as key/value pairs (none: no extras). */
	private Intent c(Class<? extends Activity> cls, Object... kv) {
		Intent intent = new Intent(app, cls);
		if (kv.length > 0) {
			intent.putExtras(b(kv));
		}
		cases.put(cls, intent);
		return intent;
	}

	private static Bundle b(Object... kv) {
		Bundle b = new Bundle();
		// Values are read in key/value pairs, so an odd number of arguments fails on kv[i + 1].
		// Integer, Boolean, Double and String get their typed put; anything else, a Long or a
		// Float included, is cast to Serializable and fails if it is not one.
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof Integer) {
				b.putInt(k, (Integer) v);
			} else if (v instanceof Boolean) {
				b.putBoolean(k, (Boolean) v);
			} else if (v instanceof Double) {
				b.putDouble(k, (Double) v);
			} else if (v instanceof String) {
				b.putString(k, (String) v);
			} else {
				b.putSerializable(k, (Serializable) v);
			}
		}
		return b;
	}

	/** score_cup_list of an 18-hole card as /score/create answers it. */
	private static String holes() throws Exception {
		int[] par = {4, 4, 3, 5, 4, 4, 3, 4, 5, 4, 3, 4, 5, 4, 4, 3, 4, 5};
		JSONArray list = new JSONArray();
		for (int i = 0; i < par.length; i++) {
			list.put(new JSONObject().put("cup", i + 1).put("par", par[i]).put("score", 0).put("score_id", 5001)
					.put("yards", par[i] * 95).put("game_score", 0));
		}
		return list.toString();
	}

	/** The exception, its root cause and the app frame that raised it. */
	private static String why(Throwable t) {
		Throwable root = t;
		// The walk stops at a cause that returns itself, so a self-referencing chain cannot loop
		// forever.
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		String at = "";
		for (StackTraceElement f : root.getStackTrace()) {
			// Only the first frame from the app's own package is named, which is usually the
			// screen code that threw, not a framework frame.
			if (f.getClassName().startsWith("com.tormevel.")) {
				at = " at " + f;
				break;
			}
		}
		// When there is no cause the exception is shown once; otherwise the top exception and its
		// root are shown joined by an arrow.
		return (root == t ? t.toString() : t + " <- " + root) + at;
	}
}
