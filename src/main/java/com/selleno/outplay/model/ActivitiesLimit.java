/*
 * Id and name pair with no behaviour; the name-only constructor leaves id at its default of 0.
 */
package com.selleno.outplay.model;

public class ActivitiesLimit {
    public int id;
    public String name;

    public ActivitiesLimit() {
        super();
    }

    public ActivitiesLimit(String name) {
        this.name = name;
    }

    public ActivitiesLimit(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
