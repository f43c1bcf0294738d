/*
 * A RelativeLayout that lets the user drag its parent view to the right to dismiss it. It listens
 * to touches on the view given to setOntuchView and sorts each gesture as horizontal or vertical
 * after three moves in one direction. It then scrolls the parent by the drag and fades it past a
 * third of the width. On release a Scroller animates the parent either back to 0 or off by its
 * width. computeScroll reports each position and a finished dismiss to OnFlingFinishListener, and
 * onLayout must have run first to set the parent and the widths.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.example.baseprojct.util.UtilLog;

public class RelativeyoutFling extends RelativeLayout implements View.OnTouchListener {
	private OnFlingFinishListener mListener;

	private Scroller mScroller;

	private boolean mBlnFinishModel;
	private boolean mBlnFinish;
	private View mView;
	private int mIntWidth;
	private ScrollModel mScrollMode;
	private int mIntVerticalCount;
	private int mIntHorizonCount;
	private float mFloatX;
	private float mFloatY;
	private float mFloatLastX;
	private float mFloatLastY;
	private ViewGroup mViewGroup;
	private int mIntThird;
	private int mIntMax;

	private boolean mBlnListView;
	private View mViewScrollView;//并不是所有都可以进行左右滑动的

	public RelativeyoutFling(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
	}

	public RelativeyoutFling(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeyoutFling(Context context) {
		this(context, null, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			mViewGroup = (ViewGroup) getParent();
			mIntWidth = getWidth();
			// With width 900, mIntThird is -300 and mIntMax is 600. A drag of 600 gives alpha
			// (900-600)/600 = 0.5.
			mIntThird = -mIntWidth / 3;
			mIntMax = mIntThird + mIntWidth;
		}
	}

	/**
	 * 决定点击范围，设置的点击事件只会捕捉改点击坐标点的
	 * View，View的触屏事件
	 * 
	 * @param view
	 */
	public void setOntuchView(View view) {
		// Lists and scroll views get a cancel when a drag to the right begins, so they stop their
		// own scrolling.
		mBlnListView = view instanceof AbsListView || view instanceof ScrollView;
		view.setOnTouchListener(this);
		mView = view;
	}

	public void setFlingListener(OnFlingFinishListener listener) {
		mListener = listener;
	}

	public void scrollRight() {
		int scroolX = mIntWidth + mViewGroup.getScrollX();
		// Scrolls to one pixel short of the full width: with width 900 and scrollX -400, scroolX
		// is 500, dx is -499, the end is at -899, and the duration is 500 ms.
		mScroller.startScroll(mViewGroup.getScrollX(), 0, -scroolX + 1, 0, Math.abs(scroolX));
		postInvalidate();
	}

	public void scrollInit() {
		int scroolX = mViewGroup.getScrollX();
		// Returns to 0, with a duration in ms equal to the distance.
		mScroller.startScroll(scroolX, 0, -scroolX, 0, Math.abs(scroolX));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mViewGroup.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			mListener.scrollIng(mScroller.getCurrX());
			postInvalidate();
			if (mScroller.isFinished() && mListener != null) {
				// scrollFinish is reported only for a dismiss, not for a return to the start.
				if (mBlnFinish) {
					mListener.scrollFinish(mBlnFinish);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				UtilLog.log(RelativeyoutFling.class, "按下" + v);
				// Screen coordinates are used because scrolling the parent moves the touched view
				// under the finger.
				mFloatX = event.getRawX();
				mFloatY = event.getRawY();
				mFloatLastX = mFloatX;
				mFloatLastY = mFloatY;
				clear();
				break;
			case MotionEvent.ACTION_MOVE:
			float rawX = event.getRawX();
			float rawY = event.getRawY();
			UtilLog.log(RelativeyoutFling.class, "移动" + v);
			if (mScrollMode == ScrollModel.NORMAL && mListener != null) {
				// The first moves are counted by their larger axis. The move after one count
				// reaches 3 locks the mode, and a horizontal lock restarts the drag from the last
				// point.
				if (mIntVerticalCount < 3 && mIntHorizonCount < 3) {
					float dX = Math.abs(rawX - mFloatLastX);
					float dY = Math.abs(rawY - mFloatLastY);
					if (dY > dX) {
						mIntVerticalCount++;
					} else if (dX > dY) {
						mIntHorizonCount++;
					}
					mFloatLastX = rawX;
					mFloatLastY = rawY;
				} else {

					if (mIntVerticalCount >= 3) {
						mScrollMode = ScrollModel.VERTICAL;
					} else {
						mScrollMode = ScrollModel.HORIZONTAL;
						mFloatX = mFloatLastX;
					}
				}
			}
			if (mScrollMode == ScrollModel.HORIZONTAL) {
				if (mBlnFinishModel) {
					float totalX = mFloatX - rawX;
					// A negative totalX means the finger is right of the start. With width 900,
					// totalX -200 reports -(-200 - 900) = 1100.
					if (totalX < 0) {
						if (totalX < mIntThird) {
							float aphla = (mIntWidth + totalX) / mIntMax;
							mViewGroup.setAlpha(aphla);
						} else {
							mViewGroup.setAlpha(1f);
						}
						mViewGroup.scrollTo((int) totalX, 0);
						mListener.scrollIng((int) -(totalX - mIntWidth));
					} else {
						// A drag back left of the start puts the parent at 0 once.
						if (totalX > 0) {
							if (mViewGroup.getScrollX() != 0) {
								mViewGroup.scrollTo(0, 0);
								mListener.scrollIng(0);
							}
						}
					}
					return true;
				} else {
					// Dragging only starts on a move to the right; horizontal moves to the left
					// are consumed without scrolling.
					if (rawX - mFloatLastX > 0) {
						mBlnFinishModel = true;
						if (mBlnListView) {
							UtilLog.log("other", "取消了" + v);
							MotionEvent ce = MotionEvent.obtain(event);
							ce.setAction(event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT | MotionEvent.ACTION_CANCEL);
							v.onTouchEvent(ce);
							if (v != mView) {
								UtilLog.log("other", "取消了" + mView);
								mView.onTouchEvent(ce);
							}
							return true;
						}
					}
					return true;
				}
			}
			mFloatLastX = rawX;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				UtilLog.log(RelativeyoutFling.class, "抬起" + v);

				// Only the registered view ends a drag. With width 900, a scrollX of -250 is above
				// -300 and returns to 0, while -350 dismisses.
				if (mBlnFinishModel && mView == v) {
					if (mViewGroup.getScrollX() > mIntThird) {
						scrollInit();
						mBlnFinish = false;
					} else {
						scrollRight();
						mBlnFinish = true;
					}
					clear();
					// The view gets a cancel for its release, so the drag fires no click.
					MotionEvent ce = MotionEvent.obtain(event);
					ce.setAction(MotionEvent.ACTION_CANCEL);
					v.onTouchEvent(ce);
					return true;
				}
				break;
		}
		// Every other event is passed to the view, and all events are reported as consumed.
		v.onTouchEvent(event);
		return true;
	}

	private void clear() {
		mBlnFinishModel = false;
		mScrollMode = ScrollModel.NORMAL;
		mIntHorizonCount = 0;
		mIntVerticalCount = 0;
	}

	public interface OnFlingFinishListener {
		public void scrollFinish(boolean finish);

		public void scrollIng(int posit);
	}
}
