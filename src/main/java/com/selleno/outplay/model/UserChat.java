/*
 * Chat message record holding content, sender id, name and face URL, and two time strings.
 */
package com.selleno.outplay.model;

public class UserChat {
    public int id;
    public String content;
    public String send_user_face;
    public String user_name;
    public boolean ing;// 是否是临时数据
    public int sender;
    public String sendtime; //创建时间
    public String showtime; //会话窗口时间
}
