/*
 * Drives the golf app's PK stroke calculator, hole-by-hole score entry, game result pages and the
 * ranking and like screens through Robolectric, against a test backend whose store each test seeds
 * and later reads back. Each test builds activities, clicks views by id, answers recorded intents
 * by hand and polls with until for replies from the network before asserting on rendered text or
 * on store rows. GameController is process-wide state, so freshGame clears it before every test.
 * calculator, members and rounds seed the shared fixtures, while strokes, rows and keys turn
 * screens into short strings or key presses.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormevel.handicap.activity.HandicapComputActivity;
import com.tormevel.handicap.activity.HoleDetailActivity;
import com.tormevel.handicap.activity.HoleHistoryActivity;
import com.tormevel.handicap.activity.HoleInputActivity;
import com.tormevel.handicap.activity.MainRankActivity;
import com.tormevel.handicap.activity.NetRankActivity;
import com.tormevel.handicap.activity.NetScoreRankActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.RankLikeActivity;
import com.tormevel.handicap.activity.ScoreHistoryActivity;
import com.tormevel.handicap.activity.competion.AddPartenerActivity;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

import backend.Backend;

/** The PK stroke calculator, PK scoring and results, the rankings and their likes. */
public class PkRankTest extends AppTest {

	@Before
	public void freshGame() throws Exception {
		// The controller lives in a private static field; nulling it by reflection means no
		// players or game id from an earlier test survive into this one.
		Field f = GameController.class.getDeclaredField("gameController");
		f.setAccessible(true);
		f.set(null, null);
		// The stored handicap partners are overwritten too, so each calculator here starts from
		// what its own test sets up.
		com.tormevel.handicap.utils.SharedPrefHelper.saveHandicapPartner("");
	}

	/** The calculator as the home opens it, course 101 picked (as QiuChangActivity returns it), and a group. */
	private HandicapComputActivity calculator(int group) throws Exception {
		// setup takes the activity through create, start and resume, so its views exist before the
		// first click.
		HandicapComputActivity pk = Robolectric.buildActivity(HandicapComputActivity.class).setup().get();
		click(pk, R.id.select_course);
		// Picking a course starts another screen, so the test reads the recorded intent and
		// replies to it itself with course 101 as JSON text.
		Intent started = shadowOf(pk).getNextStartedActivity();
		assertEquals(QiuChangActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("select", started.getStringExtra("action"));
		JSONObject course = backend.store.find("courses", "course_id", 101);
		shadowOf(pk).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("course", course.toString()));
		click(pk, R.id.select_group);
		// The item index picks the group: in these tests 0 gives an 18-hole grid (H18) and 1 a
		// 9-hole one (H9, par 36).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(group);
		return pk;
	}

	private static String strokes(HandicapComputActivity pk) {
		ListView list = (ListView) pk.findViewById(R.id.parter_list);
		StringBuilder out = new StringBuilder();
		// Footer rows are excluded by subtracting their count, and rows are built through getView
		// with no recycled view, so no layout pass is needed.
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.append(((TextView) row.findViewById(R.id.tv_name)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.tv_score)).getText()).append(' ');
		}
		// Each row reads name=strokes, e.g. three players give "张三/=15 李四/2.0=3 王五/0=0".
		return out.toString().trim();
	}

	@Test
	public void pkCalculatorAddsPlayersAndCreatesTheGame() throws Exception {
		login("13800000001", "张三");
		// 李四 is seeded with index 2.0 so the search below finds exactly one match and his strokes
		// differ from the caller's.
		backend.store.insert("users", "user_id", new JSONObject().put("phone", "13800000002").put("user_name", "李四")
				.put("real_name", "李四").put("sex", 1).put("handicap_index", 2.0));
		HandicapComputActivity pk = calculator(0);
		assertTrue(texts(pk).contains("华彬庄园高尔夫球场"));
		assertTrue(texts(pk).contains("A+B场"));

		// The partner picker is opened with from=handicap; the test builds that activity from the
		// same intent to act as it.
		click(pk, R.id.btn_add_partner);
		Intent started = shadowOf(pk).getNextStartedActivity();
		assertEquals("handicap", started.getStringExtra("from"));
		AddPartenerActivity add = Robolectric.buildActivity(AddPartenerActivity.class, started).setup().get();
		((EditText) add.findViewById(R.id.et_search)).setText("李四");
		click(add, R.id.btn_search);
		ListView found = ((PullToRefreshListView) add.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		// The search reply arrives later, so until polls until the list holds the single seeded
		// match.
		until(() -> found.getAdapter().getCount() == 1);
		found.getAdapter().getView(0, null, found).findViewById(R.id.btn_invite).performClick();
		// The title counts the caller plus the invited player, hence 2.
		assertEquals("已选(2)人", text(add, R.id.tv_title));

		// A player registered on the spot (CreateUserDialog).
		click(add, R.id.btn_invite);
		// Idling the main looper lets the dialog fragment commit before it is looked up by its
		// tag.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's children are reached by position: name box, sex group (its second radio
		// button), phone box, then a button row whose second child submits.
		ViewGroup root = (ViewGroup) add.getSupportFragmentManager().findFragmentByTag("dialogFragment").getView();
		((EditText) root.getChildAt(0)).setText("王五");
		((RadioButton) ((ViewGroup) root.getChildAt(1)).getChildAt(1)).setChecked(true);
		((EditText) root.getChildAt(2)).setText("13800000003");
		((ViewGroup) root.getChildAt(3)).getChildAt(1).performClick();
		// Registering closes the picker; the store row shows the user was created with the typed
		// name.
		until(() -> add.isFinishing());
		assertEquals("王五", backend.store.find("users", "phone", "13800000003").getString("user_name"));

		// onResume is called directly, as the return from the picker would, so the list shows all
		// three players.
		pk.onResume();
		// 张三 12.4 on 蓝T (72.1/128): 86; 李四 2.0 on 蓝T: round(72.1+2) = 74; 王五 0 on 红T (71.0/120): 71.
		assertEquals("张三/=15 李四/2.0=3 王五/0=0", strokes(pk));

		// Deleting the lowest target: strokes count from the new lowest (李四 74).
		ListView list = (ListView) pk.findViewById(R.id.parter_list);
		// Row 2 is 王五, whose 71 was the lowest target; after deleting him every count is taken
		// from 李四's 74: 86 − 74 = 12 for 张三, 0 for 李四.
		click(list.getAdapter().getView(2, null, list), R.id.btn_delete);
		assertEquals("张三/=12 李四/2.0=0", strokes(pk));

		// Starting entry first creates the game on the backend, so the test waits for the
		// HoleInputActivity intent instead of checking at once.
		click(pk, R.id.btn_input);
		until(() -> HoleInputActivity.class.getName().equals(nextStarted(pk)));
		JSONObject game = backend.store.table("games").get(0);
		// The controller keeps the id the backend assigned, which ties later live saves to this
		// game row.
		assertEquals(GameController.getInstance().gameId, game.getInt("game_id"));
		JSONArray detail = game.getJSONArray("detail");
		// detail keeps the calculator's order: index 0 is 张三 with 12 strokes, index 1 is 李四 on the
		// blue tee.
		assertEquals("蓝T", detail.getJSONObject(1).getString("tee_name"));
		assertEquals(12, detail.getJSONObject(0).getInt("sub_count"));
		// Only two members remain after 王五's row was deleted.
		assertEquals(2, game.getInt("member_count"));
	}

	@Test
	public void pkCalculatorTakesACourseWithoutGroups() throws Exception {
		login("13800000001", "张三");
		HandicapComputActivity pk = Robolectric.buildActivity(HandicapComputActivity.class).setup().get();
		click(pk, R.id.select_course);
		Intent started = shadowOf(pk).getNextStartedActivity();
		// a course whose holes are not entered yet comes back without cup_group_list
		JSONObject course = new JSONObject(backend.store.find("courses", "course_id", 101).toString());
		course.remove("cup_group_list");
		shadowOf(pk).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("course", course.toString()));
		// The course name still shows, so a course with no group list is accepted.
		assertTrue(texts(pk).contains("华彬庄园高尔夫球场"));
	}

	/** Presses the keypad keys of the hole grid: digits, n (next), l (last). */
	private static void keys(Activity a, String keys) {
		for (char c : keys.toCharArray()) {
			// n and l map to next and last; any other character is looked up by resource name, so
			// '4' presses input_4.
			int id = c == 'n' ? R.id.input_next : c == 'l' ? R.id.input_last
					: a.getResources().getIdentifier("input_" + c, "id", a.getPackageName());
			a.findViewById(id).performClick();
			try {
				Thread.sleep(40); // each entry's live save goes out on its own thread: keep them in order
			} catch (InterruptedException e) {
			}
		}
	}

	private static int total(Backend backend) throws Exception {
		// Reads the caller's running total from the first game's first detail entry, which each
		// live save rewrites.
		return me(backend).getInt("total_count");
	}

	@Test
	public void pkScoringSavesEachEntryAndSubmits() throws Exception {
		login("13800000001", "张三");
		// Group 1 is the 9-hole layout, so the grid ends at H9 and its par row sums to 36.
		HandicapComputActivity pk = calculator(1);
		click(pk, R.id.btn_input);
		until(() -> HoleInputActivity.class.getName().equals(nextStarted(pk)));
		// The input screen gets no intent, so all it shows comes from the state the calculator
		// left behind.
		HoleInputActivity input = Robolectric.buildActivity(HoleInputActivity.class).setup().get();
		ListView grid = (ListView) input.findViewById(R.id.listView1);
		// A count of 1 means the single player's row.
		until(() -> grid.getAdapter().getCount() == 1 && texts(input).contains("H9"));
		assertTrue(texts(input).contains("36"));
		// The hole row and the player's row of cells beside it, with the totals, are on screen.
		View head = input.findViewById(R.id.head);
		assertTrue(onScreen(head.findViewById(R.id.item01)) && onScreen(head.findViewById(R.id.itemTotal)));
		assertTrue(onScreen(grid.getChildAt(0).findViewById(R.id.item01)) && onScreen(grid.getChildAt(0).findViewById(R.id.itemTotal)));
		View row = grid.getAdapter().getView(0, null, grid);
		// Tapping hole 1 gives the keypad its first focus.
		row.findViewById(R.id.item01).performClick();
		// 9 holes: one digit stays, two digits move on; after hole 9 the focus goes back to hole 1.
		keys(input, "4n5n3n6n4n4n3n5n10");
		// The nine entries sum 4+5+3+6+4+4+3+5+10 = 44; the total is read from the backend because
		// each entry is saved as it is typed.
		until(() -> total(backend) == 44);
		// Back to hole 9 (10): a fresh focus lets one digit overwrite it; the save carries this
		// entry's total and net (蓝T: round(12.4 × 128 / 113) = 14).
		keys(input, "l5");
		// Overwriting 10 with 5 gives 44 − 10 + 5 = 39, and the net 39 − 14 = 25.
		until(() -> total(backend) == 39);
		assertEquals(39 - 14, me(backend).getInt("net_count"));
		assertEquals(5, me(backend).getJSONArray("cup_list").getJSONObject(8).getInt("score"));
		// The on-screen total cell matches the saved one.
		assertEquals("39", cell(row, R.id.itemTotal));
		// the standings page under the grid: holes, total, handicap strokes and net as saved
		String card = page(shadowOf((android.webkit.WebView) input.findViewById(R.id.webView)).getLastLoadedUrl());
		// The caller's row holds 让杆 0, the nine hole scores, total 39 and net 25, the same net as
		// saved.
		assertTrue(card, card.contains("名次 球员 T台 让杆 1 2 3 4 5 6 7 8 9 总杆 净杆\n 标准杆 4 4 3 5 4 4 3 4 5 36\n1 张三 蓝T 0 4 5 3 6 4 4 3 5 5 39 25\n"));

		// Submitting asks first; the negative button is the one that goes on with the save, as the
		// success message that follows shows.
		click(input, R.id.btn_action);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> "您的PK成绩已成功保存在成绩单中".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The store marks the game as submitted.
		assertEquals(1, backend.store.table("games").get(0).getInt("submitted"));
		// Dismissing the success dialog starts the score history with index 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent history = shadowOf(input).getNextStartedActivity();
		assertEquals(ScoreHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(1, history.getIntExtra("index", 0));
		// Kept as the Scores tab's PK list reads it, for creator and members.
		JSONObject game = backend.store.table("games").get(0);
		assertEquals("华彬庄园高尔夫球场", game.getString("course_name"));
		assertEquals(1, game.getInt("member_count"));
		assertEquals(game.getInt("user_id"), game.getJSONArray("member_ids").getInt(0));
		// play_date is today's date, so only its yyyy-MM-dd shape is checked.
		assertTrue(game.getString("play_date").matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void pkResultsPageAndDetailTable() throws Exception {
		int me = Integer.parseInt(login("13800000001", "张三").userId);
		JSONArray cups = new JSONArray();
		for (int i = 1; i <= 9; i++) {
			// Hole 9 is 10 and the rest 4, so 8 × 4 + 10 = 42, the seeded total_count.
			cups.put(new JSONObject().put("cup", i).put("score", i == 9 ? 10 : 4));
		}
		JSONObject player = new JSONObject().put("user_id", me).put("user_name", "张三").put("tee_name", "蓝T")
				.put("total_count", 42).put("net_count", 28).put("sub_count", 0).put("cup_list", cups);
		// The game is inserted straight into the store; its link_url serves as the page URL and as
		// what is copied and collected below.
		JSONObject game = backend.store.insert("games", "game_id", new JSONObject().put("user_id", me)
				.put("course_name", "华彬庄园高尔夫球场").put("cup_group_id", 12).put("date_played", "2026-12-01")
				.put("link_url", backend.base() + "/img/game.png").put("detail", new JSONArray().put(player)));
		// answered counts how often the slow host served the photo, so the test can wait for it
		// after the tap.
		java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
		Intent intent = new Intent().putExtra("url", game.getString("link_url")).putExtra("game_id", game.getInt("game_id"))
				.putExtra("photo", slowPicture(1500, answered));
		HoleHistoryActivity page = Robolectric.buildActivity(HoleHistoryActivity.class, intent).setup().get();
		// Sharing with a photo from a slow host: the tap returns at once, the photo comes in behind it.
		click(page, R.id.btn_action);
		long tapped = System.currentTimeMillis();
		click(page, R.id.web_weixin_friend);
		// The share tap has to come back in under 1000 ms although the host answers later, so the
		// photo fetch must not hold up the tap.
		assertTrue(System.currentTimeMillis() - tapped < 1000);
		until(() -> answered.get() == 1);
		click(page, R.id.btn_action);
		click(page, R.id.web_copy);
		// Copy puts link_url on the clipboard and confirms with a toast.
		assertEquals(game.getString("link_url"), ((android.content.ClipboardManager) page.getSystemService("clipboard")).getText().toString());
		assertEquals("已复制链接", lastToast());
		click(page, R.id.btn_action);
		click(page, R.id.btn_collect);
		until(() -> "收藏成功!".equals(lastToast()));
		// Collecting stores the same link in the collects table.
		assertEquals(game.getString("link_url"), backend.store.table("collects").get(0).getString("link"));

		click(page, R.id.btn_detail);
		Intent started = shadowOf(page).getNextStartedActivity();
		// The detail table is opened for this game id.
		assertEquals(game.getInt("game_id"), started.getIntExtra("game_id", 0));
		HoleDetailActivity detail = Robolectric.buildActivity(HoleDetailActivity.class, started).setup().get();
		ListView table = (ListView) detail.findViewById(R.id.listview);
		// Two rows: the header and the one player.
		until(() -> table.getAdapter().getCount() == 2);
		assertTrue(texts(detail).contains("华彬庄园高尔夫球场\n2026-12-01"));
		View row = table.getAdapter().getView(1, null, table);
		assertEquals("42", cell(row, R.id.itemTotal));
		assertEquals("10", cell(row, R.id.item09));
		// Hole 10 is blank because only nine holes were seeded, yet hole 18 and the sub column are
		// still laid out on screen.
		assertEquals("", cell(row, R.id.item10));
		assertTrue(onScreen(table.getChildAt(1).findViewById(R.id.item18)) && onScreen(table.getChildAt(1).findViewById(R.id.itemSub)));
	}

	/** 张三 (the caller, 北京, home course 101), 李四, 王芳 (a woman), 小明 (a youth). */
	private JSONObject members() throws Exception {
		// The caller's store row is changed directly, so the backend sees province, home course
		// 101 and birthday in every ranking scope.
		JSONObject me = backend.store.find("users", "user_id", login("13800000001", "张三").userId);
		me.put("province", "北京").put("course_id1", 101).put("birthday", "1980-01-01");
		member("李四", 1, "北京", 2.0, "1985-05-05");
		member("王芳", 0, "上海", 8.0, "1990-03-03");
		// 小明's 2015 birthday makes him the only youth; 王芳 is the only member with sex 0.
		member("小明", 1, "上海", 20.0, "2015-06-06");
		return me;
	}

	private JSONObject member(String name, int sex, String province, double index, String birthday) throws Exception {
		// Members in 北京 get home course 101 and all others 103, which the course scopes depend on.
		return backend.store.insert("users", "user_id", new JSONObject().put("user_name", name).put("real_name", name)
				.put("sex", sex).put("province", province).put("handicap_index", index).put("birthday", birthday)
				.put("course_id1", province.equals("北京") ? 101 : 103));
	}

	/** A ranking's rows: name and rank, * for the own row. */
	private static String rows(Activity a) {
		ListView list = list(a);
		StringBuilder out = new StringBuilder();
		// Header rows are skipped by offsetting the index; the own pinned row hides its rank view,
		// so it reads as name*.
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount(); i++) {
			View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			TextView rank = (TextView) row.findViewById(R.id.tv_rank);
			// Name and rank are joined with no separator, so 球友1 at rank 1 reads "球友11".
			out.append(((TextView) row.findViewById(R.id.tv_username)).getText()).append(rank.getVisibility() == View.VISIBLE ? rank.getText() : "*").append(' ');
		}
		return out.toString().trim();
	}

	/** Typed fast: the reply to 李 comes in after the search for 李四 went out, and is dropped; an empty box brings the board back. */
	private static void searchTypedFast(Activity a) throws Exception {
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("李");
		search.append("四");
		// Two quick edits send two searches; only the reply for the full text may be shown.
		until(() -> "李四1".equals(rows(a)));
		search.setText("");
		// Clearing the box restores the whole board with the own row pinned again.
		until(() -> "张三* 李四1 王芳2 张三3".equals(rows(a)));
	}

	private static void scope(Activity a, int sortId, int scope) throws Exception {
		a.findViewById(sortId).performClick();
		// The sort popup's list is a private field, so reflection fetches it and performItemClick
		// selects the scope by position.
		Field f = a.getClass().getDeclaredField("popListView");
		f.setAccessible(true);
		((ListView) f.get(a)).performItemClick(null, scope, 0);
	}

	@Test
	public void handicapRankingsScopesSearchAndLikes() throws Exception {
		// A pending challenge (status 0) from the caller to 李四.
		JSONObject challenge = backend.store.insert("challenges", "challenge_id", new JSONObject().put("status", 0)
				.put("from_user_id", members().getInt("user_id")).put("to_user_id", backend.store.find("users", "real_name", "李四").getInt("user_id")));
		MainRankActivity rank = Robolectric.buildActivity(MainRankActivity.class).setup().get();
		// 段位 (type 2), nation: own row pinned first, then by index.
		until(() -> "张三* 李四1 王芳2 张三3 小明4".equals(rows(rank)));
		// the challenge sent to 李四 shows on his row, which opens it
		assertEquals("已  挑  战 挑战·打假", text(row(rank, 2), R.id.btn_challenge).trim() + " " + text(row(rank, 3), R.id.btn_challenge));
		click(row(rank, 2), R.id.btn_challenge);
		// Tapping his button opens that very challenge by id.
		assertEquals(challenge.getInt("challenge_id"), shadowOf(rank).getNextStartedActivity().getIntExtra("challenge_id", 0));
		// The own row carries no youth tag: only a youth member's row shows 青.
		assertEquals(View.GONE, row(rank, 1).findViewById(R.id.tv_yong).getVisibility());
		// Scope 1 is the province: 北京 holds 李四 and 张三.
		scope(rank, R.id.ll_sort2, 1);
		until(() -> "张三* 李四1 张三2".equals(rows(rank)) && texts(rank).contains("北京"));
		assertEquals("省市差点指数排行", text(rank, R.id.tv_sort2));
		// Another province through the city picker.
		TextView header = (TextView) rank.findViewById(R.id.rank_header);
		header.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> provinces = java.util.Arrays.asList(shadowOf(picker).getItems());
		// Picking 上海 gives 王芳 8.0 then 小明 20.0.
		shadowOf(picker).clickOnItem(provinces.indexOf("上海"));
		until(() -> "张三* 王芳1 小明2".equals(rows(rank)));
		scope(rank, R.id.ll_sort2, 2);
		// Scope 2 is the home course 101, whose name becomes the header.
		until(() -> "张三* 李四1 张三2".equals(rows(rank)) && header.getText().toString().equals("华彬庄园高尔夫球场"));
		scope(rank, R.id.ll_sort2, 4);
		// Scope 4 keeps only the youth, 小明.
		until(() -> "张三* 小明1".equals(rows(rank)));
		scope(rank, R.id.ll_sort2, 5);
		// Scope 5 keeps only 王芳, the one member with sex 0.
		until(() -> "张三* 王芳1".equals(rows(rank)));
		scope(rank, R.id.ll_sort2, 6);
		// Scope 6 keeps the three members with sex 1, in index order.
		until(() -> "张三* 李四1 张三2 小明3".equals(rows(rank)));
		// 球队: the members of my team, not one who only applied to it
		int team = backend.store.insert("teams", "team_id", new JSONObject().put("team_name", "强队")).getInt("team_id");
		for (Object[] m : new Object[][] { { "张三", 1 }, { "李四", 1 }, { "王芳", 0 } }) {
			backend.store.table("team_members").add(new JSONObject().put("team_id", team).put("status", m[1])
					.put("user_id", backend.store.find("users", "real_name", m[0]).getInt("user_id")));
		}
		scope(rank, R.id.ll_sort2, 3);
		until(() -> "张三* 李四1 张三2".equals(rows(rank)));
		// typed fast: the reply to 李 comes in after the search for 李四 went out, and is dropped
		EditText search = (EditText) rank.findViewById(R.id.et_search);
		search.setText("李");
		search.append("四");
		until(() -> "李四1".equals(rows(rank)));

		// Search results pin no own row, so row 1 is 李四's and his face opens his profile by
		// user_id.
		click(row(rank, 1), R.id.iv_userface);
		assertEquals(backend.store.find("users", "real_name", "李四").getString("user_id"), shadowOf(rank).getNextStartedActivity().getStringExtra("user_id"));
		click(rank, R.id.btn_action);
		click(rank, R.id.web_copy);
		// The copied link is the backend's /web/rank page.
		assertEquals(backend.base() + "/web/rank", ((android.content.ClipboardManager) rank.getSystemService("clipboard")).getText().toString());
		// Like 李四, then his like count opens who liked him.
		ListView list = list(rank);
		click(row(rank, 1), R.id.ll_like);
		until(() -> backend.store.table("rank_likes").size() == 1);
		// Tapping his row after the like opens the list of who liked him, passing his name.
		list.performItemClick(null, 1, 0);
		Intent likes = shadowOf(rank).getNextStartedActivity();
		assertEquals("李四", likes.getStringExtra("user_name"));
		RankLikeActivity who = Robolectric.buildActivity(RankLikeActivity.class, likes).setup().get();
		// A like made just now shows the liker with the relative time 刚刚.
		until(() -> texts(who).contains("张三\n刚刚"));
		assertTrue(texts(who).contains("赞李四的朋友"));
		// Liking again takes it back.
		click(row(rank, 1), R.id.ll_like);
		// A second like on the same row removes the stored like.
		until(() -> backend.store.table("rank_likes").isEmpty());
	}

	@Test
	public void rankSearchWithoutMatchShowsNoRows() throws Exception {
		members();
		MainRankActivity rank = Robolectric.buildActivity(MainRankActivity.class).setup().get();
		until(() -> "张三* 李四1 王芳2 张三3 小明4".equals(rows(rank)));
		// The child count only means something after a layout, which is why screen runs before
		// each read.
		screen(rank);
		((EditText) rank.findViewById(R.id.et_search)).setText("无此人");
		// once the empty answer is in, only the header row is shown
		until(() -> {
			screen(rank);
			return list(rank).getChildCount() == 1;
		});
	}

	@Test
	public void copyingTheRankLinkWhileTheServerIsDown() throws Exception {
		members();
		// The backend is stopped before either screen loads, so both ranking requests fail.
		backend.stop();
		MainRankActivity rank = Robolectric.buildActivity(MainRankActivity.class).setup().get();
		NetScoreRankActivity net = Robolectric.buildActivity(NetScoreRankActivity.class).setup().get();
		until(() -> "网络异常，请稍后重试".equals(lastToast()));
		click(rank, R.id.btn_action);
		click(rank, R.id.web_copy);
		click(net, R.id.btn_action);
		click(net, R.id.web_copy);
		// Copying the link with no data loaded must not finish either activity.
		assertFalse(rank.isFinishing() || net.isFinishing());
	}

	/** Today 李四 70, 张三 80 (course 101), 王芳 75 (103); yesterday 小明 72 (103). */
	private void rounds() throws Exception {
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd");
		String today = day.format(new java.util.Date());
		// Yesterday is computed as 24 hours before now, in milliseconds.
		String yesterday = day.format(new java.util.Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		Object[][] r = { { "李四", today, 70, 101 }, { "王芳", today, 75, 103 }, { "张三", today, 80, 101 }, { "小明", yesterday, 72, 103 } };
		for (Object[] x : r) {
			// handicap_diff is net minus 60.5, e.g. 李四's 70 gives 9.5.
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", backend.store.find("users", "real_name", x[0]).getInt("user_id"))
					.put("date_played", x[1]).put("net_score", x[2]).put("course_id", x[3]).put("handicap_diff", (Integer) x[2] - 60.5)
					.put("link_url", backend.base() + "/img/score" + x[0] + ".png"));
		}
	}

	@Test
	public void internetContestRankingPeriodsScopesCourseAndLike() throws Exception {
		members();
		rounds();
		NetRankActivity net = Robolectric.buildActivity(NetRankActivity.class).setup().get();
		// Today has three rounds: 李四 70, 王芳 75, 张三 80.
		until(() -> "张三* 李四1 王芳2 张三3".equals(rows(net)));
		assertEquals("今日净杆成绩排行榜(3人)", text(net, R.id.tv_type));
		searchTypedFast(net);
		click(net, R.id.tv_type);
		// Item 1 is yesterday, which only 小明's 72 falls in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		until(() -> "张三* 小明1".equals(rows(net)));
		click(net, R.id.tv_type);
		// Item 4 spans both days: 70, 72, 75, 80.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		until(() -> "张三* 李四1 小明2 王芳3 张三4".equals(rows(net)));
		click(net.findViewById(R.id.tab_layout), R.id.tab2);
		// The second tab keeps rounds on course 101: 李四 70, 张三 80.
		until(() -> "张三* 李四1 张三2".equals(rows(net)));
		// The club tab, then another course from the course picker: its list starts afresh.
		click(net.findViewById(R.id.tab_layout), R.id.tab3);
		until(() -> "张三* 李四1 张三2".equals(rows(net)) && texts(net).contains("华彬庄园高尔夫球场"));
		click(net, R.id.rank_header);
		String course = backend.store.find("courses", "course_id", 103).toString();
		// The course screen's reply is faked with course 103, leaving 小明 72 and 王芳 75.
		shadowOf(net).receiveResult(shadowOf(net).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("course", course));
		until(() -> "张三* 小明1 王芳2".equals(rows(net)));
		// Like 王芳's round; a row opens the round's page.
		ListView list = list(net);
		// Row 3 is 王芳's round, so the like must point at the score with net 75.
		click(row(net, 3), R.id.ll_like);
		until(() -> backend.store.table("score_likes").size() == 1);
		assertEquals(backend.store.find("scores", "net_score", 75).getInt("score_id"), backend.store.table("score_likes").get(0).getInt("score_id"));
		list.performItemClick(null, 3, 0);
		// Opening her row passes her round's image URL.
		assertEquals(backend.base() + "/img/score王芳.png", shadowOf(net).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void clubBoardOfACourseWithoutRounds() throws Exception {
		members();
		rounds();
		NetRankActivity net = Robolectric.buildActivity(NetRankActivity.class).setup().get();
		until(() -> "张三* 李四1 王芳2 张三3".equals(rows(net)));
		click(net.findViewById(R.id.tab_layout), R.id.tab3);
		until(() -> "张三* 李四1 张三2".equals(rows(net)));
		screen(net);
		click(net, R.id.rank_header);
		// No round is seeded on course 102.
		String course = backend.store.find("courses", "course_id", 102).toString();
		shadowOf(net).receiveResult(shadowOf(net).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("course", course));
		until(() -> "张三*".equals(rows(net)));
		screen(net);
		assertEquals(2, list(net).getChildCount()); // the header and the own row, nothing left of the old course
	}

	@Test
	public void clubBoardHeaderTapWithoutHomeCourse() throws Exception {
		// The caller's home course is removed from the stored row before any screen loads.
		members().remove("course_id1");
		rounds();
		NetRankActivity net = Robolectric.buildActivity(NetRankActivity.class).setup().get();
		until(() -> "张三* 李四1 王芳2 张三3".equals(rows(net)));
		click(net.findViewById(R.id.tab_layout), R.id.tab3);
		TextView header = (TextView) net.findViewById(R.id.rank_header);
		until(() -> header.getVisibility() == View.VISIBLE);
		screen(net);
		ListView list = list(net);
		// A header with height means the tap below lands on it.
		assertTrue(list.getChildAt(0).getHeight() > 0);
		// a real tap on the empty header row
		long t = android.os.SystemClock.uptimeMillis();
		float y = list.getChildAt(0).getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, y, 0));
		// A down and an up 50 ms apart at the centre of the header row, as a finger would send.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, list.getWidth() / 2f, y, 0));
		// One second of idling lets any delayed click handling run before checking that nothing
		// was started.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(null, shadowOf(net).getNextStartedActivity());
	}

	@Test
	public void netScoreRankingsYouthTabsAndScoreLikes() throws Exception {
		members();
		rounds();
		NetScoreRankActivity net = Robolectric.buildActivity(NetScoreRankActivity.class).setup().get();
		until(() -> "张三* 李四1 王芳2 张三3".equals(rows(net)));
		searchTypedFast(net);
		// 本月 (type 3); the youth scope shows its age tabs: U19 has 小明, U10 nobody.
		click(net.findViewById(R.id.tab_layout1), R.id.tab3);
		// The month period also takes in 小明's round from yesterday.
		until(() -> rows(net).startsWith("张三* 李四1 ") && rows(net).contains("小明"));
		// Scope 4 is the youth scope, which shows the age tabs.
		scope(net, R.id.ll_sort1, 4);
		until(() -> "张三* 小明1".equals(rows(net)));
		assertEquals(View.VISIBLE, net.findViewById(R.id.tab_layout2).getVisibility());
		click(net.findViewById(R.id.tab_layout2), R.id.tab4);
		// No youth falls in the fourth age tab, so no rows, not even the pinned own row.
		until(() -> rows(net).isEmpty());
		// 差点微分 of the nation: 李四 9.5 first; the like of his round is a score ranking like.
		scope(net, R.id.ll_sort2, 0);
		// With differentials 9.5, 11.5, 14.5 and 19.5, 李四 ranks first.
		until(() -> rows(net).startsWith("张三* 李四1 "));
		ListView list = list(net);
		assertEquals("9.5", text(row(net, 2), R.id.tv_handicap));
		assertEquals("北京  2.0/2.0/2.0", text(row(net, 2), R.id.tv_city));
		click(row(net, 2), R.id.ll_like);
		until(() -> backend.store.table("score_likes").size() == 1);
		list.performItemClick(null, 2, 0);
		Intent likes = shadowOf(net).getNextStartedActivity();
		// The like list opened from this screen is flagged as a score ranking's.
		assertTrue(likes.getBooleanExtra("is_net_rank", false));
		RankLikeActivity who = Robolectric.buildActivity(RankLikeActivity.class, likes).setup().get();
		until(() -> texts(who).contains("张三\n刚刚"));
	}

	@Test
	public void provinceRankingKeepsItsProvinceAfterPause() throws Exception {
		members();
		rounds();
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		// Twenty-five extra 北京 rounds today, nets 81 to 105, so the province board needs more than
		// one page.
		for (int n = 1; n <= 25; n++) {
			int id = member("球友" + n, 1, "北京", 10, "1980-01-01").getInt("user_id");
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", id).put("date_played", today).put("net_score", 80 + n)
					.put("course_id", 101).put("handicap_diff", 20.5));
		}
		ActivityController<NetScoreRankActivity> c = Robolectric.buildActivity(NetScoreRankActivity.class).setup();
		NetScoreRankActivity net = c.get();
		until(() -> rows(net).startsWith("张三* 李四1 "));
		scope(net, R.id.ll_sort1, 1);
		// In 北京 the caller's 80 ranks second, ahead of every extra round.
		until(() -> rows(net).startsWith("张三* 李四1 张三2 球友"));
		TextView header = (TextView) net.findViewById(R.id.rank_header);
		header.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).clickOnItem(java.util.Arrays.asList(shadowOf(picker).getItems()).indexOf("上海"));
		// Today in 上海 only 王芳's 75 remains.
		until(() -> "张三* 王芳1".equals(rows(net)));
		c.pause().resume(); // e.g. back from a round's like list
		screen(net);
		PullToRefreshListView pull = (PullToRefreshListView) net.findViewById(R.id.rank_list);
		// The next page is asked for after the pause and resume.
		pullUp(pull);
		until(() -> !pull.isRefreshing());
		// The loaded page must still be for 上海, not the default province.
		assertEquals("上海", header.getText().toString()); // the pick is kept
		// Positions 0 and 1 are the header and the own row, so checking starts at 2.
		for (int i = 2; i <= list(net).getAdapter().getCount() - 1; i++) {
			assertTrue(rows(net), text(row(net, i), R.id.tv_city).startsWith("上海"));
		}
	}

	/** Drags a list up from its end, as a finger does for the next page. */
	private static void pullUp(PullToRefreshListView pull) {
		// Selecting the last item puts the list at its end, where a pull up asks for more.
		pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = System.currentTimeMillis();
		// y is measured from the bottom, so the finger goes down 10 px above the edge and moves up
		// 790 px in all before lifting.
		int[] ys = { 10, 60, 400, 800, 800 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, pull.getWidth() / 2, pull.getHeight() - ys[i], 0));
		}
	}

	@Test
	public void likesPageWithRelativeTimes() throws Exception {
		JSONObject me = members();
		int li = backend.store.find("users", "real_name", "李四").getInt("user_id");
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Ages in seconds: 400 days, 65 days, 2 days, 3 hours, 5 minutes, 30 seconds.
		long[] ages = { 400L * 86400, 65L * 86400, 2L * 86400, 3L * 3600, 5L * 60, 30 };
		for (int i = 0; i < 24; i++) {
			// The first 18 likes are 500 days old and the last six take the ages above.
			long age = i < 18 ? 500L * 86400 : ages[i - 18];
			backend.store.table("rank_likes").add(new JSONObject().put("user_id", li).put("owner_id", li).put("liker_id", me.getInt("user_id"))
					.put("like_time", f.format(new java.util.Date(System.currentTimeMillis() - age * 1000))));
		}
		Intent intent = new Intent().putExtra("user_id", li).putExtra("user_name", "李四");
		RankLikeActivity who = Robolectric.buildActivity(RankLikeActivity.class, intent).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) who.findViewById(R.id.pull_refresh_list_weibo);
		// The first page holds 20 likes, the six newest among them.
		until(() -> pull.getRefreshableView().getAdapter().getCount() == 20);
		// Newest first: 30 s reads 刚刚, 65 days 2月前 and 400 days 1年前.
		assertTrue(texts(who).contains("张三\n刚刚\n张三\n5分钟前\n张三\n3小时前\n张三\n2天前\n张三\n2月前\n张三\n1年前"));
		pullUp(pull);
		// Pulling up loads the remaining 4 likes.
		until(() -> pull.getRefreshableView().getAdapter().getCount() == 24);
	}

	@Test
	public void rankTypeKeysAndPaging() throws Exception {
		members();
		// 李四's level is set so its row can show 三段.
		backend.store.find("users", "real_name", "李四").put("duan_level", "三段");
		for (int n = 1; n <= 18; n++) {
			// Eighteen extra members with indexes 31 to 48 and differentials 0.1 to 1.8.
			member("球友" + n, 1, "北京", 30 + n, "1980-01-01").put("handicap_d", String.valueOf(n / 10.0));
		}
		MainRankActivity rank = Robolectric.buildActivity(MainRankActivity.class).setup().get();
		ListView list = list(rank);
		// 段位 (type 2): by index, with the 段位 shown.
		until(() -> rows(rank).startsWith("张三* 李四1 王芳2 张三3 小明4 球友15") && list.getAdapter().getCount() == 22);
		assertEquals("三段", text(row(rank, 2), R.id.tv_duan_level));
		// 微分 (type 3): by differential, which the rows show.
		scope(rank, R.id.ll_sort3, 0);
		// Sorted by differential, 球友1 with 0.1 is rank 1 and 球友2 rank 2.
		until(() -> rows(rank).startsWith("张三* 球友11 球友22 "));
		assertEquals("0.1", text(row(rank, 2), R.id.tv_handicap));
		pullUp((PullToRefreshListView) rank.findViewById(R.id.rank_list));
		until(() -> list.getAdapter().getCount() == 24);
		// The second page brings the count to 24 and ends with 张三 at 21 and 小明 at 22.
		assertTrue(rows(rank).endsWith("张三21 小明22"));
	}

	@Test
	public void pkRulesTeesCapAndGridEntry() throws Exception {
		login("13800000001", "张三");
		HandicapComputActivity empty = Robolectric.buildActivity(HandicapComputActivity.class).setup().get();
		click(empty, R.id.btn_input);
		// With no course picked, entry and adding a partner are both refused.
		assertEquals("请选择球场", lastToast());
		click(empty, R.id.btn_add_partner);
		assertEquals("请先选择球场!", lastToast());
		HandicapComputActivity pk = calculator(0);
		GameController game = GameController.getInstance();
		// A woman takes the 红 tee, a man the 蓝 one; a tee change recounts every row.
		HoleUser her = player("王芳", 8.0);
		game.addUser(her);
		pk.onResume();
		// 张三 86 on 蓝T; 王芳 round(71.0 + round(8 × 120 / 113)) = 79.
		assertEquals("张三/=7 王芳/8.0=0", strokes(pk));
		assertEquals("红T", her.teeInfo.teeName);
		ListView list = (ListView) pk.findViewById(R.id.parter_list);
		click(list.getAdapter().getView(0, null, list), R.id.ll_tee_name);
		// Item 1 of row 0's tee dialog is 白T.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// 白T 70.3/122: round(12.4 × 122 / 113) = 13, round(70.3 + 13) = 83.
		assertEquals("张三/=4 王芳/8.0=0", strokes(pk));
		game.addUser(player("球友1", 1));
		game.addUser(player("球友2", 2));
		click(pk, R.id.btn_add_partner);
		// Four players are already listed, so a fifth is refused.
		assertEquals("最多只能添加4位会员!", lastToast());

		// Delete drops a digit; a round with an empty hole is not submitted.
		game.mListItem.subList(1, 4).clear();
		click(pk, R.id.btn_input);
		until(() -> HoleInputActivity.class.getName().equals(nextStarted(pk)));
		HoleInputActivity input = Robolectric.buildActivity(HoleInputActivity.class).setup().get();
		ListView grid = (ListView) input.findViewById(R.id.listView1);
		until(() -> grid.getAdapter().getCount() == 1 && texts(input).contains("H18"));
		View row = grid.getAdapter().getView(0, null, grid);
		row.findViewById(R.id.item01).performClick();
		// Two digits fill hole 1 with 42 and move on; the single 5 goes to hole 2, so the total
		// reads 47.
		keys(input, "42");
		keys(input, "5");
		TextView total = (TextView) row.findViewById(R.id.itemTotal).findViewById(R.id.tv_score);
		assertEquals("47", total.getText().toString());
		// Delete drops hole 2's only digit, leaving 42.
		click(input, R.id.input_delete);
		assertEquals("42", total.getText().toString());
		keys(input, "l");
		click(input, R.id.input_delete);
		// Back on hole 1, delete drops one digit of 42, leaving 4.
		assertEquals("4", total.getText().toString());
		click(input, R.id.btn_action);
		assertEquals("请录入完整!", lastToast());
		// Submitting is refused, yet the live save still stored total 4 and net 4 − 13, 13 being
		// the white tee's strokes.
		until(() -> total(backend) == 4 && me(backend).getInt("net_count") == 4 - 13);
	}

	@Test
	public void aGroupWithNoTeesForHerGenderLeavesHerTeeBlank() throws Exception {
		JSONObject me = backend.store.find("users", "user_id", Integer.valueOf(login("13800000001", "张三").userId));
		// The changed sex is saved into the login info so the calculator sees it.
		SharedPrefHelper.saveLogInInfo(User.parse(me.put("sex", 2)));
		// the course lists its tees for men only
		backend.store.find("courses", "course_id", 101).getJSONArray("cup_group_list").getJSONObject(0).remove("tee_info_list_f");
		HandicapComputActivity pk = calculator(0);
		// The sole player gets 0 strokes and an empty tee name.
		assertEquals("张三/=0", strokes(pk));
		ListView list = (ListView) pk.findViewById(R.id.parter_list);
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.tv_tee_name));
	}

	@Test
	public void playersKeptFromALeftCalculatorAreCheckedBeforeTheirHolesArrive() throws Exception {
		login("13800000001", "张三");
		ActivityController<HandicapComputActivity> first = Robolectric.buildActivity(HandicapComputActivity.class).setup();
		HandicapComputActivity left = first.get();
		click(left, R.id.select_course);
		Intent started = shadowOf(left).getNextStartedActivity();
		shadowOf(left).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("course", backend.store.find("courses", "course_id", 101).toString()));
		click(left, R.id.select_group);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The first calculator had a course and a group picked before it was destroyed.
		first.pause().stop().destroy(); // the calculator keeps its players for the next visit
		HandicapComputActivity pk = Robolectric.buildActivity(HandicapComputActivity.class).setup().get();
		click(pk, R.id.btn_input);
		// The new calculator can start entry without a course being picked again.
		until(() -> HoleInputActivity.class.getName().equals(nextStarted(pk)));
		// The backend is stopped before the input screen asks for its holes.
		backend.stop(); // the hole list does not come
		HoleInputActivity input = Robolectric.buildActivity(HoleInputActivity.class).setup().get();
		until(() -> "网络异常，请稍后重试".equals(lastToast()));
		click(input, R.id.btn_action);
		// Submitting with no holes loaded shows the incomplete toast.
		assertEquals("请录入完整!", lastToast());
	}

	private static HoleUser player(String name, double index) {
		HoleUser u = new HoleUser();
		// The name doubles as user id, so these players need no store rows.
		u.userId = name;
		u.userName = name;
		u.handicap = String.valueOf(index);
		u.handicapIndex = index;
		return u;
	}

	private static JSONObject me(Backend backend) throws Exception {
		// The caller's entry is the first detail of the first game.
		return backend.store.table("games").get(0).getJSONArray("detail").getJSONObject(0);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void click(View v, int id) {
		v.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		// Looks up through the window's decor view so views outside the content view are found
		// too.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String cell(View row, int id) {
		// Each grid cell holds its own tv_score text.
		return text(row.findViewById(id), R.id.tv_score);
	}

	private static View row(Activity a, int i) {
		// Builds the row anew through getView, so the position counts header rows too.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.rank_list)).getRefreshableView();
	}

	private static String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Null when no activity was started since the last read.
		return i == null ? null : i.getComponent().getClassName();
	}
}
