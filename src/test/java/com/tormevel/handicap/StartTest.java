/*
 * Launches the app the way the launcher does and checks where it leads: straight to the home when
 * logged out, or to an advert held until it is skipped. Returning from that advert opens exactly
 * one home. The last two tests make the backend refuse or stop, and check the toast each failure
 * shows.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tormevel.handicap.activity.LogoActivity;
import com.tormevel.handicap.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Starting the app: the launch screen, the tab host and how failed requests are reported. */
public class StartTest extends AppTest {

	private Intent launch() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
	}

	/**
	 * Polls until the activity records a start and returns it; Robolectric removes each intent it
	 * hands out, so a second call waits for a further start.
	 */
	private static Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void loggedOutLaunchGoesStraightToTheHome() throws Exception {
		Activity logo = Robolectric.buildActivity(LogoActivity.class, launch()).setup().get();
		Intent main = next(logo);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		final MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		// The first news row's title must reach the home's text, which shows that the home asked
		// the backend and rendered its answer.
		final String news = backend.store.table("news").get(0).getString("title");
		until(() -> texts(home).contains(news));
	}

	@Test
	public void loggedInLaunchShowsTheStartAdvertUntilSkip() throws Exception {
		login("13800000001", "张三");
		final Activity logo = Robolectric.buildActivity(LogoActivity.class, launch()).setup().get();
		until(() -> logo.findViewById(R.id.btn_skip).getVisibility() == View.VISIBLE);
		// Nothing starts while the advert is up; only the skip button moves on.
		assertTrue(shadowOf(logo).getNextStartedActivity() == null);
		logo.findViewById(R.id.btn_skip).performClick();
		assertEquals(MainActivity.class.getName(), next(logo).getComponent().getClassName());
	}

	@Test
	public void comingBackFromTheStartAdvertOpensOneHome() throws Exception {
		login("13800000001", "张三");
		org.robolectric.android.controller.ActivityController<LogoActivity> c = Robolectric.buildActivity(LogoActivity.class, launch()).setup();
		final Activity logo = c.get();
		until(() -> logo.findViewById(R.id.btn_skip).getVisibility() == View.VISIBLE);
		logo.findViewById(R.id.iv_adv).performClick();
		Intent advert = shadowOf(logo).getNextStartedActivity();
		assertEquals(backend.base() + "/web/adv/start", advert.getStringExtra("url"));
		// Pausing before the result and resuming after it mirrors coming back from the advert
		// screen; the last assertion checks that this return did not start a second home.
		c.pause();
		shadowOf(logo).receiveResult(advert, Activity.RESULT_CANCELED, null);
		c.resume();
		assertEquals(MainActivity.class.getName(), next(logo).getComponent().getClassName());
		assertEquals(null, shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void aRefusedRequestShowsItsErrorMessage() throws Exception {
		// Every call to this path now throws a refusal carrying its own message, and the app must
		// show that message as the toast.
		backend.row("/app/advertise", call -> {
			throw new Backend.Refusal("服务维护中");
		}, "advertisement");
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> "服务维护中".equals(lastToast()));
	}

	@Test
	public void aStoppedServerShowsTheNetworkError() throws Exception {
		backend.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		until(() -> "网络异常，请稍后重试".equals(lastToast()));
	}
}
