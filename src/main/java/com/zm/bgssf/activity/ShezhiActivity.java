/*
 * Shows the settings screen: taps open the change-password or change-phone screens, close the
 * screen, or log out, and the phone row is reread from MyData.PHONENUMBER on every resume so a
 * number changed elsewhere appears on return. Logging out starts QuitTask, which posts the phone
 * number and key on a worker thread. Meanwhile the UI thread at once clears the "user"
 * preferences, opens LoginActivity and finishes both the home screen and this one. The server
 * reply arrives later and produces a toast only when its code is not 200.
 */
package com.zm.bgssf.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 设置界面，并实现退出登陆功能
 */


public class ShezhiActivity extends MyActivity implements View.OnClickListener {

    /**
     * Assigned only in quit(); it holds the "user" preference file that is wiped on logout.
     */
    private SharedPreferences mSharedPreferences;
    private TextView shezhi_dianhua;
    private TextView shezhi_banben;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shezhi);
        initView();
    }

    private void initView() {
        findViewById(R.id.shezhi_title).setOnClickListener(this);
        findViewById(R.id.shezhi_gaimi).setOnClickListener(this);
        findViewById(R.id.shezhi_gaishouji).setOnClickListener(this);
        findViewById(R.id.shezhi_gengxin).setOnClickListener(this);
        findViewById(R.id.shezhi_guanyu).setOnClickListener(this);
        findViewById(R.id.shezhi_tuichu).setOnClickListener(this);

        shezhi_dianhua = (TextView) findViewById(R.id.shezhi_dianhua);
        shezhi_banben = (TextView) findViewById(R.id.shezhi_banben);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume rather than onCreate so the value is reread each time the screen returns
        // to the front, for example after XiugaiPhoneNumberActivity closes.
        shezhi_dianhua.setText(MyData.PHONENUMBER);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.shezhi_title) {// 返回
            finish();
        }

        if (v.getId() == R.id.shezhi_gaimi) {// 修改密码
            startActivity(new Intent(this,XiugaimimaActivity.class));
        }

        if (v.getId() == R.id.shezhi_gaishouji) {// 修改手机号码
            startActivity(new Intent(this,XiugaiPhoneNumberActivity.class));
        }

        if (v.getId() == R.id.shezhi_gengxin) {// 检查更新

        }

        if (v.getId() == R.id.shezhi_guanyu) {// 关于

        }

        if (v.getId() == R.id.shezhi_tuichu) {// 退出登陆
            quit();
        }

    }
    private void quit() {
        // The request is queued before any local state is touched. It reads MyData.PHONENUMBER and
        // MyData.key when it runs on its worker thread, and this method does not clear those
        // fields.
        new QuitTask().execute();
        mSharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the stored login is removed before LoginActivity is
        // started.
        mSharedPreferences.edit().clear().commit();
        startActivity(new Intent(this,LoginActivity.class));
        // Finishes the home screen through its static reference so it is not left behind the login
        // screen; that reference is dereferenced directly, so it must be set.
        HomeActivity.homeActivity.finish();
        finish();
    }


    /**
     * Posts the phone number and key to quit_url. A non-200 code shows the server's msg, and a
     * network failure shows the network error.
     */
    class QuitTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // 创建form表单
            ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
            // 用户名
            arrayparams.add(new BasicNameValuePair("username", MyData.PHONENUMBER));
            arrayparams.add(new BasicNameValuePair("key", MyData.key));
            String result = "";
            try {
                // Any exception is printed and leaves result as the empty string assigned above.
                result = HttpUtils.postByHttpClient(context,
                        MyURL.quit_url, arrayparams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("\u9000\u51fa\u767b\u5f55>>>>"+result);
            if (result != null && result.length() >= 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a non-200 code gives feedback. A 200 reply shows nothing, because
                    // quit() has already moved the user to the login screen.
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
