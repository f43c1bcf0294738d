/*
 * Binds any ICommonModel into a row of title, time and image, taking all three from the model's
 * getters. Unlike the other rows here, the image goes through the two-argument Common.loadImg on
 * every bind, with no empty check and no default picture.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ICommonModel;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;

public class ItemCommon extends AbstractItem<ICommonModel> {
	
	private TextView mTxtTitle;
	private TextView mTxtTime;
	private ImageView mImg;

	@Override
	public void findView(View view) {
		mTxtTitle = (TextView) view.findViewById(R.id.common_txt_title);
		mTxtTime = (TextView) view.findViewById(R.id.common_txt_time);
		mImg = (ImageView) view.findViewById(R.id.common_img);
	}

	@Override
	public void setData(ICommonModel t, int position) {
		mTxtTitle.setText(t.getTitle());
		mTxtTime.setText(t.getTime());
		Common.loadImg(t.getImg(), mImg);
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_common;
	}

}
