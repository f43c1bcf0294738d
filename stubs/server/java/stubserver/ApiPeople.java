/*
 * Part of the stand-in server (see StubServer): people search, friends, invitations, chat and push binding.
 */
package stubserver;

public class ApiPeople {

	final StubServer server;

	ApiPeople(StubServer server) {
		this.server = server;
	}
}
