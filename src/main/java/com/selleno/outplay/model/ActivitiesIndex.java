/*
 * Holds a numeric code and message with three ActivitiesNew lists and one User list, each list
 * paired with a dk_ string field.
 */
package com.selleno.outplay.model;

import com.selleno.outplay.table.ActivitiesNew;

import java.util.List;

public class ActivitiesIndex {
    public int code;
    public String msg;
    public List<ActivitiesNew> best;// 热门动态
    public List<ActivitiesNew> waiting;// 等待进入
    public List<ActivitiesNew> addr;// 同城同好
    public List<User> famous;//朋友发起

    public String dk_famous;// 朋友达人动态提示符
    public String dk_waiting;
    public String dk_addr;
    public String dk_best;
}
