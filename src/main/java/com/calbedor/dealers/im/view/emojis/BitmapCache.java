/*
 * Decodes drawable resources into square bitmaps and keeps them in a map keyed by resource id
 * behind soft references, so the runtime may reclaim them when memory runs low and getBitmap
 * decodes again on demand. One shared instance is created lazily from the first context given;
 * contexts passed in later calls are ignored.
 */
package com.calbedor.dealers.im.view.emojis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calbedor.dealers.im.utils.SysUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache {

	// SoftReference 为软引用，当前内存不足时，会被回收
	public Map<Integer, SoftReference<Bitmap>> caches;

	private static BitmapCache instance;
	private Context context;
	private int faceSize;
	
	public static BitmapCache getInstance(Context context) {
		if(instance==null){
			synchronized (Object.class) {
				if(instance==null){
					instance = new BitmapCache(context);
				}
			}
		}
		return instance;
	}
	
	private BitmapCache(Context context) {
		this.context = context;
		caches = new HashMap<Integer, SoftReference<Bitmap>>();
		// Computed once by SysUtils.dip2px from 28 and used as both width and height for every
		// bitmap getBitmap produces.
		faceSize = SysUtils.dip2px(context, 28);
	}
	
	public Bitmap getBitmap(int resId) {
		Bitmap bitmap = null;
		// A key can still be present after its soft referent was cleared; then the bitmap is
		// decoded and scaled again and the map entry is replaced.
		if(caches.containsKey(resId)){
			bitmap = caches.get(resId).get();
			if(null!=bitmap){
				return bitmap;
			}
		}	
		bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		bitmap = Bitmap.createScaledBitmap(bitmap, faceSize, faceSize, true);
		caches.put(resId, new SoftReference<Bitmap>(bitmap));
		bitmap=caches.get(resId).get();
		return bitmap;
	}
}
