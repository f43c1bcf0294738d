/*
 * Order type codes and their names; only ORDER_TYPE_WASHER has a name, and other values return the
 * fallback.
 */
package com.selleno.outplay.table;

public class OrderType {
	public static final int ORDER_TYPE_WASHER = 1;

	public static String getTypeStr(int type) {
		switch (type) {
		case ORDER_TYPE_WASHER:
			return "洗衣机";
		default:
			return "暂无类别名称";
		}
	}
}
