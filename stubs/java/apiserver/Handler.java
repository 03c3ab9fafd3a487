// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

/** Answers one route; returns the reply object, usually ApiServer.ok(...) or ApiServer.refuse(...), a String for an HTML page. */
public interface Handler {
	Object handle(Request req) throws Exception;
}
