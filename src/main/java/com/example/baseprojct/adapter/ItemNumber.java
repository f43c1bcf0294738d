/*
 * Number cell that shows its row index, not the String item, in an EditText and reports selection
 * to a DialogDateTime.DateChangeListener. setSelect and setUnSelect switch between two resource
 * colors. mBlnIsSelected makes repeated calls no-ops, so the listener fires only on a change from
 * unselected to selected.
 */
package com.example.baseprojct.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.widget.DialogDateTime;
import com.example.baseproject.R;

public class ItemNumber extends AbstractItem<String> {
    private EditText mEdtContent;
    private int mColorSelect;
    private int mColorUnSelect;
    private boolean mBlnIsSelected;
    private DialogDateTime.DateChangeListener mDateChange;
    private int mIntIndex;
    private boolean mBlnType;

    @Override
    public void findView(View view) {
	// The item layout's root view is cast directly, so it must itself be the EditText.
	mEdtContent = (EditText) view;
	Resources resources = view.getResources();
	mColorSelect = resources.getColor(R.color.color_btn_defualt);
	mColorUnSelect = resources.getColor(R.color.color_gray);
    }

    @Override
    public void setData(String t, int index) {
	mIntIndex = index;
	mEdtContent.setText(String.valueOf(index));
    }

    @Override
    public int getLayoutId() {
	return R.layout.item_datepiture;
    }

    public void setSelect() {
	if (!mBlnIsSelected) {
	    mEdtContent.setTextColor(mColorSelect);
	    // Selection is reported only if setListener has supplied a listener; the stored type flag
	    // and index identify this cell.
	    if (mDateChange != null) {
		mDateChange.change(mBlnType, mIntIndex);
	    }
	    mBlnIsSelected = true;
	}
    }

    public void setUnSelect() {
	if (mBlnIsSelected) {
	    mEdtContent.setTextColor(mColorUnSelect);
	    mBlnIsSelected = false;
	}
    }

    public void setListener(boolean blnType, DialogDateTime.DateChangeListener changeListener) {
	mDateChange = changeListener;
	mBlnType = blnType;
    }
}
