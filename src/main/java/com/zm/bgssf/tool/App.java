/*
 * Starts the JPush SDK at process start and exposes the Application through a static field, which
 * is null until onCreate runs.
 */
package com.zm.bgssf.tool;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

public class App extends Application {

	public static App context;

	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.init(getApplicationContext());
		context = this;
	}

	/**
	 * Handlers receive msg as obj with what set to 1.
	 */
	public void sendHandleMsg(String msg, Handler mHandler) {
		Message message = new Message();
		message.what = 1;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	public static App getContext() {
		return context;
	}
}
