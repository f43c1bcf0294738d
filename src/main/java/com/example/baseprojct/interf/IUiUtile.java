/*
 * Setup contract for screens: create objects, find views, attach listeners.
 */
package com.example.baseprojct.interf;

/**
 * 界面初始化的三个步骤：初始化对象、查找控件、设置监听
 */
public interface IUiUtile {

	public void initObject();

	public void findViews();

	public void setListener();
}
