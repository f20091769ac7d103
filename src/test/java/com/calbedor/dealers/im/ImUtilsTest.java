/*
 * Checks the chat helpers under Robolectric: conversation order and the list adapter's edit-mode
 * checks, emoji removal, relative time labels with cloned date formats, and file download against
 * a local HTTP server. The download test uses Result to collect the loader's callbacks. Its await
 * keeps running the main looper, where those callbacks are delivered, until a file or an error
 * arrives. Each test builds its own data, so none depends on another.
 */
package com.calbedor.dealers.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calbedor.dealers.im.adapter.ConversationAdapter;
import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.utils.ConversationComparator;
import com.calbedor.dealers.im.utils.DateFormats;
import com.calbedor.dealers.im.utils.EmojiFilter;
import com.calbedor.dealers.im.utils.FileDownLoader;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.utils.TimeUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules of the chat helpers: list order, emoji stripping, time labels, edit-mode checks, download.
 */
@RunWith(RobolectricTestRunner.class)
public class ImUtilsTest {

	/**
	 * With a null time the conversation gets no last message, so only its own time can order it.
	 */
	private static Conversation conversation(String jid, long convTime, Long time) {
		Conversation c = new Conversation();
		c.setFromJID(jid);
		c.setTime(convTime);
		if (time != null) {
			Chat chat = new Chat();
			chat.setTime(time);
			c.setLastMessage(chat);
		}
		return c;
	}

	@Test
	public void conversationsNewestFirstAndEditChecks() {
		// The times that count are a=100 (its message beats its own 900), none=150 (its own),
		// c=300 and b=200, so newest first gives c, b, none, a.
		List<Conversation> list = new ArrayList<Conversation>(Arrays.asList(conversation("a", 900, 100L),
				conversation("none", 150, null), conversation("c", 0, 300L), conversation("b", 0, 200L)));
		Collections.sort(list, new ConversationComparator());
		List<String> jids = new ArrayList<String>();
		for (Conversation c : list) {
			jids.add(c.getFromJID());
		}
		// the last message's time rules; without one, the conversation's own time
		assertEquals(Arrays.asList("c", "b", "none", "a"), jids);

		// An array so the anonymous listener can write to it; -1 shows the listener was never
		// called.
		final int[] count = { -1 };
		ConversationAdapter adapter = new ConversationAdapter(RuntimeEnvironment.getApplication(),
				new ConversationAdapter.Listener() {
					public void onCheck(int checkedCount) {
						count[0] = checkedCount;
					}
				});
		adapter.setData(list);
		adapter.switchEditModel();
		assertTrue(adapter.isEditModel());
		// Checking all rows reports 4, one for each conversation set on the adapter.
		adapter.allCheck();
		assertEquals(4, count[0]);
		adapter.disCheckOne(1); // a tap toggles one row
		assertEquals(3, count[0]);
		assertFalse(adapter.isCheck(1));
		adapter.disCheckOne(1);
		assertTrue(adapter.isCheck(1));
		adapter.switchEditModel(); // leaving edit mode drops the checks
		assertEquals(0, count[0]);
		assertFalse(adapter.isCheck(0));
	}

	@Test
	public void emojiAreStrippedAndPlainTextComesBackEqual() {
		// An emoji written as one surrogate pair is removed and the text around it is kept.
		assertEquals("ab", EmojiFilter.removeEmoji("a\uD83D\uDE00b"));
		// family: three emoji glued by zero width joiners
		assertEquals("家", EmojiFilter.removeEmoji("家\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67"));
		// Symbols, punctuation, a bracketed face code, spaces and digits all count as plain text
		// and are left as they are.
		String plain = "您好☆, [微笑] abc 123";
		Object same = EmojiFilter.removeEmoji(plain);
		assertTrue(same instanceof String);
		assertTrue(plain.equals(same)); // the watchers stop re-setting the text on equals
	}

	@Test
	public void chatTimeLabels() {
		// Each call returns its own instance, so changing one format's time zone leaves the other
		// on the default.
		SimpleDateFormat ymd = DateFormats.getClone("yyyy年MM月dd日 HH:mm");
		SimpleDateFormat other = DateFormats.getClone("yyyy年MM月dd日 HH:mm");
		assertNotSame(ymd, other);
		other.setTimeZone(TimeZone.getTimeZone("GMT+14")); // a clone's changes stay its own
		assertEquals(TimeZone.getDefault(), ymd.getTimeZone());

		long now = System.currentTimeMillis();
		// 30 s ago reads as just now, and 150 s ago reads as 2 minutes, so part minutes are
		// dropped.
		assertEquals("刚刚", TimeUtils.getTimeDes(now - 30000, ymd));
		assertEquals("2分钟前", TimeUtils.getTimeDes(now - 150000, ymd));
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 5);
		noon.add(Calendar.DAY_OF_MONTH, -1);
		// One and two calendar days back at 12:05 get the day word plus the time; seconds are left
		// from the current time.
		assertEquals("昨天12:05", TimeUtils.getTimeDes(noon.getTimeInMillis(), ymd));
		noon.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals("前天12:05", TimeUtils.getTimeDes(noon.getTimeInMillis(), ymd));
		// Setting the date keeps hour and minute, so an old date falls back to the full pattern
		// with 12:05.
		noon.set(2014, Calendar.MAY, 4);
		assertEquals("2014年05月04日 12:05", TimeUtils.getTimeDes(noon.getTimeInMillis(), ymd));
	}

	/** What a FileDownLoader reported, read on the main looper. */
	static class Result implements FileDownLoader.Callback {
		File file;
		int errors;
		long lastPosition;

		public void onStarted(int loadcode) {
		}

		public void onProgress(int loadcode, long length, long position) {
			lastPosition = position;
		}

		public void onError(int loadcode) {
			errors++;
		}

		public void onCompled(int loadcode, File file) {
			this.file = file;
		}

		void await() throws InterruptedException {
			// Up to 250 rounds of 20 ms, about 5 s, ending early on a file or an error; each round
			// idles the main looper so posted callbacks run.
			for (int i = 0; i < 250 && file == null && errors == 0; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	@Test
	public void downloadNamesByUrlCachesAndLeavesNothingOnError() throws Exception {
		final byte[] body = "AMR voice bytes".getBytes("UTF-8");
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port; the handler counts every request and serves the
		// body only for /voice/v1.amr, answering 404 with no body otherwise.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				hits.incrementAndGet();
				boolean found = ex.getRequestURI().getPath().equals("/voice/v1.amr");
				ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
				OutputStream out = ex.getResponseBody();
				if (found) {
					out.write(body);
				}
				out.close();
			}
		});
		server.start();
		File dir = Files.createTempDirectory("imdl").toFile();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/voice/v1.amr";
			Result r = new Result();
			new FileDownLoader(r).loadFromUrl(1, dir, url);
			r.await();
			// The saved file is named by the MD5 of the URL's bytes plus the URL's ".amr"
			// extension.
			assertEquals(StringUtils.getMD5(url.getBytes()) + ".amr", r.file.getName());
			assertArrayEquals(body, Files.readAllBytes(r.file.toPath()));
			// The last progress report equals the full body length.
			assertEquals(body.length, r.lastPosition);

			Result again = new Result(); // the same URL is served from disk
			new FileDownLoader(again).loadFromUrl(1, dir, url);
			again.await();
			assertEquals(r.file, again.file);
			// The hit count stays at 1, so the second load made no request.
			assertEquals(1, hits.get());

			Result missing = new Result();
			// Renaming the path turns the request into a 404, which must give exactly one error
			// and no file.
			new FileDownLoader(missing).loadFromUrl(2, dir, url.replace("v1", "gone"));
			missing.await();
			assertEquals(1, missing.errors);
			assertNull(missing.file);
			assertEquals(1, dir.list().length); // no partial file

			Result local = new Result(); // a local path (an image just sent) is handed back
			// A path that is already a local file comes back as that file, with no request to the
			// server.
			new FileDownLoader(local).loadFromUrl(3, dir, r.file.getAbsolutePath());
			local.await();
			assertEquals(r.file, local.file);
		} finally {
			// Stops the server with no delay, even when an assertion fails.
			server.stop(0);
		}
	}

}
