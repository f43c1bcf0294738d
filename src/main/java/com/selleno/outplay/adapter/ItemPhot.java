package com.selleno.outplay.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.util.UtilImage;
import com.selleno.outplay.R;

import java.io.File;

/**
 * 照片项
 * 
 * 
 */
public class ItemPhot extends AbstractItem<File> {

	private ImageView mImg;

	@Override
	public void findView(View view) {
		mImg = (ImageView) view;
	}

	@Override
	public void setData(File t, int index) {
		try {
			// Decodes the file through UtilImage with 400 and 300. If that fails, the exception is
			// printed and the image view is cleared, so a reused view shows no earlier photo.
			Bitmap image = UtilImage.CompressionImage(t, 400, 300);
			mImg.setImageBitmap(image);
		} catch (Exception e) {
			e.printStackTrace();
			mImg.setImageBitmap(null);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_adv;
	}

}
