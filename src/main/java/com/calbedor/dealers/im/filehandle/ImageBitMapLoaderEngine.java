/*
 * Delivers a Bitmap for an image URL or local path to a Listener. load first checks a static cache
 * of soft references keyed by the string's hash. A local path under external storage is decoded
 * directly, and anything else is downloaded into filedir first. createBitmap decodes on the thread
 * pool, caches the result and posts it through a Handler, so imageLoaded runs on the Handler's
 * thread. A null URL or a download error reports null directly instead.
 */
package com.calbedor.dealers.im.filehandle;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.calbedor.dealers.im.utils.BitmapUtil;
import com.calbedor.dealers.im.utils.FileDownLoader;
import com.calbedor.dealers.im.utils.ThreadPool;
import com.calbedor.dealers.util.Logger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageBitMapLoaderEngine {
	
	public interface Listener {
		void imageLoaded(Bitmap bitMap);
	}
	
	// Written by pool threads and read on the main thread
	private static final Map<Integer,SoftReference<Bitmap>>  bitmaps = Collections.synchronizedMap(new WeakHashMap<Integer,SoftReference<Bitmap>>());
	private Listener listener ;
	private Handler handler ;
	private FileDownLoader fileDownloader ;
	private File filedir ;
	
	public ImageBitMapLoaderEngine(final File filedir,final Listener imageCallBack){
		this.listener = imageCallBack;
		this.filedir = filedir;
		fileDownloader = new FileDownLoader(new FileDownLoader.Callback() {
			
			@Override
			public void onStarted(int loadcode) {
				
			}
			
			@Override
			public void onProgress(int loadcode, long length, long position) {
				
			}
			
			@Override
			public void onError(int loadcode) {
				Logger.i(ImageBitMapLoaderEngine.class, "error");
				// Download failure calls the listener on the downloader's callback thread, not
				// through the handler.
				imageCallBack.imageLoaded(null);
			}
			@Override
			public void onCompled(int loadcode, File file) {
				ImageBitMapLoaderEngine.this.createBitmap(loadcode, file);
			}
		});
		// A Handler created with no arguments binds to the constructing thread's looper, so
		// successful results arrive on that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				ImageBitMapLoaderEngine.this.listener.imageLoaded((Bitmap) msg.obj);
				super.handleMessage(msg);
			}
		};
	}
	
	public void load(final String imageUrl){
		if(imageUrl == null) {
			Logger.i(this, "load():" + imageUrl);
			listener.imageLoaded(null);
			return;
		}
		// The hash serves as both cache key and download load code, so createBitmap stores the
		// result under the key that load looks up.
		int key = imageUrl.hashCode();
		SoftReference<Bitmap> cached = bitmaps.get(key);
		if(cached != null){
			Bitmap bitMap = cached.get();
			// A soft reference cleared by the collector, or a recycled bitmap, counts as a miss
			// and is loaded again.
			if(bitMap != null && ! bitMap.isRecycled()){
				listener.imageLoaded(bitMap);
				return;
			}
		}
		// Strings starting with the external storage root are treated as local files and decoded
		// without a download.
		if(imageUrl.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())){
			Logger.i(this, "startWith environment:" + imageUrl);
			createBitmap(key, new File(imageUrl));
		}else{
			fileDownloader.loadFromUrl(key, filedir, imageUrl);
		}
	}
	
	private void createBitmap(final int loadcode,final File file){
		ThreadPool.getInstance().submit(new Runnable() {
			@Override
			public void run() {
				Bitmap newBitmap = BitmapUtil.createBitmap(file.getAbsolutePath());
				bitmaps.put(loadcode, new SoftReference<Bitmap>(newBitmap));
				handler.obtainMessage(0, newBitmap).sendToTarget();
			}
		});
	}
}
