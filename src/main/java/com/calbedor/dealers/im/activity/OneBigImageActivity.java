/*
 * Shows one image, named by the "image" intent extra, in a BigImageView with a back button and a
 * save button. Saving copies the view's imageFile into Config.getSaveDir() under a
 * millisecond-timestamp name, registers the copy with the media scanner, and reports the new path
 * or a failure in a toast.
 */
package com.calbedor.dealers.im.activity;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.utils.FileUtils;
import com.calbedor.dealers.im.view.BigImageView;
import com.calbedor.framework.R;

import java.io.File;

public class OneBigImageActivity extends Activity implements View.OnClickListener {

	private BigImageView bigImageView;
	private TextView tvsave,titleTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_one_big_image);
		bigImageView = (BigImageView) findViewById(R.id.ivimg);
		// Without the extra, nothing is loaded into the view.
		String url = getIntent().getStringExtra("image");
		if (url != null) {
			bigImageView.load(url);
		}

		View btleft=findViewById(R.id.title_left_back_rl);
		btleft.setVisibility(View.VISIBLE);
		btleft.setOnClickListener(this);
		
		tvsave=(TextView)findViewById(R.id.title_right_btn);
		tvsave.setText("保存");
		tvsave.setTextColor(this.getResources().getColor(R.color.blue_txt));
		// Padding is given in raw pixels, not dp.
		tvsave.setPadding(20,0, 20, 0);
		tvsave.setVisibility(View.VISIBLE);
		tvsave.setOnClickListener(this);
		
		titleTv= (TextView)findViewById(R.id.title_text_tv);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_back_rl:
				finish();
			break;
		case R.id.title_right_btn:
			 // Any Exception from the copy or the media scan shows the failure toast; an Error
			 // is only printed and shows no toast.
			 try {
				 File src = bigImageView.imageFile;
				 String newFilePath=saveFile(src);
				 Toast.makeText(this, "图片成功保存于:"+newFilePath,Toast.LENGTH_LONG).show();
			 } catch (Exception e) {
				 Toast.makeText(this, "图片保存失败，请稍后重试",Toast.LENGTH_LONG).show();
			 }catch (Error e) {
				 e.printStackTrace();
			 }
			break;
		default:
			break;
		}
	}
	
	
	private String saveFile(File src){
		File dir=Config.getSaveDir();
		// The copy is named by the current time in milliseconds, so repeated saves of one image
		// don't overwrite each other unless two fall in the same millisecond.
		String filename=System.currentTimeMillis() + ".jpg";
		 File newFile = FileUtils.copyFile(dir, src, filename);
		 String filepath=newFile.getAbsolutePath();
		 // Scanning the new path makes the copy visible to gallery apps.
		 MediaScannerConnection.scanFile(this, new String[] { filepath }, null, null);
		 return filepath;
	}
	
}
