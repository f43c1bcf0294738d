/*
 * Binds an Equipment name into a TextView that is the whole row, reusing the activity label
 * layout, and keeps the bound item in the public mLabel. The click listener from setExcessiveObj
 * is attached in findView, so it must be passed first.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.selleno.outplay.R;
import com.selleno.outplay.model.Equipment;

public class ItemEquipment extends AbstractItem<Equipment>{
	
	public Equipment mLabel;
	private TextView mTxtLabel;
	private View.OnClickListener mOnclick;

	@Override
	public void findView(View view) {
		mTxtLabel = (TextView) view;
		mTxtLabel.setOnClickListener(mOnclick);
	}

	@Override
	public void setData(Equipment t, int position) {
		mTxtLabel.setText(t.name);
		mLabel = t;
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_activities_label;
	}
	
	@Override
	public void setExcessiveObj(Object object) {
		mOnclick = (View.OnClickListener) object;
	}

}
