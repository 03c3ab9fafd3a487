// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** News columns, articles, comments, pictures, videos, ads. */
final class NewsApi {
	private NewsApi() {
	}

	static void register() {
	}
}
