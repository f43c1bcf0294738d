/*
 * Binds a CommodityInfo row with name, unit price and a non-negative count picker, and keeps a
 * shared list of chosen items in step with the picker. setExcessiveObj must supply that list
 * before setData runs or the count changes, since both reach it through indexOf. setData points
 * mNowCommodity at the row's commodity, then the picker's listener adds, updates or removes the
 * matching entry.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.interf.MyCallBack;
import com.example.baseprojct.util.UtilSystem;
import com.selleno.outplay.R;
import com.selleno.outplay.model.OrderContentClothes;
import com.selleno.outplay.table.CommodityInfo;
import com.selleno.outplay.widget.NumberChoiceLinearlayout;

import java.util.List;

public class ItemClothes extends AbstractItem<CommodityInfo> {
	private TextView mTxtTitle;
	private TextView mTxtSinglePrice;
	private NumberChoiceLinearlayout mLlyNumber;
	private CommodityInfo mNowCommodity;
	private List<OrderContentClothes> mListChoice;

	@Override
	public void findView(View view) {
		mTxtTitle = (TextView) view.findViewById(R.id.washer_choice_txt_titile);
		mTxtSinglePrice = (TextView) view.findViewById(R.id.washer_choice_txt_single_price);
		mLlyNumber = (NumberChoiceLinearlayout) view.findViewById(R.id.washer_choice_lly_number);
		mLlyNumber.enableNegative(false);
		mLlyNumber.setNumberChangeListener(new MyCallBack<Integer>() {

			@Override
			public Object callBack(Integer data) {
				int intResult = indexOf(mNowCommodity);
				// A new entry is made only for a non-zero count, and a count of zero removes an
				// existing one. For example, 0 to 2 adds an entry with count 2, 2 to 3 updates it,
				// and 3 to 0 removes it.
				if (intResult == -1) {
					if (data != 0) {
						OrderContentClothes choice = new OrderContentClothes();
						choice.choiceClothes = mNowCommodity;
						choice.count = data;
						mListChoice.add(choice);
					}
				} else {
					OrderContentClothes choice = mListChoice.get(intResult);
					if (data == 0) {
						mListChoice.remove(intResult);
					}
					choice.count = data;
				}
				return null;
			}
		});
	}

	@Override
	public void setData(CommodityInfo t, int position) {
		int intResult;
		// The count listener works on mNowCommodity, so it is switched to this row's commodity
		// before the number is set.
		mNowCommodity = t;
		intResult = indexOf(t);
		if (intResult == -1) {
			mLlyNumber.setNumber(0);
		} else {
			mLlyNumber.setNumber(mListChoice.get(intResult).count);
		}

		mTxtTitle.setText(t.name);
		mTxtSinglePrice.setText("("+ UtilSystem.formatDouble(t.price)+")");
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_washer_shoice;
	}

	@Override
	public void setExcessiveObj(Object object) {
		mListChoice = (List<OrderContentClothes>) object;
	}

	/**
	 * Matches by reference rather than equals, so only the same CommodityInfo object is found;
	 * returns -1 when absent or the list is empty.
	 */
	public int indexOf(CommodityInfo commodity) { 
		int size = mListChoice.size();
		int intResult = -1; 
		for (int i = 0; i < size; i++) {
			if (mListChoice.get(i).choiceClothes == commodity) {
				 intResult = i;
				 break;
			}
			
		}
		return intResult;
	}
}
