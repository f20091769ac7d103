package com.calbedor.dealers.im.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * The file behind a picker result: a file:// Uri directly, otherwise the MediaStore data
	 * column. Null when neither gives a path.
	 */
	public static File getPhoto(Context context, Intent data) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path == null ? null : new File(path);
	}

	/**
	 * Copies src into dir under its own name.
	 */
	public static File copyFile(File dir, File src) {
		return copyFile(dir, src, src.getName());
	}

	/**
	 * Copies src to dir/newName, replacing a file of that name. Null if the copy fails.
	 */
	public static File copyFile(File dir, File src, String newName) {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File dest = new File(dir, newName);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			copy(in, out);
			return dest;
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
			return null;
		} finally {
			close(in);
			close(out);
		}
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
