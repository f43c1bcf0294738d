/*
 * Order progress codes 1 to 6, from creation through pickup, washing and delivery to finish, with
 * getStateStr turning each into display text.
 */
package com.selleno.outplay.table;

public class StateType {

	/** 创建订单 */
	public static final int TYPE_ORDER_CREATE = 1;
	
	/** 上门取货中 */
	public static final int TYPE_PICKUP_ING = 2;
	
	/** 正在送往干洗店*/
	public static final int TYPE_GOING_WASHER = 3;
	
	/** 正在干洗 */
	public static final int TYPE_WASHER_ING = 4;
	
	/** 正在送货上门 */
	public static final int TYPE_GOING_BACK = 5;
	
	/** 订单已完成 */
	public static final int TYPE_ORDER_FINISH = 6;

	/**
	 * Any value outside 1 to 6, including 0, gets the unknown-state text.
	 */
	public static String getStateStr(int state) {
		switch (state) {
		case TYPE_ORDER_CREATE:
			return "已提交订单";
		case TYPE_PICKUP_ING:
			return "工作人员上门取货中";
		case TYPE_GOING_WASHER:
			return "正在送往干洗店";
		case TYPE_WASHER_ING:
			return "正在干洗";
		case TYPE_GOING_BACK:
			return "正在送货上门";
		case TYPE_ORDER_FINISH:
			return "订单完成";
		default:
			return "未知状态";
		}
	}
}
