/*
 * One timestamped state entry for an order, stored by DBManager with stateid as key; typeid holds
 * the state number.
 */
package com.selleno.outplay.table;

public class OrderState {
	
	public int stateid;
	
	public int orderid;
	
	public String updatetime;
	
	public int typeid;
	
    public OrderState(){
		
	}
	
	public OrderState(int orderid, String updatetime, int typeid) {
		super();
		this.orderid = orderid;
		this.updatetime = updatetime;
		this.typeid = typeid;
	}
	
}
