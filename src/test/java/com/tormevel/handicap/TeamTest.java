/*
 * Drives the team and challenge screens end to end against the backend's store. Fixtures insert
 * users, teams, memberships and challenges straight into db, and as() makes the app act for a
 * given user. Each test opens activities with Robolectric, taps views, polls with until for the
 * asynchronous answers, and asserts on both the screen and the stored rows. List rows are read by
 * asking the adapter for a fresh view. started() drains the application's queue of started
 * activities to find the one a tap opened, so calls to it must follow the order of the taps.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.*;
import com.tormevel.handicap.activity.competion.ImportPartenerActivity;
import com.tormevel.handicap.activity.competion.MyChallengeActivity;
import com.tormevel.handicap.activity.golf.*;
import com.tormevel.handicap.app.AppCache;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.qrcode.QRScannerActivity;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo.Mode;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** Teams (my teams, plaza, home, profile, create and edit, members, invites) and challenges. */
public class TeamTest extends AppTest {

	// ---- my teams, registration, plaza

	@Test
	public void myTeamsArePagedSearchedPinnedAndOpened() throws Exception {
		// Thirty-five teams created by the logged-in user; team() makes him a member of each with
		// status 1.
		JSONObject me = row(login("13800000001", "张三"));
		for (int i = 1; i <= 35; i++) {
			team("球队" + i, me, 0);
		}
		GolfTeamActivity a = open(GolfTeamActivity.class, null);
		ListView list = list(a);
		// The first page holds 20 rows, and Mode.BOTH shows that a further page may follow.
		until(() -> list.getCount() == 20);
		assertEquals(Mode.BOTH, pull(a).getMode());
		pullUp(a);
		// The second page brings the remaining 15, so 20 + 15 = 35 rows.
		until(() -> list.getCount() == 35);
		// a page of 15 is the last one
		assertEquals(Mode.PULL_DOWN_TO_REFRESH, pull(a).getMode());

		// The key matches 球队3 and 球队30 to 球队35, so 1 + 6 = 7 rows, with 球队3 first and 球队35 at row
		// 6.
		tv(a, R.id.et_search).setText("球队3");
		until(() -> list.getCount() == 7 && name(list, 0).equals("球队3"));
		// Pinning row 6 (球队35) moves it to the top, switches its button to the unpin text and
		// stores is_top = 1 on the membership row.
		row(list, 6).findViewById(R.id.icon_top).performClick();
		until(() -> name(list, 0).equals("球队35") && "【取消置顶】".equals(text(row(list, 0), R.id.icon_top)));
		assertEquals(1, member(find("teams", "team_name", "球队35"), me).getInt("is_top"));

		// Row 0 is now the pinned team, and a tap passes it on as the serialized team extra.
		list.performItemClick(null, 0, 0);
		assertEquals("球队35", ((TeamInfo) started(TeamCircleActivity.class).getSerializableExtra("team")).team_name);
		// the action button opens the menu: create or register a team
		assertEquals(View.GONE, vis(a, R.id.menu_panel));
		// The menu has to be opened before each item; started() consumes the intents it passes, so
		// each check finds only the newest start.
		click(a, R.id.btn_action);
		assertEquals(View.VISIBLE, vis(a, R.id.menu_panel));
		click(a, R.id.btn_team_create);
		started(CreateGolfTeamActivity.class);
		click(a, R.id.btn_action);
		click(a, R.id.btn_team_regist);
		started(RegisterGolfTeamActivity.class);
		// a search that finds nothing leaves no rows of the one before
		tv(a, R.id.et_search).setText("没有这个队");
		until(() -> "抱歉，暂时未找到相关结果".equals(lastToast()));
		assertEquals(0, list.getCount());
	}

	@Test
	public void registerATeam() throws Exception {
		// The first submit stops at the contact alert before any request is made; the second
		// succeeds and closes the screen.
		login("13800000001", "张三");
		RegisterGolfTeamActivity a = open(RegisterGolfTeamActivity.class, null);
		tv(a, R.id.et_team_name).setText("周末球队");
		click(a, R.id.btn_action);
		assertEquals("请输入联系人!", alert());
		tv(a, R.id.et_contact).setText("李四");
		tv(a, R.id.et_phone).setText("13900000000");
		tv(a, R.id.et_member_count).setText("12");
		click(a, R.id.btn_action);
		until(a::isFinishing);
		// The form's count is stored as the string "12", so the assertion compares text.
		JSONObject kept = db.table("team_registrations").get(0);
		assertEquals("李四", kept.getString("contacts"));
		assertEquals("12", kept.getString("member_count"));
		assertEquals("登记成功,请等待我们与您联系!", lastToast());
	}

	@Test
	public void plazaTabsSearchAndImport() throws Exception {
		// Setup for the rankings: my team with credit 5, 大队 with credit 1 and two members with
		// handicaps 3.0 and 20.0, and 强队 with credit 50.
		JSONObject me = row(login("13800000001", "张三"));
		JSONObject other = user("李四", 3.0);
		team("我的队", me, 5);
		JSONObject big = team("大队", other, 1);
		member(big, user("王五", 20.0), 1);
		team("强队", other, 50);
		Intent in = new Intent().putExtra("is_import", true).putExtra("from", "round");
		GolfTeamSearchResultActivity a = open(GolfTeamSearchResultActivity.class, in);
		ListView list = list(a);
		// The first tab lists only the user's own teams, without rank prefixes.
		until(() -> list.getCount() == 1 && name(list, 0).equals("我的队"));
		click(a, "积分排行");
		// The credit ranking lists all three teams, highest first, with names prefixed by their
		// rank, so credit 50 puts 强队 first.
		until(() -> list.getCount() == 3 && name(list, 0).equals("1.强队"));
		click(a, "人数排行");
		until(() -> name(list, 0).equals("1.大队"));
		// The count line joins members, credit and the members' average handicap: two members,
		// credit 1 and (3.0 + 20.0) / 2 = 11.5.
		assertEquals("2人/1分/11.5", text(row(list, 0), R.id.tv_count));
		click(a, "差点指数排行");
		until(() -> name(list, 0).equals("1.强队"));
		pullUp(a); // an empty next page; a new search starts again at the first
		tv(a, R.id.tv_key).setText("大");
		click(a, R.id.btn_search);
		until(() -> list.getCount() == 1 && name(list, 0).equals("1.大队"));
		// import mode: the row opens ImportPartener with the caller's from
		row(list, 0).performClick();
		Intent imp = started(ImportPartenerActivity.class);
		assertEquals("round", imp.getStringExtra("from"));
		assertEquals(big.getInt("team_id"), imp.getIntExtra("team_id", 0));
		// ImportPartener's own import case hands its from on to the plaza
		ImportPartenerActivity ip = open(ImportPartenerActivity.class, imp);
		// onClick is called directly with a bare View that carries only the button's id.
		View importButton = new View(ip);
		importButton.setId(R.id.btn_import);
		ip.onClick(importButton);
		assertEquals("round", started(GolfTeamSearchResultActivity.class).getStringExtra("from"));
	}

	// ---- a team's home and profile

	@Test
	public void teamHomeShowsHeaderAndPostsOrApplies() throws Exception {
		// The leader's team has two members once the logged-in user joins with status 1, and the
		// header counts both.
		JSONObject boss = user("李四", 3.0);
		JSONObject t = team("强队", boss, 50);
		JSONObject me = row(login("13800000001", "张三"));
		member(t, me, 1);
		TeamCircleActivity a = home(open(GolfTeamActivity.class, null));
		// on screen the posts have room and the post buttons sit side by side
		screen(a);
		assertTrue(a.findViewById(R.id.pull_refresh_list).getHeight() > 0);
		assertEquals(a.findViewById(R.id.btn_photo).getTop(), a.findViewById(R.id.btn_text).getTop());
		assertTrue(a.findViewById(R.id.btn_video).getWidth() > 0 && a.findViewById(R.id.btn_text).getWidth() > 0);
		assertEquals("50", text(a, R.id.tv_team_score));
		assertEquals("2", text(a, R.id.tv_team_member));
		// A member sees the post buttons and no join button.
		assertEquals(View.VISIBLE, vis(a, R.id.ll_btns));
		assertEquals(View.GONE, vis(a, R.id.btn_join_team));
		click(a, R.id.rl_team_code);
		// The code's content carries the team id.
		assertEquals("handicap://teampage?team_id=" + t.get("team_id"), started(CommonQrCodeActivity.class).getStringExtra("content"));
		click(a, R.id.rl_team_des);
		started(MyGolfTeamDetailActivity.class);
		click(a, R.id.btn_text);
		Intent post = started(PublishedActivity.class);
		assertTrue(post.getBooleanExtra("check_open", false));
		// A text post is tied to the team through group_id, with check_open set.
		assertEquals(t.getInt("team_id"), post.getIntExtra("group_id", 0));
		click(a, R.id.btn_photo);
		// The camera intent is read straight from the queue as the very next start, since
		// started() looks for a named class.
		Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("from_camara", started(PublishedActivity.class).getStringExtra("from"));
		click(a, R.id.btn_video);
		// The recorded video's path comes back in the path extra and is handed to the post screen
		// unchanged.
		shadowOf(a).receiveResult(started(VideoRecordActivity.class), Activity.RESULT_OK, new Intent().putExtra("path", "/v.mp4"));
		assertEquals("/v.mp4", started(PublishedActivity.class).getStringExtra("path"));

		// a player outside the team applies from its home
		db.table("team_members").remove(member(t, me));
		GolfTeamSearchResultActivity plaza = open(GolfTeamSearchResultActivity.class, null);
		// The plaza's first tab lists only the user's teams, of which there are now none, so the
		// ranking tab is opened to reach the team.
		click(plaza, "积分排行");
		TeamCircleActivity b = home(plaza);
		assertEquals(View.GONE, vis(b, R.id.ll_btns));
		click(b, R.id.btn_join_team);
		until(() -> "申请成功！".equals(lastToast()) && b.isFinishing());
		// An application is a membership with status 0, and the leader receives a message of type
		// 4.
		assertEquals(0, member(t, me).getInt("status"));
		JSONObject msg = db.where("messages", "user_id", boss.get("user_id")).get(0);
		assertEquals(4, msg.getInt("type"));

		// it is the leader's pending event: the name opens the applicant, agreeing lets him in
		as(boss);
		EventActivity ev = open(EventActivity.class, null);
		until(() -> list(ev).getCount() == 1);
		click(row(list(ev), 0), R.id.tv_username);
		assertEquals(me.getString("user_id"), started(UserInfoActivity.class).getStringExtra("user_id"));
		// Agreeing turns the applicant's status from 0 to 1.
		click(row(list(ev), 0), R.id.btn_agree);
		until(() -> member(t, me).getInt("status") == 1);

		// each request is decided once: agreed as an event, it reads 已同意 in 消息; a second
		// applicant accepted in 消息 joins once, and his event reads 已同意
		JSONObject other = user("王五", 5.0);
		as(other);
		GolfTeamSearchResultActivity plaza2 = open(GolfTeamSearchResultActivity.class, null);
		click(plaza2, "积分排行");
		TeamCircleActivity c = home(plaza2);
		click(c, R.id.btn_join_team);
		until(() -> "申请成功！".equals(lastToast()) && c.isFinishing());
		as(boss);
		MessageActivity inbox = open(MessageActivity.class, null);
		ListView msgs = (ListView) ((PullToRefreshBase<?>) inbox.findViewById(R.id.list_recommend)).getRefreshableView();
		// The inbox has two application messages; row 1 holds the first one, already agreed
		// through the event, so it shows 已同意.
		until(() -> msgs.getCount() == 2);
		assertEquals("已同意", shown(row(msgs, 1), R.id.tv_status));
		// Accepting the newer request in the inbox makes the second applicant a member.
		click(row(msgs, 0), R.id.btn_yes);
		until(() -> member(t, other).getInt("status") == 1);
		EventActivity ev2 = open(EventActivity.class, null);
		until(() -> list(ev2).getCount() == 2);
		// That acceptance shows in the events too, where row 0 now reads 已同意.
		assertEquals("已同意", text(row(list(ev2), 0), R.id.btn_agree));
		as(me);
		// Leader, first applicant and second applicant make 3 members, as seen from the user's own
		// team list.
		until(() -> "3".equals(text(home(open(GolfTeamActivity.class, null)), R.id.tv_team_member)));
	}

	/**
	 * Native graphics mode gives the code image real pixels, so the saved PNG can be read back by
	 * the scanner.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanningATeamCodeOpensItsHomeWhereAnOutsiderApplies() throws Exception {
		JSONObject boss = user("李四", 3.0);
		JSONObject t = team("强队", boss, 50);
		JSONObject me = row(login("13800000001", "张三"));
		// the owner shows the team's code; its picture is saved and picked in 我的 → 扫一扫
		as(boss);
		click(profile(t), R.id.rl_team_code);
		CommonQrCodeActivity qr = open(CommonQrCodeActivity.class, started(CommonQrCodeActivity.class));
		// The owner's code image is written to a temporary file, which is then handed to the
		// scanner as if it had been picked from the album.
		File png = File.createTempFile("team", ".png");
		((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap()
				.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		as(me);
		QRScannerActivity scan = open(QRScannerActivity.class, null);
		// The scanner's pending request for a picture is answered with the file's URI, and
		// decoding it opens the team's home.
		shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		Intent home = started(TeamCircleActivity.class);
		assertEquals(t.getInt("team_id"), home.getIntExtra("team_id", 0));
		TeamCircleActivity a = open(TeamCircleActivity.class, home);
		// An outsider sees the join button, labelled 申请加入.
		until(() -> "申请加入".equals(text(a, R.id.btn_join_team)) && vis(a, R.id.btn_join_team) == View.VISIBLE);
	}

	@Test
	public void profileShowsWhoMayJoinQuitDissolveOrEdit() throws Exception {
		// Three teams, one per role: created by the user, joined with status 1, and untouched.
		JSONObject me = row(login("13800000001", "张三"));
		JSONObject other = user("李四", 3.0);
		JSONObject mine = team("我的队", me, 5);
		JSONObject theirs = team("强队", other, 50);
		JSONObject open = team("新队", other, 0);
		member(theirs, me, 1);
		// creator: dissolve and edit; member: quit; outsider: join
		MyGolfTeamDetailActivity a = profile(mine);
		assertEquals("解散球队", text(a, R.id.btn_quit_team));
		assertEquals(View.VISIBLE, vis(a, R.id.btn_action));
		assertEquals(View.GONE, vis(a, R.id.btn_join_team));
		MyGolfTeamDetailActivity b = profile(theirs);
		assertEquals("退出球队", text(b, R.id.btn_quit_team));
		assertEquals(View.INVISIBLE, vis(b, R.id.btn_action));
		MyGolfTeamDetailActivity c = profile(open);
		assertEquals(View.GONE, vis(c, R.id.btn_quit_team));
		assertEquals(View.VISIBLE, vis(c, R.id.btn_join_team));
		// The stored city 北京 is shown as 北京市.
		assertEquals("北京市", text(c, R.id.tv_team_city));
		click(c, R.id.rl_team_live);
		// The team's live feed opens the friends circle with group_type 3.
		assertEquals(3, started(FriendsCircleActivity.class).getIntExtra("group_type", 0));
		click(a, R.id.rl_team_member);
		assertTrue(started(TeamMenberActivity.class).getBooleanExtra("is_my_team", false));

		// Quitting and dissolving both ask first; after confirm, the membership row goes, and then
		// the whole team row.
		click(b, R.id.btn_quit_team);
		confirm();
		until(b::isFinishing);
		assertNull(member(theirs, me));
		click(a, R.id.btn_quit_team);
		confirm();
		until(a::isFinishing);
		assertNull(find("teams", "team_name", "我的队"));
	}

	@Test
	public void aProfileAndTeamHomeWhoseTeamIsGoneTakeEveryTapWithoutClosing() throws Exception {
		// The team row is deleted while its creator's membership row stays, so the screens get an
		// id the backend no longer knows.
		JSONObject me = row(login("13800000001", "张三"));
		JSONObject t = team("旧队", me, 0);
		db.table("teams").remove(t);
		MyGolfTeamDetailActivity a = open(MyGolfTeamDetailActivity.class, new Intent().putExtra("team_id", t.getInt("team_id")));
		until(() -> "球队不存在".equals(lastToast()));
		// Each of these taps would act on the loaded team; none of them may finish the screen.
		for (int id : new int[] { R.id.iv_team_logo, R.id.btn_join_team, R.id.btn_quit_team, R.id.rl_team_member,
				R.id.rl_team_code, R.id.rl_team_live }) {
			click(a, id);
		}
		assertFalse(a.isFinishing());
		TeamCircleActivity home = open(TeamCircleActivity.class, new Intent().putExtra("team_id", t.getInt("team_id")));
		until(() -> "球队不存在".equals(lastToast()));
		click(home, R.id.rl_team_code);
		click(home, R.id.rl_team_member);
		assertFalse(home.isFinishing());
	}

	// ---- create and edit

	@Test
	public void createATeamWithLogoThenEditIt() throws Exception {
		login("13800000001", "张三");
		// My teams are kept through the controller so they can be paused and resumed later, as
		// when the user returns to them.
		ActivityController<GolfTeamActivity> teams = Robolectric.buildActivity(GolfTeamActivity.class).setup();
		CreateGolfTeamActivity a = open(CreateGolfTeamActivity.class, null);
		// Empty fields are checked in order, name before introduction, each with its own alert.
		click(a, R.id.btn_action);
		assertEquals("请输入名字！", alert());
		tv(a, R.id.et_name).setText("周末球队");
		click(a, R.id.btn_action);
		assertEquals("请输入简介！", alert());
		tv(a, R.id.et_introduction).setText("每周六打球");
		click(a, R.id.ll_province);
		// Item 1 of the province list is 上海, and item 2 of its cities is 长宁区.
		pickItem(1);
		pickItem(2);
		assertEquals("上海", text(a, R.id.et_province));
		assertEquals("长宁区", text(a, R.id.et_city));
		click(a, R.id.ll_create_date);
		// Months are zero-based in the picker, so 2015, 2, 7 shows as 2015-03-07.
		pickDate(2015, 2, 7);
		assertEquals("2015-03-07", text(a, R.id.et_date));
		// Choosing not open is stored as is_open = 0.
		click(a, R.id.rb_not_open);
		// logo: pick from the album, uploaded through NetworkTool
		click(a, R.id.rl_logo);
		// Item 1 of the logo menu is the album, which asks the picker with pick_app = 1.
		pickItem(1);
		Intent pick = started(PickHeadPhotoActivity.class);
		assertEquals(1, pick.getIntExtra("pick_app", 0));
		File png = File.createTempFile("logo", ".png");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// An 8×8 PNG comes back as if chosen, with its path in the data extra; the upload then
		// fills mPhotoId.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", png.getPath()));
		until(() -> getField(a, "mPhotoId").length() > 0);
		click(a, R.id.btn_action);
		until(a::isFinishing);
		assertEquals("创建成功！", lastToast());
		JSONObject t = find("teams", "team_name", "周末球队");
		assertEquals("上海", t.getString("province"));
		assertEquals(0, t.getInt("is_open"));
		assertEquals("2015-03-07", t.getString("created_date"));
		// The team keeps the uploaded photo's id as its logo id.
		assertEquals(getField(a, "mPhotoId"), t.getString("team_logo_id"));
		// the new team shows in my teams when they come back
		teams.pause().resume();
		ListView list = list(teams.get());
		until(() -> list.getCount() == 1 && name(list, 0).equals("周末球队"));

		// edit from the profile; the profile shows the edit on its return
		ActivityController<MyGolfTeamDetailActivity> pc = Robolectric.buildActivity(MyGolfTeamDetailActivity.class,
				new Intent().putExtra("team_id", t.getInt("team_id"))).setup();
		until(() -> "周末球队".equals(text(pc.get(), R.id.tv_title)));
		click(pc.get(), R.id.btn_action);
		// The edit screen is opened from the intent that the profile's action button started.
		CreateGolfTeamActivity e = open(CreateGolfTeamActivity.class, started(CreateGolfTeamActivity.class));
		assertEquals("编辑球队", text(e, R.id.tv_title));
		tv(e, R.id.et_name).setText("周日球队");
		click(e, R.id.btn_action);
		until(e::isFinishing);
		// t is the row found before the edit, and renaming must leave the closed setting at 0.
		assertEquals(0, t.getInt("is_open"));
		pc.pause().resume();
		until(() -> "周日球队".equals(text(pc.get(), R.id.tv_title)));
		// and my teams list the new name when they come back
		teams.pause().resume();
		until(() -> name(list, 0).equals("周日球队"));
	}

	@Test
	public void cityPickedFirstSendsItsProvince() throws Exception {
		login("13800000001", "张三");
		CreateGolfTeamActivity a = open(CreateGolfTeamActivity.class, null);
		tv(a, R.id.et_name).setText("周末球队");
		tv(a, R.id.et_introduction).setText("每周六打球");
		click(a, R.id.ll_city); // no province yet: the city picker asks for one
		// Item 1 of the province list fills the province here too, so the created team stores 上海.
		pickItem(1);
		assertEquals("上海", text(a, R.id.et_province));
		click(a, R.id.btn_action);
		until(a::isFinishing);
		assertEquals("上海", find("teams", "team_name", "周末球队").getString("province"));
	}

	// ---- members and invites

	@Test
	public void ownerAcceptsRefusesAndRemovesMembersAndInvites() throws Exception {
		// Roles by status: two pending applicants (0), one member (1) and the owner; the rows come
		// back as owner, applicants, member.
		JSONObject me = row(login("13800000001", "张三"));
		JSONObject t = team("强队", me, 0);
		JSONObject a1 = user("李四", 3.0), a2 = user("王五", 5.0), m = user("赵六", 9.0);
		member(t, a1, 0);
		member(t, a2, 0);
		member(t, m, 1);
		TeamMenberActivity a = members(t, true);
		ListView list = list(a);
		until(() -> list.getCount() == 4);
		// buttons() gives the visible texts of the forbid and delete buttons: an applicant gets
		// 同意|拒绝, a member gets 移除|, and the owner gets none.
		assertEquals("同意|拒绝", buttons(list, 1));
		assertEquals("移除|", buttons(list, 3));
		assertEquals("|", buttons(list, 0)); // myself
		// On an applicant the forbid button agrees, giving status 1 and a 移除 button.
		row(list, 1).findViewById(R.id.btn_forbid).performClick();
		until(() -> "移除|".equals(buttons(list, 1)));
		assertEquals("操作成功", lastToast());
		assertEquals(1, member(t, a1).getInt("status"));
		// The delete button refuses, giving status 2, with 已拒绝 shown in the first button's place.
		row(list, 2).findViewById(R.id.btn_delete).performClick();
		until(() -> "已拒绝|".equals(buttons(list, 2)));
		assertEquals(2, member(t, a2).getInt("status"));
		// On a member the forbid button removes him: both the membership row and the list row go.
		row(list, 3).findViewById(R.id.btn_forbid).performClick();
		until(() -> list.getCount() == 3);
		assertNull(member(t, m));
		// Setting the search text alone narrows the list; no further tap is made.
		tv(a, R.id.et_search).setText("李");
		until(() -> list.getCount() == 1);

		// a member sees members only, without buttons, and cannot invite
		login("13800000002", "钱七");
		// The second login has its own user row, found here by name and made a member.
		member(t, find("users", "user_name", "钱七"), 1);
		TeamMenberActivity b = members(t, false);
		ListView list2 = list(b);
		until(() -> list2.getCount() == 3);
		assertEquals("|", buttons(list2, 1));
		assertEquals(View.INVISIBLE, vis(b, R.id.btn_action));

		// the owner invites a player: the invitee gets a message to accept
		as(me);
		// The owner's member screen is still open and is tapped again now that the session is the
		// owner's.
		click(a, R.id.btn_action);
		InviteUserActivity inv = open(InviteUserActivity.class, started(InviteUserActivity.class));
		ListView users = list(inv);
		until(() -> users.getCount() >= 1);
		// The key matches only the member removed earlier, who then gets a type 5 message pointing
		// at the team.
		tv(inv, R.id.et_search).setText("赵");
		click(inv, R.id.btn_search);
		until(() -> users.getCount() == 1);
		row(users, 0).findViewById(R.id.btn_invite).performClick();
		until(() -> "邀请成功,等待对方同意!".equals(lastToast()));
		JSONObject msg = db.where("messages", "user_id", m.get("user_id")).get(0);
		assertEquals(5, msg.getInt("type"));
		assertEquals(t.getInt("team_id"), msg.getInt("object_id"));
	}

	@Test
	public void removingTheOnlyMemberASearchFoundEmptiesTheList() throws Exception {
		// One member besides the owner: the search narrows the list to him, and removing that last
		// match must leave zero rows and the not-found toast.
		JSONObject me = row(login("13800000001", "张三"));
		JSONObject t = team("强队", me, 0);
		JSONObject li = user("李四", 3.0);
		member(t, li, 1);
		TeamMenberActivity a = members(t, true);
		ListView list = list(a);
		until(() -> list.getCount() == 2);
		tv(a, R.id.et_search).setText("李");
		until(() -> list.getCount() == 1);
		row(list, 0).findViewById(R.id.btn_forbid).performClick();
		until(() -> member(t, li) == null && list.getCount() == 0);
		assertEquals("抱歉，没有找到相关群组成员", lastToast());
	}

	// ---- challenges

	@Test
	public void sendAChallengeThenTheOtherAcceptsAndBothWrite() throws Exception {
		JSONObject rival = user("李四", 3.0);
		login("13800000001", "张三");
		// The rival's id and name come in as extras and fill the challenged field.
		CreateChallengeActivity a = open(CreateChallengeActivity.class, new Intent()
				.putExtra("user_id", rival.getInt("user_id")).putExtra("user_name", "李四"));
		assertEquals("李四", text(a, R.id.et_be_challenge));
		// a past date is refused and the date kept
		String today = text(a, R.id.et_challenge_date);
		click(a, R.id.et_challenge_date);
		// Calendar months are zero-based, as the picker expects, so the values go in unchanged.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertTrue(lastToast().startsWith("不能选"));
		assertEquals(today, text(a, R.id.et_challenge_date));
		click(a, R.id.btn_action);
		assertEquals("请选择挑战球场!", alert());
		click(a, R.id.et_challenge_address);
		Intent pick = started(QiuChangActivity.class);
		// The course comes back as a JSON string in the course extra, and its name fills the
		// address field.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("course", "{\"course_id\":1,\"course_name\":\"春城湖畔\"}"));
		assertEquals("春城湖畔", text(a, R.id.et_challenge_address));
		tv(a, R.id.challenge_cost).setText("500");
		click(a, R.id.btn_action);
		assertEquals("请输入挑战信息！", alert());
		tv(a, R.id.et_content).setText("周六一决高下");
		click(a, R.id.btn_action);
		until(a::isFinishing);
		JSONObject ch = db.table("challenges").get(0);
		assertEquals(rival.getInt("user_id"), ch.getInt("to_user_id"));
		// The cost is stored as the string "500".
		assertEquals("500", ch.getString("price"));
		// The challenged user gets a message of type 8.
		assertEquals(8, db.where("messages", "user_id", rival.get("user_id")).get(0).getInt("type"));
		// the sender opens it: accepting is not his to do
		CreateChallengeActivity s = challenge(ch);
		click(s, R.id.btn_accept);
		until(() -> "只有被挑战人可以接受挑战".equals(lastToast()));
		// The sender's comment makes the board count 1 when the rival opens it.
		comment(s, "等你");

		// the other side sees it locked, writes on its board and accepts
		as(rival);
		CreateChallengeActivity b = challenge(ch);
		assertEquals("张三", text(b, R.id.et_challenge));
		assertEquals(View.INVISIBLE, vis(b, R.id.btn_action));
		assertEquals("留言板(1)", text(b, R.id.btn_comment));
		comment(b, "来吧");
		ListView board = (ListView) b.findViewById(R.id.comment_list);
		assertEquals(2, db.table("challenge_comments").size());
		// Position 2 is taken as the second comment, the rival's own; deleting it asks first and
		// brings the count back to 1.
		board.getOnItemLongClickListener().onItemLongClick(board, null, 2, 0);
		confirm();
		until(() -> "留言板(1)".equals(text(b, R.id.btn_comment)));
		click(b, R.id.btn_accept);
		until(b::isFinishing);
		// Accepting sets the challenge's status to 1.
		assertEquals(1, ch.getInt("status"));
	}

	@Test
	public void aBoardRowTakenForAnotherCommentLosesTheFaceItShowed() throws Exception {
		JSONObject rival = user("李四", 3.0); // no face
		JSONObject me = row(login("13800000001", "张三"));
		// Setting headurl on the stored row gives the user a face URL on the backend.
		me.put("headurl", backend.base() + "/img/zhang.png");
		// 张三's face was seen before: it is in the app's image cache
		AppCache.getInstance().getImageCache().put(me.getString("headurl") + "true", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		JSONObject ch = db.insert("challenges", "challenge_id", new JSONObject().put("from_user_id", me.get("user_id"))
				.put("to_user_id", rival.get("user_id")).put("address", "春城湖畔"));
		CreateChallengeActivity s = challenge(ch);
		comment(s, "等你");
		as(rival);
		// The same screen now posts as the rival, since as() switched the session.
		comment(s, "来吧");
		ListView board = (ListView) s.findViewById(R.id.comment_list);
		screen(s);
		// Child 1 is the user's comment, showing the cached face that is 8 pixels wide.
		View first = board.getChildAt(1);
		Drawable face = first.findViewById(R.id.user_header).getBackground();
		assertTrue(face instanceof BitmapDrawable && ((BitmapDrawable) face).getBitmap().getWidth() == 8);
		// the list hands 张三's row back for 李四's comment, as it does when rows scroll or change
		View recycled = board.getAdapter().getView(2, first, board);
		assertEquals("李四", text(recycled, R.id.tv_comment_user));
		// The recycled row must not keep the user's drawable, since the rival has no face.
		assertTrue(face != recycled.findViewById(R.id.user_header).getBackground());
	}

	@Test
	public void myChallengesSentAndReceivedPaged() throws Exception {
		JSONObject rival = user("李四", 3.0);
		JSONObject me = row(login("13800000001", "张三"));
		// Twelve challenges sent, plus one received below.
		for (int i = 0; i < 12; i++) {
			db.insert("challenges", "challenge_id", new JSONObject().put("from_user_id", me.get("user_id"))
					.put("to_user_id", rival.get("user_id")).put("address", "球场" + i));
		}
		JSONObject got = db.insert("challenges", "challenge_id", new JSONObject().put("from_user_id", rival.get("user_id"))
				.put("to_user_id", me.get("user_id")));
		MyChallengeActivity a = open(MyChallengeActivity.class, null);
		ListView list = list(a);
		// Pages hold 10 rows: the first page brings 10, and pulling up brings the other 2.
		until(() -> list.getCount() == 10);
		pullUp(a);
		until(() -> list.getCount() == 12);
		// Rows name the other party, so a sent challenge shows the rival.
		assertEquals("李四", text(row(list, 11), R.id.tv_username));
		click(a, "我收到的挑战");
		until(() -> list.getCount() == 1);
		assertEquals("李四", text(row(list, 0), R.id.tv_username));
		list.performItemClick(null, 0, 0);
		Intent open = started(CreateChallengeActivity.class);
		assertEquals(got.getInt("challenge_id"), open.getIntExtra("challenge_id", 0));
		// A received challenge opens in the edit view with its id.
		assertTrue(open.getBooleanExtra("is_edit", false));
	}

	// ---- fixtures

	private backend.Store db;

	/**
	 * db is taken from the backend before each test, so every fixture writes into the store the
	 * app reads.
	 */
	@org.junit.Before
	public void store() {
		db = backend.store;
	}

	/**
	 * Both name fields get the name, and the phone is derived from its hash; returns the inserted
	 * row, whose user_id the other fixtures read.
	 */
	private JSONObject user(String name, double handicap) throws Exception {
		return db.insert("users", "user_id", new JSONObject().put("user_name", name).put("real_name", name)
				.put("phone", "1390000" + name.hashCode() % 10000).put("handicap_index", handicap));
	}

	/**
	 * Maps a logged-in User back to its stored row.
	 */
	private JSONObject row(User u) {
		return find("users", "user_id", u.userId);
	}

	private JSONObject find(String table, String key, Object value) {
		return db.find(table, key, value);
	}

	/**
	 * Every team starts with its creator as a member with status 1, so a new team counts one
	 * member.
	 */
	private JSONObject team(String name, JSONObject creator, int credit) throws Exception {
		JSONObject t = db.insert("teams", "team_id", new JSONObject().put("team_name", name).put("creator_id", creator.get("user_id"))
				.put("credit", credit).put("province", "北京").put("city", "北京").put("description", name + "简介"));
		member(t, creator, 1);
		return t;
	}

	/**
	 * Status as the tests use it: 0 applied, 1 member, 2 refused. Nothing checks for an existing
	 * row, so adding the same user twice leaves two rows.
	 */
	private void member(JSONObject team, JSONObject user, int status) throws Exception {
		db.table("team_members").add(new JSONObject().put("team_id", team.get("team_id"))
				.put("user_id", user.get("user_id")).put("status", status).put("is_top", 0));
	}

	/**
	 * Ids are compared as strings, so numeric and text ids match; returns the first matching row,
	 * or null when the user has no membership.
	 */
	private JSONObject member(JSONObject team, JSONObject user) throws Exception {
		return db.where("team_members", "team_id", team.get("team_id")).stream()
				.filter(m -> m.optString("user_id").equals(user.optString("user_id"))).findFirst().orElse(null);
	}

	/**
	 * Switches whom the app acts for by setting a new token and the saved login info, without
	 * creating a user.
	 */
	private void as(JSONObject user) throws Exception {
		SharedPrefHelper.setUserToken(db.newToken(user.getInt("user_id")));
		SharedPrefHelper.saveLogInInfo(User.parse(user));
	}

	/** The team's home as a list row opens it, with the team as the list answered it. */
	private static TeamCircleActivity home(Activity lister) throws Exception {
		ListView list = list(lister);
		until(() -> list.getCount() == 1);
		row(list, 0).performClick();
		list.performItemClick(null, 0, 0);
		return open(TeamCircleActivity.class, started(TeamCircleActivity.class));
	}

	/**
	 * Returns once the title shows the team's name, the sign that the detail answer has arrived.
	 */
	private MyGolfTeamDetailActivity profile(JSONObject t) throws Exception {
		MyGolfTeamDetailActivity a = open(MyGolfTeamDetailActivity.class, new Intent().putExtra("team_id", t.getInt("team_id")));
		until(() -> t.getString("team_name").equals(text(a, R.id.tv_title)));
		return a;
	}

	/**
	 * is_admin follows the owner flag: 1 for the owner, 0 otherwise.
	 */
	private TeamMenberActivity members(JSONObject t, boolean owner) throws Exception {
		return open(TeamMenberActivity.class, new Intent().putExtra("team_id", t.getInt("team_id"))
				.putExtra("is_my_team", owner).putExtra("is_admin", owner ? 1 : 0));
	}

	/**
	 * Waits until the address field has text, the sign that the challenge has loaded.
	 */
	private CreateChallengeActivity challenge(JSONObject ch) throws Exception {
		CreateChallengeActivity a = open(CreateChallengeActivity.class, new Intent()
				.putExtra("challenge_id", ch.getInt("challenge_id")).putExtra("is_edit", true));
		until(() -> text(a, R.id.et_challenge_address).length() > 0);
		return a;
	}

	/**
	 * Counts the comments in the whole table first, so it assumes every comment belongs to this
	 * challenge; with 0 before, it waits for 留言板(1).
	 */
	private void comment(CreateChallengeActivity a, String words) throws Exception {
		int before = db.table("challenge_comments").size();
		click(a, R.id.btn_comment);
		tv(a, R.id.et_comment).setText(words);
		click(a, R.id.btn_submit);
		until(() -> text(a, R.id.btn_comment).equals("留言板(" + (before + 1) + ")"));
	}

	// ---- view helpers

	private static <T extends Activity> T open(Class<T> cls, Intent in) {
		// setup() takes the activity through create, start and resume until it is visible; a null
		// intent is allowed.
		return Robolectric.buildActivity(cls, in).setup().get();
	}

	/**
	 * Takes intents off the application's queue until one names the class. Intents before it,
	 * including those without a component, are thrown away, so a later call cannot find them. An
	 * empty queue fails the test.
	 */
	private static Intent started(Class<?> cls) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static PullToRefreshBase<?> pull(Activity a) {
		// Every list screen tested here keeps its list under this one id.
		return (PullToRefreshBase<?>) a.findViewById(R.id.pull_refresh_list_weibo);
	}

	private static ListView list(Activity a) {
		return (ListView) pull(a).getRefreshableView();
	}

	/**
	 * Reads the private refresh listener by reflection and calls its pull-up method with null, as
	 * a finished pull-up gesture would.
	 */
	@SuppressWarnings("unchecked")
	private static void pullUp(Activity a) throws Exception {
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((com.tormevel.handicap.widget.pulltofresh.OnRefreshListener<ListView>) f.get(pull(a))).onPullUpToRefresh(null);
	}

	/**
	 * Builds a fresh row from the adapter each time, with no view to reuse, so it reflects the
	 * adapter's current data without a layout pass; listeners the adapter sets on it still work.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(ListView list, int position) {
		return text(row(list, position), R.id.tv_name);
	}

	/**
	 * The texts of the two action buttons, each empty when hidden: 同意|拒绝, 移除|, or | when neither
	 * shows.
	 */
	private static String buttons(ListView list, int position) {
		View row = row(list, position);
		return shown(row, R.id.btn_forbid) + "|" + shown(row, R.id.btn_delete);
	}

	/**
	 * Both INVISIBLE and GONE count as hidden.
	 */
	private static String shown(View row, int id) {
		TextView t = (TextView) row.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static TextView tv(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Takes either an activity or a view such as a list row, and finds the id inside it.
	 */
	private static void click(Object in, int id) {
		(in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id)).performClick();
	}

	private static int vis(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** Clicks the visible view showing this text. */
	private static void click(Activity a, String label) {
		View v = byText(a.getWindow().getDecorView(), label);
		v.performClick();
	}

	/**
	 * Searches depth-first in child order; the first TextView whose text equals the label wins,
	 * Buttons included, and null comes back when none matches.
	 */
	private static View byText(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks the item at zero-based index i in the latest alert dialog's list.
	 */
	private static void pickItem(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
	}

	/**
	 * The month is zero-based; the looper is idled after OK so that work posted by the tap runs
	 * before the next assertion.
	 */
	private static void pickDate(int y, int m, int d) {
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(y, m, d);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Reads the newest alert dialog, so it returns an earlier alert's message when the tap raised
	 * none.
	 */
	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses OK in the app's confirm dialogs (cancel is the positive button there). */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/**
	 * Finds only fields declared on the object's own class, and returns the value as text through
	 * String.valueOf.
	 */
	private static String getField(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return String.valueOf(f.get(o));
	}
}
