package com.example.baseprojct.interf;

/**
 * 设置数据的接口
 * 
 * @param <T>
 */
public interface SetDataFormate<T> {
	/**
	 * 给对象赋值
	 * 
	 * @param p_object
	 */
	void setData(T p_object);
}
