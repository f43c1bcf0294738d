/*
 * Stand-in for the push service's client library (not the real library): it only answers the
 * bind the way the push service does, with a RECEIVE broadcast to this app that carries a channel
 * id and a push user id. Delivering messages is the push service's part and is not done here.
 */
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";

	public static void startWork(Context context, int loginType, String apiKey) {
		String channelId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
		String userId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
		String content = "{\"response_params\":{\"appid\":\"" + apiKey + "\",\"channel_id\":\"" + channelId
				+ "\",\"user_id\":\"" + userId + "\"}}";
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", "method_bind");
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
