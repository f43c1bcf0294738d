/*
 * Part of the stand-in server (see StubServer): the dorm (door plate, dynamics, equipment links, follows, a user's activities).
 * Equipment links come from the seed file bedroom.json; their pages are files under data/img (served by ApiUser).
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import stubserver.StubServer.Reply;

public class ApiBedroom {

	/** A link of the dorm's "more" grid: url is a path under img_url. */
	public static class Equipment {
		public int id;
		public String name = "";
		public String url = "";
	}

	final StubServer server;
	final Store store;
	public final List<Equipment> equipment = new ArrayList<>();

	ApiBedroom(StubServer server) {
		this.server = server;
		this.store = server.store;
		try {
			equipment.addAll(store.<List<Equipment>>read("bedroom.json", new TypeToken<List<Equipment>>() {
			}.getType()));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.route("/api/bedroom/update", this::update);
		server.route("/api/bedroom/dynamics_list", this::dynamicsList);
		server.route("/api/bedroom/dynamics_delete", this::dynamicsDelete);
		server.route("/api/bedroom/equipment", request -> Reply.ok(equipment));
		server.route("/api/bedroom/is_care", this::isCare);
		server.route("/api/bedroom/care", this::care);
		server.route("/api/bedroom/activities_list", this::activitiesList);
	}

	/** The door plate belongs to the dorm: every user of the session user's dorm gets the new name. */
	private Reply update(Request request) {
		Store.User me = request.user();
		String name = request.param("name");
		if (name == null || name.trim().isEmpty()) {
			return Reply.fail("门牌号不能为空");
		}
		for (Store.User user : store.users.values()) {
			if (user == me || (me.home != 0 && user.home == me.home)) {
				user.home_name = name.trim();
			}
		}
		return Reply.code(StubServer.SUCCESS, "门牌号修改成功", name.trim());
	}

	/** The session user's dynamics, newest first, page by page (page, limit). */
	private Reply dynamicsList(Request request) {
		Store.User me = request.user();
		List<Store.Dynamic> mine = new ArrayList<>();
		for (Store.Dynamic dynamic : store.dynamics) {
			if (dynamic.uid == me.uid) {
				mine.add(dynamic);
			}
		}
		Collections.reverse(mine);
		return Reply.ok(request.page(mine, "limit"));
	}

	private Reply dynamicsDelete(Request request) {
		Store.User me = request.user();
		int id = request.intParam("id", 0);
		boolean removed = store.dynamics.removeIf(dynamic -> dynamic.id == id && dynamic.uid == me.uid);
		return removed ? Reply.code(StubServer.SUCCESS, "删除成功", id) : Reply.fail("动态不存在");
	}

	/** Whether the session user follows uid (has uid among its friends), as a JSON boolean. */
	private Reply isCare(Request request) {
		Store.User me = request.user();
		return Reply.ok(me.friends.contains(request.intParam("uid", 0)));
	}

	/** Follows uid, or unfollows when already followed (the app sends the same request for both). */
	private Reply care(Request request) {
		Store.User me = request.user();
		Store.User user = store.user(request.intParam("uid", 0));
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		if (user == me) {
			return Reply.fail("不能关注自己");
		}
		if (!me.friends.remove(Integer.valueOf(user.uid))) {
			me.friends.add(user.uid);
		}
		return Reply.code(StubServer.SUCCESS, "ok", me.friends.contains(user.uid));
	}

	/** The activities uid created or joined (without uid: the session user's), newest first, page by page. */
	private Reply activitiesList(Request request) {
		String uidParam = request.param("uid");
		int uid = uidParam == null || uidParam.isEmpty() ? request.user().uid : request.intParam("uid", 0);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Activity activity : store.activities.values()) {
			if (activity.creator == uid || activity.members.contains(uid)) {
				rows.add(store.activityRow(activity));
			}
		}
		Collections.reverse(rows);
		return Reply.ok(request.page(rows, "limit"));
	}
}
