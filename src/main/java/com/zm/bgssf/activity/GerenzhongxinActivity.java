/*
 * Shows the signed-in user's profile and their order list, reloading both from the server every
 * time the screen resumes. onResume starts two AsyncTasks that each POST the session key from
 * MyData.key. Their replies are parsed in onPostExecute on the UI thread. PersonageTask fills the
 * name, phone and amount views, loads the avatar, and copies profile fields into static MyData
 * fields. OrderReceivingTask builds a fresh GerenAdapter from the reply's "list" array. The two
 * tasks write to separate views, so the order in which they finish does not matter.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zm.bgssf.R;
import com.zm.bgssf.adapter.GerenAdapter;
import com.zm.bgssf.bean.GerenBean;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyURL;
import com.zm.bgssf.view.RoundedImageView;
import com.zm.bgssf.view.WholeListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GerenzhongxinActivity extends MyActivity implements View.OnClickListener {
	private TextView geren_tv_name;
	private TextView geren_tv_phone;
	private TextView geren_tv_fee;
	/**
	 * A WholeListView rather than a plain ListView; the adapter is attached only after the first
	 * successful order reply.
	 */
	private WholeListView geren_list;
	private GerenAdapter mGerenAdapter;
	private ArrayList<GerenBean> mArrayList;

	private RoundedImageView geren_rv_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenzhongxin);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.geren_tv_title).setOnClickListener(this);
		geren_tv_name = (TextView) findViewById(R.id.geren_tv_name);
		geren_tv_phone = (TextView) findViewById(R.id.geren_tv_phone);
		geren_tv_fee = (TextView) findViewById(R.id.geren_tv_fee);
		geren_list = (WholeListView) findViewById(R.id.geren_list);
		geren_rv_img=(RoundedImageView) findViewById(R.id.geren_rv_img);
		findViewById(R.id.geren_ll_ziliao).setOnClickListener(this);
		findViewById(R.id.geren_rl_shangmenfei).setOnClickListener(this);

		// Makes the list view non-focusable, so it does not take focus from the other views in the
		// layout.
		geren_list.setFocusable(false);
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but a click carries a single view id, so at most one branch
		// runs.
		if (v.getId() == R.id.geren_rl_shangmenfei) {
			startActivity(new Intent(GerenzhongxinActivity.this,
					WodeyueActivity.class));
		}
		if (v.getId() == R.id.geren_ll_ziliao) {
			startActivity(new Intent(GerenzhongxinActivity.this,
					GerenxinxiActivity.class));
		}
		if (v.getId() == R.id.geren_tv_title) {
			finish();
		}

	}

	public void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both tasks start here rather than in onCreate, so returning from WodeyueActivity or
		// GerenxinxiActivity refreshes the shown data.
		new PersonageTask().execute();
		new OrderReceivingTask().execute();
	}

	class OrderReceivingTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			// MyData.key is the value stored by the login task in HomeActivity or LoginActivity.
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			// Starts as "", so a failed request returns an empty string; that fails to parse as
			// JSON in onPostExecute and only prints a stack trace.
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(context,
						MyURL.order_receiving_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("个人中心订单列表>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					// Any code other than "200" leaves the current list untouched; a reply without
					// a "code" key throws and lands in the catch.
					if (obj.getString("code").equals("200")) {
						// A new adapter and list are built on each reply, so every resume replaces
						// the rows instead of appending to them.
						mGerenAdapter = new GerenAdapter(
								GerenzhongxinActivity.this);
						mArrayList = new ArrayList<GerenBean>();

						JSONObject date = obj.getJSONObject("date");
						JSONArray list = date.getJSONArray("list");

						// Each entry must carry all eight keys; one missing key throws
						// JSONException, which aborts the loop before the adapter is set.
						for (int i = 0; i < list.length(); i++) {
							JSONObject listDate = list.getJSONObject(i);

							GerenBean mBean = new GerenBean();
							mBean.setTime(listDate.getString("finnshed_time"));
							mBean.setMoney(listDate.getString("amount"));
							mBean.setZhuangtai(listDate.getString("wxstate"));
							mBean.setType(listDate.getString("type"));
							mBean.setName(listDate.getString("buyer_name"));
							mBean.setSite(listDate.getString("address"));
							mBean.setId(listDate.getString("order_id"));
							mBean.setPayType(listDate.getString("payment_code"));
							mArrayList.add(mBean);
						}
						// The rows are handed to the adapter before it is attached, so the list's
						// first layout already has the data.
						mGerenAdapter.upData(mArrayList);
						geren_list.setAdapter(mGerenAdapter);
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

	class PersonageTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(context,
						MyURL.personage_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("个人中心>>>>" + result);
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("code").equals("200")) {
						JSONObject date = obj.getJSONObject("date");

						geren_tv_name.setText(date
								.getString("member_name"));
						geren_tv_phone.setText(date
								.getString("member_mobile"));
						geren_tv_fee.setText(date.getString("amount"));
						// These static MyData fields are overwritten on every successful reply and
						// shared with any screen that reads MyData.
						MyData.Money = date.getString("amount");
						MyData.TRUENAME=date
								.getString("member_truename");
						MyData.NAME=date.getString("member_name");
						MyData.PHONENUMBER=date.getString("member_mobile");
						MyData.IMG=date.getString("member_avatar");
						MyData.CardNumber=date.getString("moneycard");
						MyData.Mobile = date
								.getString("member_mobile");
						// Backslashes are stripped from the avatar URL first, e.g. "a\/b.png"
						// becomes "a/b.png". The image is resized to 300x300, and the same
						// drawable serves as placeholder and error image.
						Picasso.with(GerenzhongxinActivity.this)
						.load(date.getString("member_avatar").replace("\\", ""))
						.resize(300, 300)
						.placeholder(R.mipmap.gr_name)
						.error(R.mipmap.gr_name)
						.into(geren_rv_img);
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
