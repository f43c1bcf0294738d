/*
 * Person record exposed through InterfImgTitle with face_url as image and name as title; it
 * compares by uid only and maps gender to an icon using UserDetail's sex constants.
 */
package com.selleno.outplay.model;

import com.selleno.outplay.R;
import com.selleno.outplay.interf.InterfImgTitle;

public class Friends implements InterfImgTitle {
    public int id;
    public int uid;
    public int fans_uid;
    public String create_time;
    public String name;
    public int gender;// 0表示女性，1表示男性
    /**
     * Starts as an empty string, so it is non-null unless a constructor is passed null.
     */
    public String Class = "";
    public String introduce;
    public String face_url;

    public Friends() {
        super();
    }

    public Friends(String name, String class1, String lastSay) {
        this.name = name;
        Class = class1;
        introduce = lastSay;
    }

    public Friends(String name, String class1, String lastSay, String head) {
        this.name = name;
        Class = class1;
        face_url = head;
        introduce = lastSay;
    }

    /**
     * Defaults to the man icon, so gender 1 and any value other than 0 give icon_sex_man; only 0
     * (SEX_GIRL) gives icon_sex_woman.
     */
    public int getSexIcon() {
        int resId = R.drawable.icon_sex_man;
        switch (gender) {
            case UserDetail.SEX_BOY:
                resId = R.drawable.icon_sex_man;
                break;

            case UserDetail.SEX_GIRL:
                resId = R.drawable.icon_sex_woman;
                break;
        }
        return resId;
    }

    /**
     * Two Friends with the same uid but different id or name are equal; uid 5 hashes to 36.
     */
    @Override
    public int hashCode() {
        return 31 + uid;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Friends other = (Friends) obj;
        if (uid != other.uid)
            return false;
        return true;
    }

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
