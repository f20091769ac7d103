package com.calbedor.dealers.im.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a URL into a folder on the shared thread pool and reports back on the main thread. The
 * file is named by the URL's MD5 (plus its extension), so a URL fetched before is served from disk.
 * A local file path is handed back as it is.
 */
public class FileDownLoader {

	public interface Callback {
		void onStarted(int loadcode);

		void onProgress(int loadcode, long length, long position);

		void onError(int loadcode);

		void onCompled(int loadcode, File file);
	}

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private Callback callback;
	private Handler handler = new Handler(Looper.getMainLooper());

	public FileDownLoader(Callback callback) {
		this.callback = callback;
	}

	public void loadFromUrl(final int loadcode, final File dir, final String url) {
		ThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				load(loadcode, dir, url);
			}
		});
	}

	private void load(final int loadcode, File dir, String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			File local = new File(url);
			if (local.isFile()) {
				compled(loadcode, local);
			} else {
				error(loadcode);
			}
			return;
		}
		File file = new File(dir, getFileName(url));
		if (file.isFile()) {
			compled(loadcode, file);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onStarted(loadcode);
			}
		});
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		// Written under a temporary name first, so a broken download never looks finished.
		File temp = new File(dir, file.getName() + ".tmp");
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			final long length = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			long position = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				position += len;
				final long current = position;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onProgress(loadcode, length, current);
					}
				});
			}
			out.close();
			out = null;
			if (!temp.renameTo(file)) {
				throw new IOException("cannot rename " + temp);
			}
			compled(loadcode, file);
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			error(loadcode);
		} finally {
			FileUtils.close(in);
			FileUtils.close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * MD5 of the URL plus the extension of its last path segment, e.g. ".../a/b.amr" gives
	 * "<md5>.amr".
	 */
	static String getFileName(String url) {
		String name = StringUtils.getMD5(url.getBytes());
		String path = url;
		int query = path.indexOf('?');
		if (query != -1) {
			path = path.substring(0, query);
		}
		String last = path.substring(path.lastIndexOf('/') + 1);
		int dot = last.lastIndexOf('.');
		if (dot != -1) {
			name += last.substring(dot);
		}
		return name;
	}

	private void compled(final int loadcode, final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCompled(loadcode, file);
			}
		});
	}

	private void error(final int loadcode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(loadcode);
			}
		});
	}

}
