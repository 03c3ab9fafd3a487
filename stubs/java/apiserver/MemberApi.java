// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** The member centre, favourites lists, member card. */
final class MemberApi {
	private MemberApi() {
	}

	static void register() {
	}
}
