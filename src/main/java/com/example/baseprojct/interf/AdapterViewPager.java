/*
 * Pager adapter that builds each page from an AbstractItem holder and recycles page views.
 * destroyItem moves a removed page into mListRecovery, and instantiateItem takes from that list
 * before it creates a new holder by reflection. Because getItemPosition returns POSITION_NONE,
 * notifyDataSetChanged makes the pager rebuild every page, and those pages again pass through the
 * recycling list.
 */
package com.example.baseprojct.interf;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * viewpager基础适配器
 * 
 * @param <T>
 */
public class AdapterViewPager<T> extends PagerAdapter {
	protected List<T> mListData;
	protected Class<? extends AbstractItem<T>> mItemClass;
	protected LayoutInflater mLayoutInflater;
	/**
	 * Detached page views waiting for reuse; each still carries its holder as its tag.
	 */
	private LinkedList<View> mListRecovery;
	/**
	 * 传递的不定的类(方便该类的传递的处理)
	 */
	private Object mExcessiveObject;
	/**
	 * Null until the first holder created supplies getLayoutId; no constructor sets it.
	 */
	protected Integer mItemLayout;

	/**
	 * 初始化 List<T> mlist, itemclass的子类object ，上下文
	 * 
	 * @param p_listData
	 *            传递的list数据源
	 * @param p_itemClass
	 *            itemclass的object类
	 * @param p_Context
	 *            上下文
	 */
	public AdapterViewPager(List<T> p_listData, Class<? extends AbstractItem<T>> p_itemClass, Context p_Context) {
		mListData = p_listData;
		mItemClass = p_itemClass;
		mLayoutInflater = LayoutInflater.from(p_Context);
		mListRecovery = new LinkedList<View>();
	}

	@Override
	public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
		// The page object is the view returned by instantiateItem, which is what isViewFromObject
		// compares against.
		View pageView = (View) arg2;

		mListRecovery.add(pageView);
		arg0.removeView(pageView);

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AbstractItem<T> absItem = null;
		View itemView = null;
		// A recycled view is reused first, and its holder is given new data below.
		if (!mListRecovery.isEmpty()) {
			itemView = mListRecovery.removeFirst();
			absItem = (AbstractItem<T>) itemView.getTag();

		} else {
			try {
				absItem = mItemClass.newInstance();
				if (mItemLayout == null) {
					mItemLayout = absItem.getLayoutId();
				}
				itemView = mLayoutInflater.inflate(mItemLayout, null);
				absItem.findView(itemView);
				itemView.setTag(absItem);
				// Here the extra object is passed after findView, unlike AdapterNoType, which
				// passes it before.
				if (mExcessiveObject != null) {
					absItem.setExcessiveObj(mExcessiveObject);
				}

			} catch (Exception e) {

			}
		}
		// If creation failed above, the exception was swallowed and absItem is still null, so this
		// call throws NullPointerException.
		absItem.setData(mListData.get(position), position);
		container.addView(itemView, 0);
		return itemView;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as changed, so the pager destroys and rebuilds all pages on each
		// data change.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity check, since each page object is its own view.
		return arg0 == arg1;
	}

	/**
	 * 当有不确定的类型 传递过来即可(已便于在指定类型的itemobject中能用到)
	 * 
	 * @param p_object
	 *            任意的类型
	 */
	public void setExcessiveObject(Object p_object) {
		this.mExcessiveObject = p_object;
	}
}
