/*
 * Shows a repair order in progress: the address and phone from the launch intent are displayed,
 * the map follows the activity lifecycle, and a single high-accuracy location fix centres the map
 * and places a marker at the device position. The back key is blocked while the screen is open.
 * The finish-repair button runs WeixiuTask, which posts the order id from the intent extra "id".
 * On a 200 reply the same id, address and phone extras are passed to WeixiuwanchengActivity and
 * this screen finishes; other codes show the server's msg. JPush delivery is stopped when the
 * screen is created.
 */
package com.zm.bgssf.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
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

public class WeixiuingActivity extends MyActivity implements View.OnClickListener {

    /**
     * Assigned in initView and passed every lifecycle callback below; each mMapView call depends
     * on initView having already run.
     */
    MapView mMapView = null;
    private AMap aMap;
    /**
     * Latest position fix, written by the location listener just before it moves the camera and
     * adds the marker.
     */
    private double lat;
    private double lon;
    private TextView weixiu_dizhi;
    private TextView weixiu_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixiuing);
        initView();
        // Stops JPush for the application context, not just this screen, and nothing in this class
        // starts it again.
        JPushInterface.stopPush(getApplicationContext());
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        // getMap is called only after mMapView.onCreate, and initDingwei runs after aMap is set,
        // because the location listener draws on aMap when a fix arrives.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        initDingwei();
    }


    private void initView() {

        mMapView = (MapView) findViewById(R.id.weixiuing_map);
        findViewById(R.id.zhengzaiweixiu).setOnClickListener(this);
        weixiu_dizhi = (TextView) findViewById(R.id.weixiu_dizhi);
        weixiu_phone = (TextView) findViewById(R.id.weixiu_phone);

        findViewById(R.id.weixiu_bohao).setOnClickListener(this);

        // Both values come straight from the launch intent and are later passed unchanged to the
        // completion screen.
        weixiu_dizhi.setText(getIntent().getStringExtra("dizhi"));
        weixiu_phone.setText(getIntent().getStringExtra("phone"));

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.zhengzaiweixiu) {//正在维修（维修完成）
            goWeixiuwancheng();
        }
    }
    private void goWeixiuwancheng() {
        new WeixiuTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        // mClient is created by initDingwei during onCreate, so it is non-null here; this shuts
        // down that location client together with the map.
        mClient.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    // 声明AMapLocationClient类对象
    public AMapLocationClient mClient = null;
    // 声明AMapLocationClientOption对象
    public AMapLocationClientOption mOption = null;
    //声明定位回调监听器
    public AMapLocationListener mListener = new AMapLocationListener() {

        // Error code 0 means a successful fix. Any other code is only logged, and the camera is
        // left where it was with no marker added.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功，移动地图并标记当前位置
                    lat = amapLocation.getLatitude();
                    lon = amapLocation.getLongitude();
                    Log.v("pcw", "lat : " + lat + " lon : " + lon);
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 19));
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(lat, lon));
                    options.title("\u5f53\u524d\u4f4d\u7f6e");
                    options.visible(true);
                    // The marker icon is decoded again from the location_marker resource on each
                    // successful fix.
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker));
                    options.icon(bitmapDescriptor);
                    // Each successful fix adds a new marker without removing earlier ones; with
                    // the one-shot option set in initDingwei this normally gives a single marker.
                    aMap.addMarker(options);

                } else {
                    //显示错误信息，ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());

                }
            }
        }
    };

    /**
     * Must be called after aMap is assigned, because mListener draws on it. It sets up a one-shot,
     * high-accuracy request that also returns an address, rejects mock locations and forces a WiFi
     * scan, then starts the request.
     */
    public void initDingwei() {//定位
        // 初始化定位
        mClient = new AMapLocationClient(getApplicationContext());
        // 设置定位回调监听
        mClient.setLocationListener(mListener);
        // 初始化AMapLocationClientOption对象
        mOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置为true，表示返回的定位信息会有地址描述
        mOption.setNeedAddress(true);

        //设置只定位一次
        mOption.setOnceLocation(true);
        //获取上次的定位结果的同时会发起一次新的定位，规避首次定位时长
        if (!mOption.isOnceLocationLatest()) {
            mOption.setOnceLocationLatest(true);
        }


        //设置强制刷新WIFI
        mOption.setWifiActiveScan(true);
        //不允许模拟位置
        mOption.setMockEnable(false);
        // 设置定位间隔,单位毫秒
        mOption.setInterval(2000);

        // 给定位客户端对象设置定位参数
        mClient.setLocationOption(mOption);
        // 启动定位
        mClient.startLocation();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the user stays on this screen and sees a toast;
        // every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showToast("\u8ba2\u5355\u5df2\u7ecf\u5f00\u59cb\u4e86\uff0c\u4e0d\u80fd\u8fd4\u56de\u54e6\uff01");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    class WeixiuTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // 创建form表单
            ArrayList<NameValuePair> arrayparams = new ArrayList<NameValuePair>();
            arrayparams.add(new BasicNameValuePair("key", MyData.key));
            // The order id is read from the launch intent on the worker thread; if the extra is
            // missing, getStringExtra returns null and that null is sent as the value.
            arrayparams.add(new BasicNameValuePair("order_id",  getIntent().getStringExtra("id")));
            String result = "";
            try {
                // Exceptions are printed and leave result as the empty string.
                result = HttpUtils.postByHttpClient(context,
                        MyURL.weixiuzhong_url, arrayparams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("\u7ef4\u4fee\u4e2d>>>>"+result);
            if (result != null && result.length() >= 0) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a 200 reply moves on to the completion screen, and all three extras are
                    // copied so that screen receives the same order.
                    if (obj.getString("code").equals("200")) {
                        Intent intent = new Intent(context, WeixiuwanchengActivity.class);
                        intent.putExtra("id",getIntent().getStringExtra("id"));
                        intent.putExtra("dizhi",getIntent().getStringExtra("dizhi"));
                        intent.putExtra("phone",getIntent().getStringExtra("phone"));
                        context.startActivity(intent);
                        // Finishing removes this screen from the back stack, so pressing back on
                        // the completion screen does not return here.
                        finish();
                    } else {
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
