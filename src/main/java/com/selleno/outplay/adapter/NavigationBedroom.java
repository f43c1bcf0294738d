/*
 * One bedroom tab: a title with an icon above it, an underline, and a fragment shown in
 * bedroom_lly_content when the tab is selected. The view's tag points back to this object.
 * setUnSelected returns the fragment, the same kind of object that setSelected hides.
 */
package com.selleno.outplay.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractFragment;
import com.example.baseprojct.util.UtilNavigation;
import com.selleno.outplay.R;

/**
 * 卧室导航
 * 
 * 
 */
public class NavigationBedroom implements UtilNavigation.ItemNavigation {

	private FragmentManager mFragmentManager;
	private TextView mTxtTitle;
	private View mLine;
	private AbstractFragment mFragment;

	public NavigationBedroom(FragmentManager fragmentManager, View view, AbstractFragment fragment, String title, Drawable top,
			View.OnClickListener listener) {
		mFragmentManager = fragmentManager;
		mFragment = fragment;
		mTxtTitle = (TextView) view.findViewById(R.id.navigation_txt_title);
		mTxtTitle.setText(title);
		mLine = view.findViewById(R.id.navigation_img_line);
		view.setOnClickListener(listener);

		// 设置图片
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		mTxtTitle.setCompoundDrawables(null, top, null, null);

		view.setTag(this);
	}

	@Override
	public void setSelected(int position, Object object) {
		mTxtTitle.setSelected(true);
		mLine.setVisibility(View.VISIBLE);

		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		// 隐藏
		if (object != null) {
			AbstractFragment nav = (AbstractFragment) object;
			nav.fragmentHid();
			fragmentTransaction.hide(nav);
		}

		// The fragment is added on its first selection and only shown after that, so it is never
		// added twice.
		if (!mFragment.isAdded()) {
			fragmentTransaction.add(R.id.bedroom_lly_content, mFragment);
		} else {
			fragmentTransaction.show(mFragment);
		}
		fragmentTransaction.commit();
		// commit only schedules the transaction, so fragmentShow runs before the change is
		// applied.
		mFragment.fragmentShow();
	}

	@Override
	public Object setUnSelected() {
		mTxtTitle.setSelected(false);
		mLine.setVisibility(View.INVISIBLE);
		return mFragment;
	}

}
