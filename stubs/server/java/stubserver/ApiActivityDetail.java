/*
 * Part of the stand-in server (see StubServer): an activity's detail, joining, praise and comments, and its description page under web_url.
 * State: Store.activities (members, praises, comments; a reply is a comment with pid and top_id).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

public class ApiActivityDetail {
	/** How many of the newest comments the detail screen gets (it shows 3, expands up to 8). */
	public static final int FIRST_COMMENTS = 8;

	final StubServer server;
	final Store store;

	ApiActivityDetail(StubServer server) {
		this.server = server;
		this.store = server.store;
		server.route("/api/activities/detail", this::detail);
		server.route("/api/activities/join", this::join);
		server.route("/api/activities/praise", this::praise);
		server.route("/api/activities/comment", this::comment);
		server.route("/api/activities/delete_comment", this::deleteComment);
		server.route("/api/activities/comment_list", this::commentList);
		server.route("/web/", this::page);
	}

	/** The activity with its joined users, first comments and counters. */
	private Reply detail(Request request) {
		Store.Activity activity = store.activities.get(request.intParam("item", 0));
		if (activity == null) {
			return Reply.fail("活动不存在");
		}
		Store.User me = request.optionalUser();
		Map<String, Object> answer = answer("ok");
		answer.put("data_item", store.activityRow(activity));
		answer.put("data_player", players(activity));
		answer.put("data_cmt", firstComments(activity, me));
		answer.put("data_nums", nums(activity, me));
		return Reply.json(answer);
	}

	/** Joins the session user, or lets them leave when they are in already. */
	private Reply join(Request request) {
		Store.User me = request.user();
		Store.Activity activity = store.activities.get(request.intParam("item", 0));
		if (activity == null) {
			return Reply.fail("活动不存在");
		}
		boolean joined = activity.members.remove(Integer.valueOf(me.uid));
		if (!joined) {
			activity.members.add(me.uid);
		}
		Map<String, Object> answer = answer(joined ? "已退出活动" : "报名成功");
		answer.put("data_nums", nums(activity, me));
		answer.put("data_player", players(activity));
		return Reply.json(answer);
	}

	/** Records the session user's praise (once). */
	private Reply praise(Request request) {
		Store.User me = request.user();
		Store.Activity activity = store.activities.get(request.intParam("id", 0));
		if (activity == null) {
			return Reply.fail("活动不存在");
		}
		boolean already = activity.praises.contains(me.uid);
		if (!already) {
			activity.praises.add(me.uid);
		}
		Map<String, Object> answer = answer(already ? "已经赞过了" : "点赞成功");
		answer.put("code", already ? StubServer.NO_CHANGE : StubServer.SUCCESS);
		answer.put("nums", nums(activity, me));
		return Reply.json(answer);
	}

	/** A comment on item, or (pid, top_id) a reply in a comment's thread. */
	private Reply comment(Request request) {
		Store.User me = request.user();
		String content = request.param("content");
		if (content == null || content.trim().isEmpty()) {
			return Reply.fail("评论内容不能为空");
		}
		Store.Comment comment = new Store.Comment();
		Store.Activity activity;
		if (request.param("pid") != null) {
			Store.Comment parent = find(request.intParam("pid", 0));
			Store.Comment top = find(request.intParam("top_id", parent == null ? 0 : topOf(parent)));
			activity = parent == null ? null : activityOf(parent);
			if (activity == null || top == null || top.top_id != 0 || activityOf(top) != activity) {
				return Reply.fail("评论不存在");
			}
			comment.pid = parent.id;
			comment.top_id = top.id;
		} else {
			activity = store.activities.get(request.intParam("item", 0));
			if (activity == null) {
				return Reply.fail("活动不存在");
			}
		}
		comment.id = store.nextId();
		comment.uid = me.uid;
		comment.content = content.trim();
		comment.create_time = Store.now();
		activity.comments.add(comment);
		Map<String, Object> answer = answer(comment.top_id == 0 ? "评论成功" : "回复成功");
		answer.put("data_nums", nums(activity, me));
		if (comment.top_id == 0) {
			answer.put("data_cmt", firstComments(activity, me));
		} else {
			answer.put("reply_num", replies(activity, comment.top_id).size());
		}
		return Reply.json(answer);
	}

	/** Deletes the session user's own comment (a comment's replies go with it). */
	private Reply deleteComment(Request request) {
		Store.User me = request.user();
		Store.Comment comment = find(request.intParam("id", 0));
		if (comment == null) {
			return Reply.fail("评论不存在");
		}
		if (comment.uid != me.uid) {
			return Reply.fail("只能删除自己的评论");
		}
		Store.Activity activity = activityOf(comment);
		activity.comments.removeIf(c -> c == comment || (comment.top_id == 0 && c.top_id == comment.id));
		Map<String, Object> answer = answer("删除成功");
		answer.put("data_nums", nums(activity, me));
		answer.put("data_cmt", firstComments(activity, me));
		return Reply.json(answer);
	}

	/** One page of an activity's comments (item), or of a comment's replies (top_id). */
	private Reply commentList(Request request) {
		Store.User me = request.optionalUser();
		Map<String, Object> answer = answer("ok");
		if (request.param("top_id") != null) {
			Store.Comment top = find(request.intParam("top_id", 0));
			List<Store.Comment> replies = top == null ? new ArrayList<>() : replies(activityOf(top), top.id);
			answer.put("data_reply", rows(request.page(replies, "limit"), me));
		} else {
			Store.Activity activity = store.activities.get(request.intParam("item", 0));
			List<Store.Comment> comments = activity == null ? new ArrayList<>() : topComments(activity);
			answer.put("data_cmt", rows(request.page(comments, "limit"), me));
		}
		return Reply.json(answer);
	}

	/** web_url + id: the activity's description as a small HTML page. */
	private Reply page(Request request) {
		Store.Activity activity = null;
		try {
			activity = store.activities.get(Integer.parseInt(request.path.substring("/web/".length())));
		} catch (NumberFormatException e) {
			// not an activity id
		}
		if (activity == null) {
			return Reply.notFound();
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(activity.name)
				+ "</title></head><body><h3>" + escape(activity.name) + "</h3><p>" + escape(activity.begin_time)
				+ " " + escape(activity.addr) + "</p><div>" + escape(activity.introduce).replace("\n", "<br>")
				+ "</div></body></html>";
		return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> answer(String msg) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("code", StubServer.SUCCESS);
		answer.put("msg", msg);
		return answer;
	}

	/** The counters as data_nums / nums. */
	private Map<String, Object> nums(Store.Activity activity, Store.User me) {
		Map<String, Object> nums = new LinkedHashMap<>();
		nums.put("joined", me != null && activity.members.contains(me.uid));
		nums.put("join_num", activity.members.size());
		nums.put("praise_num", activity.praises.size());
		nums.put("comment_num", activity.comments.size());
		return nums;
	}

	/** The joined users as the app's User. */
	private List<Map<String, Object>> players(Store.Activity activity) {
		List<Map<String, Object>> players = new ArrayList<>();
		for (Integer uid : activity.members) {
			Store.User user = store.user(uid);
			if (user != null) {
				Map<String, Object> player = new LinkedHashMap<>();
				player.put("uid", user.uid);
				player.put("name", user.name);
				player.put("face_url", user.face_url == null ? "" : user.face_url);
				players.add(player);
			}
		}
		return players;
	}

	/** The activity's comments (not replies), newest first. */
	private static List<Store.Comment> topComments(Store.Activity activity) {
		List<Store.Comment> comments = new ArrayList<>();
		for (Store.Comment comment : activity.comments) {
			if (comment.top_id == 0) {
				comments.add(0, comment);
			}
		}
		return comments;
	}

	/** The replies in a comment's thread, oldest first. */
	private static List<Store.Comment> replies(Store.Activity activity, int topId) {
		List<Store.Comment> replies = new ArrayList<>();
		for (Store.Comment comment : activity.comments) {
			if (comment.top_id == topId) {
				replies.add(comment);
			}
		}
		return replies;
	}

	private List<Map<String, Object>> firstComments(Store.Activity activity, Store.User me) {
		List<Store.Comment> comments = topComments(activity);
		return rows(comments.subList(0, Math.min(FIRST_COMMENTS, comments.size())), me);
	}

	/** Comments as the app's UserComment. */
	private List<Map<String, Object>> rows(List<Store.Comment> comments, Store.User me) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Store.Comment comment : comments) {
			Store.User creator = store.user(comment.uid);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", comment.id);
			row.put("content", comment.content);
			row.put("creator_name", creator == null ? "" : creator.name);
			row.put("creator_face", creator == null || creator.face_url == null ? "" : creator.face_url);
			row.put("create_time", comment.create_time);
			row.put("reply_num", comment.top_id == 0 ? replies(activityOf(comment), comment.id).size() : 0);
			row.put("mine", me != null && comment.uid == me.uid);
			rows.add(row);
		}
		return rows;
	}

	/** A comment or reply by id, in any activity. */
	Store.Comment find(int id) {
		for (Store.Activity activity : store.activities.values()) {
			for (Store.Comment comment : activity.comments) {
				if (comment.id == id) {
					return comment;
				}
			}
		}
		return null;
	}

	Store.Activity activityOf(Store.Comment comment) {
		for (Store.Activity activity : store.activities.values()) {
			if (activity.comments.contains(comment)) {
				return activity;
			}
		}
		return null;
	}

	private static int topOf(Store.Comment comment) {
		return comment.top_id == 0 ? comment.id : comment.top_id;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
