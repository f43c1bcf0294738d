/*
 * Full user profile exposed through InterfImgTitle like User, plus contact, account, room and
 * liked-tag data; its SEX_ constants also drive Friends.getSexIcon.
 */
package com.selleno.outplay.model;

import com.selleno.outplay.R;
import com.selleno.outplay.interf.InterfImgTitle;

import java.util.List;

public class UserDetail implements InterfImgTitle {
    public static final int SEX_GIRL = 0;
    public static final int SEX_BOY = 1;
    public Integer uid;
    public String name;
    public String face_url;
    /**
     * A new instance has gender 0, which matches SEX_GIRL until a value is assigned.
     */
    public int gender; // 1为男,0为女
    public String belong;
    public String email;
    public String tel;
    public String addr;
    public int account;// 账户
    public String create_time; // 创建时间
    public String birthday;// 出生年月
    public String introduce; // 简介
    public String home_name;//房间标签
    public String home_img;// 房间背景图片
    public int home_member_num; // 房间人数

    /**
     * ActivitiesLabel equality uses id only, so labels with the same id compare equal here.
     */
    public List<ActivitiesLabel> like_tag; // 喜欢的标签


    @Override
    public String getImg() {
        return face_url;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public int getDefualt() {
        return R.drawable.icon_defualt_head;
    }

}
