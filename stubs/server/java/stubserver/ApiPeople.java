/*
 * Part of the stand-in server (see StubServer): people search, friends, invitations, chat and push binding.
 * Chat messages are kept here (seeded from chat.json); delivering one to a device is the push service's
 * part, outside this program: pushMessage builds the text it would hand to the app.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

import stubserver.StubServer.Reply;

public class ApiPeople {
	/** A chat message from one user to another. */
	public static class Message {
		public int id;
		public int sender;
		public int receiver;
		public String content = "";
		public String sendtime = "";
	}

	final StubServer server;
	final Store store;
	/** Every chat message, oldest first. */
	public final List<Message> messages = new ArrayList<>();
	/** For each user, the friends whose chat that user has open. */
	public final Map<Integer, Set<Integer>> chatsOpen = new HashMap<>();

	ApiPeople(StubServer server) {
		this.server = server;
		this.store = server.store;
		try {
			messages.addAll(store.<List<Message>>read("chat.json", new TypeToken<List<Message>>() {
			}.getType()));
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		server.route("/api/user/knowing", this::knowing);
		server.route("/api/user/friends", this::friends);
		server.route("/api/activities/invitation", this::invitation);
		server.route("/api/user/chat_online", this::chatOnline);
		server.route("/api/user/chat_list", this::chatList);
		server.route("/api/user/chat_reply", this::chatReply);
		server.route("/api/user/bind_push", this::bindPush);
	}

	/** Users whose name holds key, or with tag=4 the well-known players, page by page. */
	private Reply knowing(Request request) {
		Store.User me = request.user();
		String key = request.param("key");
		boolean famous = request.intParam("tag", 0) == 4;
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.User user : store.users.values()) {
			if (famous ? user.famous : key == null || user.name.contains(key)) {
				rows.add(friendRow(user, me));
			}
		}
		return Reply.ok(request.page(rows, "limit"));
	}

	/** The session user's friends or, with uid, that user's roommates, page by page. */
	private Reply friends(Request request) {
		Store.User me = request.user();
		String uid = request.param("uid");
		List<Map<String, Object>> rows = new ArrayList<>();
		if (uid == null) {
			for (int friend : me.friends) {
				rows.add(friendRow(store.user(friend), me));
			}
		} else {
			Store.User owner = store.user(request.intParam("uid", 0));
			if (owner == null) {
				return Reply.fail("用户不存在");
			}
			for (Store.User user : store.users.values()) {
				if (user.home == owner.home && user.uid != owner.uid) {
					rows.add(friendRow(user, owner));
				}
			}
		}
		return Reply.ok(request.page(rows, "limit"));
	}

	/** A user as the app's Friends row (its class under the key "Class"). */
	private Map<String, Object> friendRow(Store.User user, Store.User of) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", user.uid);
		row.put("uid", user.uid);
		row.put("fans_uid", of.uid);
		row.put("create_time", user.create_time);
		row.put("name", user.name);
		row.put("gender", user.gender);
		row.put("Class", user.belong);
		row.put("introduce", user.introduce);
		row.put("face_url", user.face_url);
		return row;
	}

	/** Invites friend `friends` to activity `item`: a dynamic (type 1000, handle = activity id) for the friend. */
	private Reply invitation(Request request) {
		Store.User me = request.user();
		Store.Activity activity = store.activities.get(request.intParam("item", 0));
		Store.User friend = store.user(request.intParam("friends", 0));
		if (activity == null || friend == null) {
			return Reply.fail(activity == null ? "活动不存在" : "用户不存在");
		}
		store.addDynamic(friend.uid, 1000, "活动邀请", me.name + "邀请你参加" + activity.name, me.uid,
				String.valueOf(activity.id));
		return Reply.ok(null);
	}

	/** Whether the session user has the chat with `friend` open (opt 1) or closed it (opt 2). */
	private Reply chatOnline(Request request) {
		Store.User me = request.user();
		Set<Integer> open = chatsOpen.computeIfAbsent(me.uid, k -> new HashSet<>());
		int friend = request.intParam("friend", 0);
		if (request.intParam("opt", 0) == 1) {
			open.add(friend);
		} else {
			open.remove(friend);
		}
		return Reply.ok(null);
	}

	/** Messages between the session user and `friend`, newest first, page by page. */
	private Reply chatList(Request request) {
		Store.User me = request.user();
		int friend = request.intParam("friend", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = messages.size() - 1; i >= 0; i--) {
			Message message = messages.get(i);
			if (message.sender == me.uid && message.receiver == friend
					|| message.sender == friend && message.receiver == me.uid) {
				rows.add(chatRow(message));
			}
		}
		return Reply.ok(request.page(rows, "limit"));
	}

	/** Stores a message from the session user to `friend`. */
	private Reply chatReply(Request request) {
		Store.User me = request.user();
		Store.User friend = store.user(request.intParam("friend", 0));
		String content = request.param("content");
		if (friend == null || content == null || content.trim().isEmpty()) {
			return Reply.fail(friend == null ? "用户不存在" : "内容不能为空");
		}
		return Reply.ok(chatRow(send(me.uid, friend.uid, content)));
	}

	/** Stores a message from one user to another. */
	public Message send(int sender, int receiver, String content) {
		Message message = new Message();
		message.id = store.nextId();
		message.sender = sender;
		message.receiver = receiver;
		message.content = content;
		message.sendtime = Store.now();
		messages.add(message);
		return message;
	}

	/** Remembers the session user's push channel and push user id. */
	private Reply bindPush(Request request) {
		Store.User me = request.user();
		if (request.param("channel") == null || request.param("user_id") == null) {
			return Reply.fail("缺少推送账号");
		}
		me.push_channel = request.param("channel");
		me.push_user = request.param("user_id");
		return Reply.ok(null);
	}

	/** A message as the app's UserChat. */
	private Map<String, Object> chatRow(Message message) {
		Store.User sender = store.user(message.sender);
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", message.id);
		row.put("content", message.content);
		row.put("send_user_face", sender.face_url);
		row.put("user_name", sender.name);
		row.put("sender", message.sender);
		row.put("sendtime", message.sendtime);
		row.put("showtime", message.sendtime);
		return row;
	}

	/** What the push service hands the app for a stored message: {"code":0,"data":{UserChat}}. */
	public String pushMessage(Message message) {
		Map<String, Object> push = new LinkedHashMap<>();
		push.put("code", 0);
		push.put("msg", "");
		push.put("data", chatRow(message));
		return StubServer.GSON.toJson(push);
	}
}
