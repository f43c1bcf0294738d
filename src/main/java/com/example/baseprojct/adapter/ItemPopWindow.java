/*
 * Row holder for PopWindowList entries: setData shows the entry title and, when an icon resource
 * is given, sets it as the icon view's background.
 */
package com.example.baseprojct.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItem;
import com.example.baseprojct.widget.PopWindowList;
import com.example.baseproject.R;

public class ItemPopWindow extends AbstractItem<PopWindowList.PopWindowIcon> {
    TextView txtTitle;
    ImageView imgTitleIcon;

    @Override
    public void findView(View view) {
	txtTitle = (TextView) view.findViewById(R.id.popwindow_txt_title);
	imgTitleIcon = (ImageView) view.findViewById(R.id.popwindow_img_icon);
    }

    @Override
    public void setData(PopWindowList.PopWindowIcon t, int index) {
	txtTitle.setText(t.mStrTitle);
	// With a null icon the background is not touched, so whatever was set earlier on this view
	// remains.
	if (t.mIntIcon != null) {
	    imgTitleIcon.setBackgroundResource(t.mIntIcon);
	}
    }

    @Override
    public int getLayoutId() {
	return R.layout.item_popwindow;
    }
}
