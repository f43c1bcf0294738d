/*
 * Stand-in for OutPlay's backend (the real server can't be had): a small HTTP server on this
 * machine (plain http, 127.0.0.1, the port of the app's string resources) that keeps its state in
 * memory, seeded from the data files in stubs/server/data, with sessions by the PHPSESSID cookie and
 * answers in the {code, msg, data} form the app reads. Each area's endpoints live in their own class
 * (Api*), registered in start().
 * Run alone: see the README ("The stand-in server").
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public static final int PORT = 18080;
	public static final int SUCCESS = 5200, NO_CHANGE = 5300, FAIL = 5400, NO_LOGIN = 5401;
	public static final Gson GSON = new GsonBuilder().create();

	/** One endpoint: answers a request, usually with {@link Reply#ok} or {@link Reply#fail}. */
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	/** What goes back: a status, a content type and the body. */
	public static class Reply {
		public int status = 200;
		public String type = "application/json; charset=utf-8";
		public byte[] body;
		public String cookie;

		public static Reply json(Object value) {
			Reply reply = new Reply();
			reply.body = (value instanceof String ? (String) value : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
			return reply;
		}

		public static Reply code(int code, String msg, Object data) {
			Map<String, Object> map = new HashMap<>();
			map.put("code", code);
			map.put("msg", msg);
			map.put("data", data);
			return json(map);
		}

		public static Reply ok(Object data) {
			return code(SUCCESS, "ok", data);
		}

		public static Reply fail(String msg) {
			return code(FAIL, msg, null);
		}

		public static Reply bytes(String type, byte[] body) {
			Reply reply = new Reply();
			reply.type = type;
			reply.body = body;
			return reply;
		}

		public static Reply notFound() {
			Reply reply = bytes("text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			reply.status = 404;
			return reply;
		}
	}

	private static StubServer running;

	public final Store store;
	/** Each area's endpoints and state. */
	public ApiUser user;
	public ApiPeople people;
	public ApiBedroom bedroom;
	public ApiWasher washer;
	public ApiActivities activities;
	public ApiActivityDetail activityDetail;
	public ApiApp app;
	private final HttpServer http;
	private final Map<String, Handler> routes = new HashMap<>();

	private StubServer(File dataDir) throws IOException {
		store = new Store(dataDir);
		http = HttpServer.create();
		bind(http);
		http.createContext("/", this::serve);
		// One worker: requests are handled one at a time, so the state needs no further locking.
		http.setExecutor(Executors.newSingleThreadExecutor());
	}

	/** Binds the port, waiting (up to a minute) while another process of this machine holds it. */
	private static void bind(HttpServer http) throws IOException {
		for (int tries = 0;; tries++) {
			try {
				http.bind(new InetSocketAddress("127.0.0.1", PORT), 0);
				return;
			} catch (java.net.BindException e) {
				if (tries >= 600) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException interrupted) {
					throw e;
				}
			}
		}
	}

	/** The data folder: stubs/server/data from the project root. */
	public static File dataDir() {
		File dir = new File("stubs/server/data");
		return dir.isDirectory() ? dir : new File(System.getProperty("stub.data", "stubs/server/data"));
	}

	/** Starts a fresh server with the seed data (stopping one this JVM already runs). */
	public static synchronized StubServer start() throws IOException {
		stop();
		StubServer server = new StubServer(dataDir());
		server.register();
		server.http.start();
		running = server;
		return server;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running = null;
		}
	}

	public static synchronized StubServer running() {
		return running;
	}

	private void register() {
		user = new ApiUser(this);
		people = new ApiPeople(this);
		bedroom = new ApiBedroom(this);
		washer = new ApiWasher(this);
		activities = new ApiActivities(this);
		activityDetail = new ApiActivityDetail(this);
		app = new ApiApp(this);
	}

	/** Adds an endpoint at a path such as "/api/login/first". */
	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath();
			Handler handler = routes.get(path);
			if (handler == null) {
				handler = prefixHandler(path);
			}
			if (handler == null) {
				reply = Reply.notFound();
			} else {
				Request request = new Request(this, exchange, readAll(exchange.getRequestBody()));
				try {
					reply = handler.handle(request);
				} catch (Request.NotLoggedIn e) {
					reply = Reply.code(NO_LOGIN, "请先登录", null);
				}
				if (request.newSessionId != null) {
					reply.cookie = "PHPSESSID=" + request.newSessionId + "; path=/";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.bytes("text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			reply.status = 500;
		}
		if (reply.cookie != null) {
			exchange.getResponseHeaders().add("Set-Cookie", reply.cookie);
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** Handlers registered under a path ending in "/" serve everything below it (files, pages). */
	private Handler prefixHandler(String path) {
		Handler found = null;
		String foundKey = "";
		for (Map.Entry<String, Handler> entry : routes.entrySet()) {
			String key = entry.getKey();
			if (key.endsWith("/") && path.startsWith(key) && key.length() > foundKey.length()) {
				found = entry.getValue();
				foundKey = key;
			}
		}
		return found;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Stand-in server on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it)");
	}
}
