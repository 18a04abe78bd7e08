package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.competion.CompetionInputActivity;
import com.tormevel.handicap.activity.competion.CompetionListActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.activity.competion.multi.CreateRoundActivity;
import com.tormevel.handicap.activity.competion.multi.RoundCupGroupActivity;
import com.tormevel.handicap.activity.competion.multi.RoundListActivity;

import com.tormevel.handicap.activity.competion.AddPartenerActivity;
import com.tormevel.handicap.activity.game.CreateGameActivity;
import com.tormevel.handicap.activity.game.GameCompetionInputActivity;
import com.tormevel.handicap.activity.game.GameCompetionRankListActivity;
import com.tormevel.handicap.activity.game.GameCupGroupActivity;
import com.tormevel.handicap.activity.game.GameListActivity;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.DragGrid;
import com.tormevel.handicap.widget.GameScoreInputItemLayout;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Multi-round competitions, their rounds and grouping; side games, their scoring and ranks. */
public class MultiGameTest extends AppTest {
	/** A phone tall enough for the card's header and its players' rows. */
	private static final String PHONE = "w360dp-h800dp";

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
	public void anEmptyRoundListLoadsAgainOnPullDown() throws Exception {
		login("13900000001", "张三");
		int game = backend.store.insert("multi_games", "game_id", new JSONObject().put("game_name", "队内三轮赛")).getInt("game_id");
		RoundListActivity list = Robolectric.buildActivity(RoundListActivity.class, new Intent()
				.putExtra("game_id", game).putExtra("game_type", 1)).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_weibo);
		until(() -> "数据为空!".equals(lastToast()) && pull.getMode() == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
		backend.store.insert("rounds", "round_id", new JSONObject().put("game_id", game).put("round_name", "第1轮").put("status", 0));
		pull.setRefreshing();
		until(() -> texts(list).contains("第1轮\n(未开赛)") && !pull.isRefreshing());
	}

	@Test
	public void roundsSetUpGroupAndScore() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		final JSONObject game = backend.store.insert("multi_games", "game_id", new JSONObject().put("creator_id", me)
				.put("game_name", "队内三轮赛").put("course_id", 101).put("course_name", "华彬庄园高尔夫球场")
				.put("cup_group_id", 11).put("cup_group_name", "A+B场").put("play_date", "2026-12-20").put("game_type", 1)
				.put("is_diff_game", 1));
		game.put("parent_id", game.getInt("game_id")); // as /handicapGame/createOrUpdate keeps it
		// Two players loaded from the server, not yet seated (row 0), with their handicaps.
		int li = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "李四")).getInt("user_id");
		JSONArray members = new JSONArray().put(player(me, "张三", 12.4, "12")).put(player(li, "李四", 3.1, "3"));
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
		// 张三 records no group (李四 leads it), so no scorecard opens for him
		until(() -> "比赛创建成功!".equals(lastToast()));
		assertEquals(null, shadowOf(group).peekNextStartedActivity());
		JSONArray seated = round.getJSONArray("member_list");
		assertEquals("李四", seated.getJSONObject(0).getString("user_name"));
		assertEquals(1, seated.getJSONObject(0).getInt("is_recorder"));
		assertEquals(21, round.getInt("cup_group_id"));
		// 李四 scores the round from the list, on its own card: its course group's holes and his players
		SharedPrefHelper.setUserToken(backend.store.newToken(li));
		CompetionListActivity his = Robolectric.buildActivity(CompetionListActivity.class).setup().get();
		ListView hl = ((PullToRefreshListView) his.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		until(() -> hl.getAdapter().getCount() - hl.getHeaderViewsCount() - hl.getFooterViewsCount() == 2);
		hl.getAdapter().getView(hl.getHeaderViewsCount(), null, hl).findViewById(R.id.btn_to_score).performClick();
		Intent score = next(his);
		assertEquals(CompetionInputActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(round.getInt("round_id"), CompetionController.getInstance().gameId);
		CompetionInputActivity card = Robolectric.buildActivity(CompetionInputActivity.class, score).setup().get();
		until(() -> CompetionController.getInstance().mScoreUser != null);
		assertEquals("李四", CompetionController.getInstance().mScoreUser.get(0).userName);
		assertEquals(18, CompetionController.getInstance().mScoreUser.get(0).scoreCupList.size());
		click(card, R.id.btn_to_score);
		String rank = page(next(card).getStringExtra("url"));
		assertTrue(rank, rank.contains("球场：北京高尔夫俱乐部 东场\n") && rank.contains("1 李四 1"));
		SharedPrefHelper.setUserToken(backend.store.newToken(me));

		// 差点微分赛 › 多轮赛 lists the competition and its round, not a single game; the round's edit
		// button opens its competition's form.
		backend.store.insert("handicap_games", "game_id", new JSONObject().put("creator_id", me).put("game_name", "单场赛").put("is_diff_game", 1));
		CompetionListActivity games = Robolectric.buildActivity(CompetionListActivity.class, new Intent().putExtra("tab_index", 3)).setup().get();
		ListView gl = ((PullToRefreshListView) games.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		int top = gl.getHeaderViewsCount(), rest = top + gl.getFooterViewsCount();
		until(() -> gl.getAdapter().getCount() - rest == 3);
		games.findViewById(R.id.tab_layout2).findViewById(R.id.tab2).performClick();
		until(() -> gl.getAdapter().getCount() - rest == 2);
		gl.getAdapter().getView(top, null, gl).findViewById(R.id.tv_game_edit).performClick();
		assertEquals(game.getInt("game_id"), next(games).getIntExtra("game_id", 0));
		// its owner gives the competition a logo from its row (sent under the row's group_id)
		gl.getAdapter().getView(top + 1, null, gl).findViewById(R.id.iv_game_logo).performClick();
		pick(1);
		java.io.File photo = java.io.File.createTempFile("logo", ".png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
		shadowOf(games).receiveResult(next(games), Activity.RESULT_OK, new Intent().putExtra("data", photo.getPath()));
		until(() -> "更新LOGO成功!".equals(lastToast()) && game.getString("logo_url").contains("/files/"));
		// deleting the competition takes its round along
		gl.getOnItemLongClickListener().onItemLongClick(gl, null, top + 1, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> gl.getAdapter().getCount() - rest == 1);
		games.findViewById(R.id.tab_layout2).findViewById(R.id.tab1).performClick();
		until(() -> backend.store.table("multi_games").isEmpty() && gl.getAdapter().getCount() - rest == 1);
	}

	@Test
	public void roundSeatReplacedOnceAndAutoGroupRelabels() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		JSONObject game = backend.store.insert("multi_games", "game_id", new JSONObject().put("creator_id", me)
				.put("game_name", "队内三轮赛").put("course_id", 101).put("course_name", "华彬庄园高尔夫球场")
				.put("cup_group_id", 11).put("cup_group_name", "A+B场").put("play_date", "2026-12-20").put("game_type", 1));
		game.put("parent_id", game.getInt("game_id"));
		int li = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "李四")).getInt("user_id");
		int wang = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "王五")).getInt("user_id");
		JSONObject round = backend.store.insert("rounds", "round_id", new JSONObject().put("game_id", game.getInt("game_id"))
				.put("round_name", "第1轮").put("status", 1).put("member_list",
						new JSONArray().put(player(me, "张三", 12.4, "12").put("row", 1)).put(player(li, "李四", 3.1, "3").put("row", 2))));
		RoundController.release();
		final CreateRoundActivity setUp = Robolectric.buildActivity(CreateRoundActivity.class, new Intent()
				.putExtra("round_id", round.getInt("round_id")).putExtra("round_name", "第1轮").putExtra("game_type", 1)).setup().get();
		until(() -> texts(setUp).contains("A+B场"));
		setUp.findViewById(R.id.btn_input).performClick();
		RoundCupGroupActivity group = Robolectric.buildActivity(RoundCupGroupActivity.class, next(setUp)).setup().get();
		RoundController c = RoundController.getInstance();
		assertEquals(2, c.mListItem.size());
		ViewGroup labels = (ViewGroup) group.findViewById(R.id.group_index);
		assertEquals(3, labels.getChildCount()); // 张三 in group 1, 李四 in group 2, a free group 3
		// 王五 takes 李四's seat: the seat is listed once
		int seat = -1;
		for (int i = 0; i < c.mGroupItem.size(); i++) {
			if ("李四".equals(c.mGroupItem.get(i).userName)) seat = i;
		}
		((GridView) group.findViewById(R.id.userGridView)).performItemClick(null, seat, 0);
		shadowOf(group).receiveResult(next(group), Activity.RESULT_OK, new Intent().putExtra("user_id", "" + wang)
				.putExtra("user_name", "王五").putExtra("gender", 1));
		pick(0);
		assertEquals("王五", c.mGroupItem.get(seat).userName);
		assertEquals(2, c.mListItem.size());
		// after the server's grouping, one label per row of five
		click(group, R.id.btn_auto_group);
		until(() -> "王五".equals(c.mGroupItem.get(0).userName)); // the server's order: 王五 (0) before 张三
		assertEquals(10, c.mGroupItem.size()); // both in group 1, and a free group 2
		assertEquals(2, labels.getChildCount());
	}

	@Test
	public void sideGameListShowsAllAndMineDeletesAndOpens() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		JSONObject mine = special(me, 0, 0, 0, 0, 21, member(me, "张三", 1, 1), member(7, "李四", 1, 0), member(8, "王五", 2, 0));
		mine.put("game_name", "周末斗地主");
		special(9, 1, 0, 0, 0, 21, member(9, "赵六", 1, 1)).put("game_name", "别人的拉斯").put("is_open", 1);
		for (int i = 0; i < 2; i++) { // posts in the game's live feed circle
			backend.store.table("feeds").add(new JSONObject().put("group_id", mine.getInt("game_id")));
		}
		final GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
		until(() -> texts(list).contains("别人的拉斯") && texts(list).contains("周末斗地主"));
		// typed fast: the reply to 周 comes in after the search for 周日 went out, and is dropped
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_weibo);
		EditText search = (EditText) list.findViewById(R.id.et_search);
		search.setText("周");
		search.append("日");
		until(() -> pull.getMode() == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH && !texts(list).contains("周末斗地主"));
		search.setText("");
		until(() -> texts(list).contains("别人的拉斯") && texts(list).contains("周末斗地主"));
		((ViewGroup) list.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		until(() -> texts(list).contains("周末斗地主") && !texts(list).contains("别人的拉斯"));

		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(null, first, 0);
		Intent rank = next(list);
		assertEquals(GameCompetionRankListActivity.class.getName(), rank.getComponent().getClassName());
		final GameCompetionRankListActivity page = Robolectric.buildActivity(GameCompetionRankListActivity.class, rank).setup().get();
		assertTrue(texts(page).contains("周末斗地主"));
		until(() -> texts(page).contains("直播比赛(2)"));
		list.findViewById(R.id.btn_to_score).performClick();
		assertEquals(GameCompetionInputActivity.class.getName(), next(list).getComponent().getClassName());
		assertEquals(mine.getInt("game_id"), GameCompetionController.getInstance().gameId);

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, first, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		until(() -> "删除成功!".equals(lastToast()));
		assertEquals(1, backend.store.table("special_games").size());
		assertTrue(!texts(list).contains("周末斗地主"));
	}

	@Test
	public void sideGameListRowDropsLogoOfEarlierGame() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		special(me, 0, 0, 0, 0, 21, member(me, "张三", 1, 1)).put("game_name", "有标").put("logo_id", backend.store.saveFile(png.toByteArray()));
		special(me, 0, 0, 0, 0, 21, member(me, "张三", 1, 1)).put("game_name", "无标");
		final GameListActivity list = Robolectric.buildActivity(GameListActivity.class).setup().get();
		until(() -> texts(list).contains("有标") && texts(list).contains("无标"));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list_weibo)).getRefreshableView();
		int top = rows.getHeaderViewsCount();
		View first = rows.getAdapter().getView(top, null, rows);
		int withLogo = "有标".equals(((TextView) first.findViewById(R.id.tv_game_name)).getText().toString()) ? top : top + 1;
		View row = rows.getAdapter().getView(withLogo, null, rows);
		View image = row.findViewById(R.id.iv_game_logo);
		Drawable empty = image.getBackground();
		until(() -> image.getBackground() != empty);
		Drawable logoShown = image.getBackground();
		// The same row view, recycled for the game without a logo: the old logo is gone, and the
		// owner can still tap the logo spot to give this game one.
		rows.getAdapter().getView(withLogo == top ? top + 1 : top, row, rows);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(image.getBackground() != logoShown);
	}

	@Test
	public void createDizhuGame() throws Exception {
		login("13900000001", "张三");
		JSONObject li = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "李四").put("real_name", "李四")
				.put("sex", 1).put("handicap_index", 3.1).put("handicap", "3").put("handicap_t", "3.1"));
		JSONObject wang = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "王五").put("real_name", "王五")
				.put("sex", 1).put("handicap_index", 20.2).put("handicap", "20").put("handicap_t", "20.2"));
		ActivityController<CreateGameActivity> ctl = Robolectric.buildActivity(CreateGameActivity.class).setup();
		final CreateGameActivity create = ctl.get();
		// the shared form shows a side game its 组队方式, not the competition's 差点微分赛
		assertEquals(View.VISIBLE, create.findViewById(R.id.rl_team_type).getVisibility());
		assertEquals(View.GONE, create.findViewById(R.id.cb_is_diff_game).getVisibility());
		pickCourse(create, 102);
		create.findViewById(R.id.btn_add_partner).performClick();
		AddPartenerActivity partner = Robolectric.buildActivity(AddPartenerActivity.class, next(create)).setup().get();
		partner.addUser(User.parse(li));
		partner.addUser(User.parse(wang));
		ctl.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GameCompetionController c = GameCompetionController.getInstance();
		assertEquals(3, c.mListItem.size());

		ListView players = (ListView) create.findViewById(R.id.parter_list);
		// Lay the list out tall enough for every row: each row shown puts an unassigned player in team 1.
		players.layout(players.getLeft(), players.getTop(), players.getRight(), players.getTop() + 1000);
		create.findViewById(R.id.btn_input).performClick();
		assertEquals("必须要分成两队", lastToast());
		players.getAdapter().getView(players.getHeaderViewsCount() + 2, null, players).findViewById(R.id.ll_team_flag).performClick();
		pick(1);
		// 拉斯 with its third score type, then back to 斗地主: the score type is 斗地主's first again.
		click(create, R.id.competion_type);
		pick(1);
		click(create, R.id.rl_score_type);
		pick(3);
		click(create, R.id.competion_type);
		pick(0);
		assertEquals(0, c.scoreType);
		click(create, R.id.rl_score_type);
		pick(1);
		click(create, R.id.competion_sub_type);
		pick(1);
		create.findViewById(R.id.btn_input).performClick();
		GameCupGroupActivity group = Robolectric.buildActivity(GameCupGroupActivity.class, next(create)).setup().get();
		assertTrue(texts(group).contains("张三(1)\n李四(1)\n王五(2)"));
		click(group, R.id.btn_action);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(GameCompetionInputActivity.class.getName(), next(group).getComponent().getClassName());
		JSONObject game = backend.store.table("special_games").get(0);
		assertEquals(0, game.getInt("game_type"));
		assertEquals(1, game.getInt("score_type"));
		assertEquals(1, game.getInt("is_bird"));
		JSONArray members = game.getJSONArray("member_list");
		assertEquals(3, members.length());
		assertEquals("王五", members.getJSONObject(2).getString("user_name"));
		assertEquals(2, members.getJSONObject(2).getInt("team_no"));
		assertEquals("蓝T", members.getJSONObject(2).getString("tee_name"));
	}

	/** 张三, 李四 and 王五 in a 斗地主 on course 102, 王五 alone in team 2: the grouping screen it opens. */
	private GameCupGroupActivity sideGameGrouping() throws Exception {
		login("13900000001", "张三");
		JSONObject li = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "李四").put("real_name", "李四")
				.put("sex", 1).put("handicap_index", 3.1).put("handicap", "3").put("handicap_t", "3.1"));
		JSONObject wang = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "王五").put("real_name", "王五")
				.put("sex", 1).put("handicap_index", 20.2).put("handicap", "20").put("handicap_t", "20.2"));
		ActivityController<CreateGameActivity> ctl = Robolectric.buildActivity(CreateGameActivity.class).setup();
		final CreateGameActivity create = ctl.get();
		pickCourse(create, 102);
		create.findViewById(R.id.btn_add_partner).performClick();
		AddPartenerActivity partner = Robolectric.buildActivity(AddPartenerActivity.class, next(create)).setup().get();
		partner.addUser(User.parse(li));
		partner.addUser(User.parse(wang));
		ctl.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ListView players = (ListView) create.findViewById(R.id.parter_list);
		players.layout(players.getLeft(), players.getTop(), players.getRight(), players.getTop() + 1000);
		players.getAdapter().getView(players.getHeaderViewsCount() + 2, null, players).findViewById(R.id.ll_team_flag).performClick();
		pick(1);
		create.findViewById(R.id.btn_input).performClick();
		GameCupGroupActivity group = Robolectric.buildActivity(GameCupGroupActivity.class, next(create)).setup().get();
		return group;
	}

	@Test
	public void sideGameSeatReplacedOnce() throws Exception {
		JSONObject zhao = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "赵六").put("real_name", "赵六")
				.put("sex", 1).put("handicap_index", 8.0));
		GameCupGroupActivity group = sideGameGrouping();
		GameCompetionController c = GameCompetionController.getInstance();
		assertEquals(3, c.mListItem.size());
		// 赵六 takes 李四's seat: the seat is listed once
		int seat = c.mGroupItem.indexOf(c.mListItem.get(1));
		((GridView) group.findViewById(R.id.userGridView)).performItemClick(null, seat, 0);
		shadowOf(group).receiveResult(next(group), Activity.RESULT_OK, new Intent().putExtra("user_id", zhao.optString("user_id"))
				.putExtra("user_name", "赵六").putExtra("gender", 1));
		pick(0);
		assertEquals("赵六", c.mGroupItem.get(seat).userName);
		assertEquals(3, c.mListItem.size());
	}

	@Test
	public void aPlayerPutInASeatWithoutATeeIsSent() throws Exception {
		GameCupGroupActivity group = sideGameGrouping();
		// 赵六 into the empty fourth seat; the tee list is closed with 取消
		JSONObject zhao = backend.store.insert("users", "user_id", new JSONObject().put("user_name", "赵六").put("sex", 1));
		((DragGrid) group.findViewById(R.id.userGridView)).performItemClick(null, 3, 0);
		shadowOf(group).receiveResult(next(group), Activity.RESULT_OK, new Intent().putExtra("user_id", zhao.optString("user_id"))
				.putExtra("user_name", "赵六").putExtra("gender", 1));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		click(group, R.id.btn_action);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(GameCompetionInputActivity.class.getName(), next(group).getComponent().getClassName());
		JSONArray members = backend.store.table("special_games").get(0).getJSONArray("member_list");
		assertEquals(4, members.length());
		assertEquals("赵六", members.getJSONObject(3).getString("user_name"));
		assertEquals("蓝T", members.getJSONObject(2).getString("tee_name"));
	}

	@Test
	public void sideGamePartnerStrokesAfterDeleteAndCourseChange() throws Exception {
		login("13900000001", "张三");
		ActivityController<CreateGameActivity> ctl = Robolectric.buildActivity(CreateGameActivity.class).setup();
		CreateGameActivity create = ctl.get();
		pickCourse(create, 102);
		GameCompetionController c = GameCompetionController.getInstance();
		for (Object[] p : new Object[][] { { "7", "李四", 2.0 }, { "8", "王五", 10.0 } }) {
			HoleUser h = new HoleUser();
			h.userId = (String) p[0];
			h.userName = (String) p[1];
			h.gender = 1;
			h.handicapIndex = (Double) p[2];
			c.addUser(h);
		}
		ctl.pause().resume();
		ListView players = (ListView) create.findViewById(R.id.parter_list);
		int top = players.getHeaderViewsCount();
		StringBuilder before = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			before.append(((TextView) players.getAdapter().getView(top + i, null, players).findViewById(R.id.tv_score)).getText()).append(' ');
		}
		// 东场 蓝T 73.0/128: 张三 12.4 gives 87, 李四 2.0 gives 75, 王五 10.0 gives 84.
		assertEquals("12 0 9 ", before.toString());
		players.getAdapter().getView(top + 1, null, players).findViewById(R.id.btn_delete).performClick();
		// Strokes count from the new lowest, 王五 84.
		assertEquals("3", ((TextView) players.getAdapter().getView(top, null, players).findViewById(R.id.tv_score)).getText().toString());
		assertEquals("0", ((TextView) players.getAdapter().getView(top + 1, null, players).findViewById(R.id.tv_score)).getText().toString());

		// A course with two groups and none chosen yet: no tees to offer.
		pickCourse(create, 101);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		players.getAdapter().getView(top, null, players).findViewById(R.id.ll_tee_name).performClick();
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	@Config(qualifiers = PHONE)
	public void scoreDizhuGameOnNineHoles() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		// 斗地主 on the 9-hole C场 (pars 4 4 3 5 4 4 3 4 5), regrouping after each hole, bird ×2.
		JSONObject game = special(me, 0, 1, 0, 1, 12, member(me, "张三", 1, 1), member(7, "李四", 1, 0), member(8, "王五", 2, 0));
		GameCompetionInputActivity input = score(game);
		hole(input, 0, 3, 4, 5);
		// The pair's 7/2 = 3 beats the 地主's 5: 1 point each, doubled by 张三's birdie.
		assertGame(input, 0, 2, 2, 0);
		// The best and the worst of the hole now pair up; 李四 is the 地主.
		assertEquals("李四当地主", lastToast());
		assertEquals(2, player(input, 1).teamNo);
		hole(input, 8, 5, 4, 5);
		// The 地主's 4 beats the pair's 5: 2 points, doubled by his birdie; the last hole has no next.
		assertGame(input, 8, 0, 4, 0);
		// the totals stay on screen beside the holes, in the header and in each row
		assertTrue(onScreen(input.findViewById(R.id.head).findViewById(R.id.itemTotal))
				&& onScreen(((ListView) input.findViewById(R.id.listView1)).getChildAt(2).findViewById(R.id.itemTotal)));
		until(() -> game.getJSONArray("member_list").getJSONObject(1).getJSONArray("cup_list").getJSONObject(8).getInt("game_score") == 4);
		// that live save carries the row total with the last stroke keyed: 王五's 5 and 5
		assertEquals(10, game.getJSONArray("member_list").getJSONObject(2).getInt("total_count"));
		click(input, R.id.btn_action);
		until(() -> "保存成功!".equals(lastToast()));
		// the game's rank page by summed points (张三 2, 李四 2 + 4), and its rules page
		String rank = page(GameCompetionController.getInstance().gameUrl);
		assertTrue(rank, rank.contains("名次 球员 总杆 点数\n1 李四 8 6\n2 张三 8 2\n3 王五 10 0\n"));
		click(input, R.id.btn_to_score);
		String rules = page(next(input).getStringExtra("url"));
		assertTrue(rules, rules.contains("游戏：斗地主\n组队：成绩组队\n计分：斗地主1分\n计分奖励：鸟2倍,鹰4倍,金鹰8倍\n"));
		// a hole at 10 or more is typed over once its cell has the focus again
		ListView rows = (ListView) input.findViewById(R.id.listView1);
		rows.getChildAt(0).findViewById(CELLS[1]).performClick();
		click(input, KEYS[1]);
		click(input, KEYS[2]);
		rows.getChildAt(0).findViewById(CELLS[1]).performClick();
		click(input, KEYS[6]);
		assertEquals(6, player(input, 0).scoreCupList.get(1).score);
	}

	@Test
	@Config(qualifiers = PHONE)
	public void sideGamePointsAndLasiRegrouping() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		// 斗地主 with its third score type (×3), fixed teams, no bonus: the 地主's 3 beats the pair's 8/2.
		GameCompetionInputActivity dizhu = score(special(me, 0, 0, 2, 0, 21,
				member(me, "张三", 1, 1), member(7, "李四", 1, 0), member(8, "王五", 2, 0)));
		hole(dizhu, 0, 4, 4, 3);
		assertGame(dizhu, 0, 0, 0, 6);
		assertEquals(2, player(dizhu, 2).teamNo);

		// 拉斯, best and worst ball, regrouping, bird ×3: best 4-4 ties, worst 4-5 gives team 1 a point.
		GameCompetionInputActivity lasi = lasi(me);
		assertEquals("拉斯", ((TextView) lasi.findViewById(R.id.tv_title)).getText().toString());
		hole(lasi, 0, 4, 4, 4, 5);
		assertGame(lasi, 0, 1, 1, 0, 0);
		// Regrouped by the fourth player's 5 too: the worst (赵六) pairs with the best (王五, the
		// later of the tied 4s).
		assertEquals(1, player(lasi, 3).teamNo);
		assertEquals(1, player(lasi, 2).teamNo);
		assertEquals(2, player(lasi, 0).teamNo);
		// Both balls to 张三 and 李四 (3-4 and 4-5): 2 points, ×3 for 张三's birdie.
		hole(lasi, 1, 3, 4, 4, 5);
		assertGame(lasi, 1, 6, 6, 0, 0);
	}

	@Test
	@Config(qualifiers = PHONE)
	public void holeSettledAgainKeepsItsFirstTeams() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		// 拉斯 4 5 3 2 settles and regroups; 删除 and 4 pay the hole with its own teams, as 4 5 3 4 typed straight.
		GameCompetionInputActivity lasi = lasi(me);
		hole(lasi, 0, 4, 5, 3);
		click(lasi, KEYS[2]);
		click(lasi, R.id.input_delete);
		click(lasi, KEYS[4]);
		assertGame(lasi, 0, 0, 0, 6, 6);
		// Holes 2 and 3 played, then hole 1 corrected: its points alone change; hole 4 keeps the teams of the regroup after hole 3.
		hole(lasi, 1, 5, 3, 6, 4);
		hole(lasi, 2, 4, 2, 3, 5);
		((ListView) lasi.findViewById(R.id.listView1)).getChildAt(3).findViewById(CELLS[0]).performClick();
		click(lasi, R.id.input_delete);
		click(lasi, KEYS[4]);
		assertGame(lasi, 0, 0, 0, 6, 6);
		hole(lasi, 3, 5, 4, 6, 5);
		assertGame(lasi, 3, 0, 6, 0, 6);
		// Begun on the 10th tee: holes 10-18, then hole 1 regroups (best 张三 with worst 赵六) for hole 2.
		GameCompetionInputActivity back = lasi(me);
		for (int h = 9; h < 18; h++) {
			hole(back, h, 4, 7, 5, 6);
		}
		hole(back, 0, 4, 5, 6, 7);
		hole(back, 1, 4, 5, 6, 5);
		assertGame(back, 1, 2, 0, 0, 2);
		// 斗地主: 王五's 10 is settled on its 1 first; the 10 still pits the pair 张三, 李四 against 王五.
		GameCompetionInputActivity dizhu = score(special(me, 0, 1, 0, 1, 12,
				member(me, "张三", 1, 1), member(7, "李四", 1, 0), member(8, "王五", 2, 0)));
		hole(dizhu, 0, 4, 5);
		click(dizhu, KEYS[1]);
		click(dizhu, KEYS[0]);
		assertGame(dizhu, 0, 1, 1, 0);
		// the next hole's marker is on 李四, the 地主 of the hole's 10, alone
		ListView rows = (ListView) dizhu.findViewById(R.id.listView1);
		for (int i = 0; i < 3; i++) {
			assertEquals("player " + i, i == 1, ((GameScoreInputItemLayout) rows.getChildAt(i).findViewById(CELLS[1])).isHost());
		}
	}

	@Test
	public void roundStatusCodesAndSeatLayout() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		final JSONObject game = backend.store.insert("multi_games", "game_id", new JSONObject().put("creator_id", me)
				.put("game_name", "秋季赛").put("course_id", 101).put("course_name", "华彬庄园高尔夫球场").put("cup_group_id", 11)
				.put("cup_group_name", "A+B场").put("play_date", "2026-12-20").put("round_count", 2));
		// The status rows store the codes the competition list reads, and read back as picked.
		String[] rows = { "报名中", "未开赛", "进行中", "已结束" };
		int[] codes = { 4, 0, 1, 2 };
		for (int i = 0; i < rows.length; i++) {
			final CreateMultiCompetionActivity edit = Robolectric.buildActivity(CreateMultiCompetionActivity.class,
					new Intent().putExtra("game_id", game.getInt("game_id"))).setup().get();
			until(() -> texts(edit).contains("秋季赛"));
			assertTrue(texts(edit).contains(rows[i == 0 ? 1 : i - 1]));
			click(edit, R.id.competion_status);
			pick(i);
			click(edit, R.id.btn_commit);
			final int code = codes[i];
			until(() -> game.optInt("game_status", -1) == code);
		}
		// A round's kept seats: row r, column c sits at (r-1)*5+c; the recorder is column 0.
		JSONObject round = backend.store.insert("rounds", "round_id", new JSONObject().put("game_id", game.getInt("game_id"))
				.put("round_name", "第1轮").put("member_list", new JSONArray().put(player(me, "张三", 12.4, "12").put("row", 1))
						.put(player(7, "李四", 3.1, "3").put("row", 1).put("column", 2))
						.put(player(8, "王五", 20.2, "20").put("row", 2))));
		RoundController.release();
		final CreateRoundActivity setUp = Robolectric.buildActivity(CreateRoundActivity.class, new Intent()
				.putExtra("round_id", round.getInt("round_id")).putExtra("round_name", "第1轮")).setup().get();
		until(() -> texts(setUp).contains("A+B场"));
		List<HoleUser> seats = RoundController.getInstance().mGroupItem;
		assertEquals("张三", seats.get(0).userName);
		assertEquals("李四", seats.get(2).userName);
		assertEquals("王五", seats.get(5).userName);
		assertEquals(3, RoundController.getInstance().mListItem.size());
		// 清空数据, once confirmed, empties the form and its players
		click(setUp, R.id.btn_clear_data);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(texts(setUp), texts(setUp).contains("球场选择\n分场\n分场选择\n日期\n选择日期"));
		assertEquals(0, RoundController.getInstance().mListItem.size());
	}

	@Test
	public void aRoundWithSeatedAndUnseatedPlayersKeepsThemAll() throws Exception {
		int me = Integer.parseInt(login("13900000001", "张三").userId);
		JSONObject game = backend.store.insert("multi_games", "game_id", new JSONObject().put("creator_id", me)
				.put("game_name", "秋季赛").put("course_id", 101).put("course_name", "华彬庄园高尔夫球场").put("cup_group_id", 11)
				.put("cup_group_name", "A+B场").put("play_date", "2026-12-20").put("round_count", 1));
		// 张三 and 李四 were seated; 王五 joined since and has no seat yet (row 0)
		JSONObject round = backend.store.insert("rounds", "round_id", new JSONObject().put("game_id", game.getInt("game_id"))
				.put("round_name", "第1轮").put("member_list", new JSONArray().put(player(me, "张三", 12.4, "12").put("row", 1))
						.put(player(7, "李四", 3.1, "3").put("row", 1).put("column", 1)).put(player(8, "王五", 20.2, "20"))));
		RoundController.release();
		final CreateRoundActivity setUp = Robolectric.buildActivity(CreateRoundActivity.class, new Intent()
				.putExtra("round_id", round.getInt("round_id")).putExtra("round_name", "第1轮")).setup().get();
		until(() -> texts(setUp).contains("A+B场"));
		assertEquals(3, RoundController.getInstance().mListItem.size());
		StringBuilder seated = new StringBuilder();
		for (HoleUser u : RoundController.getInstance().mGroupItem) {
			seated.append(u.userName).append(',');
		}
		assertTrue(seated.toString(), seated.toString().startsWith("张三,李四,王五,"));
	}

	@Test
	public void regroupingKeepsALoneEmptyGroupInSideGamesAndRounds() throws Exception {
		GameCompetionController.release();
		RoundController.release();
		List<List<HoleUser>> grids = new ArrayList<List<HoleUser>>();
		grids.add(GameCompetionController.getInstance().mGroupItem);
		grids.add(RoundController.getInstance().mGroupItem);
		for (List<HoleUser> grid : grids) {
			// groups: 张三, empty, empty, 李四, empty, 王五, empty
			for (String name : new String[] { "张三", null, null, "李四", null, "王五", null }) {
				for (int i = 0; i < 5; i++) {
					HoleUser u = new HoleUser();
					u.userName = i == 0 ? name : null;
					grid.add(u);
				}
			}
		}
		GameCompetionController.getInstance().adjustGroup();
		RoundController.getInstance().adjustGroup();
		for (List<HoleUser> grid : grids) {
			assertEquals(30, grid.size());
			assertEquals("王五", grid.get(20).userName);
		}
	}

	// ---- fixtures ----

	/** 拉斯 on 东场 (18 holes), best and worst ball, regrouping, bird ×3: 张三 李四 against 王五 赵六. */
	private GameCompetionInputActivity lasi(int me) throws Exception {
		return score(special(me, 1, 1, 1, 2, 21, member(me, "张三", 1, 1), member(7, "李四", 1, 0), member(8, "王五", 2, 0),
				member(9, "赵六", 2, 0)));
	}

	/** Opens a side game's scorecard as the game list does, once its players are shown. */
	private GameCompetionInputActivity score(JSONObject game) throws Exception {
		GameCompetionController.release();
		GameCompetionController.getInstance().gameId = game.getInt("game_id");
		final GameCompetionInputActivity input = Robolectric.buildActivity(GameCompetionInputActivity.class).setup().get();
		until(() -> GameCompetionController.getInstance().mScoreUser.size() > 0 && ((ListView) input.findViewById(R.id.listView1))
				.getChildCount() == GameCompetionController.getInstance().mScoreUser.size());
		return input;
	}

	private static final int[] CELLS = { R.id.item01, R.id.item02, R.id.item03, R.id.item04, R.id.item05, R.id.item06,
			R.id.item07, R.id.item08, R.id.item09, R.id.item10, R.id.item11, R.id.item12, R.id.item13, R.id.item14,
			R.id.item15, R.id.item16, R.id.item17, R.id.item18 };
	private static final int[] KEYS = { R.id.input_0, R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4,
			R.id.input_5, R.id.input_6, R.id.input_7, R.id.input_8, R.id.input_9 };

	/** Taps the first player's cell of a hole, then keys each player's strokes, moving down. */
	private static void hole(Activity input, int hole, int... strokes) {
		ListView rows = (ListView) input.findViewById(R.id.listView1);
		rows.getChildAt(0).findViewById(CELLS[hole]).performClick();
		for (int stroke : strokes) {
			click(input, KEYS[stroke]);
			click(input, R.id.input_next);
		}
	}

	private static HoleUser player(Activity input, int row) {
		return GameCompetionController.getInstance().mScoreUser.get(row);
	}

	/** The game points of a hole, player by player, as kept and as shown. */
	private static void assertGame(Activity input, int hole, int... points) {
		ListView rows = (ListView) input.findViewById(R.id.listView1);
		for (int i = 0; i < points.length; i++) {
			assertEquals("player " + i, points[i], player(input, i).scoreCupList.get(hole).gameScore);
			TextView shown = (TextView) rows.getChildAt(i).findViewById(CELLS[hole]).findViewById(R.id.tv_game_score);
			assertEquals(String.valueOf(points[i]), shown.getText().toString());
		}
	}

	/** A side game kept by the stand-in, as special/create keeps it. */
	private JSONObject special(int creator, int type, int teamType, int scoreType, int bird, int groupId, JSONObject... members)
			throws Exception {
		JSONObject course = backend.store.find("courses", "course_id", groupId / 10 + 100);
		JSONArray list = new JSONArray();
		for (JSONObject m : members) {
			list.put(m);
		}
		return backend.store.insert("special_games", "game_id", new JSONObject().put("creator_id", creator)
				.put("game_name", "游戏").put("course_id", course.getInt("course_id")).put("course_name", course.getString("course_name"))
				.put("cup_group_id", groupId).put("cup_group_name", "场").put("play_date", "2026-12-20").put("status", 0)
				.put("game_type", type).put("team_type", teamType).put("score_type", scoreType).put("is_bird", bird)
				.put("member_list", list));
	}

	private static JSONObject member(int id, String name, int team, int recorder) throws Exception {
		return new JSONObject().put("user_id", id).put("user_name", name).put("team_no", team).put("is_recorder", recorder)
				.put("handicap_index", 10.0).put("tee_name", "蓝T").put("course_rating", 72.1).put("slope_rating", 128);
	}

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
