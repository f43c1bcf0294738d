/*
 * Works like the advertisement index: one photo index image is toggled selected, set up through
 * findViews first, and setUnSelected returns nothing.
 */
package com.selleno.outplay.adapter;

import android.widget.ImageView;

import com.example.baseprojct.model.AdvertisementNavigation;

/**
 * 图片索引
 * 
 * 
 */
public class NavigationItemPhotoIndex extends AdvertisementNavigation {

	private ImageView mImgIndex;

	@Override
	public void setSelected(int position, Object object) {
		mImgIndex.setSelected(true);
	}

	@Override
	public Object setUnSelected() {
		mImgIndex.setSelected(false);
		return null;
	}

	@Override
	public void findViews(ImageView view) {
		mImgIndex = view;
	}

}
