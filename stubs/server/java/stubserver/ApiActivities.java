/*
 * Part of the stand-in server (see StubServer): the school page and activity lists (index, lists by tag, search, labels), access limits and creating activities.
 * The label catalogue and the access limits are seeded from data/labels.json; the activities are the Store's.
 * The index tags: 6 banner ("best"), 5 waiting (begin time still ahead), 3 hot places (the busiest addresses);
 * every other tag id is a label id (a type, pid 1, stands for its labels too).
 */
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import stubserver.StubServer.Reply;

public class ApiActivities {
	public static final int TAG_HOT = 3, TAG_WAITING = 5, TAG_BEST = 6;
	/** Hot-place tiles on the school page. */
	static final int HOT_PLACES = 5;
	/** Famous users on the school page (the full list is user/knowing's). */
	static final int FAMOUS_SHOWN = 10;

	/** A label of the catalogue: a type (pid 1) or a label under a type. */
	public static class Label {
		public int id;
		public String value = "";
		public int pid;
	}

	/** An access limit of a new activity. */
	public static class Limit {
		public int id;
		public String name = "";
	}

	static class Catalogue {
		List<Label> labels = new ArrayList<>();
		List<Limit> limits = new ArrayList<>();
	}

	final StubServer server;
	final Store store;
	final List<Label> labels;
	final List<Limit> limits;

	ApiActivities(StubServer server) {
		this.server = server;
		this.store = server.store;
		Catalogue catalogue;
		try {
			catalogue = store.read("labels.json", new TypeToken<Catalogue>() {
			}.getType());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		labels = catalogue.labels;
		limits = catalogue.limits;
		server.route("/api/activities/index", this::index);
		server.route("/api/activities/list", this::list);
		server.route("/api/activities/search", this::search);
		server.route("/api/activities/label", this::label);
		server.route("/api/activities/jurisdiction", this::jurisdiction);
		server.route("/api/activities/create", this::create);
	}

	/** A label (or type) of the catalogue, or null. */
	public Label label(int id) {
		for (Label label : labels) {
			if (label.id == id) {
				return label;
			}
		}
		return null;
	}

	/** The name of a label (or type) of the catalogue, or null. */
	public String labelName(int id) {
		Label label = label(id);
		return label == null ? null : label.value;
	}

	/**
	 * The school page: banner, waiting and hot-place activities and the famous users. A list whose
	 * dk_* token the app sends back unchanged is left out (the app keeps what it has).
	 */
	public Reply index(Request request) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("code", StubServer.SUCCESS);
		answer.put("msg", "ok");
		Map<Integer, List<Store.Activity>> lists = new LinkedHashMap<>();
		lists.put(TAG_BEST, best());
		lists.put(TAG_WAITING, waiting());
		lists.put(TAG_HOT, hotPlaces());
		section(answer, request, "best", indexRows(lists.get(TAG_BEST), lists));
		section(answer, request, "waiting", indexRows(lists.get(TAG_WAITING), lists));
		section(answer, request, "addr", indexRows(lists.get(TAG_HOT), lists));
		List<Map<String, Object>> famous = new ArrayList<>();
		for (Store.User user : store.users.values()) {
			if (user.famous && famous.size() < FAMOUS_SHOWN) {
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("uid", user.uid);
				row.put("name", user.name == null ? "" : user.name);
				row.put("face_url", user.face_url == null ? "" : user.face_url);
				famous.add(row);
			}
		}
		section(answer, request, "famous", famous);
		return Reply.json(answer);
	}

	private void section(Map<String, Object> answer, Request request, String name, Object list) {
		String dk = digest(StubServer.GSON.toJson(list));
		if (!dk.equals(request.param("dk_" + name))) {
			answer.put(name, list);
		}
		answer.put("dk_" + name, dk);
	}

	/**
	 * Index rows carry the tags of all the index lists they are in: the app caches the page by them,
	 * and rewrites an activity's tags whenever it stores one of its lists.
	 */
	private List<Map<String, Object>> indexRows(List<Store.Activity> list, Map<Integer, List<Store.Activity>> lists) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Activity activity : list) {
			Map<String, Object> row = store.activityRow(activity);
			List<Map<String, Object>> tags = new ArrayList<>();
			for (int tag : lists.keySet()) {
				if (lists.get(tag).contains(activity)) {
					Map<String, Object> item = new HashMap<>();
					item.put("id", tag);
					tags.add(item);
				}
			}
			row.put("item_tag", tags);
			rows.add(row);
		}
		return rows;
	}

	/** Activities page by page: tag (one id or a comma list, any of them), tsort 1 most joined, 2 most praised, 3 newest. */
	private Reply list(Request request) {
		List<Store.Activity> all = new ArrayList<>();
		List<Integer> tags = new ArrayList<>();
		String tag = request.param("tag");
		if (tag != null) {
			for (String id : tag.split(",")) {
				if (!id.trim().isEmpty()) {
					tags.add(Integer.parseInt(id.trim()));
				}
			}
		}
		for (Store.Activity activity : store.activities.values()) {
			boolean match = tags.isEmpty();
			for (int id : tags) {
				match |= hasTag(activity, id);
			}
			if (match) {
				all.add(activity);
			}
		}
		Comparator<Store.Activity> order = newest();
		switch (request.intParam("tsort", 0)) {
		case 1:
			order = Comparator.<Store.Activity>comparingInt(a -> -a.members.size()).thenComparing(newest());
			break;
		case 2:
			order = Comparator.<Store.Activity>comparingInt(a -> -a.praises.size()).thenComparing(newest());
			break;
		}
		all.sort(order);
		return Reply.ok(rows(request.page(all, "limit")));
	}

	/** Activities whose name, text or address holds the key, newest first, page by page. */
	private Reply search(Request request) {
		String key = request.param("key") == null ? "" : request.param("key").trim();
		List<Store.Activity> found = new ArrayList<>();
		for (Store.Activity activity : store.activities.values()) {
			if (!key.isEmpty() && (activity.name.contains(key) || activity.introduce.contains(key)
					|| activity.addr.contains(key))) {
				found.add(activity);
			}
		}
		found.sort(newest());
		return Reply.ok(rows(request.page(found, "limit")));
	}

	/** The label catalogue with its dk token; the app's current token gets an empty list. */
	public Reply label(Request request) {
		String dk = digest(StubServer.GSON.toJson(labels));
		Map<String, Object> answer = new LinkedHashMap<>();
		boolean same = dk.equals(request.param("dk"));
		answer.put("code", same ? StubServer.NO_CHANGE : StubServer.SUCCESS);
		answer.put("msg", same ? "标签没有更新" : "ok");
		answer.put("data", same ? new ArrayList<>() : labels);
		answer.put("dk", dk);
		return Reply.json(answer);
	}

	private Reply jurisdiction(Request request) {
		return Reply.ok(limits);
	}

	/**
	 * A new activity of the session user from name, introduce, addr, begin_time ("y-M-d H:m:s"),
	 * access, imgs[] (keys of file/upload) and friends[] (each one is invited by a dynamic).
	 */
	private Reply create(Request request) {
		Store.User me = request.user();
		String name = text(request.param("name"));
		if (name.isEmpty()) {
			return Reply.fail("活动标题不能为空");
		}
		String begin = text(request.param("begin_time"));
		if (begin.isEmpty()) {
			return Reply.fail("请选择活动开始时间");
		}
		SimpleDateFormat in = new SimpleDateFormat("y-M-d H:m:s");
		in.setLenient(false);
		try {
			begin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(in.parse(begin));
		} catch (ParseException e) {
			return Reply.fail("活动时间格式不对");
		}
		Store.Activity activity = new Store.Activity();
		for (String key : request.params("imgs[]")) {
			String path = server.user.uploads.get(key);// the keys of file/upload (ApiUser)
			if (path == null) {
				return Reply.fail("图片不存在");
			}
			activity.imgs.add(path);
		}
		activity.id = store.nextId();
		activity.creator = me.uid;
		activity.name = name;
		activity.introduce = text(request.param("introduce"));
		activity.addr = text(request.param("addr"));
		activity.begin_time = begin;
		activity.create_time = Store.now();
		activity.access = request.intParam("access", limits.isEmpty() ? 0 : limits.get(0).id);
		activity.status = 0;// waits for review
		activity.members.add(me.uid);
		store.activities.put(activity.id, activity);
		for (String friend : request.params("friends[]")) {
			Store.User invited = store.user(Integer.parseInt(friend.trim()));
			if (invited != null && invited.uid != me.uid) {
				store.addDynamic(invited.uid, 1000, "活动邀请", me.name + " 邀请你参加活动：" + name, me.uid,
						String.valueOf(activity.id));
			}
		}
		return Reply.ok(store.activityRow(activity));
	}

	/** The app's ActivitiesNew rows of these activities. */
	public List<Map<String, Object>> rows(List<Store.Activity> list) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Activity activity : list) {
			rows.add(store.activityRow(activity));
		}
		return rows;
	}

	/** Whether an activity is in an index list (3, 5, 6) or has a label (or a label of a type). */
	public boolean hasTag(Store.Activity activity, int tag) {
		switch (tag) {
		case TAG_BEST:
			return activity.best;
		case TAG_WAITING:
			return activity.begin_time.compareTo(Store.now()) > 0;
		case TAG_HOT:
			return hotAddresses().contains(activity.addr);
		}
		for (int id : activity.labels) {
			Label label = label(id);
			if (id == tag || label != null && label.pid == tag) {
				return true;
			}
		}
		return false;
	}

	private List<Store.Activity> best() {
		List<Store.Activity> list = new ArrayList<>();
		for (Store.Activity activity : store.activities.values()) {
			if (activity.best) {
				list.add(activity);
			}
		}
		list.sort(newest());
		return list;
	}

	/** Activities still to begin, the soonest first. */
	private List<Store.Activity> waiting() {
		List<Store.Activity> list = new ArrayList<>();
		for (Store.Activity activity : store.activities.values()) {
			if (hasTag(activity, TAG_WAITING)) {
				list.add(activity);
			}
		}
		list.sort(Comparator.comparing((Store.Activity a) -> a.begin_time).thenComparingInt(a -> a.id));
		return list;
	}

	/** The busiest addresses (most members of their activities in all), the busiest first. */
	private List<String> hotAddresses() {
		Map<String, Integer> count = new LinkedHashMap<>();
		for (Store.Activity activity : store.activities.values()) {
			if (!activity.addr.isEmpty()) {
				count.merge(activity.addr, activity.members.size(), Integer::sum);
			}
		}
		List<String> addresses = new ArrayList<>(count.keySet());
		addresses.sort(Comparator.comparing((String addr) -> -count.get(addr)));
		return addresses.subList(0, Math.min(HOT_PLACES, addresses.size()));
	}

	/** One activity for each hot address (its most joined), in the order of the addresses. */
	private List<Store.Activity> hotPlaces() {
		List<Store.Activity> list = new ArrayList<>();
		for (String addr : hotAddresses()) {
			List<Store.Activity> there = new ArrayList<>();
			for (Store.Activity activity : store.activities.values()) {
				if (addr.equals(activity.addr)) {
					there.add(activity);
				}
			}
			there.sort(Comparator.<Store.Activity>comparingInt(a -> -a.members.size()).thenComparing(newest()));
			list.add(there.get(0));
		}
		return list;
	}

	private static Comparator<Store.Activity> newest() {
		return Comparator.comparing((Store.Activity a) -> a.create_time).reversed()
				.thenComparing(Comparator.comparingInt((Store.Activity a) -> a.id).reversed());
	}

	private static String text(String value) {
		return value == null ? "" : value.trim();
	}

	static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				hex.append(String.format("%02x", hash[i]));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
