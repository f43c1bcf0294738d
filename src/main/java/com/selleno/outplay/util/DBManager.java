/*
 * SQLite helper for the app's local database: on first open it builds one table per model class
 * through UtilDBObject.objOrmSql, passing each class's key field name, plus a hand-written
 * activitiestag table. When DATABASE_VERSRION is above the stored version, Android calls
 * onUpgrade, which drops every table and calls onCreate again, so stored rows do not survive a
 * version change.
 */
package com.selleno.outplay.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.baseprojct.util.UtilDBObject;
import com.selleno.outplay.model.ActivitiesLabel;
import com.selleno.outplay.model.ActivitiesLimit;
import com.selleno.outplay.model.User;
import com.selleno.outplay.table.ActivitiesInfo;
import com.selleno.outplay.table.CommodityInfo;
import com.selleno.outplay.table.OrderContent;
import com.selleno.outplay.table.OrderInfo;
import com.selleno.outplay.table.OrderState;

public class DBManager extends SQLiteOpenHelper {

    /**
     * Raising this drops and rebuilds all tables through onUpgrade; no rows are carried over.
     */
    private static final int DATABASE_VERSRION = 3;

    private static final String DATABASE_NAME = "sqlitetext.db";

    public DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSRION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// An exception stops the sequence without a trace, so the tables after the failing
    	// statement are not created.
    	try {
    		// The second argument names the key field as declared on that class, e.g. infoid for
    		// CommodityInfo.
    		db.execSQL(UtilDBObject.objOrmSql(User.class,"userId"));
    		db.execSQL(UtilDBObject.objOrmSql(CommodityInfo.class, "infoid"));
    		db.execSQL(UtilDBObject.objOrmSql(OrderContent.class, "contentid"));
    		db.execSQL(UtilDBObject.objOrmSql(OrderInfo.class, "orderid"));
    		db.execSQL(UtilDBObject.objOrmSql(OrderState.class, "stateid"));
    		db.execSQL(UtilDBObject.objOrmSql(ActivitiesLimit.class, "id"));
    		db.execSQL(UtilDBObject.objOrmSql(ActivitiesInfo.class, "id"));
    		db.execSQL(UtilDBObject.objOrmSql(ActivitiesLabel.class, "id"));
    		
    		// Written as plain SQL rather than built from ActivitiesTag, so it has only aid and
    		// tid columns and no id.
    		db.execSQL("create table activitiestag(aid integer,tid integer)");
		} catch (Exception e) {
		}
    	
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped by simple class name; "if exists" lets a missing table pass.
        db.execSQL("drop table if exists "+User.class.getSimpleName());
        db.execSQL("drop table if exists "+CommodityInfo.class.getSimpleName());
        db.execSQL("drop table if exists "+OrderContent.class.getSimpleName());
        db.execSQL("drop table if exists "+OrderInfo.class.getSimpleName());
        db.execSQL("drop table if exists "+OrderState.class.getSimpleName());
        
        db.execSQL("drop table if exists "+ActivitiesLimit.class.getSimpleName());
        db.execSQL("drop table if exists "+ActivitiesInfo.class.getSimpleName());
        db.execSQL("drop table if exists "+ActivitiesLabel.class.getSimpleName());
        db.execSQL("drop table if exists activitiestag");
        
        // Rebuilds after all drops, whatever oldVersion and newVersion are.
        onCreate(db);
    }

}
