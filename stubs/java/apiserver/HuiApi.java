// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** Hui live: offers, merchants, events, gifts and points. */
final class HuiApi {
	private HuiApi() {
	}

	static void register() {
	}
}
