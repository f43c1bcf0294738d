/*
 * Part of the stand-in server (see StubServer): log in (with a captcha image after repeated wrong
 * passwords), register (the SMS gateway's stand-in prints the code and keeps it in {@link #sms}),
 * the session user's profile and its update, and uploaded files (stored and served under img_url).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer.Reply;

public class ApiUser {
	public static final int LOGIN_SUCCESS = 1100, LOGIN_ALREADY = 1102, LOGIN_WRONG_PASSWORD = 1104,
			LOGIN_NEED_CAPTCHA = 1006;
	private static final String SEED_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/** Wrong passwords in a row after which an account must also send the captcha. */
	public static final int WRONG_BEFORE_CAPTCHA = 3;
	/** Segments a-g of each digit, as drawn on the captcha. */
	private static final int[] SEGMENTS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };

	final StubServer server;
	final Store store;
	/** Wrong passwords in a row, by uid. */
	final Map<Integer, Integer> wrongPasswords = new HashMap<>();
	/** The last SMS code sent to each phone number (what the SMS gateway would deliver). */
	public final Map<String, String> sms = new HashMap<>();
	/** Uploaded files: key -> path under img_url. */
	public final Map<String, String> uploads = new HashMap<>();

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
		server.route("/api/login/verify_code", this::verifyCode);
		server.route("/api/register/one", this::registerOne);
		server.route("/api/register/two", this::registerTwo);
		server.route("/api/user/data", this::userData);
		server.route("/api/user/update_data", this::updateData);
		server.route("/api/file/upload", this::upload);
	}

	/** Step 1: the session (the cookie's, else a new one) gets a random seed for the account. */
	private Reply loginFirst(Request request) {
		Store.User user = store.userByAccount(request.param("account"));
		if (user == null) {
			return Reply.fail("账号不存在");
		}
		// The session of the cookie goes on (it holds the captcha the screen shows), else a new one.
		Store.Session session = request.session() != null ? request.session() : request.newSession();
		String seed = Store.randomText(8, SEED_ALPHABET);
		session.values.put("seed", seed);
		session.values.put("account", user.uid);
		Map<String, Object> data = new HashMap<>();
		data.put("seed", seed);
		data.put("need_verify", needsCaptcha(user));
		return Reply.ok(data);
	}

	/** Step 2: p = UPPER(MD5(UPPER(MD5(password)) + seed)) logs the session in. */
	private Reply loginSecond(Request request) {
		Store.Session session = request.session();
		if (session == null || session.values.get("seed") == null) {
			return Reply.code(StubServer.FAIL, "请重新登录", null);
		}
		Store.User user = store.user((Integer) session.values.get("account"));
		if (needsCaptcha(user)) {
			// A captcha is good for one try: the screen fetches a new image after a failure.
			Object captcha = session.values.remove("captcha");
			String verify = request.param("verify");
			if (captcha == null || verify == null || !verify.trim().equalsIgnoreCase((String) captcha)) {
				return Reply.code(LOGIN_NEED_CAPTCHA, verify == null ? "请输入验证码" : "验证码错误", null);
			}
		}
		String expected = Store.md5Upper(user.password + session.values.get("seed"));
		if (!expected.equals(request.param("p"))) {
			wrongPasswords.merge(user.uid, 1, Integer::sum);
			return Reply.code(LOGIN_WRONG_PASSWORD, "密码错误", null);
		}
		wrongPasswords.remove(user.uid);
		session.values.remove("seed");
		if (Integer.valueOf(user.uid).equals(session.uid)) {
			return Reply.code(LOGIN_ALREADY, "已经登录", null);
		}
		session.uid = user.uid;
		Map<String, Object> data = new HashMap<>();
		data.put("url", "");
		return Reply.code(LOGIN_SUCCESS, "登录成功", data);
	}

	private boolean needsCaptcha(Store.User user) {
		return wrongPasswords.getOrDefault(user.uid, 0) >= WRONG_BEFORE_CAPTCHA;
	}

	/** A new captcha code for the session, as a PNG image (drawn as seven-segment digits: no fonts needed). */
	private Reply verifyCode(Request request) throws Exception {
		Store.Session session = request.session() != null ? request.session() : request.newSession();
		String code = Store.randomText(4, "0123456789");
		session.values.put("captcha", code);
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xFFF3C4));
		g.fillRect(0, 0, 100, 40);
		g.setColor(new Color(0x1A237E));
		for (int i = 0; i < code.length(); i++) {
			int bits = SEGMENTS[code.charAt(i) - '0'], x = 10 + i * 22, y = 6;
			int[][] bars = { { x, y, 14, 3 }, { x + 12, y, 3, 14 }, { x + 12, y + 13, 3, 15 }, { x, y + 25, 14, 3 },
					{ x, y + 13, 3, 15 }, { x, y, 3, 14 }, { x, y + 12, 14, 3 } };
			for (int s = 0; s < 7; s++) {
				if ((bits >> s & 1) != 0) {
					g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return Reply.bytes("image/png", png.toByteArray());
	}

	/** Register step 1: a registration session for the phone number and an SMS code. */
	private Reply registerOne(Request request) {
		String phone = request.param("account");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Reply.fail("号码不符合规范");
		}
		if (store.userByAccount(phone) != null) {
			return Reply.fail("该号码已注册");
		}
		Store.Session session = request.newSession();
		String code = Store.randomText(6, "0123456789");
		session.values.put("register_phone", phone);
		session.values.put("register_code", code);
		sms.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return Reply.code(StubServer.SUCCESS, "验证码已发送", null);
	}

	/** Register step 2: checks the SMS code of the session and creates the account, logged in. */
	private Reply registerTwo(Request request) {
		Store.Session session = request.session();
		String phone = request.param("account"), name = request.param("uname"), password = request.param("password");
		if (session == null || session.values.get("register_phone") == null
				|| !session.values.get("register_phone").equals(phone)) {
			return Reply.fail("请先获取验证码");
		}
		if (!session.values.get("register_code").equals(request.param("verify"))) {
			return Reply.fail("验证码错误");
		}
		if (name == null || name.trim().isEmpty() || password == null || password.isEmpty()) {
			return Reply.fail("资料不完善");
		}
		if (store.userByAccount(phone) != null) {
			return Reply.fail("该号码已注册");
		}
		Store.User user = new Store.User();
		user.uid = store.nextId();
		user.account = phone;
		user.tel = phone;
		user.password = Store.md5Upper(password);
		user.name = name.trim();
		user.face_url = user.belong = user.email = user.addr = user.birthday = user.introduce = "";
		user.home_name = user.home_img = "";
		user.create_time = Store.now();
		user.home = user.uid;// a dorm of one until roommates join
		store.users.put(user.uid, user);
		session.values.remove("register_code");
		session.uid = user.uid;
		return Reply.code(StubServer.SUCCESS, "注册成功", profile(user));
	}

	/** The session user's profile (or, with uid, that user's). */
	private Reply userData(Request request) {
		Store.User me = request.user();
		int uid = request.intParam("uid", me.uid);
		Store.User user = store.user(uid);
		return user == null ? Reply.fail("用户不存在") : Reply.ok(profile(user));
	}

	/** Updates the session user's profile from the fields sent; face_key is a key from file/upload. */
	private Reply updateData(Request request) {
		Store.User user = request.user();
		String faceKey = request.param("face_key");
		if (faceKey != null && !uploads.containsKey(faceKey)) {
			return Reply.fail("头像未上传");
		}
		if (request.param("name") != null && request.param("name").trim().isEmpty()) {
			return Reply.fail("昵称不能为空");
		}
		// tags: label ids joined by commas, "-1" for none; left out, the tags stay.
		String tags = request.param("tags");
		List<Integer> tagIds = new ArrayList<>();
		for (String id : tags == null || tags.trim().equals("-1") ? new String[0] : tags.split(",")) {
			tagIds.add(Integer.valueOf(id.trim()));
			if (server.activities.labelName(tagIds.get(tagIds.size() - 1)) == null) {
				return Reply.fail("标签不存在");
			}
		}
		if (faceKey != null) {
			user.face_url = uploads.get(faceKey);
		}
		if (tags != null) {
			user.like_tag = tagIds;
		}
		user.name = or(request.param("name"), user.name);
		user.addr = or(request.param("addr"), user.addr);
		user.email = or(request.param("email"), user.email);
		user.tel = or(request.param("tel"), user.tel);
		user.belong = or(request.param("belong"), user.belong);
		user.introduce = or(request.param("introduce"), user.introduce);
		user.birthday = or(request.param("birthday"), user.birthday);
		user.gender = request.intParam("gender", user.gender);
		return Reply.code(StubServer.SUCCESS, "保存成功", profile(user));
	}

	private static String or(String value, String fallback) {
		return value == null ? fallback : value.trim();
	}

	/** Stores the uploaded files (imgs[] or img[]) and answers [{key, url}] in upload order. */
	private Reply upload(Request request) {
		request.user();
		List<Request.Part> parts = new ArrayList<>(request.files("imgs[]"));
		parts.addAll(request.files("img[]"));
		if (parts.isEmpty()) {
			return Reply.fail("没有文件");
		}
		List<Map<String, String>> stored = new ArrayList<>();
		for (Request.Part part : parts) {
			String path = store.storeFile("upload", part.fileName, part.data);
			String key = "f" + store.nextId();
			uploads.put(key, path);
			Map<String, String> one = new LinkedHashMap<>();
			one.put("key", key);
			one.put("url", path);
			stored.add(one);
		}
		return Reply.ok(stored);
	}

	/** A label of the activities' catalogue (ApiActivities) as the app's ActivitiesLabel {id, value, pid, aid}. */
	public Map<String, Object> label(int id) {
		Map<String, Object> label = new LinkedHashMap<>();
		label.put("id", id);
		label.put("value", "");
		label.put("pid", 0);
		for (ApiActivities.Label each : server.activities.labels) {
			if (each.id == id) {
				label.put("value", each.value);
				label.put("pid", each.pid);
			}
		}
		label.put("aid", 0);
		return label;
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
		List<Map<String, Object>> tags = new ArrayList<>();
		for (int id : user.like_tag) {
			tags.add(label(id));
		}
		detail.put("like_tag", tags);
		return detail;
	}
}
