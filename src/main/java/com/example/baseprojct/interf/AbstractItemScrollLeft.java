/*
 * Per-row state for a list item that slides left. Subclasses set mView and mIntMaxScrollX. onScoll
 * moves mView with the finger, kept between 0 and mIntMaxScrollX, and onFlingEnd snaps it to
 * whichever end is past the threshold. prepareSroll must be called when each drag starts, so the
 * drag distance is added to the scroll position of that moment.
 */
package com.example.baseprojct.interf;

import android.view.View;

/**
 * 自定义左划删除切换view或撤销需要继承的抽象类
 * 
 * 
 * @param <T>
 */
public abstract class AbstractItemScrollLeft<T> extends AbstractItem<T> {
	/**
	 * 缩放用的间隔
	 */
	protected float mFltScollDivide;
	/**
	 * True while the item rests at scroll 0; isScrollToLeft returns its inverse.
	 */
	protected boolean mBlnEnableToLeft = true;
	protected View mView;
	/**
	 * 最大的划动大小
	 */
	protected int mIntMaxScrollX;
	/**
	 * Snap threshold. If it is left at 0, it becomes half of mIntMaxScrollX; for example, 200
	 * gives 100.
	 */
	public int mIntHalfDivide;

	@Override
	public void findView(View view) {
		// Set here only if no nonzero threshold exists yet. mIntMaxScrollX must be set before this
		// runs, or the threshold stays 0.
		if (mIntHalfDivide == 0) {
			mIntHalfDivide = mIntMaxScrollX / 2;
		}
	}

	public void prepareSroll() {
		mFltScollDivide = mView.getScrollX();

	}

	/**
	 * 手指离开移动
	 * 
	 * @return
	 */
	public boolean onFlingEnd() {
		boolean blnResult = false;
		mFltScollDivide = mView.getScrollX();

		if (mIntHalfDivide == 0) {
			mIntHalfDivide = mIntMaxScrollX / 2;
		}

		// Example: with a maximum of 200 and a threshold of 100, a release at 80 snaps back to 0
		// and returns false, while a release at 120 snaps to 200 and returns true.
		if (mFltScollDivide < mIntHalfDivide) {
			scollToRight();
		} else {
			scollToLeft();
			blnResult = true;
		}
		return blnResult;
	}

	/**
	 * 划到左边
	 */
	public void scollToLeft() {
		mView.scrollTo(mIntMaxScrollX, 0);
		mBlnEnableToLeft = false;

	}

	/**
	 * 划到右边
	 */
	public void scollToRight() {
		mView.scrollTo(0, 0);
		mBlnEnableToLeft = true;
	}

	/**
	 * 移动过程处理
	 * 
	 * @param p_distanceX
	 * @return
	 */
	public boolean onScoll(float p_distanceX) {
		boolean blnResult = false;
		// Target is the drag-start scroll minus the distance; for example, a start of 50 with
		// p_distanceX -30 gives 80.
		int toX = (int) (-p_distanceX + mFltScollDivide);

		// Targets outside 0 to mIntMaxScrollX are clamped. If the view already sits at that bound,
		// nothing scrolls and false is returned.
		if (toX > mIntMaxScrollX) {
			if (mView.getScrollX() == mIntMaxScrollX) {

				mBlnEnableToLeft = false;
				return blnResult;
			}
			toX = mIntMaxScrollX;
		} else if (toX < 0) {
			if (mView.getScrollX() == 0) {
				return blnResult;
			}
			toX = 0;
		}
		mView.scrollTo(toX, 0);
		blnResult = true;

		return blnResult;
	}

	/**
	 * 判断是否划到左边
	 * 
	 * @return
	 */
	public boolean isScrollToLeft() {
		return !mBlnEnableToLeft;
	}

}
