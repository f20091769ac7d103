/*
 * Deletes old log rows and uploads recent ones to the server in segments of 100, reporting the
 * outcome through a callback. uploadLog runs on a new thread that logs device info, reads logs
 * newer than a ten-day cutoff, posts them segment by segment and stops at the first failure. The
 * worker never calls the callback itself: it posts FINISH, ERROR or PROGRESS messages to mHandler,
 * which calls mCallback on the handler's thread. isRunning keeps a second upload from starting
 * while one is active.
 */
package com.calbedor.dealers.handler;

import android.os.Handler;
import android.os.Message;

import com.calbedor.dealers.data.Constants.OperateType;
import com.calbedor.dealers.data.ExceptionMgr;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.LogDB;
import com.calbedor.dealers.entity.LogEntity;
import com.calbedor.dealers.internet.PostParamsHelper;
import com.calbedor.dealers.internet.RequestHelper;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.util.LogF;
import com.calbedor.dealers.util.SystemHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志清理 日志上传
 *
 */
public class LogHandler {
	/**
	 * 日志保存时间
	 */
    private final long SAVETIME = 2592000000L;
    /**
     * 日志上传时间
     */
    private final long UPLOADTIME = 864000000L;
    /**
     * 上传完成
     */
    private final int FINISH = 0XFF;
    /**
     * 出错
     */
    private final int ERROR = 0XAA;
    /**
     * 上传进度
     */
	private final int PROGRESS = 0XBB;
    private static LogHandler sInstance = null;
    
    /**
     * Made with no Looper argument, so it is bound to the Looper of the thread that first calls
     * getInstance, and callbacks run there, not on the upload worker. mCallback is read when each
     * message arrives, so with no callback set the message is dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                	if (mCallback != null) {
                		mCallback.onError(msg.obj.toString());
                	}
                    break;
                case FINISH:
                	if (mCallback != null) {
                		mCallback.onFinish();
                	}
                    break;
                case PROGRESS:
                	if (mCallback != null) {
                		ProgressData pd = (ProgressData) msg.obj;
                		mCallback.onProgress(pd.total, pd.progress);
                	}
                    break;
                default:
            }
        }
    };
    
	private class ProgressData {
		int total;
		int progress;

		public ProgressData(int total,int progress) {
			this.total = total;
			this.progress = progress;
		}
	}

	public static interface UploadLogCallback {
		public void onError(String error);

		public void onFinish();

		public void onProgress(int total, int progress);
	}

	private UploadLogCallback mCallback;

	public void setUploadCallback(UploadLogCallback callback) {
		this.mCallback = callback;
	}

	private volatile boolean isRunning = false;

	public static LogHandler getInstance() {
		if (sInstance == null) {
			sInstance = new LogHandler();
		}
		return sInstance;
	}

	private LogHandler() {
	};

	/**
	 * 清理一个月以前的日志
	 */
	public void cleanLog() {
		// SAVETIME is 2592000000 ms, 30 × 86400000, so the cutoff is 30 days before now.
		long expiredTime = System.currentTimeMillis() - SAVETIME;
		LogDB.getInstance().deleteLogs(expiredTime);
	}

	/**
	 * 上传日志
	 */
	public void uploadLog() {
		if (isRunning) {
			return;
		}
		// Set on the calling thread before start, so the worker's finally always clears it last.
		isRunning = true;
		new Thread() {
			public void run() {
				super.run();
				try {
					//设备信息
					LogF.log(OperateType.DeviceInfo,LogHandler.class.getSimpleName() ,  getDeviceInfo());
					// UPLOADTIME is 864000000 ms, which is ten days.
					long uploadtime = System.currentTimeMillis() - UPLOADTIME;
					//日志列表
					List<LogEntity> logs = LogDB.getInstance().getLogs(uploadtime);
					//账号信息
					AccountDB.getInstance().getAccount();
					JSONArray json = new JSONArray();

                	List<LogEntity> segment = new ArrayList<LogEntity>();
                	// Integer division plus one covers a partial last segment: 250 logs give count
                	// 3 with segments of 100, 100 and 50. With 0 logs or a multiple of 100, the
                	// last pass posts an empty segment.
                	int count = logs.size() / 100 + 1;//保证最后有数据被上传
                	boolean finish = false;
                	
                	int i = 0;
                	int j = 0;
                	int next = 0;
                	int length = logs.size();
                	for (i = 0; i < count; i++) {
                		segment.clear();
                		j = 0;
                		while (j < 100 && next < length) {
							segment.add(logs.get(next++));
                			j++;
						}
                		 
						String url = UrlHelper.makeUploadLogUrl();
                		String param = PostParamsHelper.makeUploadLogParam(
								com.alibaba.fastjson.JSON.toJSONString(segment));
						String respons = RequestHelper.getInstance().post(
								url, param);
						String[] result = parserJson(respons);
						// A null result or a code other than "0" stops the loop with finish false;
						// each accepted segment reports (count, i + 1), so a full upload ends at
						// count of count.
						if (result == null || !result[0].equals("0")) {
							finish = false;
							break;
						} else {
							mHandler.obtainMessage(PROGRESS, new ProgressData(
									count, i + 1)).sendToTarget();
							finish = true;
							continue;
						}
					}
                	if (finish) {
						mHandler.obtainMessage(FINISH).sendToTarget();
					} else {
						mHandler.obtainMessage(ERROR, "日志上传发生错误").sendToTarget();
					}
                } catch (Throwable e) {
                	e.printStackTrace();
                	mHandler.obtainMessage(ERROR, String.valueOf(e.getMessage())).sendToTarget();
                } finally {
                	isRunning = false;
                }
            }
        }.start();
    }
	
	/**
	 * 解析日志上传返回的json串
	 * 
	 * @param jsonText
	 * @return 解析结果
	 */
	private String[] parserJson(String jsonText) throws ExceptionMgr {
		String[] result = null;
		// The literal ServerError reply maps to code -1, which uploadLog treats as a failure; any
		// other text must be a JSON object with returncode and message, or ExceptionMgr is thrown.
		if (jsonText.equals("ServerError")) {
			result = new String[] { "-1", "ServerError" };
		} else {
			try {
				JSONObject jsonobj = new JSONObject(jsonText);
				int returncode = jsonobj.getInt("returncode");
				String message = jsonobj.getString("message");
				result = new String[] { returncode + "", message };
			} catch (JSONException e) {
				throw new ExceptionMgr(2, e);
			}
		}
		return result;
	}
	
	/**
	 * 获取设备信息
	 * @return 设备信息
	 */
	private String getDeviceInfo() {
		// Builds a JSON object string by hand, logged as OperateType.DeviceInfo before the upload.
		String manufacture = "\"manufacture\":\""+android.os.Build.MANUFACTURER+"\",";
		String product = "\"product\":\""+android.os.Build.PRODUCT+"\",";
		String model = "\"model\":\""+android.os.Build.MODEL+"\",";
		String systemversion = "\"systemversion\":\""+android.os.Build.VERSION.RELEASE+"\",";
		
		String appversion = "\"appversion\":\""+SystemHelper.getVersionName()+"\"";
		
		return "{"+ manufacture + product + model + systemversion + appversion+"}";
	}
}
