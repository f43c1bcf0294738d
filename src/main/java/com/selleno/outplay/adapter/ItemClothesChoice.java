/*
 * Shows one chosen clothes entry in a swipe-to-delete row, with its name and a line giving total
 * price, count and unit. The delete button carries the entry in its tag, so the listener from
 * setExcessiveObj can tell which entry to remove. The row is scrolled shut before that listener
 * runs.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseprojct.util.UtilSystem;
import com.selleno.outplay.R;
import com.selleno.outplay.model.OrderContentClothes;
import com.selleno.outplay.widget.LinearlayoutDeleteItem;

public class ItemClothesChoice extends AbstractItemScrollLeft<OrderContentClothes>{
	
	private TextView mTxtTitle;
	private TextView mTxtNumber;
	private TextView mTxtDelete;
	private LinearlayoutDeleteItem mLlyView;
	private View.OnClickListener mOnclickItemDelete;
	
	@Override
	public void findView(View view) {
		mLlyView = (LinearlayoutDeleteItem) view;
		mView = view;
		mTxtTitle = (TextView) view.findViewById(R.id.washer_choice_txt_titile);
		mTxtNumber = (TextView) view.findViewById(R.id.washer_choice_txt_number);
		mTxtDelete = (TextView) view.findViewById(R.id.delete_txt_delete);
		
		mTxtDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLlyView.scrollTo(0, 0);
				mBlnEnableToLeft = true;
				mOnclickItemDelete.onClick(v);
			}
		});
		// The swipe limit is the delete button's layout width, assigned before the base findView
		// call runs.
		mIntMaxScrollX = mTxtDelete.getLayoutParams().width;
		super.findView(view);
	}

	@Override
	public void setData(OrderContentClothes t, int position) {
		mTxtTitle.setText(t.choiceClothes.name);
		// The total is count times unit price; for example, count 3 at price 2.5 shows
		// formatDouble(7.5), then 3 and the unit in brackets.
		mTxtNumber.setText(String.format("¥ %s (%d%s)", UtilSystem.formatDouble( t.count * t.choiceClothes.price), t.count, t.choiceClothes.unit));
		mTxtDelete.setTag(t);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_shoice_result;
	}
	


	@Override
	public void scollToLeft() {
		mLlyView.scrollHorizontal(mIntMaxScrollX, 0);
		mBlnEnableToLeft = false;
	}


	@Override
	public void scollToRight() {
		mLlyView.scrollHorizontal(0, 0);
		mBlnEnableToLeft = true;
	}
	

	@Override
	public void setExcessiveObj(Object object) {
		mOnclickItemDelete = (View.OnClickListener) object;
	}

}
