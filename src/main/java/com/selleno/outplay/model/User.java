/*
 * Minimal user record exposed through InterfImgTitle with face_url as image and name as title, a
 * null hint and the default head drawable.
 */
package com.selleno.outplay.model;

import com.selleno.outplay.R;
import com.selleno.outplay.interf.InterfImgTitle;

public class User implements InterfImgTitle {
    /**
     * Boxed, so uid may be null; equals is not overridden, so two Users with the same uid are
     * still unequal.
     */
    public Integer uid;
    public String name;
    public String userPass;
    public String face_url;


    public User(Integer userId, String userName) {
        super();
        uid = userId;
        name = userName;
    }

    public User() {
    }

    public User(Integer userId, String userName, String head) {
        super();
        uid = userId;
        name = userName;
        face_url = head;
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
