package com.calbedor.dealers.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * Longest side, in pixels, of an image sent over wifi and over a mobile network.
	 */
	private static final int MAX_SIDE_WIFI = 1280;
	private static final int MAX_SIDE_MOBILE = 800;
	private static final int QUALITY_WIFI = 80;
	private static final int QUALITY_MOBILE = 60;

	/**
	 * Longest side, in dp, an image bubble is shown with.
	 */
	private static final int MAX_SHOW_DP = 120;

	/**
	 * Scales the image down so its longer side fits the limit (smaller on a mobile network) and
	 * writes it as a JPEG into dir.
	 */
	public static File getSmallImage(File dir, String srcPath, boolean isMobileNet) throws IOException {
		int max = isMobileNet ? MAX_SIDE_MOBILE : MAX_SIDE_WIFI;
		Bitmap bitmap = decode(srcPath, max);
		int[] size = fit(bitmap.getWidth(), bitmap.getHeight(), max);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size[0], size[1], true);
		return save(dir, scaled, isMobileNet ? QUALITY_MOBILE : QUALITY_WIFI);
	}

	/**
	 * A w x h thumbnail cut from the centre of the image, written as a JPEG into dir.
	 */
	public static File thumb(File dir, String srcPath, int w, int h) throws IOException {
		Bitmap bitmap = decode(srcPath, Math.max(w, h));
		return save(dir, ThumbnailUtils.extractThumbnail(bitmap, w, h), QUALITY_WIFI);
	}

	/**
	 * Display size in dp for an image of w x h: the longer side becomes MAX_SHOW_DP and the ratio is
	 * kept, e.g. 200 x 100 gives 120 x 60.
	 */
	public static int[] getMax(int w, int h) {
		if (w >= h) {
			return new int[] { MAX_SHOW_DP, h * MAX_SHOW_DP / w };
		}
		return new int[] { w * MAX_SHOW_DP / h, MAX_SHOW_DP };
	}

	/**
	 * w x h brought down, ratio kept, so the longer side is at most max; smaller images stay as
	 * they are.
	 */
	static int[] fit(int w, int h, int max) {
		int longer = Math.max(w, h);
		if (longer <= max) {
			return new int[] { w, h };
		}
		return new int[] { Math.max(1, w * max / longer), Math.max(1, h * max / longer) };
	}

	private static Bitmap decode(String srcPath, int max) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inSampleSize = BitmapUtil.getSampleSize(options.outWidth, options.outHeight, max);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			throw new IOException("not an image: " + srcPath);
		}
		return bitmap;
	}

	private static File save(File dir, Bitmap bitmap, int quality) throws IOException {
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		return file;
	}

}
