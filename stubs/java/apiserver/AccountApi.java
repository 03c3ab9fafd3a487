// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** Accounts, login, real name, password, home menu and update (issue 5). */
final class AccountApi {
	private AccountApi() {
	}

	static void register() {
	}
}
