/*
 * Activity record with the same fields as ActivitiesInfo plus a tag list, exposed through
 * InterfImgTitle so shared views can read an image, title, hint and default picture from it.
 */
package com.selleno.outplay.table;

import com.selleno.outplay.R;
import com.selleno.outplay.interf.InterfImgTitle;
import com.selleno.outplay.model.ActivitiesLabel;

import java.util.List;

public class ActivitiesNew implements InterfImgTitle{

	public int id;
	public int leader;
	public String leader_name = "";
	public int auth;
	public String name = "";
	public String logo = "";
	public String logo_url = "";
	public String addr = "";
	public String introduce = "";
	public String picture = "";
	public String create_time = "";
	public String begin_time = "";
	public int join_num;
	public int like_num;
	public int comment_num;
	public String imgs_url = "";
	public int status;
	public int creator;
	
	/**热门活动*/
	public static final int TAG_HOTING = 3;
	/**等待活动*/
	public static final int TAG_WAITING = 5;
	/**广告活动*/
	public static final int TAG_ADV = 6;
	
	/**
	 * Stays null until assigned; nothing here fills it.
	 */
	public List<ActivitiesLabel> item_tag;

	@Override
	public String getImg() {
		// Gives the full logo_url, not the logo field.
		return logo_url;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getHint() {
		// This record has no hint text, so callers get null.
		return null;
	}

	@Override
	public int getDefualt() {
		return R.drawable.icon_defualt_activities;
	}
}
