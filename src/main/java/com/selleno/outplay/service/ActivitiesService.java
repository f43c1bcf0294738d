/*
 * Wraps a local SQLite database holding activities, their tag links, activity limit categories,
 * labels and users. The constructor builds each SQL string once, mostly from column arrays through
 * BedroomService, and pairs it with an anonymous binder that copies object fields into statement
 * parameters or cursor columns into a new object. The public methods then hand a string and its
 * binder to the shared UtilDBObject. Because the generated SQL follows array order, each binder's
 * indexes must match its array. Writing a list of activities also rewrites their rows in the
 * activitiestag link table, while the single-activity overload leaves those links alone.
 */
package com.selleno.outplay.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.example.baseprojct.util.UtilDBObject;
import com.example.baseprojct.util.UtilDBObject.bindDataMethod;
import com.example.baseprojct.util.UtilDBObject.bindInsertData;
import com.selleno.outplay.Common;
import com.selleno.outplay.model.ActivitiesLabel;
import com.selleno.outplay.model.ActivitiesLimit;
import com.selleno.outplay.model.User;
import com.selleno.outplay.table.ActivitiesNew;
import com.selleno.outplay.util.DBManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 活动数据库服务
 * 
 */
public class ActivitiesService {
	/**
	 * This order fixes parameter and cursor positions in the generated insert, update and select
	 * strings and in their three ActivitiesNew binders, so adding or reordering a name means
	 * changing all of them together.
	 */
	private String[] mStrActivities;
	/**
	 * Shared database helper that every public method delegates to, built over a DBManager from
	 * the constructor's Context.
	 */
	private UtilDBObject mDbObject;
	private String mSQLActivitiesDelete;// 删除活动信息
	private String mSQLInsertActivities;// 插入活动信息
	private String mSQLUpdateActivities;// 更新活动
	// 查询所有活动信息，映射到ActivitiesNew类
	private String mSQLSelectActivities;
	private String mSQLSelectActivitiesSimple; // 查询用于首页展示所需的数据，包括id,name,logo_url
	private String mSQLCountActivities;

	/**
	 * Statements for the table named after the ActivitiesLimit class, keyed on id, the first
	 * column of strLimit.
	 */
	private String mSQLInsertLimit;
	private String mSQLUpdateLimit;
	private String mSQLSelectLimit;
	private String mSQLCountLimit;

	private bindInsertData<ActivitiesNew> mBindDataInsert;
	private bindDataMethod<ActivitiesNew> mBindDataSelect;
	private bindDataMethod<ActivitiesNew> mBindDataSelectSimple;// 首页用的活动
	private bindInsertData<ActivitiesNew> mBindDataUpdate;
	private bindInsertData<ActivitiesLimit> mBindDataInsertLimit;
	private bindDataMethod<ActivitiesLimit> mBindDataSelectLimit;
	private bindInsertData<ActivitiesLimit> mBindDataUpdateLimit;
	
	// 用户
	private String mSQLUserInsert;
	private String mSQLUserUpdate;
	private String mSQLUserSelect;
	private bindInsertData<User> mBindDataInsertUser;
	private bindDataMethod<User> mBindDataSelectUser;
	private bindInsertData<User> mBindDataUpdateUser;
	
	// 标签
	private String mSQLLabelInsert;// 插入标签sql语句
	private String mSQLLabelUpdate;// 更新标签sql语句
	private String mSQLLabelLSelect;// 查询
	private String mSQLLabelLDelete;// 删除

	private bindInsertData<ActivitiesLabel> mBindDataLabelInsert;
	private bindInsertData<ActivitiesLabel> mBindDataLabelUpdate;
	private bindDataMethod<ActivitiesLabel> mBindDataLabelSelect;

	private bindInsertData<ActivitiesLabel> mBindTagInsert;
	private String mSQLTagInsert;

	public ActivitiesService(Context context) {
		DBManager manager = new DBManager(context);
		mDbObject = new UtilDBObject(manager);
		mStrActivities = new String[] { "id", "creator", "leader", "name",
				"logo", "logo_url", "addr", "introduce", "auth", "status",
				"picture", "create_time", "begin_time", "join_num", "like_num",
				"comment_num", "imgs_url", "leader_name"};

		
		// Removes every activity linked to the given tag id through activitiestag; the link rows
		// themselves stay, so deleteActivities clears them in a second step.
		mSQLActivitiesDelete = "delete from ActivitiesInfo where id in(select aid from activitiestag where tid=?)";
		mSQLInsertActivities = BedroomService.createInsertSql(mStrActivities,
				"ActivitiesInfo").toString();// 普通活动信息
		mSQLUpdateActivities = BedroomService.createUpdateSql(mStrActivities,
				"ActivitiesInfo").toString();
		mSQLSelectActivities = BedroomService.createSelectSql(mStrActivities,
				"ActivitiesInfo").toString();
		// Joins on activitiestag to list only the activities under one tag, returning the three
		// columns in the order mBindDataSelectSimple reads them.
		mSQLSelectActivitiesSimple = "select ActivitiesInfo.id,ActivitiesInfo.name,ActivitiesInfo.logo_url from ActivitiesInfo,activitiestag where activitiestag.tid=? and ActivitiesInfo.id=activitiestag.aid";
		mSQLCountActivities = BedroomService.createCountSql("ActivitiesInfo", "id");

		String[] strLimit = new String[] { "id", "name" };
		String tableLimit = ActivitiesLimit.class.getSimpleName();
		mSQLInsertLimit = BedroomService.createInsertSql(strLimit, tableLimit)
				.toString();
		mSQLUpdateLimit = BedroomService.createUpdateSql(strLimit, tableLimit)
				.toString();
		mSQLSelectLimit = BedroomService.createSelectSql(strLimit, tableLimit)
				.toString();
		mSQLCountLimit = BedroomService.createCountSql(tableLimit, "id");

		mBindDataInsert = new bindInsertData<ActivitiesNew>() {

			@Override
			public void bindData(ActivitiesNew t, SQLiteStatement sqlite) {
				// Positions 1 to 18 follow mStrActivities exactly, because the generated insert
				// lists its columns in that order; integer fields are bound through bindDouble.
				sqlite.bindDouble(1, t.id);
				sqlite.bindDouble(2, t.creator);
				sqlite.bindDouble(3, t.leader);
				sqlite.bindString(4, t.name);
				sqlite.bindString(5, t.logo);
				sqlite.bindString(6, t.logo_url);
				sqlite.bindString(7, t.addr);
				sqlite.bindString(8, t.introduce);
				sqlite.bindDouble(9, t.auth);
				sqlite.bindDouble(10, t.status);
				sqlite.bindString(11, t.picture);
				sqlite.bindString(12, t.create_time);
				sqlite.bindString(13, t.begin_time);
				sqlite.bindDouble(14, t.join_num);
				sqlite.bindDouble(15, t.like_num);
				sqlite.bindDouble(16, t.comment_num);
				sqlite.bindString(17, t.imgs_url);
				sqlite.bindString(18, t.leader_name);
			}
		};

		mBindDataSelect = new bindDataMethod<ActivitiesNew>() {

			@Override
			public void bindData(ActivitiesNew t, Cursor cursor) {
				// Cursor indexes 0 to 17 follow the generated select's column list, which is
				// mStrActivities in order.
				t.id = cursor.getInt(0);
				t.creator = cursor.getInt(1);
				t.leader = cursor.getInt(2);
				t.name = cursor.getString(3);
				t.logo = cursor.getString(4);
				t.logo_url = cursor.getString(5);
				t.addr = cursor.getString(6);
				t.introduce = cursor.getString(7);
				t.auth = cursor.getInt(8);
				t.status = cursor.getInt(9);
				t.picture = cursor.getString(10);
				t.create_time = cursor.getString(11);
				t.begin_time = cursor.getString(12);
				t.join_num = cursor.getInt(13);
				t.like_num = cursor.getInt(14);
				t.comment_num = cursor.getInt(15);
				t.imgs_url = cursor.getString(16);
				t.leader_name = cursor.getString(17);
			}
		};

		mBindDataSelectSimple = new bindDataMethod<ActivitiesNew>() {

			@Override
			public void bindData(ActivitiesNew t, Cursor cursor) {
				// Fills only the three columns of the tag join query; every other field keeps its
				// default value.
				t.id = cursor.getInt(0);
				t.name = cursor.getString(1);
				t.logo_url = cursor.getString(2);
			}
		};

		mBindDataUpdate = new bindInsertData<ActivitiesNew>() {

			@Override
			public void bindData(ActivitiesNew t, SQLiteStatement sqlite) {
				// The generated update sets every column except the first and keys on the first,
				// so id moves to the last position, 18, and each other field shifts down by one
				// from its insert position.
				sqlite.bindDouble(1, t.creator);
				sqlite.bindDouble(2, t.leader);
				sqlite.bindString(3, t.name);
				sqlite.bindString(4, t.logo);
				sqlite.bindString(5, t.logo_url);
				sqlite.bindString(6, t.addr);
				sqlite.bindString(7, t.introduce);
				sqlite.bindDouble(8, t.auth);
				sqlite.bindDouble(9, t.status);
				sqlite.bindString(10, t.picture);
				sqlite.bindString(11, t.create_time);
				sqlite.bindString(12, t.begin_time);
				sqlite.bindDouble(13, t.join_num);
				sqlite.bindDouble(14, t.like_num);
				sqlite.bindDouble(15, t.comment_num);
				sqlite.bindString(16, t.imgs_url);
				sqlite.bindString(17, t.leader_name);
				sqlite.bindDouble(18, t.id);
			}

		};

		mBindDataInsertLimit = new bindInsertData<ActivitiesLimit>() {

			@Override
			public void bindData(ActivitiesLimit t, SQLiteStatement sqlite) {
				sqlite.bindDouble(1, t.id);
				sqlite.bindString(2, t.name);
			}
		};

		mBindDataSelectLimit = new bindDataMethod<ActivitiesLimit>() {

			@Override
			public void bindData(ActivitiesLimit t, Cursor cursor) {
				t.id = cursor.getInt(0);
				t.name = cursor.getString(1);
			}
		};

		mBindDataUpdateLimit = new bindInsertData<ActivitiesLimit>() {

			@Override
			public void bindData(ActivitiesLimit t, SQLiteStatement sqlite) {
				// The update reads "set name=? where id=?", so name is bound first and id second.
				sqlite.bindString(1, t.name);
				sqlite.bindDouble(2, t.id);
			}

		};
		
		//用户
		final String[] strUser = new String[]{"uid","name","face_url"};
		mSQLUserInsert = BedroomService.createInsertSql(strUser,"User").toString();
		mSQLUserUpdate = BedroomService.createUpdateSql(strUser,"User").toString();
		mSQLUserSelect = BedroomService.createSelectSql(strUser,"User").toString();
		
		mBindDataInsertUser = new bindInsertData<User>(){
			
			@Override
			public void bindData(User t, SQLiteStatement sqlite) {
				sqlite.bindDouble(1, t.uid);
				sqlite.bindString(2, t.name);
				sqlite.bindString(3, t.face_url);
			}
			
		};
		
		mBindDataSelectUser = new bindDataMethod<User>(){
			
			@Override
			public void bindData(User t, Cursor cursor) {
				t.uid = cursor.getInt(0);
				t.name = cursor.getString(1);
				t.face_url = cursor.getString(2);
			}
			
		};
		
		mBindDataUpdateUser = new bindInsertData<User>(){
			
			@Override
			public void bindData(User t, SQLiteStatement sqlite) {
				// Bound by index rather than in line order: the update reads "set
				// name=?,face_url=? where uid=?", so uid takes position 3.
				sqlite.bindDouble(3, t.uid);
				sqlite.bindString(1, t.name);
				sqlite.bindString(2, t.face_url);
			}
			
		};
		
		
		
		
		
		// 标签
		String[] strLabel = new String[] { "id", "pid", "value" };
		String tableLabel = ActivitiesLabel.class.getSimpleName();
		mSQLLabelInsert = BedroomService.createInsertSql(strLabel, tableLabel)
				.toString();
		mSQLLabelUpdate = BedroomService.createUpdateSql(strLabel, tableLabel)
				.toString();
		mSQLLabelLSelect = BedroomService.createSelectSql(strLabel, tableLabel)
				.append(" order by pid").toString();
		// No condition, so this clears every row of the label table.
		mSQLLabelLDelete = "delete from " + tableLabel;

		mBindDataLabelInsert = new bindInsertData<ActivitiesLabel>() {

			@Override
			public void bindData(ActivitiesLabel t, SQLiteStatement sqlite) {
				sqlite.bindDouble(1, t.id);
				sqlite.bindDouble(2, t.pid);
				sqlite.bindString(3, t.value);
			}

		};

		mBindDataLabelUpdate = new bindInsertData<ActivitiesLabel>() {

			@Override
			public void bindData(ActivitiesLabel t, SQLiteStatement sqlite) {
				// Matches "set pid=?,value=? where id=?" from the generated update.
				sqlite.bindDouble(1, t.pid);
				sqlite.bindString(2, t.value);
				sqlite.bindDouble(3, t.id);
			}

		};

		mBindDataLabelSelect = new bindDataMethod<ActivitiesLabel>() {

			@Override
			public void bindData(ActivitiesLabel t, Cursor cursor) {
				t.id = cursor.getInt(0);
				t.pid = cursor.getInt(1);
				t.value = cursor.getString(2);
			}
		};

		mBindTagInsert = new bindInsertData<ActivitiesLabel>() {

			@Override
			public void bindData(ActivitiesLabel t, SQLiteStatement sqlite) {
				// The activity id comes from aid, which insertActivities stamps onto each tag
				// before calling insertTag.
				sqlite.bindDouble(1, t.aid);// 活动id
				sqlite.bindDouble(2, t.id);// 标签id
			}

		};
		mSQLTagInsert = "insert into activitiestag (aid,tid) values (?,?)";
	}
	
	//----------------------------用户-------------------------------------------------
	public List<User> selectUser(){
		List<User> users = null;
		// Any exception is swallowed, so a null result can mean a failed query rather than an
		// empty table.
		try {
			users = mDbObject.selectObject(User.class, mBindDataSelectUser, mSQLUserSelect);
		} catch (Exception e) {
			
		}
		return users;
	}
	
	public void insertUser(List<User> users){
		// Both the insert and the update statement go to inserObj with their binders; how each
		// user is routed between them is decided inside UtilDBObject.
		mDbObject.inserObj(users, mSQLUserInsert, mBindDataInsertUser, mSQLUserUpdate, mBindDataUpdateUser);
	}

	// ----------------------------活动------------------------------------------------------
	/** 活动提交，包括插入和更新 */
	public void insertActivities(List<ActivitiesNew> lData) {
		// Activities are written first, then their tag links are rebuilt below.
		mDbObject
				.inserObj(lData, mSQLInsertActivities, mBindDataInsert,
						mSQLUpdateActivities, mBindDataUpdate);
		LinkedList<ActivitiesLabel> lTag = new LinkedList<ActivitiesLabel>();
		// Example: ids 3 and 7 build "delete from activitiestag where aid in(3,7)"; an empty list has
		// no links to rewrite.
		if (lData.isEmpty()) return;
		StringBuffer strBuff = new StringBuffer("delete from activitiestag where aid in(");
		// One pass both lists each id for the delete and gathers every tag, setting tag.aid so
		// mBindTagInsert can bind the owning activity.
		for (ActivitiesNew data : lData) {
			strBuff.append(data.id);
			strBuff.append(',');
			List<ActivitiesLabel> item_tag = data.item_tag;
			// An activity with no tags still has its id in the delete, so its old links are
			// removed and nothing replaces them.
			if (!Common.isEmtity(item_tag)) {
				for (ActivitiesLabel tag : item_tag) {
					tag.aid = data.id;
					lTag.add(tag);
				}
			}

		}
		// The loop leaves a trailing comma; overwriting it closes the in-list.
		strBuff.setCharAt(strBuff.length()-1, ')');
		// Deleting before inserting makes the links of these activities replace the stored ones
		// instead of adding to them.
		mDbObject.delete(strBuff.toString());// 先删除
		if (lTag.size() > 0) {// 再插入
			insertTag(lTag);
		}
	}
	
	/** 提交单个活动*/
	public void insertActivities(ActivitiesNew infos) {
		// Wraps the one activity in a list for inserObj; unlike the list overload, activitiestag
		// is not touched.
		List<ActivitiesNew> lTemp = new ArrayList<ActivitiesNew>(1);
		lTemp.add(infos);
		mDbObject
				.inserObj(lTemp, mSQLInsertActivities, mBindDataInsert,
						mSQLUpdateActivities, mBindDataUpdate);
	}

	/** 按id查询活动 */
	public ActivitiesNew selectActivities(int id) {
		try {
			// Appends an id filter to the full select; only the first row is returned, and no
			// match or any exception gives null.
			List<ActivitiesNew> lData= mDbObject.selectObject(ActivitiesNew.class,
					mBindDataSelect, mSQLSelectActivities
							+ " where id=?", String.valueOf(id));
			if(!Common.isEmtity(lData)){
				return lData.get(0);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
	
	/**　删除某标签下的活动及其标签关联*/
	public void deleteActivities(int id) {
		// The id here is a tag id, not an activity id.
		String strId = String.valueOf(id);
		// Order matters: mSQLActivitiesDelete finds activities through activitiestag, so removing
		// the links first would leave it nothing to match.
		mDbObject.delete(mSQLActivitiesDelete, strId);
		mDbObject.delete("delete from activitiestag where tid=?", strId);
	}

	public List<ActivitiesNew> selectActivities(String where) {
		try {
			// where is appended after the table name, as countActivities appends it.
			String sql = mSQLSelectActivities;
			if(where != null && where.length() > 0){
				sql += " " + where;
			}
			return mDbObject.selectObject(ActivitiesNew.class,mBindDataSelect,sql);
		} catch (Exception e) {
			// A failure is printed and reported as null.
			e.printStackTrace();
		}
		return null;
	}

	/** 查询某标签下首页展示用的活动 */
	public List<ActivitiesNew> selectActivitiesIndex(int tag) {
		try {
			// The tag id is bound as a string parameter; exceptions are swallowed and give null.
			return mDbObject.selectObject(ActivitiesNew.class,
					mBindDataSelectSimple, mSQLSelectActivitiesSimple,
					String.valueOf(tag));
			
		} catch (Exception e) {
			
		}
		return null;
	}
	/** 统计活动，where为附加条件 */
	public int countActivities(String where) {
		String sql = mSQLCountActivities;
		if(where != null && where.length() > 0){
			// No space is added because the count string already ends in one: "where status=1"
			// yields "select count(id) from ActivitiesInfo where status=1".
			sql += where;
		}
		return mDbObject.count(sql);
	}

	// 活动标签
	
	/**　插入标签*/
	public void insertTag(List<ActivitiesLabel> lData) {
		// Only an insert statement is given, so each call adds link rows; callers clear old links
		// first, as insertActivities does.
		mDbObject.inserObj(lData, mSQLTagInsert, mBindTagInsert);
	}
	
	/**删除标签*/
	public void deleteTag(List<ActivitiesNew> lData) {
		// Builds the same id in-list as insertActivities and removes every link of the given
		// activities.
		StringBuffer sb = new StringBuffer("delete from activitiestag where aid in(");
		for (ActivitiesNew data : lData) {
			sb.append(data.id);
			sb.append(',');
		}
		// The trailing comma becomes the closing parenthesis.
		sb.setCharAt(sb.length()-1, ')');
		mDbObject.delete(sb.toString());
	}

	/**删除用户*/
	public void deleteUser(){
		mDbObject.delete("delete from User");
	}
	
	/** 插入活动限制类别 */
	public void insertLimit(List<ActivitiesLimit> lData) {
		// Insert and update statements go to inserObj together, as for activities and users.
		mDbObject.inserObj(lData, mSQLInsertLimit, mBindDataInsertLimit,
				mSQLUpdateLimit, mBindDataUpdateLimit);
	}

	/** 查询活动限制类别 */
	public List<ActivitiesLimit> selectLimit() {
		try {
			return mDbObject.selectObject(ActivitiesLimit.class,
					mBindDataSelectLimit, mSQLSelectLimit);
		} catch (Exception e) {
		}
		return null;
	}
	/** 统计活动限制类别 */
	public int countLimit() {
		// Counts the id column of the limit table.
		return mDbObject.count(mSQLCountLimit);
	}

	/** 插入标签 */
	public void insertLabel(List<ActivitiesLabel> lData) {
		// Insert and update statements go to inserObj together, keyed on the label id.
		mDbObject.inserObj(lData, mSQLLabelInsert, mBindDataLabelInsert,
				mSQLLabelUpdate, mBindDataLabelUpdate);
	}

	/** 查询所有标签 */
	public List<ActivitiesLabel> selectLabel() {
		try {
			return mDbObject.selectObject(ActivitiesLabel.class,
					mBindDataLabelSelect, mSQLLabelLSelect);
		} catch (Exception e) {
		}
		return null;
	}

	/** 删除所有标签 */
	public void deleteLabel() {
		mDbObject.delete(mSQLLabelLDelete);
	}
}
