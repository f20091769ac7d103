package com.calbedor.dealers.volley.utils;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data 上传
 */
public class PostFileHelper {

	private static final String CRLF = "\r\n";

	public static String makeBoundary() {
		return "----dealer" + System.currentTimeMillis();
	}

	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Writes every entry of the bundle as one part: a File as a file part (its name as the
	 * filename), anything else as a text field in UTF-8. Null entries are left out.
	 */
	public static void writeParts(OutputStream out, Bundle bundle, String boundary)
			throws IOException {
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value == null) {
				continue;
			}
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append(CRLF);
			if (value instanceof File) {
				File file = (File) value;
				head.append("Content-Disposition: form-data; name=\"").append(key)
						.append("\"; filename=\"").append(file.getName()).append("\"").append(CRLF);
				head.append("Content-Type: application/octet-stream").append(CRLF).append(CRLF);
				out.write(head.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				head.append("Content-Disposition: form-data; name=\"").append(key).append("\"")
						.append(CRLF).append(CRLF);
				head.append(value.toString());
				out.write(head.toString().getBytes("UTF-8"));
			}
			out.write(CRLF.getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
	}

	/**
	 * Posts the bundle as multipart/form-data and returns the reply body. Blocks, so it is called
	 * off the main thread. A status other than 200 throws.
	 */
	public static byte[] postPart(String url, Bundle bundle) throws Exception {
		String boundary = makeBoundary();
		// Built in memory first so the request carries a Content-Length.
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		writeParts(form, bundle, boundary);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", getContentType(boundary));
			conn.setFixedLengthStreamingMode(form.size());
			OutputStream out = conn.getOutputStream();
			try {
				form.writeTo(out);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed, status " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
