/*
 * A focusable popup that dismisses on outside touch and shows a pull-refresh list, with paging
 * wired through ListViewPage. measureSize sets the window size from the list's measured width and
 * a fixed height limit.
 */
package com.selleno.outplay.widget;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.widget.PullRefreshListView;
import com.selleno.outplay.R;
import com.selleno.outplay.util.ListViewPage;

import java.util.List;

public class PopWindowList<T> extends PopupWindow {
	public PullRefreshListView mListView;
	public int mIntLimitHeight=200;

	public PopWindowList(Context context,
			List<T> mListData,BaseAdapter adapter,ListViewPage.OnPageChange<T> mPageChangeListener) {
		super(context);
		mListView = (PullRefreshListView) View.inflate(context, R.layout.view_popwindow, null);
		setContentView(mListView);
		/**设置弹出窗体可聚集*/
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.bagcolor));
		// 点布局外是否消失
		setOutsideTouchable(true);
		// 设置窗体动画,弹出消失动画
		setAnimationStyle(R.style.style_scale_window);

		new ListViewPage<T>(mListData, mListView, adapter, mPageChangeListener);
	}
	
	public void measureSize(int defaultWidth){
		UtilImage.measureView(mListView);
		int measuredWidth = mListView.getMeasuredWidth();
		// The width is the larger of the measured width and the caller's default; for example, a
		// measured 150 with a default of 300 gives 300.
		if (defaultWidth>measuredWidth) {
			measuredWidth=defaultWidth;
		}
		setWidth(measuredWidth);
		setHeight(mIntLimitHeight);
	}
}
