/*
 * Process-wide LRU bitmap cache whose size is counted in bytes. getInstance() creates it lazily
 * with a budget of one tenth of the maximum heap.
 */
package com.calbedor.dealers.entity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

@SuppressLint("NewApi")
public class ImageCacheEntity extends LruCache<String, Bitmap> {

	private static ImageCacheEntity myImageCacheEntity;

	/**
	 * Example: a 268435456-byte maximum heap gives a budget of 26843545 bytes.
	 */
	private static int mCacheSize = (int) Runtime.getRuntime().maxMemory() / 10;// 取apk运行时最大可用内存的1/10作为缓存大小

	public synchronized static ImageCacheEntity getInstance() {
		if (myImageCacheEntity == null) {
			myImageCacheEntity = new ImageCacheEntity(mCacheSize);

		}
		return myImageCacheEntity;
	}

	@SuppressWarnings("deprecation")
	private ImageCacheEntity(int maxSize) {
		super(maxSize);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry is kept rather than replaced. A null bitmap is skipped, since
		// LruCache.put rejects null values.
		if (getBitmapFromMemCache(key) == null) {
			if (bitmap != null)
				put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return get(key);
	}

	@Override
	protected int sizeOf(String key, Bitmap data) {
		// Cost of each bitmap in bytes, matching the byte budget passed to the constructor.
		return data.getRowBytes() * data.getHeight();
	}
}
