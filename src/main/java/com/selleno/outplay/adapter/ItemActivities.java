/*
 * Binds an ActivitiesNew record into a row showing title, address, start date and logo. The image
 * parameter comes from setExcessiveObj and is passed by setData to Common.loadImg, so it has to be
 * set before binding.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.UtilDate;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.table.ActivitiesNew;

public class ItemActivities extends AbstractItem<ActivitiesNew>{
	
	private TextView mTxtTitle;
	private TextView mTxtAddress;
	private TextView mTxtTime;
	private ImageView mImg;
	private ImageViewParameter mParamater;

	@Override
	public void findView(View view) {
		mTxtTitle = (TextView) view.findViewById(R.id.item_activities_txt_title);
		mTxtAddress = (TextView) view.findViewById(R.id.item_activities_txt_address);
		mTxtTime = (TextView) view.findViewById(R.id.item_activities_txt_time);
		mImg = (ImageView) view.findViewById(R.id.item_activities_img);
	}

	@Override
	public void setData(ActivitiesNew t, int position) {
		mTxtTitle.setText(t.name);
		mTxtAddress.setText(t.addr);
		// The yy-MM-dd pattern shows begin_time as a two-digit year, month and day joined by
		// hyphens.
		mTxtTime.setText(UtilDate.strDateToStr(t.begin_time, "yy-MM-dd"));
		if(Common.notEmtity(t.logo_url)){
			Common.loadImg(t.logo_url, mImg,mParamater);
		}else{
			// An empty logo URL shows the bundled default activity icon, which also replaces an
			// earlier logo on a recycled row.
			mImg.setImageResource(R.drawable.icon_defualt_activities);
		}
	}


	@Override
	public int getLayoutId() {
		return R.layout.item_activities;
	}

	@Override
	public void setExcessiveObj(Object object) {
		mParamater = (ImageViewParameter) object;
	}

}
