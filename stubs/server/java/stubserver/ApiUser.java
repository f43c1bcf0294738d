/*
 * Part of the stand-in server (see StubServer): log in, register, the session user's profile and
 * its update, and uploaded files (stored and served under img_url).
 */
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;

public class ApiUser {
	public static final int LOGIN_SUCCESS = 1100, LOGIN_ALREADY = 1102, LOGIN_WRONG_PASSWORD = 1104,
			LOGIN_NEED_CAPTCHA = 1006;
	private static final String SEED_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	final StubServer server;
	final Store store;

	ApiUser(StubServer server) {
		this.server = server;
		this.store = server.store;
		server.route("/img/", request -> {
			byte[] data = store.file(request.path.substring("/img/".length()));
			return data == null ? Reply.notFound() : Reply.bytes(request.path.endsWith(".html")
					? "text/html; charset=utf-8" : "image/jpeg", data);
		});
		server.route("/api/login/first", this::loginFirst);
		server.route("/api/login/second", this::loginSecond);
		server.route("/api/user/data", this::userData);
	}

	/** Step 1: a new session with a random seed for the account. */
	private Reply loginFirst(Request request) {
		Store.User user = store.userByAccount(request.param("account"));
		if (user == null) {
			return Reply.fail("账号不存在");
		}
		Store.Session session = request.newSession();
		String seed = Store.randomText(8, SEED_ALPHABET);
		session.values.put("seed", seed);
		session.values.put("account", user.uid);
		Map<String, Object> data = new HashMap<>();
		data.put("seed", seed);
		data.put("need_verify", false);
		return Reply.ok(data);
	}

	/** Step 2: p = UPPER(MD5(UPPER(MD5(password)) + seed)) logs the session in. */
	private Reply loginSecond(Request request) {
		Store.Session session = request.session();
		if (session == null || session.values.get("seed") == null) {
			return Reply.code(StubServer.FAIL, "请重新登录", null);
		}
		Store.User user = store.user((Integer) session.values.get("account"));
		String expected = Store.md5Upper(user.password + session.values.get("seed"));
		if (!expected.equals(request.param("p"))) {
			return Reply.code(LOGIN_WRONG_PASSWORD, "密码错误", null);
		}
		session.values.remove("seed");
		session.uid = user.uid;
		Map<String, Object> data = new HashMap<>();
		data.put("url", "");
		return Reply.code(LOGIN_SUCCESS, "登录成功", data);
	}

	/** The session user's profile (or, with uid, that user's). */
	private Reply userData(Request request) {
		Store.User me = request.user();
		int uid = request.intParam("uid", me.uid);
		Store.User user = store.user(uid);
		return user == null ? Reply.fail("用户不存在") : Reply.ok(profile(user));
	}

	/** A user as the app's UserDetail. */
	public Map<String, Object> profile(Store.User user) {
		Map<String, Object> detail = new LinkedHashMap<>();
		detail.put("uid", user.uid);
		detail.put("name", user.name);
		detail.put("face_url", user.face_url);
		detail.put("gender", user.gender);
		detail.put("belong", user.belong);
		detail.put("email", user.email);
		detail.put("tel", user.tel);
		detail.put("addr", user.addr);
		detail.put("create_time", user.create_time);
		detail.put("birthday", user.birthday);
		detail.put("introduce", user.introduce);
		detail.put("home_name", user.home_name);
		detail.put("home_img", user.home_img);
		int members = 0;
		for (Store.User other : store.users.values()) {
			if (other.home == user.home) {
				members++;
			}
		}
		detail.put("home_member_num", members);
		return detail;
	}
}
