/*
 * Shows a growing list of incoming orders while the worker is taking orders. A public static
 * Handler, rebuilt in each onCreateView, receives messages with what 1 whose obj is a JSON string.
 * For yuyue 0 and 1 it appends a DingdanBean to mArrayList, hands the whole list to the adapter
 * and scrolls to the last row. For yuyue 2 it opens ChufaActivity straight away instead of listing
 * the order. onResume resumes JPush delivery, and the button hands control back to HomeActivity so
 * it can switch to the idle screen.
 */
package com.zm.bgssf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.zm.bgssf.R;
import com.zm.bgssf.activity.ChufaActivity;
import com.zm.bgssf.activity.HomeActivity;
import com.zm.bgssf.adapter.DingdanAdapter;
import com.zm.bgssf.bean.DingdanBean;
import com.zm.bgssf.tool.MyActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JiedanFragment extends Fragment {
	private View view;
	private MyActivity myActivity;
	private ListView jiedan_list;
	private ArrayList<DingdanBean> mArrayList;
	private DingdanAdapter mAdapter;
	/**
	 * Whatever posts here must use what 1 and put the order JSON in obj; other what values are
	 * ignored. It is reassigned on every onCreateView, so it always points at the most recently
	 * created handler.
	 */
	public static Handler mHandler; // 用于接收新订单的handler

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		myActivity = (MyActivity) getActivity();
		// The view, list and adapter are created only once, so orders already received survive a
		// later onCreateView on the same fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_jiedan, null);
			initView();
			mArrayList = new ArrayList<DingdanBean>();
			mAdapter = new DingdanAdapter(getActivity());
			jiedan_list.setAdapter(mAdapter);
		}
		// Built outside the null check, so a new handler replaces the static one each time, but it
		// still works on the same cached mArrayList, adapter and list view.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						// A malformed string or any missing key throws JSONException, which skips
						// the rest of this message, so that order is dropped.
						JSONObject object = new JSONObject(msg.obj.toString());
						if (object.getInt("yuyue")==0) {
							// 实时订单
							DingdanBean bean = new DingdanBean();
							bean.setName(object.getString("name"));
							bean.setWeizhi(object.getString("address"));
							bean.setLeixing(object.getString("type"));
							bean.setPhone(object.getString("tel"));
							bean.setXiaofei(object.getString("scost"));
							bean.setId(object.getString("order_id"));
							bean.setYuyue(object.getString("yuyue"));
							mArrayList.add(bean);
							// The whole list is passed each time rather than only the new order.
							mAdapter.upData(mArrayList);
							
							// 滚动到列表底部
							jiedan_list.setSelection(mArrayList.size() - 1);
						}
						// Same as the case above, plus the apptime key; if apptime is missing the
						// exception drops the whole order.
						if (object.getInt("yuyue")==1) {
							//预约订单
							DingdanBean bean = new DingdanBean();
							bean.setName(object.getString("name"));
							bean.setWeizhi(object.getString("address"));
							bean.setLeixing(object.getString("type"));
							bean.setPhone(object.getString("tel"));
							bean.setXiaofei(object.getString("scost"));
							bean.setId(object.getString("order_id"));
							bean.setYuyue(object.getString("yuyue"));
							bean.setTime(object.getString("apptime"));
							mArrayList.add(bean);
							mAdapter.upData(mArrayList);
							
							// 滚动到列表底部
							jiedan_list.setSelection(mArrayList.size() - 1);
						}
						// The order is not added to the list, and the new screen gets only the id,
						// address and phone.
						if (object.getInt("yuyue")==2) {
							//紧急工单
							Intent intent = new Intent(getActivity(),
									ChufaActivity.class);
							intent.putExtra("id", object.getString("order_id"));
							intent.putExtra("dizhi", object.getString("address"));
							intent.putExtra("phone", object.getString("tel"));
							startActivity(intent);
						}
						
					} catch (JSONException e) {
						// The failure is only logged, and the user sees nothing.
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}
		};
		return view;
	}

	private void initView() {
		jiedan_list = (ListView) view.findViewById(R.id.jiedan_list);
		view.findViewById(R.id.jiedan_anniu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						goXiuXi();
					}
				});
	}


	/**
	 * 跳转到空闲界面
	 */
	private void goXiuXi() {
		((HomeActivity) getActivity()).goXiuXi();
	}

	/**
	 * This pairs with XiuxiFragment.onResume, which stops push, so whichever of the two screens is
	 * showing decides whether pushed orders arrive.
	 */
	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.resumePush(getActivity().getApplicationContext()); // 开启接单，继续接收广播
	}
}
