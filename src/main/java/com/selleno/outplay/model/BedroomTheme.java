/*
 * Room theme record: door plate, resident count, footprint and theme image.
 */
package com.selleno.outplay.model;

public class BedroomTheme {
    public int themeId;
    public int footPrint;
    public int livingNumber;
    public String doorPlate;// 门牌
    public String themeImg;

    public BedroomTheme() {
        super();
    }

    /**
     * Argument order differs from field order; themeId is not set and stays 0.
     */
    public BedroomTheme(String doorPlate, int livingNumber, int footPrint, String themeImg) {
        super();
        this.doorPlate = doorPlate;
        this.livingNumber = livingNumber;
        this.footPrint = footPrint;
        this.themeImg = themeImg;
    }
}
