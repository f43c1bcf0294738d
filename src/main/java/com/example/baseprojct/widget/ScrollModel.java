package com.example.baseprojct.widget;

/**
 * 滚动视图，滑动手势识别类 
 * 
 */
public enum ScrollModel {
	/**
	 * Scroll gesture modes; NORMAL means default handling.
	 */
	HORIZONTAL,//水平
	VERTICAL,//垂直
	NORMAL//正常处理
}
