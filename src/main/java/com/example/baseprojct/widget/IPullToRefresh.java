package com.example.baseprojct.widget;

/**
 * A pull-to-refresh container that draws its header from a LoadingLayout.
 */
public interface IPullToRefresh
{
	public interface OnPullRefreshListener
	{
		void onPullRefresh();
	}
	
	/**
	 * 进入刷新状态
	 */
	void enterRefresh();
	
	/**
	 * 关闭刷新状态
	 */
	void endRefresh();
    /**
     * 能否滑到顶部
     */
    boolean isReadyScollTop();
    /**
     * 能否滑到底部
     */
    boolean isReadyScollBottom();
    /**
     * 设置刷新事件
     */
    void setPullRefreshListener(OnPullRefreshListener listener);
    /**
     * 设置刷新view
     */
    void setPullRefreshView(LoadingLayout view);
    
    /**
     * Labels for pull, release and refreshing, and the update time format, passed on to the head.
     */
    void setRefreshStr(String strPull,String strRelease,String strIng,String strTimeFormate);
    
}
