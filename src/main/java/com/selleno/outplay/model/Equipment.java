/*
 * Id, URL and name record with no behaviour or constructors declared.
 */
package com.selleno.outplay.model;

public class Equipment {
    public int id;
    public String url;
    public String name;

}
