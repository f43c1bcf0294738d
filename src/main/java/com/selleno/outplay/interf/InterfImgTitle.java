/*
 * Contract for items shown as an image, title, hint and fallback drawable.
 */
package com.selleno.outplay.interf;

public interface InterfImgTitle {
    String getImg();
    String getTitle();
    String getHint();
    int getDefualt();
}
