/*
 * Binds order history rows showing a formatted time, address, door fee, type, name and a payment
 * icon. The list is replaced wholesale through upData.
 */
package com.zm.bgssf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.bgssf.R;
import com.zm.bgssf.bean.GerenBean;
import com.zm.bgssf.tool.DateUtils;

import java.util.ArrayList;

public class GerenAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<GerenBean> mArrayList;
	private LayoutInflater mLayoutInflater;
	
	public GerenAdapter(Context context) {
		this.context = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mArrayList = new ArrayList<>();
	}
	
	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position, not the bean.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		if(view==null){
			// Row views are cached in a MyView tag on first inflation and reused for recycled
			// rows.
			view = mLayoutInflater.inflate(R.layout.item_geren, null);
			MyView myView = new MyView();
			
			myView.item_geren_time = (TextView) view.findViewById(R.id.item_geren_time);
			myView.item_geren_fee = (TextView) view.findViewById(R.id.item_geren_fee);
			myView.item_geren_zhuangtai = (ImageView) view.findViewById(R.id.item_geren_zhuangtai);
			myView.item_geren_dizhi = (TextView) view.findViewById(R.id.item_geren_dizhi);
			myView.item_geren_name = (TextView) view.findViewById(R.id.item_geren_name);
			myView.item_geren_leixing = (TextView) view.findViewById(R.id.item_geren_leixing);
			view.setTag(myView);
		}
		MyView myView = (MyView) view.getTag();
		GerenBean mBean = mArrayList.get(i);
		// If formatting the time throws, the exception is swallowed and the time view keeps
		// whatever text it held, while the remaining fields are still set.
		try {
			myView.item_geren_time.setText(formatTime(mBean.getTime()));
		} catch (Exception e) {
		}
		myView.item_geren_dizhi.setText(mBean.getSite());
		// Money is shown between fixed labels, e.g. "30" becomes "上门费：30元".
		myView.item_geren_fee.setText("上门费："+mBean.getMoney()+"元");
		myView.item_geren_leixing.setText(mBean.getType());
		myView.item_geren_name.setText(mBean.getName());
		// Only a pay type of exactly "offline" gets the gz_xianxia icon; every other value,
		// including a different case, gets gz_kuang.
		if (mBean.getPayType().equals("offline")) {
			myView.item_geren_zhuangtai.setImageResource(R.mipmap.gz_xianxia);
		}else{
			myView.item_geren_zhuangtai.setImageResource(R.mipmap.gz_kuang);
		}
		return view;
	}
	
	private String formatTime(String time){
		return DateUtils.getStrTime(time);
	}
	
	class MyView{
		TextView item_geren_time,item_geren_fee,item_geren_dizhi,item_geren_name,item_geren_leixing;
		ImageView item_geren_zhuangtai;
	}
	
	/**
	 * Shows the given list in place of the current one, so a reload shows each row once.
	 */
	public void upData(ArrayList<GerenBean> mArrayList){
		this.mArrayList = mArrayList;
		notifyDataSetChanged();
	}

}
