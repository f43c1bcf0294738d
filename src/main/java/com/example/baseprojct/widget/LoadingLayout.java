/*
 * Abstract LinearLayout base that leaves the ILoadLaout methods to subclasses; both constructors
 * end in the two-argument super.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class LoadingLayout extends LinearLayout implements ILoadLaout {

	public LoadingLayout(Context context) {
		this(context,null);
	}
	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
