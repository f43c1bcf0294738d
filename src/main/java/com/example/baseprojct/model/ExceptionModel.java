/*
 * Holds one crash record (an id, a time, device build fields, the app version and the exception
 * text) and exposes it through ICommonModel so it can be handled like other models. toString
 * prints each field on its own line, getTitle extracts one stack frame from EXCEPTION as a short
 * title, and getTime formats TIME through UtilDate. getType and getImg return fixed values, 0 and
 * null.
 */
package com.example.baseprojct.model;

import com.example.baseprojct.util.UtilDate;

import java.util.Date;

public class ExceptionModel implements ICommonModel {
	public Integer EXCPTIONID;
	public Long TIME;
	public String FINGERPRINT;
	public String HARDWARE;
	public String BOARD;
	public String UNKNOWN;
	public String RADIO;
	public String PRODUCT;
    public Integer versionCode;
	public String versionName;
	public String DISPLAY;
	public String USER;
	public String HOST;
	public String DEVICE;
	public String TAGS;
	public String MODEL;
	public String BOOTLOADER;
	public String CPU_ABI;
	public String CPU_ABI2;
	public Boolean IS_DEBUGGABLE;
	public String ID;
	public String SERIAL;
	public String MANUFACTURER;
	public String BRAND;
	public String TYPE;
	public String EXCEPTION;
	public boolean ISUPSERVICE=false;

	@Override
	public String toString() {
        return "ExceptionModel \nEXCPTIONID：" + EXCPTIONID + " \nTIME："
				+ TIME + " \nFINGERPRINT：" + FINGERPRINT + " \nHARDWARE："
				+ HARDWARE + " \nUNKNOWN：" + UNKNOWN + " \nRADIO：" + RADIO
				+ " \nBOARD：" + BOARD + " \nversionCode：" + versionCode
				+ " \nPRODUCT：" + PRODUCT + " \nversionName：" + versionName
				+ " \nDISPLAY：" + DISPLAY + " \nUSER：" + USER + " \nHOST："
				+ HOST + " \nDEVICE：" + DEVICE + " \nTAGS：" + TAGS
				+ " \nMODEL：" + MODEL + " \nBOOTLOADER：" + BOOTLOADER
				+ " \nCPU_ABI：" + CPU_ABI + " \nCPU_ABI2：" + CPU_ABI2
				+ " \nIS_DEBUGGABLE：" + IS_DEBUGGABLE + " \nID：" + ID
				+ " \nSERIAL：" + SERIAL + " \nMANUFACTURER：" + MANUFACTURER
				+ " \nBRAND：" + BRAND + " \nTYPE：" + TYPE + " \nEXCEPTION："
				+ EXCEPTION+" \nISUPSERVICE："+ISUPSERVICE;
	}

	@Override
	public String getTitle() {
		String strTitle = "没找到标题";
		try {
            // Takes the first "at com" frame after "Caused by:", up to the next "at ". For "Caused
            // by: E\n\tat com.a.B.f(B.java:9)\n\tat android.x" the title is "at
            // com.a.B.f(B.java:9)\n\t". With no "Caused by:", indexOf gives -1 and the search
            // starts at index 0. A null EXCEPTION, no "at com" frame or no later "at " makes this
            // throw; the empty catch then keeps the default title.
            strTitle = EXCEPTION.substring(EXCEPTION.indexOf("at com",
                    EXCEPTION.indexOf("Caused by:")),
                    EXCEPTION.indexOf("at ", EXCEPTION.indexOf("at com",
                            EXCEPTION.indexOf("Caused by:")) + 3));

		} catch (Exception e) {

		}
		return strTitle;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public String getImg() {

		return null;
	}

	@Override
	public String getTime() {

		// TIME is read as epoch milliseconds by new Date; a null TIME throws NullPointerException
		// when it is unboxed.
		return UtilDate.toDateStr(new Date(TIME));
	}

}
