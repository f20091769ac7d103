/*
 * Holds one lazily created Toast with a custom layout pinned to the top centre of the screen, and
 * shows it on request when UploadToastConfig reports support. Construction uses the application
 * instance from MyApplication, so that instance must already exist. Any failure is caught and
 * leaves the toast null, after which show does nothing.
 */
package com.calbedor.dealers.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.calbedor.dealers.base.MyApplication;
import com.calbedor.dealers.util.UploadToastConfig;
import com.calbedor.framework.R;

/**
 * 带进度位的Toast
 */
public class UploadToast {
    private Toast mToast = null;
    /**
     * Created on the first getInstance call and kept afterwards; later calls return the same
     * object and the same Toast.
     */
    private static UploadToast sInstance = null;

    private UploadToast() {
        try {
            mToast = new Toast(MyApplication.getInstance());
            LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.widget_progress_toast, null);
            mToast.setView(v);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static UploadToast getInstance() {
        if (sInstance == null) {
            sInstance = new UploadToast();
        }
        return sInstance;
    }

    /**
     * Does nothing, silently, if the config reports no support, construction failed or show
     * throws.
     */
    public void show() {
        if (UploadToastConfig.getInstance().isSupport()) {
            try {
                if (null != mToast) {
                    mToast.show();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
