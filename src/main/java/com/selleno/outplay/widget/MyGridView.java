package com.selleno.outplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical stack of horizontal rows, where each row holds mIntColumn equally weighted cells.
 */
public class MyGridView extends LinearLayout {
	private int mIntColumn=3;
	private LayoutParams mRowParams;
	private LayoutParams mLayoutParamsLeft;
	private LayoutParams mLayoutParamsCenter;
	private LayoutParams mLayoutParamsRight;

	public MyGridView(Context context) {
		this(context,null);
		
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		
		mRowParams=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mLayoutParamsLeft=new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		mLayoutParamsLeft.weight=1;
		mLayoutParamsLeft.rightMargin=10;
		mLayoutParamsCenter=new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		mLayoutParamsCenter.weight=1;
		mLayoutParamsCenter.leftMargin=10;
		mLayoutParamsCenter.rightMargin=10;
		mLayoutParamsRight=new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		mLayoutParamsRight.weight=1;
		mLayoutParamsRight.leftMargin=10;
	}
	
	/**
	 * Must be at least 1, because setAdapter takes i modulo this value. A new count only applies
	 * on the next setAdapter call.
	 */
	public void setColumnCount(int column){
		mIntColumn=column;
	}
	
	/**
	 * Every cell shares these three params objects, so this also changes the margins of cells
	 * already placed.
	 */
	public void setColumnDivide(int divide){
		mLayoutParamsLeft.rightMargin=divide;
		mLayoutParamsCenter.leftMargin=divide;
		mLayoutParamsCenter.rightMargin=divide;
		mLayoutParamsRight.leftMargin=divide;
	}
	
	public void setRowDivide(int divide){
		mRowParams.topMargin=divide;
		mRowParams.bottomMargin=divide;
	}

	public void setAdapter(BaseAdapter baseAdapter,OnClickListener onclick) {
		int count = baseAdapter.getCount();
		removeAllViews();
		LinearLayout nowRowView = createRow();
		addView(nowRowView);
		for (int i = 0; i < count; i++) {
			View view = baseAdapter.getView(i, null, null);
			// With a single column every cell falls into the left branch.
			int location=i%mIntColumn;
			if(location==0){
				view.setLayoutParams(mLayoutParamsLeft);
			}else if(location==mIntColumn-1){
				view.setLayoutParams(mLayoutParamsRight);
			}else{
				view.setLayoutParams(mLayoutParamsCenter);
			}
			
			// A row is opened only when the next cell needs it, so an exact multiple of columns
			// leaves no empty trailing row.
			if (nowRowView.getChildCount()==mIntColumn) {
				nowRowView=createRow();
				addView(nowRowView);
			}
			nowRowView.addView(view);
			view.setOnClickListener(onclick);
		}
		// fill the last row with invisible placeholders so the columns stay aligned
		int shouldBeCount=count==0?0:mIntColumn-nowRowView.getChildCount();
		// For example, 7 items in 3 columns leave one cell in the last row, so 2 placeholders are
		// added. A full last row or no items get none. Position 0 is reused so a placeholder
		// measures like a real cell, with the margins of the slot it fills.
		for (int i = 0; i < shouldBeCount; i++) {
			View view = baseAdapter.getView(0, null, null);
			view.setVisibility(INVISIBLE);
			view.setLayoutParams(nowRowView.getChildCount()==mIntColumn-1?mLayoutParamsRight:mLayoutParamsCenter);
			nowRowView.addView(view);
		}
	}

	private LinearLayout createRow() {
		LinearLayout linearLayout=new LinearLayout(getContext());
		linearLayout.setLayoutParams(mRowParams);
		return linearLayout;
	}

}
