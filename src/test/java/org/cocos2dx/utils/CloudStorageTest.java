/*
 * Runs uploads, downloads, folder creation and deletes through SystemUtils against a local HTTP
 * server acting as the sign server, and checks what each posts to Lua's handles. Each endpoint
 * returns one JSON body: /multi holds a multi_signature, /once a once_signature, and /other
 * neither. The activity is set up after the server starts, so SystemUtils and BizService are ready
 * when the tests call them.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cloud storage through SystemUtils, with the game's sign server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer signServer;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, read back below into base.
		signServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("/multi", "{\"multi_signature\":\"m-sign\"}");
		serve("/once", "{\"once_signature\":\"o-sign\"}");
		serve("/other", "{\"code\":0}");
		signServer.start();
		base = "http://127.0.0.1:" + signServer.getAddress().getPort();
		Robolectric.buildActivity(AppActivity.class).setup();
		Cocos2dxLuaJavaBridge.calls.clear();
	}

	private void serve(String path, String body) {
		signServer.createContext(path, exchange -> {
			// The body ends in a newline, yet the signs still come back as plain strings, as
			// signsAreNullWithoutTheirKey checks.
			byte[] bytes = (body + "\n").getBytes(StandardCharsets.UTF_8);
			// The exact byte length is sent, so the client receives a fixed-length body.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	@After
	public void stop() {
		signServer.stop(0);
	}

	private static Map.Entry<Integer, String> lastLua() {
		return Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1);
	}

	@Test
	public void uploadDownloadCreateFolderAndDelete() throws Exception {
		File local = folder.newFile("head.jpg");
		byte[] bytes = {1, 2, 3, 4, 5};
		Files.write(local.toPath(), bytes);

		// Upload asks /multi for a signature, then reports SUCCESS to its handle, 4.
		SystemUtils.upload(4, "/head/7.jpg", local.getPath(), base + "/multi");
		assertEquals(new SimpleEntry<>(4, "SUCCESS"), lastLua());

		File back = new File(folder.getRoot(), "back/7.jpg");
		// Download and delete report to their own handles; crateDir to the last one set.
		SystemUtils.download(5, "/head/7.jpg", back.getPath());
		assertEquals(new SimpleEntry<>(5, "SUCCESS"), lastLua());
		assertArrayEquals(bytes, Files.readAllBytes(back.toPath()));

		SystemUtils.crateDir("/head/old/", base + "/once");
		assertEquals(new SimpleEntry<>(5, "SUCCESS"), lastLua());

		SystemUtils.deleteFile(6, "/head/7.jpg", base + "/once");
		assertEquals(new SimpleEntry<>(6, "SUCCESS"), lastLua());
		// Four reports in all: the upload, the download, crateDir and the delete, one each.
		assertEquals(4, Cocos2dxLuaJavaBridge.calls.size());

		// The object is gone: its download reaches Lua as the failure message.
		SystemUtils.download(7, "/head/7.jpg", back.getPath());
		// The failed download reports its error message to handle 7 in place of SUCCESS.
		assertEquals(7, (int) lastLua().getKey());
		assertTrue(lastLua().getValue().contains("not found"));
	}

	@Test
	public void uploadWithoutSignServerReportsTheFailure() throws Exception {
		// The socket is opened and closed at once, leaving a port that nothing listens on, so the
		// sign request is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		File local = folder.newFile("head.jpg");
		SystemUtils.upload(4, "/head/8.jpg", local.getPath(), "http://127.0.0.1:" + closedPort + "/multi");
		// A failed sign request reports "request has no sign" to the upload's handle, and nothing
		// else reaches Lua.
		assertEquals(Arrays.asList(new SimpleEntry<>(4, "request has no sign")), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void signsAreNullWithoutTheirKey() {
		// getSign reads multi_signature and getSignOnce reads once_signature; a body without the
		// key gives null.
		assertEquals("m-sign", BizService.instance().getSign(base + "/multi"));
		assertNull(BizService.instance().getSign(base + "/other"));
		assertEquals("o-sign", BizService.instance().getSignOnce(base + "/once"));
		assertNull(BizService.instance().getSignOnce(base + "/other"));
	}
}
