/*
 * Part of the stand-in server (see StubServer): the dorm (door plate, dynamics, equipment links, follows, a user's activities).
 */
package stubserver;

public class ApiBedroom {

	final StubServer server;

	ApiBedroom(StubServer server) {
		this.server = server;
	}
}
