/*
 * A LinearLayout that slides its contents to a target scroll position over 350 ms with a Scroller;
 * computeScroll applies the animation frame by frame.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * 对listview删除item的效果
 * 
 */
public class LinearlayoutDeleteItem extends LinearLayout
{

	private Scroller mScoller;

	public LinearlayoutDeleteItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScoller = new Scroller(context);
	}

	public LinearlayoutDeleteItem(Context context)
	{
		this(context, null);
	}

	/**
	 * 水平滑动
	 * 
	 * @param left
	 */
	public void scrollHorizontal(int left,int time)
	{
		int scrollX = getScrollX();
		int dx;
		dx = left - scrollX;
		// Always runs for 350 ms. left is the target scrollX.
		mScoller.startScroll(scrollX, 0, dx, 0, 350);
		invalidate();
	}

	/**
	 * 垂直滑动
	 * 
	 * @param top
	 */
	public void scrollVertical(int top)
	{
		int scrollY = getScrollY();
		// No animation starts when already at top.
		if (top != scrollY)
		{
			mScoller.startScroll(0, scrollY, 0, top - scrollY, 350);
			invalidate();
		}
	}

	@Override
	public void computeScroll()
	{
		// computeScrollOffset is false once the animation ends. Each step scrolls and posts
		// another invalidate, so the next frame calls computeScroll again.
		if (mScoller.computeScrollOffset())
		{
			scrollTo(mScoller.getCurrX(), mScoller.getCurrY());
			postInvalidate();
		}
	}
}
