/*
 * Part of the stand-in server (see StubServer): an activity's detail, joining, praise and comments, and its description page under web_url.
 */
package stubserver;

public class ApiActivityDetail {

	final StubServer server;

	ApiActivityDetail(StubServer server) {
		this.server = server;
	}
}
