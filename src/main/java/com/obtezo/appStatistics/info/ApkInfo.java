/*
 * Collects the app's package name, display label and version name once, when the object is
 * constructed, and returns them as a JSON object together with the app and channel ids currently
 * held in IdParam.
 */
package com.obtezo.appStatistics.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ApkInfo
 * @Description: 采集apk基本信息
 * 
 */
public class ApkInfo {
	public static final String TAG = "ApkInfo";
	private String mApk;
	private String mApk_n;
	private String mAPK_v;

	private Context mContext;

	public ApkInfo(Context context) {
		mContext = context;
		init();
	}

	/**
	 * app基本信息的初始化
	 */
	private void init() {
		// 获取本地包管理者
		PackageManager pm = mContext.getPackageManager();
		// apk包名
		mApk = mContext.getPackageName();
		// apk应用名
		mApk_n = mContext.getApplicationInfo().loadLabel(pm).toString();
		// apk版本号
		try {
			// If the package lookup fails, the version falls back to an empty string, so the JSON
			// field still has a value.
			PackageInfo packInfo = pm.getPackageInfo(mApk, PackageManager.GET_CONFIGURATIONS);
			mAPK_v = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mAPK_v = "";
		}

	}

	/**
	 * @return mApk
	 */
	public String getmApk() {
		return mApk;
	}

	/**
	 * @param mApk
	 *            要设置的 mApk
	 */
	public void setmApk(String mApk) {
		this.mApk = mApk;
	}

	/**
	 * @return mApk_n
	 */
	public String getmApk_n() {
		return mApk_n;
	}

	/**
	 * @param mApk_n
	 *            要设置的 mApk_n
	 */
	public void setmApk_n(String mApk_n) {
		this.mApk_n = mApk_n;
	}

	/**
	 * @return mAPK_v
	 */
	public String getmAPK_v() {
		return mAPK_v;
	}

	/**
	 * @param mAPK_v
	 *            要设置的 mAPK_v
	 */
	public void setmAPK_v(String mAPK_v) {
		this.mAPK_v = mAPK_v;
	}

	/**
	 * 获取apk的信息的jsonObject形式
	 * 
	 * @return JSONObject
	 */
	public JSONObject getApkInfoJo() {
		try {
			JSONObject apkInfoJo = new JSONObject();
			// The ids are read from IdParam when this method is called, not at construction, so
			// ids set later still appear; a null value makes org.json drop that key.
			apkInfoJo.put("apk", getmApk());
			apkInfoJo.put("apk_n", getmApk_n());
			apkInfoJo.put("apk_v", getmAPK_v());
			apkInfoJo.put("appId", IdParam.getAppId());
			apkInfoJo.put("channelId", IdParam.getChannelId());
			return apkInfoJo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null is returned only when a put raises JSONException.
		return null;
	}
}
