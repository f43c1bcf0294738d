/*
 * Order line row tying commodityinid and its count to Orderid.
 */
package com.selleno.outplay.table;

public class OrderContent {

	public int contentid;
	
	public int Orderid;
	
	public int commodityinid;
	
	public int count;
	
}
