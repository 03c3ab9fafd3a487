// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** The client routes shared by several areas: favourites, shares, points, gifts, votes. */
final class ClientApi {
	private ClientApi() {
	}

	static void register() {
	}
}
