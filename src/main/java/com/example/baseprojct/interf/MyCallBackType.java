package com.example.baseprojct.interf;

/**
 * 回调指定类型的方法
 * 
 * @param <D>
 */
public interface MyCallBackType<D> {
	/**
	 * 根据type种类回调不同的方法
	 * 
	 * @param type
	 * @param p_object
	 */
	void callBackByType(int type, D p_object);
}
