/*
 * A list view that measures itself tall enough for all its rows, so a scrolling parent can hold it
 * without nested scrolling.
 */
package com.zm.bgssf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView，放在可滚动的页面里
 */
public class WholeListView extends ListView {

	public WholeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets the list report the full height of every row. Shifting
		// right by two keeps the number inside the 30 size bits a MeasureSpec holds.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
