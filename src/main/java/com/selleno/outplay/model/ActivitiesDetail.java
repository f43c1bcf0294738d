/*
 * Groups one activity's ActivitiesNew record, its participants, its comments, and count data held
 * as an untyped Gson JsonObject.
 */
package com.selleno.outplay.model;

import com.google.gson.JsonObject;
import com.selleno.outplay.table.ActivitiesNew;

import java.util.List;

public class ActivitiesDetail {
    public ActivitiesNew data_item;// 活动内容
    public List<User> data_player;// 参加者
    public List<UserComment> data_cmt;// 评论
    public JsonObject data_nums;// 参预计人数等数怅
}
