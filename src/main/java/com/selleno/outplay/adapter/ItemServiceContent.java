/*
 * Shows one ordered clothing entry with its quantity label and total price.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.selleno.outplay.R;
import com.selleno.outplay.model.OrderContentClothes;

/**
 * 服务内容
 * 
 * 
 */
public class ItemServiceContent extends AbstractItem<OrderContentClothes> {

	public View mView;
	private TextView mTxtTitle, mTxtPrice;

	@Override
	public void findView(View view) {
		mView = view;
		mTxtTitle = (TextView) view.findViewById(R.id.item_service_content_txt_title);
		mTxtPrice = (TextView) view.findViewById(R.id.item_service_content_txt_price);
	}

	@Override
	public void setData(OrderContentClothes t, int index) {
		// The parts are joined without spaces: name Shirt, count 3 and unit pcs give Shirt3pcs.
		mTxtTitle.setText(String.format("%s%d%s", t.choiceClothes.name, t.count, t.choiceClothes.unit));
		// The total is count times unit price, turned into text by String.valueOf with no currency
		// sign.
		mTxtPrice.setText(String.valueOf(t.count * t.choiceClothes.price));
	}

	@Override
	public int getLayoutId() {
		return 0;
	}

}
