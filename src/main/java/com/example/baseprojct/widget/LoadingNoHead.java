/*
 * A pull-to-refresh view with the same padding-based hiding and Scroller animation as the header,
 * but it shows only a state text. While refreshing it does not stay in view. Instead it makes a
 * separate progress view from the constructor visible, and both enterRefreshIng and
 * enterRefreshNormal slide the view back to its hidden padding. getContentSize must run before
 * move or setPaddingTop so that the height and hidden padding are set.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.example.baseprojct.util.UtilImage;
import com.example.baseproject.R;

public class LoadingNoHead extends LoadingLayout {

	private int MAX_TIME = 500;
	private TextView mTxtState;
	private String mStrStatePull, mStrStateRelease, mStrStateIng;
	private int mIntHeight, mIntNowState, mIntLeft, mIntRight, mIntTop,
			mIntBottom, mIntPadingTopNormal;

	private Scroller mScoller;
	/**
	 * Passed in by the constructor; this class only toggles it, shown in enterRefreshIng and
	 * hidden in enterRefreshEnd.
	 */
	private View mProgressHead;

	public LoadingNoHead(Context context, View typeRefreshProgressHead) {
		super(context);
		// 子Layout类通过此方式获取所要使用的布局,类似于Activity的setContentView()方法
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_refresh, this);
		mScoller = new Scroller(context);
		mIntBottom = contentView.getPaddingBottom();
		mIntLeft = contentView.getPaddingLeft();
		mIntRight = contentView.getPaddingRight();
		mIntTop = contentView.getPaddingTop();
		mProgressHead = typeRefreshProgressHead;

		mIntNowState = PULL_REFRESH_NORMAL;
		mStrStateIng = "正在刷新";
		mStrStatePull = "下拉刷新";
		mStrStateRelease = "松手刷新";

		mTxtState = (TextView) findViewById(R.id.refresh_txt_state);
	}

	@Override
	public void enterRefreshPull() {
		mIntNowState = PULL_REFRESH_PULL;
		mTxtState.setText(mStrStatePull);
	}

	@Override
	public void enterRefreshRelease() {
		mIntNowState = PULL_REFRESH_RELEASE;
		mTxtState.setText(mStrStateRelease);
	}

	@Override
	public void enterRefreshIng() {
		if (mIntNowState != PULL_REFRESH_ING) {
			mIntNowState = PULL_REFRESH_ING;
			mTxtState.setText(mStrStateIng);
		}
		mProgressHead.setVisibility(View.VISIBLE);
		// The target is the hidden padding, so this view hides itself while refreshing and the
		// progress view shows the refresh.
		setPaddingTop(mIntPadingTopNormal);

	}

	@Override
	public void enterRefreshNormal() {
		mIntNowState = PULL_REFRESH_NORMAL;
		setPaddingTop(mIntPadingTopNormal);
	}

	@Override
	public void enterRefreshEnd() {
		mProgressHead.setVisibility(View.GONE);
		enterRefreshNormal();
	}

	@Override
	public int getNowState() {
		return mIntNowState;
	}

	@Override
	public int getContentSize() {
		// Measures once, using 0 as "not measured"; afterwards the view starts hidden at
		// -mIntHeight.
		if (mIntHeight == 0) {
			UtilImage.measureView2(this);
			mIntHeight = getMeasuredHeight();
			mIntPadingTopNormal = -mIntHeight;
			setPadding(mIntLeft, -mIntHeight, mIntRight, mIntBottom);
		}
		return mIntHeight;
	}

	/**
	 * Same timing as the header: 4 ms per pixel, capped at MAX_TIME. For example, height 80 and
	 * current padding 0 give dest -80 and 320 ms.
	 */
	public void setPaddingTop(int top) {
		int paddingTop = getPaddingTop();
		if (paddingTop <= mIntPadingTopNormal) {
			paddingTop = mIntPadingTopNormal + 1;
			setPadding(mIntLeft, paddingTop, mIntRight, mIntBottom);
		}
		int dest = top - paddingTop;
		int time = Math.abs(dest) * 4;
		if (time > MAX_TIME) {
			time = MAX_TIME;
		}
		mScoller.startScroll(0, paddingTop, 0, dest, time);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScoller.computeScrollOffset()) {
			setPadding(mIntLeft, mScoller.getCurrY(), mIntRight, mIntBottom);
			postInvalidate();
		}
	}

	@Override
	public boolean move(float delta) {
		// There is no refreshing case here, so any padding at or above the hidden value is
		// applied. For example, mIntTop 0, height 80 and delta 150 give 70, which is halved to 35.
		int paddingTop = (int) (delta - mIntHeight);
		boolean inputIntercept = true;
		if (paddingTop < mIntPadingTopNormal) {
			inputIntercept = false;
			if (getPaddingTop() > mIntPadingTopNormal) {
				setPadding(mIntLeft, mIntPadingTopNormal, mIntRight,
						mIntBottom);
			}
		} else {
			if (paddingTop > mIntTop) {
				paddingTop = (mIntTop + paddingTop) / 2;
			}
			setPadding(mIntLeft, paddingTop, mIntRight, mIntBottom);
		}
		return inputIntercept;
	}

	/**
	 * 初始化下拉刷新控件需要显示的文字
	 * 
	 * @param strPull
	 *            下拉刷新的提示文字
	 * @param strRelease
	 *            松手刷新的提示文字
	 * @param strIng
	 *            正在刷新的提示文字
	 * @param strTimeFormate
	 *            上次刷新时间的格式，此处不使用
	 */
	@Override
	public void setRefreshStr(String strPull, String strRelease, String strIng,
			String strTimeFormate) {
		// strTimeFormate is ignored because this view has no time text.
		if (strPull != null) {
			mStrStatePull = strPull;
		}
		if (strRelease != null) {
			mStrStateRelease = strRelease;
		}
		if (strIng != null) {
			mStrStateIng = strIng;
		}
	}

}
