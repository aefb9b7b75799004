/*
 * Idle screen shown while the worker is not taking orders. Each onCreateView starts AfficheTask,
 * which posts an empty parameter list to MyURL.affiche_url in the background and, on the UI
 * thread, shows the response's date field when its code is "200". onResume stops JPush delivery,
 * and the button asks HomeActivity to switch back to taking orders.
 */
package com.zm.bgssf.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zm.bgssf.R;
import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XiuxiFragment extends Fragment {
	private View view;
	private MyActivity myActivity;
	private TextView xiuxi_gonggao;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		myActivity = (MyActivity) getActivity();
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_xiuxi, null);
			initView();
		}
		// Called outside the null check, so the announcement is fetched again every time the view
		// is created, even when the inflated view is reused.
		initData();
		return view;
	}

	/**
	 * 填充数据
	 */
	private void initData() {
		new AfficheTask().execute();
	}

	private void initView() {
		view.findViewById(R.id.xiuxi_anniu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goJieDan();
					}
				});
		xiuxi_gonggao = (TextView) view.findViewById(R.id.xiuxi_gonggao);
	}
	

	/**
	 * 跳转到接单界面
	 */
	private void goJieDan() {
		((HomeActivity) getActivity()).goJieDan();
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.stopPush(getActivity().getApplicationContext()); // 休息中，停止接收推送
	}

	/**
	 * 获取公告信息
	 */
	class AfficheTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
			// Starting from an empty string means a request that throws returns "" rather than
			// null.
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(myActivity,
						MyURL.affiche_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("公告信息>>>>" + result);
			// An empty result from a failed request enters this branch and fails in the JSONObject
			// parse, so it is only logged; the toast runs only for a null result.
			if (result != null && result.length() >= 0) {
				try {
					JSONObject obj = new JSONObject(result);
					// Any other code leaves the previous announcement text on screen.
					if (obj.getString("code").equals("200")) {
						// The announcement text is read from the date key of the response.
						xiuxi_gonggao.setText(obj.getString("date"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				myActivity.showToast(myActivity.getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}
	}
}
