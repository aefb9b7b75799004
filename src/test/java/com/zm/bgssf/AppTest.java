package com.zm.bgssf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.activity.LoginActivity;
import com.zm.bgssf.tool.MyData;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import repairapp.Backend;

/**
 * Runs the app under Robolectric against the backend stand-in (stubs/backend), which each test
 * starts fresh. AsyncTasks run on the calling thread; their results arrive as the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";
	protected Application app;
	protected Backend backend;

	@Before
	public void startBackend() throws IOException {
		// This must happen before any activity starts a task; otherwise the task goes to the real
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		backend = Backend.start();
		// MyData is static and survives between tests in one JVM, so the fields the tests check
		// are reset here.
		MyData.key = null;
		MyData.PHONENUMBER = null;
		MyData.Money = null;
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/**
	 * Runs only what is due now; delayed posts need waitSeconds.
	 */
	protected static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	protected static void waitSeconds(int seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Sets the text directly, without any key events.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A row of a list as its adapter binds it. */
	protected static View row(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// A null convertView makes each call inflate a fresh row.
		return list.getAdapter().getView(position, null, list);
	}

	protected static int rows(Activity activity, int listId) {
		return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
	}

	/**
	 * Null until a toast has shown, which home() relies on to keep looping.
	 */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Brings up the screen the app started last, which must be of the given type. */
	protected <T extends Activity> T next(Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so each started screen can be
		// taken only once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The saved login. */
	protected SharedPreferences saved() {
		return app.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Logs in on the login screen. */
	protected LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_number, phone);
		type(login, R.id.login_et_password, password);
		click(login, R.id.login_tv_log);
		return login;
	}

	/** Logs in on the login screen and brings up the home screen it opens. */
	protected HomeActivity loggedIn(String phone) {
		login(phone, PASSWORD);
		return next(HomeActivity.class);
	}

	/**
	 * Home with a saved login: the GPS gives fixes until the login that the location fix starts
	 * has answered. AMap's SDK keeps process-wide state after a fix, or after its clock ran on
	 * while it was locating, that a later fix in the same process doesn't get past: so each test
	 * class runs in its own JVM, uses this once, and orders its tests so this comes first.
	 */
	protected HomeActivity home(String phone, String password) {
		// Saved before HomeActivity starts, so that screen finds a login to send.
		saved().edit().putString("phone", phone).putString("password", password).commit();
		// granted at install, as the manifest's target SDK 22 has it
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Up to 600 rounds of 100 ms of main looper time, about 60 s in all. It stops once a key
		// arrives or a toast shows, and the test then checks which happened.
		for (int i = 0; i < 600 && MyData.key == null && toast() == null; i++) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9);
			fix.setLongitude(116.4);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			shadowOf(manager).simulateLocation(fix);
			locating();
		}
		return home;
	}

	/** Runs the main looper on 100 ms, and gives AMap's own threads, which work in real time, 10. */
	protected static void locating() {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			// A real sleep, because the location threads run on the wall clock rather than the
			// looper's.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
