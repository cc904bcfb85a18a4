/*
 * Records an app exit for upload: run builds a request body of three string fields (public
 * parameters, app info, an event array), saves that event array locally, then passes the body to
 * the shared HttpConnection. The event array is the saved unuploaded array plus an exit-duration
 * event and a start event.
 */
package com.obtezo.appStatistics.task;

import android.content.Context;
import android.os.Handler;

import com.obtezo.appStatistics.custom.ActionType;
import com.obtezo.appStatistics.httpConnect.HttpConnection;
import com.obtezo.appStatistics.info.ApkInfo;
import com.obtezo.appStatistics.info.EndInfo;
import com.obtezo.appStatistics.info.PublicParam;
import com.obtezo.appStatistics.storage.AppStatisticsStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App end task
 */
public class AppEndTask extends UploadTask {

	private Context mContext;
	private EndInfo eInfo;
	private JSONObject mBodyJsonOb;
	
	public AppEndTask(Context context, Handler handler, EndInfo endInfo) {
		super(handler);
		mContext = context;
		mBodyJsonOb = new JSONObject();
		eInfo = endInfo;	
	}

	private void putAppStatisticInfo(EndInfo eInfo) {
		try {
			/*public param*/
			PublicParam pp = new PublicParam(mContext);		
			JSONObject pParamJo = pp.getPublicParamJo();		
			
			/*app info*/
			ApkInfo apkInfo = new ApkInfo(mContext);
			JSONObject apkInfoJo = apkInfo.getApkInfoJo();
			
			/*start time and end time*/
			JSONObject sDataJo = new JSONObject();
			sDataJo.put("ac", ActionType.APP_EXIT_DURATION);
			sDataJo.put("s_dt", eInfo.getStartTime());
			sDataJo.put("e_dt", eInfo.getEndTime());
			
			/*current time*/
			JSONObject sDataJo2 = new JSONObject();
			sDataJo2.put("ac", ActionType.APP_START);
			sDataJo2.put("dt", eInfo.getCurrentTime());
			
			// Saved unuploaded events come first; a null result starts an empty array.
			JSONArray sDataJa = AppStatisticsStorage.getSavedUnuploadData(mContext);
			if (sDataJa == null) {
				sDataJa = new JSONArray();
			}
			// The duration event goes before the start event stamped with the current time, and
			// they keep that order in the saved array.
			sDataJa.put(sDataJo);
			sDataJa.put(sDataJo2);
				
			// Each value is a serialized JSON string, not a nested object.
			mBodyJsonOb.put("public", pParamJo.toString());
			mBodyJsonOb.put("apkInfo", apkInfoJo.toString());
			mBodyJsonOb.put("sDataJa", sDataJa.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void run() {
		putAppStatisticInfo(eInfo);
		
        try {
        		// Reparses the body to recover the event array; if putAppStatisticInfo failed
        		// before adding it, getString throws, the save is skipped, and the upload below
        		// still runs with the partial body.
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
