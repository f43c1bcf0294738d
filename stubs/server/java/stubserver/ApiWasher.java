/*
 * Part of the stand-in server (see StubServer): laundry (clothes catalog, orders and their states), under api_service.
 */
package stubserver;

public class ApiWasher {

	static void register(StubServer server) {
	}
}
