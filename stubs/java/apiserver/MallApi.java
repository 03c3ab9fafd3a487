// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** The mall, orders and addresses. */
final class MallApi {
	private MallApi() {
	}

	static void register() {
	}
}
