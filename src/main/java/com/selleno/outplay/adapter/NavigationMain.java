/*
 * One main tab: it finds its view in the activity by id, sets the title and top icon, and swaps
 * its fragment into main_lly_content when selected. Unlike the bedroom tab, it has no underline
 * and sets no click listener.
 */
package com.selleno.outplay.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.util.UtilNavigation;
import com.selleno.outplay.R;

/**
 * 主导航
 * 
 * 
 */
public class NavigationMain implements UtilNavigation.ItemNavigation {

	private FragmentManager mFragmentManager;
	private TextView mTxtTitle;
	private AbstractFragment mFragment;

	public NavigationMain(Activity activity, FragmentManager fragmentManager, AbstractFragment fragment, String title, int id,
			Drawable top) {
		mFragmentManager = fragmentManager;
		mFragment = fragment;
		// The id must name a view in the activity's layout that contains
		// main_txt_navigation_title.
		View view = activity.findViewById(id);

		mTxtTitle = (TextView) view.findViewById(R.id.main_txt_navigation_title);
		mTxtTitle.setText(title);

		// 设置图片
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		mTxtTitle.setCompoundDrawables(null, top, null, null);

		view.setTag(this);
	}

	@Override
	public void setSelected(int position, Object object) {
		mTxtTitle.setSelected(true);
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// 隐藏
		if (object != null) {
			AbstractFragment nav = (AbstractFragment) object;
			nav.fragmentHid();
			fragmentTransaction.hide(nav);
		}

		if (!mFragment.isAdded()) {
			fragmentTransaction.add(R.id.main_lly_content, mFragment);
		} else {
			fragmentTransaction.show(mFragment);
		}
		fragmentTransaction.commit();
		// Called right after commit, which only schedules the change.
		mFragment.fragmentShow();
	}

	@Override
	public Object setUnSelected() {
		mTxtTitle.setSelected(false);
		return mFragment;
	}

}
