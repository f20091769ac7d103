/*
 * Supplies the IM connection settings and the on-disk folders the IM features use, creating each
 * folder when it is asked for and missing. homeDir is resolved once at class load from
 * Constants.APP_PATH_IM, and getDir puts every Dir-named subfolder inside it, so a folder's name
 * on disk is exactly the enum constant's name.
 */
package com.calbedor.dealers.im;

import com.calbedor.dealers.data.Constants;

import java.io.File;

/**
 * 环境配置信息
 */
public class Config {

    /**
     * Each constant's name() becomes the subfolder name under the home directory, so renaming a
     * constant changes where its files are stored.
     */
    public static enum Dir {
        imVoiceSendDir, // 语音录制
        imVoiceReciveDir, // 接收到的语音
        imImageReciveSmallDir, // 接收到的小图
        imImageReciveOriginalDir, // 接收到的原图
        imImageSmall, // 发送的图片（缩略图）
        imImageTake // 拍照
    }

    public static final int xmppPort = 85; // xmpp端口
    public static final String domain = "@chat.vendor.example";
    public static final String xmppHost = "im.vendor.example";
    public static final String baseUri = "http://im.vendor.example:84/openfireService/";
    public static final String getuiAppid = "YOUR_GETUI_APP_ID";
    public static final String getuiRegUri = "http://push.vendor.example/user/reg"; // 注册离线推送
    public static final String getuiUnregUri = "http://push.vendor.example/user/unreg"; // 注销离线推送

    /**
     * Computed once during class initialization; getHomeDir creates it again if it is later
     * removed.
     */
    private static final File homeDir = getSDCARD();

    private static File getSDCARD() {
        File dir = new File(Constants.APP_PATH_IM);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getSaveDir() {
        File dir = new File(Constants.APP_PATH_SAVE);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getHomeDir() {
        if (!homeDir.isDirectory()) {
            homeDir.mkdirs();
        }
        return homeDir;
    }

    public static File getDir(Dir dirname) {
        // The folder is resolved against homeDir, not the save directory, so every Dir lives under
        // Constants.APP_PATH_IM.
        File dir = new File(homeDir, dirname.name());
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

}
