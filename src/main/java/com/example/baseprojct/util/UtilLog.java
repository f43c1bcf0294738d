package com.example.baseprojct.util;

import android.util.Log;

/**
 * 工具类{@link UtilLog} 打印输出工具
 * 由静态变量{@link UtilLog#ISDEBUG}设置其是否启动了调试模式
 * 可以快速管理开关，不会影响正式版本
 * */
public class UtilLog {

	/**
	 * Default tag used by log(String).
	 */
	private static final String KEY = "key";


	/**
	 * 设置是否为调试阶段 以便上线后 所有的log 自动失效
	 * */
	public static boolean ISDEBUG = false;

	/**
	 * 打印log信息到控制台
	 * log自动归为 key 组
	 * @param log 需要打印的信息
	 */
	public static void log(String log){
		// ISDEBUG is checked again in log(key, log), so output appears only while it is true.
		if(UtilLog.ISDEBUG){
			UtilLog.log(UtilLog.KEY , log);
		}
	}
	
	/**
	 * 打印log信息到控制台
	 * log归为传入的 key 组
	 * @param log 需要打印的信息
	 */
	public static void log(String key ,String log){
		if(UtilLog.ISDEBUG){
			Log.d(key, log);
		}
	}
	
	/**
	 * 打印log信息到控制台
	 * log自动归为调用类的简短的名字
	 * @param clazz 需要打印log的类
	 * @param log 需要打印的信息
	 */
	public static void log(Class<?> clazz , String log){
		// The tag is the simple class name, e.g. "UtilGesture"; output still depends on ISDEBUG.
		UtilLog.log(clazz.getSimpleName(), log);
	}

	
	
}
