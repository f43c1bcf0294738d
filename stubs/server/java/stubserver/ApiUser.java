/*
 * Part of the stand-in server (see StubServer): accounts, profiles, people, chat and push binding,
 * and the stored files under img_url.
 */
package stubserver;

import stubserver.StubServer.Reply;

public class ApiUser {

	static void register(StubServer server) {
		Store store = server.store;
		server.route("/img/", request -> {
			byte[] data = store.file(request.path.substring("/img/".length()));
			return data == null ? Reply.notFound() : Reply.bytes(request.path.endsWith(".html")
					? "text/html; charset=utf-8" : "image/jpeg", data);
		});
	}
}
