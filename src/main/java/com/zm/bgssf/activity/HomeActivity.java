/*
 * Main screen after sign-in. It silently logs in again using the phone and password saved in the
 * "user" preferences. In onCreate, if both are stored, a one-shot location request starts, and its
 * callback calls login() whether the fix succeeds or fails. If either is missing, the user is sent
 * to LoginActivity. login() fetches the JPush registration id and posts credentials, city and id.
 * A "200" reply stores the session key in MyData.key; any other code shows the server message and
 * returns to LoginActivity. The container swaps between XiuxiFragment and JiedanFragment, and back
 * pressed twice within two seconds exits the process.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.hugeterry.updatefun.UpdateFunGO;
import cn.hugeterry.updatefun.config.UpdateKey;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zm.bgssf.R;
import com.zm.bgssf.fragment.JiedanFragment;
import com.zm.bgssf.fragment.XiuxiFragment;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Points at the latest instance created, assigned in onCreate, so code outside this class can
	 * reach its public goXiuXi and goJieDan.
	 */
	public static HomeActivity homeActivity;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// A null location triggers nothing, so login() is never called for that request.
			if (aMapLocation != null) {
				// Error code 0 means success. On failure city keeps its prior value (null on first
				// run), and login still proceeds with that city.
				if (aMapLocation.getErrorCode() == 0) {
					city = aMapLocation.getCity();
					System.out.println("定位城市----" + city);
					login();
				} else {
					Log.e("AmapError", "location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
					login();
				}
			}
		}
	};
	public AMapLocationClientOption mLocationOption = null;

	SharedPreferences mSharedPreferences;
	SharedPreferences.Editor mEditor;
	private String phoneNumber;
	private String passWord;
	private String city;
	private String rid;
	private TextView home_gongju;
	FrameLayout home_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);

		// UpdateKey values are set before UpdateFunGO.init is called.
		UpdateKey.API_TOKEN = "YOUR_API_TOKEN";
		UpdateKey.APP_ID = "YOUR_APP_ID";
		UpdateKey.DialogOrNotification = 1;
		UpdateFunGO.init(this);
		homeActivity = this;
		mSharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		phoneNumber = mSharedPreferences.getString("phone", null);
		passWord = mSharedPreferences.getString("password", null);

		// TextUtils.isEmpty treats null as empty, so a missing preference also sends the user to
		// LoginActivity.
		if (!TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(passWord)) {
			initDingwei();
		} else {
			startActivity(new Intent(HomeActivity.this, LoginActivity.class));
			// finish() does not end onCreate, so initView and goXiuXi below still run before the
			// activity is torn down.
			finish();
		}
		initView();
		goXiuXi();
	}

	private void initDingwei() {
		mLocationClient = new AMapLocationClient(getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// A single fix is requested, so the listener fires once per startLocation call and login
		// runs once.
		mLocationOption.setOnceLocation(true);
		mLocationOption.setOnceLocationLatest(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	private void login() {
		rid = JPushInterface.getRegistrationID(getApplicationContext());
		// With a null registration id no login request is made and no message is shown.
		if (rid != null) {
			new LoginTask().execute();
		}
	}

	private void initView() {
		findViewById(R.id.home_geren).setOnClickListener(this);
		home_gongju = (TextView) findViewById(R.id.home_gongju);
		home_gongju.setOnClickListener(this);
		home_fragment = (FrameLayout) findViewById(R.id.home_fragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_geren) {
			startActivity(new Intent(HomeActivity.this,
					GerenzhongxinActivity.class));
		}
		if (v.getId() == R.id.home_gongju) {
			startActivity(new Intent(HomeActivity.this, ShezhiActivity.class));
		}

	}

	public void goXiuXi() {
		// The home_gongju view is shown only while XiuxiFragment is in the container; goJieDan
		// hides it.
		home_gongju.setVisibility(View.VISIBLE);
		Fragment fragment = new XiuxiFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// replace removes whatever fragment the container held, so repeated calls never stack
		// fragments.
		fragmentTransaction.replace(R.id.home_fragment, fragment);
		fragmentTransaction.commit();
	}

	public void goJieDan() {
		home_gongju.setVisibility(View.GONE);
		Fragment fragment = new JiedanFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		fragmentTransaction.replace(R.id.home_fragment, fragment);
		fragmentTransaction.commit();
	}


	@Override
	protected void onResume() {
		UpdateFunGO.onResume(this);
		JPushInterface.onResume(getApplicationContext());
		JPushInterface.resumePush(getApplicationContext());

		super.onResume();
	}

	@Override
	protected void onStop() {
		UpdateFunGO.onStop(this);
		super.onStop();
	}

	/**
	 * Starts at 0, so the first back press always gives a gap above 2000 ms and shows the toast.
	 */
	private long exitTime = 0;

	// A second back press within two seconds exits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 ms shows the toast and sets exitTime to 10000. A press
			// at 11500 (gap 1500) finishes and exits. A press at 12500 instead (gap 2500) shows
			// the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast("再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back press, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);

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
			// city may be null when the location fix failed before login() was called.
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
					// On success the same phone and password read in onCreate are written back;
					// commit() writes them synchronously.
					if (obj.getString("code").equals("200")) {
						JSONObject date = obj.getJSONObject("date");
						MyData.key = date.getString("key");
						MyData.PHONENUMBER=phoneNumber;
						mEditor = mSharedPreferences.edit();
						mEditor.putString("phone", phoneNumber);
						mEditor.putString("password", passWord);
						mEditor.commit();
					} else {
						showToast(obj.getString("msg"));
						startActivity(new Intent(HomeActivity.this,
								LoginActivity.class));
						finish();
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

}
