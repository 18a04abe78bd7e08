/*
 * Drives the scoring screens end to end under Robolectric. Each test seeds rows in backend.store,
 * opens activities, clicks views, and then checks both the screen text and the stored rows.
 * Activities hand work to one another through started intents. The started helper pops each one,
 * and the test either opens it or answers it with receiveResult, the way a real caller would get
 * its result. Dialogs are answered through ShadowAlertDialog, and the main looper is idled so
 * their callbacks run before the next assertion. NeedRefresh is static shared state, so tests that
 * set it clear it again right after the resume that reads it.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.AchievementInputActivity;
import com.tormevel.handicap.activity.CardActivity;
import com.tormevel.handicap.activity.CourseCommentActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.ScoreDetailActivity;
import com.tormevel.handicap.activity.ScoreDetailWebViewActivity;
import com.tormevel.handicap.activity.ScoreHistoryActivity;
import com.tormevel.handicap.activity.SearchUserActivity;
import com.tormevel.handicap.activity.SelectPhotoActivity;
import com.tormevel.handicap.activity.TotalScoreActivity;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Score jobs: set up a round, enter it hole by hole or by total, history, result page, member card. */
public class ScoreTest extends AppTest {

	/**
	 * Submits a full 18-hole card, then checks the round against the rolling handicap. With this
	 * round there are 21 scored rounds, so the oldest falls outside the last 20.
	 */
	@Test
	public void roundHoleByHoleIsSubmittedWithWitnessAndDate() throws Exception {
		User me = login("13800000001", "张三");
		// The one earlier round not yet marked used, with differential 10.0. It stays within the
		// last 20 and ends up among the best 8.
		backend.store.insert("scores", "score_id", new JSONObject().put("user_id", me.userId).put("status", 1)
				.put("date_played", "2024-04-01").put("total_score", 84).put("handicap_diff", "10.0"));
		// Nineteen more rounds at 20.0. Together with the round above and the new one they make
		// 21, so exactly one, the earliest, drops out of the window.
		for (int i = 1; i <= 19; i++) { // older rounds, all marked used by the rounds before
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", me.userId).put("status", 1)
					.put("date_played", String.format("2023-12-%02d", i)).put("total_score", 95).put("handicap_diff", "20.0").put("used", 1));
		}
		JSONObject witness = member("李四");
		AchievementInputActivity in = pickCourse(102);
		// The picker's month is zero-based, so month 4 here is stored and sent as month 05, as the
		// date checks below show.
		pickDate(in, 2024, 4, 3);
		// The four labels are joined into one string so a single assertion shows the group, tee,
		// course handicap and target together.
		assertEquals("东场\n蓝T\n球场差点:  14\n目标成绩:  87", text(in, R.id.tv_select_group) + "\n" + text(in, R.id.tv_select_team)
				+ "\n" + text(in, R.id.tv_course_handicap) + "\n" + text(in, R.id.tv_global_score));
		ScoreDetailActivity d = begin(in);
		assertTrue(texts(d).contains("球场名称：北京高尔夫俱乐部") && texts(d).contains("H 18\nP 4"));
		// Selects hole 0 so keypad input starts there; each n then moves on one hole.
		hole(d, 0);
		// Seventeen 4s and a final 5: the front nine is 9 × 4 = 36, the back nine 8 × 4 + 5 = 37,
		// 73 in all.
		keys(d, "4n4n4n4n4n4n4n4n4n4n4n4n4n4n4n4n4n5n");
		assertEquals("36 37", text(d, R.id.tv_out) + " " + text(d, R.id.tv_in));
		pickUser(d, "李四");
		assertEquals("李四", text(d, R.id.tv_select_witness));
		click(d, R.id.btn_submit);
		// On this confirm dialog the negative button is the one that goes on with the submit; the
		// result page is only started after it.
		button(DialogInterface.BUTTON_NEGATIVE);
		Intent result = started(d);
		assertEquals(ScoreDetailWebViewActivity.class.getName(), result.getComponent().getClassName());
		// The round is looked up by the date it was sent with, which checks that the zero-based
		// picker month was shifted by one.
		JSONObject round = backend.store.find("scores", "date_played", "2024-05-03");
		assertEquals("2024-05-03", result.getStringExtra("date_played"));
		assertEquals(round.getString("link_url"), result.getStringExtra("url"));
		// Fetches the card page served at the round's link_url, so the rendered text is checked
		// and not only the stored fields.
		String card = page(result.getStringExtra("url"));
		assertTrue(card, card.startsWith("张三 2024-05-03 成绩卡\n")
				&& card.contains("杆数 4 4 4 4 4 4 4 4 4 4 4 4 4 4 4 4 4 5\n前九：36 后九：37\n总杆：73\n"));
		assertEquals(73, round.getInt("total_score"));
		// 73 strokes less the course handicap of 14 gives a net score of 59.
		assertEquals(73 - 14, round.getInt("net_score")); // less the 球场差点 the entry screen showed
		assertEquals(witness.getInt("user_id"), round.getInt("observer_id"));
		assertEquals(18, round.getJSONArray("cup_scores").length());
		// -1 means no draft id is kept once the round is submitted; the draft test shows the id
		// being set from the first digit.
		assertEquals(-1, SharedPrefHelper.getScoreId());

		ScoreHistoryActivity h = open(ScoreHistoryActivity.class, new Intent());
		until(() -> rows(h).contains("2024-05-03 北京高尔夫俱乐部"));
		// The index is the mean of the best 8 of the last 20 differentials: this round's 0.0 (73 on
		// 73.0/128), 10.0 and six 20.0; the oldest round, now out of the last 20, is no longer used.
		CardActivity c = open(CardActivity.class, new Intent());
		// Best 8 of the last 20: (0.0 + 10.0 + 6 × 20.0) / 8 = 130 / 8 = 16.25, shown as 16.3. The
		// wait covers the card loading asynchronously.
		until(() -> text(c, R.id.tv_handicap_index).equals("16.3"));
		// Afterwards only the eight differentials that entered the mean carry the used mark.
		assertEquals(8, backend.store.where("scores", "used", 1).size());
		// The earliest seeded round was inserted with used set to 1 and has been cleared now that
		// it is out of the window.
		assertEquals(0, backend.store.find("scores", "date_played", "2023-12-01").getInt("used"));
	}

	/**
	 * Same setup, but on a 9-hole group and through the total-only path of TotalScoreActivity.
	 */
	@Test
	public void roundByTotalIsSubmittedWithWitnessAndDate() throws Exception {
		login("13800000001", "张三");
		JSONObject witness = member("李四");
		AchievementInputActivity in = pickCourse(101);
		click(in, R.id.select_group);
		// Item 1 of the group list is the group stored as cup_group_id 12 in the check below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickDate(in, 2024, 6, 1);
		click(in, R.id.btn_submit_total);
		TotalScoreActivity t = open(TotalScoreActivity.class, started(in));
		// An empty total is refused first, then a missing witness; each click must fail before the
		// next field is filled.
		click(t, R.id.btn_submit_total);
		assertEquals("请输入总杆数", lastToast());
		((TextView) t.findViewById(R.id.et_total)).setText("45");
		click(t, R.id.btn_submit_total);
		assertEquals("请选择见证人", lastToast());
		pickUser(t, "李四");
		click(t, R.id.btn_submit_total);
		Intent result = started(t);
		// Zero-based month 6 arrives as month 07.
		assertEquals("2024-07-01", result.getStringExtra("date_played"));
		JSONObject round = backend.store.table("scores").get(0);
		assertEquals("45 12 蓝T 总杆 " + witness.getInt("user_id"), round.getInt("total_score") + " " + round.getInt("cup_group_id")
				+ " " + round.getString("tee_name") + " " + round.getString("score_type") + " " + round.getInt("observer_id"));
		// The result page is handed the key of the new row.
		assertEquals(round.getInt("score_id"), result.getIntExtra("score_id", 0));
	}

	@Test
	public void searchUserFiltersAndReturnsTheMember() throws Exception {
		login("13800000001", "张三");
		JSONObject li = member("李四").put("city", "北京").put("card_no", "C100").put("sex", 0).put("handicap", "8.5")
				.put("handicap_index", 8.5).put("headurl", backend.base() + "/img/li.png");
		SearchUserActivity s = open(SearchUserActivity.class, new Intent().putExtra("is_main", false));
		ListView list = (ListView) s.findViewById(R.id.listview);
		// Before any search the list shows two users; searching for 李 narrows it to the member
		// alone.
		until(() -> list.getCount() == 2);
		((TextView) s.findViewById(R.id.et_search)).setText("李");
		click(s, R.id.btn_search);
		until(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		android.os.Bundle b = shadowOf(s).getResultIntent().getExtras();
		// Every field comes back as an extra: gender as an int, and handicap_index as a float, so
		// 8.5 prints as "8.5".
		assertEquals(li.getString("user_id") + " 李四 北京 C100 8.5 0 8.5 " + li.getString("headurl"), b.getString("user_id") + " "
				+ b.getString("user_name") + " " + b.getString("city") + " " + b.getString("card_no") + " " + b.getString("handicap")
				+ " " + b.getInt("gender") + " " + b.getFloat("handicap_index") + " " + b.getString("face"));
	}

	@Test
	public void resultPageCopiesSharesLinksAndUploadsPhoto() throws Exception {
		login("13800000001", "张三");
		// Only a photo_url field is seeded; the page URL is built from the generated score_id.
		JSONObject round = backend.store.insert("scores", "score_id", new JSONObject().put("photo_url", ""));
		String url = backend.base() + "/web/score/" + round.getInt("score_id");
		ScoreDetailWebViewActivity w = open(ScoreDetailWebViewActivity.class, new Intent().putExtra("url", url)
				.putExtra("score_id", round.getInt("score_id")).putExtra("date_played", "2024-05-03").putExtra("course_id", 102));
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webView)).getLastLoadedUrl());
		// btn_action opens the menu holding the copy and share entries, which must be shown before
		// they can be clicked.
		click(w, R.id.btn_action);
		click(w, R.id.web_copy);
		assertEquals(url, ((ClipboardManager) w.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// No assertion follows this click; it only has to run without throwing.
		click(w, R.id.web_weixin_friend);
		click(w, R.id.btn_history);
		assertEquals(ScoreHistoryActivity.class.getName(), started(w).getComponent().getClassName());
		// Continue starts a new entry for the same course, so the course_id extra passed in (102)
		// must come back.
		click(w, R.id.btn_continue);
		assertEquals(102, started(w).getIntExtra("course_id", 0));

		click(w, R.id.btn_upload_photo);
		// Item 1 of the photo source dialog leads to SelectPhotoActivity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = started(w);
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		// A real 40×40 PNG is written so the upload has a file that decodes as an image.
		File photo = File.createTempFile("card", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file path back under the "data" extra, as the picker's result.
		shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo.getPath()));
		until(() -> "照片上传成功!".equals(lastToast()));
		// The round row now carries a photo_url under the server's /files/ path.
		assertTrue(round.getString("photo_url").startsWith(backend.base() + "/files/"));
	}

	@Test
	public void historySortsPagesOpensRoundsAndDeletesPkGames() throws Exception {
		int me = Integer.parseInt(login("13800000001", "张三").userId);
		// Twenty-one rounds, one more than a page of 20. Totals are 70 + (5i mod 21) and
		// differentials (2(i + 3)) mod 21, so round 18 has differential 0 and round 8 has
		// differential 1, the two lowest.
		for (int i = 0; i < 21; i++) {
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", me).put("status", 1)
					.put("date_played", String.format("2024-01-%02d", i + 1)).put("total_score", 70 + i * 5 % 21)
					.put("handicap_diff", String.valueOf((i + 3) * 2 % 21)).put("course_name", "球场" + i).put("link_url", "u" + i));
		}
		// Three games: one created by me, one created by user 1 with me in member_ids, and one
		// that does not involve me. The PK tab must show only the first two.
		JSONObject mine = backend.store.insert("games", "game_id", new JSONObject().put("user_id", me).put("play_date", "2024-02-02")
				.put("member_count", 3).put("course_name", "我的PK"));
		backend.store.insert("games", "game_id", new JSONObject().put("user_id", 1).put("member_ids", new org.json.JSONArray().put(me))
				.put("play_date", "2024-02-01").put("member_count", 2).put("course_name", "别人的PK"));
		backend.store.insert("games", "game_id", new JSONObject().put("user_id", 1).put("course_name", "无关的PK"));

		org.robolectric.android.controller.ActivityController<ScoreHistoryActivity> hc = Robolectric.buildActivity(
				ScoreHistoryActivity.class, new Intent()).setup();
		ScoreHistoryActivity h = hc.get();
		// The default order puts the newest date first, and the title counts all 21 rounds
		// although only 20 are loaded.
		until(() -> rows(h).startsWith("2024-01-21 球场20\n") && text(h, R.id.tv_title).equals("成绩单(共21次)"));
		PullToRefreshListView pull = (PullToRefreshListView) h.findViewById(R.id.pull_refresh_list_weibo);
		assertEquals(20, pull.getRefreshableView().getCount());
		// Pulling up loads the second page, which holds the one remaining round.
		pull.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
		pull.setRefreshing();
		until(() -> pull.getRefreshableView().getCount() == 21);
		click(h, R.id.btn_action);
		// After this sort the first row is round 0, the earliest and the lowest total.
		click(h, R.id.tv_sort2);
		until(() -> rows(h).startsWith("2024-01-01 球场0\n"));
		click(h, R.id.btn_action);
		// This sort is by differential, ascending: round 18 (0), then round 8 (1). Changing the
		// sort reloads from page one, so the count drops back to 20.
		click(h, R.id.tv_sort3);
		until(() -> rows(h).startsWith("2024-01-19 球场18\n") && pull.getRefreshableView().getCount() == 20);
		// Position 1 is round 8, whose link_url "u8" and date go to the detail page with
		// from_history set.
		pull.getRefreshableView().performItemClick(null, 1, 0);
		Intent open = started(h);
		assertEquals("u8 2024-01-09 true", open.getStringExtra("url") + " " + open.getStringExtra("date_played") + " "
				+ open.getBooleanExtra("from_history", false));

		((ViewGroup) h.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		// The PK list loads when its tab is chosen, and tab_layout2 is shown along with it.
		ListView pk = ((PullToRefreshListView) h.findViewById(R.id.pk_listview)).getRefreshableView();
		until(() -> pk.getCount() == 2 && h.findViewById(R.id.tab_layout2).getVisibility() == View.VISIBLE);
		assertEquals("2024-02-02 我的PK 3", row(pk, 1, R.id.tv_date, R.id.tv_name, R.id.tv_count));
		// a refused delete keeps its row, and the next long press deletes the row pressed
		longPress(pk, 5, pk.getChildAt(0).getTop() + 5);
		button(DialogInterface.BUTTON_NEGATIVE);
		until(() -> "只能删除自己创建的PK".equals(lastToast()));
		// Then the second row, my own game. A long press must not also open it, and the confirm
		// removes both the row and the store entry.
		longPress(pk, 5, pk.getChildAt(1).getTop() + 5);
		assertEquals(null, shadowOf(h).peekNextStartedActivity());
		button(DialogInterface.BUTTON_NEGATIVE);
		until(() -> "删除成功！".equals(lastToast()));
		assertEquals("2024-02-01 别人的PK 2 1", row(pk, 0, R.id.tv_date, R.id.tv_name, R.id.tv_count) + " " + pk.getCount());
		assertEquals(null, backend.store.find("games", "game_id", mine.getInt("game_id")));
		PullToRefreshListView pkPull = (PullToRefreshListView) h.findViewById(R.id.pk_listview);
		// A pull-up at the end of the PK list has to finish even when there is nothing more to
		// load.
		pkPull.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
		pkPull.setRefreshing();
		until(() -> !pkPull.isRefreshing());
		backend.store.insert("games", "game_id", new JSONObject().put("user_id", me).put("course_name", "新的PK"));
		// With the flag set, resuming the activity reloads the PK list and picks up the game
		// inserted just above. The flag is cleared at once so it does not carry over.
		com.tormevel.handicap.utils.NeedRefresh.setNeedRefresh(true);
		hc.pause().resume();
		com.tormevel.handicap.utils.NeedRefresh.setNeedRefresh(false);
		until(() -> pk.getCount() == 2);
	}

	@Test
	public void aRefreshOnThePkTabKeepsTheScoreTabsPaging() throws Exception {
		int me = Integer.parseInt(login("13800000001", "张三").userId);
		// Forty-one rounds on distinct days, 28 per month: two full pages of 20 and one left over.
		for (int i = 0; i < 41; i++) {
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", me).put("status", 1)
					.put("date_played", String.format("2024-%02d-%02d", 1 + i / 28, 1 + i % 28)).put("total_score", 80)
					.put("course_name", "球场" + i).put("link_url", "u" + i));
		}
		ActivityController<ScoreHistoryActivity> hc = Robolectric.buildActivity(ScoreHistoryActivity.class, new Intent()).setup();
		ScoreHistoryActivity h = hc.get();
		PullToRefreshListView pull = (PullToRefreshListView) h.findViewById(R.id.pull_refresh_list_weibo);
		until(() -> pull.getRefreshableView().getCount() == 20);
		pull.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
		pull.setRefreshing();
		until(() -> pull.getRefreshableView().getCount() == 40);
		((ViewGroup) h.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		until(() -> h.findViewById(R.id.tab_layout2).getVisibility() == View.VISIBLE);
		// With the PK tab showing, a resume with the flag set refreshes that tab.
		NeedRefresh.setNeedRefresh(true);
		hc.pause().resume();
		NeedRefresh.setNeedRefresh(false);
		until(() -> true);
		((ViewGroup) h.findViewById(R.id.tab_layout)).getChildAt(0).performClick();
		// Back on the scores tab, the PK refresh must have left the scores paging where it was, so
		// this pull-up adds the 41st round.
		pull.setMode(StateModeInfo.Mode.PULL_UP_TO_REFRESH);
		pull.setRefreshing();
		until(() -> !pull.isRefreshing());
		assertEquals(41, pull.getRefreshableView().getCount());
	}

	@Test
	public void memberCardShowsHandicapAndScoresAndSavesOnLongPress() throws Exception {
		User u = login("13800000001", "张三");
		// Card fields are added to the stored user and saved as the login info, so the card screen
		// sees them.
		JSONObject row = backend.store.find("users", "user_id", u.userId).put("member_type", 3).put("card_no", "CN0001")
				.put("update_date", "2024-06-01").put("invalid_date", "2025-06-01").put("english_name", "Zhang San");
		SharedPrefHelper.saveLogInInfo(User.parse(row));
		// Two rounds: total 80 with used 0, and total 81 with used 1.
		for (int i = 0; i < 2; i++) {
			backend.store.insert("scores", "score_id", new JSONObject().put("user_id", u.userId).put("status", 1)
					.put("date_played", "2024-05-0" + (i + 1)).put("total_score", 80 + i).put("used", i));
		}
		CardActivity c = open(CardActivity.class, new Intent());
		until(() -> text(c, R.id.tv_name).equals("张三"));
		assertEquals("CN0001 12.4 2024-06-01 2025-06-01 Zhang San", text(c, R.id.tv_card_no) + " " + text(c, R.id.tv_handicap_index)
				+ " " + text(c, R.id.tv_update_date) + " " + text(c, R.id.tv_exp_date) + " " + text(c, R.id.tv_englishname));
		ViewGroup first = (ViewGroup) ((ViewGroup) c.findViewById(R.id.ll_scores)).getChildAt(1);
		// The newest round comes first, and the asterisk marks the one with used set.
		assertEquals("2024-05-02 81* A", ((TextView) first.getChildAt(0)).getText().toString().replaceAll("\\s+", " ").trim());
		assertEquals("2024-05-01 80 A", ((TextView) first.getChildAt(1)).getText().toString().replaceAll("\\s+", " ").trim());
		// member_type 3 gives the silver background and shows the member type label.
		assertEquals(R.drawable.card_silver_bg, shadowOf(((android.widget.ImageView) c.findViewById(R.id.image_card_bg))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, c.findViewById(R.id.tv_member_type).getVisibility());

		// A long press on the card opens an option dialog rather than leaving the screen.
		longPress(c.findViewById(R.id.root_view), 5, 5);
		assertFalse(c.isFinishing());
		// Item 0 is chosen first and the screen stays usable for a second long click, whose item 2
		// saves the card image.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		c.findViewById(R.id.root_view).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		until(() -> "保存成功！".equals(lastToast()));
		// the gallery is told about the card's own file, in DCIM/handicap
		File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		// The saved image is handed to the media scanner, and the file it names is non-empty.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "handicap"), saved.getParentFile());
		assertTrue(saved.length() > 0);
	}

	@Test
	public void courseHandicapTargetDefaultTeeAndFutureDate() throws Exception {
		login("13800000001", "张三");
		AchievementInputActivity in = pickCourse(102);
		click(in, R.id.select_team);
		// Item 1 of the tee list is another tee of course 102, with a course handicap of 13 and a
		// target of 84.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("球场差点:  13 目标成绩:  84", text(in, R.id.tv_course_handicap) + " " + text(in, R.id.tv_global_score));
		click(in, R.id.select_course);
		// Course 9 comes back with only an id and a name and no group list. The start below still
		// carries course 102, so that pick did not replace the course.
		shadowOf(in).receiveResult(started(in), Activity.RESULT_OK, new Intent().putExtra("course", "{\"course_id\":9,\"course_name\":\"无分场\"}"));
		click(in, R.id.btn_submit_total);
		assertEquals(102, started(in).getIntExtra("course_id", 0));
		String today = text(in, R.id.tv_select_date);
		// Month 0 of next year is always in the future, so the date is refused and the shown date
		// stays as it was.
		pickDate(in, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 0, 1);
		assertEquals("不能选择将来的日期", lastToast());
		assertEquals(today, text(in, R.id.tv_select_date));

		// A user with sex 0 gets the red tee by default, here with a course handicap of 13 and a
		// target of 85.
		SharedPrefHelper.saveLogInInfo(User.parse(new JSONObject().put("sex", 0).put("handicap_index", 12.4)));
		in = pickCourse(102);
		assertEquals("红T 球场差点:  13 目标成绩:  85", text(in, R.id.tv_select_team) + " " + text(in, R.id.tv_course_handicap)
				+ " " + text(in, R.id.tv_global_score));
		// With handicap "NH", sex 1 still gets the blue tee, and NH is shown in place of both
		// numbers.
		SharedPrefHelper.saveLogInInfo(User.parse(new JSONObject().put("sex", 1).put("handicap", "NH")));
		in = pickCourse(102);
		assertEquals("蓝T 球场差点: NH 目标成绩： NH", text(in, R.id.tv_select_team) + " " + text(in, R.id.tv_course_handicap)
				+ " " + text(in, R.id.tv_global_score));
	}

	@Test
	public void keypadDigitsDeleteNextPreviousAndTotals() throws Exception {
		login("13800000001", "张三");
		ScoreDetailActivity d = begin(pickCourse(102));
		hole(d, 0);
		// Two digits fill a hole; a third is refused with a toast and the value stays 45.
		keys(d, "45");
		assertEquals("45", score(d, 0));
		keys(d, "6");
		assertEquals("只能输入两位数 45", lastToast() + " " + score(d, 0));
		// Each d removes the last digit, down to empty.
		keys(d, "d");
		assertEquals("4", score(d, 0));
		keys(d, "d");
		assertEquals("", score(d, 0));
		keys(d, "12");
		// Tapping hole 0 again and typing replaces the earlier 12 instead of adding to it.
		hole(d, 0);
		keys(d, "5");
		assertEquals("5", score(d, 0));
		// p from hole 0 wraps to hole 17. n from hole 17 wraps back to hole 0, where 3 is appended
		// to 5, giving 53.
		keys(d, "p7n3");
		assertEquals("7 53", score(d, 17) + " " + score(d, 0));
		// Then n to hole 1 and a 4: out = 53 + 4 = 57, in = 7 (hole 17), total 64.
		keys(d, "n4");
		assertEquals("57 7", text(d, R.id.tv_out) + " " + text(d, R.id.tv_in));
		assertTrue(text(d, R.id.tv_total).contains("64"));
	}

	@Test
	public void submitChecksOnNineAndEighteenHoles() throws Exception {
		login("13800000001", "张三");
		AchievementInputActivity in = pickCourse(101);
		click(in, R.id.select_group);
		// Item 1 of course 101's group list is the 9-hole group.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ScoreDetailActivity d = begin(in);
		click(d, R.id.btn_submit);
		assertEquals("成绩录入还没有完成！", lastToast());
		hole(d, 0);
		// Eight 5s and a 0 on the ninth hole; the 0 is only refused at submit.
		keys(d, "5n5n5n5n5n5n5n5n0");
		click(d, R.id.btn_submit);
		assertEquals("不能录入0杆!", lastToast());
		// Replacing the 0 with 5 makes nine 5s, 45 in all.
		keys(d, "d5");
		click(d, R.id.btn_submit);
		assertEquals("您没有选择见证人，确认提交？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The first negative goes on without a witness; the second answers the following confirm
		// dialog, as in the witness test.
		button(DialogInterface.BUTTON_NEGATIVE);
		button(DialogInterface.BUTTON_NEGATIVE);
		started(d);
		assertEquals(45, backend.store.table("scores").get(0).getInt("total_score"));

		d = begin(pickCourse(102));
		hole(d, 0);
		// Eighteen 3s total 54, under the 60 minimum for 18 holes.
		keys(d, "3n3n3n3n3n3n3n3n3n3n3n3n3n3n3n3n3n3");
		click(d, R.id.btn_submit);
		assertEquals("总杆数不能少于60杆！", lastToast());
	}

	@Test
	public void aSixHoleCardIsRefusedAndBackStillLeaves() throws Exception {
		login("13800000001", "张三");
		// A copy of course 102 made through its JSON text, so trimming it to 6 cups leaves the
		// stored 102 row as it is. The copy is stored under a new id.
		JSONObject six = new JSONObject(backend.store.find("courses", "course_id", 102).toString());
		JSONObject group = six.getJSONArray("cup_group_list").getJSONObject(0);
		JSONArray cups = group.getJSONArray("cups");
		while (cups.length() > 6) {
			cups.remove(cups.length() - 1);
		}
		group.put("cup_count", 6);
		six.put("course_name", "六洞练习场");
		int id = backend.store.insert("courses", "course_id", six).getInt("course_id");
		ScoreDetailActivity d = begin(pickCourse(id));
		// A group of 6 cups is rejected with a toast as soon as the card opens.
		assertEquals("数据出错,请重试", lastToast());
		// The back key must still finish the activity after that error.
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
	}

	@Test
	public void draftIsKeptFromTheFirstDigitAndOfferedAgain() throws Exception {
		login("13800000001", "张三");
		ScoreDetailActivity d = begin(pickCourse(102));
		// Starting the entry already created the round row, and its id serves as the draft id.
		int id = backend.store.table("scores").get(0).getInt("score_id");
		hole(d, 2);
		keys(d, "6");
		// The id is saved as the draft as soon as the first digit is entered.
		assertEquals(id, SharedPrefHelper.getScoreId());

		AchievementInputActivity in = open(AchievementInputActivity.class, new Intent());
		// Reopening round setup while a draft id is saved offers to restore it.
		assertEquals("您有尚未提交的成绩，是否恢复上次录入？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Negative restores: the card starts again with the same score_id, and hole 2 still shows
		// 6.
		button(DialogInterface.BUTTON_NEGATIVE);
		Intent again = started(in);
		assertEquals(id, again.getIntExtra("score_id", 0));
		assertEquals("6", score(open(ScoreDetailActivity.class, again), 2));

		open(AchievementInputActivity.class, new Intent());
		// Positive declines the restore and clears the saved draft id back to -1.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(-1, SharedPrefHelper.getScoreId());
	}

	// ---- helpers ----

	private JSONObject member(String name) throws Exception {
		return backend.store.insert("users", "user_id", new JSONObject().put("user_name", name).put("real_name", name).put("sex", 1));
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs create, start and resume, so the activity is on screen when it is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The round setup screen with the stand-in's course handed back by the course picker. */
	private AchievementInputActivity pickCourse(int courseId) throws Exception {
		AchievementInputActivity in = open(AchievementInputActivity.class, new Intent());
		click(in, R.id.select_course);
		Intent pick = started(in);
		// The course picker must be QiuChangActivity, started with action "select".
		assertEquals(QiuChangActivity.class.getName() + " select", pick.getComponent().getClassName() + " " + pick.getStringExtra("action"));
		String course = backend.store.find("courses", "course_id", courseId).toString();
		// The course row is handed back as JSON text under the "course" extra.
		shadowOf(in).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("course", course));
		return in;
	}

	/**
	 * Month is zero-based as in DatePickerDialog. Idling the main looper runs the date callback
	 * before the caller reads the label.
	 */
	private static void pickDate(Activity a, int year, int month, int day) {
		click(a, R.id.select_date);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private ScoreDetailActivity begin(AchievementInputActivity in) throws Exception {
		click(in, R.id.btn_begin);
		// Opens the card screen from the intent btn_begin started, as the real navigation would.
		return open(ScoreDetailActivity.class, started(in));
	}

	/** Picks a member through SearchUserActivity as the caller starts it, and hands the result back. */
	private void pickUser(Activity caller, String name) throws Exception {
		click(caller, R.id.select_witness);
		Intent i = started(caller);
		// The search screen is opened with the caller's own intent, so it sees the same extras the
		// app passes.
		SearchUserActivity s = open(SearchUserActivity.class, i);
		ListView list = (ListView) s.findViewById(R.id.listview);
		((TextView) s.findViewById(R.id.et_search)).setText(name);
		click(s, R.id.btn_search);
		until(() -> list.getCount() == 1);
		list.performItemClick(null, 0, 0);
		// Delivers the search screen's result code and intent back to the caller, as the framework
		// would.
		shadowOf(caller).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** A finger held down for a second, then lifted. */
	private static void longPress(View v, int x, int y) {
		// Both events share one down time. Idling one second, longer than the system long-press
		// timeout, lets the long-press callback fire before the lift.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Waits for a start, then pops it. Each call therefore yields the next started intent, and a
	 * second call waits until another start happens.
	 */
	private static Intent started(Activity a) throws Exception {
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void button(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		// Idling lets the button's listener and any work it posts finish before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Keypad presses: a digit, n(ext), p(revious) or d(elete). */
	private static void keys(Activity a, String presses) {
		for (char c : presses.toCharArray()) {
			// n, p and d map to the input_next, input_last and input_delete ids; any other
			// character names a digit key.
			String key = c == 'n' ? "next" : c == 'p' ? "last" : c == 'd' ? "delete" : String.valueOf(c);
			click(a, a.getResources().getIdentifier("input_" + key, "id", a.getPackageName()));
		}
	}

	private static View item(Activity a, int hole) {
		// Hole views use ids item00 to item17, zero-padded to two digits.
		return a.findViewById(a.getResources().getIdentifier(String.format("item%02d", hole), "id", a.getPackageName()));
	}

	private static void hole(Activity a, int hole) {
		item(a, hole).findViewById(R.id.tv_score).performClick();
	}

	private static String score(Activity a, int hole) {
		return ((TextView) item(a, hole).findViewById(R.id.tv_score)).getText().toString();
	}

	private static String row(ListView list, int position, int... ids) {
		// Asks the adapter for a fresh view, so rows that are not laid out on screen can be read
		// too.
		View v = list.getAdapter().getView(position, null, list);
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			out.append(out.length() > 0 ? " " : "").append(((TextView) v.findViewById(id)).getText());
		}
		return out.toString();
	}

	/** The score history rows: date and course, one a line. */
	private static String rows(ScoreHistoryActivity h) {
		// Each line joins tv_date and tv_status with a space; tv_status holds the course name in
		// these tests.
		ListView list = ((PullToRefreshListView) h.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			out.append(row(list, i, R.id.tv_date, R.id.tv_status)).append('\n');
		}
		return out.toString();
	}
}
