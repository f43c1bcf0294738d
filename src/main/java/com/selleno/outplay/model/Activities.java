/*
 * Plain data holder for one shared activity, combining listing fields, image URLs, registered
 * users, comments and an ActivitiesNew record; every field is public and set directly or through
 * the constructors.
 */
package com.selleno.outplay.model;

import com.selleno.outplay.table.ActivitiesNew;

import java.util.List;

public class Activities {
    // 活动分享实体类

    public int joinCount ;  // 参加人数
    public Integer ActivitiesId;
    public String title;
    public String description;
    public String address;
    public String time;
    public String img; // 活动缩略图像
    public List<String> imgs; // 活动配图
    public List<User> alreadyRegistration; // 已报名的
    public List<UserComment> commentList; // 活动评论内容
    public ActivitiesNew mActivities;// 活动内容
    public int maxCommentCount;// 评论列表最大数置

    public Activities() {
    }

    /**
     * Leaves description, images, lists and mActivities null and both counts at 0.
     */
    public Activities(Integer activitiesId, String title, String address, String time) {
        super();
        this.ActivitiesId = activitiesId;
        this.title = title;
        this.address = address;
        this.time = time;
    }

    /**
     * Sets every text and image field; joinCount, maxCommentCount and the lists stay at their
     * defaults.
     */
    public Activities(Integer activitiesId, String title, String description, String address, String time, String img, List<String> imgs) {
        super();
        this.ActivitiesId = activitiesId;
        this.title = title;
        this.description = description;
        this.address = address;
        this.time = time;
        this.img = img;
        this.imgs = imgs;
    }


}
