/*
 * Popup window that inflates the given layout into mView as its content. It is focusable, can be
 * dismissed by outside touches, and uses a colored background and a scale animation style.
 */
package com.example.baseprojct.interf;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.example.baseproject.R;

public class AbstractPopwindow extends PopupWindow{
	protected View mView;
	public AbstractPopwindow(Context context,int layout) {
		super(context);
		mView=View.inflate(context, layout, null);		
		setContentView(mView);
		setFocusable(true);		
		setBackgroundDrawable(context.getResources().getDrawable(R.color.bagcolor));
		setOutsideTouchable(true);		
		setAnimationStyle(R.style.style_scale_window);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
