/*
 * Part of the stand-in server (see StubServer): one request's parameters (query, form or
 * multipart), uploaded files and session.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Request {
	/** Thrown by {@link #user()} when the session has no login: the server answers 5401. */
	public static class NotLoggedIn extends RuntimeException {
	}

	/** An uploaded file part. */
	public static class Part {
		public String name;
		public String fileName;
		public String type;
		public byte[] data;
	}

	public final StubServer server;
	public final HttpExchange exchange;
	public final String path;
	private final Map<String, List<String>> params = new HashMap<>();
	private final Map<String, List<Part>> files = new HashMap<>();
	private Store.Session session;
	String newSessionId;

	Request(StubServer server, HttpExchange exchange, byte[] body) {
		this.server = server;
		this.exchange = exchange;
		this.path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("PHPSESSID")) {
					session = server.store.sessions.get(pair[1]);
				}
			}
		}
	}

	private void parseForm(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			add(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	private void add(String key, String value) {
		params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, delimiter, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				Part part = new Part();
				part.name = name;
				part.fileName = fileName;
				part.data = data;
				for (String line : headers.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) {
						part.type = line.substring(13).trim();
					}
				}
				files.computeIfAbsent(name, k -> new ArrayList<>()).add(part);
			} else if (name != null) {
				add(name, new String(data, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String attribute(String headers, String key) {
		String marker = " " + key + "=\"";
		int at = headers.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = headers.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The first value of a parameter, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	/** Every value of a parameter (such as imgs[]), possibly none. */
	public List<String> params(String name) {
		return params.getOrDefault(name, new ArrayList<>());
	}

	public int intParam(String name, int fallback) {
		String value = param(name);
		try {
			return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	public List<Part> files(String name) {
		return files.getOrDefault(name, new ArrayList<>());
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The session of the PHPSESSID cookie, or null. */
	public Store.Session session() {
		return session;
	}

	/** A new session, sent back as the PHPSESSID cookie. */
	public Store.Session newSession() {
		session = server.store.newSession();
		newSessionId = session.id;
		return session;
	}

	/** The logged-in user of this session; without one the request ends with 5401. */
	public Store.User user() {
		Store.User user = optionalUser();
		if (user == null) {
			throw new NotLoggedIn();
		}
		return user;
	}

	public Store.User optionalUser() {
		return session == null || session.uid == null ? null : server.store.user(session.uid);
	}

	/** The page (from 1) of a list: items page*limit-limit .. page*limit. */
	public <T> List<T> page(List<T> all, String limitName) {
		int page = Math.max(intParam("page", 1), 1);
		int limit = Math.max(intParam(limitName, 20), 1);
		int from = Math.min((page - 1) * limit, all.size());
		return new ArrayList<>(all.subList(from, Math.min(from + limit, all.size())));
	}
}
