/*
 * Holds one shared instance that uploads statistics to the server with an HTTP POST. The instance
 * keeps the Context from the first getInstance call, and that Context is used to clear
 * AppStatisticsStorage's pending records once the server answers 200. Any other outcome leaves the
 * pending records in storage, and the error is only logged. The upload blocks on network I/O, so
 * it must not run on Android's main thread.
 */
package com.obtezo.appStatistics.httpConnect;

import android.content.Context;

import com.obtezo.appStatistics.storage.AppStatisticsStorage;
import com.obtezo.appStatistics.utils.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * @ClassName: HttpConnection
 * @Description: 向统计服务器上传统计数据
 *
 */
public class HttpConnection {
	private static final String TAG = "HttpConnection";
	/** 与UpdateStrategyAsyncTask同一服务器 */
	private static final String UPLOAD_URL = "http://stats.example:2640/upload";
	/**
	 * Lazily created in the synchronized getInstance. The first Context passed is kept, and every
	 * later call ignores its argument.
	 */
	private static HttpConnection mSelf = null;
	private Context mContext;

	private HttpConnection(Context context) {
		mContext = context;
	}

	public synchronized static HttpConnection getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new HttpConnection(context);
		}
		return mSelf;
	}

	/**
	 * @Title: uploadStatisticsData
	 * @Description: 以POST上传JSON数据；服务器返回200时清除已保存的未上传数据，否则保留到下次上传
	 * @param body
	 * @return void
	 */
	public void uploadStatisticsData(JSONObject body) {
		HttpURLConnection connection = null;
		try {
			byte[] data = body.toString().getBytes("utf-8");
			connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			connection.setDoOutput(true);
			// Waits 5 s to connect and 10 s to read. A timeout throws, is caught below, and leaves
			// the saved data untouched.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(data);
			out.close();
			// getResponseCode sends the written body and blocks until the status line arrives.
			int code = connection.getResponseCode();
			LogUtil.logI(TAG, "uploadStatisticsData", "code:" + code);
			// Only exactly 200 clears the data. For example, 201 or 500 keeps it for the next
			// upload.
			if (code == HttpURLConnection.HTTP_OK) {
				AppStatisticsStorage.saveUnuploadData(mContext, null);
			}
		} catch (Exception e) {
			LogUtil.logI(TAG, "uploadStatisticsData", "failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
