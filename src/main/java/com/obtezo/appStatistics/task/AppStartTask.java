/*
 * Records an app start for upload: run builds a body of three string fields (public parameters,
 * app info, an event array), saves that event array locally, then hands the body to the shared
 * HttpConnection. The event array is the saved unuploaded array with one start event, stamped with
 * the constructor's time, appended.
 */
package com.obtezo.appStatistics.task;

import android.content.Context;
import android.os.Handler;

import com.obtezo.appStatistics.custom.ActionType;
import com.obtezo.appStatistics.httpConnect.HttpConnection;
import com.obtezo.appStatistics.info.ApkInfo;
import com.obtezo.appStatistics.info.PublicParam;
import com.obtezo.appStatistics.storage.AppStatisticsStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This task is for application start
 */
public class AppStartTask extends UploadTask {

	private Context mContext;
	private Long mTime;
	private JSONObject mBodyJsonOb;
	
	public AppStartTask(Context context, Handler handler, Long time) {
		super(handler);
		mContext = context;
		mBodyJsonOb = new JSONObject();
		mTime = time;
	}

	/**
	 * Exceptions are only printed, so the body may lack any field not yet put when one is thrown.
	 */
	private void putAppStatisticInfo(Long sTime) {
		try {
			/*public param*/
			PublicParam pp = new PublicParam(mContext);		
			JSONObject pParamJo = pp.getPublicParamJo();		
			
			/*app info*/
			ApkInfo apkInfo = new ApkInfo(mContext);
			JSONObject apkInfoJo = apkInfo.getApkInfoJo();
			
			/*start time*/
			JSONObject sDataJo = new JSONObject();
			sDataJo.put("ac", ActionType.APP_START);
			sDataJo.put("dt", sTime);
			// Earlier unuploaded events stay ahead of the new one; null means nothing was saved.
			JSONArray sDataJa = AppStatisticsStorage.getSavedUnuploadData(mContext);
			if (sDataJa == null) {
				sDataJa = new JSONArray();
			}
			sDataJa.put(sDataJo);
				
			mBodyJsonOb.put("public", pParamJo.toString());
			mBodyJsonOb.put("apkInfo", apkInfoJo.toString());
			mBodyJsonOb.put("sDataJa", sDataJa.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void run() {
		putAppStatisticInfo(mTime);
		
        try {
        		// The saved array includes the new start event; a missing sDataJa field makes
        		// getString throw, skipping the save but not the upload.
        		JSONObject resJo = new JSONObject(mBodyJsonOb.toString());
        		String sdata = resJo.getString("sDataJa");
				JSONArray array = new JSONArray(sdata);
				AppStatisticsStorage.saveUnuploadData(mContext, array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		HttpConnection.getInstance(mContext).uploadStatisticsData(mBodyJsonOb);			

	}
}
