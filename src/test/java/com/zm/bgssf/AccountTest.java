package com.zm.bgssf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.activity.LoginActivity;
import com.zm.bgssf.activity.XiugaimimaActivity;
import com.zm.bgssf.activity.ZhuceActivity;
import com.zm.bgssf.activity.ZhucexinxiActivity;
import com.zm.bgssf.tool.MyData;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

/** Jobs 1-4: a refused saved login, log in, register, reset the password. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest extends AppTest {

	@Test
	public void refusedSavedLoginOpensLogin() {
		// The saved password is not PASSWORD, so the login that home starts is refused. The
		// server's message is toasted, home finishes, and the login screen opens.
		HomeActivity home = home(PHONE, "654321");
		assertEquals("用户名或密码错误", toast());
		next(LoginActivity.class);
		assertTrue(home.isFinishing());
	}

	@Test
	public void loginKeepsKeyAndOpensHome() {
		// A good login sets MyData.key and stores the password in the "user" preferences for later
		// automatic logins.
		LoginActivity login = login(PHONE, PASSWORD);
		assertNotNull(MyData.key);
		assertEquals(PASSWORD, saved().getString("password", null));
		next(HomeActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksFieldsAndPassword() {
		// An empty phone and an empty password each get their own toast. A wrong password leaves
		// MyData.key null and the login screen open.
		login("", PASSWORD);
		assertEquals("请输入正确的手机号", toast());
		login(PHONE, "");
		assertEquals("请输入密码", toast());
		LoginActivity login = login(PHONE, "000000");
		assertEquals("用户名或密码错误", toast());
		assertNull(MyData.key);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registeredAccountLogsIn() {
		// This phone is not yet registered. backend.lastCode returns the code sent to it, so the
		// test can type it back.
		String phone = "13800000009";
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		type(zhuce, R.id.zhuce_et_number, phone);
		click(zhuce, R.id.zhuce_tv_yanzhengma);
		// Requesting a code disables the code button.
		assertFalse(zhuce.findViewById(R.id.zhuce_tv_yanzhengma).isEnabled());
		type(zhuce, R.id.zhuce_et_yanzhengma, backend.lastCode(phone));
		click(zhuce, R.id.zhuce_tv_xiayibu);
		ZhucexinxiActivity form = next(ZhucexinxiActivity.class);
		assertEquals(phone, text(form, R.id.zhucexinxi_dianhua));
		// The phone carried over to the form has no key listener, so the user cannot edit it.
		assertNull(((EditText) form.findViewById(R.id.zhucexinxi_dianhua)).getKeyListener());
		type(form, R.id.zhucexinxi_mima, "abc123");
		type(form, R.id.zhucexinxi_queren, "abc123");
		type(form, R.id.zhucexinxi_xingming, "李四");
		type(form, R.id.zhucexinxi_shenfen, "110101199202021234");
		type(form, R.id.zhucexinxi_yinhang, "6222020000000002");
		click(form, R.id.zhucexinxi_wancheng);
		assertTrue(toast().startsWith("注册成功！"));
		// The form finishes only after looper time passes following the success toast; three
		// seconds is enough.
		waitSeconds(3);
		assertTrue(form.isFinishing());
		login(phone, "abc123");
		assertNotNull(MyData.key);
	}

	@Test
	public void registerChecksPhoneCodeAndForm() {
		ZhuceActivity zhuce = Robolectric.buildActivity(ZhuceActivity.class).setup().get();
		// A ten-digit number gets no code, so lastCode stays null. PHONE is already registered and
		// is refused with a toast.
		type(zhuce, R.id.zhuce_et_number, "1380000000");
		click(zhuce, R.id.zhuce_tv_yanzhengma);
		assertNull(backend.lastCode("1380000000"));
		type(zhuce, R.id.zhuce_et_number, PHONE);
		click(zhuce, R.id.zhuce_tv_yanzhengma);
		assertEquals("该手机号已注册", toast());
		type(zhuce, R.id.zhuce_et_number, "13800000009");
		click(zhuce, R.id.zhuce_tv_yanzhengma);
		type(zhuce, R.id.zhuce_et_yanzhengma, "x");
		click(zhuce, R.id.zhuce_tv_xiayibu);
		assertEquals("验证码错误", toast());
		assertFalse(zhuce.isFinishing());

		// Built without an intent, the form has no phone. Once the two passwords match, the phone
		// check is the one that fails.
		ZhucexinxiActivity form = Robolectric.buildActivity(ZhucexinxiActivity.class).setup().get();
		type(form, R.id.zhucexinxi_mima, "abc123");
		type(form, R.id.zhucexinxi_queren, "abc124");
		click(form, R.id.zhucexinxi_wancheng);
		assertEquals("两次密码不一致", toast());
		type(form, R.id.zhucexinxi_queren, "abc123");
		type(form, R.id.zhucexinxi_xingming, "李四");
		click(form, R.id.zhucexinxi_wancheng);
		assertEquals("请输入正确的电话号码", toast());
	}

	@Test
	public void resetPasswordFromLogin() {
		// A saved login is stored first so the test can show that a successful reset clears the
		// saved phone.
		saved().edit().putString("phone", PHONE).putString("password", PASSWORD).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_tv_wangji);
		XiugaimimaActivity reset = next(XiugaimimaActivity.class);
		type(reset, R.id.gaimi_et_number, PHONE);
		click(reset, R.id.gaimi_tv_yanzheng);
		type(reset, R.id.gaimi_et_yanzheng, backend.lastCode(PHONE));
		type(reset, R.id.gaimi_et_mima1, "new123");
		type(reset, R.id.gaimi_et_mima2, "new123");
		click(reset, R.id.gaimi_tv_queren);
		assertNull(saved().getString("phone", null));
		// Success is shown in a MyPopupWindow, not a toast, so the text is read from the latest
		// popup's popup_text view.
		TextView popup = (TextView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popup_text);
		assertEquals("修改成功！", popup.getText().toString());
		waitSeconds(3);
		assertTrue(reset.isFinishing());
		// After the reset the old password no longer logs in, and the new one does.
		login(PHONE, PASSWORD);
		assertNull(MyData.key);
		login(PHONE, "new123");
		assertNotNull(MyData.key);
	}

	@Test
	public void resetPasswordChecksFieldsAndCode() {
		XiugaimimaActivity reset = Robolectric.buildActivity(XiugaimimaActivity.class).setup().get();
		type(reset, R.id.gaimi_et_number, "13900000000");
		click(reset, R.id.gaimi_tv_yanzheng);
		assertEquals("该手机号未注册", toast());
		click(reset, R.id.gaimi_tv_queren);
		// With the first password field empty, the toast repeats that field's hint text.
		assertEquals(((EditText) reset.findViewById(R.id.gaimi_et_mima1)).getHint().toString(), toast());
		type(reset, R.id.gaimi_et_number, PHONE);
		click(reset, R.id.gaimi_tv_yanzheng);
		type(reset, R.id.gaimi_et_mima1, "new123");
		type(reset, R.id.gaimi_et_mima2, "new124");
		click(reset, R.id.gaimi_tv_queren);
		assertEquals("两次密码输入不一致", toast());
		type(reset, R.id.gaimi_et_mima2, "new123");
		// Chooses a six-digit code that cannot equal the one the backend sent, so the code check
		// fails while every other field is valid.
		type(reset, R.id.gaimi_et_yanzheng, "000000".equals(backend.lastCode(PHONE)) ? "111111" : "000000");
		click(reset, R.id.gaimi_tv_queren);
		assertEquals("验证码错误", toast());
		assertFalse(reset.isFinishing());
	}

}
