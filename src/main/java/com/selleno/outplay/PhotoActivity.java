/*
 * Pager that shows image files handed over through Common and lets the user delete the current
 * one. The file list comes from Common.getValue() and a LinearLayout of the previous screen's
 * thumbnails from the "lly" key. The delete button removes the current page's entry from both.
 * Deleting the last image closes the screen.
 */
package com.selleno.outplay;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.example.baseprojct.interf.AdapterViewPager;
import com.selleno.outplay.adapter.ItemPhot;

import java.io.File;
import java.util.List;

/***
 * 照片浏览管理界面
 * 
 *
 */
public class PhotoActivity extends AbstractOutPlayActivity {
	/**
	 * 图片List
	 */
	private List<File> mListData ;

	/**
	 * 跳转用的Adapter
	 */
	private AdapterViewPager<File> mAdapter;
	
	private ViewPager mPager ;
	
	//上一个界面大小图线集合
	private LinearLayout  mLlyPhoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_photo);
	}
	@Override
	@SuppressWarnings("unchecked")
	public void initObject() {
		super.initObject();
		 
		// The list object is used in place rather than copied, so deletions here also change the
		// caller's list.
		mListData = (List<File>) Common.getValue();
		mLlyPhoto = (LinearLayout) Common.removeValue("lly");
		
		mAdapter = new AdapterViewPager<File>(mListData, ItemPhot.class, this);
	}

	 
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_img_detail: //删除图片
			// The same index is removed from the thumbnail layout and the file list, so the
			// layout's children must line up one-to-one with the files. Example: deleting page 2
			// removes child 2 and file 2.
			int index = mPager.getCurrentItem() ;
			mLlyPhoto.removeViewAt(index);
			mListData.remove(index) ;
			mAdapter.notifyDataSetChanged();
			if(mListData.size() == 0){
				this.finish();
			}
			break ;
		default:
			break;
		}
	}
	@Override
	public void findViews() {
		super.findViews();
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mTxtHeadTitle.setText("图片管理");
	}
}
