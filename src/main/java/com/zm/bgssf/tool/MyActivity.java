/*
 * Base activity that gives subclasses a translucent status bar, a toast helper that replaces the
 * previous toast, and one loading dialog at a time, built from a builder made in onCreate.
 */
package com.zm.bgssf.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import com.zm.bgssf.R;

public class MyActivity extends FragmentActivity{
	protected AlertDialog.Builder builder;
	protected Dialog dialog=null;
	protected Context context;
	private LayoutInflater mLayoutInflater;
	protected Activity activity;
	/**
	 * Static, so one toast is shared by every activity; showToast cancels whichever one is current
	 * before showing the next.
	 */
	public static Toast mToast = null;
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		context=this;
		activity=this;
		mLayoutInflater = LayoutInflater.from(this);
		init();
	}

	private void init() {
		builder = new AlertDialog.Builder(this);
	}

	public void showloading() {
		// Closes the previous dialog first so only the newest stays on screen; outside touches
		// then cannot close it.
		if (dialog!=null) {
			dialog.dismiss();
		}
		// a view has one parent: each dialog gets its own loading view
		builder.setView(mLayoutInflater.inflate(R.layout.loading, null));
		dialog = builder.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	public void dismissloading() {

		// There is no null check, so showloading must have run on this activity first.
		dialog.dismiss();
	}
	public void showToast(String content) {
		if (mToast != null) {
			mToast.cancel();
		}
		// The application context keeps the toast from holding on to this activity.
		mToast = Toast.makeText(context.getApplicationContext(), content, Toast.LENGTH_SHORT);
		mToast.show();
	}
}
