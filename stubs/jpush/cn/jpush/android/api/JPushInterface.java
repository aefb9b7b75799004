// Stand-in for the JPush Android SDK's JPushInterface: the push server can't be had, so this
// keeps the device's registration id and push on/off state, and deliverCustomMessage plays the
// push service, handing a custom message to the app as the SDK's broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	private static String registrationId = "";
	private static boolean stopped;

	public static void init(Context context) {
		if (registrationId.isEmpty()) {
			// Made locally at random here; the real SDK gets the registration id from the JPush
			// server.
			registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
		}
	}

	public static String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void onResume(Context context) {
	}

	/**
	 * The push service's side: broadcasts a custom message to the app, as the SDK does, unless
	 * push is stopped or was never started. Returns whether it was sent.
	 */
	public static boolean deliverCustomMessage(Context context, String message) {
		if (stopped || registrationId.isEmpty()) {
			return false;
		}
		String pkg = context.getPackageName();
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).addCategory(pkg).setPackage(pkg);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent, pkg + ".permission.JPUSH_MESSAGE");
		return true;
	}
}
