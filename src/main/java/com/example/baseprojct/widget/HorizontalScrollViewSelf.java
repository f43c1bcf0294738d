/*
 * A HorizontalScrollView whose onTouchEvent reports a move as unhandled when the finger has gone
 * more vertically than horizontally since the down, or while no horizontal scroll has happened
 * since that down. onInterceptTouchEvent records the down point and sets the flag; onScrollChanged
 * clears it on the first change of horizontal offset.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewSelf extends HorizontalScrollView
{

	private boolean mBlnIsStop;
	private float mFloatY;
	private float mFloatX;

	public HorizontalScrollViewSelf(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HorizontalScrollViewSelf(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HorizontalScrollViewSelf(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(l != oldl)
		{
			if(mBlnIsStop)
				mBlnIsStop = false;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		boolean flag = super.onInterceptTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			mBlnIsStop = true;
			mFloatX = ev.getX();
			mFloatY = ev.getY();
		}
		return flag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean flag = super.onTouchEvent(ev);
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			float y = ev.getY() - mFloatY;
			float x = ev.getX() - mFloatX;
			// E.g. dx 10 and dy 20 gives false. super has already handled the event, so this only
			// changes the value reported to the caller.
			if(Math.abs(y) > Math.abs(x) || mBlnIsStop)
				flag = false;
		}
		return flag;
	}

}
