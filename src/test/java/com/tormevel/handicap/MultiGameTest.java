package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.activity.competion.multi.RoundListActivity;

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

	// ---- fixtures ----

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
