package com.example.baseprojct.widget;

/**
 * Refresh header states. getNowState returns one of the four PULL_REFRESH_ values.
 */
public interface ILoadLaout
{
	/**
	 * 常态
	 */
	public int PULL_REFRESH_NORMAL = 0;
	/**
	 * 下拉
	 */
	public int PULL_REFRESH_PULL = 1;
	/**
	 * 释放
	 */
	public int PULL_REFRESH_RELEASE = 2;
	/**
	 * 加载中..
	 */
	public int PULL_REFRESH_ING = 3;
	
	/**
	 * 进入刷新
	 */
	void enterRefreshIng();
	
	/**
	 * 进入刷新完毕
	 */
	void enterRefreshEnd();
	
	/**
	 * 进入下拉常态
	 */
	void enterRefreshNormal();
	
	/**
	 * 进入释放状态
	 */
	void enterRefreshRelease();
	
	/**
	 * 进入下拉状态
	 */
	void enterRefreshPull();
	
	/**
	 * 获取内容大小
	 */
	int getContentSize();
	/**
	 * 滑动事件
	 */
	boolean move(float delta);
	
	/**
	 * 当前状态
	 */
	int getNowState();
	
	/**
	 * Labels for pull, release and refreshing, and the format of the update time.
	 */
	void setRefreshStr(String strPull,String strRelease,String strIng,String strTimeFormate);
}
