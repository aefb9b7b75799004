/*
 * Resets a user's password in three server steps: request a verification code, verify it, then
 * post the new password. getYanzheng checks the number's length, stores it in phoneNumber and runs
 * CodeTask; a success starts a 90-second countdown on the code button. querentijiao checks the
 * form, then upData stores the code and password in fields and runs VerificationCodeTask, which
 * runs PassWordTask only on success. The background tasks read phoneNumber, code and password from
 * the activity's fields, so those must be set before each task starts. A successful change clears
 * the "user" preferences, shows a popup and, after three seconds, finishes the home screen and
 * this one.
 */
package com.zm.bgssf.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.bgssf.R;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyPopupWindow;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class XiugaimimaActivity extends MyActivity implements View.OnClickListener {
	private TextView gaimi_tv_yanzheng;
	private EditText gaimi_et_number;
	private EditText gaimi_et_yanzheng;
	private EditText gaimi_et_mima1;
	private EditText gaimi_et_mima2;
	private String code;
	private String password;
	/**
	 * Set only in getYanzheng, and the verification and password tasks both send this value.
	 */
	private String phoneNumber;
	/**
	 * Assigned only after a successful change, when it is used to empty the "user" preferences.
	 */
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wangjimima);
		initView();
	}

	private void initView() {
		findViewById(R.id.gaimi_tv_title).setOnClickListener(this);
		findViewById(R.id.gaimi_tv_queren).setOnClickListener(this);
		gaimi_tv_yanzheng = (TextView) findViewById(R.id.gaimi_tv_yanzheng);
		gaimi_tv_yanzheng.setOnClickListener(this);
		gaimi_et_number = (EditText) findViewById(R.id.gaimi_et_number);
		gaimi_et_yanzheng = (EditText) findViewById(R.id.gaimi_et_yanzheng);
		gaimi_et_mima1 = (EditText) findViewById(R.id.gaimi_et_mima1);
		gaimi_et_mima2 = (EditText) findViewById(R.id.gaimi_et_mima2);
	}

	@Override
	public void onClick(View view) {
		// The view IDs differ, so at most one of these independent checks matches a click.
		if (view.getId() == R.id.gaimi_tv_title) {
			finish();
		}
		if (view.getId() == R.id.gaimi_tv_yanzheng) {
			getYanzheng();
		}
		if (view.getId() == R.id.gaimi_tv_queren) {
			querentijiao();
		}
	}

	/**
	 * 条件判断 提交修改数据
	 */
	private void querentijiao() {
		// Checks run in this order and only the first failing one is reported; each empty-field
		// message reuses that field's hint text.
		if (TextUtils.isEmpty(gaimi_et_mima1.getText())) {
			showToast(gaimi_et_mima1.getHint().toString());
		} else if (TextUtils.isEmpty(gaimi_et_mima2.getText())) {
			showToast(gaimi_et_mima2.getHint().toString());
		} else if (!gaimi_et_mima1.getText().toString().equals(gaimi_et_mima2.getText().toString())) {
			showToast("两次密码输入不一致");
		} else if (TextUtils.isEmpty(gaimi_et_yanzheng.getText())) {
			showToast(gaimi_et_yanzheng.getHint().toString());
		} else if (TextUtils.isEmpty(gaimi_et_number.getText())) {
			showToast(gaimi_et_number.getHint().toString());
		} else {
			String number = gaimi_et_number.getText().toString();
			String yanzheng = gaimi_et_yanzheng.getText().toString();
			String password = gaimi_et_mima1.getText().toString();
			upData(number, yanzheng, password);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getYanzheng() {
		if (TextUtils.isEmpty(gaimi_et_number.getText())) {
			showToast("请输入手机号");
		} else if (gaimi_et_number.getText().length() != 11) {
			showToast("请输入正确的手机号");
		} else {
			phoneNumber = gaimi_et_number.getText().toString();
			new CodeTask().execute();
		}
	}

	/**
	 * 获取验证码 类
	 */
	class CodeTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("phone", phoneNumber));
			arrayparams.add(new BasicNameValuePair("type", "3"));
			String result = "";
			try {
				// Any exception leaves result as the empty string, which then makes the JSONObject
				// constructor throw in onPostExecute; that exception is only printed, with no
				// toast.
				result = HttpUtils.postByHttpClient(XiugaimimaActivity.this,
						MyURL.verification_code_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			System.out.println("新手机获取验证码>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					// The status is compared as the string "200"; a reply without a "code" or
					// "msg" key throws a JSONException that is caught below.
					if (obj.getString("code").equals("200")) {
						timer.start();
					} else {
						showToast(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 上传修改后的密码
	 */
	private void upData(String number, String yanzheng, String password) {
		// Kept in fields because the tasks read them on their background thread instead of taking
		// parameters.
		code = yanzheng;
		this.password = password;
		if (TextUtils.isEmpty(code)) {
			showToast("请输入验证码");
		} else {
			new VerificationCodeTask().execute();
		}
	}

	/**
	 * 创建窗口提示
	 */
	MyPopupWindow myPopupWindow;

	private void initPopupWindow() {
		myPopupWindow = new MyPopupWindow(context, true, "修改成功！");
		myPopupWindow.show();
		// The popup closes after 3000 ms, the same delay as the timer in PassWordTask, so it goes
		// away at about the moment the screen finishes.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				myPopupWindow.dismiss();
			}
		}, 3000);
	}

	/**
	 * 修改密码类
	 */
	class PassWordTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			arrayparams.add(new BasicNameValuePair("captcha", code));
			arrayparams.add(new BasicNameValuePair("password", password));
			// The same value is sent as both password fields because querentijiao already required
			// the two inputs to match.
			arrayparams.add(new BasicNameValuePair("repassword", password));
			arrayparams.add(new BasicNameValuePair("phone", phoneNumber));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(XiugaimimaActivity.this,
						MyURL.password_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("修改密码>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
						// clear() removes every entry in the "user" file, not just the password,
						// and commit() writes it synchronously.
						mSharedPreferences.edit().clear().commit();
						initPopupWindow();
						// 3000 ms total with 1000 ms ticks; onTick does nothing, and only onFinish
						// acts.
						new CountDownTimer(3000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								// homeActivity is a static reference that can be null, so it is
								// checked before finishing it.
								if (HomeActivity.homeActivity != null) {
									HomeActivity.homeActivity.finish();
								}
								finish();
							}
						}.start();
					} else {
						showToast(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 检验验证码类
	 */
	class VerificationCodeTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("phone", phoneNumber));
			arrayparams.add(new BasicNameValuePair("captcha", code));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(XiugaimimaActivity.this,
						MyURL.code_verify_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			System.out.println("校验验证码>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						// The new password is posted only after the server accepts the code.
						new PassWordTask().execute();
					} else {
						showToast(obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}

	}

	// 倒计时控件
	private CountDownTimer timer = new CountDownTimer(90000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			gaimi_tv_yanzheng.setEnabled(false);
			gaimi_tv_yanzheng.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			gaimi_tv_yanzheng.setEnabled(true);
			gaimi_tv_yanzheng.setText("获取验证码");
		}
	};

	@Override
	protected void onDestroy() {
		// Cancelled here so no tick or finish callback updates the views of a destroyed activity.
		timer.cancel();
		super.onDestroy();
	}
}
