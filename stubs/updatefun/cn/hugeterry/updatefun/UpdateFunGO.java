// Stand-in for updatefun's UpdateFunGO: its update server can't be had, so it finds no update
// and never shows a dialog or notification.
package cn.hugeterry.updatefun;

import android.content.Context;
import android.util.Log;

public class UpdateFunGO {

	public static void init(Context context) {
		Log.i("UpdateFunGO", "no update found");
	}

	public static void onResume(Context context) {
	}

	public static void onStop(Context context) {
	}
}
