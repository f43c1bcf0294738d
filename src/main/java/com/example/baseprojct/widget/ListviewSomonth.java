/*
 * Keeps a list snapped to rows and marks one visible row as selected. Whenever the first visible
 * position changes, the child at index setItemCount/2 gets setSelect through its ItemNumber tag,
 * and the previously selected one gets setUnSelect. When scrolling stops it smooth-scrolls to the
 * first visible position.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.baseprojct.adapter.ItemNumber;

public class ListviewSomonth extends ListView implements
		AbsListView.OnScrollListener {
	private int mIntIndexMiddle;
	private int mIntFirst;
	private ItemNumber mItemSelected;

	public ListviewSomonth(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnScrollListener(this);
	}

	public ListviewSomonth(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListviewSomonth(Context context) {
		this(context, null);
	}

	public void setItemCount(int count) {
		// Example: count 5 gives child index 2, the third child currently on screen.
		mIntIndexMiddle = count / 2;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int position = getFirstVisiblePosition();
			smoothScrollToPosition(position);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a change of first position reselects, so small scrolls within a row do not.
		if(mIntFirst != firstVisibleItem){
			mIntFirst = firstVisibleItem;
			View viewChilAt = getChildAt(mIntIndexMiddle);
			if(mItemSelected!=null){
				mItemSelected.setUnSelect();
			}
			mItemSelected = (ItemNumber) viewChilAt.getTag();
			mItemSelected.setSelect();
		}
	}
}
