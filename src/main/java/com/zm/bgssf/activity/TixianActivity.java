/*
 * Lets the user withdraw money: the available amount from MyData.Money is shown on open, and the
 * user either withdraws a typed amount or the whole shown balance. Both paths store the amount in
 * the money field and then start GetMoneyTask. That task posts the amount with MyData.key to the
 * withdrawal URL on a worker thread and shows the server's msg when the reply code is not 200.
 */
package com.zm.bgssf.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

public class TixianActivity extends MyActivity implements View.OnClickListener {

    private EditText tixian_et_money;
    private TextView tixian_tv_keyong;
    /**
     * Amount for the next request. It is written on the UI thread just before GetMoneyTask starts
     * and read by its doInBackground, so it must be set before execute() is called.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian);
        initView();
    }

    private void initView() {
        findViewById(R.id.tixian_tv_title).setOnClickListener(this);
        findViewById(R.id.tixian_tv_shuoming).setOnClickListener(this);
        tixian_et_money = (EditText) findViewById(R.id.tixian_et_money);
        tixian_tv_keyong = (TextView) findViewById(R.id.tixian_tv_keyong);
        // Set only here, so the available amount is not refreshed while this screen stays open,
        // and getMoneyAll sends the value as it was when the screen was created.
        tixian_tv_keyong.setText(MyData.Money);
        findViewById(R.id.tixian_tv_bufen).setOnClickListener(this);
        findViewById(R.id.tixian_tv_quanbu).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tixian_tv_title) {//返回
            finish();
        }

        if (v.getId() == R.id.tixian_tv_shuoming) {//提款说明

        }

        if (v.getId() == R.id.tixian_tv_bufen) {//提现金额（部分）
            // Only empty input is rejected here; any non-empty text, including text that is not a
            // number, is sent exactly as typed.
            if (TextUtils.isEmpty(tixian_et_money.getText())) {
                showToast("\u8bf7\u8f93\u5165\u63d0\u73b0\u91d1\u989d");
                return;
            } else {
                money = tixian_et_money.getText().toString();
                getMoney();
            }
        }

        if (v.getId() == R.id.tixian_tv_quanbu) {//提现全部
            getMoneyAll();
        }
    }

    private void getMoneyAll() {

        // Withdraw-all reuses the displayed balance text as the amount; for example, a view
        // showing 120.50 sends money=120.50.
        money = tixian_tv_keyong.getText().toString();
        new GetMoneyTask().execute();
    }

    private void getMoney() {
        new GetMoneyTask().execute();
    }


    class GetMoneyTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // 创建form表单
            ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
            arrayparams.add(new BasicNameValuePair("key", MyData.key));
            // The raw text from the input field or the balance view, sent without parsing or
            // formatting.
            arrayparams.add(new BasicNameValuePair("money", money));
            String result = "";
            try {
                // An exception is printed and leaves result as the empty string.
                result = HttpUtils.postByHttpClient(context,
                        MyURL.get_money_url, arrayparams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the request failed, result is null and the network error is shown.
            if (result != null && result.length() >= 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    System.out.println("\u83b7\u53d6\u9a8c\u8bc1\u7801obj>>>>" + obj);
                    // A 200 reply shows no message and keeps the screen open; only other codes
                    // show the server's msg.
                    if (!obj.getString("code").equals("200")) {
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
