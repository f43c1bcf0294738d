/*
 * Part of the stand-in server (see StubServer): the app's update check and the package file it offers.
 */
package stubserver;

public class ApiApp {

	final StubServer server;

	ApiApp(StubServer server) {
		this.server = server;
	}
}
