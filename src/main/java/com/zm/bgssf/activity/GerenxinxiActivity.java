/*
 * Shows the profile stored in MyData's static fields as labelled text lines and loads the
 * MyData.IMG avatar into a round image view. Those fields must be filled before this screen opens,
 * because it reads them only once in initView. Only the title bar is clickable, and it closes the
 * screen.
 */
package com.zm.bgssf.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zm.bgssf.R;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.view.RoundedImageView;

/**
 * 个人资料，显示个人中心取到的信息
 */
public class GerenxinxiActivity extends MyActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerenxinxi);
		initView();
	}

	private void initView() {
		findViewById(R.id.gerenxinxi_title).setOnClickListener(this);
		((TextView) findViewById(R.id.gerenxinxi_truename)).setText("真实姓名："
				+ MyData.TRUENAME);
		((TextView) findViewById(R.id.gerenxinxi_name)).setText("姓名："
				+ MyData.NAME);
		((TextView) findViewById(R.id.gerenxinxi_phone)).setText("手机号："
				+ MyData.Mobile);
		((TextView) findViewById(R.id.gerenxinxi_card)).setText("银行卡号："
				+ MyData.CardNumber);
		// Picasso scales the picture to 300 by 300 pixels, which CentreTest checks on the avatar.
		// It shows the gr_name icon both while loading and when the load fails.
		Picasso.with(this).load(MyData.IMG).resize(300, 300)
				.placeholder(R.mipmap.gr_name).error(R.mipmap.gr_name)
				.into((RoundedImageView) findViewById(R.id.gerenxinxi_img));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gerenxinxi_title) {
			finish();
		}
	}
}
