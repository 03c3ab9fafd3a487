// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** One API call: the route ("Module/Controller/action"), the path and POST arguments, and posted files. */
public class Request {

	/** A file part of a multipart POST. */
	public static class FilePart {
		public final String field;
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		public FilePart(String field, String fileName, String contentType, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String method;
	public final String route;
	public final Map<String, String> args = new LinkedHashMap<String, String>();
	public final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	public Request(String method, String route) {
		this.method = method;
		this.route = route;
	}

	public String arg(String name) {
		return args.get(name);
	}

	public String arg(String name, String def) {
		String v = args.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	public int intArg(String name, int def) {
		try {
			return Integer.parseInt(args.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public FilePart file(String name) {
		return files.get(name);
	}
}
