// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** The one place that registers every area's routes; ApiServer calls it once when loaded. */
final class Routes {
	private Routes() {
	}

	static void registerAll() {
		AdvertApi.register();
	}
}
