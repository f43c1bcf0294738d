/*
 * Shows the image at one path in an ImageView row and opens a detail view of the cached copy when
 * tapped. setExcessiveObj supplies the image parameter used for loading. The click handler reads
 * the holder from the view's tag, which this class does not set itself.
 */
package com.selleno.outplay.adapter;

import android.view.View;
import android.widget.ImageView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.model.ImageViewParameter;
import com.example.baseprojct.util.UtilFile;
import com.example.baseprojct.util.UtilImage;
import com.selleno.outplay.Common;
import com.selleno.outplay.R;

import java.io.File;

public class ItemActivitesDetailAdv extends AbstractItem<String>{
	private ImageView mImg;
	private ImageViewParameter mParamater;
	public String mStrPath;

	@Override
	public void findView(View view) {
		mImg = (ImageView) view;
		mImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View pV) {
				ItemActivitesDetailAdv adv = (ItemActivitesDetailAdv) pV.getTag();
				File file = new File(adv.mStrPath);
				// Only the file name is kept, so a path ending in dir/pic.jpg maps to the image
				// cache directory plus pic.jpg.
				String strPath = UtilFile.CACH_IMG_PATH + file.getName();
				UtilImage.ImageDetail(strPath, pV.getContext());
			}
		});
	}

	@Override
	public void setData(String t, int position) {
		mStrPath = t;
		if(Common.notEmtity(t)){
			Common.loadImg(t, mImg, mParamater);
		}else{
			// Clearing the bitmap stops a recycled view from showing the previous image.
			mImg.setImageBitmap(null);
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
