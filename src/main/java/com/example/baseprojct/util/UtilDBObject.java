/*
 * Maps Java objects to SQLite tables through a SQLiteOpenHelper. Static builders derive create,
 * insert and update SQL from a class's public fields by reflection. bindData chooses a bind method
 * from a value's runtime class. The insert and query methods compile statements and bind values
 * either themselves or through the bindInsertData and bindDataMethod callbacks. Most methods open
 * a database from the helper and close it before returning; insertData leaves it open, and
 * selectData hands an open cursor to the caller.
 */
package com.example.baseprojct.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.example.baseprojct.model.DBModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 将java对像插入到数据库中
 */
public class UtilDBObject {

	public UtilDBObject(SQLiteOpenHelper openSQLiteDatabase) {
		mDatabase = openSQLiteDatabase;
		// Holds one cached insert SQL and field list per table name, filled by getDBModel.
		mHashMapCach = new HashMap<String, DBModel>();
	}

	/**
	 * 数据库操作
	 */
	private SQLiteOpenHelper mDatabase;

	/**
	 * 缓存插入的SQL
	 */
	private HashMap<String, DBModel> mHashMapCach;

	/**
	 * 删除数据库
	 * 
	 * @param sql
	 *            删除SQL语句
	 * @param strings
	 *            参数
	 */
	public void delete(String sql, String... strings) {
		SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();
		writableDatabase.execSQL(sql, strings);
		writableDatabase.close();
	}

	/**
	 * 将一个对像的属性值保存到数据库,需要保证对像的属性与数据库的字段一致,并且注意属性不能为private的. <br/>
	 * <B>注意:</B>对象发生变化时, 对应的数据库表必须删除此方法才能正确运行, 否则插入报错
	 * 
	 * @param object
	 *            需要保存的对象
	 * @deprecated 建议使用 {@link #insertData(String, Object...)}或者 {@link #inserObj(List, String, bindInsertData)}
	 */
	@Deprecated
	public long insertObject(Object object) {
		// The table name is the class's simple name, and each public field is bound in field order
		// at index i + 1, because SQLite parameters start at 1.
		String tableName = object.getClass().getSimpleName();
		DBModel dbModel = getDBModel(object.getClass(), tableName);

		SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();
		SQLiteStatement compileStatement = writableDatabase.compileStatement(dbModel.insertSql);
		Field[] fields = dbModel.fields;
		int length = fields.length;
		for (int i = 0; i < length; i++) {
			try {
				Object fieldObject = fields[i].get(object);
				// Null values are bound as NULL explicitly; a field that cannot be read is left
				// unbound, which SQLite also treats as NULL.
				if (fieldObject == null)
					compileStatement.bindNull(i + 1);
				else {
					bindData(compileStatement, fieldObject, i + 1);
				}
			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException e) {

			}
		}
		long executeInsert = compileStatement.executeInsert();
		compileStatement.close();
		writableDatabase.close();
		// Besides the database, this also closes the helper itself.
		mDatabase.close();
		return executeInsert;
	}

	/**
	 * 
	 * 执行数据库插入
	 * 
	 * @param sql
	 *            sql语句
	 * @param datas
	 *            sql参数
	 * @return
	 */
	public long insertData(String sql, Object... datas) {
		// Values are bound positionally in argument order, and the returned row id comes from
		// executeInsert; the database is not closed here.
		SQLiteStatement compileStatement = mDatabase.getWritableDatabase()
				.compileStatement(sql);
		int length = datas.length;
		for (int i = 0; i < length; i++) {
			bindData(compileStatement, datas[i], i + 1);
		}
		long executeInsert = compileStatement.executeInsert();
		compileStatement.close();
		return executeInsert;
	}

	/**
	 * 插入数据, 传入数据绑定接口
	 * 
	 * @param t
	 * @param sql
	 *            插入SQL
	 * @param insert
	 */
	public <T> void insertObj(T t, String sql, bindInsertData<T> insert) {
		SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();
		SQLiteStatement compileStatement = writableDatabase.compileStatement(sql);
		// The callback binds all parameters; an insert that throws is ignored and the method
		// returns normally.
		insert.bindData(t, compileStatement);
		try {
			compileStatement.executeInsert();
		} catch (Exception e) {

		}
		compileStatement.close();
		writableDatabase.close();
	}

	/**
	 * 数据库插入, 带有更新
	 * 
	 * @param ts
	 *            插入数据
	 * @param inserSQL
	 *            插入SQL
	 * @param inserBind
	 *            插入SQL数据绑定
	 * 
	 * @param updateSQL
	 *            更新SQL
	 * @param updateBind
	 *            更新SQL数据绑定
	 */
	public <T> void inserObj(List<T> ts, String inserSQL, bindInsertData<T> inserBind,
			String updateSQL, bindInsertData<T> updateBind) {
		SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();
		// Every item in the list runs inside one transaction: an insert that throws, e.g. on a
		// constraint conflict, falls back to the update statement for the same item.
		writableDatabase.beginTransaction();
		SQLiteStatement insert = writableDatabase.compileStatement(inserSQL);
		SQLiteStatement update = writableDatabase.compileStatement(updateSQL);

		try {
			for (T t : ts) {
				// Clearing the bindings keeps values from the previous item from carrying over
				// when the callback binds fewer parameters.
				insert.clearBindings();
				inserBind.bindData(t, insert);
				try {
					insert.executeInsert();
				} catch (Exception e) {
					update.clearBindings();
					updateBind.bindData(t, update);
					update.execute();
				}
			}
			// This is reached only when every item was either inserted or updated; an exception
			// from binding or from the update skips it.
			writableDatabase.setTransactionSuccessful();
		} finally {
			// 出错时事务回滚, 语句与连接仍然关闭
			writableDatabase.endTransaction();
			insert.close();
			update.close();
			writableDatabase.close();
		}
	}

	/**
	 * 数据库插入
	 * 
	 * @param ts
	 *            插入数据
	 * @param inserSQL
	 *            插入SQL
	 * @param inserBind
	 *            插入SQL数据绑定
	 */
	public <T> void inserObj(List<T> ts, String inserSQL, bindInsertData<T> inserBind) {
		SQLiteDatabase writableDatabase = mDatabase.getWritableDatabase();
		writableDatabase.beginTransaction();
		SQLiteStatement insert = writableDatabase.compileStatement(inserSQL);

		try {
			for (T t : ts) {
				insert.clearBindings();
				inserBind.bindData(t, insert);
				try {
					// Unlike the update variant, a failed insert here just skips that item, and
					// the remaining rows are still committed.
					insert.executeInsert();
				} catch (Exception e) {
				}
			}
			writableDatabase.setTransactionSuccessful();
		} finally {
			writableDatabase.endTransaction();
			insert.close();
			writableDatabase.close();
		}
	}

	/**
	 * 获取当前条件的数量
	 * 
	 * @param sql
	 * @param strings
	 * @return
	 */
	public int count(String sql, String... strings) {
		SQLiteDatabase readableDatabase = mDatabase.getReadableDatabase();
		Cursor rawQuery = readableDatabase.rawQuery(sql, strings);
		int count = 0;
		// Reads the first column of the first row, as returned by a query like select count(*);
		// with no rows the result is 0.
		if (rawQuery.moveToFirst()) {
			count = rawQuery.getInt(0);
		}
		rawQuery.close();
		readableDatabase.close();
		return count;
	}

	/**
	 * 查询数据库
	 * 
	 * @param sql
	 *            查询sql
	 * @param strings
	 *            查询条件
	 * @return 数据库结果集,使用完毕后必须调用方法 {@link Cursor#close()} 方法进行关闭,否则会出现错误
	 */
	public Cursor selectData(String sql, String... strings) {
		SQLiteDatabase readableDatabase = mDatabase.getReadableDatabase();
		// The database is not closed here because the returned cursor still reads from it.
		return readableDatabase.rawQuery(sql, strings);
	}

	/**
	 * 从数据库中查询对象
	 * 
	 * @param clsObject
	 *            当前对象
	 * @param sql
	 *            查询的SQL
	 * @param strings
	 *            查询的条件
	 * @return
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public <T> List<T> selectObject(Class<T> clsObject, bindDataMethod<T> dataMethod, String sql,
			String... strings) throws InstantiationException, IllegalAccessException {

		SQLiteDatabase readableDatabase = mDatabase.getReadableDatabase();
		Cursor rawQuery = readableDatabase.rawQuery(sql, strings);
		List<T> resuts = new ArrayList<T>(rawQuery.getCount());
		while (rawQuery.moveToNext()) {
			// newInstance needs an accessible no-argument constructor; one object is created per
			// row, and the callback reads only the current row while this loop advances the
			// cursor.
			T resultOne = clsObject.newInstance();
			dataMethod.bindData(resultOne, rawQuery);
			resuts.add(resultOne);
		}
		rawQuery.close();
		readableDatabase.close();
		return resuts;
	}

	/**
	 * 获取数据库模板，如果在缓存中存在则直接返回， 否则新建一个
	 * 
	 * @param tableClass
	 *            对象
	 * @param tableName
	 *            数据库表名
	 * @return
	 */
	@Deprecated
	private DBModel getDBModel(Class<?> tableClass, String tableName) {
		// Entries are never replaced, so once a table name is cached its SQL stays the same for
		// the life of this UtilDBObject.
		DBModel dbModel = mHashMapCach.get(tableName);
		if (dbModel == null) {// 如果为空则新建缓存
			dbModel = new DBModel();
			dbModel.insertSql = createInsertSql(tableName, tableClass.getFields()).toString();
			dbModel.fields = tableClass.getFields();
			mHashMapCach.put(tableName, dbModel);
		}
		return dbModel;
	}

	/**
	 * 根据属性创建对应的表
	 * 
	 * @param clsObject
	 * @param primaryKey
	 *            根据键, 进行创建
	 * 
	 * @return
	 * @throws Exception 没有属性
	 */
	public static String objOrmSql(Class<?> clsObject, String primaryKey) throws Exception {
		// Builds the table from public fields in getFields order: fields id (int), name (String)
		// and age (int) with key "id" give "create table User(id integer primary key
		// autoincrement,name integer text...", i.e. "create table User(id integer primary key
		// autoincrement,name text,age integer)".
		StringBuffer sql = new StringBuffer("create table ");
		Field[] fields = clsObject.getFields();
		if (fields.length == 0)
			throw new Exception("该对象没有属性");
		// 加入表名, 主键设定自动增加
		sql.append(clsObject.getSimpleName());
		sql.append(String.format("(%s integer primary key autoincrement,", primaryKey));
		for (Field field : fields) {
			String fieldName = field.getName();
			// The key column is always written first as an autoincrement integer, so a field of
			// the same name is skipped here; if it is the only field, the comma after
			// autoincrement becomes ')'.
			if (primaryKey.equals(fieldName))
				continue;
			Class<?> type = field.getType();
			sql.append(fieldName);
			sql.append(" ");
			// Only byte[], int/Integer and float/double/Float/Double get their own column types;
			// every other type, long and boolean included, becomes text.
			if (isByteArray(type))
				sql.append("blob");
			else if (isInteger(type))
				sql.append("integer");
			else if (isDouble(type))
				sql.append("real");
			else
				sql.append("text");
			sql.append(",");
		}
		sql.setCharAt(sql.length() - 1, ')');
		return sql.toString();
	}

	/**
	 * 根据表与字段创建插入语句,例:insert into tablename (column0,...,columnN)
	 * values (?,...,?)
	 * 
	 * @param tableName
	 *            表名
	 * @param fields
	 *            字段
	 * @return
	 * @deprecated 无法确定表与属性的关系
	 */
	@Deprecated
	public static StringBuffer createInsertSql(String tableName, Field... fields) {
		// Fields a and b with table T give "insert into T (a,b) values (?,?)", with one
		// placeholder per field in the given order.
		StringBuffer strBufSql = new StringBuffer(String.format("insert into %s (", tableName));
		StringBuffer strBufValue = new StringBuffer("(");
		for (Field field : fields) {
			// 字段名拼接
			strBufSql.append(field.getName());
			strBufSql.append(',');
			strBufValue.append("?,");
		}
		// 字段名最后符号改为右括号:)
		strBufSql.setCharAt(strBufSql.length() - 1, ')');
		// 将参数也拼接
		strBufValue.setCharAt(strBufValue.length() - 1, ')');
		strBufSql.append(" values ");
		strBufSql.append(strBufValue);
		return strBufSql;
	}

	/**
	 * 根据类构建方法
	 * 
	 * @param clsObject
	 * @param columns
	 *            用来匹配的列名
	 * @return
	 * @deprecated 意义不明
	 */
	@Deprecated
	public static StringBuffer createUpdateSQL(Class<?> clsObject, String columns) {
		// Class T with fields id, a and b and columns "id" gives "update T set a=?,b=? where
		// id=?", so bind values go in field order with the match value last.
		StringBuffer strUpdate = new StringBuffer("update ");
		strUpdate.append(clsObject.getSimpleName());
		strUpdate.append(" set ");
		Field[] fields = clsObject.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			if (fieldName.equals(columns))
				continue;
			strUpdate.append(fieldName);
			strUpdate.append("=?,");
		}
		strUpdate.deleteCharAt(strUpdate.length() - 1);
		strUpdate.append(" where ");
		strUpdate.append(columns);
		strUpdate.append("=?");
		return strUpdate;
	}

	/**
	 * 绑定数据
	 * 
	 * @param sqLiteStatement
	 *            数据库插入对象
	 * @param data
	 *            绑定数据
	 * @param index
	 *            绑定位置
	 */
	public static void bindData(SQLiteStatement sqLiteStatement, Object data, int index) {
		// Dispatches on the runtime class, so data must not be null. Integer and Boolean fall to
		// the string branch, e.g. 5 binds "5" and true binds "true"; only Long binds as an
		// integer.
		Class<? extends Object> dataType = data.getClass();
		if (isByteArray(dataType)) {
			sqLiteStatement.bindBlob(index, (byte[]) data);
		} else if (isDouble(dataType)) {
			sqLiteStatement.bindDouble(index, ((Number) data).doubleValue());
		} else if (isLong(dataType)) {
			sqLiteStatement.bindLong(index, (Long) data);
		} else {
			sqLiteStatement.bindString(index, data.toString());
		}
	}

	/**
	 * 是否为byte数组
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isByteArray(Class<?> type) {
		return type == byte[].class;
	}

	/**
	 * 是否为float double
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isDouble(Class<?> type) {
		return type == Double.class || type == Float.class || type == double.class
				|| type == float.class;
	}

	/**
	 * 是否为integer
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isInteger(Class<?> type) {
		return type == Integer.class || type == int.class;
	}

	/**
	 * 是否为string
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isString(Class<?> type) {
		return type == String.class;
	}

	/**
	 * 是否为Long
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isLong(Class<?> type) {
		return type == Long.class;
	}

	/**
	 * 是否为boolean
	 * 
	 * @param type
	 * @return
	 */
	public static boolean isBoolean(Class<?> type) {
		return type == Boolean.class;
	}

	/**
	 * 从cursor中获取数据
	 */
	public interface bindDataMethod<T> {
		/**
		 * 绑定数据, 需要注意, cursor单次循环,单个对象循环不直接调用moveToNext();
		 * 
		 * @param bindObj
		 *            绑定对象
		 * @param cursor
		 *            数据集合
		 */
		void bindData(T bindObj, Cursor cursor);
	}

	/**
	 * 数据库数据插入
	 */
	public interface bindInsertData<T> {
		/**
		 * 绑定数据
		 * 
		 * @param bindObj
		 *            绑定对象
		 * @param sqLiteStatement
		 *            数据插入对象
		 */
		void bindData(T bindObj, SQLiteStatement sqLiteStatement);
	}

}
