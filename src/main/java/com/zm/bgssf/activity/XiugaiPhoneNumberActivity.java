/*
 * First step of changing the bound phone: proves the user holds the current number in
 * MyData.PHONENUMBER before opening XiugaiNewPhoneActivity. CodeTask asks the server to text a
 * code to that number and, on "200", starts a 90-second countdown on the request button. goNext
 * copies the typed code into the code field, and NextTask posts it with the same number for
 * verification. A "200" reply opens the new-number screen and finishes this one; any other reply
 * shows the server's msg.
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

import com.zm.bgssf.R;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XiugaiPhoneNumberActivity extends MyActivity implements
		View.OnClickListener {
	private TextView xiugai_tv_dangqian;
	/**
	 * Written by goNext on the UI thread just before NextTask reads it in the background.
	 */
	private String code = null;
	private EditText xiugai_et_yanzhengma;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaishoujihao);
		initView();
	}

	private void initView() {
		findViewById(R.id.xiugai_tv_title).setOnClickListener(this);

		xiugai_tv_dangqian = (TextView) findViewById(R.id.xiugai_tv_dangqian);

		findViewById(R.id.xiugai_tv_yanzhengma).setOnClickListener(this);
		findViewById(R.id.xiugai_tv_xiayibu).setOnClickListener(this);

		xiugai_et_yanzhengma = (EditText) findViewById(R.id.xiugai_et_yanzhengma);

		// Read once here; the label is not refreshed if PHONENUMBER changes while this screen is
		// open.
		xiugai_tv_dangqian.setText("当前绑定手机号:" + MyData.PHONENUMBER);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.xiugai_tv_title) {
			finish();
		}
		if (v.getId() == R.id.xiugai_tv_yanzhengma) {
			getYanzhengma();
		}
		if (v.getId() == R.id.xiugai_tv_xiayibu) {
			goNext(xiugai_et_yanzhengma.getText().toString());
		}
	}

	/**
	 * 
	 * 获取验证码
	 */
	private void getYanzhengma() {
		// No check before sending; the button itself is disabled while the countdown runs.
		new CodeTask().execute();
	}

	/**
	 * 
	 * 输入验证码
	 * 
	 * @param code2
	 */
	private void goNext(String code2) {
		code = code2;
		// Null and "" both count as empty, but a blank " " passes and is sent.
		if (TextUtils.isEmpty(code)) {
			showToast("还未输入验证码");
		} else {
			new NextTask().execute();
		}

	}

//	 启动定时器
	private CountDownTimer timer = new CountDownTimer(90*1000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Looks the button up by id on every tick; with 30,000 ms left it shows "30秒".
			findViewById(R.id.xiugai_tv_yanzhengma).setEnabled(false);
			((TextView)findViewById(R.id.xiugai_tv_yanzhengma)).setText(millisUntilFinished /1000 +"秒");
		}
		
		@Override
		public void onFinish() {
			findViewById(R.id.xiugai_tv_yanzhengma).setEnabled(true);
			((TextView)findViewById(R.id.xiugai_tv_yanzhengma)).setText("获取验证码");
		}
	};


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
			// Always the stored current number, never user input; same type value as the
			// new-number request.
			arrayparams.add(new BasicNameValuePair("phone", MyData.PHONENUMBER));
			arrayparams.add(new BasicNameValuePair("type", "4"));
			// An exception leaves "" here, which fails JSON parsing in onPostExecute rather than
			// reaching the error toast.
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(
						XiugaiPhoneNumberActivity.this,
						MyURL.verification_code_url, arrayparams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("旧手机号获取验证码>>>>" + result);
			if (result != null && result.length() >= 0) {

				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						// Only a "200" reply starts the countdown; other codes show nothing.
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
	 * 校验旧手机验证码Task
	 * 
	 */
	class NextTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("phone", MyData.PHONENUMBER));
			arrayparams.add(new BasicNameValuePair("captcha", code));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(
						XiugaiPhoneNumberActivity.this, MyURL.code_verify_url,
						arrayparams);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("校验验证码>>>>" + result);
			if (result != null && result.length() >= 0) {

				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						// The next screen is started before finish, so pressing back there does
						// not return to this step.
						startActivity(new Intent(
								XiugaiPhoneNumberActivity.this,
								XiugaiNewPhoneActivity.class));
						finish();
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
		// Cancels the countdown so its callbacks stop touching views once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
}
