/*
 * Exercises HttpKit's get and post against the ApiServer that Screens starts before each test.
 * Each request reports to the shared resp callback, which stores its PathMap or HttpError in a
 * field. awaitReply waits until one of these is set, and then the test asserts on it. The cases
 * cover table rows, a multipart post with a file, a refusal, an address where nothing listens,
 * replies that are not 200, a file read from a path and the image address prefix.
 */
package com.bririvo.kits.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.Screens;
import com.bririvo.util.PathMap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/** HttpKit against the in-process replacement server, as the screens use it. */
@RunWith(RobolectricTestRunner.class)
public class HttpKitTest {
	private PathMap success;
	/**
	 * Only the last test sends several requests; it resets failure before each one so that every
	 * wait sees a fresh reply.
	 */
	private HttpError failure;

	private final HttpPathMapResp resp = new HttpPathMapResp() {
		@Override
		public void success(PathMap pathMap) {
			success = pathMap;
		}

		@Override
		public void fail(HttpError error) {
			failure = error;
		}
	};

	@Before
	public void startServer() throws Exception {
		Screens.server();
	}

	private void awaitReply() throws InterruptedException {
		// Blocks through Screens.until until resp has stored either a success or a failure.
		Screens.until(() -> success != null || failure != null);
	}

	private static List<String> identities(PathMap reply) {
		List<String> ids = new ArrayList<String>();
		// Rows sit under show_data.data, and each row's identity is collected in reply order.
		for (PathMap row : reply.getPathMap("show_data").getList("data", PathMap.class)) {
			ids.add(row.getString("identity"));
		}
		return ids;
	}

	@Test
	public void getReachesSuccessWithTheRowsOfTheAskedType() throws Exception {
		ApiServer.table("advert").add(Screens.row("identity", "9", "type", "1", "title", "added"));
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		// The request carries an empty-string argument and must still reach success.
		args.put("empty", "");
		HttpKit.create().get("/Hotel/LuzhouApi/advertlist/type/1", args, resp);
		awaitReply();
		assertNotNull(success);
		// The added row 9 comes after identities 11 and 12, which the advert table already holds
		// for type 1.
		assertEquals("[11, 12, 9]", identities(success).toString());
	}

	@Test
	public void multipartPostReachesSuccessWithItsFields() throws Exception {
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("type", "2");
		// A null value and a file part travel in the same multipart body as the plain type field.
		args.put("nothing", null);
		args.put("photo", HttpFile.getInstance(new byte[] { 1, 2, 3 }, org.robolectric.RuntimeEnvironment.getApplication()));
		HttpKit.create().post("/Hotel/LuzhouApi/advertlist", args, resp);
		awaitReply();
		assertNotNull(success);
		// With type 2, only row 13 is returned.
		assertEquals("[13]", identities(success).toString());
	}

	@Test
	public void refusedReplyReachesFailWithCode210AndTheServersMessage() throws Exception {
		// The route answers with a refusal whose message echoes the what argument.
		ApiServer.route("Test/Refuse/always", req -> ApiServer.refuse("no " + req.arg("what")));
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("what", "entry");
		HttpKit.create().get("/Test/Refuse/always", args, resp);
		awaitReply();
		assertNotNull(failure);
		// HttpKit reports the refusal with status 210, while the raw response keeps the server's
		// own status 300.
		assertEquals("210", failure.getStatus());
		assertEquals("no entry", failure.getMessage());
		assertTrue(failure.getResponse().contains("\"status\":\"300\""));
	}

	@Test
	public void serverNotListeningReachesFailWithTheConnectionError() throws Exception {
		// The full address is used as it stands; nothing listens on that port, so the connection
		// fails.
		HttpKit.create().get("http://127.0.0.1:18081/index.php/Hotel/LuzhouApi/advertlist/type/1", null, resp);
		awaitReply();
		assertNotNull(failure);
		assertEquals("210", failure.getStatus());
		// The failure's response text parses as a JSON object whose status is 103.
		assertTrue(failure.getResponse(), new PathMap(failure.getResponse()).getString("status").equals("103"));
	}

	@Test
	public void repliesThatAreNotHttp200LeaveTheConnectionPoolUsable() throws Exception {
		// Four failing requests come first, and then a normal request must still get through.
		for (int i = 0; i < 4; i++) {
			failure = null;
			HttpKit.create().get("/No/Such/route", null, resp);
			awaitReply();
			// A route that does not exist reaches fail with status 203.
			assertEquals("203", failure.getStatus());
		}
		failure = null;
		HttpKit.create().get("/Hotel/LuzhouApi/advertlist/type/2", null, resp);
		awaitReply();
		assertEquals("[13]", identities(success).toString());
	}

	@Test
	public void aFileTakenFromItsPathGoesUpWithItsContent() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "jpeg bytes".getBytes("UTF-8"));
		// The echo route returns the uploaded photo part's bytes as text, so the reply shows the
		// file's content.
		ApiServer.route("Test/Upload/echo", req -> ApiServer.ok(new String(req.files.get("photo").data)));
		Map<String, Object> args = new LinkedHashMap<String, Object>();
		args.put("photo", HttpFile.createFile(photo.getPath(), org.robolectric.RuntimeEnvironment.getApplication()));
		HttpKit.create().post("/Test/Upload/echo", args, resp);
		awaitReply();
		assertEquals("jpeg bytes", success.getString("show_data"));
	}

	@Test
	public void anImageUrlReadBeforeAnyOtherAddressHasTheManifestsPrefix() {
		// Setting appMetas to null puts Apps back in its state before any address was read.
		Apps.appMetas = null;
		assertEquals("http://127.0.0.1:18080/Uploads/a.png", Apps.imageUrl("a.png"));
	}
}
