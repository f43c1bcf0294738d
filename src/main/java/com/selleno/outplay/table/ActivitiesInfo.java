/*
 * Holds one activity record in public fields, with string fields starting empty instead of null;
 * DBManager builds a local table from this class, keyed on id.
 */
package com.selleno.outplay.table;

@SuppressWarnings("unused")
public class ActivitiesInfo {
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
}
