/*
 * These tests check what happens at start and on leaving. Starting through the launcher intent
 * with nothing saved must end on the login screen. A saved login must log in again and show the
 * notice. The first back press on home must only show a toast. The loading dialog must show when
 * asked for twice. A recursive print helper writes the landing screen's visible texts to standard
 * output.
 */
package com.zm.bgssf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.activity.LoginActivity;
import com.zm.bgssf.tool.MyData;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 15: start and leave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends AppTest {

	/**
	 * Starts the app as Android's launcher does, with nothing saved, and prints the screen it
	 * lands on with its texts (the README's start command).
	 */
	@Test
	public void landsOnLoginWithoutSavedLogin() throws Exception {
		// This loop follows the start chain. It builds the launcher activity, then builds whatever
		// activity that one started, and stops when none was started. For example, if the launcher
		// activity starts LoginActivity at once, screen ends as the LoginActivity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			intent = shadowOf(app).getNextStartedActivity();
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		assertEquals(LoginActivity.class, screen.getClass());
	}

	@Test
	public void savedLoginLogsInAgainAndShowsTheNotice() {
		HomeActivity home = home(PHONE, PASSWORD);
		assertNotNull(MyData.key);
		assertEquals(PHONE, MyData.PHONENUMBER);
		assertTrue(text(home, R.id.xiuxi_gonggao).startsWith("公告"));
	}

	@Test
	public void firstBackOnHomeAsksForASecond() {
		HomeActivity home = loggedIn(PHONE);
		// Only a key-down event is sent. The first press must just show the toast and leave home
		// running.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(home.isFinishing());
	}

	@Test
	public void loadingShowsASecondTime() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// showloading is called twice in a row, and the dialog made last must still be showing
		// after the second call.
		login.showloading();
		login.showloading();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The walk is depth-first over the view tree. A visible TextView with no text, such as an
	 * empty input field, prints its hint in brackets. isShown is checked only on TextViews, so the
	 * walk still enters every ViewGroup.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView text = (TextView) view;
			System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
