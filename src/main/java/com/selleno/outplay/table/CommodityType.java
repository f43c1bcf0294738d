/*
 * Turns commodity type numbers into Chinese display names; only type 1 is named, and any other
 * value gets the fallback text.
 */
package com.selleno.outplay.table;

public class CommodityType {
	public int typeid;

	public String typename;
	
	/** 洗衣机 */
	public static final int COMMODEITY_TYPE_CLOTHES = 1;

	/**
	 * 根据数字返回中文类别
	 */
	public static String getTypeStr(int type) {
		switch (type) {
		case COMMODEITY_TYPE_CLOTHES:
			return "洗衣机";
		default:
			return "暂无";
		}
	}
}
