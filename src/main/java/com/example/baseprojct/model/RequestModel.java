/*
 * Parsed server reply: a status code, a message and a Gson data node, together with the status
 * codes the server uses.
 */
package com.example.baseprojct.model;

import com.google.gson.JsonElement;

public class RequestModel {

	/**
	 * 网络请求成功
	 */
	public static final int REQUEST_RESULT_SUCCESS = 5200;
	/**
	 * 网络请求失败
	 */
	public static final int REQUEST_RESULT_FAIL = 5400;
	/**
	 * 没有权限
	 */
	public static final int REQUEST_RESULT_NO_AUTHORITY = 5401;
	/**
	 * 网络请求成功，但是没数据，没有改变
	 */
	public static final int REQUEST_RESULT_NO_CHANGE = 5300;
	/**
	 * 网络请求状态
	 */
	public int code;
	/**
	 * 网络请求结果
	 */
	public String msg;
	/**
	 * 网络返回的数据节点
	 */
	public JsonElement data;

	/**
	 * Both 5200 and 5300 count as success, so a successful reply may carry no data. 5400, 5401 and
	 * any other code count as failure.
	 */
	public boolean isSuccess() {
		return code == REQUEST_RESULT_SUCCESS
				|| code == REQUEST_RESULT_NO_CHANGE;
	}

}
