package com.selleno.outplay.model;

/**
 * 活动评论（或评论的回复）
 */
public class UserComment {
    public int id;
    public String content;
    public String creator_name;
    public String creator_face;
    public String create_time;
    public int reply_num;// 回复数
    public boolean mine;// 是否为自己的评论

    /**
     * Identity is id alone: a row is removed with a new object that holds only the id.
     */
    @Override
    public int hashCode() {
        return 31 + id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        UserComment other = (UserComment) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
