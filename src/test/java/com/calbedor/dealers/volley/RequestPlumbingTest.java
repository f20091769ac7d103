/*
 * Runs the app's request classes against an in-process JDK HttpServer on a free loopback port,
 * checking both what goes over the wire and what reaches the listener. The server handler records
 * the method, headers and body, then answers with whatever send() last set. The test is itself the
 * listener of HttpRequest and PostFileRequest and stores the outcome in got or failed. Every
 * exchange follows one order: send() sets the reply and clears the last outcome, a request goes
 * out, and await() polls until a callback fires. parts() then splits a recorded multipart body for
 * inspection.
 */
package com.calbedor.dealers.volley;

import static org.junit.Assert.*;

import android.net.Uri;
import android.os.Bundle;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.more.entity.ModifyInfoParser;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.JsonParser;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.volley.utils.PostFileHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** The request plumbing against a loopback server: URL parameters, headers, bodies, the reply envelope. */
@RunWith(RobolectricTestRunner.class)
public class RequestPlumbingTest implements HttpRequest.RequestListener, PostFileRequest.RequestListener {

	private HttpServer server;
	private String base;
	/**
	 * Volatile because the server thread writes the request fields and the test thread reads them;
	 * the reply fields go the other way.
	 */
	private volatile String method, contentType, userAgent, reply;
	private volatile byte[] body;
	private volatile int status;
	private volatile boolean gzip;
	/**
	 * At most one of these is set per exchange; send() clears both.
	 */
	private volatile Response got;
	private volatile RequestError failed;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port; the backlog 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			method = ex.getRequestMethod();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			userAgent = ex.getRequestHeaders().getFirst("User-Agent");
			// The request body is read in full before any reply is written.
			body = ex.getRequestBody().readAllBytes();
			byte[] out = reply.getBytes("UTF-8");
			// String.valueOf turns a missing header into "null", so compression happens only when
			// the flag is set and the request accepts gzip.
			if (gzip && String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream zip = new GZIPOutputStream(zipped);
				zip.write(out);
				zip.close();
				out = zipped.toByteArray();
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			// The declared length is that of the bytes actually sent, compressed or not.
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void urlParametersAndEnvelope() throws Exception {
		Account account = new Account();
		account.setSid(7);
		account.setStoken("t k&1");
		account.setSphone("13800000000");
		account.setSpwd("p");
		account.setSname("n");
		account.setDname("d");
		account.setDshortname("d");
		account.setAddress("a");
		// The stored account is where UrlHelper reads the user id and token.
		AccountDB.getInstance().writeAccount(account);
		Uri logout = Uri.parse(UrlHelper.makeLogoutUrl());
		// The token's space and & come back intact, so the builder encodes query values.
		assertEquals("t k&1", logout.getQueryParameter("usertoken"));
		assertEquals("app.android", logout.getQueryParameter("_appid"));
		assertEquals("7", logout.getQueryParameter("userId"));
		Uri edit = Uri.parse(UrlHelper.makeEditCustomerUrl());
		assertEquals("t k&1", edit.getQueryParameter("usertoken"));
		// The edit URL carries the token but no _appid.
		assertNull(edit.getQueryParameter("_appid"));

		// Echoes what JsonParser hands to parseResult, so the test can check the return code and
		// the raw result JSON.
		JsonParser<String> echo = new JsonParser<String>() {
			@Override
			protected String parseResult(int returnCode, String resultJson) {
				return returnCode + ":" + resultJson;
			}
		};
		Response r = echo.parser("{\"returncode\":5,\"message\":\"m\",\"result\":{\"a\":1}}");
		assertEquals(5, r.getReturnCode());
		assertEquals("m", r.getMessage());
		assertEquals("5:{\"a\":1}", r.getResult());
		// A missing result key makes parser throw JSONException.
		try {
			echo.parser("{\"returncode\":0,\"message\":\"m\"}");
			fail("a reply without result must not parse");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void jsonPostCarriesHeadersAndBody() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cid", "5");
		params.put("note", "备注");
		HttpRequest request = new HttpRequest(MyApplication.getInstance(), this);
		// A non-zero return code such as -200 still reaches onRequestSucceed; the caller reads it
		// from the Response.
		send("{\"returncode\":-200,\"message\":\"登录失效\",\"result\":\"\"}", 200);
		request.doPostRequest(1, base + "post", params, NoResultParser.class);
		await();
		assertEquals("POST", method);
		assertTrue(contentType, contentType.startsWith("application/json"));
		String version = SystemHelper.getVersionName();
		assertFalse(version.isEmpty());
		// The JDK server reads the tabs of the header as spaces.
		assertEquals(Constants.USER_AGENT.replace('\t', ' '), userAgent);
		// The version name appears in the agent with a space on either side.
		assertTrue(userAgent.contains(" " + version + " "));
		JSONObject json = new JSONObject(new String(body, "UTF-8"));
		assertEquals("备注", json.getString("note"));
		assertEquals("5", json.getString("cid"));
		assertEquals(-200, got.getReturnCode());
		assertEquals("登录失效", got.getMessage());

		// A reply missing a key of the envelope reaches the caller as a network error.
		send("{\"returncode\":0,\"result\":\"\"}", 200);
		request.doGetRequest(2, base + "get", NoResultParser.class);
		await();
		assertEquals("GET", method);
		assertEquals(RequestError.NETWORK_ERROR, failed);

		// A server may compress its reply, as the request allows.
		gzip = true;
		send("{\"returncode\":0,\"message\":\"好\",\"result\":\"\"}", 200);
		request.doGetRequest(3, base + "zip", NoResultParser.class);
		await();
		// The reply is read correctly after decompression.
		assertEquals("好", got.getMessage());
	}

	@Test
	public void fileUploadsAreMultipart() throws Exception {
		File photo = new File(MyApplication.getInstance().getCacheDir(), "photo.jpg");
		// The content holds CR, LF and 0xff, so the part must pass through byte for byte.
		byte[] bytes = {1, 2, 13, 10, (byte) 0xff};
		FileOutputStream fos = new FileOutputStream(photo);
		fos.write(bytes);
		fos.close();
		Bundle params = new Bundle();
		params.putString("name", "张三");
		// A null value sends no part at all, so exactly 2 parts arrive.
		params.putString("cnotename", null);
		params.putSerializable("photo", photo);
		PostFileRequest request = new PostFileRequest(MyApplication.getInstance(), this);

		send("{\"returncode\":0,\"message\":\"ok\",\"result\":{\"list\":[\"http://img/x.jpg\"]}}", 200);
		request.doPostRequest(1, base + "edit", params, ModifyInfoParser.class);
		await();
		assertEquals("http://img/x.jpg", got.getResult());
		Map<String, byte[]> parts = parts();
		assertEquals("张三", new String(parts.get("name"), "UTF-8"));
		// A file part's key in parts() also carries its filename.
		assertTrue(Arrays.equals(bytes, parts.get("photo; filename=\"photo.jpg\"")));
		assertEquals(2, parts.size());

		// A reply its parser cannot read is a JSON error; an HTTP error status a network error.
		send("{\"returncode\":0,\"message\":\"\",\"result\":{}}", 200);
		request.doPostRequest(2, base + "edit", params, ModifyInfoParser.class);
		await();
		assertEquals(RequestError.JSON_ERROR, failed);
		send("{}", 500);
		request.doPostRequest(3, base + "edit", params, ModifyInfoParser.class);
		await();
		assertEquals(RequestError.NETWORK_ERROR, failed);

		// The blocking helper of the IM uploads sends the same form and hands back the raw reply.
		Bundle im = new Bundle();
		im.putString("imId", "13800000000");
		im.putSerializable("myfile", photo);
		send("{\"returncode\":0}", 200);
		// The raw reply bytes come back unparsed.
		assertEquals("{\"returncode\":0}", new String(PostFileHelper.postPart(base + "up", im), "UTF-8"));
		assertTrue(Arrays.equals(bytes, parts().get("myfile; filename=\"photo.jpg\"")));
		send("{}", 500);
		try {
			PostFileHelper.postPart(base + "up", im);
			fail("an error status must throw");
		} catch (Exception expected) {
		}
	}

	/** The last multipart body as name (with its filename, if any) to content. */
	private Map<String, byte[]> parts() throws Exception {
		// The boundary is everything after the 9 characters of "boundary=".
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
		assertTrue(contentType.startsWith("multipart/form-data;"));
		// ISO-8859-1 maps each byte to one char and back, so binary content survives the string
		// round trip.
		String text = new String(body, "ISO-8859-1");
		assertTrue(text.endsWith("--" + boundary + "--\r\n"));
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String[] pieces = text.split("--" + boundary);
		// The first piece comes before the first boundary and the last is the closing "--\r\n", so
		// both are skipped.
		for (int i = 1; i < pieces.length - 1; i++) {
			String piece = pieces[i];
			int split = piece.indexOf("\r\n\r\n");
			// Each piece starts with the CRLF after its boundary, hence substring(2); the first
			// header line is the Content-Disposition.
			String line = piece.substring(2, split).split("\r\n")[0];
			// Example: the header text after name=" reads photo"; filename="photo.jpg", and
			// dropping the first quote gives the key photo; filename="photo.jpg".
			String name = line.substring(line.indexOf("name=\"") + 6).replaceFirst("\"", "");
			// Content runs from after the blank line up to the CRLF that precedes the next
			// boundary.
			parts.put(name, piece.substring(split + 4, piece.length() - 2).getBytes("ISO-8859-1"));
		}
		return parts;
	}

	private void send(String replyText, int replyStatus) {
		reply = replyText;
		status = replyStatus;
		got = null;
		failed = null;
	}

	private void await() throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper, where the
		// callbacks are delivered.
		for (int i = 0; i < 500 && got == null && failed == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("no callback", got != null || failed != null);
	}

	@Override
	public void onRequestSucceed(int requestCode, Response response, Object... objs) {
		got = response;
	}

	@Override
	public void onRequestError(int requestCode, RequestError requestError, Object... objs) {
		failed = requestError;
	}
}
