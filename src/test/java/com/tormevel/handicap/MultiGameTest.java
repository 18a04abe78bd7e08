package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.competion.CompetionInputActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.activity.competion.multi.CreateRoundActivity;
import com.tormevel.handicap.activity.competion.multi.RoundCupGroupActivity;
import com.tormevel.handicap.activity.competion.multi.RoundListActivity;

import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Multi-round competitions, their rounds and grouping; side games, their scoring and ranks. */
public class MultiGameTest extends AppTest {

	@Test
	public void createAndEditMultiRoundCompetition() throws Exception {
		login("13900000001", "张三");
		CreateMultiCompetionActivity create = Robolectric.buildActivity(CreateMultiCompetionActivity.class).setup().get();
		pickCourse(create, 101);
		click(create, R.id.select_group);
		pick(1);
		((TextView) create.findViewById(R.id.et_game_name)).setText("春季三轮赛");
		click(create, R.id.competion_status);
		pick(2);
		click(create, R.id.select_rotation);
		pick(2);
		click(create, R.id.btn_commit);
		until(() -> backend.store.table("multi_games").size() == 1);
		JSONObject game = backend.store.table("multi_games").get(0);
		assertEquals("C场", game.getString("cup_group_name"));
		assertEquals(3, game.getInt("round_count"));
		assertEquals(3, backend.store.where("rounds", "game_id", game.getInt("game_id")).size());
		Intent rounds = next(create);
		assertEquals(RoundListActivity.class.getName(), rounds.getComponent().getClassName());
		assertEquals(game.getInt("game_id"), rounds.getIntExtra("game_id", 0));

		// Edit from the list row (game_id = parent_id): the form shows the kept game.
		final CreateMultiCompetionActivity edit = Robolectric.buildActivity(CreateMultiCompetionActivity.class,
				new Intent().putExtra("game_id", game.getInt("parent_id"))).setup().get();
		until(() -> texts(edit).contains("春季三轮赛"));
		assertTrue(texts(edit), texts(edit).contains("编辑比赛\n") && texts(edit).contains("C场") && texts(edit).contains("三轮赛"));
		assertTrue(texts(edit).contains("进行中"));
	}

	@Test
	public void roundsSetUpGroupAndScore() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		final JSONObject game = backend.store.insert("multi_games", "game_id", new JSONObject().put("creator_id", me)
				.put("game_name", "队内三轮赛").put("course_id", 101).put("course_name", "华彬庄园高尔夫球场")
				.put("cup_group_id", 11).put("cup_group_name", "A+B场").put("play_date", "2026-12-20").put("game_type", 1));
		// Two players loaded from the server, not yet seated (row 0), with their handicaps.
		JSONArray members = new JSONArray().put(player(me, "张三", 12.4, "12")).put(player(me + 500, "李四", 3.1, "3"));
		final JSONObject round = backend.store.insert("rounds", "round_id", new JSONObject().put("game_id", game.getInt("game_id"))
				.put("round_name", "第1轮").put("status", 0).put("member_list", members));
		final RoundListActivity list = Robolectric.buildActivity(RoundListActivity.class, new Intent()
				.putExtra("game_id", game.getInt("game_id")).putExtra("game_type", 1)).setup().get();
		until(() -> texts(list).contains("第1轮\n(未开赛)"));
		click(list, R.id.btn_change_status);
		pick(1);
		until(() -> round.getInt("status") == 1 && texts(list).contains("(比赛开始)"));

		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		Intent open = next(list);
		assertEquals(round.getInt("round_id"), open.getIntExtra("round_id", 0));
		final CreateRoundActivity setUp = Robolectric.buildActivity(CreateRoundActivity.class, open).setup().get();
		until(() -> texts(setUp).contains("A+B场"));
		RoundController c = RoundController.getInstance();
		assertEquals("3", c.mListItem.get(1).handicap);
		// Another course with a single group: its group goes with it.
		pickCourse(setUp, 102);
		assertEquals(21, c.cupGroupId);
		assertEquals("东场", c.cupGroupName);
		setUp.findViewById(R.id.btn_input).performClick();
		final RoundCupGroupActivity group = Robolectric.buildActivity(RoundCupGroupActivity.class, next(setUp)).setup().get();
		click(group, R.id.btn_auto_group);
		until(() -> "李四".equals(c.mGroupItem.get(0).userName));
		click(group, R.id.btn_action);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent score = next(group);
		assertEquals(CompetionInputActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(round.getInt("round_id"), CompetionController.getInstance().gameId);
		JSONArray seated = round.getJSONArray("member_list");
		assertEquals("李四", seated.getJSONObject(0).getString("user_name"));
		assertEquals(1, seated.getJSONObject(0).getInt("is_recorder"));
		assertEquals(21, round.getInt("cup_group_id"));
	}

	// ---- fixtures ----

	private static JSONObject player(int id, String name, double index, String handicap) throws Exception {
		return new JSONObject().put("user_id", id).put("user_name", name).put("handicap_index", index)
				.put("handicap", handicap).put("sex", 1).put("row", 0)
				.put("tee_name", "蓝T").put("course_rating", 72.1).put("slope_rating", 128);
	}

	/** Stands in for QiuChangActivity in select mode: the course row as its list serves it. */
	private void pickCourse(Activity activity, int courseId) throws Exception {
		click(activity, R.id.select_course);
		Intent started = next(activity);
		assertEquals(QiuChangActivity.class.getName(), started.getComponent().getClassName());
		String course = backend.store.find("courses", "course_id", courseId).toString();
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("course", course));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Taps a row of the picker dialog on screen. */
	private static void pick(int item) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The next screen the activity starts, once its worker's answer has arrived. */
	private static Intent next(final Activity activity) throws Exception {
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
