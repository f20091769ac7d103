/*
 * Shows a remote image in a gesture image view, painting a download progress effect over its
 * placeholder background until the file arrives. load hands the url to a FileDownLoader created in
 * init. Its progress callbacks turn on porterduffMode and feed setProgress. Its completion
 * callback decodes the file, turns porterduffMode off and passes the bitmap to setImageBitmap.
 * While porterduffMode is on, onDraw paints bitmapBg and a one-row foreground bitmap itself
 * instead of calling the superclass, and onLayout refreshes bitmapBg, width and height from the
 * current background.
 */
package com.calbedor.dealers.im.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.utils.BitmapUtil;
import com.calbedor.dealers.im.utils.FileDownLoader;
import com.calbedor.dealers.util.Logger;
import com.calbedor.framework.R;
import com.polites.android.GestureImageView;

import java.io.File;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class BigImageView extends GestureImageView{

	
	/**
	 * Colour of the foreground row that onDraw lays over the background while loading.
	 */
	public static final int FOREGROUND_COLOR = 0xff333333;
	public static final int TEXT_COLOR = 0x77ff0000;

	/**
	 * Height in pixels of the foreground bitmap. onDraw draws it as one line, or stretches it over
	 * the unloaded part when the background is a nine-patch.
	 */
	public static final int FG_HEIGHT = 1;
	public static final int FONT_SIZE = 30;
	
	private Paint paint;
	private Bitmap bitmapFg;
	private Bitmap bitmapBg;
	
	/**
	 * The decoded downloaded image, kept so onDetachedFromWindow can recycle it; bitmapBg may
	 * instead hold a background bitmap.
	 */
	private Bitmap bitmap;
	
	public Drawable mBackgroundDrawable;
	
	/**
	 * Fraction of the download received, used by onDraw to place the foreground.
	 */
	private float progress;
	private boolean porterduffMode = true;
	
	public File imageFile;
	
	
	/**
	 * Size of bitmapBg, taken in setImageBitmap and onLayout and used by onDraw for centring.
	 */
	private int width;
	private int height;
	
	/**
	 * Intrinsic size of a nine-patch background, which onDraw uses in place of width and height.
	 */
	private int mNineWidth;
	private int mNineHeight;
	
	/**
	 * ninepatch默认不支持porterduff模式
	 */
	private boolean mIsNinePatch = false;
	
	public BigImageView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public BigImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext =context;
		init();
	}

	public BigImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private Context mContext;
	private void init() {
		
		try {
			 // On API levels above 10 the view is switched to a software layer, so the PorterDuff
			 // modes used in onDraw are drawn in software. setLayerType is looked up by name, and
			 // any failure is caught and ignored.
			 if (Build.VERSION.SDK_INT > 10) {

                 Class<?> class1 = Class.forName("android.widget.FrameLayout");

                 Method method = class1.getMethod("setLayerType", Integer.TYPE, Paint.class);

                 method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);

             }

		} catch (Exception ex) {

			ex.toString();

		}
		
		paint = new Paint();
		paint.setFilterBitmap(false);
		paint.setAntiAlias(true);
		
		setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_big_img));
		
		// The load code passed back to each callback is the url's hashCode from load.
		filedownloader = new FileDownLoader(new FileDownLoader.Callback(){

			@Override
			public void onStarted(int loadcode) {
				
			}

			@Override
			public void onProgress(int loadcode, long length, long position) {
				// Progress is a plain ratio: 300 of 1200 bytes gives 0.25.
				porterduffMode = true;
				setProgress(position*1f/length);
			}

			@Override
			public void onError(int loadcode) {
				Logger.i("BigImageView","onError");
			}

			@Override
			public void onCompled(int loadcode, File file) {
				Logger.i("BigImageView","onCompled:"+file.getAbsolutePath());
				imageFile = file;
				Logger.i("BigImageView","create Bitmap:"+loadcode);
				Bitmap bitmap = BitmapUtil.createBitmap(file.getAbsolutePath());
				Logger.i("BigImageView","bitmap:"+bitmap);
				
				// This is set before the null check, so a file that fails to decode still ends the
				// progress drawing, and onDraw falls back to the superclass.
				porterduffMode = false;
				if(bitmap != null){
					setImageBitmap(bitmap);
					BigImageView.this.bitmap = bitmap;
					invalidate();
				}
				
				
				
			}
		
		});
		
		
	}


	
	@Override
	
	public void setImageBitmap(Bitmap bm) {
		// Replaces bitmapBg with the shown image and rebuilds the foreground row at its width. The
		// background is then removed, so a later onLayout finds none and turns porterduffMode off.
		bitmapBg = bm;
		width = bitmapBg.getWidth();
		height = bitmapBg.getHeight();
		
		bitmapFg = createForegroundBitmap(width);
		
		setBackgroundDrawable(null);
		super.setImageBitmap(bm);
		invalidate();
	}

	private FileDownLoader filedownloader;
	public void load(String url) {
		Logger.i(BigImageView.class,"load:"+url);
		if(url != null){
			// The file is saved under the configured original-image directory. A null url is
			// ignored.
			filedownloader.loadFromUrl(url.hashCode(),Config.getDir(Config.Dir.imImageReciveOriginalDir), url);
		}
	}

	
	
	@Override
	protected void onDetachedFromWindow() {
		// Only the nine-patch copy is this view's own (onLayout makes it again if the view comes
		// back): the placeholder's bitmap belongs to the resources, shared by every view showing it,
		// and after onCompled bitmapBg is the shown image, handled below.
		if(mIsNinePatch && bitmapBg != bitmap && bitmapBg != null && !bitmapBg.isRecycled()){
			bitmapBg.recycle();
			bitmapBg = null;
		}
		
		if(bitmapFg != null && !bitmapFg.isRecycled()){
			bitmapFg.recycle();
			bitmapFg = null;
		}
		
		// The shown image is drawn again if the view comes back, so it is recycled only once its
		// screen ends.
		if(bitmap != null && mContext instanceof Activity && ((Activity) mContext).isFinishing()){
			bitmap.recycle();
			bitmap = null;
		}
		
		super.onDetachedFromWindow();
	}



	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A bitmap background is used directly. A nine-patch gets a new bitmap of the view's size,
		// and its intrinsic size is kept for centring in onDraw. With no background there is
		// nothing to draw behind the progress, so porterduffMode is switched off.
		Drawable drawable = getBackground();
		if(drawable != null){
			if(drawable instanceof BitmapDrawable){
				bitmapBg = ((BitmapDrawable)drawable).getBitmap();
			}else if(drawable instanceof NinePatchDrawable){
				//porterduff的临时解决办法
				mIsNinePatch = true;
				bitmapBg = Bitmap.createBitmap(getWidth(), getHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
				mNineWidth = drawable.getIntrinsicWidth();
				mNineHeight = drawable.getIntrinsicHeight();
			}
			width = bitmapBg.getWidth();
			height = bitmapBg.getHeight();
			bitmapFg = createForegroundBitmap(width);
		}
		else {
			porterduffMode = false;
		}
	}


	/**
	 * 创建前景
	 */
	private Bitmap createForegroundBitmap(int w) {
		
		// The bitmap is w pixels wide and FG_HEIGHT rows tall, filled entirely with
		// FOREGROUND_COLOR.
		Bitmap bm = Bitmap.createBitmap(w, FG_HEIGHT, Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(FOREGROUND_COLOR);
		c.drawRect(0, 0, w, FG_HEIGHT, p);
		
		return bm;
	}

	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		if(porterduffMode){
			int w = width;
			int h = height;
			int tmpW =0;
			int tmpH =0; 
			if(mIsNinePatch){
				w = mNineWidth;
				h = mNineHeight;
			}
				
			// Centres the picture in the view: a 200-pixel-wide image in a 400-pixel view starts
			// at x = 100.
			tmpW = (getWidth() - w)/2;
			tmpH = (getHeight() - h)/2;
			
			// The background is drawn with no transfer mode, because the mode is cleared at the
			// end of every pass.
			canvas.drawBitmap(bitmapBg, tmpW, tmpH, paint);
			
			// SRC_ATOP keeps the foreground only where the background already has pixels. Below
			// API 11, DARKEN is used instead.
			if(Build.VERSION.SDK_INT > 10){
				
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
			
			}else{
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
			}
			
			// tH counts the rows not yet loaded: with h = 100 and progress 0.3, tH = 70. A
			// nine-patch gets the foreground stretched over its top 70 rows, and any other
			// background gets the single row drawn 70 rows down.
			int tH = h - ((int) (progress * h));
			
			if(mIsNinePatch){
				Rect dst = new Rect();
				dst.left = tmpW;
				dst.top = tmpH;
				dst.right = tmpW + w;
				dst.bottom = tmpH + tH;
				canvas.drawBitmap(bitmapFg, null, dst, paint);
			}else{
				canvas.drawBitmap(bitmapFg, tmpW, tmpH+tH, paint);
			}
			
			
			// Clearing the mode keeps the next background draw plain.
			paint.setXfermode(null);
			int oriColor = paint.getColor();
			paint.setColor(oriColor);
			
		}
		else {
			super.onDraw(canvas);
		}
	}
	

	
	
	public void setProgress(float progress){
		// Calls made while porterduffMode is off are dropped. The download callback turns the mode
		// on before each of its calls.
		if(porterduffMode){
			this.progress = progress;
			invalidate();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Keeps the inflated background in the public mBackgroundDrawable before setImageBitmap
		// can clear it.
		mBackgroundDrawable = getBackground();
	}
}
