/*
 * List adapter that shows each element of mListData through a row holder. For each newly inflated
 * row, a new instance of the AbstractItem subclass is created by reflection and stored as the
 * view's tag, and it is reused when the view is recycled. The row layout comes from the
 * constructor or, when that is null, from the first holder's getLayoutId. An optional extra object
 * is passed to holders as they are created.
 */
package com.example.baseprojct.interf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器
 * 
 * @param <T>
 */
public class AdapterNoType<T> extends BaseAdapter {
	protected List<T> mListData;
	protected LayoutInflater mLayoutInflater;
	protected Class<? extends AbstractItem<T>> mItemClass;
	/**
	 * Null means the layout is taken from the first holder created; after that, it is fixed for
	 * all rows.
	 */
	protected Integer mItemLayout;
	/**
	 * Only holders created after setExcessiveObject is called receive the object; holders already
	 * attached to recycled views keep what they had.
	 */
	private Object mExcessiveObject;

	/**
	 * 初始化List T, Context ,AbstractItem的子类，和Listitem的两种类型的适配器 在第一个参数
	 * 
	 * @param listData
	 *            数据容器
	 * @param p_context
	 *            上下文
	 * @param p_ItemClass
	 *            itemClass 的子类
	 * @param p_Layout
	 *            列表项item的Layout 为空时取itemClass.getLayoutId();
	 */
	public AdapterNoType(List<T> listData, Context p_context, Class<? extends AbstractItem<T>> p_ItemClass,
			Integer p_Layout) {
		mListData = listData;
		mLayoutInflater = LayoutInflater.from(p_context);
		mItemClass = p_ItemClass;
		mItemLayout = p_Layout;

	}

	/**
	 * 初始化List T, Context ,AbstractItem的子类
	 * 
	 * @param listData
	 *            数据容器
	 * @param p_context
	 *            上下文
	 * @param itemClass
	 *            itemClass 的子类
	 */
	public AdapterNoType(List<T> listData, Context p_context, Class<? extends AbstractItem<T>> itemClass) {
		this(listData, p_context, itemClass, null);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, and getItemId returns 0; rows read their data from
		// mListData in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 方便存储传递过来的对象
	 * 
	 * @param p_object
	 */
	public void setExcessiveObject(Object p_object) {
		this.mExcessiveObject = p_object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractItem<T> absItem = null;
		if (convertView == null) {

			try {
				// Needs an accessible no-argument constructor. If creation fails, the exception is
				// printed and absItem stays null, so its next use below throws
				// NullPointerException.
				absItem = mItemClass.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			if (mItemLayout == null) {

				mItemLayout = absItem.getLayoutId();
			}
			convertView = mLayoutInflater.inflate(mItemLayout, null);
			if (mExcessiveObject != null) {
				absItem.setExcessiveObj(mExcessiveObject);
			}

			// findView runs after the extra object has been passed, so the holder can already use
			// it there.
			absItem.findView(convertView);

			convertView.setTag(absItem);
		} else {
			// A recycled view is expected to carry the holder that was set as its tag when it was
			// created.
			absItem = (AbstractItem<T>) convertView.getTag();

		}
		// Runs for every row, new or recycled, so holders must overwrite all the state they
		// display.
		absItem.setData(mListData.get(position), position);

		return convertView;
	}

}
