/*
 * Binds one InterfImgTitle item to an image, a title and an optional hint, all found in the row
 * view given to the constructor. The caller must set mParamater and isShowJoinCount before calling
 * setData, because setData reads both. After binding, the image view carries the item as its tag.
 */
package com.selleno.outplay.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.model.ImageViewParameter;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;
import com.selleno.outplay.interf.InterfImgTitle;

public class ActivitiesViewModel<T extends InterfImgTitle> {
	public TextView mTxtTitle;
	public TextView mTxtHint;
	public boolean isShowJoinCount = false;
	public ImageView mImg;
	public ImageViewParameter mParamater;
	public View mView;
	
	public ActivitiesViewModel(View view){
		mView = view;
		findView(view);
	}

	public void findView(View view){
		mImg = (ImageView) view.findViewById(R.id.school_activities_img);
		mTxtTitle = (TextView) view.findViewById(R.id.school_activities_txt_title);
		mTxtHint = (TextView) view.findViewById(R.id.school_activities_txt_hint);
		
	}
	
	public void setData(T activities){
		// An empty image string falls back to the item's own default drawable resource instead of
		// loading from a URL.
		if(Common.notEmtity(activities.getImg())){
			Common.loadImg(activities.getImg(), mImg, mParamater);
		}else{
			mImg.setImageResource(activities.getDefualt());
		}
		mTxtTitle.setText(activities.getTitle());
		if(mTxtHint != null){
			if(isShowJoinCount){
				mTxtHint.setText(activities.getHint());
			}else{
				// The hint is hidden and the title centred, and no branch makes the hint visible
				// again on a later call.
				mTxtHint.setVisibility(View.GONE);
				mTxtTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		}
		mImg.setTag(activities);
	}
}
