/*
 * Shows an image fetched from a URL, trying a shared in-memory cache, then a file on the SD card
 * recorded in ImageDb, and only then a download on a shared thread pool. A download is written to
 * a file in Constants.APP_PATH_IMG and its file name is recorded in ImageDb before the file is
 * decoded. Decoding happens only while the view's tag equals the URL, so callers must set the tag
 * to the URL first. Bitmaps reach the view through mHandler, and onBegin can delay or cancel
 * loading through mIsShownImg.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.ImageDb;
import com.calbedor.dealers.entity.ImageCacheEntity;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteImageView extends ImageView implements IImageDoLoadListener{
	protected boolean	mIsShownImg			= true;

	private static int	MAX_THREAD_COUNT	= 15;
	
	/**
	 * One fixed pool of 15 threads is shared by every instance, so downloads and decodes from all
	 * views queue together.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
	
	public Drawable mBackgroundDrawable;
	
	private boolean mIsRound = false;
	
	public void setIsRound(boolean isRound) {
		mIsRound = isRound;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Keeps the inflated background as the placeholder that setImageUrl shows again before
		// each load.
		mBackgroundDrawable = getBackground();
	}

	public RemoteImageView(Context context) {
		super(context);
		mContext = context;
	}
	
	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	private String mUrl = ""; // 设控件对应的url
	
	public void setImageUrl(final String urlstr) {
		if(urlstr != null && !urlstr.equals("")){
			mUrl = urlstr;
			if (mBackgroundDrawable != null)
				setBackgroundDrawable(mBackgroundDrawable);
			// A cached bitmap is used only when the tag already equals the URL; otherwise the load
			// path runs, and createBitmap then does nothing unless the tag matches.
			if(ImageCacheEntity.getInstance().getBitmapFromMemCache(urlstr) == null || !urlstr.equals(this.getTag())){
				if (!isExit(urlstr)){
					loadImg(urlstr);
				}
				else{
					threadPool.submit(new Runnable() {
						@Override
						public void run() {
							createBitmap(urlstr);
						}
					});
				}
			}
			else 
				setImageBitmap(ImageCacheEntity.getInstance()
						.getBitmapFromMemCache(urlstr));
		}
	}
	
	/**
	 * Stores the URL without starting a load, which happens when onBegin posts BEGIN_LOAD_IMG; an
	 * empty string clears the image, and urlstr must not be null.
	 */
	public void setImageUrlByHander(final String urlstr) {
		if(urlstr.equals(""))
			setImageBitmap(null);
		else {
			mUrl = urlstr;
			if (mBackgroundDrawable != null)
				setBackgroundDrawable(mBackgroundDrawable);
		}
	}

	private static final int	BEGIN_LOAD_IMG		= 1;
	private static final int	FILL_IMG			= 2;
	private static final int	HAVE_NOT_SPACE		= 3;

	private Context mContext;
	
	/**
	 * Built without a Looper argument, so it runs on the thread that constructed the view, letting
	 * worker threads hand bitmaps and toasts to it.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN_LOAD_IMG:
				setImageUrl(mUrl);
				break;
			case FILL_IMG:
				setImageBitmap((Bitmap) msg.obj);
				break;
			case HAVE_NOT_SPACE:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.sdcardnospace),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
	    }
	};
	
	@Override
	public void onBegin(boolean IsShownImg) {
		mIsShownImg = IsShownImg;
		
		// Dropping the pending message collapses rapid calls into one load 300 ms after the last
		// call with true; a call with false cancels it.
		if(mHandler.hasMessages(BEGIN_LOAD_IMG))
			mHandler.removeMessages(BEGIN_LOAD_IMG);
		
		if(IsShownImg)
			mHandler.sendEmptyMessageDelayed(BEGIN_LOAD_IMG, 300);
	}
	
	protected void loadImg(String taskUrl) {
		final String tempUrl = taskUrl;
		threadPool.submit(new Runnable() {
			@Override
			public void run() {
				// Read when the task starts, not when it was submitted, so onBegin(false) also
				// stops queued downloads.
				if(!mIsShownImg) return;
				
				//如果没有空间，则显示sd卡空间不足提示
				if(!SystemHelper.sdCardHaveSpace()){
					mHandler.sendEmptyMessage(HAVE_NOT_SPACE);
					return;
				}
				InputStream ins = null;
				FileOutputStream fos = null;
				// Uses the URL's hash and its last path segment with .jpg changed to .tmp and .png
				// to .pngtmp. For example, ".../12/car.jpg" becomes "<hash>_car.tmp", so URLs with
				// the same last segment keep their own files.
				String filename = Integer.toHexString(tempUrl.hashCode()) + "_" + tempUrl.substring(tempUrl.lastIndexOf('/') + 1).replace(".jpg", ".tmp").replace(".png", ".pngtmp");
				try {
					File dir = new File(Constants.APP_PATH_IMG);
					if (!dir.isDirectory()) 
						dir.mkdirs();
					// The file is opened before the request, but ImageDb gets the entry only after
					// the whole body is copied, so a failed download records nothing.
					fos = new FileOutputStream(new File(dir,filename));
					URL imageUrl = new URL(tempUrl);
					HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
					con.setRequestProperty("Referer", "http://www.cardealer.example/china");
					con.setDoInput(true);
					con.connect();
					ins = con.getInputStream();

					int read;
					byte[] buf = new byte[256];
					while ((read = ins.read(buf)) != -1) 
			    		fos.write(buf, 0, read);
			    	ImageDb.getInstance().add(tempUrl, filename);
			    	
				} catch (Exception e) {
					Log.e(this.getClass().getName(),"Couldn't load bitmap from url: " + tempUrl + " e = " + e);
				}
				finally{
					if(ins != null) try {
						ins.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(fos != null) try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs even after a failed download; with no ImageDb record, createBitmap shows
				// nothing.
				createBitmap(tempUrl);
			}
		});
		
	}

	private void createBitmap(String taskUrl) {
		// The tag is checked again after decoding because it may change while the bitmap is being
		// decoded.
		if(taskUrl.equals(this.getTag())){
			String imgname = ImageDb.getInstance().search(taskUrl);
			if(!imgname.equals("")){
				Bitmap bitmap = getBitmap(taskUrl,imgname);
				if (bitmap != null) {
					ImageCacheEntity.getInstance().addBitmapToMemoryCache(taskUrl,bitmap);
					if(taskUrl.equals(this.getTag()))
						mHandler.sendMessage(mHandler.obtainMessage(FILL_IMG, bitmap));
				}
			}
		}
	}

	//从缓存目录读取图片文件
	private Bitmap getBitmap(String url,String imgname) {
		Bitmap bitmap = null;
		// Catching Throwable turns any decode error, including running out of memory, into a null
		// result.
		try {
			bitmap = BitmapFactory.decodeFile(Constants.APP_PATH_IMG
					+ File.separator + imgname);
		}catch (Throwable t) {
			t.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		mBackgroundDrawable = background;
		super.setImageDrawable(background);
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Copies into ARGB_8888 with 12 px corners. SRC_IN keeps bitmap pixels only inside the
		// rounded rect. A null bm clears the image, round or not.
		if(mIsRound && bm != null){
			Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);  
	        Canvas canvas = new Canvas(output);  
	        final int color = 0xff424242;  
	        final Paint paint = new Paint();  
	        final Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());  
	        final RectF rectF = new RectF(rect);  
	        final float roundPx = 12;  
	        paint.setAntiAlias(true);  
	        canvas.drawARGB(0, 0, 0, 0);  
	              
	        paint.setColor(color);  
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	        canvas.drawBitmap(bm, rect, rect, paint);  
			super.setImageBitmap(output);
		}else{
			super.setImageBitmap(bm);
		}
	}

	/**
	 * True only when ImageDb has a name for the URL and that file exists with a nonzero length.
	 */
	private boolean isExit(String imgUrl) {
		String imgname = ImageDb.getInstance().search(imgUrl);
		if(!imgname.equals("")){
			File file = new File(Constants.APP_PATH_IMG + "/" + imgname);
			if (file.isFile() && file.length() > 0) return true;
		}
		return false;
	}
}
