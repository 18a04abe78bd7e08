package com.tormevel.handicap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormevel.handicap.activity.NavigateActivity;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.utils.Bimp;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.widget.GameScoreInputItemLayout;
import com.tormevel.handicap.widget.ScoreInputItemLayout;
import com.tormevel.handicap.widget.ScoreItemLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Runs each test against the backend stand-in on this machine, with the app's server setting
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Backend backend;
	private static Backend current;
	private final java.util.List<Activity> created = new java.util.ArrayList<Activity>();
	private final java.util.List<com.sun.net.httpserver.HttpServer> slowHosts = new java.util.ArrayList<com.sun.net.httpserver.HttpServer>();

	@Before
	public void startBackend() throws Exception {
		// The app's statics outlive a test under Robolectric: start each as a new process would.
		AppManager.getAppManager().AppExit();
		SharedPrefHelper.getEditor().clear().commit();
		Bimp.bmp.clear();
		Bimp.photoids.clear();
		Bimp.videoId = "";
		ScoreItemLayout.isNewFocus = ScoreInputItemLayout.isNewFocus = GameScoreInputItemLayout.isNewFocus = false;
		CompetionController.release();
		GameCompetionController.release();
		RoundController.release();
		ReflectionHelpers.setStaticField(GameController.class, "gameController", null);
		NavigateActivity.msgCount = NavigateActivity.undo_event_count = NavigateActivity.teenagerMaxAge = 0;
		NavigateActivity.inviteUrl = NavigateActivity.termUrl = NavigateActivity.rankUrl = NavigateActivity.dingdan_url = "";
		NavigateActivity.duanUrl = NavigateActivity.credit_url = NavigateActivity.downloadUrl = "";
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Created());
		backend = current = Backend.start();
		System.setProperty("handicap.server", backend.base());
	}

	@After
	public void stopBackend() throws Exception {
		backend.stop();
		for (com.sun.net.httpserver.HttpServer host : slowHosts) {
			host.stop(0);
		}
		// The captcha countdowns (login, register, find password) tick for a minute on their own
		// thread through the activity's myHandle: once the test is over they tick into a dead looper,
		// not into the next test's start.
		android.os.HandlerThread gone = new android.os.HandlerThread("gone");
		gone.start();
		android.os.Handler nowhere = new android.os.Handler(gone.getLooper());
		gone.quit();
		for (Activity activity : created) {
			for (java.lang.reflect.Field field : activity.getClass().getDeclaredFields()) {
				if (field.getName().equals("myHandle")) {
					field.setAccessible(true);
					field.set(activity, nowhere);
				}
			}
		}
	}

	/** Keeps every activity that the test creates, finished or not. */
	private class Created implements android.app.Application.ActivityLifecycleCallbacks {
		public void onActivityCreated(Activity activity, android.os.Bundle state) { created.add(activity); }
		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {}
		public void onActivityDestroyed(Activity activity) {}
	}

	/** Lays the window out as a 480x800 phone shows it. */
	public static void screen(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Lets the app's worker threads answer: runs the main looper until cond holds (10 s at most). */
	public static void until(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// the app's calls answered a moment ago have reached its main thread
			boolean quiet = current.quietFor(150);
			shadowOf(Looper.getMainLooper()).idle();
			Boolean ok = false;
			try {
				ok = quiet && cond.call();
			} catch (RuntimeException e) {
				ok = false;
			}
			if (Boolean.TRUE.equals(ok)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** A picture at a host that answers each call after ms milliseconds; answered counts its answers. */
	protected String slowPicture(long ms, java.util.concurrent.atomic.AtomicInteger answered) throws Exception {
		byte[] png;
		try (java.io.InputStream in = new java.net.URL(backend.base() + "/img/slow.png").openStream()) {
			png = in.readAllBytes();
		}
		com.sun.net.httpserver.HttpServer host = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		host.createContext("/", exchange -> {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
			answered.incrementAndGet();
		});
		host.start();
		slowHosts.add(host);
		return "http://127.0.0.1:" + host.getAddress().getPort() + "/slow.png";
	}

	/** A member kept by the stand-in, logged in as the app's login screens leave it. */
	protected User login(String phone, String name) throws Exception {
		JSONObject row = backend.store.insert("users", "user_id", new JSONObject().put("phone", phone)
				.put("account", phone).put("password", "secret1").put("user_name", name).put("real_name", name)
				.put("nickname", name).put("sex", 1).put("handicap_index", 12.4).put("is_member", 1).put("member_type", 1));
		User user = User.parse(row);
		SharedPrefHelper.setUserToken(backend.store.newToken(row.getInt("user_id")));
		SharedPrefHelper.saveLogInInfo(user);
		return user;
	}

	/** Whether the view is shown with some of it inside the window, as laid out. */
	public static boolean onScreen(View view) {
		return view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
	}

	/** The visible texts of an activity's window, in screen order, one a line. */
	public static String texts(Activity activity) {
		return texts(activity.getWindow());
	}

	public static String texts(android.view.Window window) {
		StringBuilder out = new StringBuilder();
		collect(window.getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The page at a URL as a WebView shows it: its text, a heading, paragraph or table row a line. */
	public static String page(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			String html = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			return html.replaceAll("(?s).*<body>", "").replaceAll("</(h1|h2|p|tr)>", "\n").replaceAll("</t[hd]>", " ")
					.replaceAll("<[^>]*>", "").replaceAll(" +", " ").replace(" \n", "\n").replace("&lt;", "<").replace("&gt;", ">")
					.replace("&quot;", "\"").replace("&amp;", "&");
		}
	}

	/** The text of the last toast shown (the app's ToastFactory shows its text in a custom view). */
	public static String lastToast() {
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && toast.getView() != null) {
			StringBuilder out = new StringBuilder();
			collect(toast.getView(), out);
			text = out.toString().trim();
		}
		return text;
	}
}
