/*
 * Lets a swipe to the right on a chosen child view drag the parent ViewGroup sideways while fading
 * it. On release the parent snaps back or slides fully off, and positions and completion go to an
 * OnFlingFinishListener. setOntuchView makes this the child's touch listener. onTouch sorts the
 * first moves into vertical or horizontal, moves the parent with scrollTo, and on release starts a
 * Scroller animation that computeScroll applies to the parent. mViewGroup, mIntWidth and the
 * thresholds are set in onLayout, so layout must happen before a swipe.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.example.baseprojct.util.UtilLog;

public class LinearlayoutFling extends LinearLayout implements View.OnTouchListener
{
	private Scroller mScroller;
	private ViewGroup mViewGroup;
	private int mIntWidth;
	private OnFlingFinishListener mListener;
	private float mFloatX;
	private float mFloatY;
	private float mFloatLastX;
	private float mFloatLastY;
	private boolean mBlnFinishModel;
	private int mIntThird;
	private boolean mBlnFinish;
	private boolean mBlnListView;
	private ScrollModel mScrollMode;
	private int mIntVerticalCount;
	private int mIntHorizonCount;
	private int mIntMax;
	
	public LinearlayoutFling(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public LinearlayoutFling(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if(changed)
		{
			// The parent is what gets scrolled and faded, not this layout itself.
			mViewGroup = (ViewGroup) getParent();
			mIntWidth = getWidth();
			// Finish threshold at a third of the width. For width 900, mIntThird = -300 and mIntMax
			// = 600.
			mIntThird = -mIntWidth/3;
			mIntMax = mIntThird + mIntWidth;
		}
	}

	public void setOntuchView(View listView)
	{
		// A list child gets a cancel when the swipe starts, which ends its own handling of the
		// gesture.
		mBlnListView = listView instanceof AbsListView;
		listView.setOnTouchListener(this);
	}

	public void setFlingListener(OnFlingFinishListener listener)
	{
		this.mListener = listener;
	}

	/**
	 * 滑动到左滑完成
	 */
	public void scrollRight()
	{
		// scrollX is negative while dragged right. Width 900 and scrollX -400: dx = 500, the
		// scroll goes from -400 by -499 to -899 over 500 ms, one pixel short of -width.
		int dx = mIntWidth + mViewGroup.getScrollX();
		mScroller.startScroll(mViewGroup.getScrollX(), 0, -dx + 1, 0, Math.abs(dx));
		postInvalidate();
	}

	/**
	 * 滑动到初始化
	 */
	public void scrollInit()
	{
		int distance = mViewGroup.getScrollX();
		// Returns to 0 with the duration in ms equal to the distance; e.g. -200 takes 200 ms.
		mScroller.startScroll(distance, 0, -distance, 0, Math.abs(distance));
		postInvalidate();
	}

	@Override
	public void computeScroll()
	{
		if (mScroller.computeScrollOffset())
		{
			mViewGroup.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			if (mListener != null) mListener.scrollIng(mScroller.getCurrX());
			postInvalidate();
			// scrollFinish fires only when mBlnFinish is set, i.e. after a release that chose
			// scrollRight.
			if (mScroller.isFinished())
			{
				if (mListener != null && mBlnFinish) mListener.scrollFinish(mBlnFinish);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Always returns true. DOWN, UP, CANCEL and undecided or vertical moves are passed to v
		// itself at the end; the release of a swipe reaches v as a cancel.
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mFloatX = event.getRawX();
				mFloatY = event.getRawY();
				mFloatLastX = mFloatX;
				mFloatLastY = mFloatY;
				clear();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				UtilLog.log(LinearLayout.class, "ACTION_CANCEL");
					if(mBlnFinishModel)
					{
						// E.g. width 900, mIntThird -300: scrollX -250 snaps back, while -350
						// slides off.
						if(mViewGroup.getScrollX() > mIntThird)
						{
							scrollInit();
							mBlnFinish = false;
						}else{
							scrollRight();
							mBlnFinish = true;
						}
						clear();
						// The child gets a cancel for its release, so the swipe fires no click.
						MotionEvent cancelEvent = MotionEvent.obtain(event);
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
						v.onTouchEvent(cancelEvent);
						return true;
					}
				break;
			case MotionEvent.ACTION_MOVE:
				float rawX = event.getRawX();
				float rawY = event.getRawY();
				if(mScrollMode == ScrollModel.NORMAL)
				{
					if(mListener != null)
					{
						// decide the scroll direction from the first few move events
						if(mIntVerticalCount < 3 && mIntHorizonCount < 3)
						{
							float dividex = Math.abs(rawX - mFloatLastX);
							float dividey = Math.abs(rawY - mFloatLastY);
							if(dividey > dividex)
							{
								mIntVerticalCount ++;
							}else if(dividex > dividey)
								mIntHorizonCount ++;
							mFloatLastX = rawX;
							mFloatLastY = rawY;
						}else if(mIntVerticalCount >= 3){
							mScrollMode = ScrollModel.VERTICAL;
						}else{
							mScrollMode = ScrollModel.HORIZONTAL;
							// The drag is measured from the X where horizontal mode was chosen,
							// not from the down point.
							mFloatX = mFloatLastX;
						}
					}
				}
				// Vertical and undecided moves end up at v.onTouchEvent below.
				if (mScrollMode != ScrollModel.HORIZONTAL)
				{
					mFloatLastX = rawX;
					break;
				}
				if(mBlnFinishModel)
				{
					// deltaX is down X minus current X, so a rightward finger gives a negative
					// value, and scrollTo with it shifts the contents right.
					float deltaX = mFloatX - rawX;
					if (deltaX < 0)
					{
						if(deltaX < mIntThird)
						{
							// Width 900, mIntMax 600: deltaX -450 gives (900 - 450) / 600 = 0.75,
							// and -900 gives 0; between 0 and -300 alpha stays 1.
							float aphla = (mIntWidth + deltaX)/mIntMax;
							mViewGroup.setAlpha(aphla);
						}else{
							mViewGroup.setAlpha(1);
						}
						mViewGroup.scrollTo((int) deltaX, 0);
						// The listener gets width minus deltaX, e.g. 1200 for width 900 and deltaX
						// -300.
						mListener.scrollIng((int) (-(deltaX-mIntWidth)));
						return true;
					} else if (deltaX > 0)
					{
						// Moving left of the start puts the parent back at 0.
						if (mViewGroup.getScrollX() != 0)
						{
							mViewGroup.scrollTo(0, 0);
							mListener.scrollIng(0);
						}
					}
					return true;
				}else if(rawX - mFloatLastX > 0){
					mBlnFinishModel = true;
					if(mBlnListView)
					{
						MotionEvent cancelEvent = MotionEvent.obtain(event);
						// The cancel keeps the pointer index bits of the original action.
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
						v.onTouchEvent(cancelEvent);
						return true;
					}
				}
				// Once horizontal, moves never reach v.
				return true;
		}
		v.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Resets per-gesture state; called on down and after a swipe release.
	 */
	private void clear()
	{
		mBlnFinishModel = false;
		mScrollMode = ScrollModel.NORMAL;
		mIntHorizonCount = 0;
		mIntVerticalCount = 0;
	}

	public interface OnFlingFinishListener
	{
		void scrollFinish(boolean finish);

		void scrollIng(int top);
	}

}
