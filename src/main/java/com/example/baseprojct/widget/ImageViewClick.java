/*
 * An ImageView that dims itself while pressed and restores full opacity on up or cancel, then
 * leaves click handling to ImageView.
 */
package com.example.baseprojct.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ImageViewClick extends ImageView
{
	public ImageViewClick(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public ImageViewClick(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ImageViewClick(Context context)
	{
		this(context, null, 0);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// setAlpha(int) is ImageView's image alpha on a 0 to 255 scale, so 125 is just
				// under half opacity.
				setAlpha(125);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setAlpha(255);
				break;
		}
		return super.onTouchEvent(event);
	}
}
