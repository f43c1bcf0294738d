/*
 * Shows the name of one activity limit in a single text row.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.selleno.outplay.R;
import com.selleno.outplay.model.ActivitiesLimit;

/**
 * 限制
 * 
 * 
 */
public class ItemLimit extends AbstractItem<ActivitiesLimit> {

	private TextView mTxtLimit;

	@Override
	public void findView(View view) {
		mTxtLimit = (TextView) view.findViewById(R.id.item_limit_txt_title);
	}

	@Override
	public void setData(ActivitiesLimit t, int index) {
		// findView must have run first, since mTxtLimit is only set there.
		mTxtLimit.setText(t.name);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_limit;
	}
}
