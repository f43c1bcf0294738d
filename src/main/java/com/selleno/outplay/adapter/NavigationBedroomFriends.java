/*
 * A bedroom tab that only toggles its title highlight and underline and owns no fragment. Its
 * constructor sets the title, the top icon and the click listener the same way the other tabs do.
 */
package com.selleno.outplay.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.example.baseprojct.util.UtilNavigation;
import com.selleno.outplay.R;

/**
 * 卧室导航-好友
 * 
 * 
 */
public class NavigationBedroomFriends implements UtilNavigation.ItemNavigation {

	private View mLine;

	private TextView mTxtTitle;

	public NavigationBedroomFriends(View view, String title, Drawable top, View.OnClickListener listener) {
		mTxtTitle = (TextView) view.findViewById(R.id.navigation_txt_title);
		mTxtTitle.setText(title);
		mLine = view.findViewById(R.id.navigation_img_line);
		view.setOnClickListener(listener);

		// 设置图片
		top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
		mTxtTitle.setCompoundDrawables(null, top, null, null);

		// The view's tag is this object, available to whoever handles the click.
		view.setTag(this);
	}

	@Override
	public void setSelected(int position, Object object) {
		mTxtTitle.setSelected(true);
		mLine.setVisibility(View.VISIBLE);
	}

	@Override
	public Object setUnSelected() {
		mTxtTitle.setSelected(false);
		mLine.setVisibility(View.INVISIBLE);
		// Unlike NavigationBedroom, no fragment is returned, so there is nothing here to hide.
		return null;
	}

}
