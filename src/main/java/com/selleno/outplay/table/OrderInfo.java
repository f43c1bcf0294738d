/*
 * Order header record, stored by DBManager with orderid as key; the five-argument constructor sets
 * type, number, estimated price, create time and state, leaving orderid, userid, priceactual,
 * updatetime and edtstate at defaults.
 */
package com.selleno.outplay.table;

public class OrderInfo{
	
	public int orderid;
	
	public int ordertype;
	
	public int userid;
    
	public String ordernumber;
	
	public float priceestimation;
	
	public float priceactual;
	
	public String createtime;
	
	public int orderstate;
	
	public String updatetime;
	
	public int edtstate;//未知设置

    public OrderInfo(){
		
	}
	
    public OrderInfo(int ordertype, String ordernumber, float priceestimation,
			String createtime, int orderstate) {
		super();
		this.ordertype = ordertype;
		this.ordernumber = ordernumber;
		this.priceestimation = priceestimation;
		this.createtime = createtime;
		this.orderstate = orderstate;
	}
	
}
