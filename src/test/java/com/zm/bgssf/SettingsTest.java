/*
 * These Robolectric tests drive the app from home to the settings screen and check two flows
 * against the backend held by the shared test base, with methods run in name order. The first test
 * changes the bound phone. A wrong code must raise the "验证码错误" toast, and the code last sent to
 * the old number must let it continue. The new number is then verified the same way, and the test
 * checks MyData, the saved preferences, that the screen closes, and that logging in with the new
 * number yields a key. The second test logs out, checks the saved phone is cleared and the login
 * screen opens, then posts the old key directly to confirm the server no longer accepts it.
 */
package com.zm.bgssf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.activity.LoginActivity;
import com.zm.bgssf.activity.ShezhiActivity;
import com.zm.bgssf.activity.XiugaiNewPhoneActivity;
import com.zm.bgssf.activity.XiugaiPhoneNumberActivity;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 5 and 6: change the bound phone, settings and log out. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends AppTest {

	@Test
	public void changeBoundPhoneThenLogInWithIt() {
		// The new number gets its own code from the backend, so it must differ from PHONE for
		// lastCode to return the code sent to it rather than the old one.
		String phone = "13800000008";
		HomeActivity home = home(PHONE, PASSWORD);
		click(home, R.id.home_gongju);
		ShezhiActivity settings = next(ShezhiActivity.class);
		assertEquals(PHONE, text(settings, R.id.shezhi_dianhua));
		click(settings, R.id.shezhi_gaishouji);
		XiugaiPhoneNumberActivity current = next(XiugaiPhoneNumberActivity.class);
		click(current, R.id.xiugai_tv_yanzhengma);
		type(current, R.id.xiugai_et_yanzhengma, "x");
		click(current, R.id.xiugai_tv_xiayibu);
		assertEquals("验证码错误", toast());
		// The code is read only after the get-code click above, so lastCode returns the code just
		// issued for the old number.
		type(current, R.id.xiugai_et_yanzhengma, backend.lastCode(PHONE));
		click(current, R.id.xiugai_tv_xiayibu);
		XiugaiNewPhoneActivity change = next(XiugaiNewPhoneActivity.class);
		type(change, R.id.newnum_et_phone, phone);
		click(change, R.id.newnum_tv_yanzhengma);
		type(change, R.id.newnum_et_yanzhengma, backend.lastCode(phone));
		click(change, R.id.newnum_tv_wancheng);
		assertEquals(phone, MyData.PHONENUMBER);
		assertEquals(phone, saved().getString("phone", null));
		// The new-phone screen is expected to close after a delay rather than at once, so the test
		// waits before checking isFinishing.
		waitSeconds(3);
		assertTrue(change.isFinishing());
		// The key is cleared first, so the non-null check below proves that logging in with the
		// new number produced a fresh key.
		MyData.key = null;
		loggedIn(phone);
		assertNotNull(MyData.key);
	}

	@Test
	public void logOutClearsLoginAndTellsTheServer() throws Exception {
		HomeActivity home = loggedIn(PHONE);
		click(home, R.id.home_gongju);
		click(next(ShezhiActivity.class), R.id.shezhi_tuichu);
		assertNull(saved().getString("phone", null));
		next(LoginActivity.class);
		assertTrue(home.isFinishing());
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// MyData.key still holds the key from before logging out, so this post shows whether the
		// server has dropped it.
		params.add(new BasicNameValuePair("key", MyData.key));
		JSONObject info = new JSONObject(HttpUtils.postByHttpClient(app, MyURL.personage_url, params));
		assertEquals("请重新登录", info.getString("msg"));
	}
}
