/*
 * Shows the order's address and phone, taken from the "dizhi" and "phone" intent extras, and lets
 * the technician report departure. Tapping the depart button posts the login key and the "id"
 * extra from a background task. A reply with code "200" opens the in-repair screen with the same
 * three extras and closes this one. Any other code shows the server's msg and leaves the screen
 * open. Whoever starts this screen must set all three extras, because both the request and the
 * next screen read them from this activity's intent.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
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
 * 出发：显示订单地址和电话，出发后进入维修中
 */
public class ChufaActivity extends MyActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chufa);
		initView();
	}

	private void initView() {
		findViewById(R.id.chufa_title).setOnClickListener(this);
		findViewById(R.id.chufa_chufa).setOnClickListener(this);
		((TextView) findViewById(R.id.chufa_dizhi)).setText(getIntent()
				.getStringExtra("dizhi"));
		((TextView) findViewById(R.id.chufa_phone)).setText(getIntent()
				.getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		// The title bar acts as the back button.
		if (v.getId() == R.id.chufa_title) {
			finish();
		}
		if (v.getId() == R.id.chufa_chufa) {
			// The post runs off the main thread, and onPostExecute handles the reply on it.
			new ChufaTask().execute();
		}
	}

	class ChufaTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			arrayparams.add(new BasicNameValuePair("order_id", getIntent()
					.getStringExtra("id")));
			String result = "";
			// Any exception from the post is printed, and the task returns the empty default
			// instead of throwing.
			try {
				result = HttpUtils.postByHttpClient(context,
						MyURL.chufa_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("出发>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						// The in-repair screen gets the same order through the forwarded extras,
						// and finish takes this screen off the back stack.
						Intent intent = new Intent(context, WeixiuingActivity.class);
						intent.putExtra("id", getIntent().getStringExtra("id"));
						intent.putExtra("dizhi", getIntent().getStringExtra("dizhi"));
						intent.putExtra("phone", getIntent().getStringExtra("phone"));
						startActivity(intent);
						finish();
					} else {
						// A refusal, such as an order that is not this technician's, keeps the
						// screen open with the server's message.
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
