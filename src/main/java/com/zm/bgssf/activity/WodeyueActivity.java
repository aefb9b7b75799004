/*
 * Shows the user's balance and a list of their orders, reloading both from the server each time
 * the screen resumes. Both tasks are started in onResume. PersonageTask writes the profile and
 * balance into the shared MyData fields and shows the balance. OrderReceivingTask parses date.list
 * into GerenBean items and hands them to the adapter. initData must run before the first onResume,
 * because OrderReceivingTask reuses the list and adapter that it creates. The withdraw button
 * opens TixianActivity, and the next onResume refreshes what is shown when the user comes back.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zm.bgssf.R;
import com.zm.bgssf.adapter.GerenAdapter;
import com.zm.bgssf.bean.GerenBean;
import com.zm.bgssf.https.HttpUtils;
import com.zm.bgssf.tool.MyActivity;
import com.zm.bgssf.tool.MyData;
import com.zm.bgssf.tool.MyURL;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额订单列表
 */
public class WodeyueActivity extends MyActivity implements View.OnClickListener {

    private TextView yue_yue;
    /**
     * Focus is turned off in initView. The adapter is attached only after the first successful
     * order load, so the list stays empty until then.
     */
    ListView yue_list;

    /**
     * Listview
     */
    private GerenAdapter mGerenAdapter  ;
    /**
     * Reused across reloads and cleared before each refill, so repeated resumes do not duplicate
     * rows.
     */
    private ArrayList<GerenBean> mArrayList ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wodeyue);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.yue_title).setOnClickListener(this);
        yue_yue = (TextView) findViewById(R.id.yue_yue);
        yue_list = (ListView) findViewById(R.id.yue_list);
        yue_list.setFocusable(false);
        findViewById(R.id.yue_tixian).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yue_title) {//返回
            finish();
        }

        if (v.getId() == R.id.yue_tixian) {//提现
            startActivity(new Intent(this, TixianActivity.class));
        }

    }

    public void initData() {
        // Created once for each activity instance; OrderReceivingTask fills it later through
        // upData.
        mGerenAdapter = new GerenAdapter(this);
        mArrayList = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are sent on every resume, so coming back from TixianActivity reloads the
        // balance and the orders.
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
            // 创建form表单
            ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
            arrayparams.add(new BasicNameValuePair("key", MyData.key));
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
            System.out.println("\u6211\u7684\u4f59\u989d\u8ba2\u5355\u5217\u8868>>>>"+result);
            if (result != null && result.length() >= 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A non-200 reply is ignored without any message, and the previous list stays
                    // on screen.
                    if (obj.getString("code").equals("200")) {
                        // The payload is under the key "date", and each element of its list
                        // becomes one GerenBean. A missing field throws JSONException, which is
                        // printed and stops the parse before upData, so the adapter keeps its
                        // previous data.
                        JSONArray list = obj.getJSONObject("date").getJSONArray("list");
                        // 每次onResume都会重新加载，先清空旧数据
                        mArrayList.clear();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject listDate = list.getJSONObject(i);
                            GerenBean mBean = new GerenBean();
                            // Server field names are mapped as sent; for example, finnshed_time
                            // goes to setTime and wxstate goes to setZhuangtai.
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
                        mGerenAdapter.upData(mArrayList);
                        // setAdapter is called again after every successful load, re-attaching the
                        // same adapter instance.
                        yue_list.setAdapter(mGerenAdapter);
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
            // 创建form表单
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
            System.out.println("\u6211\u7684\u4f59\u989d\u6570\u636e>>>>"+result);
            if (result != null && result.length() >= 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a 200 reply updates MyData and the balance view; any other code leaves
                    // both unchanged without a message.
                    if (obj.getString("code").equals("200")) {
                        JSONObject date = obj.getJSONObject("date");

                        // These shared MyData fields are overwritten for other screens too, for
                        // example the phone shown by ShezhiActivity. PHONENUMBER and Mobile both
                        // come from member_mobile.
                        MyData.TRUENAME = date.getString("member_truename");
                        MyData.NAME = date.getString("member_name");
                        MyData.PHONENUMBER = date.getString("member_mobile");
                        MyData.IMG =  date.getString("member_avatar");
                        MyData.CardNumber =  date.getString("moneycard");
                        MyData.Mobile =  date.getString("member_mobile");
                        MyData.Money =  date.getString("amount");
                        // The balance is shown as the raw amount string, the same value
                        // TixianActivity later displays as the available amount.
                        yue_yue.setText(MyData.Money);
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
