/*
 * Lets the user change one customer's note name and photo and posts the change to the server.
 * onCreate reads the Customer from the "_Customer" extra, prepares a fixed temp.jpg file and
 * builds a PostFileRequest whose listener forwards results to onRequestSucceed and onRequestError.
 * The photo path is a dialog choice of gallery or camera, then onActivityResult, then cropPic, and
 * finally a CROP result whose bitmap is written back into the temp file and marks isCropSucceed.
 * Save sends the customer id, the note name and the temp file only after a completed crop. Success
 * or failure both finish the activity with RESULT_OK and extras for the caller.
 */
package com.calbedor.dealers.ui.tabs.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.PendingCacheDB;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.customer.entity.Customer;
import com.calbedor.dealers.ui.tabs.customer.entity.EditCustomerJsonParser;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.PostFileRequest;
import com.calbedor.dealers.volley.RequestError;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.MakePictureDialog;
import com.calbedor.dealers.widget.RemoteImageView;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

import java.io.File;
import java.io.FileOutputStream;

public class ModifyCustomerActivity extends BaseActivity {

    /**
     * Customer being edited, read from the launching intent; its id keys both the edit request and
     * the pending-cache lookup after success.
     */
    private Customer mCustomer;
    private RemoteImageView imgphoto;
    private EditText etnotename;
    private PostFileRequest fileRequest = null;
    private WaitingDialog mLoading = null;

    /**
     * True only after a crop result has been written to the temp file; both photo sources reset it
     * to false, so an abandoned pick or crop does not upload a stale file.
     */
    private boolean isCropSucceed;

    /**
     * One file URI shared three ways: camera output, crop output, and the file uploaded on save.
     */
    private Uri takephotoUri;
    /**
     * EditCustomer is the reqType matched in onRequestSucceed and onRequestError; the other three
     * are request codes matched in onActivityResult, so all four values must stay distinct.
     */
    private static final int EditCustomer = 0xCCDD;
    private static final int TakePhoto = 0xAABB;
    private static final int PickPhoto = 0xAACC;
    private static final int CROP = 0xEEFF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The directory must exist before the camera or crop activity is asked to write into it.
        File f = new File(Constants.APP_PATH_IMG);
        if (!f.isDirectory())
            f.mkdirs();
        // The name is fixed, so every new capture or crop overwrites the previous temp.jpg.
        takephotoUri = Uri.fromFile(new File(f, "temp.jpg"));
        super.onCreate(savedInstanceState);
        Intent data = this.getIntent();
        if (data != null) {
            mCustomer = (Customer) data
                    .getSerializableExtra("_Customer");
        }
        setContentView(R.layout.customer_modify_activity);

        // Adapts the request callbacks to the activity's overrides; NETWORK_ERROR and JSON_ERROR
        // become a returnCode of -1 with a message, and any other error type is dropped here.
        fileRequest = new PostFileRequest(this,
                new PostFileRequest.RequestListener() {
                    @Override
                    public void onRequestSucceed(int reqType, Response response, Object... objs) {
                        ModifyCustomerActivity.this.onRequestSucceed(reqType, response,
                                objs);
                    }

                    @Override
                    public void onRequestError(int reqType, RequestError errorType, Object... objs) {
                        switch (errorType) {
                            case NETWORK_ERROR:
                                ModifyCustomerActivity.this.onRequestError(reqType,
                                        -1, "网络错误", objs);
                                break;
                            case JSON_ERROR:
                                ModifyCustomerActivity.this.onRequestError(reqType,
                                        -1, "资料上传失败", objs);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        UMHelper.onEvent(this, UMHelper.View_EditCustomerInfoPage);
    }

    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        imgphoto = (RemoteImageView) findViewById(R.id.imgphoto);
        etnotename = (EditText) findViewById(R.id.etnotename);
        imgphoto.setTag(mCustomer.getCustomerPhoto());
        imgphoto.setImageUrl(mCustomer.getCustomerPhoto());
        etnotename.setText(mCustomer.getCustomerNoteName());
        // Puts the cursor after the existing note name so typing appends to it.
        etnotename.setSelection(etnotename.length());
        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.rleditphoto).setOnClickListener(this);
        findViewById(R.id.btnsave).setOnClickListener(this);
        findViewById(R.id.etnotename).setOnClickListener(this);
        mLoading = new WaitingDialog(ModifyCustomerActivity.this);
        mLoading.setMessage("修改中");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.rleditphoto:
            	// Hides the keyboard before the picture dialog opens.
            	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                MakePictureDialog picDialog = new MakePictureDialog(this, R.style.confirmDialogStyle);
                picDialog.setOnPicClickListener(new MakePictureDialog.OnPicClickListener() {
					@Override
					public void onGallery() {
                        isCropSucceed = false;
                        // The picked image arrives in onActivityResult under PickPhoto; a failure
                        // to start the chooser is only printed.
                        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        try {
                            startActivityForResult(Intent.createChooser(
                                    intent, "选择图片"), PickPhoto);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
						
					}
					@Override
					public void onCamera() {
						isCropSucceed = false;
                        Intent takephotoIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // EXTRA_OUTPUT makes the camera write the full image into the temp file,
                        // which is why the TakePhoto branch crops takephotoUri instead of reading
                        // the result intent.
                        takephotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                takephotoUri);
                        startActivityForResult(takephotoIntent, TakePhoto);
						
					}
                });
                picDialog.show();
                break;
            case R.id.btnsave:
                // An empty field is sent as an empty string rather than null.
                String notename = "";
                if (etnotename.length() > 0) {
                    notename = etnotename.getEditableText().toString();
                }
                mLoading.show();
                File file = null;
                // The file is attached only after a successful crop; otherwise null is passed and
                // only the note name is submitted.
                if(isCropSucceed){
                	file = new File(takephotoUri.getEncodedPath());
                }
                fileRequest.doPostRequest(EditCustomer,
                        UrlHelper.makeEditCustomerUrl(),
                        PostParamsHelper.makeEditCustomerParam(mCustomer.getCustomerId(),file,notename),
                        EditCustomerJsonParser.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int reqType, Response response, Object[] objs) {
        switch (reqType) {
            case EditCustomer:
                mLoading.dismiss();
                // A nonzero return code is a server-side rejection: the message is shown and the
                // screen stays open, so the user can retry.
                if (response.getReturnCode() != 0) {
                    ModifyCustomerActivity.this.toast(response
                            .getMessage());
                    return;
                }
                // The result is taken as the new photo URL string and returned as CustomerPhoto
                // along with the note name as currently typed.
                String customerphoto = (String) response.getResult();
                Intent data = new Intent();
                data.putExtra("CustomerPhoto", customerphoto);
                data.putExtra(
                        "CustomerNoteName",
                        etnotename.getEditableText().toString());
                setResult(RESULT_OK, data);
                // If the customer also has a pending-cache entry, a PendingHandle broadcast with
                // the fixed Event 170 is sent, with no Data extra.
                if (PendingCacheDB.getInstance().isExit(mCustomer.getCustomerId())) {
                    Intent intent = new Intent();
                    intent.setAction("com.calbedor.dealer.PendingHandle");
                    intent.putExtra("Event", 170);
                    ModifyCustomerActivity.this.sendBroadcast(intent);
                }
                ModifyCustomerActivity.this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int reqType, int returnCode, String message, Object[] objs) {
        switch (reqType) {
            case EditCustomer:
                // Failure also finishes with RESULT_OK, but it returns the customer's original
                // note name and no CustomerPhoto extra.
                mLoading.dismiss();
                ModifyCustomerActivity.this.toast(message);
                Intent data = new Intent();
                data.putExtra(
                        "CustomerNoteName",
                        mCustomer.getCustomerNoteName());
                setResult(RESULT_OK, data);
                ModifyCustomerActivity.this.finish();
                break;

            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled camera or gallery results return early and leave isCropSucceed false.
		if (requestCode == TakePhoto) {
			if (resultCode != RESULT_OK)
				return;
			cropPic(takephotoUri);
		}
		else if (requestCode == PickPhoto) {
			if (resultCode != RESULT_OK)
				return;
			// The gallery returns a content URI in the result intent, which is cropped directly.
			Uri photouri = data.getData();
			cropPic(photouri);
		}
		else if (requestCode == CROP){
			// A crop that returns no extras, such as a cancelled one, changes nothing.
			if (data == null || data.getExtras() == null)
				return;
			Bundle b =data.getExtras();
			// The cropped bitmap arrives in the "data" extra because cropPic sets return-data; it
			// is shown at once and re-encoded as JPEG at quality 100 into the temp file that save
			// uploads.
			Bitmap bp = b.getParcelable("data");
			imgphoto.setImageBitmap(bp);

			try{
				FileOutputStream fileout= new FileOutputStream(
						new File(takephotoUri.getEncodedPath()));
				bp.compress(Bitmap.CompressFormat.JPEG, 100, fileout);
		    		fileout.close();
		    		// Set only after the write has completed and the stream is closed; any
		    		// exception leaves it false, so save sends no file.
		    		isCropSucceed = true;
		    }catch(Exception e){
		    		e.printStackTrace();
		    }
		}
		// The superclass sees every result, including the codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
	 * 剪裁图片
	 */

	private void cropPic(Uri uri) {
		// Requests a square 1:1 crop scaled to 300×300, returning the bitmap in the result and
		// also naming the temp file as output; the result comes back under CROP.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);// 黑边
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		intent.putExtra(MediaStore.EXTRA_OUTPUT, takephotoUri);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat",	Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CROP);
	}
}
