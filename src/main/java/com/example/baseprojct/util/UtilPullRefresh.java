/*
 * Tracks one touch gesture for a pull-to-refresh list and drives a LoadingLayout header through
 * its pull, release and refreshing states. The owning view passes each MotionEvent to
 * onTouchEvent. DOWN resets the tracking. MOVE first sorts the gesture into vertical or horizontal
 * by comparing the change from the previous event on each axis; once the gesture is vertical and
 * the list is at its top, MOVE moves the header by the distance from an anchor Y. UP or CANCEL
 * settles the header, and a refresh is started through the refresh view's enterRefresh.
 */
package com.example.baseprojct.util;

import android.content.Context;
import android.view.MotionEvent;

import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.LoadingLayout;
import com.example.baseprojct.widget.ScrollModel;

/**
 * 下拉刷新的触摸处理工具
 */
public class UtilPullRefresh{

	/**
	 * 当滚动到多少个方向时，确定是哪个方向的滚动
	 */
	public final static int mIntMaxScrollCount = 3;
	/**
	 * 刷新头部的布局文件
	 */
	private LoadingLayout mRefreshHead;
	/**
	 * 刷新头部布局的高度
	 */
	private int mIntHeadViewSize;
	/**
	 * 记录的y坐标
	 */
	private float mFloatY;
	/**
	 * 刷新对象
	 */
	private IPullToRefresh mRefreshView;
	/**
	 * 开始刷新后，则不可以再次刷新
	 */
	private boolean mBlnEnterRefreshModel;
	/**
	 * 刷新监听器
	 */
	private IPullToRefresh.OnPullRefreshListener mListenerPullRefresh;
	/**
	 * 上次的y坐标
	 */
	private float mFloatLastY;
	/**
	 * 上次的x坐标
	 */
	private float mFloatLastX;
	/**
	 * 竖直的次数
	 */
	private int mIntVerticalCount;
	/**
	 * 水平的次数
	 */
	private int mIntHorizonCount;
	/**
	 * 滚动类型
	 */
	private ScrollModel mScrollModel;

	/**
	 * @param context 上下文
	 * @param refreashHead 刷新头部的布局
	 * @param refreshView 刷新的对象
	 * @param pullRefreshListener 刷新的监听器
	 */
	public UtilPullRefresh(Context context,LoadingLayout refreashHead, IPullToRefresh refreshView, IPullToRefresh.OnPullRefreshListener pullRefreshListener) {
		// The header height is read once here and serves as the pull distance that switches the
		// header between the pull and release states.
		mIntHeadViewSize = refreashHead.getContentSize();
		mRefreshHead = refreashHead;
		mRefreshView = refreshView;
		mListenerPullRefresh = pullRefreshListener;
	}

	/**
	 * 滑动触摸事件
	 * @param event 滑动的事件
	 * @return true:拦截事件
	 */

	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录y坐标,并设置其为正常的下拉刷新
			mFloatY = event.getY();
			mFloatLastY = mFloatY;
			mFloatLastX = event.getX();
			mScrollModel = ScrollModel.NORMAL;
			mIntVerticalCount = 0;
			mIntHorizonCount = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a gesture decided as vertical settles the header.
			if (mScrollModel == ScrollModel.VERTICAL && mListenerPullRefresh != null) {
				// 发现只有在开始下拉时才会触发到上拉刷新，其余则不开始
				switch (mRefreshHead.getNowState()) {
				case LoadingLayout.PULL_REFRESH_PULL:
					// 如果还处在拉动状态，则让其弹回
					mRefreshHead.enterRefreshNormal();
					break;
				case LoadingLayout.PULL_REFRESH_RELEASE:
					// 如果是放开刷新状态，则进入刷新
					mRefreshView.enterRefresh();
					break;
				case LoadingLayout.PULL_REFRESH_ING:
					// 保持刷新中的状态
					mRefreshHead.enterRefreshIng();
					break;
				}
				// This flag is cleared only for vertical gestures with a listener, so the next
				// gesture must pass the top-of-list check again before it can move the header.
				mBlnEnterRefreshModel = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// No listener means no header handling: the flag can only become true inside this
			// block, and that block needs a listener.
			if (mBlnEnterRefreshModel || mListenerPullRefresh != null) {
				// 1.上次的与现在的坐标差
				float x = event.getX();
				float y = event.getY();
				float totalY = y - mFloatY;
				float nowY = y - mFloatLastY;

				// 2.拦截时判断是水平滑动还是竖直滑动
				if (mScrollModel == ScrollModel.NORMAL) {
					// Up to three samples decide the direction, and a sample whose two deltas are
					// equal counts for neither. For example, three MOVEs with |dy| > |dx| bring
					// the vertical count to 3, and the fourth MOVE picks VERTICAL.
					if (mIntVerticalCount < mIntMaxScrollCount && mIntHorizonCount < mIntMaxScrollCount) {
						float dividex = Math.abs(x - mFloatLastX);
						float dividey = Math.abs(nowY);
						if (dividey > dividex) {
							// 1.表示竖直方向的次数增加，并记录当前的Y坐标
							mIntVerticalCount++;
							// Each vertical sample moves the anchor, so totalY measures from the
							// last sample rather than from the DOWN point.
							mFloatY = y;
						} else if (dividex > dividey) {
							// 2.表示水平方向移动
							mIntHorizonCount++;
						}
						mFloatLastX = x;
					} else {
						// If the horizontal count reaches 3 first, the gesture stays horizontal
						// until the next DOWN and never moves the header.
						if (mIntVerticalCount >= mIntMaxScrollCount) {
							mScrollModel = ScrollModel.VERTICAL;
						} else {
							mScrollModel = ScrollModel.HORIZONTAL;
						}
					}
				}

				if (mScrollModel == ScrollModel.VERTICAL) {
					int nowState = mRefreshHead.getNowState();

					if (!mBlnEnterRefreshModel) {
						// 1.未处在刷新状态下，且处在listView顶部，则进入检测
						if (nowY > 0 && mRefreshView.isReadyScollTop()) {
							if (nowState == LoadingLayout.PULL_REFRESH_ING) {
								// 2.刷新头部如果处在刷新状态，要进入刷新状态的处理
								mFloatY -= mIntHeadViewSize;
								totalY += mIntHeadViewSize;
								mBlnEnterRefreshModel = true;
							} else if (nowState == LoadingLayout.PULL_REFRESH_NORMAL) {
								mBlnEnterRefreshModel = true;
								// 3.在初次开始刷新时，要把普通状态的背景设置为下拉刷新的背景
								mRefreshHead.enterRefreshPull();
							}
						}
						// 4.do nothing，不收到事件,继续拦截
					} else {
						boolean result = false;
						switch (nowState) {
						case LoadingLayout.PULL_REFRESH_PULL:
							result = mRefreshHead.move(totalY);
							// With a 100 px header, totalY 120 switches to release; dragging back
							// to 90 returns to pull in the next case.
							if (totalY > mIntHeadViewSize) {
								mRefreshHead.enterRefreshRelease();
							}
							break;
						case LoadingLayout.PULL_REFRESH_RELEASE:
							result = mRefreshHead.move(totalY);
							if (totalY <= mIntHeadViewSize) {
								mRefreshHead.enterRefreshPull();
							}
							break;
						case LoadingLayout.PULL_REFRESH_ING:
							result = mRefreshHead.move(totalY);
							break;
						}
						// True only from a move that dragged the header while the finger travels back
						// up, so the caller consumes that event.
						if (result && nowY < 0) {
							return true;
						}
					}
				}
				// The last Y is updated on every MOVE, including during sorting, so nowY is always
				// the change since the previous event.
				mFloatLastY = y;
			}
			break;
		}
		return false;
	}
}
