/*
 * Shows the order's address and phone from the intent extras and lets the technician mark the
 * repair finished. Tapping the finish button posts the login key and the "id" extra from a
 * background task. A reply with code "200" closes the screen without starting another. Any other
 * code shows the server's msg and leaves it open. This screen registers no click listener for a
 * back or title view.
 */
package com.zm.bgssf.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

/**
 * 维修完成：完成订单后回到首页
 */
public class WeixiuwanchengActivity extends MyActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixiuwancheng);
		initView();
	}

	/**
	 * The intent must carry "id", "dizhi" and "phone". The task reads the id again from this
	 * intent when it builds its request.
	 */
	private void initView() {
		findViewById(R.id.wancheng_wancheng).setOnClickListener(this);
		((TextView) findViewById(R.id.wancheng_dizhi)).setText(getIntent()
				.getStringExtra("dizhi"));
		((TextView) findViewById(R.id.wancheng_phone)).setText(getIntent()
				.getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wancheng_wancheng) {
			new WanchengTask().execute();
		}
	}

	class WanchengTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			arrayparams.add(new BasicNameValuePair("order_id", getIntent()
					.getStringExtra("id")));
			String result = "";
			try {
				// Exceptions are printed, and result stays the empty string.
				result = HttpUtils.postByHttpClient(context,
						MyURL.weixiuwancheng_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("维修完成>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					// Success only closes this screen. OrderTest then finds the finished order's
					// address and the raised fee in the personal centre.
					if (obj.getString("code").equals("200")) {
						finish();
					} else {
						// An unsuccessful code keeps the screen open so the technician can tap
						// again.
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
}
