/*
 * Tests the chat screen, push binding and chat notifications against the stub server's people
 * part. That part stores messages, records which chats are open and builds push payloads. The
 * partner of a chat is put into Common's value slots before start() opens the screen. push() hands
 * a stored message to the app as a push broadcast. The tests then check the chat rows shown, the
 * notification manager, the saved preferences and the store. The h800dp qualifier gives every test
 * the same tall screen.
 */
package com.selleno.outplay;

import static com.selleno.outplay.PeopleTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selleno.outplay.service.UserService;

import stubserver.ApiPeople;
import stubserver.Store;

/** Chat and push: the chat screen, push bind, chat notifications (jobs A13-A15). */
@Config(qualifiers = "h800dp")
public class ChatPushTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	SharedPreferences prefs() {
		return Common.getShare(app);
	}

	/**
	 * Saves the account and the uppercase MD5 of the password, the form kept for logging in at
	 * start.
	 */
	void saveAccount(String account, String password) {
		prefs().edit().putString(Common.USER_SHARE_NAME_KEY, account).putString(Common.USER_SHARE_PASS_KEY, saved(password))
				.commit();
	}

	/** The push service hands the app a message the server stored. */
	void push(ApiPeople.Message message) {
		// The broadcast is limited to the app's package. Its payload comes from
		// server.people.pushMessage, and settle lets the receiver run.
		Intent intent = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName());
		app.sendBroadcast(intent.putExtra("message_string", server.people.pushMessage(message)));
		settle(100);
	}

	/** The texts of the chat rows shown, top to bottom. */
	static List<String> shown(ListView list) {
		// Children without a chat text view are skipped, so the result holds only message rows.
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.chat_txt_content);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Throws if no message row is shown.
	 */
	static String last(ListView list) {
		List<String> texts = shown(list);
		return texts.get(texts.size() - 1);
	}

	/**
	 * Looks only at the last child. A row without a progress view counts as not sending.
	 */
	static boolean sending(ListView list) {
		View progress = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.chat_progress);
		return progress != null && progress.getVisibility() == View.VISIBLE;
	}

	/** A13: the chat with bob: presence, history page by page, send, and bob's pushed message. */
	@Test
	public void chatWithFriend() throws Exception {
		// Alice chats with bob, uid 2.
		loginAs("13800000001", "123456");
		Common.putValue(UserChatActivity.KEY_CHAT_FRIEND_ID, 2);
		Common.putValue(UserChatActivity.KEY_CHAT_FRIEND_NAME, "bob");
		Common.putValue(UserChatActivity.KEY_CHAT_FRIEND_FACE, "face/bob.png");
		UserChatActivity chat = start(UserChatActivity.class, new Intent());
		assertEquals("与bob的私信", ((TextView) chat.findViewById(R.id.head_txt_title)).getText().toString());
		ListView list = chat.findViewById(R.id.list);
		// The first page holds the newest 20 rows, ending with 消息22, and opening the chat marks 1
		// to 2 as open on the server.
		waitFor("newest page", () -> rows(list) == 20 && "消息22".equals(last(list)));
		assertTrue(server.people.chatsOpen.get(1).contains(2));
		// bob's messages on the left, alice's on the right
		View newest = list.getChildAt(list.getChildCount() - 1);
		assertNull(newest.findViewById(R.id.chat_progress));

		// Scrolls to the top, then drags down to load the older page, which brings the total to 22
		// rows, starting with 消息01.
		list.setSelection(0);
		settle(100);
		drag(list, 0.5f, 0.05f, 0, 300);
		waitFor("older page", () -> rows(list) == 22);
		list.setSelection(0);
		settle(100);
		assertEquals("消息01", shown(list).get(0));

		EditText content = chat.findViewById(R.id.user_chat_edt_content);
		// The padded text is shown trimmed at once and the field is cleared; the wait then covers
		// the server's answer.
		content.setText("  好的，马上到  ");
		touch(chat.findViewById(R.id.user_chat_btn_chat));
		assertEquals("好的，马上到", last(list));
		assertEquals("", content.getText().toString());
		waitFor("sent", () -> !sending(list));
		ApiPeople.Message sent = server.people.messages.get(server.people.messages.size() - 1);
		assertEquals(1, sent.sender);
		assertEquals(2, sent.receiver);
		assertEquals("好的，马上到", sent.content);

		// With the chat open, bob's pushed message is appended to the list and no notification is
		// raised.
		push(server.people.send(2, 1, "我在门口"));
		assertEquals("我在门口", last(list));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Back finishes the screen, marks the chat closed on the server and clears the friend-id
		// slot.
		touch(chat.findViewById(R.id.head_img_back));
		assertTrue(chat.isFinishing());
		waitFor("offline", () -> !server.people.chatsOpen.get(1).contains(2));
		assertNull(Common.getValue(UserChatActivity.KEY_CHAT_FRIEND_ID));
	}

	/** A13: a chat closed by its swipe goes offline too, so bob's next message is a notification. */
	@Test
	public void chatClosedBySwipe() throws Exception {
		loginAs("13800000001", "123456");
		Common.putValue(UserChatActivity.KEY_CHAT_FRIEND_ID, 2);
		UserChatActivity chat = start(UserChatActivity.class, new Intent());
		ListView list = chat.findViewById(R.id.list);
		waitFor("online", () -> rows(list) == 20 && server.people.chatsOpen.get(1).contains(2));
		// A drag from the left edge across 90% of the width closes the chat.
		drag(list, 0.05f, 0.5f, list.getWidth() * 0.9f, 20);
		assertTrue(chat.isFinishing());
		waitFor("offline", () -> !server.people.chatsOpen.get(1).contains(2));
		ApiPeople.Message message = server.people.send(2, 1, "人呢");
		push(message);
		// The notification is looked up under the message's id.
		assertEquals("人呢", shadowOf(shadowOf(notifications).getNotification(message.id)).getContentText().toString());
	}

	/** A chat message that is empty is not sent; one the server refuses is said and no longer pending. */
	@Test
	public void chatSendRefusals() throws Exception {
		loginAs("13800000001", "123456");
		Common.putValue(UserChatActivity.KEY_CHAT_FRIEND_ID, 3);
		UserChatActivity chat = start(UserChatActivity.class, new Intent());
		ListView list = chat.findViewById(R.id.list);
		int stored = server.people.messages.size();
		((EditText) chat.findViewById(R.id.user_chat_edt_content)).setText("   ");
		touch(chat.findViewById(R.id.user_chat_btn_chat));
		// The blank text never leaves the screen.
		assertEquals("你还没输入任何内容", ShadowToast.getTextOfLatestToast());

		// With user 3 removed, the server refuses the message. The pending row must be cleared and
		// nothing stored.
		server.store.users.remove(3);
		((EditText) chat.findViewById(R.id.user_chat_edt_content)).setText("在吗");
		touch(chat.findViewById(R.id.user_chat_btn_chat));
		waitFor("refused", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sending(list));
		assertEquals(stored, server.people.messages.size());
	}

	/** A14: at start with a saved account, the push channel is registered once the user is logged in. */
	@Test
	public void pushBindReachesServerAtStartLoggedIn() {
		// With an account saved, the loading screen logs in by itself, and the channel and user
		// ids saved in preferences must match the store's.
		saveAccount("13800000001", "123456");
		start(LoadingActivity.class, new Intent());
		Store.User alice = server.store.user(1);
		waitFor("bind", () -> prefs().getBoolean(Common.SHARE_KEY_IS_BIND, false));
		assertEquals(prefs().getString(Common.SHARE_KEY_CHANNEL_ID, null), alice.push_channel);
		assertEquals(prefs().getString(Common.SHARE_KEY_USER_ID, null), alice.push_user);
	}

	/** Logged out, the channel is only kept; the next login registers it. */
	@Test
	public void pushBindWaitsForLogin() {
		// Nothing is saved here, so the channel is kept but not bound.
		LoadingActivity loading = start(LoadingActivity.class, new Intent());
		waitFor("channel", () -> prefs().getString(Common.SHARE_KEY_CHANNEL_ID, null) != null);
		settle(300);
		assertFalse(prefs().getBoolean(Common.SHARE_KEY_IS_BIND, false));
		assertNull(server.store.user(1).push_channel);

		// The login runs on its own thread, and binding follows it.
		new Thread(() -> UserService.newInstance(loading).userLogin("13800000001", "123456", null,
				UserService.CachType.ALL_CHANGE)).start();
		waitFor("bind at login", () -> prefs().getBoolean(Common.SHARE_KEY_IS_BIND, false));
		assertEquals(prefs().getString(Common.SHARE_KEY_CHANNEL_ID, null), server.store.user(1).push_channel);
	}

	/** A15: bob's message while no chat is open is a notification; its tap opens the chat with bob. */
	@Test
	public void chatPushNotifies() throws Exception {
		loginAs("13800000001", "123456");
		ApiPeople.Message message = server.people.send(2, 1, "晚上打球吗");
		push(message);
		// The title is the sender's name and the text is the message.
		Notification notification = shadowOf(notifications).getNotification(message.id);
		assertEquals("bob", shadowOf(notification).getContentTitle().toString());
		assertEquals("晚上打球吗", shadowOf(notification).getContentText().toString());
		// his next message before the tap is notified too
		ApiPeople.Message next = server.people.send(2, 1, "七点");
		push(next);
		assertEquals("七点", shadowOf(shadowOf(notifications).getNotification(next.id)).getContentText().toString());

		// The first notification's intent opens the chat with bob, whose history already ends with
		// the later message.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		UserChatActivity chat = start(UserChatActivity.class, tapped);
		assertEquals("与bob的私信", ((TextView) chat.findViewById(R.id.head_txt_title)).getText().toString());
		ListView list = chat.findViewById(R.id.list);
		waitFor("history", () -> rows(list) == 20 && "七点".equals(last(list)));
	}

	/** Logged out, the tap goes through the start screen's re-login; a refused one ends on the main screen. */
	@Test
	public void chatPushLoggedOutReLogsIn() {
		// Logged out but with an account saved, the tap goes to LoadingActivity. It logs in,
		// finishes, and starts the chat with bob's id in the slot.
		saveAccount("13800000001", "123456");
		push(server.people.send(2, 1, "晚上打球吗"));
		Intent tapped = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), tapped.getComponent().getClassName());
		LoadingActivity loading = start(LoadingActivity.class, tapped);
		waitFor("re-login", loading::isFinishing);
		assertEquals(1, Common.getUser().uid.intValue());
		assertEquals(UserChatActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(2, Common.getValue(UserChatActivity.KEY_CHAT_FRIEND_ID));

		Common.setUser(null);
		// With a wrong password saved, the same intent ends with no user and starts MainActivity.
		saveAccount("13800000001", "wrong");
		push(server.people.send(3, 1, "hi"));
		LoadingActivity again = start(LoadingActivity.class, tapped);
		waitFor("refused re-login", again::isFinishing);
		assertNull(Common.getUser());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent()
				.getClassName());
	}
}
