/*
 * Keeps a persisted flag, read through isSupport(), that turns on once open() has been called ten
 * times. State lives in a private SharedPreferences file: a counter under ConfigTimes and a
 * boolean under Support. The boolean is mirrored in memory by isSupport, which the constructor
 * loads once. close() clears only the counter.
 */
package com.calbedor.dealers.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.calbedor.dealers.base.MyApplication;

/**
 * 后台上传successToast设置
 * 十次点击启动
 */
public class UploadToastConfig {
    private static UploadToastConfig sInstance;
    private static final String TIMES = "ConfigTimes";
    private static final String Support = "Support";
    private SharedPreferences sp = null;
    private boolean isSupport = false;
    private UploadToastConfig(){
        // The preferences come from the application instance, so getInstance needs no Context
        // argument.
        sp = MyApplication.getInstance().getSharedPreferences("UploadToastConfig", Context.MODE_PRIVATE);
        isSupport = sp.getBoolean(Support,false);
    }

    public static UploadToastConfig getInstance(){
        if(sInstance == null){
            sInstance = new UploadToastConfig();
            return sInstance;
        }else{
            return  sInstance;
        }
    }
    /**
     * Each call adds one to the stored counter. The call that takes it from 9 to 10 stores
     * Support, sets isSupport and shows a toast. Once Support is stored true, the counter is no
     * longer touched. The check reads the stored flag, not the isSupport field.
     */
    public void open(){
        SharedPreferences.Editor editor = null;
        if(!sp.getBoolean(Support, false)) {
            int org = sp.getInt(TIMES, 0);
            editor = sp.edit();
            editor.putInt(TIMES, ++org);
            editor.commit();
            if (org == 10) {
                editor = sp.edit();
                editor.putBoolean(Support,true);
                isSupport = true;
                editor.commit();
                Toast.makeText(MyApplication.getInstance(),"开启后台回传提示成功！",Toast.LENGTH_SHORT).show();
            }
        }
    }
    public boolean isSupport(){
        return isSupport;
    }

    /**
     * Resets only the counter to 0. The stored Support flag and isSupport keep their values.
     */
    public void close(){
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(TIMES,0);
        editor.commit();
    }
}
