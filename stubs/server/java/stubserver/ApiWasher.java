/*
 * Part of the stand-in server (see StubServer): laundry (clothes catalog, orders and their states), under api_service.
 */
package stubserver;

public class ApiWasher {

	final StubServer server;

	ApiWasher(StubServer server) {
		this.server = server;
	}
}
