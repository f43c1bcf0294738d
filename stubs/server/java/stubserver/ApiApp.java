/*
 * Part of the stand-in server (see StubServer): the app's update check and the package file it offers.
 * The newest version is seeded from data/app.json; its package is data/img/app/outplay_2.apk, a small
 * unsigned package of com.selleno.outplay versionCode 2 (aapt package of a manifest alone), so it does not
 * carry the app's signature.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Reply;

public class ApiApp {

	/** The newest version the server offers. */
	public static class Version {
		public int version;
		public String version_name = "";
		public String file = "";// path of the package under img_url
		public String describe = "";
	}

	final StubServer server;
	public final Version newest;
	/** How many times a package file was fetched. */
	public int downloads;

	ApiApp(StubServer server) {
		this.server = server;
		try {
			newest = server.store.read("app.json", Version.class);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		server.route("/api/app/check_version", this::checkVersion);
		server.route("/img/app/", this::packageFile);
	}

	/** http_check_version: the newest version, its package address and what it brings (no login needed). */
	private Reply checkVersion(Request request) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("version", newest.version);
		data.put("version_name", newest.version_name);
		data.put("url", "http://127.0.0.1:" + StubServer.PORT + "/img/" + newest.file);
		data.put("describe", newest.describe);
		return Reply.ok(data);
	}

	/** The package files under img_url + "app/". */
	private Reply packageFile(Request request) throws java.io.IOException {
		byte[] data = server.store.file(request.path.substring("/img/".length()));
		if (data != null) {
			downloads++;
		}
		return data == null ? Reply.notFound() : Reply.bytes("application/vnd.android.package-archive", data);
	}
}
