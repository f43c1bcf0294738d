/*
 * A pull-to-refresh header that hides itself with a negative top padding equal to its measured
 * height and comes into view as that padding rises. Whoever drives it reports drag distance
 * through move and changes state through the enterRefresh methods, and the state text, arrow
 * animation and progress bar follow mIntNowState. getContentSize must run first, because it
 * measures the view and sets mIntHeight and the hidden padding that move and setPaddingTop compare
 * against. Animated changes go through setPaddingTop, which starts the Scroller, and
 * computeScroll, which copies each scroll step into the top padding until the Scroller finishes.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.util.UtilLog;
import com.example.baseproject.R;

import java.util.Date;

public class LoadingLayoutHead extends LoadingLayout {

	/**
	 * mIntPadingTopNormal is the hidden top padding, which getContentSize sets.
	 */
	private int MAX_TIME = 500;
	private TextView mTxtState, mTxtTime;
	private ImageView mImgDirection;
	// 默认状态文字：下拉刷新
	// 准备状态文字 : 松手刷新
	// 正在刷新状态文字 : 正在刷新
	private String mStrStatePull, mStrStateRelease, mStrStateIng,
			mStrUpdateTimeFormate;
	private Animation mAnimationPull, mAniSpinRelease;// 箭头向下和向上的旋转动画
	private ProgressBar mProgress;
	/**
	 * mIntLeft, mIntRight, mIntTop and mIntBottom keep the inflated layout's own padding, and
	 * mIntTop is the fully shown top padding. mIntHeight stays 0 until getContentSize measures the
	 * view, and mIntPadingTopNormal then becomes minus that height.
	 */
	private int mIntHeight, mIntNowState, mIntLeft, mIntRight, mIntTop,
			mIntBottom,mIntPadingTopNormal;

	/**
	 * The Scroller's y value is used as the top padding, not as a scroll position of the view.
	 */
	private Scroller mScoller;

	public LoadingLayoutHead(Context context) {
		super(context);
		//子Layout类通过此方式获取所要使用的布局,类似于Activity的setContentView()方法
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.view_refresh_header, this);
		mScoller = new Scroller(context);
		mIntBottom = contentView.getPaddingBottom();
		mIntLeft = contentView.getPaddingLeft();
		mIntRight = contentView.getPaddingRight();
		mIntTop = contentView.getPaddingTop();
		
		mIntNowState = PULL_REFRESH_NORMAL;
		mStrStateIng = "正在刷新";
		mStrStatePull = "下拉刷新";
		mStrStateRelease = "松手刷新";
		mStrUpdateTimeFormate = "HH:mm:ss";

		mTxtState = (TextView) findViewById(R.id.refresh_header_txt_state);
		mTxtTime = (TextView) findViewById(R.id.refresh_header_txt_time);
		mImgDirection = (ImageView) findViewById(R.id.refresh_header_img_direction);
		mProgress = (ProgressBar) findViewById(R.id.refresh_header_progressbar);

		mAnimationPull = AnimationUtils.loadAnimation(getContext(),
				R.anim.set_spin);
		mAniSpinRelease = AnimationUtils.loadAnimation(getContext(),
				R.anim.set_spin_back);
	}

	@Override
	public void enterRefreshPull() {
		// The arrow gets the reverse spin only when coming back from the release state; entering
		// pull from normal leaves it as it is.
		if (mIntNowState == PULL_REFRESH_RELEASE) {
			mImgDirection.startAnimation(mAniSpinRelease);
		}
		UtilLog.log(LoadingLayoutHead.class, "进入下拉模式");
		mIntNowState = PULL_REFRESH_PULL;
		mTxtState.setText(mStrStatePull);
	}

	@Override
	public void enterRefreshRelease() {
		UtilLog.log(LoadingLayoutHead.class, "进入松手刷新模式");
		mIntNowState = PULL_REFRESH_RELEASE;
		mTxtState.setText(mStrStateRelease);
		mImgDirection.startAnimation(mAnimationPull);
	}

	@Override
	public void enterRefreshIng() {
		UtilLog.log(LoadingLayoutHead.class, "进入正在刷新模式");
		// The guard keeps repeated calls from redoing the text and view swaps, but the padding
		// animation below still runs on every call.
		if (mIntNowState != PULL_REFRESH_ING) {
			mIntNowState = PULL_REFRESH_ING;
			mTxtState.setText(mStrStateIng);
			mImgDirection.clearAnimation();
			mImgDirection.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
		}
		setPaddingTop(mIntTop);
	}

	@Override
	public void enterRefreshNormal() {
		UtilLog.log(LoadingLayoutHead.class, "进入正常模式");
		mIntNowState = PULL_REFRESH_NORMAL;
		// padding设置成正数顶死ListView，最大为0刚好显示出来
		setPaddingTop(-mIntHeight);
	}

	@Override
	public void enterRefreshEnd() {
		mProgress.setVisibility(View.GONE);
		mImgDirection.setVisibility(View.VISIBLE);
		// The time is formatted with mStrUpdateTimeFormate, which defaults to HH:mm:ss unless
		// setRefreshStr replaced it.
		mTxtTime.setText(UtilDate.toTimeStr(new Date(), mStrUpdateTimeFormate));

		// This animates the padding back to -mIntHeight, so the header slides out of view.
		enterRefreshNormal();
	}

	@Override
	public int getNowState() {
		return mIntNowState;
	}

	@Override
	public int getContentSize() {
		// A height of 0 marks "not measured yet", so measuring happens once. If the view measures
		// as 0, it is measured again on every call. After measuring, the header starts hidden.
		if (mIntHeight == 0) {
			UtilImage.measureView2(this);
			mIntHeight = getMeasuredHeight();
			mIntPadingTopNormal=-mIntHeight;
			setPadding(mIntLeft, -mIntHeight, mIntRight, mIntBottom);
		}
		return mIntHeight;
	}

	/**
	 * Animates the top padding from its current value to top. A start at or below the hidden value
	 * is first moved one pixel above it. The duration is 4 ms per pixel, capped at MAX_TIME. For
	 * example, with height 100 and padding -100, the start becomes -99; a target of 0 gives dest
	 * 99 and 396 ms, and any move of 125 pixels or more takes 500 ms.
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
		// Redrawing makes the framework call computeScroll, and that starts the step-by-step
		// padding updates.
		invalidate();
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the scroll has finished, which ends the
		// postInvalidate loop.
		if (mScoller.computeScrollOffset()) {
			setPadding(mIntLeft, mScoller.getCurrY(), mIntRight, mIntBottom);
			postInvalidate();
		}
	}

	@Override
	public boolean move(float delta) {
		int paddingTop = (int) (delta - mIntHeight);
		boolean inputIntercept = true;
		if (paddingTop < mIntPadingTopNormal) {
			inputIntercept = false;
			// The padding is reset only if it is not already hidden, which avoids a needless
			// re-layout on each event.
			if (getPaddingTop() > mIntPadingTopNormal) {
				setPadding(mIntLeft, mIntPadingTopNormal, mIntRight, mIntBottom);
			}
		} else {
			if (paddingTop > mIntTop) {
				// Past the fully shown position only half the extra distance is applied. For
				// example, mIntTop 0 and paddingTop 100 give 50.
				paddingTop = (mIntTop + paddingTop) / 2;
			} else {
				// While refreshing inside its own height, the header stays fully shown: the first
				// event sets that padding once and later ones change nothing. Both return false.
				if (mIntNowState == PULL_REFRESH_ING) {
					if (getPaddingTop() != mIntTop) {
						UtilLog.log(LoadingLayoutHead.class, "滑动第一次停止了");
						setPadding(mIntLeft, mIntTop, mIntRight, mIntBottom);
						return false;
					}
					UtilLog.log(LoadingLayoutHead.class, "滑动停止了");
					return false;
				}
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
	 *            上次刷新时间的格式
	 */
	@Override
	public void setRefreshStr(String strPull, String strRelease, String strIng,
			String strTimeFormate) {
		// A null argument keeps the current text, so callers can replace just some of the strings.
		if (strPull != null) {
			mStrStatePull = strPull;
		}
		if (strRelease != null) {
			mStrStateRelease = strRelease;
		}
		if (strIng != null) {
			mStrStateIng = strIng;
		}
		if (strTimeFormate != null) {
			mStrUpdateTimeFormate = strTimeFormate;
		}
	}

}
