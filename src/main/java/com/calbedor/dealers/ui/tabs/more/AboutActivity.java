/*
 * Shows the app version and handles three taps. Back closes the screen, the version image calls
 * open() on the shared UploadToastConfig instance, and the upload text shows a dialog built once
 * during setup.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.util.UploadToastConfig;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.UploadLogDialog;
import com.calbedor.framework.R;

public class AboutActivity extends BaseActivity {

    private View btback;
    private UploadLogDialog uploadLogDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_about_activity);
    }

    @Override
    protected void fillStaticUI() {
        // These lookups run against the layout set in onCreate, so each id must exist in
        // more_about_activity or the setOnClickListener calls fail on a null view.
        btback = findViewById(R.id.btnback);
        btback.setOnClickListener(this);
        findViewById(R.id.ivversion).setOnClickListener(this);
        TextView tvversion = (TextView) findViewById(R.id.tvaboutversion);
        tvversion.setText("V " + SystemHelper.getVersionName());
        // The dialog is created once here and reused by every tap on the upload text, so onClick
        // depends on fillStaticUI having run first.
        uploadLogDialog = new UploadLogDialog(this);
        findViewById(R.id.tvupload).setOnClickListener(this);
    }

    /**
     * This screen sends no network requests, so both request callbacks stay empty.
     */
    @Override
    protected void onRequestSucceed(int iActivityTag, Response response, Object... obj) {

    }

    @Override
    protected void onRequestError(int iActivityTag, int errorCode, String errorMsg, Object... obj) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnback:
            finish();
            break;
        case R.id.ivversion:
            UploadToastConfig.getInstance().open();
            break;
        case R.id.tvupload:
            uploadLogDialog.show();
            break;
        }
    }

}
