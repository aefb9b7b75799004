/*
 * Lists orders as rows showing name, location, type, phone, an optional tip and either a real-time
 * or booked label, each with accept and refuse buttons. Refuse drops the row locally by position.
 * Accept calls jiedan, which stores the position in itemid and starts JiedanTask; the task's field
 * initializer turns that position into a bean before posting MyData.key and the order id. On
 * reply, a "200" code goes to deleteItem, another code shows the server message and drops the row,
 * and a null reply shows the network error toast; these toasts need the context to be a
 * MyActivity.
 */
package com.zm.bgssf.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zm.bgssf.R;
import com.zm.bgssf.activity.ChufaActivity;
import com.zm.bgssf.bean.DingdanBean;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DingdanAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mLayoutInflater;
	private ArrayList<DingdanBean> mArrayList;
	/**
	 * Position passed from jiedan to the next JiedanTask; it is read only while that task is being
	 * constructed.
	 */
	private int itemid;
	
	public DingdanAdapter(Context context) {
		this.context = context;
		this.mArrayList = new ArrayList<>();
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position rather than the bean, as getItemId does.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup parent) {
		// A row is inflated only when no recycled view is given, and its TextViews are cached in a
		// MyView tag so later binds skip findViewById.
		if(view==null){
			view = mLayoutInflater.inflate(R.layout.item_dingdanxiangqing, null);
			MyView myView = new MyView();

			myView.item_jiedan_name = (TextView) view.findViewById(R.id.item_jiedan_name);
			myView.item_jiedan_weizhi = (TextView) view.findViewById(R.id.item_jiedan_weizhi);
			myView.item_jiedan_leixing = (TextView) view.findViewById(R.id.item_jiedan_leixing);
			myView.item_jiedan_phone = (TextView) view.findViewById(R.id.item_jiedan_phone);
			myView.item_jiedan_xiaofei = (TextView) view.findViewById(R.id.item_jiedan_xiaofei);
			myView.item_jiedan_jiedan = (TextView) view.findViewById(R.id.item_jiedan_jiedan);
			myView.item_jiedan_jujue = (TextView) view.findViewById(R.id.item_jiedan_jujue);
			myView.item_jiedan_title = (TextView) view.findViewById(R.id.item_jiedan_title);
			myView.item_jiedan_time = (TextView) view.findViewById(R.id.item_jiedan_time);
			view.setTag(myView);
		}
		final MyView myView = (MyView) view.getTag();
		final DingdanBean mBean = mArrayList.get(i);
		myView.item_jiedan_name.setText(mBean.getName());
		myView.item_jiedan_weizhi.setText(mBean.getWeizhi());
		myView.item_jiedan_leixing.setText(mBean.getLeixing());
		myView.item_jiedan_phone.setText(mBean.getPhone());

		// A tip of "0" hides the label; any other value shows e.g. "小费5元" for "5". The label is
		// made visible again because a recycled row may have hidden it.
		if (mBean.getXiaofei().equals("0")) {
			myView.item_jiedan_xiaofei.setVisibility(View.GONE);
		}else{
			myView.item_jiedan_xiaofei.setText("小费"+mBean.getXiaofei()+"元");
			myView.item_jiedan_xiaofei.setVisibility(View.VISIBLE);
		}
		// Listeners are reset on every bind so a recycled row acts on its current position i.
		// Refusing only removes the row from the list and sends nothing to the server.
		myView.item_jiedan_jujue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteItems(i);			}
		});
		myView.item_jiedan_jiedan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("-------接单------");
				jiedan(i);
			}
		});
		// Yuyue "0" marks a real-time order with no start time; "1" marks a booking and shows its
		// start time.
		if (mBean.getYuyue().equals("0")) {
			myView.item_jiedan_title.setText("实时订单");
			myView.item_jiedan_time.setVisibility(View.GONE);
		}
		if (mBean.getYuyue().equals("1")) {
			myView.item_jiedan_title.setText("预约订单");
			myView.item_jiedan_time.setVisibility(View.VISIBLE);
			myView.item_jiedan_time.setText("开始时间："+mBean.getTime());
		}
		return view;
	}

	/**
	 * Called after a successful accept: a real-time order ("0") opens ChufaActivity with the id,
	 * address and phone of the accepted row; a booked order only shows a toast. The row is removed
	 * either way.
	 */
	private void deleteItem(DingdanBean bean){
		if (bean.getYuyue().equals("0")) {
			Intent intent = new Intent(context,ChufaActivity.class);
			intent.putExtra("id", bean.getId());
			intent.putExtra("dizhi", bean.getWeizhi());
			intent.putExtra("phone", bean.getPhone());
			context.startActivity(intent);
		}else{
			Toast.makeText(context, "接单成功，请合理安排时间", Toast.LENGTH_LONG).show();
		}
		mArrayList.remove(bean);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes by position and redraws, so later rows shift up one and are rebound with their new
	 * positions.
	 */
	private void deleteItems(int i){
		mArrayList.remove(i);
		notifyDataSetChanged();
		}
	
	/**
	 * Keeps the caller's list object itself, so removals made here also change that list.
	 */
	public void upData(ArrayList<DingdanBean> mArrayList){
		this.mArrayList=mArrayList;
		notifyDataSetChanged();
	}
	
	
	class MyView{
		TextView item_jiedan_name,item_jiedan_weizhi,item_jiedan_leixing,item_jiedan_phone,item_jiedan_xiaofei,item_jiedan_jujue,item_jiedan_jiedan,item_jiedan_title,item_jiedan_time;
	}
	
	/**
	 * Hands the row's position to the task, which takes that row's bean as it starts, so a later
	 * accept or refusal before the reply doesn't change which row the reply acts on.
	 */
	private void jiedan(int i) {
		this.itemid = i;
		new JiedanTask().execute();
	}
	
	class JiedanTask extends  AsyncTask<String, String, String>{
		/**
		 * Evaluated inside jiedan right after itemid is set, which is what ties this task to the
		 * tapped row.
		 */
		private DingdanBean bean = mArrayList.get(itemid);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			ArrayList<NameValuePair> arrayparams=new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("key", MyData.key));
			arrayparams.add(new BasicNameValuePair("order_id", bean.getId()));
			
			// If the call throws, the empty string fails to parse below and is only logged.
			String result = "";
			try {
				result = HttpUtils.postByHttpClient(context,MyURL.receiving_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			System.out.println("接单>>>>"+result);
			if(result!=null&&result.length()>=0){
				try {
					JSONObject json = new JSONObject(result);
					// On any other code the order is still removed, after the server's message is
					// shown.
					if(json.getString("code").equals("200")){
						deleteItem(bean);
					}else{
						((MyActivity)context).showToast(json.getString("msg"));
						mArrayList.remove(bean);
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				((MyActivity)context).showToast(context.getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}
	}
	
}
