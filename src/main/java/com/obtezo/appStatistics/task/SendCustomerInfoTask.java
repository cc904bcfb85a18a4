/*
 * Sends caller-supplied customer info as a statistics event: run builds a body of three string
 * fields (public parameters, app info, an event array), saves the event array locally, then passes
 * the body to the shared HttpConnection. The caller's JSON is wrapped by StatisticsInfo with the
 * SEND_INFO action and appended to the saved unuploaded array.
 */
package com.obtezo.appStatistics.task;

import android.content.Context;
import android.os.Handler;

import com.obtezo.appStatistics.custom.ActionType;
import com.obtezo.appStatistics.httpConnect.HttpConnection;
import com.obtezo.appStatistics.info.ApkInfo;
import com.obtezo.appStatistics.info.PublicParam;
import com.obtezo.appStatistics.info.StatisticsInfo;
import com.obtezo.appStatistics.storage.AppStatisticsStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this task is for send customer info to server
 */
public class SendCustomerInfoTask extends UploadTask {

	private Context mContext;
	private JSONObject mInfoJsonOb;
	private JSONObject mBodyJsonOb;
	
	public SendCustomerInfoTask(Context context, Handler handler, JSONObject infoJsonObject) {
		super(handler);
		mContext = context;
		mBodyJsonOb = new JSONObject();
		mInfoJsonOb = infoJsonObject;
	}

	private void putAppStatisticInfo(JSONObject sDataJo) {
		try {
			/*public param*/
			PublicParam pp = new PublicParam(mContext);		
			JSONObject pParamJo = pp.getPublicParamJo();		
			
			/*app info*/
			ApkInfo apkInfo = new ApkInfo(mContext);
			JSONObject apkInfoJo = apkInfo.getApkInfoJo();
			
			/*customer info*/
			StatisticsInfo statisticsInfo = new StatisticsInfo(ActionType.SEND_INFO, sDataJo);
			JSONObject sInfoJo = statisticsInfo.getStaInfoJo();	
			// Saved events stay ahead of the new one; a null result starts an empty array.
			JSONArray sDataJa = AppStatisticsStorage.getSavedUnuploadData(mContext);
			if (sDataJa == null) {
				sDataJa = new JSONArray();
			}
			sDataJa.put(sInfoJo);
				
			mBodyJsonOb.put("public", pParamJo.toString());
			mBodyJsonOb.put("apkInfo", apkInfoJo.toString());
			mBodyJsonOb.put("sDataJa", sDataJa.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void run() {
		putAppStatisticInfo(mInfoJsonOb);
		
        try {
        		// Recovers the array from the body's string field; if it was never set, getString
        		// throws and only the save is skipped, while the upload still runs.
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
