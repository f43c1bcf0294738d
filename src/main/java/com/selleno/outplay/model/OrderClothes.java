package com.selleno.outplay.model;

import com.selleno.outplay.table.OrderContent;
import com.selleno.outplay.table.OrderState;

import java.util.List;

/**
 * Order record; orderstate holds the final state while Orderstates lists the individual state
 * entries.
 */
public class OrderClothes {
    public List<OrderContent> Ordercontent;// 订单内容
    public List<OrderState> Orderstates;// 订单状态
    public String updatetime;// 更新时间
    public String createtime;// 创建时间
    public String ordernumber;// 订单编号
    public int orderid;// 订单ID
    public int orderstate;// 订单最终状态
    public int ordertype; // 订单类型
    public int edtstate; // 点评状态
    public float priceactual; // 实际费用
    public float priceestimation;// 预估费用
    public int userid;// 用户ID

}
