/*
 * Runs paging for a PullRefreshListView: pull-to-refresh and load-more each call the caller's
 * OnPageChange on a new thread to fill a PageModel, then post a message to a Handler that updates
 * the shared list, footer and adapter on the thread that built this object. A refresh replaces the
 * list and sets the page to 1, showing the footer only when more than 20 items exist; a load-more
 * appends. The constructor registers itself as both listeners and starts a refresh at once.
 */
package com.selleno.outplay.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.example.baseprojct.widget.IPullToRefresh;
import com.example.baseprojct.widget.PullRefreshListView;
import com.selleno.outplay.Common;
import com.selleno.outplay.model.PageModel;

import java.util.List;

public class ListViewPage<T> implements IPullToRefresh.OnPullRefreshListener,PullRefreshListView.ListViewLoadPage{
	
	private List<T> mListData;
	private PullRefreshListView mPullRefreshListView;
	private OnPageChange<T> mPageChangeListener;
	private BaseAdapter mAdapter;
	
	/**
	 * Separate models keep a refresh and a load-more that run at the same time from writing into
	 * one object.
	 */
	private PageModel<T> mModelLoadMore;
	private PageModel<T> mModelRefresh;
	
	/**
	 * Message codes sent from worker threads to mHandler.
	 */
	private final int TYPE_NO_REFRESH = 0;
	private final int TYPE_NEW_REFRESH = 1;
	private final int TYPE_LOAD_PAGE = 2;
	private final int TYPE_REFRESH_FAIL = 3;
	

	public ListViewPage(List<T> listdata,PullRefreshListView pullRefreshListView, BaseAdapter adapter,OnPageChange<T> pageChangeListener) {
		super();
		
		mListData = listdata;
		mPullRefreshListView = pullRefreshListView;
		mPageChangeListener = pageChangeListener;
		mAdapter = adapter;
		mModelLoadMore = new PageModel<T>();
		mModelRefresh = new PageModel<T>();
		
		mPullRefreshListView.setPullRefreshListener(this);
		mPullRefreshListView.setLoadPage(this);
		mPullRefreshListView.setAdapter(mAdapter);
		// The footer stays hidden until a refresh reports more than 20 items.
		mPullRefreshListView.removeFootView();
		
		mPullRefreshListView.enterRefresh();
	}



	@Override
	public void onPullRefresh() {
		// Negates the max page while refreshing; TYPE_NO_REFRESH negates it back, e.g. 5 becomes
		// -5 and then 5 again. TYPE_REFRESH_FAIL resets it to 0 with the emptied list.
		mPullRefreshListView.mIntMaxPage *= -1;
		
		new Thread(){
			public void run() {
				
				// Cleared first so results from an earlier refresh never carry into this one.
				mModelRefresh.clear();
				mPageChangeListener.onRefresh(mModelRefresh);
				Message message = mHandler.obtainMessage();
				// An exception text wins; without one, a maxCount of 0 means nothing came back.
				if(mModelRefresh.mStrException==null){
					if(mModelRefresh.maxCount==0)
						message.what = TYPE_NO_REFRESH;
					else
						message.what = TYPE_NEW_REFRESH;
				}else{
					message.what = TYPE_REFRESH_FAIL;
				}

				message.sendToTarget();
			};
		}.start();
		
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TYPE_NEW_REFRESH:
				mPullRefreshListView.resetItem(mModelRefresh.maxCount);
				
				mListData.clear();
				if(mModelRefresh.mListDada!=null){
					// The page resets to 1 only when data arrived; a null list leaves it as it
					// was.
					mPullRefreshListView.mIntNowPage=1;
					mListData.addAll(mModelRefresh.mListDada);
				}
				// 20 counts as one page: maxCount 35 shows the footer, while 20 hides it.
				if(mModelRefresh.maxCount>20){
					mPullRefreshListView.addFootView();
				}else{
					mPullRefreshListView.removeFootView();
				}
				mAdapter.notifyDataSetChanged();
				
				mPullRefreshListView.endRefresh();
				break;
			case TYPE_NO_REFRESH:
				//最大页码取反
				mPullRefreshListView.mIntMaxPage *= -1;
				mPullRefreshListView.endRefresh();
				break;
			case TYPE_REFRESH_FAIL:
				// The list is emptied, so the max page negated at the start goes with it.
				mPullRefreshListView.resetItem(0);
				mListData.clear();
				mAdapter.notifyDataSetChanged();
				mPullRefreshListView.removeFootView();
				mPullRefreshListView.endRefresh();
				break;
			case TYPE_LOAD_PAGE:
				// Appends only when there is no exception and the list is not empty; endLoadMore
				// runs either way so the view leaves its loading state.
				if(!(mModelLoadMore.mStrException!=null) && !Common.isEmtity(mModelLoadMore.mListDada)){
					mListData.addAll(mModelLoadMore.mListDada);
				}
				mPullRefreshListView.endLoadMore();
				if(mPullRefreshListView.isLastPage()){
					mPullRefreshListView.removeFootView();
				}
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void newPage(final int page,final int pageSize) {
		
		new Thread(){
			public void run() {
				
				// Cleared so a failed load does not re-append the previous page.
				mModelLoadMore.clear();
				mPageChangeListener.loadPage(mModelLoadMore, page, pageSize);
				
				Message message = mHandler.obtainMessage();
				message.what = TYPE_LOAD_PAGE;
				mHandler.sendMessage(message);
			};
		}.start();
	}


	public interface OnPageChange<T>{
		
		public void onRefresh(PageModel<T> loadRefresh);
		
		public void loadPage(PageModel<T> loadMore,int page,int pageSize);
	}
}
