/*
 * Installs itself as the process-wide default uncaught-exception handler. When a throwable
 * arrives, it saves the full stack trace, the app version and the matching Build fields as one row
 * of the ExceptionModel table, then finishes all tracked activities and ends the process. init
 * must run first, as SelfApplication does, so that the context and the previous default handler
 * are stored in the single shared instance. The insert statement, its placeholder list and its
 * value list are built side by side, so each "?" lines up with one value.
 */
package com.example.baseprojct.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.model.ExceptionModel;
import com.example.baseprojct.util.UtilDBObject;
import com.example.baseprojct.util.UtilLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 捕获程序异常信息的类
 * 
 */
public class ExceptionCatch implements Thread.UncaughtExceptionHandler {

	/**
	 * Context stored by init. The database is opened with it even when collectionExcetpion is
	 * given a different ctx.
	 */
	private Context mContext;
	/**
	 * The default handler from before init, kept so that a null throwable can still be passed on
	 * to it.
	 */
	private Thread.UncaughtExceptionHandler mUncaughtHandler;
	/**
	 * Created eagerly and returned by newInstance; the private constructor stops other instances
	 * from being made.
	 */
	private static ExceptionCatch mInstance = new ExceptionCatch();

	private ExceptionCatch() {
	}

	public static ExceptionCatch newInstance() {
		return mInstance;
	}

	/**
	 * 初始化类
	 */
	public void init(Context context) {
		mContext = context;
		// Read before it is replaced, so the earlier handler is kept. If init is called a second
		// time, this instance itself is stored as the previous handler.
		mUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

	}

	/**
	 * 捕获异常信息后的处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// disponseException returns false only for a null throwable, so the previous handler runs
		// only then. A non-null throwable, or a null one with no previous handler, is recorded
		// where possible and the process ends in the else branch.
		if (!disponseException(ex) && mUncaughtHandler != null) {
			mUncaughtHandler.uncaughtException(thread, ex);
		} else {
			// exit finishes every tracked activity and itself calls System.exit(0).
			AbstractActivity.exit();
			System.exit(0);
		}
	}

	/**
	 * 如果发生异常则处理，返回是否发生异常的选项
	 */
	private boolean disponseException(Throwable ex) {
		// Null means there is nothing to record; returning false lets uncaughtException hand the
		// call to the previous handler.
		if (ex == null) {
			return false;
		} else {
			collectionExcetpion(mContext, ex);
		}
		return true;
	}

	/**
	 * 收集异常信息
	 * 
	 * @param ctx
	 *            上下文
	 * @param ex
	 *            异常
	 */
	public void collectionExcetpion(Context ctx, Throwable ex) {

		// Holds the bind values in the same order as the column names added to insertSql and the
		// "?" marks added to valuesSql. 25 is only the starting capacity.
		ArrayList<Object> listObject = new ArrayList<Object>(25);
		// The table name is the simple class name, so the statement starts as "insert into
		// ExceptionModel (".
		StringBuffer insertSql = new StringBuffer(String.format("insert into %s (", ExceptionModel.class.getSimpleName()));
		StringBuffer valuesSql = new StringBuffer("(");
		// Full trace text, including the causes. It is logged and stored as the first column.
		String exception = ExceptionCatch.getException(ex);
		UtilLog.log("exception", exception);
		// 收集异常信息
		listObject.add(exception);
		insertSql.append("EXCEPTION,");
		valuesSql.append("?,");

		// 收集版本信息
		try {
			PackageManager pm = ctx.getPackageManager();
			// If the package is not found, the exception is ignored and both version columns are
			// skipped, so names and values still line up.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null".
				listObject.add(pi.versionName == null ? "null" : pi.versionName);
				listObject.add(pi.versionCode);
				insertSql.append("versionName,versionCode,");
				valuesSql.append("?,?,");
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// 收集手机设备相关信息
		Field[] fields = Build.class.getDeclaredFields();
		// Every declared field of Build is tried. Only those with a public field of the same name
		// in ExceptionModel become columns.
		for (Field field : fields) {
			try {
				// Makes non-public Build fields readable by field.get(null). get(null) works only
				// for static fields; any field that throws is skipped by the empty catch.
				field.setAccessible(true);
				// Only fields with a column in ExceptionModel; for others getField throws. The
				// value is read before the column name is appended, so a field that throws adds
				// neither and both lists stay aligned.
				ExceptionModel.class.getField(field.getName());
				listObject.add(field.get(null));
				insertSql.append(field.getName());
				insertSql.append(',');
				valuesSql.append("?,");
			} catch (Exception e) {
			}
		}
		// 整理sql语句
		insertSql.setCharAt(insertSql.length() - 1, ')');
		valuesSql.setCharAt(valuesSql.length() - 1, ')');
		insertSql.append(" values ");
		insertSql.append(valuesSql);

		// A new helper is created on each call from the stored mContext, so init must have set it.
		DBExceptionManager dbExceptionManager = new DBExceptionManager(mContext);
		UtilDBObject utilDB = new UtilDBObject(dbExceptionManager);
		utilDB.insertData(insertSql.toString(), listObject.toArray());
	}

	/**
	 * 返回Throwable的异常信息
	 * 
	 * @param ex
	 *            Throwable
	 * @return 异常信息
	 */
	public static String getException(Throwable ex) {
		Writer mWriter = new StringWriter();
		PrintWriter mPrintWriter = new PrintWriter(mWriter);
		// printStackTrace already prints the "Caused by" chain. The loop below prints each cause
		// again in full, so cause traces appear more than once in the text.
		ex.printStackTrace(mPrintWriter);
		Throwable mCause = ex.getCause();
		while (mCause != null) {
			mCause.printStackTrace(mPrintWriter);
			mCause = mCause.getCause();
		}
		// Closing flushes the PrintWriter into the StringWriter before its text is read.
		mPrintWriter.close();
		return mWriter.toString();
	}
}
