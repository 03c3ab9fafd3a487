// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** Government questions, news tips and their votes. */
final class GovApi {
	private GovApi() {
	}

	static void register() {
	}
}
