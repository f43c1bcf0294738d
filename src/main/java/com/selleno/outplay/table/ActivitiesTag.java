/*
 * Join row linking one activity id to one tag id.
 */
package com.selleno.outplay.table;

@SuppressWarnings("unused")
public class ActivitiesTag {

	/**自增长id*/
	public int id;
	/**活动id*/
	public int aid;
	/**标签id*/
	public int tid;
}
