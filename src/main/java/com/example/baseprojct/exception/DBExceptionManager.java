/*
 * Opens the SQLite database that holds collected exception records and, when it is first created
 * or its version changes, runs the statement that UtilDBObject.objOrmSql builds from
 * ExceptionModel. ExceptionCatch opens it through UtilDBObject whenever it saves a crash.
 */
package com.example.baseprojct.exception;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.baseprojct.model.ExceptionModel;
import com.example.baseprojct.util.UtilDBObject;

/**
 * sqlite异常信息的管理
 *
 */
public class DBExceptionManager extends SQLiteOpenHelper {
	private static final int DATABASE_VERSRION = 1;
	private static final String DATABASE_NAME = "sqliteExcetption.db";

	public DBExceptionManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSRION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// Any failure here is swallowed, so a statement that cannot run leaves the database as
			// it was and no error reaches the caller.
			db.execSQL(UtilDBObject.objOrmSql(ExceptionModel.class,
					"EXCPTIONID"));
		} catch (Exception e) {
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns the creation statement; existing data is not dropped or migrated
		// here.
		onCreate(db);
	}
}
