/*
 * Callback base with empty bodies; on a successful request UtilThread hands subclasses the raw
 * response text through result() instead of parsing it into success or fail.
 */
package com.selleno.outplay.util;

import com.google.gson.JsonElement;

public abstract class HttpResultSelf implements UtilThread.HttpResult {

	/**
	 * 处理服务器返回的数据
	 * @param result
	 */
	public void result(String result) {
		
	}
	
	@Override
	public void success(JsonElement successResult, String msg) {
		
	}
	
	@Override
	public void fail(String failsResult) {
		
	}

}
