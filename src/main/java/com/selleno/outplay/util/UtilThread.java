/*
 * Runs an HttpKit request on a new thread and delivers the outcome on the main thread through a
 * static Handler, optionally showing a loading dialog meanwhile. Each call packs callback, dialog,
 * minimum duration and response text into a RequestOne that travels as the message object. A reply
 * whose code means no authority triggers Common.userLogin and, if that returns true, one repeat of
 * the request. On the main thread the text is parsed into RequestModel and routed to success or
 * fail, except that HttpResultSelf subclasses receive the raw text on success.
 */
package com.selleno.outplay.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.util.UtilMessage;
import com.example.baseprojct.util.UtilSelfJson;
import com.google.gson.JsonElement;
import com.selleno.outplay.Common;

public class UtilThread {
	
	private static final int HTTP_SUCCESS = 0;

	private static final int HTTP_FAIL = 1;
	
	private static class RequestOne {
		String result;
		HttpResult back;
		Dialog dialog;
		/** 间隔时间（毫秒） */
		int limitTime;
	}
	
	/**
	 * Bound to the main looper, so callbacks and dialog dismissal run on the UI thread from any
	 * calling thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			RequestOne requestOne = (RequestOne)msg.obj;
			HttpResult httpResult = requestOne.back;
			
			// With no callback the message is ignored.
			if(httpResult!=null){
				if(requestOne.dialog!=null){
					requestOne.dialog.dismiss();
				}
				
				switch (msg.what) {
				case HTTP_SUCCESS:
					if(httpResult instanceof HttpResultSelf){
						HttpResultSelf httpResultSelf = (HttpResultSelf)httpResult;
						httpResultSelf.result(requestOne.result);
						return;
					}
					try {
						RequestModel model = UtilSelfJson.getModel(requestOne.result, RequestModel.class);
						if(model.isSuccess()){
							httpResult.success(model.data,model.msg);
						}else{
							httpResult.fail(model.msg);
						}
					} catch (Exception e) {
						
						// Reached for text that does not parse and for a null model.
						httpResult.fail("服务器数据格式异常");
					}
					break;
				default:
					
					if(httpResult.getClass()==HttpResultSelf.class){
						HttpResultSelf httpResultSelf = (HttpResultSelf)httpResult;
						httpResultSelf.result(requestOne.result);
					}else{
						httpResult.fail(requestOne.result);
					}
					
					break;
				}
			}
		};
	};
	
	public static void openThread(HttpKit httpKit,HttpResult httpResult){
		
		openThread(null, httpKit, httpResult);
	}
	
	public static void openThread(Context context,HttpKit httpKit,HttpResult httpResult){
		
		openThread(context, httpKit, httpResult, 0);
	}
	
	/**
	 * limitTime is a minimum duration in milliseconds: 500 with a 200 ms request sleeps 300 ms
	 * before delivery; 0 or less skips timing.
	 */
	public static void openThread(Context context,final HttpKit httpKit,HttpResult httpResult,int limitTime){
		
		final RequestOne requestOne = new RequestOne();
		requestOne.back = httpResult;
		requestOne.limitTime = limitTime;
		if(context!=null){
			// A dialog is shown only when a context is given, and dismissed in the handler.
			requestOne.dialog = UtilMessage.showLoadingDialog(context);
		}
		
		new Thread(){
			public void run() {
				
				Message message = mHandler.obtainMessage();
				long startTime = 0;
				if(requestOne.limitTime>0){
					startTime = System.currentTimeMillis();
				}
				message.obj = requestOne;
				try {
					requestOne.result = httpKit.requestService();
						
					if(requestOne.limitTime>0){
						long endTime = System.currentTimeMillis();
						long sleepTime = requestOne.limitTime-(endTime-startTime);
						if(sleepTime>0){
							Thread.sleep(sleepTime);
						}
					}
					
					//用户未登录导致
					RequestModel model = null;
					try {
						model = UtilSelfJson.getModel(requestOne.result, RequestModel.class);
					} catch (Exception e) {
						// Not JSON: handed on as it is, to be read by the result handler.
					}
					// Only one retry; its reply replaces the first and is not checked again.
					if(model != null && model.code ==RequestModel.REQUEST_RESULT_NO_AUTHORITY){
						if(Common.userLogin()){
							requestOne.result = httpKit.requestService();
						}
					}
					message.what = HTTP_SUCCESS;
				} catch (Exception e) {
					
					message.what = HTTP_FAIL;
					// The exception message becomes the text passed to fail.
					requestOne.result = e==null?"空指针异常":e.getMessage();
				}
				mHandler.sendMessage(message);
			};
		}.start();
		
	}

	public interface HttpResult{
		
		public void success(JsonElement result,String msg);
		public void fail(String failMessage);
		
	}
}
