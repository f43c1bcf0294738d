/*
 * A drop-down popup that lists an adapter's items in a PullRefreshListView inflated from a layout.
 * The adapter constructor builds the content. Each showAsDropDown call records the anchor and
 * sizes the window before showing it: its width is at least the anchor's, and its height is capped
 * at MAX_SHOW_COUNT rows when the adapter has more items.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.example.baseprojct.interf.AdapterNoType;
import com.example.baseprojct.util.UtilImage;
import com.example.baseproject.R;

public class PopWindowList extends PopupWindow {

	private Context mContext;
	private View mViewAnchor;
	private PullRefreshListView mListView;
	private AdapterNoType<?> adapter;
	private int mIntItemHeight;
	/** 下拉框最大显示子项数量 */
	private static final int MAX_SHOW_COUNT = 4;

	public PopWindowList(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Holds a title and an optional icon value, which stays null when only a title is given.
	 */
	public static class PopWindowIcon {
		public Integer mIntIcon;
		public String mStrTitle;

		public PopWindowIcon() {
			super();
		}

		public PopWindowIcon(String title) {
			this(title, null);
		}

		public PopWindowIcon(String title, Integer icon) {
			super();
			this.mStrTitle = title;
			this.mIntIcon = icon;
		}

	}

	public PopWindowList(Context context, AdapterNoType<?> adapter) {
		super(context);
		this.mContext = context;
		this.adapter = adapter;
		findView();
	}

	private void findView() {
		mListView = (PullRefreshListView) View.inflate(mContext,
				R.layout.view_popwindow, null);
		setContentView(mListView);
		// Being focusable, with a background set and outside touches allowed, lets a touch outside
		// the popup dismiss it.
		setFocusable(true);
		setBackgroundDrawable(mContext.getResources().getDrawable(
				R.color.bagcolor));
		setOutsideTouchable(true);
		mListView.setAdapter(adapter);
		setAnimationStyle(R.style.style_scale_window);
	}

	private void makeSureView() {
		UtilImage.measureView(mListView);
		int anchorWidth = mViewAnchor.getWidth();
		int listWidth = mListView.getMeasuredWidth();
		int result = anchorWidth > listWidth ? anchorWidth : listWidth;
		if (mIntItemHeight == 0) {
			// The row height is computed once from the list's measured height times MAX_SHOW_COUNT
			// and then reused. For example, a measured height of 50 gives 200.
			mIntItemHeight = mListView.getMeasuredHeight() * MAX_SHOW_COUNT;
		}
		this.setWidth(result);
		// A fixed height applies only with more than MAX_SHOW_COUNT items, so 6 items give 200
		// pixels in the example above and 3 items wrap their content.
		if (adapter.getCount() > MAX_SHOW_COUNT) {
			this.setHeight(mIntItemHeight);
		} else {
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void showAsDropDown(View anchor) {
		showAsDropDown(anchor, 0, 0);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// The anchor must be stored before makeSureView, which reads its width.
		mViewAnchor = anchor;
		makeSureView();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}
}
