/*
 * Sign-in screen that posts the typed phone number and password together with a located city and
 * the JPush registration id. Location starts in onCreate and only records the city; it does not
 * trigger a login, so a press before the fix arrives sends a null city. The registration id is
 * read in initData. The login button refuses to send while it is empty, and re-reads it for the
 * next press. A "200" reply stores the session key in MyData.key and saves the credentials in the
 * "user" preferences that HomeActivity reads on launch. It then opens HomeActivity and closes this
 * screen.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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

public class LoginActivity extends MyActivity implements View.OnClickListener {
	public AMapLocationClient mLocationClient = null;
	/**
	 * Unlike HomeActivity's listener, this one only stores the city and never calls login.
	 */
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation != null) {
				if (aMapLocation.getErrorCode() == 0) {
					city = aMapLocation.getCity();
					System.out.println("定位城市----" + city);


				} else {
					Log.e("AmapError", "location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
				}
			}
		}
	};
	public AMapLocationClientOption mLocationOption = null;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;
	private EditText login_et_number;
	private EditText login_et_password;
	private String phoneNumber;
	private String passWord;
	private String city;
	private Intent intent;

	MyPopupWindow myPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

		// Resumes JPush push delivery, which may be stopped on entry, so a registration id can be
		// obtained for login.
		JPushInterface.resumePush(getApplicationContext());

		initDingwei();

		initView();

		initData();
	}

	private void initDingwei() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	private void initPopupWindow() {
		// Shows the popup and dismisses it 3000 ms later. The Handler is created on the UI thread
		// during a click, so the dismissal runs on that thread.
		myPopupWindow=new MyPopupWindow(context, true, "修改成功！");
		myPopupWindow.show();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				myPopupWindow.dismiss();
			}
		}, 3000);
	}

	private void initView() {
		findViewById(R.id.login_tv_title).setOnClickListener(this);
		login_et_number = (EditText) findViewById(R.id.login_et_number);
		login_et_password = (EditText) findViewById(R.id.login_et_password);
		findViewById(R.id.login_tv_log).setOnClickListener(this);
		findViewById(R.id.login_tv_qq).setOnClickListener(this);
		findViewById(R.id.login_tv_wx).setOnClickListener(this);
		findViewById(R.id.login_tv_wangji).setOnClickListener(this);
		findViewById(R.id.login_tv_zhuce).setOnClickListener(this);

	}

	/**
	 * Read once in initData and re-read in onClick whenever it is still empty.
	 */
	String rid;

	private void initData() {
		rid = JPushInterface.getRegistrationID(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_title:
			finish();
			break;
		case R.id.login_tv_log:
			// An empty id skips login on this press. The id is fetched again, so the next press
			// may succeed.
			if(TextUtils.isEmpty(rid)){
				rid = JPushInterface.getRegistrationID(getApplicationContext());
				showToast("极光服务启动失败，请重启软件重试");
			}else{
				login();
			}

			break;
		case R.id.login_tv_qq:
			initPopupWindow();
			break;

		case R.id.login_tv_wangji:
			intent = new Intent(LoginActivity.this, XiugaimimaActivity.class);
			startActivity(intent);
			break;
		case R.id.login_tv_zhuce:
			intent = new Intent(LoginActivity.this, ZhuceActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void login() {
		// Only emptiness is checked; no phone-number format is enforced before sending.
		if (TextUtils.isEmpty(login_et_number.getText())) {
			showToast("请输入正确的手机号");
		} else if (TextUtils.isEmpty(login_et_password.getText())) {
			showToast("请输入密码");
		} else {
			phoneNumber=login_et_number.getText().toString();
			passWord=login_et_password.getText().toString();
			new LoginTask().execute();

		}
	}

	class LoginTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("username", phoneNumber));
			arrayparams.add(new BasicNameValuePair("password", passWord));
			// city holds whatever the location listener has stored by now, or null if no fix has
			// arrived.
			arrayparams.add(new BasicNameValuePair("city", city));
			arrayparams.add(new BasicNameValuePair("rid", rid));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(context,
						MyURL.login_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("登录>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						JSONObject date = obj.getJSONObject("date");
						MyData.key = date.getString("key");

						// Saving both values lets HomeActivity.onCreate find them on the next
						// launch and log in without this screen.
						mEditor = mSharedPreferences.edit();
						mEditor.putString("phone", phoneNumber);
						mEditor.putString("password", passWord);
						mEditor.commit();
						Intent intent = new Intent(LoginActivity.this,
								HomeActivity.class);
						startActivity(intent);
						finish();
					} else {
						// A non-"200" reply keeps the user here with the server's message; the
						// typed fields are left as they were.
						showToast(obj.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Here a parse failure also shows the network-error toast, so the user sees
					// feedback.
					showToast(getString(R.string.httpError));
				}
			} else {
				showToast(getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// The location client is always created in onCreate through initDingwei, so it is non-null
		// here and is released before super.onDestroy.
		mLocationClient.onDestroy();
		super.onDestroy();
	}
}
