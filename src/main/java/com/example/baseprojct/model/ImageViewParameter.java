/*
 * Mutable options for putting an image into a view: caching, target size, rounded corners and size
 * limiting. Caching and size limiting are on by default.
 */
package com.example.baseprojct.model;

public class ImageViewParameter {
	/**
	 * 是否启用缓存
	 */
	public boolean mBlnIsCach = true;
	/**
	 * 缓存的目标高
	 */
	public int mIntHeigth;
	/**
	 * 缓存的目标宽
	 */
	public int mIntWidth;
	/**
	 * 是否创建缓存
	 */
	public int mIntCachSelf;// 是否不需要解码，直接缓存其源
	/**
	 * 是否启用圆角
	 */
	public boolean mBlnIsCicle=false;
	/**
	 * 圆角大小
	 */
	public int mIntRound;
	/**
	 * 是否根据长宽显示指定大小的位图
	 */
	public boolean mBlnIsLimitSize=true;

	public ImageViewParameter() {

	}

	public ImageViewParameter(boolean blnIsCach) {
		this.mBlnIsCach = blnIsCach;
	}

	/**
	 * Any nonzero mIntCachSelf counts as true.
	 */
	public boolean isCachSelf() {
		return mIntCachSelf != 0;
	}
}
