/*
 * Drives the course screens under Robolectric against the backend fixture inherited from AppTest.
 * Each test signs a member in, seeds rows straight into backend.store, builds an activity, acts on
 * its views, and then checks both what the screen shows and what the store holds. Results that
 * arrive later are awaited with until, while effects that happen at once, such as a started intent
 * or a view's visibility, are asserted directly. A started activity is not run on its own, so
 * tests read the next started intent and build the target activity from it. The refresh listener,
 * getSort and openGaoDeMap are private and are reached by reflection.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.tormevel.handicap.activity.CoursMapActivity;
import com.tormevel.handicap.activity.CourseCommentActivity;
import com.tormevel.handicap.activity.CourseDetailWebViewActivity;
import com.tormevel.handicap.activity.CourseListActivity;
import com.tormevel.handicap.activity.CourseScoreActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.QiuChangCircleActivity;
import com.tormevel.handicap.activity.golf.BookCourseActivity;
import com.tormevel.handicap.activity.golf.MyBookListActivity;
import com.tormevel.handicap.bean.BookInfo;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.Feed;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.tormevel.handicap.widget.NonSwipeableViewPager;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Course directory and picker, courses near me, ratings, the course page, rating a course, bookings. */
public class CourseTest extends AppTest {

	@Test
	public void directoryPickerSearchesSortsAndReturnsTheCourse() throws Exception {
		login("13800000001", "张三");
		// The "action" extra set to "select" puts the directory in picker mode, so an item click
		// finishes with the chosen course instead of opening its page.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), QiuChangActivity.class).putExtra("action", "select");
		QiuChangActivity a = Robolectric.buildActivity(QiuChangActivity.class, in).setup().get();
		ListView list = list(a, R.id.pull_refresh_list_weibo);
		// The title count must match the rows, so both the list and the header are checked before
		// sorting starts.
		until(() -> ids(list).equals("101,102,103") && texts(a).contains("球场名录(3)"));
		// The action button comes before tv_sort1, and the wait expects a changed order, 101 and
		// 102 swapped.
		a.findViewById(R.id.btn_action).performClick();
		a.findViewById(R.id.tv_sort1).performClick();
		until(() -> ids(list).equals("102,101,103"));
		// typed fast: the reply to 北京 comes in after the search for 北京西 went out, and is dropped
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("北京");
		search.append("西");
		until(() -> "抱歉，暂时未找到相关结果".equals(lastToast()) && ids(list).isEmpty());
		((EditText) a.findViewById(R.id.et_search)).setText("深圳");
		until(() -> ids(list).equals("103") && texts(a).contains("球场名录(1)"));
		// Position 0 is the only row left, course 103. Picking it must finish the activity and
		// return that course as JSON in the "course" extra.
		list.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(103, new JSONObject(back.getStringExtra("course")).getInt("course_id"));
	}

	@Test
	public void directoryShowModeOpensTheCoursePage() throws Exception {
		login("13800000001", "张三");
		// No "action" extra, so the directory runs in show mode.
		QiuChangActivity a = Robolectric.buildActivity(QiuChangActivity.class).setup().get();
		ListView list = list(a, R.id.pull_refresh_list_weibo);
		until(() -> list.getCount() == 3);
		// Position 1 is course 102 in the server's order 101,102,103, as the next assertion
		// checks.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, new JSONObject(next.getStringExtra("course")).getInt("course_id"));
		// The started activity is not run, so the page is fetched from the course's link_url and
		// its tee lines are checked as plain text.
		String page = page(new JSONObject(next.getStringExtra("course")).getString("link_url"));
		assertTrue(page, page.startsWith("北京高尔夫俱乐部\n") && page.contains("东场\nT台：蓝T 73.0/128 白T 71.2/122 红T(女) 71.9/120\n"));
	}

	@Test
	public void coursesNearMeUseOneFixSearchAndSortMenus() throws Exception {
		login("13800000001", "张三");
		// Course 103 gets a score of 5, course 101 gets 1, and course 102 gets none. With the same
		// value stored as club_score, the club-service sort below gives 103,101,102.
		rating(103, 5, "好", null);
		rating(101, 1, "一般", null);
		// Both location permissions are granted and a last known GPS fix is set, so the list can
		// compute distances from that single fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.15);
		fix.setLongitude(116.58);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		CourseListActivity a = Robolectric.buildActivity(CourseListActivity.class).setup().get();
		ListView list = list(a, R.id.pull_refresh_list_weibo);
		until(() -> ids(list).equals("101,102,103"));
		// Row 1 is course 102. Its distance from the fix at 40.15, 116.58 is shown as the string
		// "0.2".
		assertEquals("0.2", ((Course) list.getItemAtPosition(1)).distance);
		a.findViewById(R.id.ll_sort2).performClick();
		until(() -> ids(list).equals("102,101,103"));
		// 会所服务 orders by the members' club scores.
		a.findViewById(R.id.ll_sort3).performClick();
		// Item 1 of the popup menu opened by ll_sort3 is the club-service entry.
		menu().performItemClick(null, 1, 0);
		until(() -> ids(list).equals("103,101,102"));
		// typed fast: the reply to 北京 comes in after the search for 北京西 went out, and is dropped
		EditText search = (EditText) a.findViewById(R.id.et_search);
		search.setText("北京");
		search.append("西");
		until(() -> "抱歉，暂时未找到相关结果".equals(lastToast()) && ids(list).isEmpty());
		((EditText) a.findViewById(R.id.et_search)).setText("北京");
		until(() -> ids(list).equals("102"));
		((EditText) a.findViewById(R.id.et_search)).setText("");
		until(() -> ids(list).equals("103,101,102"));
		// Home course: set moves the row first, and the member's row keeps it.
		a.findViewById(R.id.ll_sort2).performClick();
		until(() -> ids(list).equals("102,101,103"));
		// A fresh view is built for position 2 (course 103) so its tv_home listener is bound to
		// that row.
		list.getAdapter().getView(2, null, list).findViewById(R.id.tv_home).performClick();
		// Asserted without until: the row moves to the front at once, before the server has
		// confirmed anything. The member's course_id1 is then awaited.
		assertEquals("103,102,101", ids(list));
		until(() -> me().optInt("course_id1") == 103);
	}

	@Test
	public void ratingsFeedLikesCommentsAndPhotoPager() throws Exception {
		User user = login("13800000001", "张三");
		// The feed row returned by rating is the stored object. The test reads its likes and
		// comments arrays later to see the server-side changes.
		JSONObject feed = rating(101, 4, "果岭很快", new JSONArray().put(photo("p1")).put(photo("p2")));
		CourseScoreActivity a = Robolectric.buildActivity(CourseScoreActivity.class).setup().get();
		ListView list = list(a, R.id.pull_refresh_list_feed);
		until(() -> list.getCount() == 1 && texts(a).contains("果岭很快"));

		// The like-count view doubles as the like button. One tap must add exactly one like,
		// carrying the signed-in member's id.
		row(list).findViewById(R.id.tv_like_count).performClick();
		until(() -> feed.getJSONArray("likes").length() == 1);
		assertEquals(String.valueOf(user.userId), feed.getJSONArray("likes").getJSONObject(0).getString("user_id"));

		for (String text : new String[] { "同意", "再来" }) {
			// Each pass opens the input bar again, because a submit is expected to close it. The
			// row view is rebuilt each time from the current adapter item.
			row(list).findViewById(R.id.tv_comment_count).performClick();
			assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
			((EditText) a.findViewById(R.id.et_comment)).setText(text);
			a.findViewById(R.id.btn_submit).performClick();
			// The wait count grows by one per pass: 1 after the first comment and 2 after the
			// second.
			int n = text.equals("同意") ? 1 : 2;
			until(() -> ((Feed) list.getItemAtPosition(0)).comments.size() == n);
		}
		assertEquals(2, ((Feed) list.getItemAtPosition(0)).commentCount);
		ListView comments = (ListView) row(list).findViewById(R.id.comment_list);
		// Tapping comment 0, the first one posted, and then pressing the dialog's negative button
		// deletes it, so only the second comment stays in the store.
		comments.performItemClick(null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> feed.getJSONArray("comments").length() == 1);
		assertEquals("再来", feed.getJSONArray("comments").getJSONObject(0).getString("text"));

		// iv_image2 is the second photo, so the pager must open on index 1.
		row(list).findViewById(R.id.iv_image2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_big_photo).getVisibility());
		NonSwipeableViewPager pager = (NonSwipeableViewPager) a.findViewById(R.id.big_pager);
		assertEquals(1, pager.getCurrentItem());
		// With two photos both neighbours of page 1 show p1, each on a page of its own.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getChildCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ratingsFeedPagesOnAgainOnceARefreshFillsAPage() throws Exception {
		login("13800000001", "张三");
		for (int i = 0; i < 3; i++) {
			rating(101, 4, "点评" + i, null);
		}
		CourseScoreActivity a = Robolectric.buildActivity(CourseScoreActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list_feed);
		ListView list = pull.getRefreshableView();
		until(() -> list.getCount() == 3);
		assertEquals(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH, pull.getMode());
		// Twelve more ratings make 15 in the store before the next refresh.
		for (int i = 3; i < 15; i++) {
			rating(101, 4, "点评" + i, null);
		}
		// The private refresh listener is read by reflection and called directly, as if a
		// pull-down had just ended.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((OnRefreshListener<ListView>) f.get(pull)).onPullDownToRefresh(pull);
		until(() -> list.getCount() == 15);
		// Once a refresh returns 15 rows the mode becomes BOTH, which allows pull-up paging.
		assertEquals(StateModeInfo.Mode.BOTH, pull.getMode());
	}

	@Test
	public void coursePageOpensMapBookingRatingAndNavigation() throws Exception {
		login("13800000001", "张三");
		JSONObject course = backend.store.find("courses", "course_id", 101);
		java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseDetailWebViewActivity.class)
				.putExtra("course", new JSONObject(course.toString()).put("logo_url", slowPicture(1500, answered)).toString());
		CourseDetailWebViewActivity a = Robolectric.buildActivity(CourseDetailWebViewActivity.class, in).setup().get();
		// sharing with the course logo from a slow host: the tap returns at once, the logo comes in behind it
		long tapped = System.currentTimeMillis();
		a.findViewById(R.id.web_weixin_friend).performClick();
		// The click must return in under a second even though the logo host is slow, so the share
		// cannot wait on the picture. The counter then shows the logo was still fetched once.
		assertTrue(System.currentTimeMillis() - tapped < 1000);
		until(() -> answered.get() == 1);
		a.findViewById(R.id.btn_action).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(CoursMapActivity.class.getName(), map.getComponent().getClassName());
		a.findViewById(R.id.btn_book_course).performClick();
		Intent book = shadowOf(a).getNextStartedActivity();
		assertEquals(BookCourseActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(101, book.getIntExtra("course_id", 0));
		a.findViewById(R.id.btn_comment_course).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseCommentActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("华彬庄园高尔夫球场", rate.getStringExtra("course_name"));

		// The map activity is built from the intent the course page started, so it gets the same
		// course extras.
		CoursMapActivity m = Robolectric.buildActivity(CoursMapActivity.class, map).setup().get();
		assertTrue(texts(m).contains("华彬庄园高尔夫球场"));
		m.findViewById(R.id.btn_open_map).performClick();
		// The geo URI starts with the course's latitude, 40.21.
		assertTrue(shadowOf(m).getNextStartedActivity().getData().toString().startsWith("geo:40.21"));

		// Gaode navigation converts BD-09 to GCJ-02 on the right axes.
		Method gaode = CourseDetailWebViewActivity.class.getDeclaredMethod("openGaoDeMap", double.class, double.class,
				String.class, String.class);
		gaode.setAccessible(true);
		// The longitude is passed first and the latitude second. This call starts an intent whose
		// lat and lon query values are checked against the conversion below.
		gaode.invoke(a, 116.2503, 40.2201, "x", "x");
		android.net.Uri uri = shadowOf(a).getNextStartedActivity().getData();
		// Worked numbers: x = 116.2503 - 0.0065 = 116.2438 and y = 40.2201 - 0.006 = 40.2141. Then
		// z and theta are corrected by the sine and cosine terms, lat = z·sin(theta) and lon =
		// z·cos(theta), matched to 1e-9.
		double x = 116.2503 - 0.0065, y = 40.2201 - 0.006, pi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * pi);
		assertEquals(z * Math.sin(theta), Double.parseDouble(uri.getQueryParameter("lat")), 1e-9);
		assertEquals(z * Math.cos(theta), Double.parseDouble(uri.getQueryParameter("lon")), 1e-9);
	}

	@Test
	public void rateACourseWithOnePhotoShowsInItsRatings() throws Exception {
		login("13800000001", "张三");
		CourseCommentActivity a = comment(101);
		// A real 40×40 PNG is written to the cache dir so the picked file exists when the screen
		// reads it.
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		android.widget.GridView gridView = (android.widget.GridView) a.findViewById(R.id.noScrollgridview);
		// The grid's only cell at first is the add cell, so tapping position 0 opens the popup
		// with the photo and video choices.
		gridView.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		// The photo choice starts a picker activity. Its result is delivered by hand with the file
		// path followed by "&" in the "data" extra.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", pic.getPath() + "&"));
		// One photo plus the add cell makes a count of 2.
		until(() -> gridView.getAdapter().getCount() == 2);
		((RatingBar) a.findViewById(R.id.ratingBar_zonghe)).setRating(4);
		((RatingBar) a.findViewById(R.id.ratingBar_2)).setRating(3);
		((EditText) a.findViewById(R.id.tv_comment)).setText("球道宽阔");
		a.findViewById(R.id.btn_action).performClick();
		until(() -> a.isFinishing());
		JSONObject kept = backend.store.table("course_ratings").get(0);
		assertEquals(4, kept.getInt("total_score"));
		assertEquals(3, kept.getInt("fairway_score"));
		assertEquals(1, kept.getJSONArray("photos").length());
		// photo_ids must be one run of digits, so the kept rating points to one uploaded photo id
		// and not to the local path.
		assertTrue(kept.getString("photo_ids").matches("\\d+"));

		Intent in = new Intent(RuntimeEnvironment.getApplication(), QiuChangCircleActivity.class).putExtra("course_id", 101)
				.putExtra("group_name", "华彬庄园高尔夫球场");
		// The rating must show in the course's circle feed for course 101.
		Activity circle = Robolectric.buildActivity(QiuChangCircleActivity.class, in).setup().get();
		until(() -> texts(circle).contains("球道宽阔"));
		// The next rating starts without the photo of this one, and carries one video instead.
		CourseCommentActivity next = comment(102);
		android.widget.GridView nextGrid = (android.widget.GridView) next.findViewById(R.id.noScrollgridview);
		// A count of 1 is the add cell alone, so the previous rating's photo was not carried over.
		assertEquals(1, nextGrid.getAdapter().getCount());
		nextGrid.performItemClick(null, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_video).performClick();
		shadowOf(next).receiveResult(shadowOf(next).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("path", pic.getPath()).putExtra("duration", 5.0));
		// Once a video is attached the photo grid is hidden.
		assertEquals(View.GONE, nextGrid.getVisibility());
		((RatingBar) next.findViewById(R.id.ratingBar_zonghe)).setRating(5);
		next.findViewById(R.id.btn_action).performClick();
		until(() -> next.isFinishing());
		JSONObject video = backend.store.table("course_ratings").get(1);
		// The video rating stores an empty photo_ids and a video whose mp4_url is under the
		// backend's base address, so the video was uploaded.
		assertEquals("", video.getString("photo_ids"));
		assertTrue(video.getJSONObject("video").getString("mp4_url").startsWith(backend.base()));
	}

	@Test
	public void bookATeeTimeTheSecretaryAcceptsAndBothWriteOnTheBoard() throws Exception {
		// The secretary is signed in first only to capture its user row; the member then signs in
		// and makes the booking.
		login("13900000101", "秘书");
		JSONObject secretary = me();
		login("13800000001", "张三");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BookCourseActivity.class).putExtra("course_id", 101)
				.putExtra("course_name", "华彬庄园高尔夫球场");
		BookCourseActivity a = Robolectric.buildActivity(BookCourseActivity.class, in).setup().get();
		// The booking screen shows the course secretary's phone once it has loaded.
		until(() -> texts(a).contains("13900000101"));
		a.findViewById(R.id.btn_action).performClick();
		// Submitting with no message is stopped by an alert before anything is sent.
		assertEquals("请输入订场留言！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		Calendar day = Calendar.getInstance();
		// Two days ahead keeps the date in the future, so the picker accepts it.
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(a, day);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(15, 30);
		// Calling onClick with BUTTON_POSITIVE runs the dialog's set listener directly, as a tap
		// on OK would.
		time.onClick(time, DialogInterface.BUTTON_POSITIVE);
		// The expected text is built the same way the screen formats it: the date as yyyy-MM-dd,
		// then the chosen 15:30.
		String when = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 15:30";
		assertTrue(texts(a).contains(when));
		((EditText) a.findViewById(R.id.et_content)).setText("四人下午场");
		a.findViewById(R.id.btn_action).performClick();
		until(() -> a.isFinishing());
		JSONObject booking = backend.store.table("bookings").get(0);
		assertEquals(when, booking.getString("book_time"));
		assertEquals(secretary.getInt("user_id"), booking.getInt("secretary_id"));

		// Switching to the secretary's session lets the same test act as the other side of the
		// booking.
		become(secretary);
		MyBookListActivity mine = Robolectric.buildActivity(MyBookListActivity.class).setup().get();
		ListView list = list(mine, R.id.pull_refresh_list_weibo);
		((CommonTabLayout) mine.findViewById(R.id.tab_layout)).getChildAt(1).performClick();
		until(() -> list.getCount() == 1 && texts(mine).contains("华彬庄园高尔夫球场"));
		BookCourseActivity view = open(mine, list, 0);
		until(() -> view.findViewById(R.id.btn_accept).getVisibility() == View.VISIBLE && texts(view).contains("四人下午场"));
		view.findViewById(R.id.btn_accept).performClick();
		// Accepting sets status 1 in the stored booking and hides the accept button on the same
		// screen.
		until(() -> booking.getInt("status") == 1 && view.findViewById(R.id.btn_accept).getVisibility() == View.GONE);

		view.findViewById(R.id.btn_comment).performClick();
		((EditText) view.findViewById(R.id.et_comment)).setText("已为您预留");
		view.findViewById(R.id.btn_submit).performClick();
		until(() -> texts(view).contains("留言板(1)"));
		become(backend.store.find("users", "phone", "13800000001"));
		BookCourseActivity booker = Robolectric.buildActivity(BookCourseActivity.class, new Intent()
				.putExtra("book_id", booking.getInt("book_id")).putExtra("is_edit", true)).setup().get();
		ListView board = (ListView) booker.findViewById(R.id.comment_list);
		// The board holds one row ahead of the comments, so the secretary's comment is at position
		// 1.
		until(() -> board.getCount() == 2 && ((android.widget.TextView) board.getAdapter().getView(1, null, board)
				.findViewById(R.id.tv_comment_content)).getText().toString().contains("已为您预留"));
		// The booker is not offered accept.
		assertEquals(View.GONE, booker.findViewById(R.id.btn_accept).getVisibility());
		booker.findViewById(R.id.btn_comment).performClick();
		((EditText) booker.findViewById(R.id.et_comment)).setText("谢谢");
		booker.findViewById(R.id.btn_submit).performClick();
		until(() -> texts(booker).contains("留言板(2)"));
		// Position 2 is the booker's own comment. A long click and then the negative button
		// deletes it, leaving one comment in the store and on the board.
		board.getOnItemLongClickListener().onItemLongClick(board, null, 2, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(() -> booking.getJSONArray("comments").length() == 1 && texts(booker).contains("留言板(1)"));
	}

	@Test
	public void myBookingsShowRowsPageUpAndOpenTheBooking() throws Exception {
		login("13800000001", "张三");
		// Twelve bookings are stored, and only the twelfth is accepted (status 1), so its row is
		// the one showing the confirmed label.
		for (int i = 1; i <= 12; i++) {
			backend.store.insert("bookings", "book_id", new JSONObject().put("user_id", me().getInt("user_id"))
					.put("secretary_id", 1).put("user_name", "张三").put("course_name", "球场" + i)
					.put("book_time", "2030-01-" + (10 + i) + " 09:00").put("status", i == 12 ? 1 : 0)
					.put("comments", new JSONArray()));
		}
		MyBookListActivity a = Robolectric.buildActivity(MyBookListActivity.class).setup().get();
		ListView list = list(a, R.id.pull_refresh_list_weibo);
		// The first load shows 10 rows. The newest booking, course 12, comes first.
		until(() -> list.getCount() == 10 && texts(a).contains("球场12") && texts(a).contains("已确认"));
		// Pulling up loads the next page, and the 2 remaining bookings make 12 rows.
		pull(a, R.id.pull_refresh_list_weibo);
		until(() -> list.getCount() == 12);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BookCourseActivity.class.getName(), next.getComponent().getClassName());
		// Position 0 is the twelfth stored booking, index 11, so the list runs newest first.
		assertEquals(backend.store.table("bookings").get(11).getInt("book_id"), next.getIntExtra("book_id", 0));
		assertTrue(next.getBooleanExtra("is_edit", false));
	}

	@Test
	public void rulesSortKeysHomeToggleDatesAndAccept() throws Exception {
		// Every label of the sort menus maps to a sort key.
		login("13800000001", "张三");
		CourseScoreActivity c = Robolectric.buildActivity(CourseScoreActivity.class).setup().get();
		Method getSort = com.tormevel.handicap.activity.CourseActivity.class.getDeclaredMethod("getSort", String.class);
		getSort.setAccessible(true);
		for (String label : new String[] { "红T", "白T", "蓝T", "金T", "黑T", "综合评分", "会所服务", "球童服务", "沙坑", "果岭", "球道" }) {
			// getSort is private. An empty key for any label would fail with that label as the
			// message.
			assertFalse(label, ((String) getSort.invoke(c, label)).isEmpty());
		}

		// Each sort of the directory: distance (no fix here), id, course rating, slope, members' score.
		rating(102, 4, "好", null);
		QiuChangActivity q = Robolectric.buildActivity(QiuChangActivity.class).setup().get();
		ListView list = list(q, R.id.pull_refresh_list_weibo);
		until(() -> ids(list).equals("101,102,103"));
		// Each order differs from the one before it, so until cannot pass on a list that has not
		// been re-sorted. tv_sort4 gives the same order both times, even with other sorts clicked
		// in between.
		String[] orders = { "103,102,101", "101,102,103", "102,101,103", "101,102,103", "103,102,101", "101,102,103" };
		int[] sorts = { R.id.tv_sort4, R.id.tv_sort5, R.id.tv_sort6, R.id.tv_sort2, R.id.tv_sort4, R.id.tv_sort3 };
		for (int i = 0; i < sorts.length; i++) {
			q.findViewById(sorts[i]).performClick();
			String order = orders[i];
			until(() -> ids(list).equals(order));
		}

		// Home toggle: set moves the course first; clearing reloads in the server's order.
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_home).performClick();
		// Setting course 102 as home moves it first, and the member's course_id1 becomes 102.
		until(() -> me().optInt("course_id1") == 102 && ids(list).equals("102,101,103"));
		assertEquals(1, ((Course) list.getItemAtPosition(0)).isHome);
		// Position 0 is now the home course, so this tap clears it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_home).performClick();
		until(() -> !me().has("course_id1") && ids(list).equals("101,102,103")
				&& ((Course) list.getItemAtPosition(1)).isHome == 0);

		// Past dates are refused by the picker; the booking keeps the date it had.
		BookCourseActivity b = Robolectric.buildActivity(BookCourseActivity.class, new Intent()
				.putExtra("course_id", 102).putExtra("course_name", "北京高尔夫俱乐部")).setup().get();
		// A course without a secretary takes no bookings.
		until(() -> "该球场暂未开通订场".equals(lastToast()));
		String today = ((android.widget.TextView) b.findViewById(R.id.tv_book_time)).getText().toString();
		for (int field : new int[] { Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR }) {
			Calendar past = Calendar.getInstance();
			// Going back one day, then one month, then one year gives three past dates. Each must
			// be refused, and tv_book_time must keep its first text.
			past.add(field, -1);
			pickDate(b, past);
			assertTrue(lastToast().startsWith("不能选"));
			assertEquals(today, ((android.widget.TextView) b.findViewById(R.id.tv_book_time)).getText().toString());
		}

		// Accept is offered only on a booking not yet accepted; a second accept is refused.
		login("13900000102", "秘书");
		JSONObject secretary = me();
		JSONObject booking = backend.store.insert("bookings", "book_id", new JSONObject().put("user_id", 1)
				.put("secretary_id", secretary.getInt("user_id")).put("status", 1).put("book_time", "2030-02-01 08:00")
				.put("comments", new JSONArray()));
		BookCourseActivity done = Robolectric.buildActivity(BookCourseActivity.class, new Intent()
				.putExtra("book_id", booking.getInt("book_id")).putExtra("is_edit", true)).setup().get();
		until(() -> texts(done).contains("2030-02-01 08:00"));
		assertEquals(View.GONE, done.findViewById(R.id.btn_accept).getVisibility());
		// performClick still runs on a hidden view, which sends a second accept. The server
		// refuses it, and the refusal shows as a toast.
		done.findViewById(R.id.btn_accept).performClick();
		until(() -> "该订场已处理".equals(lastToast()));
	}

	private CourseCommentActivity comment(int courseId) {
		// The course name is fixed; only the course id matters to these tests.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CourseCommentActivity.class)
				.putExtra("course_id", courseId).putExtra("course_name", "球场");
		return Robolectric.buildActivity(CourseCommentActivity.class, in).setup().get();
	}

	private static void pickDate(BookCourseActivity a, Calendar day) {
		a.findViewById(R.id.tv_book_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the value is
		// passed on unchanged.
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// Positive is invoked directly, as for the time picker, so the date listener runs without
		// a button lookup.
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
	}

	private static BookCourseActivity open(Activity from, ListView list, int position) {
		list.performItemClick(null, position, 0);
		// The started intent is read back and built into a running activity, since the item click
		// only records it.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(BookCourseActivity.class, next).setup().get();
	}

	/** A rating by another member, kept as /course/rating keeps it. */
	private JSONObject rating(int courseId, double score, String text, JSONArray photos) throws Exception {
		// user_id is stored as the string "1", so the rating belongs to a different member from
		// the one signed in. total_score and club_score both take the given score.
		return backend.store.insert("course_ratings", "feed_id", new JSONObject().put("user_id", "1").put("user_name", "王五")
				.put("course_id", courseId).put("course_name", "球场").put("text", text).put("total_score", score)
				.put("club_score", score).put("photos", photos == null ? new JSONArray() : photos)
				.put("likes", new JSONArray()).put("comments", new JSONArray()));
	}

	private JSONObject photo(String name) throws Exception {
		String url = backend.store.base + "/img/" + name + ".png";
		// main_url and large_url are the same picture path under the store's base.
		return new JSONObject().put("photo_id", name).put("main_url", url).put("large_url", url);
	}

	private JSONObject me() {
		// Reads the signed-in member's row fresh from the store, so course_id1 changes made by the
		// server show up in later reads.
		return backend.store.find("users", "user_id", SharedPrefHelper.getUserId());
	}

	private void become(JSONObject row) throws Exception {
		// A token for the row's user is set first, then the parsed login info, so later requests
		// act as that member without the login screens.
		SharedPrefHelper.setUserToken(backend.store.newToken(row.getInt("user_id")));
		SharedPrefHelper.saveLogInInfo(User.parse(row));
	}

	private static ListView list(Activity a, int id) {
		// Adapters, item clicks and counts all live on the inner ListView, not on the
		// pull-to-refresh wrapper.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list) {
		// A new view for position 0 is built on each call with no view to recycle, so its
		// listeners are bound to the current first item.
		return list.getAdapter().getView(0, null, list);
	}

	private static ListView menu() {
		// The most recent popup window is taken to be the sort menu just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return (ListView) popup.getContentView().findViewById(R.id.popwin_supplier_list_lv);
	}

	private static String ids(ListView list) {
		List<String> out = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item is cast to Course, so this works only on course lists. An empty list
			// gives "", which the search tests compare with isEmpty.
			out.add(String.valueOf(((Course) adapter.getItem(i)).courseId));
		}
		return String.join(",", out);
	}

	/** Pulls a list up, as the user's drag ends. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity a, int id) throws Exception {
		// mOnRefreshListener is private in PullToRefreshBase, so it is read by reflection.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		PullToRefreshBase<ListView> view = (PullToRefreshBase<ListView>) a.findViewById(id);
		((OnRefreshListener<ListView>) f.get(view)).onPullUpToRefresh(view);
	}
}
