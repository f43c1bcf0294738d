/*
 * A LinearLayout that animates its own scroll offset with a Scroller: the scroll methods start a
 * move and invalidate, and computeScroll steps the offset each frame until the Scroller finishes.
 */
package com.selleno.outplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class LinearlayoutDeleteItem extends LinearLayout {

	private Scroller mScoller;

	public LinearlayoutDeleteItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScoller = new Scroller(context);
	}

	public LinearlayoutDeleteItem(Context context) {
		this(context, null);
	}
	
	/**
	 * 水平滚动控制
	 * @param target 目标位置
	 */
	public void scrollHorizontal(int target, int screen) {
		int scrollX = getScrollX();
		int dis = target - scrollX;
		// Duration is 3 ms per pixel: scrolling from 0 to 200 takes 600 ms.
		mScoller.startScroll(scrollX, 0, dis, 0, Math.abs(dis) * 3);
		invalidate();
	}

	/**
	 * 垂直滚动控制
	 * @param target 目标位置
	 */
	public void scrollVertical(int target) {
		int scrollY = getScrollY();
		if (target != scrollY) {
			mScoller.startScroll(0, scrollY, 0, target - scrollY, Math.abs(target
					- scrollY) * 3);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScoller.computeScrollOffset()) {
			scrollTo(mScoller.getCurrX(), mScoller.getCurrY());
			// Requests another frame so computeScroll runs again until computeScrollOffset returns
			// false.
			postInvalidate();
		}

	}
}
