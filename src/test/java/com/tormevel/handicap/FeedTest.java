/*
 * Robolectric tests that drive the group feed, course-review, friend, add-friend and all-member
 * screens through their own adapters and views, against an in-process backend store. Each test
 * checks both what the screens show and what the store tables hold afterwards. Helpers seed rows
 * into store tables and build launch intents from key/value pairs. Other helpers reach list rows
 * through each screen's pull-to-refresh view and fire clicks, long presses, pull-ups and dialog
 * buttons. Tests share static state: Bimp's picture lists, the app image cache, the saved login
 * and upload files, which removeUploads deletes after each test. Store rows are seeded before an
 * activity is set up, since setup starts the first load.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.activity.AddFriendActivity;
import com.tormevel.handicap.activity.AllUserActivity;
import com.tormevel.handicap.activity.FriendActivity;
import com.tormevel.handicap.activity.FriendsCircleActivity;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppCache;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.activity.PublishedActivity;
import com.tormevel.handicap.activity.QiuChangCircleActivity;
import com.tormevel.handicap.activity.UserCourseCircleActivity;
import com.tormevel.handicap.activity.SelectPhotoActivity;
import com.tormevel.handicap.activity.VideoRecordActivity;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.RecordButton;
import com.tormevel.handicap.widget.RemoteImageZoomView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * backend, login, until, texts, screen, lastToast and slowPicture are not declared here, so they
 * come from AppTest or its ancestors.
 */
public class FeedTest extends AppTest {

	/** The photo uploads leave their files in the app's file folder, relative here. */
	@After
	public void removeUploads() {
		// listFiles returns null when the folder is absent, which the loop condition checks; only
		// entries directly in the folder are deleted.
		File[] files = new File(Tool.getFileDir()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** A member kept by the stand-in but not logged in. */
	private JSONObject member(String phone, String name) throws Exception {
		// is_member 1 lets this user pass the member-only gates for commenting and posting.
		// member_type starts at 1, and allMembersTabsSearchAndStar raises some users to 3 for the
		// silver-card tab.
		return backend.store.insert("users", "user_id", new JSONObject().put("phone", phone).put("user_name", name)
				.put("real_name", name).put("nickname", name).put("is_member", 1).put("member_type", 1));
	}

	/** A post kept by the stand-in, as /group/feed/publish keeps one. */
	private JSONObject post(String table, int group, Object userId, String name, String text) throws Exception {
		// Rows start with empty photos, likes and comments arrays. Tests fill these in place, and
		// later read them from the returned object to see what UI actions changed. review reuses
		// this shape for the course_ratings table.
		return backend.store.insert(table, "feed_id", new JSONObject().put("group_id", group).put("user_id", userId)
				.put("user_name", name).put("text", text).put("time", "2026-12-01 10:00:00").put("photos", new JSONArray())
				.put("likes", new JSONArray()).put("comments", new JSONArray()));
	}

	/**
	 * Arguments alternate key, value. Integer values become int extras and all other values are
	 * cast to String, so any other type throws. For example, with("group_id", 7, "group_name",
	 * "x") gives an int extra 7 and a string extra "x".
	 */
	private static Intent with(Object... kv) {
		Intent intent = new Intent();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Integer) {
				intent.putExtra((String) kv[i], (Integer) kv[i + 1]);
			} else {
				intent.putExtra((String) kv[i], (String) kv[i + 1]);
			}
		}
		return intent;
	}

	private static PullToRefreshBase<ListView> pull(Activity a) {
		// Screens use one of two ids for their pull-to-refresh view; the cast to the ListView form
		// is unchecked.
		View v = a.findViewById(R.id.pull_refresh_list);
		return (PullToRefreshBase<ListView>) (v != null ? v : a.findViewById(R.id.pull_refresh_list_weibo));
	}

	private static ListView list(Activity a) {
		return pull(a).getRefreshableView();
	}

	private static int count(Activity a) {
		return list(a).getAdapter().getCount();
	}

	/** Row i of a list screen, bound by the screen's own adapter. */
	private static View row(Activity a, int i) {
		// A null convertView makes the adapter inflate a fresh row on each call. Rows fetched
		// earlier do not change, so tests fetch the row again after each action they want to
		// observe.
		return list(a).getAdapter().getView(i, null, list(a));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(Activity a) throws Exception {
		// Reads the private listener by reflection and calls its pull-up callback directly, so the
		// next page loads without a touch gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((OnRefreshListener<ListView>) f.get(pull(a))).onPullUpToRefresh(pull(a));
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void tap(View v, int id) {
		v.findViewById(id).performClick();
	}

	/** The activity that the app started last, checked to be of this class. */
	private static Intent started(Class<?> c) {
		// Takes the next activity from Robolectric's started-activity queue; a null intent here
		// fails with a NullPointerException.
		Intent intent = next();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private JSONObject photo(int id, String url) throws Exception {
		// main_url and large_url both point at the same path on the backend base.
		return new JSONObject().put("photo_id", id).put("main_url", backend.base() + url).put("large_url", backend.base() + url);
	}

	/**
	 * Clicks the negative button of the newest dialog; the delete confirmations in these tests are
	 * accepted through that button.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/**
	 * Walks one group feed end to end: paging, search, the photo viewer, liking, commenting and
	 * replying, deleting a comment, and deleting one's own post.
	 */
	@Test
	public void groupFeedPagesSearchesLikesCommentsAndDeletes() throws Exception {
		User me = login("13800000001", "张三");
		JSONObject other = member("13800000002", "李四");
		// 11 posts, then the photo post, then the user's own post give 13 rows in group 7; the
		// group 8 post must never appear.
		for (int i = 1; i <= 11; i++) {
			post("feeds", 7, other.get("user_id"), "李四", "第" + i + "帖");
		}
		JSONObject photos = post("feeds", 7, other.get("user_id"), "李四", "两张照片 http://golf.example/a");
		photos.put("photos", new JSONArray().put(photo(1, "/img/a.png")).put(photo(2, "/img/b.png")));
		photos.getJSONArray("comments").put(new JSONObject().put("comment_id", 900).put("user_id", other.get("user_id"))
				.put("user_name", "李四").put("text", "欢迎"));
		JSONObject mine = post("feeds", 7, me.userId, "张三", "我的帖子");
		post("feeds", 8, other.get("user_id"), "李四", "别组的帖子");

		FriendsCircleActivity a = Robolectric.buildActivity(FriendsCircleActivity.class,
				with("group_id", 7, "group_name", "月例赛第1组")).setup().get();
		// The first page holds 10 rows. The own post, inserted last, comes first, so the list is
		// newest first.
		until(() -> count(a) == 10);
		assertTrue(texts(a).contains("月例赛第1组"));
		View first = row(a, 0);
		assertEquals("我的帖子", text(first, R.id.tv_content));
		// The delete button shows only on posts by the logged-in user.
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_delete_feed).getVisibility());
		assertEquals(View.GONE, row(a, 1).findViewById(R.id.btn_delete_feed).getVisibility());
		pullUp(a);
		// A second page brings the total to 13, which shows the group 8 post is excluded.
		until(() -> count(a) == 13);

		// Only the photo post's text contains the search word, so one row remains.
		type(a, R.id.et_search, "照片");
		until(() -> count(a) == 1);
		View p = row(a, 0);
		// The web address in the post text must be turned into exactly one link span.
		assertTrue(((TextView) p.findViewById(R.id.tv_content)).getUrls().length == 1);
		// the photo pager opens on the photo tapped
		tap(p, R.id.iv_image2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_big_photo).getVisibility());
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.big_pager)).getCurrentItem());
		// The back key closes the photo viewer rather than leaving the screen.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, a.findViewById(R.id.ll_big_photo).getVisibility());

		// like, with the likes line, then unlike
		tap(p, R.id.tv_like_count);
		until(() -> photos.getJSONArray("likes").length() == 1);
		p = row(a, 0);
		assertEquals("1", text(p, R.id.tv_like_count));
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_likes_header).getVisibility());
		assertEquals("张三", ((TextView) ((ViewGroup) p.findViewById(R.id.likes_names)).getChildAt(0)).getText());
		tap(p, R.id.tv_like_count);
		until(() -> photos.getJSONArray("likes").length() == 0);
		assertEquals("0", text(row(a, 0), R.id.tv_like_count));

		// a comment, a reply to 李四's comment: the count follows both; deleting one's own lowers it
		assertEquals("1", text(p, R.id.tv_comment_count));
		tap(p, R.id.tv_comment_count);
		assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
		type(a, R.id.et_comment, "好球");
		tap(a, R.id.btn_submit);
		until(() -> photos.getJSONArray("comments").length() == 2);
		// The store can change before the screen reloads, so the count is awaited separately.
		until(() -> "2".equals(text(row(a, 0), R.id.tv_comment_count)));
		p = row(a, 0);
		screen(a);
		// After screen lays the list out, findViewById returns the first comment list among the
		// attached rows, which is the only row.
		assertEquals("both comments show", 2, ((ListView) list(a).findViewById(R.id.comment_list)).getChildCount());
		ListView comments = (ListView) p.findViewById(R.id.comment_list);
		// Position 0 is the other member's seeded comment; tapping it turns the next comment into
		// a reply, shown by the hint.
		comments.performItemClick(null, 0, 0);
		assertEquals("回复李四", ((EditText) a.findViewById(R.id.et_comment)).getHint().toString());
		type(a, R.id.et_comment, "谢谢");
		tap(a, R.id.btn_submit);
		until(() -> photos.getJSONArray("comments").length() == 3);
		until(() -> "3".equals(text(row(a, 0), R.id.tv_comment_count)));
		assertEquals("李四", photos.getJSONArray("comments").getJSONObject(2).getString("reply_user_name"));
		comments = (ListView) row(a, 0).findViewById(R.id.comment_list);
		// a long press that offers the delete takes the whole gesture, so no tap (a second delete) follows
		assertTrue(comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 0));
		assertEquals("确认删除该条评论？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A plain tap on one's own comment also offers the delete. Confirming leaves the seeded
		// comment and the reply, so index 1 of the stored comments holds the reply text.
		comments.performItemClick(null, 1, 0);
		confirm();
		until(() -> photos.getJSONArray("comments").length() == 2);
		assertEquals("2", text(row(a, 0), R.id.tv_comment_count));
		assertEquals("谢谢", photos.getJSONArray("comments").getJSONObject(1).getString("text"));

		// deleting one's own post reloads the feed without it
		type(a, R.id.et_search, "");
		until(() -> count(a) == 10);
		tap(row(a, 0), R.id.btn_delete_feed);
		confirm();
		until(() -> backend.store.find("feeds", "feed_id", mine.get("feed_id")) == null);
		until(() -> !"我的帖子".equals(text(row(a, 0), R.id.tv_content)));
	}

	@Test
	public void aPhotoShownAgainAfterTheViewerClosedIsLoadedAgain() throws Exception {
		login("13800000001", "张三");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 PNG saved in the backend store gives the photo a real image to download.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = backend.store.fileUrl(backend.store.saveFile(png.toByteArray()));
		JSONObject photos = post("feeds", 7, 99, "李四", "两张照片");
		JSONObject photo = new JSONObject().put("photo_id", 1).put("main_url", url).put("large_url", url);
		photos.put("photos", new JSONArray().put(photo).put(photo));
		FriendsCircleActivity a = Robolectric.buildActivity(FriendsCircleActivity.class, with("group_id", 7, "group_name", "组")).setup().get();
		until(() -> count(a) == 1);
		// Two passes: the first loads the photo, and the second opens it after the close on the
		// first pass released the bitmaps.
		for (int n = 0; n < 2; n++) {
			tap(row(a, 0), R.id.iv_image1);
			screen(a);
			ViewPager pager = (ViewPager) a.findViewById(R.id.big_pager);
			// Declared final so the lambda passed to until can capture it.
			final RemoteImageZoomView zoom = (RemoteImageZoomView) pager.findViewById(R.id.view);
			// the viewer shows the photo, not a recycled bitmap
			until(() -> zoom.getDrawable() instanceof BitmapDrawable && !((BitmapDrawable) zoom.getDrawable()).getBitmap().isRecycled());
			zoom.performClick(); // a tap closes the viewer and lets its bitmaps go
			assertEquals(View.GONE, a.findViewById(R.id.ll_big_photo).getVisibility());
		}
	}

	/** A picture on the device, as the gallery or the camera leaves one. */
	private static File picture(String path, int color) throws Exception {
		// The parent folders are created first because the cache folder may not have them yet.
		File file = new File(path);
		file.getParentFile().mkdirs();
		// A 40 by 30 bitmap filled with one colour is written as PNG whatever the file extension.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static Intent next() {
		// Returns null once the queue is empty, which the drain loop in
		// feedRulesLikesGatesCommentLengthAndPhotoIds relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the add-picture popup of the publish screen and taps one of its buttons. */
	private static void popup(PublishedActivity p, int button) {
		// The grid cell at index Bimp.bmp.size(), one past the pictures already picked, is the add
		// cell. Clicking it opens the popup whose buttons are then looked up.
		GridView grid = (GridView) p.findViewById(R.id.noScrollgridview);
		grid.performItemClick(null, Bimp.bmp.size(), 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	private static PublishedActivity publisher(Activity from) {
		// The feed screen's action button starts the publish screen, and the publish screen is
		// built from the intent it sent.
		tap(from, R.id.btn_action);
		return Robolectric.buildActivity(PublishedActivity.class, started(PublishedActivity.class)).setup().get();
	}

	@Test
	public void postingTextPhotosVoiceAndVideoThenEditing() throws Exception {
		login("13800000001", "张三");
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		ActivityController<FriendsCircleActivity> c = Robolectric.buildActivity(FriendsCircleActivity.class,
				with("group_id", 7, "group_type", 3, "group_name", "雄鹰队")).setup();
		FriendsCircleActivity a = c.get();
		// Waits until the first load has left the feed in pull-down mode before opening the
		// publish screen.
		until(() -> pull(a).getMode() == StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);

		// text and two photos from the gallery
		PublishedActivity p = publisher(a);
		type(p, R.id.et_content, "今天打了78杆");
		popup(p, R.id.item_popupwindows_Photo);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
		// With no photos picked yet, the picker is offered the full limit of 9.
		assertEquals(9, pick.getIntExtra("total", 0));
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data",
				picture(dir + "/a.png", Color.RED) + "&" + picture(dir + "/b.png", Color.BLUE)));
		// Each picked photo gets an id once it is uploaded, and posting must wait for both ids.
		until(() -> Bimp.photoids.size() == 2);
		tap(p, R.id.btn_action);
		until(() -> p.isFinishing());
		assertEquals("发布成功", lastToast());
		JSONObject text = backend.store.table("feeds").get(0);
		assertEquals(3, text.getInt("group_type"));
		assertEquals(2, text.getJSONArray("photos").length());
		// Publishing clears the shared photo id list, so the next publish screen starts empty.
		assertTrue(Bimp.photoids.isEmpty());

		// a voice clip on the voice tab
		PublishedActivity v = publisher(a);
		((ViewGroup) v.findViewById(R.id.tab_publish)).getChildAt(1).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_voice).getVisibility());
		View record = v.findViewById(R.id.record_button);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The recorder's private save path is read by reflection so that the test can put bytes in
		// the file the recording writes.
		Field save = RecordButton.class.getDeclaredField("mSavePath");
		save.setAccessible(true);
		Files.write(new File((String) save.get(record)).toPath(), new byte[] { 35, 33, 65, 77, 82, 10 });
		// Holds the button for more than a second before release; the stored clip duration is
		// checked as 1.
		Thread.sleep(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.VISIBLE, v.findViewById(R.id.voice_item).getVisibility());
		tap(v, R.id.btn_action);
		until(() -> backend.store.table("feeds").size() == 2);
		assertEquals(1, backend.store.table("feeds").get(1).getJSONObject("audio").getInt("duration"));

		// one video from the recorder
		PublishedActivity m = publisher(a);
		popup(m, R.id.item_popupwindows_video);
		Intent rec = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(VideoRecordActivity.class.getName(), rec.getComponent().getClassName());
		File mp4 = new File(dir, "v.mp4");
		Files.write(mp4.toPath(), new byte[] { 0, 0, 0, 24, 102, 116, 121, 112 });
		// The recorder result carries the file path and a duration of 5.0, stored as the whole
		// number 5.
		shadowOf(m).receiveResult(rec, Activity.RESULT_OK, new Intent().putExtra("path", mp4.getPath()).putExtra("duration", 5.0));
		assertEquals(View.VISIBLE, m.findViewById(R.id.ll_video).getVisibility());
		tap(m, R.id.btn_action);
		until(() -> backend.store.table("feeds").size() == 3);
		JSONObject video = backend.store.table("feeds").get(2).getJSONObject("video");
		assertEquals(5, video.getInt("duration"));

		// the feed shows them on return, newest first; the author edits the text post
		c.pause().resume();
		until(() -> count(a) == 3);
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.video_view).getVisibility());
		assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.voice_item).getVisibility());
		View t = row(a, 2);
		assertEquals(View.VISIBLE, t.findViewById(R.id.ll_photo1).getVisibility());
		tap(t, R.id.btn_edit_feed);
		// The edit intent carries the row position. ListViewFeedAdapter.getData looks up the post
		// at that position, and the test points its photos at the slow address before the edit
		// screen reads them.
		Intent edit = next();
		// its photos from a slow host: the screen opens at once and they come in behind it
		String slow = slowPicture(1000, new java.util.concurrent.atomic.AtomicInteger());
		for (com.tormevel.handicap.bean.Photo photo : com.tormevel.handicap.adapter.ListViewFeedAdapter.getData(edit.getIntExtra("position", -1)).photos) {
			photo.mainUrl = slow;
		}
		long opened = System.currentTimeMillis();
		PublishedActivity e = Robolectric.buildActivity(PublishedActivity.class, edit).setup().get();
		// Setup must return in less than the 1000 passed to slowPicture, so the photos cannot be
		// fetched on the main thread during setup.
		assertTrue(System.currentTimeMillis() - opened < 1000);
		// The two photos arrive later, behind the already open screen.
		until(() -> Bimp.bmp.size() == 2);
		EditText content = (EditText) e.findViewById(R.id.et_content);
		assertEquals("今天打了78杆", content.getText().toString());
		content.setText("今天打了77杆");
		tap(e, R.id.btn_action);
		until(() -> e.isFinishing());
		assertEquals("编辑成功", lastToast());
		// The stored text row itself now holds the edited text, and its two photos are kept.
		assertEquals("今天打了77杆", text.getString("text"));
		assertEquals(2, text.getJSONArray("photos").length());
		c.pause().resume();
		until(() -> "今天打了77杆".equals(text(row(a, 2), R.id.tv_content)));
	}

	@Test
	public void anUploadAnswerIsReadAsUtf8() throws Exception {
		login("13800000001", "张三");
		File empty = File.createTempFile("empty", ".png");
		Map<String, File> files = new HashMap<String, File>();
		files.put("photo", empty);
		String answer = NetworkTool.uploadFileClient(new HashMap<String, String>(), files, "https://upload.example/v1/res/photo", ".png");
		assertEquals("上传文件为空", new JSONObject(answer).getString("error_msg"));
		empty.delete();
	}

	private JSONObject review(Object userId, String name, int course, String text) throws Exception {
		// A course review is a post row with group 0 plus a course id, a course name built from
		// that id, and seven scores.
		return post("course_ratings", 0, userId, name, text).put("course_id", course).put("course_name", "球场" + course)
				.put("total_score", 4).put("club_score", 4).put("caddie_score", 3).put("course_rating_score", 4)
				.put("fairway_score", 5).put("guoling_surface_score", 4).put("bunker_score", 3);
	}

	/**
	 * Native graphics mode gives the views real text measurement. assertCommentsWhole depends on
	 * this when it compares the height of a wrapped comment with a one-line one.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void courseReviewsAndOneMembersReviews() throws Exception {
		User me = login("13800000001", "张三");
		JSONObject other = member("13800000002", "李四");
		JSONObject first = review(other.get("user_id"), "李四", 101, "果岭很快");
		review(other.get("user_id"), "李四", 102, "球道窄");
		review(me.userId, "张三", 101, "服务好");
		QiuChangCircleActivity q = Robolectric.buildActivity(QiuChangCircleActivity.class,
				with("course_id", 101, "group_name", "观澜湖")).setup().get();
		// Two of the three reviews are for course 101; the course 102 review is excluded.
		until(() -> count(q) == 2);
		assertTrue(texts(q).contains("观澜湖"));
		// Row 0 is the logged-in user's newer review, so row 1 is the other member's first review.
		View r = row(q, 1);
		assertEquals("果岭很快", text(r, R.id.tv_content));
		tap(r, R.id.tv_like_count);
		until(() -> first.getJSONArray("likes").length() == 1);
		assertEquals("1", text(row(q, 1), R.id.tv_like_count));
		// comments, the last one wrapping to several lines, each counted as it comes
		String[] said = { "同感", "球道也不错", "果岭速度很快而且起伏很大，推杆的时候一定要看清楚线路再出杆，第三洞和第七洞的果岭尤其难推，沙坑的沙子也比较软，球道修剪得很整齐，总体来说值得再来打一场" };
		for (int i = 0; i < said.length; i++) {
			// Captured in final n so that each wait checks the count reached on that pass: 1, 2,
			// then 3.
			final int n = i + 1;
			tap(row(q, 1), R.id.tv_comment_count);
			type(q, R.id.et_comment, said[i]);
			tap(q, R.id.btn_submit);
			until(() -> first.getJSONArray("comments").length() == n);
			until(() -> String.valueOf(n).equals(text(row(q, 1), R.id.tv_comment_count)));
		}
		screen(q);
		assertCommentsWhole(q);

		// a row opens its author's reviews of every course
		list(q).performItemClick(null, 1, 0);
		UserCourseCircleActivity u = Robolectric.buildActivity(UserCourseCircleActivity.class,
				started(UserCourseCircleActivity.class)).setup().get();
		until(() -> count(u) == 2);
		assertTrue(texts(u).contains("球场点评"));
		assertEquals("球道窄", text(row(u, 0), R.id.tv_content));
		// and when first shown
		assertCommentsWhole(u);
		// leaving by the back button does not post what is typed in the box
		tap(row(u, 1), R.id.tv_comment_count);
		type(u, R.id.et_comment, "没写完");
		tap(u, R.id.btn_back);
		assertTrue(u.isFinishing());
		// Gives any comment the back tap might still send time to reach the store before the count
		// is checked.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, first.getJSONArray("comments").length());

		// "我的点评" opens one's own
		tap(q, R.id.btn_action);
		// next() is used rather than started() because only the intent is needed, not a check of
		// its class.
		UserCourseCircleActivity mine = Robolectric.buildActivity(UserCourseCircleActivity.class, next()).setup().get();
		until(() -> count(mine) == 1);
		assertTrue(texts(mine).contains("我的点评"));
		assertEquals("服务好", text(row(mine, 0), R.id.tv_content));
	}

	/** A row that a list hands back for another post shows that post's face and fold, not the one before. */
	private static void recycledRowsKeepNothingOfThePostBefore(Activity a) throws Exception {
		// Rows are built with the screen's adapter and handed back as convertView, as a scrolling
		// list would do.
		ListView list = list(a);
		until(() -> count(a) == 3);
		// rows: 0 the long post without a face, 1 the long post with 李四's face, 2 the short one
		View faced = list.getAdapter().getView(1, null, list);
		Drawable face = faced.findViewById(R.id.iv_photo).getBackground();
		// A width of 8 shows that the face came from the cached 8 by 8 bitmap, not from a
		// download.
		assertTrue(face instanceof BitmapDrawable && ((BitmapDrawable) face).getBitmap().getWidth() == 8);
		View other = list.getAdapter().getView(0, faced, list);
		// Reusing the faced row for post 0 must replace the face background rather than keep the
		// old one.
		assertTrue("the face of the post before stays", face != other.findViewById(R.id.iv_photo).getBackground());

		// fold: post 0 folded in its row, post 1 opened in another
		View folded = list.getAdapter().getView(0, null, list);
		assertEquals("全文", text(folded, R.id.btn_more));
		View opened = list.getAdapter().getView(1, null, list);
		tap(opened, R.id.btn_more);
		assertEquals("收起", text(opened, R.id.btn_more));
		// each row is handed back for the other post
		list.getAdapter().getView(0, opened, list);
		assertEquals("全文", text(opened, R.id.btn_more));
		assertEquals(6, ((TextView) opened.findViewById(R.id.tv_content)).getMaxLines());
		list.getAdapter().getView(1, folded, list);
		assertEquals("收起", text(folded, R.id.btn_more));
		assertEquals(100, ((TextView) folded.findViewById(R.id.tv_content)).getMaxLines());
	}

	/**
	 * Ten lines, more than the 6 a folded row shows, so rows for this text offer the 全文 button.
	 */
	private static final String LONG = "第一行\n第二行\n第三行\n第四行\n第五行\n第六行\n第七行\n第八行\n第九行\n第十行";

	@Test
	public void groupFeedRowsHandedBackKeepNothingOfThePostBefore() throws Exception {
		login("13800000001", "张三");
		JSONObject other = member("13800000002", "李四");
		String url = backend.base() + "/img/li.png";
		// 李四's face was seen before: it is in the app's image cache
		AppCache.getInstance().getImageCache().put(url + "true", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		post("feeds", 7, other.get("user_id"), "李四", "短帖");
		post("feeds", 7, other.get("user_id"), "李四", LONG).put("headurl", url);
		post("feeds", 7, other.get("user_id"), "王五", LONG);
		FriendsCircleActivity a = Robolectric.buildActivity(FriendsCircleActivity.class,
				with("group_id", 7, "group_name", "月例赛第1组")).setup().get();
		recycledRowsKeepNothingOfThePostBefore(a);
	}

	@Test
	public void courseReviewRowsHandedBackKeepNothingOfThePostBefore() throws Exception {
		login("13800000001", "张三");
		JSONObject other = member("13800000002", "李四");
		String url = backend.base() + "/img/li.png";
		AppCache.getInstance().getImageCache().put(url + "true", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		review(other.get("user_id"), "李四", 101, "短评");
		review(other.get("user_id"), "李四", 101, LONG).put("headurl", url);
		review(other.get("user_id"), "王五", 101, LONG);
		QiuChangCircleActivity q = Robolectric.buildActivity(QiuChangCircleActivity.class,
				with("course_id", 101, "group_name", "观澜湖")).setup().get();
		recycledRowsKeepNothingOfThePostBefore(q);
	}

	/** The second row's three comments, the last a long one, show whole. */
	private static void assertCommentsWhole(Activity a) {
		// Subtracting the first visible position and adding the header count turns adapter
		// position 1 into the index of its attached child view.
		View shown = list(a).getChildAt(list(a).getHeaderViewsCount() + 1 - list(a).getFirstVisiblePosition());
		assertEquals("果岭很快", text(shown, R.id.tv_content));
		ListView comments = (ListView) shown.findViewById(R.id.comment_list);
		assertEquals(3, comments.getChildCount());
		// The wrapped last comment must end inside the comment list's height and be taller than
		// the one-line first comment.
		assertTrue("long comment cut off", comments.getChildAt(2).getBottom() <= comments.getHeight());
		assertTrue(comments.getChildAt(2).getHeight() > comments.getChildAt(0).getHeight());
	}

	/** Logs the app in as a member kept by the stand-in. */
	private void as(JSONObject user) throws Exception {
		// Switches the logged-in user by saving a fresh token for that user id together with the
		// parsed user.
		SharedPrefHelper.setUserToken(backend.store.newToken(user.getInt("user_id")));
		SharedPrefHelper.saveLogInInfo(User.parse(user));
	}

	private void befriend(Object a, Object b) throws Exception {
		// Friendship is stored as two rows, one in each direction.
		backend.store.table("friends").add(new JSONObject().put("user_id", a).put("friend_id", b));
		backend.store.table("friends").add(new JSONObject().put("user_id", b).put("friend_id", a));
	}

	private static String name(Activity a, int i) {
		return text(row(a, i), R.id.tv_username);
	}

	@Test
	public void friendsListSearchDeleteAndProfile() throws Exception {
		User me = login("13800000001", "张三");
		for (int i = 1; i <= 12; i++) {
			befriend(me.userId, member("139000000" + (10 + i), "球友" + i).put("handicap_index", 8.5).get("user_id"));
		}
		member("13700000000", "球友路人");
		FriendActivity f = Robolectric.buildActivity(FriendActivity.class).setup().get();
		until(() -> count(f) == 10);
		assertTrue(texts(f).contains("好友列表"));
		assertEquals("差点指数：8.5", text(row(f, 0), R.id.tv_handicap));
		pullUp(f);
		// The second page brings the list to all 12 friends.
		until(() -> count(f) == 12);
		// a new search after paging starts from the first page
		type(f, R.id.et_search, "球友1");
		tap(f, R.id.btn_search);
		until(() -> count(f) == 4);
		assertTrue(name(f, 0).startsWith("球友1"));

		ListView list = list(f);
		// Position 1 is 球友10, whose name goes to the profile screen as an extra.
		list.performItemClick(null, 1, 0);
		assertEquals("球友10", started(UserInfoActivity.class).getStringExtra("user_name"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		confirm();
		until(() -> count(f) == 3);
		assertEquals("删除成功！", lastToast());
		// Deleting removes only the user's own row, leaving 11 rows for the user in the friends
		// table.
		assertEquals(11, backend.store.where("friends", "user_id", me.userId).size());
		assertFalse(name(f, 1).startsWith("球友10"));
		tap(f, R.id.btn_action);
		started(AddFriendActivity.class);
	}

	@Test
	public void addingAFriendWhoAcceptsFromMessages() throws Exception {
		User me = login("13800000001", "张三");
		befriend(me.userId, member("13800000002", "李四").get("user_id"));
		JSONObject wang = member("13800000003", "王五");
		for (int i = 1; i <= 10; i++) {
			member("139000000" + (10 + i), "路人" + i);
		}
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		until(() -> count(add) == 10);
		// neither oneself nor a friend is offered
		assertTrue(name(add, 0).startsWith("王五"));
		pullUp(add);
		until(() -> count(add) == 11);
		type(add, R.id.et_search, "王五");
		tap(add, R.id.btn_search);
		until(() -> count(add) == 1);
		tap(row(add, 0), R.id.btn_invite);
		until(() -> "添加成功,等待对方同意!".equals(lastToast()));
		JSONObject msg = backend.store.find("messages", "user_id", wang.get("user_id"));
		// The invitation reaches the invited member as a message of type 3.
		assertEquals(3, msg.getInt("type"));

		// 王五 accepts it from Messages; each then lists the other
		as(wang);
		FriendActivity his = Robolectric.buildActivity(FriendActivity.class).setup().get();
		// The invited member has no friends yet, so the screen reports that none were found.
		until(() -> lastToast() != null && lastToast().contains("未找到"));
		// Accepts the invitation through the API call the Messages screen would make, with 1 as
		// the answer.
		ApiClient.relationDeal(his, msg.getInt("message_id"), 1);
		until(() -> backend.store.where("friends", "user_id", wang.get("user_id")).size() == 1);
		tap(his, R.id.btn_search);
		until(() -> count(his) == 1);
		assertTrue(name(his, 0).startsWith("张三"));
		as(backend.store.find("users", "user_id", me.userId));
		FriendActivity mine = Robolectric.buildActivity(FriendActivity.class).setup().get();
		// Back as the first user, the list now holds the old friend and the new one.
		until(() -> count(mine) == 2);
	}

	@Test
	public void allMembersTabsSearchAndStar() throws Exception {
		login("13800000001", "张三");
		// Two of the four members have member_type 3, which is the count the silver-card tab label
		// shows.
		member("13800000002", "李四").put("member_type", 3);
		member("13800000003", "王五");
		member("13800000004", "赵六").put("member_type", 3);
		AllUserActivity a = Robolectric.buildActivity(AllUserActivity.class).setup().get();
		until(() -> count(a) == 4);
		assertTrue(texts(a).contains("全体会员(4人)\n银卡会员(2人)"));
		// starring moves the member to the top at once; the star is kept
		View wang = row(a, 2);
		assertEquals("设为关注", text(wang, R.id.btn_invite));
		tap(wang, R.id.btn_invite);
		// The starred member moves to the top without waiting for the backend; the star itself is
		// then awaited in the stars table.
		assertTrue(name(a, 0).startsWith("王五"));
		assertEquals("取消关注", text(row(a, 0), R.id.btn_invite));
		until(() -> backend.store.table("stars").size() == 1);
		type(a, R.id.et_search, "赵");
		until(() -> count(a) == 1);
		type(a, R.id.et_search, "");
		until(() -> count(a) == 4);
		assertTrue(name(a, 0).startsWith("王五"));
		// taking the star back reloads the list in its own order
		tap(row(a, 0), R.id.btn_invite);
		until(() -> backend.store.table("stars").isEmpty());
		// Removing the star reloads the list, which puts the logged-in user first again.
		until(() -> name(a, 0).startsWith("张三"));
		// the silver-card tab
		((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		until(() -> count(a) == 2);
		assertTrue(name(a, 0).startsWith("李四") && name(a, 1).startsWith("赵六"));
	}

	@Test
	public void allMembersNewKeyEmptiesTheShownRowsAtOnce() throws Exception {
		login("13800000001", "张三");
		member("13800000002", "李四");
		AllUserActivity a = Robolectric.buildActivity(AllUserActivity.class).setup().get();
		until(() -> count(a) == 2);
		screen(a);
		type(a, R.id.et_search, "李");
		// a tap on a shown row before the stand-in answers
		View first = list(a).getChildAt(0);
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		list(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list(a).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		until(() -> count(a) == 1);
		assertTrue(name(a, 0).startsWith("李四"));
	}

	@Test
	public void feedRulesLikesGatesCommentLengthAndPhotoIds() throws Exception {
		User me = login("13800000001", "张三");
		// The post's author id is 1, and the five likers added below use ids 101 to 105, so none
		// of them is the logged-in user.
		JSONObject feed = post("feeds", 7, 1, "李四", "五人赞过");
		for (int i = 1; i <= 5; i++) {
			feed.getJSONArray("likes").put(new JSONObject().put("user_id", 100 + i).put("user_name", "球友" + i));
		}
		FriendsCircleActivity a = Robolectric.buildActivity(FriendsCircleActivity.class,
				with("group_id", 7, "group_name", "月例赛")).setup().get();
		until(() -> count(a) == 1);
		// likes: four names then "等N人"; liking adds one, unliking takes only one's own
		tap(row(a, 0), R.id.tv_like_count);
		View r = row(a, 0);
		assertEquals("6", text(r, R.id.tv_like_count));
		ViewGroup names = (ViewGroup) r.findViewById(R.id.likes_names);
		assertEquals(5, names.getChildCount());
		assertEquals("等6人", ((TextView) names.getChildAt(4)).getText());
		until(() -> feed.getJSONArray("likes").length() == 6);
		// Unliking removes only the user's own like, so the five seeded likes remain in order.
		tap(r, R.id.tv_like_count);
		assertEquals("5", text(row(a, 0), R.id.tv_like_count));
		until(() -> feed.getJSONArray("likes").length() == 5);
		assertEquals("球友5", feed.getJSONArray("likes").getJSONObject(4).getString("user_name"));

		// comments: at most 200 characters
		tap(r, R.id.tv_comment_count);
		EditText box = (EditText) a.findViewById(R.id.et_comment);
		// 201 characters are refused with a toast and nothing is sent; exactly 200 are accepted.
		box.setText(new String(new char[201]).replace('\0', '好'));
		tap(a, R.id.btn_submit);
		assertEquals("最多只能输入200字！", lastToast());
		box.setText(new String(new char[200]).replace('\0', '好'));
		tap(a, R.id.btn_submit);
		until(() -> feed.getJSONArray("comments").length() == 1);

		// one photo from the camera is sent as its id alone
		PublishedActivity p = publisher(a);
		popup(p, R.id.item_popupwindows_camera);
		Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// Writes the picture where the camera result is expected. The result intent is null, so
		// the screen must read the photo from this fixed file.
		picture(Tool.getFileDir() + "UPLOAD_TEMP_PHOTO.jpg", Color.GREEN);
		shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
		until(() -> Bimp.photoids.size() == 1);
		tap(p, R.id.btn_action);
		until(() -> p.isFinishing());
		// The camera photo was uploaded, and the post refers to it by id alone.
		assertEquals(1, backend.store.where("feeds", "user_id", me.userId).get(0).getJSONArray("photos").length());

		// non-members may neither comment nor post
		while (next() != null) {
		}
		// Same user id but is_member 0, so only the member gates change.
		SharedPrefHelper.saveLogInInfo(User.parse(new JSONObject().put("user_id", me.userId).put("is_member", 0)));
		tap(row(a, 0), R.id.tv_comment_count);
		assertEquals("非会员不能评论", lastToast());
		tap(a, R.id.btn_action);
		assertEquals("非会员不能发布", lastToast());
		assertNull(next());
	}
}
