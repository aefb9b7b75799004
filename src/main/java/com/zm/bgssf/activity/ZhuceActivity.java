/*
 * Handles the first registration step: it requests a code for a phone number, checks the code the
 * user types, and opens ZhucexinxiActivity with that number. getYanzhengma stores the trimmed
 * number in phone and runs PhoneNumTask. goNext stores the number and the code again, then runs
 * VerificationCode. Both tasks post through HttpUtils and treat a JSON "code" of "200" as success.
 * A 90-second timer locks the code button after a successful request, and the lifecycle methods
 * forward resume and stop events to JPush.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zm.bgssf.R;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */

public class ZhuceActivity extends MyActivity implements View.OnClickListener {
	private EditText zc_et_number;
	private TextView zc_tv_yanzhengma;
	private EditText zhuce_et_yanzhengma;
	/**
	 * Written by both getYanzhengma (trimmed) and goNext (as typed), and the value from the most
	 * recent of the two is the one sent.
	 */
	private String phone;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		initView();
		// Prints the JPush registration ID to standard output when the screen is created.
		System.out.println("JPushInterface"
				+ JPushInterface.getRegistrationID(this));

	}

	private void initView() {
		findViewById(R.id.zhuce_tv_title).setOnClickListener(this);
		zc_et_number = (EditText) findViewById(R.id.zhuce_et_number);
		zhuce_et_yanzhengma = (EditText) findViewById(R.id.zhuce_et_yanzhengma);
		zc_tv_yanzhengma = (TextView) findViewById(R.id.zhuce_tv_yanzhengma);
		zc_tv_yanzhengma.setOnClickListener(this);
		findViewById(R.id.zhuce_tv_xiayibu).setOnClickListener(this);
		findViewById(R.id.zhuce_tv_lijidenglu).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.zhuce_tv_title) {
			finish();
		}
		if (view.getId() == R.id.zhuce_tv_yanzhengma) {
			getYanzhengma();
		}
		if (view.getId() == R.id.zhuce_tv_xiayibu) {
			goNext();
		}
		if (view.getId() == R.id.zhuce_tv_lijidenglu) {
			goLogin();
		}
	}

	private void goLogin() {
		finish();
	}

	/**
	 * 点击 下一步
	 */
	private void goNext() {
		// Only the code field is checked here; the number is read again as it currently stands.
		if (TextUtils.isEmpty(zhuce_et_yanzhengma.getText())) {
			showToast("请输入验证码");
		} else {
			phone = zc_et_number.getText().toString();
			code = zhuce_et_yanzhengma.getText().toString();
			System.out.println(code);
			new VerificationCode().execute();
		}
	}

	/**
	 * 点击 获取验证码
	 */
	private void getYanzhengma() {
		if (TextUtils.isEmpty(zc_et_number.getText())) {
			showToast("请输入正确的手机号");
		} else if (zc_et_number.getText().length() != 11) {
			showToast("请输入正确的手机号");
		} else {
			phone = zc_et_number.getText().toString().trim();
			new PhoneNumTask().execute();
		}
	}

	/**
	 * 验证码
	 */
	class VerificationCode extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("phone", phone));
			arrayparams.add(new BasicNameValuePair("captcha", code));
			System.out.println("phone>>>" + phone);
			System.out.println("code>>>" + code);
			String result = "";
			try {
				// A failed request leaves result empty, so the JSON parse below throws and the
				// error is only printed.
				result = HttpUtils.postByHttpClient(context,
						MyURL.code_verify_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("获取验证码obj>>>>" + obj);
					// On success the number goes to ZhucexinxiActivity under "phonenumber" and
					// this screen finishes; the "msg" toast after the if appears whether or not
					// the code was accepted.
					if (obj.getString("code").equals("200")) {
						Intent intent = new Intent(ZhuceActivity.this,
								ZhucexinxiActivity.class);
						intent.putExtra("phonenumber", phone);
						startActivity(intent);
						finish();
					}
					showToast(obj.getString("msg"));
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
	 * 获取验证码
	 */
	class PhoneNumTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("phone", phone));
			arrayparams.add(new BasicNameValuePair("type", "1"));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(context,
						MyURL.verification_code_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					System.out.println("获取验证码obj>>>>" + obj);
					if (obj.getString("code").equals("200")) {
						// The countdown starts only on "200", while the server's message is shown
						// in every parsed case.
						timer.start();
					}
					showToast(obj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}

	}

	// 定时器
	CountDownTimer timer = new CountDownTimer(1000 * 90, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			zc_tv_yanzhengma.setEnabled(false);
			zc_tv_yanzhengma.setText((millisUntilFinished / 1000) + "s后重新获取");
		}

		@Override
		public void onFinish() {
			zc_tv_yanzhengma.setEnabled(true);
			zc_tv_yanzhengma.setText("获取验证码");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// stopPush is called every time this activity stops, including when it finishes after
		// moving to the next screen.
		JPushInterface.stopPush(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so it cannot update the button after the activity is destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
