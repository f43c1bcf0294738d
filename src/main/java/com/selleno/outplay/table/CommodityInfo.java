/*
 * Commodity record stored by DBManager with infoid as key; the four-argument constructor leaves
 * infoid, edtstate and lastedttime at their defaults.
 */
package com.selleno.outplay.table;

public class CommodityInfo{
	
	public int infoid;
    
	public int typeid;
	
	public String unit;
	
	public String name;
	
	public float price;
	
	//编辑属性
	public int edtstate;
	
	public String lastedttime;

	public CommodityInfo(int typeid, String unit, String name, float price) {
		super();
		this.typeid = typeid;
		this.unit = unit;
		this.name = name;
		this.price = price;
	}
	//工具构造函数
	public CommodityInfo(){
		
	}
	
}
