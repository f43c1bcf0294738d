/*
 * A ScrollView that declines drag events that are mostly horizontal or that arrive before any
 * scroll has happened since the last touch down. onInterceptTouchEvent records the down point and
 * arms a stop flag, onScrollChanged clears it, and onTouchEvent compares each move against the
 * down point.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.example.baseprojct.util.UtilLog;

/**
 * view滑动手势风格的ScrollView
 *
 */
public class ScrollViewSelf extends ScrollView {

    /**
     * True from a touch down until the next scroll change; while it is true, moves report
     * unhandled.
     */
    private boolean mBlnIsStop;
    private float mFloatX;
    private float mFloatY;

    public ScrollViewSelf(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewSelf(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewSelf(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mBlnIsStop) {
            mBlnIsStop = false;
        }
    }


    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mBlnIsStop = true;
                // The down coordinates are the origin for the move deltas in onTouchEvent.
                mFloatX = ev.getX();
                mFloatY = ev.getY();
            }
            break;
        }
        UtilLog.log(ScrollViewSelf.class, "ACTION_DOWN:" + intercept);
        return intercept;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // The parent handles the event first, so scrolling still happens; only the returned result
        // is changed.
        boolean onTouchEvent = super.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                float downDeltaY = ev.getY() - mFloatY;
                float downDeltaX = ev.getX() - mFloatX;
                // 横向滑动为主，或按下后尚未滚动时，不消费该事件
                if (Math.abs(downDeltaY) < Math.abs(downDeltaX) || mBlnIsStop) {
                     onTouchEvent = false;
                }
            }
            break;
        }
        UtilLog.log(ScrollViewSelf.class, "ACTION_MOVE:" + onTouchEvent);
        return onTouchEvent;
    }
    
    public boolean dispatchTouchEvent(MotionEvent ev) {
   	// Logs every dispatched event before normal dispatch.
   	UtilLog.log(ScrollViewSelf.class, "ACTION_MOVE:" + ev);
   		return super.dispatchTouchEvent(ev);
   }    

}
