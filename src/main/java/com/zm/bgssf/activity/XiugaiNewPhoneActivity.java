/*
 * Lets the user bind a new phone number through three server calls chained by AsyncTasks: request
 * an SMS code for the typed number, verify the typed code against that number, then submit the
 * number as the account's phone. getYanzhengma stores phoneNumber and starts CodeTask, whose "200"
 * reply starts a 90-second countdown that locks the request button. save stores code and starts
 * VerificationCodeTask, whose "200" reply launches PhoneTask. All three tasks send the phoneNumber
 * captured when the code was requested. On success the number goes to MyData.PHONENUMBER and the
 * "user" preferences, a popup shows, and the screen closes after three seconds.
 */
package com.zm.bgssf.activity;

import android.app.Activity;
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

public class XiugaiNewPhoneActivity extends MyActivity implements View.OnClickListener {

	private TextView newnum_tv_yanzhengma;
	private EditText newnum_et_phone;
	private EditText newnum_et_yanzhengma;
	/**
	 * Copied from the code box in save on the UI thread, then read by VerificationCodeTask on its
	 * background thread.
	 */
	private String code;
	/**
	 * Set only by getYanzhengma after the length check passes, and stays null until then; every
	 * task posts this value, not the current text of the phone box.
	 */
	String phoneNumber = null;
	/**
	 * Opened in onCreate; the editor below is created fresh for each successful bind in PhoneTask.
	 */
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	MyPopupWindow myPopupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newphonenumber);
		mSharedPreferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		initView();
	}

	private void initView() {
		findViewById(R.id.newnum_tv_title).setOnClickListener(this);
		newnum_tv_yanzhengma = (TextView) findViewById(R.id.newnum_tv_yanzhengma);
		newnum_tv_yanzhengma.setOnClickListener(this);
		findViewById(R.id.newnum_tv_wancheng).setOnClickListener(this);
		newnum_et_phone = (EditText) findViewById(R.id.newnum_et_phone);
		newnum_et_yanzhengma = (EditText) findViewById(R.id.newnum_et_yanzhengma);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.newnum_tv_title) {
			finish();
		}
		if (v.getId() == R.id.newnum_tv_yanzhengma) {

			getYanzhengma();
		}
		if (v.getId() == R.id.newnum_tv_wancheng) {
			save();
		}

	}
	/**
	 * 保存
	 */
	private void save() {
			// Only the code is checked here; the phone sent with it is whatever phoneNumber holds
			// from the last code request.
			if (TextUtils.isEmpty(newnum_et_yanzhengma.getText()) ) 
			{
				showToast("请输入验证码");
			} else {
				code = newnum_et_yanzhengma.getText().toString();
				new VerificationCodeTask().execute();
			}

	}
	/**
	 * 获取验证码
	 */
	private void getYanzhengma() {
		if (TextUtils.isEmpty(newnum_et_phone.getText())) {
			showToast("还未输入手机号码");
			return;
		} else {
			// Counts characters only, e.g. a 10-character entry is rejected while any 11
			// characters pass this check.
			if (newnum_et_phone.getText().length() != 11) {
				showToast("请输入正确的手机号");
				return;
			} else {
				 phoneNumber = newnum_et_phone.getText().toString();			
				new CodeTask().execute();
			}
		}
	}
//	启动定时器
	private CountDownTimer timer = new CountDownTimer(90*1000, 1000) {

		   // Fires about once a second during the 90 s; with 45,000 ms left the button reads
		   // "45s后重新获取" and stays disabled.
		   @Override
		   public void onTick(long millisUntilFinished) {
			   newnum_tv_yanzhengma.setEnabled(false);
			   newnum_tv_yanzhengma.setText(millisUntilFinished /1000 +"s后重新获取");
		   }

		   @Override
		   public void onFinish() {
			   // Re-enables the button so a new code can be requested once the countdown ends.
			   newnum_tv_yanzhengma.setEnabled(true);
			   newnum_tv_yanzhengma.setText("获取验证码");
		   }
	};
	/**
	 * The popup is dismissed after 3000 ms, the same delay PhoneTask waits before finishing the
	 * activity.
	 */
	private void initPopupWindow() {
		myPopupWindow = new MyPopupWindow(context, true, "修改成功！");

		myPopupWindow.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				myPopupWindow.dismiss();
			}
		}, 3000);
	}
	/**
	 * 获取验证码Task
	 *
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
			// Same type value the old-number screen sends to this endpoint.
			arrayparams.add(new BasicNameValuePair("type", "4"));
			// Starts as "" so a failed request returns an empty string, not null; parsing "" then
			// throws JSONException, which is only printed.
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(XiugaiNewPhoneActivity.this,
						MyURL.verification_code_url, arrayparams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("新手机获取验证码>>>>" + result);
			if (result != null && result.length() >= 0) {

				try {
					JSONObject obj = new JSONObject(result);
					// Only a "200" reply starts the countdown; other codes leave the button
					// enabled and show no message.
					if (obj.getString("code").equals("200")) {
						timer.start();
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
	 * 校验新手机验证码Task
	 *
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
				result = HttpUtils.postByHttpClient(XiugaiNewPhoneActivity.this,
						MyURL.code_verify_url, arrayparams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("校验新手机验证码>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						// The bind request is started from the UI thread only after the server
						// accepts the code, so the steps always run in order.
						new PhoneTask().execute();
					} else {
						// Shows the server's msg; if that key is missing, getString throws and the
						// catch below prints it.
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
	 * 绑定新手机Task
	 *
	 */
	class PhoneTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			// MyData.key is sent with the new number under "tel", unlike the "phone" name the code
			// endpoints use.
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			arrayparams.add(new BasicNameValuePair("tel", phoneNumber));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(XiugaiNewPhoneActivity.this,
						MyURL.phone_url, arrayparams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("绑定新手机>>>>" + result);
			if (result != null && result.length() >= 0) {

				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						// Updates both the in-memory copy and the stored preference so screens
						// reading either see the new number; commit writes synchronously on the UI
						// thread.
						MyData.PHONENUMBER = phoneNumber;
						mEditor = mSharedPreferences.edit();
						mEditor.putString("phone",phoneNumber);
						mEditor.commit();
						initPopupWindow();
						// Empty ticks; this timer exists only to finish the activity three seconds
						// later, when the popup is also dismissed.
						new CountDownTimer(3*1000, 1000){
							@Override
							public void onTick(long millisUntilFinished) {
							
							}
							@Override
							public void onFinish() {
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

	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer update the button after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}
}
