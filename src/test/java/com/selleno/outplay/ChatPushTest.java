package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import stubserver.ApiPeople;
import stubserver.Store;

/** Chat and push: the chat screen, push bind, chat notifications (jobs A13-A15). */
public class ChatPushTest extends AppTestCase {
	private final List<ActivityController<?>> started = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	<T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	SharedPreferences prefs() {
		return Common.getShare(app);
	}

	void saveAccount(String account, String password) {
		prefs().edit().putString(Common.USER_SHARE_NAME_KEY, account).putString(Common.USER_SHARE_PASS_KEY, password)
				.commit();
	}

	@Test
	public void pushBindReachesServerAtStartLoggedIn() {
		saveAccount("13800000001", "123456");
		start(LoadingActivity.class, new Intent());
		Store.User alice = server.store.user(1);
		waitFor("bind", () -> prefs().getBoolean(Common.SHARE_KEY_IS_BIND, false));
		assertEquals(prefs().getString(Common.SHARE_KEY_CHANNEL_ID, null), alice.push_channel);
		assertEquals(prefs().getString(Common.SHARE_KEY_USER_ID, null), alice.push_user);
	}

	@Test
	public void pushBindWaitsForLogin() {
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		waitFor("channel", () -> prefs().getString(Common.SHARE_KEY_CHANNEL_ID, null) != null);
		settle(300);
		assertFalse(prefs().getBoolean(Common.SHARE_KEY_IS_BIND, false));
		assertNull(server.store.user(1).push_channel);

		new Thread(() -> com.selleno.outplay.service.UserService.newInstance(loading).userLogin("13800000001",
				"123456", null, com.selleno.outplay.service.UserService.CachType.ALL_CHANGE)).start();
		waitFor("bind at login", () -> prefs().getBoolean(Common.SHARE_KEY_IS_BIND, false));
		assertEquals(prefs().getString(Common.SHARE_KEY_CHANNEL_ID, null), server.store.user(1).push_channel);
	}

	/** The push service hands the app a message the server stored. */
	void push(ApiPeople.Message message) {
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName());
		app.sendBroadcast(intent.putExtra("message_string", server.people.pushMessage(message)));
		settle(100);
	}

	@Test
	public void chatPushNotifiesAndOpensChatThroughReLogin() {
		saveAccount("13800000001", "123456");
		ApiPeople.Message message = server.people.send(2, 1, "晚上打球吗");
		push(message);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(message.id);
		assertEquals("bob", shadowOf(notification).getContentTitle().toString());
		assertEquals("晚上打球吗", shadowOf(notification).getContentText().toString());

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), tapped.getComponent().getClassName());
		LoadingActivity loading = start(LoadingActivity.class, tapped);
		waitFor("re-login", loading::isFinishing);
		assertEquals(1, Common.getUser().uid.intValue());
		Intent chat = shadowOf(loading).getNextStartedActivity();
		assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(2, Common.getValue(UserChatActivity.KEY_CHAT_FRIEND_ID));
	}
}
