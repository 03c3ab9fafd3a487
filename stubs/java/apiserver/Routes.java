// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** The one place that registers every area's routes; ApiServer calls it once when loaded. */
final class Routes {
	/** The data files in apiserver/ (without ".json") that reset() loads, in this order. */
	static final String[] SEEDS = { "seed", "account", "client", "news", "gov", "hui", "member", "mall" };

	private Routes() {
	}

	static void registerAll() {
		AdvertApi.register();
		AccountApi.register();
		ClientApi.register();
		NewsApi.register();
		GovApi.register();
		HuiApi.register();
		MemberApi.register();
		MallApi.register();
	}
}
