/*
 * Collects a new account's password, confirmation, name, phone, ID number, bank card and optional
 * QQ, then checks them locally and posts them in the background. The finish button copies every
 * EditText into the string fields, and geshihua decides whether RegisterTask starts. RegisterTask
 * reads those same fields off the UI thread, so they must be filled before execute is called. The
 * server's msg is always shown as a toast, and a code of "200" also starts a three-second
 * countdown that closes the screen.
 */
package com.zm.bgssf.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zm.bgssf.R;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/****
 *
 * 
 *注册界面
 *
 *
 */
public class ZhucexinxiActivity extends MyActivity{
	private EditText zhucexinxi_mima,zhucexinxi_queren,zhucexinxi_xingming,zhucexinxi_dianhua,zhucexinxi_shenfen,zhucexinxi_yinhang,zhucexinxi_qq;
	/**
	 * Snapshot of the inputs taken on each finish click; RegisterTask builds its request from
	 * these fields, not from the views.
	 */
	String mima,queren,xingming,dianhua,shenfen,yinhang,qq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhucexinxi);
		initView();
	}
	
	private void initView() {
		findViewById(R.id.zhucexinxi_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zhucexinxi_mima = (EditText) findViewById(R.id.zhucexinxi_mima);
		zhucexinxi_queren = (EditText) findViewById(R.id.zhucexinxi_queren);
		zhucexinxi_xingming = (EditText) findViewById(R.id.zhucexinxi_xingming);
		zhucexinxi_dianhua = (EditText) findViewById(R.id.zhucexinxi_dianhua);
		zhucexinxi_shenfen = (EditText) findViewById(R.id.zhucexinxi_shenfen);
		zhucexinxi_yinhang = (EditText) findViewById(R.id.zhucexinxi_yinhang);
		zhucexinxi_qq = (EditText) findViewById(R.id.zhucexinxi_qq);
		findViewById(R.id.zhucexinxi_wancheng).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mima = zhucexinxi_mima.getText().toString();
				queren = zhucexinxi_queren.getText().toString();
				xingming = zhucexinxi_xingming.getText().toString();
				dianhua = zhucexinxi_dianhua.getText().toString();
				shenfen = zhucexinxi_shenfen.getText().toString();
				yinhang = zhucexinxi_yinhang.getText().toString();
				qq = zhucexinxi_qq.getText().toString();
				wanchengzhuce(mima,queren,xingming,dianhua,shenfen,yinhang,qq);
			}
		});
		// The phone number comes from the "phonenumber" extra, and removing the key listener stops
		// keyboard edits, so the number sent is the one passed in by the launching screen.
		zhucexinxi_dianhua.setText(getIntent().getStringExtra("phonenumber"));
		zhucexinxi_dianhua.setKeyListener(null);
	}
	
	private void wanchengzhuce(String mima, String queren, String xingming,String dianhua, String shenfen, String yinhang, String qq) {
		// Only a passing check starts a request; a failed check has already shown its own toast.
		if (geshihua(mima,queren,xingming,dianhua,shenfen,yinhang,qq)) {
			new RegisterTask().execute();
		}
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so each attempt shows one toast:
	 * empty password, mismatched confirmation, empty name, phone not 11 characters, empty ID
	 * number, empty bank card. For example, "1380013800" has 10 characters and fails the phone
	 * check. QQ is never checked.
	 */
	private boolean geshihua(String mima, String queren, String xingming,String dianhua, String shenfen, String yinhang, String qq) {
		boolean isok = true;
		if (TextUtils.isEmpty(mima)) {
			showToast("密码不能为空");
			isok = false;
		}else{
			if (!mima.equals(queren)) {
				showToast("两次密码不一致");
				isok = false;
			}else{
				if (TextUtils.isEmpty(xingming)) {
					showToast("请输入姓名");
					isok = false;
				}else{
					if (TextUtils.isEmpty(dianhua)||dianhua.length()!=11) {
						showToast("请输入正确的电话号码");
						isok = false;
					}else{
						if (TextUtils.isEmpty(shenfen)) {
							showToast("请输入身份证号");
							isok = false;
						}else{
							if (TextUtils.isEmpty(yinhang)) {
								showToast("请输入银行卡号");
								isok = false;
							}
						}
						
					}
				}
			}
		}
		return isok;
	}
	

	class RegisterTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {
			ArrayList<NameValuePair> arrayparams=new ArrayList<NameValuePair>();
			arrayparams.add(new BasicNameValuePair("member_name", xingming));//姓名
			arrayparams.add(new BasicNameValuePair("password", mima));//密码
			arrayparams.add(new BasicNameValuePair("repassword", queren));//确认密码
			arrayparams.add(new BasicNameValuePair("member_mobile", dianhua));//电话号
			arrayparams.add(new BasicNameValuePair("moneycard", yinhang));//银行卡号
			arrayparams.add(new BasicNameValuePair("card", shenfen));//身份证号
			// QQ is added only when something was typed, so an empty value is not sent.
			if (!TextUtils.isEmpty(qq)) {
				arrayparams.add(new BasicNameValuePair("menber_qq", qq));//qq号可不填
			}
			// If the call throws, the empty string is returned; onPostExecute then fails to parse
			// it and only logs the JSONException, so no toast appears.
			String result = "";
			try {
				// On a network error this returns null, which onPostExecute shows as a network
				// error.
				result = HttpUtils.postByHttpClient(context,MyURL.register_url, arrayparams);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result!=null&&result.length()>=0){
				try {
					JSONObject json = new JSONObject(result);
					System.out.println("注册>>>>"+json);
					// Only "200" starts the countdown; any other code leaves the form open for
					// correction and a retry.
					if(json.getString("code").equals("200")){
						timer.start();
					}
					showToast(json.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showToast(getString(R.string.httpError));
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Runs 3000 ms with a tick every 1000 ms; each tick shows whole seconds left by integer
	 * division, e.g. 2000/1000 gives 2, and onFinish closes the screen.
	 */
	CountDownTimer timer = new CountDownTimer(3000, 1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			showToast("注册成功！"+millisUntilFinished/1000+"秒后跳转登录界面");
		}
		
		@Override
		public void onFinish() {
			finish();
		}
	};
}
