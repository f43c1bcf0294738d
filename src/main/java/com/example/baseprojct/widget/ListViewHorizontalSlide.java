/*
 * Pull-refresh list that turns on left-swipe row sliding as soon as it is built, so callers need
 * no extra call.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 行可以左划显示按钮的ListView（行的tag为AbstractItemScrollLeft），默认开启左划
 */
public class ListViewHorizontalSlide extends CopyOfPullRefreshListView {

	public ListViewHorizontalSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
		openLeftFling();
	}
}
