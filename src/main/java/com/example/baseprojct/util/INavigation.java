package com.example.baseprojct.util;

import android.view.View;

/**
 * 对固定的组件移动指定控制
 *
 */

interface INavigation {

	/**
	 * 设置OLD非选中状态
	 * 
	 * @return 上个状态对象
	 */
	public abstract Object setOldUnSelected();

	/**
	 * 根据组件索引替换NEW选中状态
	 * @return NEW是否有变化,有变化执行
	 */
	public abstract boolean setNewSelectedByIndex(int indexClick);

	/**
	 * 根据组件替换NEW选中状态
	 * @return NEW是否有变化,有变化执行
	 */
	public abstract boolean setNewSelectedByView(View viewNew);

	/**
	 * 根据View获得ItemNavigation索引
	 * @param viewNew
	 * @return 什么都没找到返回-1,否则返回实际索引
	 */
	public abstract int getPreIndex(View viewNew);
	/**
	 * 当前的组件索引
	 */
	public abstract int getNowIndex();
	/**
	 * Receives only the horizontal fling velocity. The interface is package-private, so only util
	 * classes can implement it.
	 */
	public abstract boolean onFling(float velocityX);
}
