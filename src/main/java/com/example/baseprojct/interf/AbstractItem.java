package com.example.baseprojct.interf;

import android.view.View;

/**
 * 抽象类用于列表的适配器
 * 
 * @param <T>
 */
public abstract class AbstractItem<T> {
	/**
	 * 寻找view的id
	 * 
	 * @param view
	 *            view
	 */
	public abstract void findView(View view);

	/**
	 * 初始化事件监听
	 */
	public void setListener() {
	}

	/**
	 * 设置列表项的layout
	 * 
	 * @return layout的Id
	 */
	public abstract int getLayoutId();

	/**
	 * 设置数据
	 * 
	 * @param t
	 *            类型
	 * @param position
	 *            下标
	 */
	public abstract void setData(T t, int position);

	/**
	 * Adapters call this hook only when an extra object was set on them.
	 */
	public void setExcessiveObj(Object p_object) {
	};

	
	
}
