package com.zm.bgssf;

import static org.junit.Assert.assertEquals;

import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.tool.MyData;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 1 with location refused. AMap's SDK gives no failure after a fix in the same process, so
 * this has a class and JVM of its own.
 */
public class StartWithoutLocationTest extends AppTest {

	@Test
	public void savedLoginIsSentWithoutLocation() {
		saved().edit().putString("phone", PHONE).putString("password", PASSWORD).commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		// Location is refused, so this waits up to 300 rounds for the login to go out without it,
		// stopping once a key is set.
		for (int i = 0; i < 300 && MyData.key == null; i++) {
			locating();
		}
		assertEquals(PHONE, MyData.PHONENUMBER);
	}
}
