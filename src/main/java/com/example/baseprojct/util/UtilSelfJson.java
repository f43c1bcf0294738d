package com.example.baseprojct.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 自己的json，防止json出错时，app崩了
 */
public class UtilSelfJson{
	/**
	 * 获取json解析的gson
	 */
	private static Gson gson = new Gson();

	/**
	 * 把json格式转换为指定类，该函数可以捕获异常
	 * @param data json数据
	 * @param clazz 指定的类
	 * @return 指定的类
	 * @throws Exception 抛出的异常将需要用户自己来捕获，建议返回编写规范时，再抛该异常，或者捕获json规范的异常，其他异常抛给上层
	 */
	public static <T> T getModel(String data, Class<T> clazz) throws Exception {
		try {
			// 解析json
			return gson.fromJson(data, clazz);
		} catch (Exception e) {
			// Any failure, including a runtime one from Gson, is rethrown as a checked Exception
			// whose message holds the whole input.
			throw new Exception("数据：" + data + "不是json格式");
		}
	}

	/**
	 * 把json格式转换为指定类，该函数可以捕获异常
	 * @param data json数据
	 * @param clazz 指定的类
	 * @return 指定的类
	 * @throws Exception 抛出的异常将需要用户自己来捕获，建议返回编写规范时，再抛该异常，或者捕获json规范的异常，其他异常抛给上层
	 */
	public static <T> T getModel(JsonElement data, Class<T> clazz) throws Exception {
		try {
			// 解析json
			return gson.fromJson(data, clazz);
		} catch (Exception e) {
			throw new Exception("数据：" + data + "不是json格式");
		}
	}

	/**
	 * 把json格式转换为指定数组，该函数可以捕获异常
	 * @param data json数据
	 * @param type 指定的类
	 * @return 指定的类
	 * @throws Exception 抛出的异常将需要用户自己来捕获，建议返回编写规范时，再抛该异常，或者捕获json规范的异常，其他异常抛给上层
	 */
	public static <T> List<T> getArrayModel(String data,Type type) throws Exception {
		try {
			// type must describe a list, such as a TypeToken of List<Foo>. The result is not
			// checked against List here.
			return gson.fromJson(data, type);
		} catch (Exception e) {
			throw new Exception("数据：" + data + "不是json格式");
		}
	}

	/**
	 * 把json格式转换为指定数组，该函数可以捕获异常
	 * @param data json数据
	 * @param type 指定的类
	 * @return 指定的类
	 * @throws Exception 抛出的异常将需要用户自己来捕获，建议返回编写规范时，再抛该异常，或者捕获json规范的异常，其他异常抛给上层
	 */
	public static <T> List<T> getArrayModel(JsonElement data, Type type) throws Exception {
		try {
			return gson.fromJson(data, type);
		} catch (Exception e) {
			throw new Exception("数据：" + data + "不是json格式");
		}
	}
	
	/**
	 * 把json格式转换为指定数组，该函数可以捕获异常
	 * @param data json数据
	 * @param type 指定的类
	 * @return 指定的类
	 */
	public static <T> List<T> getArrayModelAuto(String data,Type type) {
		try {
			// Expects an object whose "data" member holds the array. Any parse failure returns
			// null instead of throwing.
			JsonObject object = gson.fromJson(data, JsonObject.class);
			// A missing "data" member yields null.
			return gson.fromJson(object.get("data"), type);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 把对象转换为json
	 * @param object 要解析的类
	 * @return 对应的String数据
	 */
	public static String toJson(Object object){
		return gson.toJson(object);
	}
}
