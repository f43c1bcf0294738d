/*
 * Handles three broadcast actions from the push service: pass-through messages, bind results and
 * notification clicks, told apart in onReceive by comparing the intent action with the private
 * action constants. A pass-through message is parsed into a RequestModel. When its code is
 * MESSAGE_TYPE_CHAT, its data becomes a UserChat that is either handed to an open UserChatActivity
 * or posted as a notification built by showNotification. A bind result's channel_id and user_id
 * are cached in the preferences from Common.getShare and passed to Common.bindPush when a user is
 * logged in. CHAT_FRIEND_ID in Common's value store is shared state: it is written when a
 * notification is posted and read back on the next message.
 */
package com.selleno.outplay.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.example.baseprojct.interf.AbstractActivity;
import com.example.baseprojct.model.RequestModel;
import com.example.baseprojct.util.UtilLog;
import com.example.baseprojct.util.UtilSelfJson;
import com.selleno.outplay.Common;
import com.selleno.outplay.LoadingActivity;
import com.selleno.outplay.R;
import com.selleno.outplay.UserChatActivity;
import com.selleno.outplay.model.UserChat;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {

	public static final int MESSAGE_TYPE_CHAT = 0;// 单聊消息
	public static final int MESSAGE_TYPE_DYNAMICS = 0;// 动态消息

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(mes)) {// 透传消息
			Bundle bundle = intent.getExtras();
			// The raw JSON payload sits under the message_string extra; it is logged after the try
			// block, even when parsing fails.
			String data = bundle.getString("message_string");
			RequestModel requestModel;
			try {
				requestModel = UtilSelfJson.getModel(data, RequestModel.class);
				// Only code MESSAGE_TYPE_CHAT has a case, so a message with any other code is just
				// logged.
				switch (requestModel.code) {
				case PushMessageReceiver.MESSAGE_TYPE_CHAT:
					UserChat userChat = UtilSelfJson.getModel(requestModel.data, UserChat.class);
					// A null value means no chat friend is marked current, which always leads to a
					// notification.
					Integer id = (Integer) Common.getValue("CHAT_FRIEND_ID");
					if (userChat != null) {
						// When the sender is the friend whose chat is marked current and that chat
						// screen is open, the message goes to it and no notification is posted.
						// Otherwise it is notified.
						UserChatActivity chatActivity = (UserChatActivity) AbstractActivity
								.findActivity(UserChatActivity.class);
						if (id != null && userChat.sender == id && chatActivity != null) {// 是否打开聊天界面
							chatActivity.callBackByType(PushMessageReceiver.MESSAGE_TYPE_CHAT, userChat);
						} else {
							NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							NotificationCompat.Builder builder = showNotification(context, userChat.user_name, userChat.content, R.drawable.icon_logo);
							// Marks the sender as the current chat friend, so a later message from
							// the same sender goes to the open chat screen instead of a new
							// notification.
							Common.putValue("CHAT_FRIEND_FACE", userChat.send_user_face);
							Common.putValue("CHAT_FRIEND_NAME", userChat.user_name);
							Common.putValue("CHAT_FRIEND_ID", userChat.sender);
							Common.putValue("type", 1);
							Intent intentChat;
							// Without a logged-in user, a tap on the notification starts
							// LoadingActivity instead of the chat screen.
							if (Common.userIsNull()) {
								intentChat = new Intent(context, LoadingActivity.class);
							} else {
								intentChat = new Intent(context, UserChatActivity.class);
							}
							// With request code 0 and FLAG_CANCEL_CURRENT, any matching pending
							// intent made earlier is cancelled and replaced by this one.
							PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intentChat, PendingIntent.FLAG_CANCEL_CURRENT);
							builder.setContentIntent(pendingIntent);
							Notification notification = builder.build();
							// Plain assignment replaces whatever flags the built notification had,
							// leaving only auto-cancel, so a tap dismisses it.
							notification.flags = Notification.FLAG_AUTO_CANCEL;
							// The message id is used as the notification id, so each message gets
							// its own entry and a repeated id replaces the earlier one.
							nm.notify(userChat.id, notification);
						}
					}
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			UtilLog.log(PushMessageReceiver.class, data);
		} else if (action.equals(bind)) {			// 处理绑定等方法的返回数据
			String method = "";
			byte[] content = intent.getByteArrayExtra("content");
			if(content != null)
			method = new String(content);
			SharedPreferences share = Common.getShare(context);
			SharedPreferences.Editor edit;
			// Once share_push_is_bind is true, bind results are ignored; nothing in this receiver
			// sets that flag.
			boolean isBind = share.getBoolean("share_push_is_bind", false);
			if (!isBind) {
				// 百度的channel id
				String channel_id = share.getString("share_push_user_name", null);
				String user_id = share.getString("share_push_user_id", null);
				// IDs are parsed from the bind response only when no channel id is cached. If
				// parsing throws, the values read from preferences are still passed on to
				// bindPush.
				if (channel_id == null)
					try {
						JSONObject jsonObject = new JSONObject(method);
						JSONObject responseParams = jsonObject.getJSONObject("response_params");
						channel_id = responseParams.getString("channel_id");
						// 百度分配的用户标识
						user_id = responseParams.getString("user_id");

						edit = share.edit();
						edit.putString("share_push_user_name", channel_id);
						edit.putString("share_push_user_id", user_id);
						edit.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				// Binding with the server needs a logged-in user; without one the IDs are only
				// cached.
				if (!Common.userIsNull()) {
					Common.bindPush(context, channel_id, user_id);
				}
			}
			UtilLog.log(PushMessageReceiver.class, method);
		} else if (action.equals(click)) {
			// A notification click is only logged; no screen is opened here.
			String customContentString = intent.getStringExtra("extra_extra_custom_content");
			UtilLog.log(PushMessageReceiver.class, customContentString);
		}
	}

	private static final String click = "com.baidu.android.pushservice.action.notification.CLICK";
	// 绑定的反馈广播Action
	private static final String bind = "com.baidu.android.pushservice.action.RECEIVE";
	// 透传消息广播的Action
	private static final String mes = "com.baidu.android.pushservice.action.MESSAGE";

	/**
	 * Returns the builder unbuilt so the caller can attach a content intent first. The ticker
	 * joins title and message with a colon, e.g. title "A" and message "hi" give "A:hi"; only
	 * vibration uses the default setting.
	 */
	public static NotificationCompat.Builder showNotification(Context mContext, String title, String message, int icon) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
		mBuilder.setContentTitle(title).setContentText(message).setWhen(System.currentTimeMillis()).setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(icon)
				.setTicker(String.format("%s:%s", title, message));
		return mBuilder;
	}
}
