package com.calbedor.dealers.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Longest side, in pixels, a decoded bitmap is brought down to (by powers of two).
	 */
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes an image file, subsampled so that neither side is much above MAX_SIDE. Null when the
	 * file is missing, is no image, or memory runs out.
	 */
	public static Bitmap createBitmap(String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, MAX_SIDE);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The largest power of two that keeps the longer side at or above max, e.g. 3000 x 2000 with
	 * max 1280 gives 2.
	 */
	static int getSampleSize(int width, int height, int max) {
		int longer = Math.max(width, height);
		int sample = 1;
		while (longer / (sample * 2) >= max) {
			sample *= 2;
		}
		return sample;
	}

}
