// Stands for the app's backend, which cannot be had: the REST API (api.dealerapp.example), the push
// registration service (push.dealerapp.example) on port 80, and the upload service
// (upload.example:84 and im.vendor.example:84, /openfireService/...) on port 84, which also serves
// the uploaded files back. The JVM's hosts file (stubs/hosts) points those names at 127.0.0.1.
// State lives in memory (Store) and every answer is computed from it.
//
// Seed (Backend.reset() restores it):
//   Dealers: 1 北京华通丰田4S店 (北京), 2 北京瑞达本田4S店 (北京), 3 上海浦东大众4S店 (上海).
//   Sales accounts, all with password 123456:
//     101 张三 13800000001, dealer 1 (templates: memo, SMS, welcome, common phrase)
//     102 李四 13800000002, dealer 1 (to forward to)
//     103 王五 13900000003, dealer 3
//   张三's customers: pending 1001 赵先生 (new, IM), 1002 钱女士 (new), 1003 孙先生 (contacted
//   before); contacts 1004 周女士 (note name 周姐, important, remark), 1005 吴先生, 1006 郑先生
//   (IM); recycle bin 1007 冯先生. 李四: pending 1008 陈女士.
//   Public orders of dealer 1: 5001 何先生, 5002 吕女士.
//   Notices: 1 系统升级通知, 2 新功能上线：购车码.
//   Purchase codes of dealer 1: A1B2C3D4E5 (周女士, unused), Z9Y8X7W6V5 (吴先生, used).
//   Start: version 1.0, IM and purchase-code rows on, freeze "10,3,48".
//
// Tests: Backend.start() (once per JVM, in-process), Backend.reset() (back to the seed),
// Backend.lastCode(phone) (last SMS verification code), Backend.lastPassword(phone) (password
// sent by GetPassword), Backend.setStart(version, force, info) (what the Start call reports); these
// reach the server through GET 127.0.0.1:84/_stub/ping, reset, code?phone=, password?phone=,
// start?version=&force=&info=. Start command: java -cp ... stubserver.Backend (runs until killed).
// Also Backend.offline(on) (the API drops every call unanswered) and Backend.addContacts(phone, n)
// (n more contacted customers): offline?on=1|0, contacts?phone=&n=. Backend.device(token) (the
// account a push device token is registered to): device?token=.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Backend {

	private static Backend sInstance;

	private Backend() {
	}

	/**
	 * Starts the servers once per JVM and returns them; later calls give the running one.
	 * Robolectric loads test classes once per sandbox, so this class may exist several times in
	 * one JVM: a server that already answers on the ports (from another sandbox, or started by
	 * main in another process) is used as it is. Tests reach it through the /_stub/ calls.
	 */
	public static synchronized Backend start() {
		if (sInstance == null) {
			if (!"stubserver".equals(control("ping"))) {
				new Server().listen();
			}
			sInstance = new Backend();
		}
		return sInstance;
	}

	/** Puts the state back to the seed. */
	public static void reset() {
		start();
		control("reset");
	}

	/** The last verification code issued for the phone, or null. */
	public static String lastCode(String phone) {
		start();
		return control("code?phone=" + encode(phone));
	}

	/** The last new password sent to the phone by GetPassword, or null. */
	public static String lastPassword(String phone) {
		start();
		return control("password?phone=" + encode(phone));
	}

	/** Sets the newest app version, its force flag (1 = forced) and its info text that Start reports. */
	public static void setStart(String version, int force, String info) {
		start();
		control("start?version=" + encode(version) + "&force=" + force + "&info=" + encode(info));
	}

	/** Test only: while on, every API call on port 80 is dropped unanswered, as if the backend could not be reached. */
	public static void offline(boolean on) {
		start();
		control("offline?on=" + (on ? 1 : 0));
	}

	/** Test only: gives the account n more customers, each contacted an hour ago. */
	public static void addContacts(String phone, int n) {
		start();
		control("contacts?phone=" + encode(phone) + "&n=" + n);
	}

	/** The account id a push device token is registered to, or null. */
	public static String device(String token) {
		start();
		return control("device?token=" + encode(token));
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stubserver.Backend listening on 127.0.0.1:80 and 127.0.0.1:84");
		Thread.currentThread().join();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET http://127.0.0.1:84/_stub/<command>: the answer text, null when empty or nothing answers. */
	private static String control(String command) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:84/_stub/" + command)
					.openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			if (c.getResponseCode() != 200) {
				return null;
			}
			String text = new String(Server.readAll(c.getInputStream()), "UTF-8");
			return text.length() == 0 ? null : text;
		} catch (IOException e) {
			return null;
		}
	}

	/** A request as the handlers see it: query, JSON body or form fields, uploaded files. */
	static final class Req {
		String path;
		Map<String, String> query = new HashMap<String, String>();
		JSONObject json;
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, Upload> files = new HashMap<String, Upload>();

		/** A parameter from the JSON body, the form or the query, in that order. */
		String p(String name) {
			if (json != null && json.containsKey(name)) {
				return json.getString(name);
			}
			if (fields.containsKey(name)) {
				return fields.get(name);
			}
			return query.get(name);
		}

		int i(String name) {
			String v = p(name);
			try {
				return v == null ? 0 : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		long l(String name) {
			String v = p(name);
			try {
				return v == null ? 0 : Long.parseLong(v.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static final class Upload {
		String fileName;
		byte[] data;
	}

	/** The envelope every API call answers with. */
	static byte[] envelope(int returncode, String message, Object result) {
		JSONObject o = new JSONObject(true);
		o.put("returncode", returncode);
		o.put("message", message);
		o.put("result", result == null ? "" : result);
		return utf8(JSON.toJSONString(o));
	}

	static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The two listening servers and the state they share. */
	static final class Server implements HttpHandler {
		private Store mStore = Store.seed();
		private volatile boolean mOffline;
		private final Api mApi = new Api(this);
		private final Files mFiles = new Files(this);

		Store store() {
			return mStore;
		}

		Files files() {
			return mFiles;
		}

		void listen() {
			try {
				ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "stubserver");
						t.setDaemon(true);
						return t;
					}
				});
				InetAddress lo = InetAddress.getByName("127.0.0.1");
				for (int port : new int[] { 80, 84 }) {
					HttpServer http = HttpServer.create(new InetSocketAddress(lo, port), 50);
					http.createContext("/", this);
					http.setExecutor(pool);
					http.start();
				}
			} catch (IOException e) {
				throw new IllegalStateException("stubserver cannot listen on 127.0.0.1:80/84", e);
			}
		}

		/** The test calls under /_stub/ on port 84. */
		private String control(Req req) {
			String command = req.path.substring("/_stub/".length());
			if (command.equals("ping")) {
				return "stubserver";
			}
			if (command.equals("reset")) {
				int nextFileId = mStore.nextFileId; // an upload's address is never handed out twice, as on a real server
				mStore = Store.seed();
				mStore.nextFileId = nextFileId;
				mOffline = false;
				return "";
			}
			if (command.equals("code")) {
				return mStore.smsCodes.get(req.query.get("phone"));
			}
			if (command.equals("password")) {
				return mStore.smsPasswords.get(req.query.get("phone"));
			}
			if (command.equals("start")) {
				mStore.appVersion = req.query.get("version");
				mStore.updateForce = req.i("force");
				mStore.updateInfo = req.query.get("info");
				return "";
			}
			if (command.equals("offline")) {
				mOffline = req.i("on") == 1;
				return "";
			}
			if (command.equals("contacts")) {
				mStore.addContacts(req.query.get("phone"), req.i("n"));
				return "";
			}
			if (command.equals("device")) {
				Integer uid = mStore.devices.get(req.query.get("token"));
				return uid == null ? null : String.valueOf(uid);
			}
			return null;
		}

		@Override
		public void handle(HttpExchange ex) throws IOException {
			if (mOffline && ex.getLocalAddress().getPort() == 80) {
				ex.close();
				return;
			}
			try {
				Req req = new Req();
				req.path = ex.getRequestURI().getPath();
				parseForm(ex.getRequestURI().getRawQuery(), req.query);
				byte[] body = readAll(ex.getRequestBody());
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data")) {
					Files.parseMultipart(type, body, req);
				} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					parseForm(new String(body, "UTF-8"), req.fields);
				} else if (body.length > 0) {
					String text = new String(body, "UTF-8").trim();
					if (text.startsWith("{")) {
						req.json = JSON.parseObject(text);
					}
				}
				byte[] reply;
				String replyType = "application/json; charset=utf-8";
				synchronized (this) {
					if (ex.getLocalAddress().getPort() == 84 && req.path.startsWith("/_stub/")) {
						String text = control(req);
						reply = utf8(text == null ? "" : text);
						replyType = "text/plain; charset=utf-8";
					} else if (ex.getLocalAddress().getPort() == 84) {
						Store.StoredFile f = mFiles.file(req);
						if (f != null) {
							reply = f.data;
							replyType = f.type;
						} else {
							reply = mFiles.call(req);
						}
					} else {
						reply = mApi.call(req);
					}
				}
				if (reply == null) {
					send(ex, 404, "text/plain", utf8("not found"));
				} else {
					send(ex, 200, replyType, reply);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", utf8(String.valueOf(e)));
			}
		}

		private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		private static void parseForm(String raw, Map<String, String> into) throws IOException {
			if (raw == null || raw.length() == 0) {
				return;
			}
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
	}
}
