/*
 * A ListView that can add three optional behaviours to normal scrolling: pull-down refresh through
 * a header row, page-by-page loading at the bottom, and horizontal sliding of a single row. Touch
 * events pass from onTouchEvent into a GestureDetector. Its onScroll locks each gesture to
 * vertical or horizontal on the first move, then either moves the header or hands the offset to
 * the touched row's tag. Refresh and next-page requests run the caller's LoadingData or DropDown
 * callback on a new thread and post the result to mHandler, which updates the list data and
 * footer. setRefreshNow, setLoadingMore or openLeftFling must be called before the matching
 * behaviour is active, and the list given to setLoadingMore is cleared and appended to in place.
 */
package com.example.baseprojct.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractItemScrollLeft;
import com.example.baseprojct.util.UtilDate;
import com.example.baseprojct.util.UtilImage;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseproject.R;

import java.util.List;

@SuppressLint("HandlerLeak")
public class ListViewUpglideRefresh extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Page size for every load-more request; the footer is only added once the list holds at least
	 * this many items, and changeMaxPage removes it when the total is at most this size.
	 */
	public static final int PAGE_SIZE_DEFUALT = 20; 
	/**
	 * Message codes for mHandler; they share values with the pull states below but are only
	 * compared against Message.what.
	 */
	private static final int HTTP_DROWP_OVER = 2;
	private static final int HTTP_PULL_DOWM_OVER = 0;
	/**
	 * Pull-refresh states: NONE until a touch starts at the top, ENTER while pulling, OVER once
	 * pulled past the release threshold, ING while the refresh callback runs.
	 */
	private static final int PULL_REFRESH_OVER = 2; 
	private static final int PULL_REFRESH_ING = 3;
	private static final int PULL_REFRESH_ENTER = 1; 
	private static final int PULL_REFRESH_NONE = 0;
	private static final int SCOLL_MODEL_HORIZONTAL = -1;
	private static final int SCOLL_MODEL_VERTICAL = 1;
	private static final int SCOLL_MODEL_NONE = 0;
	private LinearLayout mLayoutHeader;
	private ProgressBar mProLoding;
	private LoadingData mPullRefresh;
	private TextView mTxtPullStatus;
	private TextView mTxtRefreshTime;
	private ImageView mImgDirection;
	private Animation mAniSpin;
	private Animation mAniSpinBack;
	private GestureDetector mGesture;
	private DropDown mDropDown;
	private BaseAdapter mAdapter;
	/**
	 * List given to setLoadingMore; a refresh clears it, each loaded page is appended to it, and
	 * its size compared with mIntMaxCount decides whether more pages exist.
	 */
	private List<?> mListData;
	private View mViewBottom;
	private String mStrReleseRefresh;
	private String mStrPullRefresh;
	/**
	 * A third of the header height: the extra pull past the full header needed to arm release, and
	 * the top padding shown while refreshing.
	 */
	private int mIntHeadViewDivide;
	private int mIntPullRefreshState;
	private int mIntHeadViewHeight;
	private int mIntMaxCount;
	private int mIntLastVisibleItem;
	// 设置是否启用侧拉
	private boolean mBlnIsLeftScroll;
	/**
	 * Decided once per gesture on its first scroll event, and reset to none on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private int mIntSrollModel;
	private AbstractItemScrollLeft mItemSroll;
	/**
	 * Row under the finger on ACTION_DOWN, kept only when the touch falls in the row's middle
	 * band.
	 */
	private View mViewScoll;
	private String mStrLoading;
	
	
	private boolean mBlnIsLoading = false;
	private int mIntPage = 0;
	/**
	 * Set on ACTION_DOWN over a row so the first horizontal move reads that row's tag and calls
	 * prepareSroll only once.
	 */
	private boolean mBlnIsPrepare;

	/**
	 * No gesture handling is built here; init runs from setRefreshNow or openLeftFling, and
	 * onTouchEvent only uses mGesture after one of them.
	 */
	public ListViewUpglideRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * Builds the gesture detector once; the null check lets both setup methods call it.
	 */
	private void init(){
		if(mGesture == null){
			mGesture = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					boolean blnFlag;
					if((mBlnIsLeftScroll||mPullRefresh!=null)&&e1!=null&&e2!=null){
						// Offsets are the total movement since the down event, not per-event
						// deltas, so the header and row follow the finger's full displacement.
						float offsetY = e2.getRawY() - e1.getRawY();
						float offsetX = e2.getRawX() - e1.getRawX();
						// 第一次初始化滑动方向
						if(mIntSrollModel==SCOLL_MODEL_NONE){
							// Example: moving 30 px down and 10 px right locks the gesture
							// vertical; a tie goes horizontal.
							if(Math.abs(offsetY) > Math.abs(offsetX)){
								mIntSrollModel=SCOLL_MODEL_VERTICAL;
							}else{
								mIntSrollModel=SCOLL_MODEL_HORIZONTAL;
							}
						}
						if(mIntSrollModel==SCOLL_MODEL_HORIZONTAL){
							blnFlag = false;
							if(mBlnIsLeftScroll&&mViewScoll!=null){
								if(mBlnIsPrepare){
									// A row whose tag is no AbstractItemScrollLeft does not slide.
									mItemSroll= mViewScoll.getTag() instanceof AbstractItemScrollLeft ? (AbstractItemScrollLeft) mViewScoll.getTag() : null;
									mBlnIsPrepare=false;
									if(mItemSroll!=null){
										mItemSroll.prepareSroll();
									}
								}
								if(mItemSroll!=null){
									// The row's return value becomes this gesture's result.
									blnFlag = mItemSroll.onScoll(offsetX);
								}
							}
						}else{
							if(mPullRefresh!=null){
								blnFlag = true;
								// 下拉距离按0.7倍换算为头部的上边距
								float newTop = 0.7f * offsetY -mIntHeadViewHeight ;
								UtilLog.log(ListViewUpglideRefresh.class, "newTop:"+newTop);
								// Example with a 90 px header: a 100 px pull gives newTop 70 - 90
								// = -20, so the header is still partly hidden; a pull of about 129
								// px brings its top padding to 0.
								if(mIntPullRefreshState == PULL_REFRESH_ENTER){
									mLayoutHeader.setPadding(0, (int)newTop, 0, 0);
									// Once the header's bottom passes its height plus a third, the
									// arrow turns and a release will refresh.
									if(mLayoutHeader.getBottom()>mIntHeadViewHeight+mIntHeadViewDivide){
										mImgDirection.startAnimation(mAniSpin);
										enterReleseRefresh();
									}
								}else if(mIntPullRefreshState == PULL_REFRESH_OVER){
									// Pulling back above the threshold turns the arrow back and
									// returns to ENTER.
									if(mLayoutHeader.getBottom()<=mIntHeadViewHeight+mIntHeadViewDivide){
										mImgDirection.startAnimation(mAniSpinBack);
										enterPullRefresh((int) newTop);
									}else{
										mLayoutHeader.setPadding(0, (int)newTop, 0, 0);
									}
								}else if(mIntPullRefreshState == PULL_REFRESH_ING){

									// While a refresh runs the header still follows the finger;
									// release snaps it back to the refreshing padding.
									mLayoutHeader.setPadding(0, (int)newTop, 0, 0);
								}else{
									// NONE means the touch began below the top of the list, so the
									// pull is not consumed.
									blnFlag = false;
								}
								// The super result is ignored here, so in an active pull state the
								// move is reported as consumed.
								super.onScroll(e1, e2, distanceX, distanceY);
							}else{
								blnFlag = super.onScroll(e1, e2, distanceX, distanceY);
							}
						}
					}else{
						blnFlag = super.onScroll(e1, e2, distanceX, distanceY);
					}
					return blnFlag;
				}
			});
		}
		
	}
	public void setAdapter(BaseAdapter adapter) {
		// Kept so the handler and refresh can call notifyDataSetChanged; this overload only takes
		// a BaseAdapter.
		mAdapter = adapter;
		super.setAdapter(adapter);
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Load-more is active only after setLoadingMore, which installs this listener and the
		// callback.
		if (mDropDown != null) {
			// Example: first visible 10 with 10 visible gives 20; with 20 items in total the end
			// is reached.
			mIntLastVisibleItem = firstVisibleItem + visibleItemCount;
			if (mIntLastVisibleItem == totalItemCount) {
				// 滑到底部且还有数据未加载时加载下一页
				if (mIntMaxCount > mListData.size()) {
					// mBlnIsLoading stays true until stopLoading, so repeated scroll callbacks at
					// the end start only one request.
					if (!mBlnIsLoading) {
						addFootView();
						mBlnIsLoading = true;
						// Pre-incremented here, on the thread that resets it. After a refresh resets
						// it to 0, the first load-more asks for page 1.
						final int page = ++mIntPage;
						Thread loadMorethread = new Thread() {
							public void run() {
								// Runs the caller's page request off the UI thread; the page
								// number travels in arg1 so the handler can spot stale replies.
								Message obtainMessage = mHandler
										.obtainMessage();
								Object obj = mDropDown.loading(page,
										PAGE_SIZE_DEFUALT);
								obtainMessage.obj = obj;
								obtainMessage.what = HTTP_DROWP_OVER;
								obtainMessage.arg1 = page;
								mHandler.sendMessage(obtainMessage);
							};
						};
						loadMorethread.start();
					}
				} else if(mIntMaxCount == mListData.size()){
					removeFootView();
				}

			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean blnFlag;
		// Without pull-refresh or row sliding, the list behaves as a plain ListView.
		if(mPullRefresh!=null||mBlnIsLeftScroll){
			blnFlag = mGesture.onTouchEvent(ev);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// During a horizontal slide the list's own handling is skipped so it does not
				// scroll vertically.
				if(mIntSrollModel==SCOLL_MODEL_HORIZONTAL){
					return blnFlag;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				UtilLog.log(ListViewUpglideRefresh.class, "down");
				if(mBlnIsLeftScroll){
					int x = (int) ev.getX();
					int y = (int) ev.getY();
					int position = pointToPosition(x, y);
					// A touch while a row is slid open only closes that row; returning false ends
					// the gesture for the list.
					if(mItemSroll!=null&&mItemSroll.isScrollToLeft()){
						mItemSroll.scollToRight();
						mItemSroll = null;
						mViewScoll = null;
						return false;
					}else{
						// Off any item pointToPosition gives INVALID_POSITION, and getChildAt then
						// returns null.
						mViewScoll = getChildAt(position-getFirstVisiblePosition());
						if(mViewScoll!=null){
							int top = mViewScoll.getTop();
							int btm = mViewScoll.getBottom();
							// Only the middle 60% of a row starts a slide: for a 100 px row at top
							// 200, y from 220 up to 279.
							int rang = (int) (mViewScoll.getHeight()*0.2);
							if(y>=top+rang&&y<btm-rang){
								mBlnIsPrepare=true;
							}else{
								mViewScoll = null;
							}
						}
					}
					
				}
				// Pulling is armed only when the first item is visible and no refresh is in
				// progress.
				if(mPullRefresh!=null&&getFirstVisiblePosition()==0&&mIntPullRefreshState==PULL_REFRESH_NONE){
					mIntPullRefreshState = PULL_REFRESH_ENTER;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(mPullRefresh!=null){
					// Released past the threshold: start the refresh.
					if(mIntPullRefreshState==PULL_REFRESH_OVER){
						mImgDirection.clearAnimation();
						enterRefreshIng();
					}else if(mIntPullRefreshState==PULL_REFRESH_ING){
						// Released during a refresh: snap back to the refreshing padding.
						mLayoutHeader.setPadding(0, mIntHeadViewDivide, 0, 0);
					}else if(mIntPullRefreshState==PULL_REFRESH_ENTER){
						// Released short of the threshold: hide the header; enterPullRefresh sets
						// ENTER, so the state is reset to NONE after it.
						enterPullRefresh(-mIntHeadViewHeight);
						mIntPullRefreshState = PULL_REFRESH_NONE;
					}
				}
				boolean isOnclick = true;
				// onFlingEnd decides how a horizontal slide settles, and a false result drops the
				// tracked row; a vertical gesture over an open row closes it instead.
				if(mBlnIsLeftScroll&&mItemSroll!=null){
					if(mIntSrollModel==SCOLL_MODEL_HORIZONTAL){
						isOnclick = mItemSroll.onFlingEnd();
						if(!isOnclick){
							mItemSroll = null;
							mViewScoll = null;
						}
					}else{
						if(mItemSroll.isScrollToLeft()){
							mItemSroll.scollToRight();
							mItemSroll = null;
							mViewScoll = null;
							isOnclick = false;
						}
					}
				}
				// A horizontal gesture never counts as a click.
				if(mIntSrollModel==SCOLL_MODEL_HORIZONTAL){
					isOnclick = false;
				}
				mIntSrollModel=SCOLL_MODEL_NONE;
				// The click decision is stored as a Boolean in this view's tag for code that reads
				// it after the touch.
				setTag(isOnclick);
				break;
			}
			// Events still reach ListView's own handling, except a horizontal move and the
			// close-on-down case, which return early above.
			blnFlag = super.onTouchEvent(ev);
		}else{
			blnFlag = super.onTouchEvent(ev);
		}
		return blnFlag;

	}

	/**
	 * 设置加载更多模式
	 * 
	 * @param maxCount 数据的最大条数
	 * @param listData 列表数据
	 * @param dropDown 加载更多的回调
	 */
	public void setLoadingMore(int maxCount,List<?> listData,DropDown dropDown) {
		// Only stores state and inflates the footer; nothing is added to the list until a scroll
		// reaches the end.
		Resources res = getResources();
		mStrLoading = res.getString(R.string.refresh_list_header_loading_now);
		setOnScrollListener(this);
		mViewBottom = View.inflate(getContext(),
				R.layout.view_frefresh_list_bottom, null);
		mDropDown = dropDown;
		mIntMaxCount = maxCount;
		mListData = listData;

	}

	/**
	 * 设置下拉刷新效果
	 * 
	 * @param onRefresh 下拉刷新的回调
	 */
	public void setRefreshNow(LoadingData onRefresh) {

		Context context = getContext();
		init();
		LayoutInflater inflater = LayoutInflater.from(context);
		Resources res = context.getResources();
		mAniSpin = AnimationUtils.loadAnimation(context, R.anim.set_spin);
		mAniSpinBack = AnimationUtils
				.loadAnimation(context, R.anim.set_spin_back);
		mStrPullRefresh = res.getString(R.string.refresh_list_header_pull_down);
		mStrReleseRefresh = res.getString(R.string.refresh_list_header_release_refresh);
		mLayoutHeader = (LinearLayout) inflater.inflate(
				R.layout.view_refresh_list_header, null);
		mTxtPullStatus = (TextView) mLayoutHeader
				.findViewById(R.id.refresh_list_header_txt_hint);
		mTxtRefreshTime = (TextView) mLayoutHeader
				.findViewById(R.id.refresh_list_header_txt_last_update);
		mProLoding = (ProgressBar) mLayoutHeader
				.findViewById(R.id.refresh_list_header_progressbar);
		mImgDirection = (ImageView) mLayoutHeader
				.findViewById(R.id.refresh_list_header_img_pull_down);
		// The header is measured before layout so its height is known; a top padding of minus that
		// height hides it.
		UtilImage.measureView(mLayoutHeader);
		mIntHeadViewHeight = mLayoutHeader.getMeasuredHeight();
		mIntHeadViewDivide = mIntHeadViewHeight/3;
		addHeaderView(mLayoutHeader);
		mLayoutHeader.setPadding(0, -mIntHeadViewHeight, 0, 0);
		// Assigned last; the touch code checks this field to decide whether pull-refresh is on.
		mPullRefresh = onRefresh;
	}

	/**
	 * 调用此函数修改数据的最大条数
	 * 
	 * @param maxCount
	 */
	public void changeMaxPage(int maxCount) {
		mIntMaxCount = maxCount;
		// Example: a total of 15 fits in one page of 20, so no footer is needed.
		if (mIntMaxCount <= PAGE_SIZE_DEFUALT) {
			removeFootView();
		}
	}

	private void removeFootView() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(mViewBottom);
		}
	}

	private void addFootView() {
		if (getFooterViewsCount() == 0) {
			// A list shorter than one page has no next page to show a footer for.
			if (PAGE_SIZE_DEFUALT <= mListData.size()) {
				addFooterView(mViewBottom);
			}
		}
	}

	/**
	 * 结束加载更多,并结束下拉刷新
	 */
	public void stopLoading() {
		// Also ends any refresh, so callers can stop both with one call.
		mBlnIsLoading = false;
		stopRefresh();
	}

	/**
	 * 结束下拉刷新
	 */
	public void stopRefresh() {
		// Only acts in the refreshing state, so extra calls do nothing.
		if (mIntPullRefreshState == PULL_REFRESH_ING) {
			enterPullRefresh(-mIntHeadViewHeight);
			mImgDirection.setVisibility(View.VISIBLE);
			mProLoding.setVisibility(GONE);
			mIntPullRefreshState = PULL_REFRESH_NONE;
		}
	}

	/**
	 * Created with the view, this handler runs results on that thread's looper, where the adapter
	 * and header are changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object obj = msg.obj;
			switch (msg.what) {
			// Refresh reply: null or a String message ends the refresh with a total of 0; any
			// other value is cast to Integer as the new total, and the header keeps refreshing
			// until stopRefresh or stopLoading.
			case HTTP_PULL_DOWM_OVER:
				if (obj == null) {
					changeMaxPage(0);
					stopRefresh();
				} else if (obj.getClass() != String.class) {
					changeMaxPage((Integer) obj);
					mAdapter.notifyDataSetChanged();
				} else {
					UtilMessage.hintMessage(getContext(), (String) obj);
					changeMaxPage(0);
					stopRefresh();
				}
				break;
			case HTTP_DROWP_OVER:
				// A page asked for before a refresh reset the pages is dropped, and the refresh goes
				// on: the list asks for its first page again.
				if (msg.arg1 != mIntPage) {
					mBlnIsLoading = false;
					mAdapter.notifyDataSetChanged();
					break;
				}
				// A null page ends loading without adding data; a String is shown as a message.
				if (obj != null) {
					if (obj.getClass() != String.class) {
						@SuppressWarnings("unchecked")
						List<Object> listObj = (List<Object>) obj;
						if (listObj != null) {
							((List<Object>) mListData).addAll(listObj);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						UtilMessage.hintMessage(getContext(), (String) obj);
					}
				}
				// Clears the loading flag so the next scroll to the end can ask for the following
				// page.
				stopLoading();
				break;
			}

		};
	};
	/**
	 * 开启侧拉
	 */
	public void openLeftFling(){
		init();
		mBlnIsLeftScroll = true;
	}

	public interface LoadingData {
		Object loading();
	}

	public interface DropDown {
		Object loading(int page, int count);
	}

	/**
	 * Besides showing the pull hint, this sets the state to ENTER; callers that want NONE set it
	 * afterwards.
	 */
	private void enterPullRefresh(int toScroll) {
		mIntPullRefreshState = PULL_REFRESH_ENTER;
		mLayoutHeader.setPadding(0, toScroll, 0, 0);
		mTxtPullStatus.setText(mStrPullRefresh);
	}

	private void enterReleseRefresh() {
		mIntPullRefreshState = PULL_REFRESH_OVER;
		mTxtPullStatus.setText(mStrReleseRefresh);
	}

	/**
	 * Public, so a refresh can also be started from code; setRefreshNow, setLoadingMore and
	 * setAdapter must run first, since it uses mListData and mAdapter.
	 */
	public void enterRefreshIng() {
		mLayoutHeader.setPadding(0, mIntHeadViewDivide, 0, 0);
		mProLoding.setVisibility(View.VISIBLE);
		mImgDirection.setVisibility(View.GONE);
		mIntPullRefreshState = PULL_REFRESH_ING;
		mTxtPullStatus.setText(mStrLoading);
		String nowDate = UtilDate.getNowDate();
		mTxtRefreshTime.setText(nowDate);
		mListData.clear();
		mAdapter.notifyDataSetChanged();
		removeFootView();
		// Pages restart, so the next load-more asks for page 1 and the handler drops replies for
		// older pages.
		mIntPage = 0;
		Thread thread = new Thread() {
			public void run() {
				super.run();
				Message obtainMessage = mHandler.obtainMessage();
				// Runs the refresh callback off the UI thread; its result goes to the handler as
				// HTTP_PULL_DOWM_OVER.
				Object loading = mPullRefresh.loading();
				obtainMessage.obj = loading;
				obtainMessage.what = HTTP_PULL_DOWM_OVER;
				mHandler.sendMessage(obtainMessage);
			};
		};
		thread.start();
	}
}
