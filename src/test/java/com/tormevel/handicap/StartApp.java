/*
 * Walks the app from its launcher entry to the home. LogoActivity gets the launcher intent, and
 * the test polls until LogoActivity starts another activity, checks that this is MainActivity and
 * builds MainActivity from that same intent. It then waits for the home to fill, prints the home's
 * text, saves a 480×800 PNG and taps each tab, printing either the dialog a tab raises or the
 * screen's text.
 */
package com.tormevel.handicap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tormevel.handicap.activity.LogoActivity;
import com.tormevel.handicap.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the app as Android does (LogoActivity, ACTION_MAIN) with
 * the backend stand-in running, follows it to MainActivity, prints what each tab shows and saves
 * a picture of the home screen as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
		Activity logo = Robolectric.buildActivity(LogoActivity.class, launch).setup().get();
		final Activity from = logo;
		// A one-element array lets the polling lambda keep the intent it found, since a lambda
		// cannot assign a local variable.
		final Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		// More than eight lines of text is taken as the sign that the home's requests have
		// answered.
		until(() -> texts(main).split("\n").length > 8);
		System.out.println("== 首页\n" + texts(main));
		save(main, "target/start.png");
		int[] tabs = { R.id.tab_message, R.id.tab_management, R.id.tab_usercenter, R.id.tab_search };
		String[] names = { "球队", "消息", "我的", "成绩" };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			android.app.Dialog ask = ShadowDialog.getLatestDialog();
			System.out.println("== " + names[i] + "\n" + (ask != null && ask.isShowing()
					? "(asks: " + texts(ask.getWindow()) + ")\n" : texts(main)));
			// Once dismissed, the dialog no longer counts as showing, so a later tab that raises
			// no dialog prints its screen instead.
			if (ask != null) {
				ask.dismiss();
			}
		}
		System.out.println("Saved target/start.png");
	}

	static void save(Activity activity, String path) throws Exception {
		screen(activity);
		// The bitmap size is fixed, so the picture is always 480×800; native graphics mode makes
		// the draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		activity.getWindow().getDecorView().draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
