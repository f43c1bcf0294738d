/*
 * Part of the stand-in server (see StubServer): the school page and activity lists (index, lists by tag, search, labels), access limits and creating activities.
 */
package stubserver;

public class ApiActivities {

	final StubServer server;

	ApiActivities(StubServer server) {
		this.server = server;
	}
}
