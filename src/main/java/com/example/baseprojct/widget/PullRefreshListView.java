/*
 * A ListView with three touch features: a pull-down refresh header, page-by-page loading through a
 * footer and scroll listener, and sideways swiping of rows whose tag is an AbstractItemScrollLeft.
 * onTouchEvent sorts each gesture by its first moves, which it counts as vertical or horizontal
 * until one count reaches mIntMaxScrollCount. The gesture is then locked as VERTICAL, which drives
 * the header through its pull, release and refreshing states, or as HORIZONTAL, which passes the
 * drag offset to the row's item. setPullRefreshListener creates and adds the header, and the
 * refresh methods work on that header. After each newPage request, endLoadMore must be called
 * before another page is asked for.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseproject.R;

public class PullRefreshListView extends ListView implements IPullToRefresh{
	
	private IPullToRefresh.OnPullRefreshListener mListenerPullRefresh;
	
	private ListViewLoadPage mLoadPage;
	
	private LoadingLayout mRefreshHead;
	private boolean mBlnEnterRefreshModel;
	private int mIntVerticalCount;
	private int mIntHorizonCount;
	
	/**
	 * Number of moves in one direction needed before a gesture is locked as vertical or
	 * horizontal.
	 */
	private int mIntMaxScrollCount = 3;
	
	private float mFloatX;
	private float mFloatY;
	private float mFloatLastY;
	private float mFloatLastX;
	
	public static final int mIntPageSize = 20;
	public int mIntNowPage;
	public int mIntMaxPage;
	
	private int mIntHeadViewSize;
	
	private AbstractItemScrollLeft<?> mItem;
	private View mChildAt;
	
	private ScrollModel mScrollModel;
	
	/**
	 * A page is requested once fewer than this many rows are left past the visible ones.
	 */
	private int mIntAheadCount = 3;
	private View mViewLoadMore;
	private boolean  mBlnOpenHorizonFling;
	private boolean mBlnUnLoadMore = true;
	private boolean mBlnRefreshIng;
	
	private int mIntHorizonClickCount;
	/**
	 * A release with fewer horizontal moves than this, such as a tap, still scrolls an open item
	 * back to the right.
	 */
	private int mIntMaxClickCount = 10;
	
	public PullRefreshListView(Context context) {
		this(context, null);
	}
	
	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isReadyScollTop() {
		boolean blnResult = false;
		if(getAdapter().getCount() == 0){
			blnResult = true;
		}else if(getFirstVisiblePosition() == 0){
			View vi = getChildAt(0);
			if (vi != null && vi.getTop() == 0){
				blnResult = true;
			}
		}			
		return blnResult;
	}

	@Override
	public boolean isReadyScollBottom() {
		return false;
	}
	
	@Override
	public void setPullRefreshListener(OnPullRefreshListener refreshListener) {
		mListenerPullRefresh = refreshListener;
		// A view set earlier through setPullRefreshView is used as is; otherwise a
		// LoadingLayoutHead is created here.
		if (mRefreshHead == null){
			mRefreshHead = new LoadingLayoutHead(getContext());
			mRefreshHead.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		}
		addHeaderView(mRefreshHead, null, false);
		// The header's content size is the pull distance at which the header switches from pull to
		// release.
		mIntHeadViewSize = mRefreshHead.getContentSize();
	}

	@Override
	public void setPullRefreshView(LoadingLayout pullRefreshView) {
		mRefreshHead = pullRefreshView;
	}
	
	@Override
	public void setRefreshStr(String strPull,String strRelease,String strIng,String strDate) {
		mRefreshHead.setRefreshStr(strPull, strRelease, strIng, strDate);
	}

	@Override
	public void endRefresh() {
		mBlnRefreshIng = false;
		mRefreshHead.enterRefreshEnd();
	}
	
	@Override
	public void enterRefresh() {
		mRefreshHead.enterRefreshIng();
		// Only the first call of a refresh reaches the listener; endRefresh clears the flag.
		if (!mBlnRefreshIng) {
			mBlnRefreshIng = true;
			mListenerPullRefresh.onPullRefresh();
		}
	}
	
	public void setItemCount(int Count){
		// Ceiling division: 45 items gives 45/20 = 2 with remainder 5, so 3 pages. A count of 0
		// gives 0 pages, so no page is loaded.
		mIntMaxPage = Count/mIntPageSize;
		if(Count%mIntPageSize != 0){
			mIntMaxPage++;
		}
	}
	
	/**
	 * 每次刷新页面之后重新赋值
	 * @param Count
	 */
	public void resetItem(int Count){
		// The page goes back to 0, so the next scroll request asks for page 1.
		mIntNowPage = 0;
		setItemCount(Count);
	}
	
	public void setLoadPage(ListViewLoadPage page){
		mLoadPage = page;
		mViewLoadMore = View.inflate(getContext(), R.layout.view_frefresh_list_bottom, null);
		addFooterView(mViewLoadMore, null, false);
		
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (mIntNowPage < mIntMaxPage) {
					// With firstVisibleItem 10, 8 visible rows and totalItemCount 20 (header and
					// footer included), 10+8+3 = 21 > 20, so the next page is requested. Clearing
					// mBlnUnLoadMore blocks further requests until endLoadMore.
					if (firstVisibleItem + visibleItemCount + mIntAheadCount > totalItemCount && mBlnUnLoadMore) {
						mBlnUnLoadMore = false;
						mLoadPage.newPage(++mIntNowPage, mIntPageSize);
					}
				}
			}
		});
	}
	
	public void endLoadMore(){
		mBlnUnLoadMore = true;
	}
	
	/**
	 * 移除尾部加载更多的视图
	 */
	public void removeFootView(){
		// Checks only that some footer exists, not that it is the load-more view.
		if(getFooterViewsCount() > 0){
			removeFooterView(mViewLoadMore);
		}
	}
	/**
	 * 如果有下一页的话就添加加载更多的视图
	 */
	public void addFootView(){
		if (getFooterViewsCount() == 0 && mIntMaxPage > mIntNowPage) {
			addFooterView(mViewLoadMore, null, false);
		}
	}
	
	public boolean isLastPage(){
		// Also true when there are 0 pages.
		return mIntNowPage >= mIntMaxPage;
	}
	
	public void openHorizonFling(){
		mBlnOpenHorizonFling = true;
	}
	
	public void clearHorizonItem(){
		mItem = null;
		mChildAt = null;
	}
	
	public interface ListViewLoadPage {
		public void newPage(int newPage, int pageSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mFloatY = ev.getY();
				mFloatLastY = mFloatY;
				mFloatLastX = ev.getX();
				mScrollModel = ScrollModel.NORMAL;
				
				mIntVerticalCount = 0;
				mIntHorizonCount = 0;
				mIntHorizonClickCount = 0;
				
				// If an item's menu is open, the row under the finger is marked selected and the
				// item prepared; getChildAt gives null for an index outside the visible rows.
				if (mItem != null && mItem.isScrollToLeft()) {
					int index = pointToPosition((int) ev.getX(), (int) mFloatY)- getFirstVisiblePosition();
					mChildAt = getChildAt(index);
					if (mChildAt != null) {
						mChildAt.setSelected(true);
						mItem.prepareSroll();
					}
				}else {
					clearHorizonItem();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the refresh is started only from the release state; a pull state
				// falls back to normal, and the refreshing state stays as it is.
				if (mScrollModel == ScrollModel.VERTICAL && mListenerPullRefresh != null) {
					switch (mRefreshHead.getNowState()) {
						case ILoadLaout.PULL_REFRESH_PULL:
							mRefreshHead.enterRefreshNormal();
							break;
						case ILoadLaout.PULL_REFRESH_RELEASE:
							enterRefresh();
							break;
						case ILoadLaout.PULL_REFRESH_ING:
							mRefreshHead.enterRefreshIng();
							break;
					}
					mBlnEnterRefreshModel = false;
				}
				boolean isCancle = true;
				if (mItem != null) {
					//根据菜单是折叠还是展开，设置按钮的点击效果
					mItem.onFlingEnd();
					//左右滑动滑过一半后,会自动展开或者隐藏,然后取消，就不评估点击事件
					float now = ev.getX();
					// Once a horizontal drag reaches an item, the move branch returns early and
					// mFloatLastX stops updating, so this compares against the position from
					// before the lock.
					if (now - mFloatLastX > 0) {
						// A drag to the right of more than mIntHalfDivide since the lock finishes
						// scrolling the item to the right, and the release is not cancelled.
						boolean scoll= now-mFloatX > mItem.mIntHalfDivide;
						if (scoll) {
							isCancle = false;
							mItem.scollToRight();
						}else {
							isCancle = mItem.onFlingEnd();
						}
					}else {
						isCancle = mItem.onFlingEnd();
					}
					if (isCancle && mIntHorizonClickCount < mIntMaxClickCount ) {
						isCancle = false;
						mItem.scollToRight();
					}
				
					// For a release that is not cancelled, the list gets a normal release, the row
					// is deselected and the item is forgotten. Otherwise the view's tag keeps
					// whether the release was cancelled.
					if(!isCancle){
						setTag(false);
						super.onTouchEvent(ev);
						if (mChildAt != null) {
							mChildAt.setSelected(false);
						}
						
						clearHorizonItem();	
						return true;
					}
				}
				
				setTag(isCancle);
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are only tracked when refresh or horizontal swiping is on. totalY is
				// measured from mFloatY, and nowY from the previous move.
				if (mBlnEnterRefreshModel || mBlnOpenHorizonFling || mListenerPullRefresh != null) {
					float x = ev.getX();
					float y = ev.getY();
					float totalY = y - mFloatY;
					float nowY = y - mFloatLastY;
					
					if(mScrollModel == ScrollModel.NORMAL ){
						if (mIntVerticalCount < mIntMaxScrollCount && mIntHorizonCount < mIntMaxScrollCount) {
							float dX = Math.abs(x - mFloatLastX);
							float dY = Math.abs(nowY);
							if(dY > dX){
								//在进行触屏的时候，有一种操作手法，会不规范，所以进行一个控制，事件最密集的是属于竖直方向的1
								//进行控制，当竖直滑动大于设定值的时候才认为是竖直方向的移动
								mIntVerticalCount ++;
								// mFloatY follows each vertical sample, so at the lock the pull
								// distance starts from the latest point.
								mFloatY = y;
							}else if(dX > dY){
								//进行控制，当左右滑动大于设定值的时候，触发左右滑动菜单的操作
								mIntHorizonCount ++;
							}
						
						}else {
							//竖直方向的移动
							if (mIntVerticalCount >= mIntMaxScrollCount) {
								// Locking vertically closes an open item menu and restarts totalY
								// at 0 from this point.
								mScrollModel = ScrollModel.VERTICAL;
								
								if(mItem!= null && mItem.isScrollToLeft()){
									mItem.scollToRight();
								}
								mFloatY = y;
								totalY = 0;
							}else {
								//如果不是竖直方向的，就触发左右滑动控制，并且有选项控制如果菜单是展开状态，就不执行
								mFloatX = x;
								//设置开启,并且当前菜单不是展开的
								if (mBlnOpenHorizonFling && ((mItem == null) || !mItem.isScrollToLeft())) {
									// The row is found at the current x and mFloatY, which is the
									// down point or the last vertical sample.
									int index = pointToPosition((int) x, (int) mFloatY)
											- getFirstVisiblePosition();
									mChildAt = getChildAt(index);
									if (mChildAt != null) {
										// Header and footer rows, and rows whose tag is no sliding
										// item, leave mItem null.
										mItem = mChildAt.getTag() instanceof AbstractItemScrollLeft ? (AbstractItemScrollLeft<?>) mChildAt.getTag() : null;
										// Header and footer rows, and rows whose tag is no sliding item, have
										// no item.
										if (mItem != null) {
											mItem.prepareSroll();
											mChildAt.setSelected(true);
										}
									} else {
										mItem = null;
									}
								}
								
								//每点击一次增加一次，如果大于一定次数，在抬起的时候就将菜单隐藏
								mIntHorizonClickCount ++;
								
								mScrollModel = ScrollModel.HORIZONTAL;
							}
						}
					}
					if (mScrollModel == ScrollModel.VERTICAL && mListenerPullRefresh != null) {
						int state = mRefreshHead.getNowState();
						if (!mBlnEnterRefreshModel) {
							// The first downward move while at the top switches refresh mode on
							// and shows the header in its pull state.
							if (nowY > 0 && isReadyScollTop()) {
								mBlnEnterRefreshModel = true;
								mRefreshHead.enterRefreshPull();
							}
						} else {
							//当北刷新执行过了切换状态之后，就执行视图的滑动功能
							boolean isModify = false;
							switch (state) {
								case ILoadLaout.PULL_REFRESH_PULL:
									isModify = mRefreshHead.move(totalY);
									// With a head size of 100, totalY 120 switches to release, and
									// a later totalY of 90 goes back to pull.
									if (totalY > mIntHeadViewSize) {
										mRefreshHead.enterRefreshRelease();
									}
									break;
								case ILoadLaout.PULL_REFRESH_RELEASE:
									isModify = mRefreshHead.move(totalY);
									if (totalY <= mIntHeadViewSize) {
										mRefreshHead.enterRefreshPull();
									}
									break;
								case ILoadLaout.PULL_REFRESH_ING:
									isModify = mRefreshHead.move(totalY);
									break;
							}
							// When the header moved while the finger goes up, the list is held at
							// its first row.
							if (isModify && nowY < 0) {
								setSelection(0);
							}
						}
					}else if(mScrollModel == ScrollModel.HORIZONTAL){
						if (mItem != null) {
							mIntHorizonClickCount++;
							// The offset from the lock x goes to the item, and the event is
							// consumed so the list does not scroll.
							mItem.onScoll(x - mFloatX);
							return true;
						}
					}
					mFloatLastY = y;
					mFloatLastX = x;
				}
		}
		return super.onTouchEvent(ev);
	}
}
