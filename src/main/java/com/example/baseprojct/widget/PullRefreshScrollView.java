/*
 * A ScrollView whose children all go into one inner vertical LinearLayout, so that a refresh
 * header can sit above the content. setPullRefreshListener creates the header, puts it first in
 * that layout and builds a UtilPullRefresh helper. Each touch goes first to ScrollView and then to
 * the helper. enterRefresh and endRefresh use mBlnUnRefreshIng to call the listener once for each
 * refresh.
 */
package com.example.baseprojct.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.example.baseprojct.util.UtilPullRefresh;

public class PullRefreshScrollView extends ScrollView implements IPullToRefresh{

	private IPullToRefresh.OnPullRefreshListener mListenerPullRefresh;
	
	private LoadingLayout mPullRefresh;
	private UtilPullRefresh mRefreshModel;
	
	private LinearLayout mContentView;
	
	private boolean mBlnUnRefreshIng = true;
	
	public PullRefreshScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContentView = new LinearLayout(context);
		mContentView.setOrientation(LinearLayout.VERTICAL);
	}
	
	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	// ScrollView's own addView forms allow one child only, and the wrapper is that child; they
	// all go to the form below.
	@Override
	public void addView(View child) {
		addView(child, -1);
	}

	@Override
	public void addView(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		addView(child, index, params != null ? params : generateDefaultLayoutParams());
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		addView(child, -1, params);
	}

	@Override
    public void addView(View child, int index,
            ViewGroup.LayoutParams params) {
        // The index is ignored: the child is appended to the inner layout with its params.
        mContentView.addView(child, params);
        // The wrapper is added once, on the first child, through addViewInLayout, which does not
        // request a layout pass.
        if (getChildCount() == 0) {
			addViewInLayout(mContentView, 0, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		}
    }
	
	@Override
	public boolean isReadyScollTop() {
		// At the top only when not scrolled at all.
		return getScrollY() == 0;
	}

	@Override
	public boolean isReadyScollBottom() {
		return false;
	}

	@Override
	public void setPullRefreshListener(OnPullRefreshListener refreshListener) {
		mListenerPullRefresh = refreshListener;
		if (mPullRefresh == null) {
			mPullRefresh = new LoadingLayoutHead(getContext());
		}
		// Index 0 places the header above all content added before it.
		mContentView.addView(mPullRefresh, 0);
		mRefreshModel = new UtilPullRefresh(getContext(), mPullRefresh, this, mListenerPullRefresh);
	}

	@Override
	public void setPullRefreshView(LoadingLayout pullRefreshView) {
		mPullRefresh = pullRefreshView;
	}
	
	@Override
	public void setRefreshStr(String strPull,String strRelease,String strIng,String strDate) {
		if (mPullRefresh != null) {
			mPullRefresh.setRefreshStr(strPull, strRelease, strIng, strDate);
		}
	}
	
	@Override
	public void endRefresh() {
		mBlnUnRefreshIng = true;
		mPullRefresh.enterRefreshEnd();
	}
	
	@Override
	public void enterRefresh() {
		mPullRefresh.enterRefreshIng();
		// Later calls during the same refresh only update the header; endRefresh allows the next
		// call through.
		if (mBlnUnRefreshIng == true) {
			mBlnUnRefreshIng = false;
			mListenerPullRefresh.onPullRefresh();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean blnSuperCallBack = super.onTouchEvent(ev);
		// the refresh helper only exists once a pull listener has been set
		if (mRefreshModel != null && mRefreshModel.onTouchEvent(ev)) {
			// When the helper reports that it handled the pull, the view is scrolled back to the
			// top so the header stays in view.
			scrollTo(0, 0);
		}
		return blnSuperCallBack;
	}

}
