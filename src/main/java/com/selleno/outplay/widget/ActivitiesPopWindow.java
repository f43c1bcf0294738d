/*
 * Popup that inflates the activities-more layout, sends clicks on both of its buttons to the one
 * listener the caller passes in, and sizes itself to full width with a height that wraps its
 * content.
 */
package com.selleno.outplay.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.example.baseprojct.interf.AbstractPopwindow;
import com.selleno.outplay.R;

public class ActivitiesPopWindow extends AbstractPopwindow {

	private Button mBtnPublish;
	private Button mBtnChoice;

	public ActivitiesPopWindow(Context context, View.OnClickListener onclick) {
		super(context, R.layout.window_activities_more);
		mBtnPublish = (Button) mView.findViewById(R.id.window_activities_btn_create);
		mBtnChoice = (Button) mView.findViewById(R.id.window_activities_btn_choice);
		// Both buttons share one listener, so the caller has to tell them apart, for example by
		// view id.
		mBtnPublish.setOnClickListener(onclick);
		mBtnChoice.setOnClickListener(onclick);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
	}
}
