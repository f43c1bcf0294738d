/*
 * Entry with a numeric type code, title, send time, content, action, sender and handle.
 */
package com.selleno.outplay.model;

public class Dynamics {
    /**
     * Type codes declared for the type field; the class itself does not restrict type to these
     * codes.
     */
    public static final int TYPE_ACTIVITIES_INVITATION = 1000;
    public static final int TYPE_ACTIVITIES_DYNAMICS = 1001;
    public static final int TYPE_SERVICE_MESSAGE = 2000;
    public static final int TYPE_SYS_UPDATE = 3000;
    public static final int TYPE_SYS_MESSAGE = 3001;

    public int id;
    public int type;
    public String title;
    public String sendtime;
    public String content;
    public String action;// 具体动作

    public int sender;
    public String handle;


    public Dynamics() {
        super();
    }

    /**
     * Stores detail as content; id, type and sender stay 0.
     */
    public Dynamics(String title, String detail) {
        this.title = title;
        content = detail;
    }


}
