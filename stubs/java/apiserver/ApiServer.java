// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

/**
 * Serves http://127.0.0.1:PORT/index.php/Module/Controller/action/key/value/... (GET, or POST with a
 * multipart body) from in-memory tables seeded from apiserver/seed.json, and /Uploads/... images.
 * Handlers run one at a time under LOCK, so they may read and change the tables freely.
 */
public class ApiServer {

	public static final int PORT = 18080;
	public static final Object LOCK = new Object();

	private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<String, List<Map<String, Object>>>();
	private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicInteger UPLOAD_SEQ = new AtomicInteger();
	private static final byte[] PLACEHOLDER_PNG = png(64, 64, 0xCCCCCC);

	private static HttpServer server;
	private static ExecutorService executor;

	static {
		reset();
		Routes.registerAll();
	}

	// ---- start / stop ----

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/index.php");
		Thread.currentThread().join();
	}

	/** Starts the server on 127.0.0.1:port; does nothing if it is already running. */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/", ApiServer::serve);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "apiserver");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(executor);
		s.start();
		server = s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	// ---- routes, replies ----

	/** Registers a handler for "Module/Controller/action", e.g. "Hotel/LuzhouApi/advertlist". */
	public static void route(String route, Handler handler) {
		ROUTES.put(route, handler);
	}

	public static Map<String, Object> ok(Object data) {
		return ok("成功", data);
	}

	public static Map<String, Object> ok(String message, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "200");
		m.put("message", message);
		m.put("show_data", data);
		return m;
	}

	/** A refusal: status "300" and the reason. */
	public static Map<String, Object> refuse(String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "300");
		m.put("message", message);
		return m;
	}

	// ---- data ----

	/** Drops all data and uploads and reloads the tables from apiserver/seed.json and each area's file. */
	@SuppressWarnings("unchecked")
	public static void reset() {
		synchronized (LOCK) {
			TABLES.clear();
			UPLOADS.clear();
			for (String name : Routes.SEEDS) {
				try (InputStream in = ApiServer.class.getResourceAsStream("/apiserver/" + name + ".json")) {
					if (in == null) {
						continue;
					}
					Map<String, Object> seed = (Map<String, Object>) Json.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8));
					for (Map.Entry<String, Object> e : seed.entrySet()) {
						List<Map<String, Object>> rows = table(e.getKey());
						for (Object row : (List<Object>) e.getValue()) {
							rows.add(new LinkedHashMap<String, Object>((Map<String, Object>) row));
						}
					}
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * The signed-in user of a request: the "user" row whose "token" is the request's token and, where
	 * the request names one, whose "userid" is its userid. Null for nobody.
	 */
	public static Map<String, Object> user(Request req) {
		String token = req.arg("token");
		String userid = req.arg("userid");
		if (token == null) {
			return null;
		}
		synchronized (LOCK) {
			for (Map<String, Object> row : table("user")) {
				if (token.equals(String.valueOf(row.get("token")))
						&& (userid == null || userid.equals(String.valueOf(row.get("userid"))))) {
					return row;
				}
			}
		}
		return null;
	}

	/** The live rows of a table (created empty if unknown). Change it under LOCK while the server runs. */
	public static List<Map<String, Object>> table(String name) {
		synchronized (LOCK) {
			List<Map<String, Object>> rows = TABLES.get(name);
			if (rows == null) {
				rows = new ArrayList<Map<String, Object>>();
				TABLES.put(name, rows);
			}
			return rows;
		}
	}

	/** 1 + the largest numeric "id" or "identity" in the table (1 when empty). */
	public static int nextId(String table) {
		int max = 0;
		synchronized (LOCK) {
			for (Map<String, Object> row : table(table)) {
				for (String key : new String[] { "id", "identity" }) {
					try {
						max = Math.max(max, Integer.parseInt(String.valueOf(row.get(key)).trim()));
					} catch (NumberFormatException e) {
						// not numeric
					}
				}
			}
		}
		return max + 1;
	}

	/** Page size: arg "page_size" or "size", default 10. */
	public static int pageSize(Request req) {
		int size = req.intArg("page_size", req.intArg("size", 10));
		return size < 1 ? 10 : size;
	}

	/** The rows of the requested page: arg "page" or "p", 1-based, default 1. */
	public static <T> List<T> page(Request req, List<T> rows) {
		int size = pageSize(req);
		int page = Math.max(1, req.intArg("page", req.intArg("p", 1)));
		int from = (page - 1) * size;
		if (from >= rows.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	public static int totalPages(Request req, int count) {
		int size = pageSize(req);
		return (count + size - 1) / size;
	}

	/** Keeps a posted file in memory, served at /Uploads/NAME; returns NAME, e.g. "upload/3.jpg". */
	public static String saveUpload(Request.FilePart file) {
		String ext = "";
		if (file.fileName != null && file.fileName.lastIndexOf('.') >= 0) {
			ext = file.fileName.substring(file.fileName.lastIndexOf('.')).toLowerCase();
		}
		String name = "upload/" + UPLOAD_SEQ.incrementAndGet() + ext;
		UPLOADS.put(name, file.data);
		return name;
	}

	// ---- helpers for the area routes ----

	/** The live rows of the table whose field equals the value. */
	public static List<Map<String, Object>> where(String table, String field, String value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		synchronized (LOCK) {
			for (Map<String, Object> row : table(table)) {
				if (value != null && value.equals(str(row, field))) {
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The first live row of the table whose field equals the value, or null. */
	public static Map<String, Object> find(String table, String field, String value) {
		List<Map<String, Object>> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** A row's field as text, "" where it is missing. */
	public static String str(Map<String, Object> row, String field) {
		return row == null || row.get(field) == null ? "" : String.valueOf(row.get(field));
	}

	/** The given fields of the row, "" for those it lacks. */
	public static Map<String, Object> pick(Map<String, Object> row, String... fields) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		for (String field : fields) {
			item.put(field, row.get(field) == null ? "" : row.get(field));
		}
		return item;
	}

	public static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... fields) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			items.add(pick(row, fields));
		}
		return items;
	}

	/** The time now as the app shows it: yyyy-MM-dd HH:mm:ss. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- HTTP ----

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/Uploads/")) {
				String name = decode(path.substring("/Uploads/".length()));
				byte[] stored = UPLOADS.get(name);
				if (stored != null) {
					String type = URLConnection.guessContentTypeFromName(name);
					send(ex, 200, type == null ? "application/octet-stream" : type, stored);
				} else {
					send(ex, 200, "image/png", PLACEHOLDER_PNG);
				}
				return;
			}
			List<String> segs = new ArrayList<String>();
			for (String s : path.split("/")) {
				if (!s.isEmpty()) {
					segs.add(decode(s));
				}
			}
			Handler handler = null;
			String route = null;
			int first = 4;
			if (segs.size() >= 4 && segs.get(0).equals("index.php")) {
				route = segs.get(1) + "/" + segs.get(2) + "/" + segs.get(3);
				handler = ROUTES.get(route);
			} else if (segs.size() >= 2 && segs.get(0).equals("update")) {
				// the manifest's updateUrl: /update/ACTION/key/value...
				route = "update/" + segs.get(1);
				handler = ROUTES.get(route);
				first = 2;
			}
			if (handler == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("no route " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Request req = new Request(ex.getRequestMethod(), route);
			for (int i = first; i < segs.size(); i += 2) {
				req.args.put(segs.get(i), i + 1 < segs.size() ? segs.get(i + 1) : "");
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(ct, body, req);
			}
			Object reply;
			synchronized (LOCK) {
				reply = handler.handle(req);
			}
			if (reply == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("not found " + path).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof byte[]) {
				send(ex, 200, "application/octet-stream", (byte[]) reply);
			} else {
				send(ex, 200, "application/json; charset=utf-8",
						Json.toJson(reply, JsonFormat.compact().setIgnoreNull(false)).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// Each reply closes its connection, so HttpKit never reuses a socket the server has dropped.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Percent-decoding as UTF-8 (a '+' stays a '+'). */
	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
	private static final Pattern CHARSET = Pattern.compile("(?i)charset=\"?([^\";\\s]+)");

	/** Text parts go to req.args (overriding path arguments), file parts to req.files. */
	static void parseMultipart(String contentType, byte[] body, Request req) {
		Matcher bm = BOUNDARY.matcher(contentType);
		if (!bm.find()) {
			return;
		}
		byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelim = ("\r\n--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				break;
			}
			if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') {
				pos += 2;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			if (headEnd < 0) {
				break;
			}
			int end = indexOf(body, nextDelim, headEnd + 4);
			if (end < 0) {
				break;
			}
			String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
			byte[] content = new byte[end - headEnd - 4];
			System.arraycopy(body, headEnd + 4, content, 0, content.length);
			String disposition = "";
			String partType = null;
			for (String line : head.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				if (key.equalsIgnoreCase("Content-Disposition")) {
					disposition = line.substring(colon + 1);
				} else if (key.equalsIgnoreCase("Content-Type")) {
					partType = line.substring(colon + 1).trim();
				}
			}
			Matcher nm = NAME.matcher(disposition);
			if (nm.find()) {
				Matcher fm = FILENAME.matcher(disposition);
				if (fm.find()) {
					req.files.put(nm.group(1), new Request.FilePart(nm.group(1), fm.group(1), partType, content));
				} else {
					String charset = "UTF-8";
					Matcher cm = CHARSET.matcher(partType == null ? "" : partType);
					if (cm.find()) {
						charset = cm.group(1);
					}
					req.args.put(nm.group(1), new String(content, java.nio.charset.Charset.forName(charset)));
				}
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A solid-colour RGB PNG. */
	static byte[] png(int w, int h, int rgb) {
		try {
			byte[] raw = new byte[h * (1 + 3 * w)];
			for (int y = 0, i = 0; y < h; y++) {
				raw[i++] = 0;
				for (int x = 0; x < w; x++) {
					raw[i++] = (byte) (rgb >> 16);
					raw[i++] = (byte) (rgb >> 8);
					raw[i++] = (byte) rgb;
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw);
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) {
				z.write(buf, 0, d.deflate(buf));
			}
			d.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
			putInt(ihdr, 0, w);
			putInt(ihdr, 4, h);
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] len = new byte[4];
		putInt(len, 0, data.length);
		out.write(len);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		byte[] c = new byte[4];
		putInt(c, 0, (int) crc.getValue());
		out.write(c);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}
}
