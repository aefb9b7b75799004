/*
 * Receives JPush broadcasts and acts only on custom messages. It passes the message text to the
 * order-taking fragment's handler through the application's sendHandleMsg.
 */
package com.zm.bgssf.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zm.bgssf.fragment.JiedanFragment;

/**
 * 接收推送的自定义消息（新订单），交给接单界面
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// When the fragment's static handler is null, the message is dropped and nothing is kept
		// for later.
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())
				&& JiedanFragment.mHandler != null) {
			App.getContext().sendHandleMsg(
					intent.getStringExtra(JPushInterface.EXTRA_MESSAGE),
					JiedanFragment.mHandler);
		}
	}
}
