/*
 * Lets the signed-in saler edit name, sex and profile photo, then posts the changes to the server.
 * The current values come from AccountDB. Tapping the photo row offers gallery or camera, and
 * either result goes through the system crop activity; a finished crop is written to temp.jpg and
 * sets isCropSucceed. Save posts the sex, the name and, only when isCropSucceed is true, that file
 * through a PostFileRequest whose listener forwards to this activity's callbacks. On return code 0
 * the returned photo URL, name and sex are written back to AccountDB, and the activity finishes
 * with RESULT_OK.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.more.entity.ModifyInfoParser;
import com.calbedor.dealers.util.AppHelper;
import com.calbedor.dealers.volley.PostFileRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.MakePictureDialog;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.dealers.widget.SexDialog;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

import java.io.File;
import java.io.FileOutputStream;

public class ModifyActivity extends BaseActivity
{
	private View btback;
	private TextView tvsave;
	private RelativeLayout iconlayout;
	private RelativeLayout sexlayout;
	private RemoteImageView ivheader;
	private EditText etname;
	private TextView tvsex;
	
	private Account mAccount;
	
	/**
	 * Created in onCreate; its listener sends both outcomes to this activity's onRequestSucceed
	 * and onRequestError, so all result handling sits in those two methods.
	 */
	private PostFileRequest fileRequest = null;
    private final int EDIT_INFO_REQUEST = 500;
	
	/**
	 * True only after a crop result was saved to temp.jpg; each new gallery or camera pick resets
	 * it, so only a crop finished after the latest pick is uploaded.
	 */
	private boolean isCropSucceed;
	/**
	 * Request codes that onActivityResult tells apart; they only need to differ from each other.
	 */
	private static final int TakePhoto = 0xaabb;
	private static final int PickPhoto = 0xaacc;
	private static final int CROP = 0xEEFF;
	
	private WaitingDialog loadingDialog;
	
	/**
	 * One shared file, temp.jpg in Constants.APP_PATH_IMG: the camera writes to it, the crop
	 * result is saved to it, and save uploads it.
	 */
	private Uri takephotoUri = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		// The image directory is created before the Uri is built, so the camera and the crop have
		// a folder to write into.
		File dir = new File(Constants.APP_PATH_IMG);
		if (!dir.isDirectory())
		{
			dir.mkdirs();
		}

		takephotoUri = Uri.fromFile(new File(dir,
						"temp.jpg"));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_modify_activity);
		
		fileRequest = new PostFileRequest(this, new PostFileRequest.RequestListener(){

			@Override
			public void onRequestSucceed(int requestCode, Response response,
					Object... objs)
			{
				ModifyActivity.this.onRequestSucceed(requestCode, response, objs);
			}

			@Override
			public void onRequestError(int requestCode, RequestError error,
					Object... objs)
			{
				// A transport error carries no server return code, so -1 is passed along with the
				// error text.
				ModifyActivity.this.onRequestError(requestCode, -1, error.toString(), objs);
			}
			
		});
	}

	protected void fillStaticUI()
	{
		super.fillStaticUI();

		btback = this.findViewById(R.id.btnback);
		btback.setOnClickListener(this);

		tvsave = (TextView) this.findViewById(R.id.tvsave);
		tvsave.setOnClickListener(this);

		// 基础信息
		iconlayout = (RelativeLayout) this.findViewById(R.id.iconlayout);
		iconlayout.setOnClickListener(this);

		ivheader = (RemoteImageView) this.findViewById(R.id.ivheader);

		etname = (EditText) this.findViewById(R.id.etname);
		etname.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			public void onFocusChange(View v, boolean hasFocus)
			{
				// On any focus change the cursor is moved to the end of the current name.
				etname.setSelection(etname.getText().toString().length());
			}
		});

		sexlayout = (RelativeLayout) this.findViewById(R.id.sexlayout);
		sexlayout.setOnClickListener(this);
		tvsex = (TextView) this.findViewById(R.id.tvsex);

		loadSalerInfo();
		
		loadingDialog = new WaitingDialog(this);
		loadingDialog.setMessage("修改中");
	}
	
	/**
	 * Fills the form from the stored account: the photo URL is put into the view's tag and passed
	 * to setImageUrl, with the people drawable set as the background.
	 */
	private void loadSalerInfo()
	{
		mAccount = AccountDB.getInstance().getAccount();
		
		ivheader.setBackgroundDrawable(getResources().getDrawable(R.drawable.people));
		ivheader.setTag(mAccount.getSphoto());
		ivheader.setImageUrl(mAccount.getSphoto());
		etname.setText(mAccount.getSname());
		// AppHelper.getSex is applied to the stored sex value here, and at save time to the text
		// shown in tvsex.
		tvsex.setText(AppHelper.getSex(mAccount.getSsex()));
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnback:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard so it does not stay open after the screen closes.
			imm.hideSoftInputFromWindow(etname.getWindowToken(), 0);
			
			finish();
			break;
		case R.id.tvsave:
			String name = etname.getText().toString();
			// An empty name stops the save with a toast; a name of only spaces still passes this
			// check.
			if(name.equals(""))
			{
				toast("请输入姓名");
				return;
			}
			
			InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(etname.getWindowToken(), 0);
			
			loadingDialog.show();
			File file = null;
			// Only a finished crop attaches a file; otherwise null is passed and the request
			// carries just sex and name.
			if(isCropSucceed)
			{
				file = new File(takephotoUri.getEncodedPath());
			}
			
			// Sex is taken from tvsex's current text, so the server gets whatever the sex dialog
			// last set or loadSalerInfo showed.
			fileRequest.doPostRequest(EDIT_INFO_REQUEST, UrlHelper.makeEditSalesInfoUrl(), 
                    PostParamsHelper.makeEditSalerParam(AppHelper.getSex(tvsex.getText().toString()), name, file), ModifyInfoParser.class);

			break;
		case R.id.iconlayout:
			MakePictureDialog picDialog = new MakePictureDialog(this, R.style.confirmDialogStyle);
			picDialog.setOnPicClickListener(new MakePictureDialog.OnPicClickListener()
			{

				public void onGallery()
				{
					isCropSucceed = false;
					
					Intent intent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					// If the chooser cannot be started, the error is only logged and no result
					// comes back.
					try
					{
						startActivityForResult(
										Intent.createChooser(intent, "选择图片"),
										ModifyActivity.PickPhoto);
					} catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}

				public void onCamera()
				{
					isCropSucceed = false;
					
					Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image into temp.jpg instead of returning it,
					// which is why the TakePhoto branch crops takephotoUri rather than reading
					// data.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
									takephotoUri);
					startActivityForResult(intent,
									ModifyActivity.TakePhoto);

				}
			});
			picDialog.show();
			break;
		case R.id.sexlayout:
			SexDialog dialog = new SexDialog(this, R.style.confirmDialogStyle);
			dialog.setOnSexClickListener(new SexDialog.OnSexClickListener()
			{
				public void onGirl()
				{
					tvsex.setText("女");
				}

				public void onBoy()
				{
					tvsex.setText("男");
				}
			});
			dialog.show();
			break;
		}
	}

	public static boolean isHasSdcard()
	{
		String state = Environment.getExternalStorageState();
		// True only when the external storage state equals MEDIA_MOUNTED.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		} else
		{
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both camera and gallery results go through cropPic; a cancelled pick returns early and
		// leaves isCropSucceed false.
		if (requestCode == ModifyActivity.TakePhoto)// 拍照
		{
			if (resultCode != RESULT_OK)
			{
				return;
			}
			cropPic(takephotoUri);
		} else if (requestCode == ModifyActivity.PickPhoto)// 选择照片
		{
			if (resultCode != RESULT_OK)
			{
				return;
			}
			// The gallery returns the chosen image as a Uri in the result intent's data.
			Uri photouri = data.getData();
			cropPic(photouri);
		} else if (requestCode == CROP)// 剪裁
		{
			// A cancelled crop comes back without extras, and the header and isCropSucceed stay as
			// they were.
			if (data == null || data.getExtras() == null)
			{
				return;
			}
			// The cropped bitmap is shown at once and saved again as JPEG at quality 100 into
			// temp.jpg; isCropSucceed is set only when writing and closing the stream throw
			// nothing.
			Bitmap bitmap = data.getExtras().getParcelable("data");
			ivheader.setImageBitmap(bitmap);
			try
			{
				FileOutputStream fos = new FileOutputStream(takephotoUri.getEncodedPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				isCropSucceed = true;
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// super runs for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a square 1:1 crop of the given uri scaled to 300x300. The result comes back in the
	 * "data" extra and is also written to temp.jpg, never over the picked image.
	 */
	private void cropPic(Uri uri)
	{
		// The CROP branch of onActivityResult reads the bitmap that return-data puts into the
		// result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, takephotoUri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP);

	}
	
	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] objs)
	{
		// The waiting dialog shown by save is dismissed before any result is examined.
		loadingDialog.dismiss();
		
		switch (requestCode)
		{
		case EDIT_INFO_REQUEST:
		    // Return code 0 means success. The result is taken as the new photo URL; an empty
		    // string, as when no file was sent, leaves the stored photo unchanged.
		    if(response.getReturnCode() == 0)
            {
                String photoUrl = response.getResult().toString();
                int accountId = AccountDB.getInstance().getUserID();
                
                if(!photoUrl.equals(""))
                {
                    AccountDB.getInstance().updatePhoto(accountId, photoUrl);
                }
                
                // Name and sex are read from the views when the response arrives, not when save
                // was tapped.
                AccountDB.getInstance().updateUserInfo(accountId, etname.getText().toString(), AppHelper.getSex(tvsex.getText().toString()));
                // Reports success to whichever activity started this one for a result.
                this.setResult(RESULT_OK);
                finish();
            }
            else
            {
                toast(response.getMessage());
            }
		    
		    break;
		}
	}

	@Override
	protected void onRequestError(int requestCode, int returnCode,
			String message, Object[] objs)
	{
		loadingDialog.dismiss();
		// Every request error shows the same no-network toast, whatever the message; the switch
		// has no per-request handling.
		toastNoneNetwork();
		
		switch (requestCode)
		{
		case EDIT_INFO_REQUEST:
		    break;
		}
	}
}
