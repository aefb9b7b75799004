/*
 * A popup that shows a message at the centre of the activity that created it. The background is
 * set to the popup_success or popup_failure colour depending on the flag. Build it with an
 * Activity, then call show.
 */
package com.zm.bgssf.tool;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.bgssf.R;

/**
 * 提示窗口，显示在当前界面中间；success 决定成功或失败的颜色
 */
public class MyPopupWindow extends PopupWindow {
	private Activity activity;

	public MyPopupWindow(Context context, boolean success, String msg) {
		// Both sizes wrap the content, so the popup is as large as its message.
		super(LayoutInflater.from(context).inflate(R.layout.popup_window, null),
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The context must be an Activity, because show needs its window's decor view; any other
		// context fails this cast.
		activity = (Activity) context;
		TextView popup_text = (TextView) getContentView().findViewById(R.id.popup_text);
		popup_text.setText(msg);
		popup_text.setBackgroundResource(success ? R.color.popup_success
				: R.color.popup_failure);
	}

	public void show() {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
