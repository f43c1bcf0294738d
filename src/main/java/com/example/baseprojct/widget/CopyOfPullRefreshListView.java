/*
 * A ListView that combines a pull-to-refresh header, rows that slide open when their tag is an
 * AbstractItemScrollLeft, and a paged load-more footer. onTouchEvent sorts each gesture by its
 * total travel from the DOWN point. Vertical gestures at the list top drag the LoadingLayout
 * header, and horizontal ones pass the x offset to the row's item. UP or CANCEL settles the header
 * or the row and stores a Boolean in the view's tag. setPullRefreshListener creates the header and
 * reads its height, so it must run before refreshing; setLoadPage installs the footer and a scroll
 * listener that requests pages, and endLoadMore must follow each page.
 */
package com.example.baseprojct.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseprojct.util.UtilLog;
import com.example.baseproject.R;

public class CopyOfPullRefreshListView extends ListView implements IPullToRefresh{

	/**
	 * The page size is used both to count pages and as the size passed to newPage.
	 */
	public static final int mIntPageSize = 20;
	/**
	 * 刷新头部的布局文件
	 */
	private LoadingLayout mPullRefresh;
	/**
	 * 滚动的时候记录的坐标
	 */
	private float mFloatY;
	/**
	 * 上次距离顶端的距离
	 */
	private float mFloatLastY;
	/**
	 * 当滚动到多少个方向时，确定是哪个方向的滚动
	 */
	private int mIntMaxScrollCount = 3;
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
	 * 刷新头部布局的高度
	 */
	private int mIntHeadViewSize;
	/**
	 * 是否开始刷新，因为存在头部被滑出的情况，所以需要单独存在个boolean对象
	 */
	private boolean mBlnBeginRefresh;

	/**
	 * Guards the header-height anchor shift so it happens at most once per vertical gesture; it is
	 * reset when a gesture turns vertical.
	 */
	private boolean mBlnIsAddDivide;
	/**
	 * 刷新监听器
	 */
	private IPullToRefresh.OnPullRefreshListener mListenerPullRefresh;

	/**
	 * True while no refresh is running. enterRefresh calls the listener only when this is true,
	 * and endRefresh sets it back.
	 */
	private boolean mBlnUnRefresh = true;

	private float mFloatX;

	private boolean mBlnBeginRightSlide;

	private AbstractItemScrollLeft<?> mItem;

	private View mChildAt;
	// 测试左右滑动
	private boolean mBlnOpenLeftFling;

	/**
	 * Set when a horizontal drag starts rightward on a closed row. MOVE events then return false
	 * without passing the event to the ListView.
	 */
	private boolean mBlnIsRightFling;
	public int mIntNowPage;
	/**
	 * Loads early. With the first row at 30, 8 rows visible and 40 items, 30 + 8 + 3 = 41 > 40, so
	 * the next page is requested.
	 */
	private int mIntAheadCount = 3;
	private View mViewLoadMore;
	public int mIntMaxPage;
	private boolean mBlnUnLoadMore = true;
	private ListViewLoadPage mLoadPage;

	public CopyOfPullRefreshListView(Context context) {
		this(context, null);
	}

	public CopyOfPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean itemIsOpen() {
		return mItem != null && mItem.isScrollToLeft();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录y坐标,并设置其为正常的下拉刷新
			mFloatY = event.getY();
			mFloatX = event.getX();
			mFloatLastY = mFloatY;
			mScrollModel = ScrollModel.NORMAL;
			mIntVerticalCount = 0;
			mIntHorizonCount = 0;
			// When a row is open, the row under the finger is marked selected. Off any row,
			// pointToPosition gives an invalid position and getChildAt yields null.
			if (itemIsOpen()) {
				int nowIndex = pointToPosition((int) mFloatX, (int) mFloatY) - getFirstVisiblePosition();
				mChildAt = getChildAt(nowIndex);
				if (mChildAt != null) {
					mChildAt.setSelected(true);
					UtilLog.log(CopyOfPullRefreshListView.class, "拦截了");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			// In a vertical gesture with a listener, this ends true only if the header was still
			// NORMAL; it is then stored in the view's tag.
			boolean result = true;
			if (mScrollModel == ScrollModel.VERTICAL) {
				if (mListenerPullRefresh != null) {
					boolean refresh = false;
					// 发现只有在开始下拉时才会触发到上拉刷新，其余则不开始
					switch (mPullRefresh.getNowState()) {

					case ILoadLaout.PULL_REFRESH_NORMAL:
						// 只有普通状态下标记为true
						refresh = true;
						break;
					case ILoadLaout.PULL_REFRESH_PULL:
						// 如果还处在拉动状态，则让其弹回
						mPullRefresh.enterRefreshNormal();
						break;
					case ILoadLaout.PULL_REFRESH_RELEASE:
						// 如果是放开刷新状态，则进入刷新
						enterRefresh();
						break;
					case ILoadLaout.PULL_REFRESH_ING:
						// While refreshing, releasing above the anchor Y ends the refresh. The
						// anchor may have been shifted by the header height.
						if (event.getY() < mFloatY) {
							// 结束刷新
							mPullRefresh.enterRefreshEnd();
						} else {
							// 保持刷新中的状态
							mPullRefresh.enterRefreshIng();
						}
						break;
					}
					result = refresh;
					mBlnBeginRefresh = false;
				}
				// A vertical gesture closes any open row and drops it.
				if (mItem != null) {
					if (mItem.isScrollToLeft()) {
						mItem.scollToRight();
					}
					mItem = null;
					if (mChildAt != null) {
						return end(event);
					} else {
						result = false;
					}
				}
			} else if (mScrollModel == ScrollModel.HORIZONTAL) {
				// Both paths end the event through end(); a row that is still open stays the
				// tracked item.
				if (mItem != null) {
					if (mBlnBeginRightSlide) {
						mItem.onFlingEnd();
					}
					if (mItem.isScrollToLeft()) {
						return end(event);
					}
					mItem = null;
					return end(event);
				}
			} else {
				// A gesture that was never sorted, such as a tap, closes an open row.
				if (itemIsOpen()) {
					mItem.scollToRight();
					mItem = null;
					return end(event);
				}
			}
			UtilLog.log(CopyOfPullRefreshListView.class, "result:" + result);
			super.setTag(result);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// 1.上次的与现在的坐标差
			float y = event.getY();
			float x = event.getX();
			float totalY = y - mFloatY;
			float totalX = x - mFloatX;
			// 2.拦截时判断是水平滑动还是竖直滑动
			if (mScrollModel == ScrollModel.NORMAL) {
				// Sorting here uses total travel from the DOWN point, and equal travel counts for
				// neither axis.
				if (mIntVerticalCount < mIntMaxScrollCount && mIntHorizonCount < mIntMaxScrollCount) {
					float dividey = Math.abs(totalY);
					float dividex = Math.abs(totalX);
					if (dividey > dividex) {
						// 1.表示竖直方向的次数增加
						mIntVerticalCount++;
					} else if (dividey < dividex) {
						// 2.表示水平方向移动
						mIntHorizonCount++;
					}
				} else {
					if (mIntVerticalCount >= mIntMaxScrollCount) {
						mScrollModel = ScrollModel.VERTICAL;
						UtilLog.log(CopyOfPullRefreshListView.class, "竖直滑动 ");
						mBlnIsAddDivide = false;

					} else {
						UtilLog.log(CopyOfPullRefreshListView.class, "水平滑动");
						mScrollModel = ScrollModel.HORIZONTAL;
						// Re-anchors X so horizontal offsets measure from the moment the gesture
						// is decided.
						mFloatX = event.getX();
						mBlnIsRightFling = false;
						mBlnBeginRightSlide = false;
					}
				}
			}

			if (mScrollModel == ScrollModel.HORIZONTAL) {
				// 判断是否需要拦截事件
				if (mBlnOpenLeftFling) {
					if (!mBlnBeginRightSlide) {
						int nowIndex = pointToPosition((int) mFloatX, (int) mFloatY) - getFirstVisiblePosition();
						mChildAt = getChildAt(nowIndex);
						if (mChildAt != null) {
							mChildAt.setSelected(true);
							if (!itemIsOpen()) {
								// A row whose tag is no sliding item does not slide.
								mItem = mChildAt.getTag() instanceof AbstractItemScrollLeft ? (AbstractItemScrollLeft<?>) mChildAt.getTag() : null;
								if (mItem != null) {
									mItem.prepareSroll();
									mBlnBeginRightSlide = true;
									// A rightward drag on a closed row is flagged, so later MOVEs
									// do not slide it.
									if (totalX > 0 && !mItem.isScrollToLeft()) {
										mBlnIsRightFling = true;
										UtilLog.log(CopyOfPullRefreshListView.class, "初始向右滑动");
									}
								}
							} else {
								mBlnBeginRightSlide = true;
							}
						}
					} else if (mItem != null) {
						mItem.onScoll(totalX);
						// Returns without calling super, so the list does not scroll while a row
						// slides.
						return !mBlnIsRightFling;
					}
				}
			} else if (mScrollModel == ScrollModel.VERTICAL) {
				// 3.拦截条件必须是未处在刷新状态下&&实现了上拉刷新&&处在listView顶部&&开始划下
				// 4.在初次开始刷新时，要把普通状态的背景设置为下拉刷新的背景
				if (!mBlnBeginRefresh && mListenerPullRefresh != null && isReadyScollTop() && totalY > 0) {
					// Entered once per pull: the listener is set, the list is at its top, and the
					// finger is below the anchor.
					mBlnBeginRefresh = true;
					if (mPullRefresh.getNowState() == ILoadLaout.PULL_REFRESH_ING) {
						// 2.刷新头部如果处在刷新状态，要进入刷新状态的处理
						if (!mBlnIsAddDivide) {
							mBlnIsAddDivide = true;
							mFloatY -= mIntHeadViewSize;
							totalY += mIntHeadViewSize;
						}
					} else {
						// Re-anchors to the last Y before the pull could start. For example, DOWN
						// at 300 and the top reached at 500 gives totalY = y - 500, so the header
						// starts from zero.
						if (mFloatY != mFloatLastY) {
							mFloatY = mFloatLastY;
							totalY = event.getY() - mFloatY;
						}
					}
				} else {
					if (!mBlnIsAddDivide) {
						// Keeps the last Y current while no pull has begun, for the re-anchoring
						// above.
						mFloatLastY = event.getY();
					}
				}
				if (mBlnBeginRefresh) {
					int nowState = mPullRefresh.getNowState();
					boolean result = false;
					if (nowState == ILoadLaout.PULL_REFRESH_NORMAL) {
						// 1.判断是下拉，则更改背景，并移动
						if (totalY > 0) {
							// 如果是初次拉动，则重置头部的检测
							mPullRefresh.enterRefreshPull();
							result = mPullRefresh.move(totalY);
						}
					} else if (nowState == ILoadLaout.PULL_REFRESH_PULL) {
						result = mPullRefresh.move(totalY);
						if (totalY > mIntHeadViewSize) {
							mPullRefresh.enterRefreshRelease();
						}
					} else if (nowState == ILoadLaout.PULL_REFRESH_RELEASE) {
						result = mPullRefresh.move(totalY);
						if (totalY <= mIntHeadViewSize) {
							mPullRefresh.enterRefreshPull();
						}
					} else if (nowState == ILoadLaout.PULL_REFRESH_ING) {
						// While refreshing, travel up to the header height is not consumed, so the
						// list handles it.
						if (totalY <= mIntHeadViewSize) {
							result = false;
						} else {
							result = mPullRefresh.move(totalY);
						}
					}

					// A move that fails ends the pull, so the next MOVE runs the top check again.
					if (!result) {
						// 5.只有在失去事件时，在重置。
						mBlnBeginRefresh = false;
					}

					if (result) {
						return true;
					}
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	public void openLeftFling() {
		mBlnOpenLeftFling = true;
	}

	/**
	 * Stores false in the tag, lets the ListView handle the event, and clears the row's selected
	 * state.
	 */
	public boolean end(MotionEvent event) {
		super.setTag(false);
		boolean onTouchEvent = super.onTouchEvent(event);
		if (mChildAt != null) {
			mChildAt.setSelected(false);
		}
		UtilLog.log(CopyOfPullRefreshListView.class, "解除拦截");
		return onTouchEvent;
	}

	@Override
	public boolean isReadyScollTop() {

		boolean result = false;
		if (getAdapter().getCount() == 0) {
			result = true;
		} else if (getFirstVisiblePosition() == 0) {
			View childAt = getChildAt(0);
			UtilLog.log(CopyOfPullRefreshListView.class, "第一次叛段");
			// The list is at its top only when the first row sits at offset 0; an empty adapter
			// also counts as the top.
			if (childAt != null && childAt.getTop() == 0) {
				UtilLog.log(CopyOfPullRefreshListView.class, "第二次叛段");
				result = true;
			}
		}
		UtilLog.log(CopyOfPullRefreshListView.class, "isReadyScollTop:" + result);
		return result;
	}

	@Override
	public boolean isReadyScollBottom() {

		return false;
	}

	@Override
	public void setPullRefreshListener(OnPullRefreshListener refreshListener) {
		mListenerPullRefresh = refreshListener;
		// A header set earlier through setPullRefreshView is kept. Otherwise a LoadingLayoutHead
		// is created, and its height is read after it is added.
		if (mPullRefresh == null) {
			mPullRefresh = new LoadingLayoutHead(getContext());
			mPullRefresh.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addHeaderView(mPullRefresh, null, false);
		mIntHeadViewSize = mPullRefresh.getContentSize();
	}

	@Override
	public void setPullRefreshView(LoadingLayout pullRefreshView) {
		mPullRefresh = pullRefreshView;
	}

	/**
	 * 设置刷新状态的字符串
	 * 
	 * @param strPull
	 *            下拉
	 * @param strRelease
	 *            松开
	 * @param strIng
	 *            刷新中
	 * @param strDate
	 *            更新时间
	 */
	@Override
	public void setRefreshStr(String strPull, String strRelease, String strIng, String strDate) {
		// Needs a header, so setPullRefreshView or setPullRefreshListener must be called first.
		mPullRefresh.setRefreshStr(strPull, strRelease, strIng, strDate);
	}

	@Override
	public void endRefresh() {

		mBlnUnRefresh = true;
		mPullRefresh.enterRefreshEnd();
	}

	@Override
	public void enterRefresh() {
		// The header always enters refreshing, but the listener runs only when idle, which
		// prevents a second call until endRefresh.
		mPullRefresh.enterRefreshIng();
		if (mBlnUnRefresh) {
			mBlnUnRefresh = false;
			mListenerPullRefresh.onPullRefresh();
		}
	}

	public boolean isIdleNow() {
		return mBlnUnRefresh;
	}

	public void setItemCount(int itemCount) {
		// 1.计算总的页数，如果多出PageSize则加1
		mIntMaxPage = itemCount / mIntPageSize;
		if (itemCount % mIntPageSize != 0) {
			mIntMaxPage++;
		}
	}

	public void resetItem(int itemCount) {
		mIntNowPage = 0;
		setItemCount(itemCount);
	}

	public interface ListViewLoadPage {
		void newPage(int pageNow, int pageSize);
	}

	public void setLoadPage(ListViewLoadPage loadPage) {
		mLoadPage = loadPage;
		mViewLoadMore = View.inflate(getContext(), R.layout.view_frefresh_list_bottom, null);
		addFooterView(mViewLoadMore, null, false);
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Requests only while pages remain and no load is pending. The page number is
				// increased before the call, so the first request after resetItem is page 1.
				if (mIntNowPage < mIntMaxPage) {
					int lastItem = firstVisibleItem + visibleItemCount + mIntAheadCount;
					if (lastItem > totalItemCount) {
						if (mBlnUnLoadMore) {
							mBlnUnLoadMore = false;
							mLoadPage.newPage(++mIntNowPage, mIntPageSize);
						}
					}
				}
			}
		});
	}

	/**
	 * Must be called when a page arrives, or no later page is requested.
	 */
	public void endLoadMore() {
		mBlnUnLoadMore = true;
	}

	public void removeFootView() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(mViewLoadMore);
		}
	}

	public void addFootView() {
		// The footer returns only when pages remain and none is attached.
		if (getFooterViewsCount() == 0 && mIntMaxPage > mIntNowPage) {
			addFooterView(mViewLoadMore, null, false);
		}
	}

	public boolean isLastPage() {
		return mIntNowPage >= mIntMaxPage;
	}

}
