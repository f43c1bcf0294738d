/*
 * Shows an activity logo in an image view and opens the activity detail screen when it is tapped,
 * passing the activity id through Common.putValue.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.ImageView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ImageViewParameter;
import com.selleno.outplay.ActivitiesDetailActivity;
import com.selleno.outplay.Common;
import com.selleno.outplay.MainActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.table.ActivitiesNew;

/**
 * 学校图片项
 * 
 * 
 */
public class ItemSchoolAdv extends AbstractItem<ActivitiesNew> {

	private ActivitiesNew mActivities;
	private ImageView mImg;
	private ImageViewParameter mParamater;

	@Override
	public void findView(View view) {
		mImg = (ImageView) view;
		mImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id comes from the row last passed to setData, and the view's context must be
				// a MainActivity or the cast throws.
				Common.putValue(Integer.valueOf(mActivities.id));
				MainActivity activity = (MainActivity) v.getContext();
				activity.startActivity(ActivitiesDetailActivity.class);
			}
		});
	}

	@Override
	public void setData(ActivitiesNew t, int index) {
		mActivities = t;
		// Without a logo URL a default picture is set, so a reused view never keeps an earlier
		// logo.
		if (Common.notEmtity(t.logo_url)) {
			Common.loadImg(t.logo_url, mImg, mParamater);
		} else {
			mImg.setImageResource(R.drawable.icon_defualt_activities);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_adv;
	}

	@Override
	public void setExcessiveObj(Object object) {
		mParamater = (ImageViewParameter) object;
	}

}
