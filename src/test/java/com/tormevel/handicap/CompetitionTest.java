/*
 * Drives the competition screens under Robolectric against the test backend that AppTest starts.
 * Users, games and members are seeded straight into backend.store tables; activities are then
 * opened and clicked, and the outcome is checked in the CompetionController singleton's fields or
 * in rows the app wrote back to the store. The singleton carries course, seats, gameId and groupNo
 * from one screen to the next, so tests set its fields before opening the screen that reads them.
 * Started activities never launch by themselves: started() pops the next intent, and each test
 * either builds the activity from it or feeds back a result. Server replies are awaited through
 * AppTest.until.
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
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.CheckPwdActivity;
import com.tormevel.handicap.activity.FriendsCircleActivity;
import com.tormevel.handicap.activity.PickHeadPhotoActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.SearchUserActivity;
import com.tormevel.handicap.activity.competion.*;
import com.tormevel.handicap.adapter.competion.DragAdapter;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.DragGrid;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Competitions: set-up, grouping, scoring, groups, recorders, scoring password, lists, rank page, same-group PK. */
public class CompetitionTest extends AppTest {
	/**
	 * Store rows of the seeded players; me is the logged-in user, read back from the store because
	 * login() returns a User bean, not the row.
	 */
	private JSONObject me, li, wang, sun;
	/**
	 * Phone counter for user(): it is pre-incremented, so the first extra player gets 13900000001,
	 * and card_no reuses that same value because it is read after the increment.
	 */
	private long phone = 13900000000L;

	/**
	 * JUnit runs AppTest.startBackend before this, so the backend and the cleared preferences
	 * already exist when login() writes its token.
	 */
	@Before
	public void players() throws Exception {
		CompetionController.release();
		// Seeds 张三 with handicap index 12.4, which the stroke figures in
		// partnerStrokesAfterDeleteAndCourseChange depend on.
		login("13800000001", "张三");
		me = backend.store.find("users", "phone", "13800000001");
		li = user("李四", 1);
		wang = user("王五", 1);
		sun = user("孙八", 1);
	}

	/**
	 * Inserts a player with handicap index 10.0 and no password, and returns the stored row, whose
	 * user_id the tests read.
	 */
	private JSONObject user(String name, int sex) throws Exception {
		return backend.store.insert("users", "user_id", new JSONObject().put("phone", "" + (++phone)).put("user_name", name)
				.put("real_name", name).put("sex", sex).put("handicap_index", 10.0).put("card_no", "C" + phone));
	}

	/**
	 * The seeded course row as a JSON string, in the form QiuChangActivity hands back in its
	 * "course" extra; 102 is the one-group 东场 course and 101 the course with two groups.
	 */
	private String course(int id) {
		return backend.store.find("courses", "course_id", id).toString();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views are attached and
	 * clickable at once.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Consumes the next started intent, so a second call sees the one after it; when nothing was
	 * started, getNextStartedActivity returns null and the check fails with a NullPointerException
	 * rather than an assertion.
	 */
	private static Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * In these dialogs the confirming action sits on the negative button, as the deletes and
	 * creates asserted after each call show; the idle then runs whatever the click posted to the
	 * main thread.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks row i of the latest list dialog, e.g. a photo source, a tee or an open type.
	 */
	private static void pickItem(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	/** Stands in for SearchUserActivity's pick, with the extras it returns. */
	private static void picked(Activity a, JSONObject u) {
		Intent pick = started(a, SearchUserActivity.class);
		// The picker must be opened in its non-main mode for the result extras below to be read
		// back.
		assertFalse(pick.getBooleanExtra("is_main", true));
		// The handicap index is always 10.0f here, whatever the row holds; gender comes from the
		// row's sex.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("user_id", u.optString("user_id"))
				.putExtra("user_name", u.optString("real_name")).putExtra("handicap_index", 10.0f).putExtra("gender", u.optInt("sex")));
	}

	/** Stands in for PickHeadPhotoActivity: a cropped picture file. */
	private static void photoPicked(Activity a) throws Exception {
		Intent pick = started(a, PickHeadPhotoActivity.class);
		// A real 8x8 PNG is written to the cache directory because the screen reads the file at
		// the returned path and uploads it.
		File f = new File(a.getCacheDir(), "crop.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", f.getPath()));
	}

	/** A player as AddPartenerActivity hands him to the controller. */
	private static HoleUser seat(JSONObject u) {
		// Mirrors the fields the add-partner screen fills; the handicap comes from the row, so me
		// gives 12.4 and user() players give 10.0.
		HoleUser h = new HoleUser();
		h.userId = u.optString("user_id");
		h.userName = u.optString("real_name");
		h.gender = u.optInt("sex");
		h.handicapIndex = u.optDouble("handicap_index");
		return h;
	}

	private static ListView pull(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
	}

	/**
	 * Data rows only: an adapter holding 12 entries with one header and one footer counts 10.
	 */
	private static int count(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The texts of a list's rows as its adapter draws them. */
	private static String rows(ListView lv) {
		// Walks every adapter position, headers and footers included, with fresh views from
		// getView(i, null, …), so it shows what the adapter draws, not what is on screen.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			collect(lv.getAdapter().getView(i, null, lv), out);
		}
		return out.toString();
	}

	/**
	 * Unlike AppTest's collect, this one ignores visibility and keeps empty texts untrimmed, so
	 * one row's fields appear as adjacent lines such as "王五\n第3组\n".
	 */
	private static void collect(View v, StringBuilder out) {
		if (v instanceof android.widget.TextView) {
			out.append(((android.widget.TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			collect(((android.view.ViewGroup) v).getChildAt(i), out);
		}
	}

	/**
	 * A member row as the backend stores it, with a fixed tee (蓝T, 72.1/130) and handicap index
	 * 10.0 regardless of the player's own row.
	 */
	private JSONObject seat(JSONObject u, int groupNo, int recorder) throws Exception {
		return new JSONObject().put("user_id", u.optString("user_id")).put("user_name", u.optString("real_name")).put("group_no", groupNo)
				.put("is_recorder", recorder).put("handicap_index", 10.0).put("tee_name", "蓝T").put("course_rating", 72.1).put("slope_rating", 130);
	}

	/** A game on 华彬庄园 A+B场 kept as the stand-in keeps created ones. */
	private int game(String name, int creator, int open, JSONObject... seats) throws Exception {
		// Every seeded game is on course 101, cup group 11, and is marked as a differential game.
		JSONObject g = backend.store.insert("handicap_games", "game_id", new JSONObject().put("creator_id", creator).put("course_id", 101)
				.put("course_name", "华彬庄园高尔夫球场").put("cup_group_id", 11).put("cup_group_name", "A+B场").put("game_name", name)
				.put("date_played", "2026-12-14").put("is_open", open).put("status", 1).put("is_diff_game", 1));
		int id = g.getInt("game_id");
		// Set after the insert because they derive from the id it assigns: group_id equals the
		// game id, and record_password is 100000 + id, so game 3 gets "100003", the value
		// scoringPassword types; link_url is the backend's rank page for the game.
		g.put("group_id", id).put("record_password", "" + (100000 + id)).put("link_url", backend.base() + "/web/competition/" + id);
		for (JSONObject s : seats) {
			// Member rows are added to the table directly, without insert, so they get no
			// generated key; game_id is put onto the caller's seat object.
			backend.store.table("handicap_game_members").add(s.put("game_id", id));
		}
		return id;
	}

	private JSONObject member(int gameId, JSONObject u) {
		// Linear scan of the game's members by user_id string; null when the player is no longer
		// in the game, which the tests assert with assertNull.
		for (JSONObject m : backend.store.where("handicap_game_members", "game_id", gameId)) {
			if (m.optString("user_id").equals(u.optString("user_id"))) {
				return m;
			}
		}
		return null;
	}

	/** A controller as MainCompetionActivity leaves it for the grouping screen. */
	private CompetionController controller(JSONObject... users) throws Exception {
		// Only groupIndex 0 is chosen, so the first cup group of course 101 is used;
		// initGroupItems then lays the added players into five-seat groups.
		CompetionController c = CompetionController.getInstance();
		c.course = Course.prase(new JSONObject(course(101)));
		c.selectGroup = c.getGroups();
		c.groupIndex = 0;
		c.datePlayed = "2026-12-14";
		c.gameName = "周末杯";
		for (JSONObject u : users) {
			c.addUser(seat(u));
		}
		c.initGroupItems();
		return c;
	}

	@Test
	public void setUpCompetition() throws Exception {
		// The flow starts from the home screen's create button so that MainCompetionActivity gets
		// the intent the app itself builds.
		com.tormevel.handicap.activity.MainActivity home = open(com.tormevel.handicap.activity.MainActivity.class, null);
		home.findViewById(R.id.create_game).performClick();
		org.robolectric.android.controller.ActivityController<MainCompetionActivity> mc
				= Robolectric.buildActivity(MainCompetionActivity.class, started(home, MainCompetionActivity.class)).setup();
		MainCompetionActivity main = mc.get();
		CompetionController c = CompetionController.getInstance();
		main.findViewById(R.id.select_course).performClick();
		Intent pick = started(main, QiuChangActivity.class);
		assertEquals("select", pick.getStringExtra("action"));
		// With one-group course 102, the group is chosen without a dialog (groupIndex 0) and the
		// logged-in user heads the partner list.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("course", course(102)));
		assertEquals(0, c.groupIndex);
		assertEquals("张三", c.mListItem.get(0).userName);
		assertTrue(texts(main).contains("东场"));

		main.findViewById(R.id.btn_add_partner).performClick();
		Intent addIntent = started(main, AddPartenerActivity.class);
		// The set-up screen is paused and stopped so the add screen runs in the foreground, as on
		// a device; restart and resume later redraw the partner list.
		mc.pause().stop();
		AddPartenerActivity add = open(AddPartenerActivity.class, addIntent);
		// The first listing must finish before the search, otherwise its late reply could
		// overwrite the search result.
		until(() -> count(pull(add)) > 0); // its first list, before the search, as a user would wait
		((EditText) add.findViewById(R.id.et_search)).setText("李四");
		add.findViewById(R.id.btn_search).performClick();
		ListView found = pull(add);
		until(() -> count(found) > 0);
		// The first data row sits after the headers; inviting it brings the count to two, 张三 plus
		// 李四.
		found.getAdapter().getView(found.getHeaderViewsCount(), null, found).findViewById(R.id.btn_invite).performClick();
		assertEquals("已选(2)人", ((android.widget.TextView) add.findViewById(R.id.tv_title)).getText().toString());
		// Called directly to add a player who is not a member, by name, sex and phone; the screen
		// then finishes, leaving 赵六 third in the list.
		add.onResult("赵六", 1, "13700000001");
		until(() -> add.isFinishing());
		assertEquals("赵六", c.mListItem.get(2).userName);

		backend.store.insert("teams", "team_id", new JSONObject().put("team_name", "周末球队"));
		// Reads the team id back as the last row of the teams table.
		int team = backend.store.table("teams").get(backend.store.table("teams").size() - 1).getInt("team_id");
		backend.store.table("team_members").add(new JSONObject().put("team_id", team).put("user_id", wang.getInt("user_id")).put("status", 1));
		// Only status-1 members are imported, so 王五 joins and 孙八 does not, bringing the list to
		// four.
		backend.store.table("team_members").add(new JSONObject().put("team_id", team).put("user_id", sun.getInt("user_id")).put("status", 0));
		ImportPartenerActivity imp = open(ImportPartenerActivity.class, new Intent().putExtra("team_id", team)
				.putExtra("team_name", "周末球队").putExtra("from", "competion"));
		until(() -> c.mListItem.size() == 4);
		assertEquals("王五", c.mListItem.get(3).userName);
		imp.findViewById(R.id.btn_action).performClick();
		assertTrue(imp.isFinishing());
		assertFalse(main.isFinishing());
		mc.restart().resume();
		assertTrue(rows((ListView) main.findViewById(R.id.parter_list)).contains("王五"));

		main.findViewById(R.id.game_logo).performClick();
		// Item 1 chooses the option that opens PickHeadPhotoActivity; the logo is uploaded once
		// mLogoId turns positive.
		pickItem(1);
		photoPicked(main);
		until(() -> c.mLogoId > 0);

		((EditText) main.findViewById(R.id.et_game_name)).setText("周末杯");
		main.findViewById(R.id.btn_input).performClick();
		started(main, CupGroupActivity.class);
		// Seats follow list order, so the fourth player takes seat index 3, the last before the
		// caddie seat.
		assertEquals("王五", c.mGroupItem.get(3).userName);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void partnerSearchAfterNextPageStartsAtFirstPage() throws Exception {
		// Ten extra players plus the four from players() make 14 users: a first page of 10, and
		// more after the next page.
		for (int i = 0; i < 10; i++) {
			user("球友" + i, 1);
		}
		AddPartenerActivity add = open(AddPartenerActivity.class, new Intent().putExtra("from", "competion"));
		until(() -> count(pull(add)) == 10);
		// The pull-up callback is fired through the private listener field, without a gesture;
		// null is passed as the view.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((OnRefreshListener<ListView>) f.get(add.findViewById(R.id.pull_refresh_list_weibo))).onPullUpToRefresh(null);
		until(() -> count(pull(add)) > 10);
		((EditText) add.findViewById(R.id.et_search)).setText("李四");
		add.findViewById(R.id.btn_search).performClick();
		// Exactly one row shows that the search restarted at page one instead of continuing from
		// page two.
		until(() -> count(pull(add)) == 1);
	}

	@Test
	public void openTypeKeptWhenFormReopens() throws Exception {
		ActivityController<MainCompetionActivity> mc = Robolectric.buildActivity(MainCompetionActivity.class).setup();
		MainCompetionActivity main = mc.get();
		main.findViewById(R.id.select_course).performClick();
		shadowOf(main).receiveResult(started(main, QiuChangActivity.class), Activity.RESULT_OK, new Intent().putExtra("course", course(101)));
		main.findViewById(R.id.open_type).performClick();
		// Item 0 is 不公开, which the controller keeps as openType 0.
		pickItem(0);
		assertEquals("不公开", ((TextView) main.findViewById(R.id.tv_open_type)).getText().toString());
		// The controller singleton is not released here, so the reopened form reads the kept open
		// type from it.
		mc.pause().stop().destroy(); // the form is saved and left
		MainCompetionActivity again = open(MainCompetionActivity.class, null);
		assertEquals("不公开", ((TextView) again.findViewById(R.id.tv_open_type)).getText().toString());
		assertEquals(0, CompetionController.getInstance().openType);
	}

	/** Strokes given on the set-up screen's partner list, row by row. */
	private static String strokes(ListView lv) {
		// Data rows only; the name and stroke texts are taken exactly as the views hold them,
		// joined as name=strokes.
		StringBuilder out = new StringBuilder();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			out.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.tv_score)).getText()).append(' ');
		}
		return out.toString().trim();
	}

	@Test
	public void partnerStrokesAfterDeleteAndCourseChange() throws Exception {
		ActivityController<MainCompetionActivity> mc = Robolectric.buildActivity(MainCompetionActivity.class).setup();
		MainCompetionActivity main = mc.get();
		CompetionController c = CompetionController.getInstance();
		main.findViewById(R.id.select_course).performClick();
		shadowOf(main).receiveResult(started(main, QiuChangActivity.class), Activity.RESULT_OK, new Intent().putExtra("course", course(102)));
		HoleUser low = seat(li);
		// Lowered so 李四 becomes the lowest player; strokes are differences from the lowest playing
		// handicap: 87 − 75 = 12 and 84 − 75 = 9, and after deleting 李四, 87 − 84 = 3.
		low.handicapIndex = 2.0;
		c.addUser(low);
		c.addUser(seat(wang));
		// The players were added straight to the controller, so a pause and resume is needed to
		// redraw the list with them.
		mc.pause().resume();
		ListView lv = (ListView) main.findViewById(R.id.parter_list);
		// 东场 蓝T 73.0/128: 张三 12.4 gives 87, 李四 2.0 gives 75, 王五 10.0 gives 84.
		assertEquals("张三/=12 李四/null=0 王五/null=9", strokes(lv));
		// Deleting the lowest: strokes count from the new lowest (王五 84).
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv).findViewById(R.id.btn_delete).performClick();
		assertEquals("张三/=3 王五/null=0", strokes(lv));

		// Another course with two groups: no group is chosen yet, so its tees are not offered.
		main.findViewById(R.id.select_course).performClick();
		shadowOf(main).receiveResult(started(main, QiuChangActivity.class), Activity.RESULT_OK, new Intent().putExtra("course", course(101)));
		// The same dialog before and after the tap proves that the tee tap opened none.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.ll_tee_name).performClick();
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void groupPlayersAndCreate() throws Exception {
		// Five players: four fill seats 0–3 of group 1, seat 4 is the caddie's, and 钱七 opens group
		// 2 at seat 5.
		CompetionController c = controller(me, li, wang, user("赵六", 2), user("钱七", 1));
		CupGroupActivity cg = open(CupGroupActivity.class, null);
		DragGrid grid = (DragGrid) cg.findViewById(R.id.userGridView);
		DragAdapter adapter = (DragAdapter) grid.getAdapter();
		// on screen each group is a row of five seats beside its label
		screen(cg);
		android.view.ViewGroup labels = (android.view.ViewGroup) cg.findViewById(R.id.group_index);
		assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(4).getTop());
		assertEquals(grid.getChildAt(5).getTop(), labels.getChildAt(1).getTop());
		// replace the player of a filled seat, then a men's tee
		grid.performItemClick(null, 1, 0);
		picked(cg, sun);
		pickItem(0);
		assertEquals("孙八", c.mGroupItem.get(1).userName);
		assertEquals(5, c.mListItem.size()); // 孙八 takes 李四's place, listed once
		assertEquals(sun.optString("user_id"), c.mGroupItem.get(1).userId);
		assertEquals(c.course.cupGroupModelList.get(0).mTeeList.get(0).teeName, c.mGroupItem.get(1).teeInfo.teeName);
		// delete 钱七 (group 2): the empty group 2 stays as the trailing one
		adapter.getView(5, null, grid).findViewById(R.id.icon_delete).performClick();
		confirm();
		assertEquals(10, c.mGroupItem.size());
		// drag 赵六 onto the caddie seat
		adapter.setDragName(3);
		adapter.exchange(3, 4);
		adapter.swapItem(3, 4);
		assertEquals("赵六", c.mGroupItem.get(4).userName);

		cg.findViewById(R.id.btn_action).performClick();
		confirm();
		until(() -> backend.store.table("handicap_games").size() == 1);
		int id = backend.store.table("handicap_games").get(0).getInt("game_id");
		assertEquals("周末杯", backend.store.table("handicap_games").get(0).getString("game_name"));
		// The first seated player is stored as the recorder; 李四, replaced earlier, is not stored
		// at all.
		assertEquals(1, member(id, me).getInt("is_recorder"));
		assertEquals(1, member(id, sun).getInt("group_no"));
		assertEquals(c.mGroupItem.get(1).teeInfo.teeName, member(id, sun).getString("tee_name"));
		assertNull(member(id, li));
		// The move to scoring happens only after the create call answers, so its start is awaited.
		until(() -> shadowOf(cg).peekNextStartedActivity() != null);
		started(cg, CompetionInputActivity.class);
	}

	@Test
	public void scoreGroup() throws Exception {
		// Two players in group 1 and 王五 in group 2; with groupNo 1 only the first two rows are
		// listed.
		int id = game("周末杯", me.getInt("user_id"), 1, seat(me, 1, 1), seat(li, 1, 0), seat(wang, 2, 1));
		CompetionController.getInstance().gameId = id;
		CompetionController.getInstance().groupNo = 1;
		CompetionInputActivity input = open(CompetionInputActivity.class, null);
		ListView rows = (ListView) input.findViewById(R.id.listView1);
		until(() -> rows.getCount() == 2);
		View mine = rows.getChildAt(0);
		assertTrue(texts(input).contains("72"));
		// Both the first hole cell and the total cell of the second row must lie inside the
		// laid-out window.
		assertTrue(onScreen(rows.getChildAt(1).findViewById(R.id.item01)) && onScreen(rows.getChildAt(1).findViewById(R.id.itemTotal)));
		// Tapping 张三's hole-1 cell opens the keypad; key 1 is saved at once as a total of 1.
		mine.findViewById(R.id.item01).performClick();
		input.findViewById(R.id.input_1).performClick();
		until(() -> member(id, me).optInt("total_count") == 1);
		input.findViewById(R.id.input_2).performClick(); // 12, focus moves down to 李四
		until(() -> member(id, me).optInt("total_count") == 12 && member(id, me).optInt("net_count") == 0);
		input.findViewById(R.id.input_5).performClick();
		until(() -> member(id, li).optInt("total_count") == 5 && member(id, li).optInt("net_count") == -7);
		mine.findViewById(R.id.item01).performClick();
		// Retyping replaces the whole 12, so hole 1 ends as 4, not as a longer number.
		input.findViewById(R.id.input_4).performClick(); // a score of 12 is retyped
		until(() -> member(id, me).getJSONArray("cup_list").getJSONObject(0).getInt("score") == 4);
		// swiped to later holes, a tapped cell shows its score under its hole as the keypad comes up
		input.findViewById(R.id.input_hide).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View head = input.findViewById(R.id.horizontalScrollView1);
		head.scrollTo(300, 0);
		rows.getChildAt(1).findViewById(R.id.item07).performClick();
		input.findViewById(R.id.input_6).performClick();
		// Index 6 of cup_list is hole 7, the cell tapped above.
		until(() -> member(id, li).getJSONArray("cup_list").getJSONObject(6).getInt("score") == 6);
		assertEquals(head.getScrollX(), rows.getChildAt(1).findViewById(R.id.listHorizontalScrol).getScrollX());
		assertEquals("6", ((android.widget.TextView) rows.getChildAt(1).findViewById(R.id.item07).findViewById(R.id.tv_score)).getText().toString());
		input.findViewById(R.id.btn_action).performClick();
		until(() -> "保存成功!".equals(lastToast()));
		input.findViewById(R.id.btn_to_score).performClick();
		// the rank page: by net (张三 4 - 12, 李四 11 - 12), then the player without strokes
		Intent ranks = started(input, CompetionRankListActivity.class);
		assertEquals(id, ranks.getIntExtra("group_id", 0)); // the game's feed circle, for 直播比赛
		String rank = page(ranks.getStringExtra("url"));
		// The page text is passed as the failure message so a mismatch shows what the page held.
		assertTrue(rank, rank.startsWith("周末杯 成绩排名\n") && rank.contains("1 张三 1 4 4 -8\n2 李四 1 5 6 11 -1\n3 王五 2 0 0\n"));
	}

	@Test
	public void groupsOfAGame() throws Exception {
		int id = game("周末杯", me.getInt("user_id"), 1, seat(me, 1, 1), seat(li, 1, 0), seat(wang, 3, 1));
		// Set to an unrelated 7 so the later 3 proves that the row tap wrote it.
		CompetionController.getInstance().groupNo = 7;
		GroupListActivity list = open(GroupListActivity.class, new Intent().putExtra("game_id", id));
		ListView lv = pull(list);
		until(() -> rows(lv).contains("张三,李四"));
		// Header offset plus two picks the row whose tap sets groupNo to 3, the group seeded for
		// 王五.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 2, 0);
		started(list, CompetionInputActivity.class);
		assertEquals(3, CompetionController.getInstance().groupNo);
		list.findViewById(R.id.btn_action).performClick();
		GroupScoreActivity score = open(GroupScoreActivity.class, started(list, GroupScoreActivity.class));
		ListView table = (ListView) score.findViewById(R.id.listView1);
		until(() -> rows(table).contains("王五"));
		// Name and group label are adjacent texts in the drawn row.
		assertTrue(rows(table).contains("王五\n第3组\n"));
		assertTrue(onScreen(table.getChildAt(2).findViewById(R.id.item01)));

		AllGroupListActivity all = open(AllGroupListActivity.class, new Intent().putExtra("game_id", id));
		ListView allRows = pull(all);
		until(() -> rows(allRows).contains("第3组") && rows(allRows).contains("王五"));
		all.findViewById(R.id.btn_set_admin).performClick();
		picked(all, li);
		until(() -> "设置管理员成功!".equals(lastToast()));
		// get(0) is the only seeded game; setting the admin stores the picked user's id on it.
		assertEquals(li.optString("user_id"), backend.store.table("handicap_games").get(0).getString("admin_id"));
		all.findViewById(R.id.btn_set_recorder).performClick();
		assertEquals(id, started(all, AjustGroupActivity.class).getIntExtra("game_id", 0));
	}

	@Test
	public void adjustRecorders() throws Exception {
		JSONObject caddie = user("球童", 2);
		// Group 1 holds five seats with the caddie flag on the fifth; 王五 is group 2's recorder.
		int id = game("周末杯", me.getInt("user_id"), 1, seat(me, 1, 1), seat(li, 1, 0), seat(user("赵六", 1), 1, 0),
				seat(user("钱七", 1), 1, 0), seat(caddie, 1, 0).put("is_caddie", 1), seat(wang, 2, 1));
		AjustGroupActivity adjust = open(AjustGroupActivity.class, new Intent().putExtra("game_id", id));
		DragGrid grid = (DragGrid) adjust.findViewById(R.id.userGridView);
		// 15 seats: two groups of five plus the trailing empty group.
		until(() -> grid.getAdapter().getCount() == 15);
		grid.performItemClick(null, 1, 0);
		picked(adjust, sun);
		pickItem(0);
		// Seat 6 is group 2's empty second seat; picking 王五, who already sits in seat 5, must be
		// refused with a toast.
		grid.performItemClick(null, 6, 0);
		picked(adjust, wang);
		assertEquals("该用户已经被选!", lastToast());
		adjust.findViewById(R.id.btn_action).performClick();
		confirm();
		until(() -> "调整成功!".equals(lastToast()));
		assertNull(member(id, li));
		assertEquals(1, member(id, sun).getInt("group_no"));
		assertEquals("孙八", member(id, sun).getString("user_name"));
		assertEquals(2, member(id, wang).getInt("group_no"));
		assertEquals(1, member(id, wang).getInt("is_recorder"));
		// The caddie keeps both flag and group after the save.
		assertEquals(1, member(id, caddie).getInt("is_caddie"));
		assertEquals(1, member(id, caddie).getInt("group_no"));
	}

	@Test
	public void adjustRecordersKeepsALoneEmptyGroup() throws Exception {
		JSONObject zhao = user("赵六", 1), qian = user("钱七", 1);
		int id = game("周末杯", me.getInt("user_id"), 1, seat(me, 1, 1), seat(li, 2, 1), seat(wang, 3, 1), seat(zhao, 4, 1),
				seat(qian, 5, 1), seat(sun, 6, 1));
		AjustGroupActivity adjust = open(AjustGroupActivity.class, new Intent().putExtra("game_id", id));
		DragGrid grid = (DragGrid) adjust.findViewById(R.id.userGridView);
		// 35 seats: six one-player groups of five plus the trailing empty group.
		until(() -> grid.getAdapter().getCount() == 35);
		DragAdapter adapter = (DragAdapter) grid.getAdapter();
		// empty groups 2 and 5, then 3: groups 2 and 3 fold into one, group 5 stays
		for (int seat : new int[] { 5, 20, 10 }) {
			adapter.getView(seat, null, grid).findViewById(R.id.icon_delete).performClick();
			confirm();
		}
		assertEquals(30, grid.getAdapter().getCount());
		adjust.findViewById(R.id.btn_action).performClick();
		confirm();
		until(() -> "调整成功!".equals(lastToast()));
		// Saved groups are 张三, empty, 赵六, empty, 孙八, so the kept empty groups still take group
		// numbers: 赵六 becomes 3 and 孙八 5.
		assertEquals(3, member(id, zhao).getInt("group_no"));
		assertEquals(5, member(id, sun).getInt("group_no"));
	}

	@Test
	public void scoringPassword() throws Exception {
		// The game is created by 李四, and the logged-in user records group 2.
		int id = game("周末杯", li.getInt("user_id"), 1, seat(li, 1, 1), seat(me, 2, 1));
		CheckPwdActivity check = open(CheckPwdActivity.class, null);
		until(() -> rows((ListView) check.findViewById(R.id.listview)).contains("周末杯"));
		((ListView) check.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		started(check, CompetionInputActivity.class);
		// Choosing a game from the list sets groupNo to the logged-in user's group.
		assertEquals(2, CompetionController.getInstance().groupNo);
		((EditText) check.findViewById(R.id.et_check)).setText("999");
		check.findViewById(R.id.btn_check).performClick();
		until(() -> "口令错误".equals(lastToast()));
		((EditText) check.findViewById(R.id.et_check)).setText("" + (100000 + id));
		check.findViewById(R.id.btn_check).performClick();
		until(() -> shadowOf(check).peekNextStartedActivity() != null);
		AllGroupListActivity groups = open(AllGroupListActivity.class, started(check, AllGroupListActivity.class));
		// The admin button is hidden here; the logged-in user is not this game's creator.
		assertEquals(View.GONE, groups.findViewById(R.id.btn_set_admin).getVisibility());
		until(() -> rows(pull(groups)).contains("李四"));
	}

	@Test
	public void competitionLists() throws Exception {
		// One own game, 21 public games of 李四 and one private one.
		int mine = game("周末杯", me.getInt("user_id"), 1, seat(me, 1, 1));
		for (int i = 0; i < 21; i++) {
			game("公开赛" + i, li.getInt("user_id"), 1, seat(li, 1, 1));
		}
		game("私密赛", li.getInt("user_id"), 0, seat(li, 1, 1));
		CompetionController.getInstance().groupNo = 2;
		CompetionListActivity list = open(CompetionListActivity.class, null);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_weibo);
		ListView lv = pull.getRefreshableView();
		// The first page holds 20 rows.
		until(() -> count(lv) == 20);
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((com.tormevel.handicap.widget.pulltofresh.OnRefreshListener) f.get(pull)).onPullUpToRefresh(pull);
		// 22 rows after the next page: the 21 public games and the own one; the private game is
		// never listed.
		until(() -> count(lv) == 22);
		assertEquals(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH, pull.getMode());
		list.findViewById(R.id.tab5).performClick();
		// Tab 5 narrows the list to one game.
		until(() -> count(lv) == 1);
		list.findViewById(R.id.tab1).performClick();
		until(() -> count(lv) == 20);
		// typed fast: the reply to 周 comes in after the search for 周日 went out, and is dropped
		EditText search = (EditText) list.findViewById(R.id.et_search);
		search.setText("周");
		search.append("日");
		until(() -> pull.getMode() == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH && count(lv) == 0);
		((EditText) list.findViewById(R.id.et_search)).setText("周末");
		until(() -> count(lv) == 1);
		int row = lv.getHeaderViewsCount();
		View item = lv.getAdapter().getView(row, null, lv);
		assertEquals("记分", ((android.widget.TextView) item.findViewById(R.id.btn_to_score)).getText().toString());
		item.findViewById(R.id.btn_to_score).performClick();
		started(list, CompetionInputActivity.class);
		assertEquals(mine, CompetionController.getInstance().gameId);
		// Scoring from the list resets groupNo to -1, overwriting the 2 set before.
		assertEquals(-1, CompetionController.getInstance().groupNo);
		lv.performItemClick(item, row, 0);
		assertEquals(mine, started(list, CompetionRankListActivity.class).getIntExtra("game_id", 0));

		item.findViewById(R.id.iv_game_logo).performClick();
		pickItem(1);
		photoPicked(list);
		until(() -> "更新LOGO成功!".equals(lastToast()));
		// get(0) is the own game, inserted first; the upload stores a link under /files/.
		assertTrue(backend.store.table("handicap_games").get(0).getString("game_logo").contains("/files/"));
		// A long press asks to delete the game, confirmed below.
		lv.getOnItemLongClickListener().onItemLongClick(lv, item, row, 0);
		confirm();
		until(() -> "删除成功!".equals(lastToast()));
		assertNull(backend.store.find("handicap_games", "game_id", mine));

		// the youth list's 青少年 tab: youth games, not 差点微分赛
		backend.store.find("handicap_games", "game_name", "公开赛1").put("is_teenager", 1);
		YongCompetionListActivity youth = open(YongCompetionListActivity.class, null);
		until(() -> count(pull(youth)) == 1 && rows(pull(youth)).contains("公开赛1"));
		// typed fast: the reply to 公开赛1 comes in after the search for 公开赛12 went out, and is dropped
		PullToRefreshListView young = (PullToRefreshListView) youth.findViewById(R.id.pull_refresh_list_weibo);
		search = (EditText) youth.findViewById(R.id.et_search);
		search.setText("公开赛1");
		search.append("2");
		until(() -> young.getMode() == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH && count(pull(youth)) == 0);
	}

	@Test
	public void listRowDropsLogoOfEarlierGame() throws Exception {
		int logo = game("有标赛", li.getInt("user_id"), 1, seat(li, 1, 1));
		backend.store.find("handicap_games", "game_id", logo).put("game_logo", backend.base() + "/img/adv1.png");
		game("无标赛", li.getInt("user_id"), 1, seat(li, 1, 1));
		CompetionListActivity list = open(CompetionListActivity.class, null);
		ListView lv = pull(list);
		until(() -> count(lv) == 2);
		int top = lv.getHeaderViewsCount();
		// The row order is read from the drawn texts, since the test does not fix which game comes
		// first.
		int withLogo = rows(lv).indexOf("有标赛") < rows(lv).indexOf("无标赛") ? top : top + 1;
		View row = lv.getAdapter().getView(withLogo, null, lv);
		View image = row.findViewById(R.id.iv_game_logo);
		Drawable empty = image.getBackground();
		// The logo loads asynchronously: the wait ends when the background is replaced.
		until(() -> image.getBackground() != empty);
		Drawable logoShown = image.getBackground();
		// The same row view, recycled for the game without a logo.
		lv.getAdapter().getView(withLogo == top ? top + 1 : top, row, lv);
		// The recycled view must not keep the earlier game's logo.
		assertTrue(image.getBackground() != logoShown);
	}

	@Test
	public void rankPage() throws Exception {
		int id = game("周末杯", me.getInt("user_id"), 1, seat(me, 1, 1));
		for (int i = 0; i < 3; i++) {
			// Three feeds in the game's circle, which the rank screen counts in its 直播比赛 label.
			backend.store.table("feeds").add(new JSONObject().put("group_id", id));
		}
		CompetionController.getInstance().groupNo = 4;
		CompetionRankListActivity rank = open(CompetionRankListActivity.class, new Intent().putExtra("url", backend.base() + "/web/competition/" + id)
				.putExtra("title", "周末杯").putExtra("game_id", id).putExtra("group_id", id).putExtra("is_recorder", 1).putExtra("record_type", 0));
		until(() -> texts(rank).contains("直播比赛(3)"));
		assertEquals(View.VISIBLE, rank.findViewById(R.id.btn_to_score).getVisibility());
		// a player who does not record sees no 记分
		CompetionRankListActivity viewer = open(CompetionRankListActivity.class, new Intent().putExtra("url", backend.base() + "/img/rank.png")
				.putExtra("game_id", id).putExtra("group_id", id));
		assertEquals(View.GONE, viewer.findViewById(R.id.btn_to_score).getVisibility());
		rank.findViewById(R.id.btn_comment).performClick();
		assertEquals(id, started(rank, FriendsCircleActivity.class).getIntExtra("group_id", 0));
		rank.findViewById(R.id.btn_to_score).performClick();
		started(rank, CompetionInputActivity.class);
		assertEquals(id, CompetionController.getInstance().gameId);
		// Scoring from the rank page resets groupNo to -1, overwriting the 4 set before.
		assertEquals(-1, CompetionController.getInstance().groupNo);
	}

	@Test
	public void sameGroupPk() throws Exception {
		TeamCompetionActivity pk = open(TeamCompetionActivity.class, null);
		// the shared form shows 同组计分 only the rows its code sets
		assertEquals(View.GONE, pk.findViewById(R.id.competion_type).getVisibility());
		CompetionController c = CompetionController.getInstance();
		pk.findViewById(R.id.select_course).performClick();
		shadowOf(pk).receiveResult(started(pk, QiuChangActivity.class), Activity.RESULT_OK, new Intent().putExtra("course", course(102)));
		pk.findViewById(R.id.btn_add_partner).performClick();
		Intent addIntent = started(pk, AddPartenerActivity.class);
		// The same-group screen limits partners to four.
		assertEquals(4, addIntent.getIntExtra("limit", 0));
		for (JSONObject u : new JSONObject[] { li, wang }) {
			c.addUser(seat(u));
		}
		pk.findViewById(R.id.btn_input).performClick();
		until(() -> backend.store.table("handicap_games").size() == 1);
		int id = backend.store.table("handicap_games").get(0).getInt("game_id");
		// Three members: the logged-in user plus the two added ones; the game is created without a
		// grouping screen.
		assertEquals(3, backend.store.where("handicap_game_members", "game_id", id).size());
		until(() -> shadowOf(pk).peekNextStartedActivity() != null);
		started(pk, CompetionInputActivity.class);

		CompetionController.getInstance().groupNo = 5;
		TeamCompetionActivity again = open(TeamCompetionActivity.class, null);
		// Reopening asks about the last game, whose id is kept in preferences; confirming goes
		// straight to scoring.
		confirm();
		started(again, CompetionInputActivity.class);
		assertEquals(id, CompetionController.getInstance().gameId);
		assertEquals(-1, CompetionController.getInstance().groupNo);
		assertEquals(id, SharedPrefHelper.getIntValue("last_team_competion_id", -1));
	}

	@Test
	public void seatLayoutAndRegrouping() throws Exception {
		JSONObject zhao = user("赵六", 1), qian = user("钱七", 1);
		CompetionController c = controller(me, li, wang);
		assertEquals(10, c.mGroupItem.size()); // group 1 and a trailing empty group
		c.addUser(seat(zhao));
		c.addUser(seat(qian)); // seat 4 is the caddie's: 钱七 opens group 2
		CupGroupActivity cg = open(CupGroupActivity.class, null);
		assertEquals("赵六", c.mGroupItem.get(3).userName);
		assertNull(c.mGroupItem.get(4).userName);
		assertEquals("钱七", c.mGroupItem.get(5).userName);
		assertEquals(15, c.mGroupItem.size());
		DragAdapter adapter = (DragAdapter) ((DragGrid) cg.findViewById(R.id.userGridView)).getAdapter();
		adapter.setDragName(5);
		adapter.exchange(5, 1);
		// 钱七 and 李四 swap seats 5 and 1.
		adapter.swapItem(5, 1); // 钱七 to group 1, group 2 left empty is the trailing one
		assertEquals("钱七", c.mGroupItem.get(1).userName);
		assertEquals("李四", c.mGroupItem.get(5).userName);
		// Removing 李四 empties group 2, which becomes the trailing group: ten seats.
		c.removeUser(c.mGroupItem.get(5));
		assertEquals(10, c.mGroupItem.size());
		for (int i = 0; i < 5; i++) {
			// Five more empty seats make two trailing empty groups.
			c.mGroupItem.add(new HoleUser());
		}
		c.adjustGroup(); // two empty groups in a row: one is dropped
		assertEquals(10, c.mGroupItem.size());
	}

	@Test
	public void regroupingKeepsALoneEmptyGroup() throws Exception {
		CompetionController c = controller(me, li, wang);
		c.mGroupItem.clear();
		// groups: 张三, empty, empty, 李四, empty, 王五, empty
		for (JSONObject u : new JSONObject[] { me, null, null, li, null, wang, null }) {
			for (int i = 0; i < 5; i++) {
				// Only the first seat of each non-empty group is filled.
				c.mGroupItem.add(i == 0 && u != null ? seat(u) : new HoleUser());
			}
		}
		c.adjustGroup(); // the two empty groups fold into one; the one between 李四 and 王五 stays
		// 35 seats become 30: groups two and three fold into one, so 李四 moves from seat 15 to 10
		// and 王五 from 25 to 20.
		assertEquals(30, c.mGroupItem.size());
		assertEquals("李四", c.mGroupItem.get(10).userName);
		assertEquals("王五", c.mGroupItem.get(20).userName);
	}

	@Test
	public void duplicateCheck() throws Exception {
		CompetionController c = controller(me, li);
		CupGroupActivity cg = open(CupGroupActivity.class, null);
		DragGrid grid = (DragGrid) cg.findViewById(R.id.userGridView);
		// Seat 2 is empty; picking 李四, already in seat 1, is refused and the seat stays empty.
		grid.performItemClick(null, 2, 0);
		picked(cg, li); // already in seat 1
		assertEquals("该用户已经被选!", lastToast());
		assertNull(c.mGroupItem.get(2).userId);
		grid.performItemClick(null, 1, 0);
		// Picking the seat's own player is accepted without change.
		picked(cg, li); // the seat's own player again
		assertEquals("李四", c.mGroupItem.get(1).userName);
		grid.performItemClick(null, 1, 0);
		picked(cg, wang);
		assertEquals(wang.optString("user_id"), c.mGroupItem.get(1).userId);
		assertEquals("王五", c.mGroupItem.get(1).userName);
	}

	@Test
	public void netScore() throws Exception {
		TeeInfo tee = TeeInfo.prase(new JSONObject().put("tee_name", "蓝T").put("course_rating", 72.1).put("slope_rating", 130));
		CompetionController c = CompetionController.getInstance();
		assertEquals(12, c.calucateCourseHandicap(10f, tee)); // 10 x 130 / 113 = 11.5
		// 90 − 12 strokes = 78.
		assertEquals(78, c.calculateNetCount(90, 10f, tee));
		assertEquals(84, c.calculateHandicap(10f, tee)); // 72.1 + 12
		// Without a tee no net is computed: the result is 0.
		assertEquals(0, c.calculateNetCount(90, 10f, null));
	}

	@Test
	public void setUpChecks() throws Exception {
		MainCompetionActivity main = open(MainCompetionActivity.class, null);
		// The team-type row stays hidden on this form.
		assertEquals(View.GONE, main.findViewById(R.id.rl_team_type).getVisibility());
		// Checks run in order: course, then course group, then partners.
		main.findViewById(R.id.btn_input).performClick();
		assertEquals("请选择球场", lastToast());
		main.findViewById(R.id.btn_add_partner).performClick();
		assertEquals("请先选择球场", lastToast());
		main.findViewById(R.id.select_course).performClick();
		shadowOf(main).receiveResult(started(main, QiuChangActivity.class), Activity.RESULT_OK, new Intent().putExtra("course", course(101)));
		main.findViewById(R.id.btn_input).performClick();
		assertEquals("请选择球场分场", lastToast());
		main.findViewById(R.id.btn_add_partner).performClick();
		assertEquals("请先选择分球场", lastToast());
		main.findViewById(R.id.select_group).performClick();
		pickItem(1);
		main.findViewById(R.id.btn_input).performClick();
		assertEquals("请选择小伙伴", lastToast());
		CompetionController.getInstance().addUser(seat(me));
		main.findViewById(R.id.btn_clear_data).performClick();
		// Clearing also drops the course, so the first check fails again.
		confirm();
		assertTrue(CompetionController.getInstance().mListItem.isEmpty());
		main.findViewById(R.id.btn_input).performClick();
		assertEquals("请选择球场", lastToast());
		// With a handicap index of 200 saved for the user, choosing a course is refused with a
		// toast.
		SharedPrefHelper.saveLogInInfo(com.tormevel.handicap.bean.User.parse(me.put("handicap_index", 200)));
		main.findViewById(R.id.select_course).performClick();
		assertEquals("您好没有差点指数", lastToast());
	}
}
