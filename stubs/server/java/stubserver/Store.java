/*
 * Part of the stand-in server (see StubServer): its state, in memory, seeded from the JSON files in
 * stubs/server/data. The users and sessions are here; each area's own records are kept by its Api*
 * class, seeded from its own file.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class Store {
	public static final SecureRandom RANDOM = new SecureRandom();

	/** A user account and its profile. */
	public static class User {
		public int uid;
		public String account;// login name (phone number or nickname)
		public String password;// UPPER(MD5(password))
		public String name;
		public String face_url;
		public int gender;
		public String belong;
		public String email;
		public String tel;
		public String addr;
		public String create_time;
		public String birthday;
		public String introduce;
		public int home;// dorm id: users with the same one are roommates
		public String home_name;
		public String home_img;
		public List<Integer> like_tag = new ArrayList<>();
		public List<Integer> friends = new ArrayList<>();
		public boolean famous;// a well-known player
		public String push_channel;
		public String push_user;
	}

	/** An activity with its members, praises and comments. */
	public static class Activity {
		public int id;
		public int creator;
		public String name = "";
		public String introduce = "";
		public String addr = "";
		public String begin_time = "";
		public String create_time = "";
		public int access;
		public int status;
		public boolean best;// shown in the school page's banner
		public List<String> imgs = new ArrayList<>();// paths under img_url
		public List<Integer> labels = new ArrayList<>();
		public List<Integer> members = new ArrayList<>();
		public List<Integer> praises = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}

	/** A comment on an activity, or (with top_id) a reply in a comment's thread. */
	public static class Comment {
		public int id;
		public int uid;
		public String content = "";
		public String create_time = "";
		public int pid;
		public int top_id;
	}

	/** A notice in a user's dorm "dynamics". */
	public static class Dynamic {
		public int id;
		public int uid;// who sees it
		public int type;// 1000/1001 activity, 2000 laundry order, 3000 update, 3001 system
		public String title = "";
		public String content = "";
		public String action = "";
		public int sender;
		public String handle = "";
		public String sendtime = "";
	}

	/** A PHPSESSID session. */
	public static class Session {
		public String id;
		public Integer uid;
		public Map<String, Object> values = new HashMap<>();
	}

	public final File dataDir;
	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, Session> sessions = new HashMap<>();
	public final Map<Integer, Activity> activities = new LinkedHashMap<>();
	public final List<Dynamic> dynamics = new ArrayList<>();
	/** Stored files by their path under img_url. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 10000;

	Store(File dataDir) throws IOException {
		this.dataDir = dataDir;
		List<User> seed = read("users.json", new TypeToken<List<User>>() {
		}.getType());
		for (User user : seed) {
			users.put(user.uid, user);
		}
		List<Activity> seedActivities = read("activities.json", new TypeToken<List<Activity>>() {
		}.getType());
		for (Activity activity : seedActivities) {
			activities.put(activity.id, activity);
		}
		dynamics.addAll(read("dynamics.json", new TypeToken<List<Dynamic>>() {
		}.getType()));
	}

	/** Reads a seed file of the data folder. */
	public <T> T read(String name, Type type) throws IOException {
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()),
				StandardCharsets.UTF_8)) {
			return StubServer.GSON.fromJson(reader, type);
		}
	}

	/** A new id, above every seeded one. */
	public synchronized int nextId() {
		return ++nextId;
	}

	public User user(int uid) {
		return users.get(uid);
	}

	public User userByAccount(String account) {
		for (User user : users.values()) {
			if (account != null && (account.equals(user.account) || account.equals(user.tel))) {
				return user;
			}
		}
		return null;
	}

	/** Adds a notice to a user's dynamics. */
	public Dynamic addDynamic(int uid, int type, String title, String content, int sender, String handle) {
		Dynamic dynamic = new Dynamic();
		dynamic.id = nextId();
		dynamic.uid = uid;
		dynamic.type = type;
		dynamic.title = title;
		dynamic.content = content;
		dynamic.sender = sender;
		dynamic.handle = handle;
		dynamic.sendtime = now();
		dynamics.add(dynamic);
		return dynamic;
	}

	/** An activity as the app's ActivitiesNew row (no null strings: the app caches them in SQLite). */
	public Map<String, Object> activityRow(Activity activity) {
		Map<String, Object> row = new LinkedHashMap<>();
		User creator = user(activity.creator);
		row.put("id", activity.id);
		row.put("leader", activity.creator);
		row.put("leader_name", creator == null ? "" : creator.name);
		row.put("creator", activity.creator);
		row.put("auth", activity.access);
		row.put("name", activity.name);
		row.put("logo", activity.imgs.isEmpty() ? "" : activity.imgs.get(0));
		row.put("logo_url", activity.imgs.isEmpty() ? "" : activity.imgs.get(0));
		row.put("picture", activity.imgs.isEmpty() ? "" : activity.imgs.get(0));
		row.put("imgs_url", String.join(",", activity.imgs));
		row.put("addr", activity.addr);
		row.put("introduce", activity.introduce);
		row.put("create_time", activity.create_time);
		row.put("begin_time", activity.begin_time);
		row.put("join_num", activity.members.size());
		row.put("like_num", activity.praises.size());
		row.put("comment_num", activity.comments.size());
		row.put("status", activity.status);
		return row;
	}

	Session newSession() {
		Session session = new Session();
		session.id = randomText(26, "0123456789abcdefghijklmnopqrstuvwxyz");
		sessions.put(session.id, session);
		return session;
	}

	public static String randomText(int length, String alphabet) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
		}
		return text.toString();
	}

	public static String md5Upper(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Stores an uploaded file under a new unique path and returns that path. */
	public String storeFile(String folder, String fileName, byte[] data) {
		String ext = fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
		String path = folder + "/" + nextId() + "_" + randomText(6, "abcdefghijklmnopqrstuvwxyz") + ext;
		files.put(path, data);
		return path;
	}

	/** A stored or seeded file under img_url, or null. */
	public byte[] file(String path) throws IOException {
		byte[] data = files.get(path);
		File seeded = new File(new File(dataDir, "img"), path);
		if (data == null && seeded.isFile() && seeded.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
			data = StubServer.readFile(seeded);
		}
		return data;
	}
}
