/*
 * Holds the channel, app and xmId values as static fields shared across the process, and packs
 * them into a JSON object on request.
 */
package com.obtezo.appStatistics.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: IdParam
 * @Description: 采集ID
 * 
 */
public class IdParam {
	public static final String TAG = "IdParam";	
	/**
	 * Both ids start as empty strings until they are set, while xmId starts with a fixed default.
	 */
	private static String channelId = "";			// 渠道id		
	private static String appId     = "";			// 分配给app的id
	private static String xmId      = "freemeos";

	public static String getChannelId() {
		return channelId;
	}
	public static void setChannelId(String channelId) {
		IdParam.channelId = channelId;
	}
	public static String getAppId() {
		return appId;
	}
	public static void setAppId(String appId) {
		IdParam.appId = appId;
	}
	public static String getXmId() {
		return xmId;
	}
	public static void setXmId(String xmId) {
		IdParam.xmId = xmId;
	}
	
	/**
	 * Each call builds a new object from the current values.
	 */
	public static JSONObject getIdParamJo() {
		try {
			JSONObject idparamJo = new JSONObject();
			idparamJo.put("channelId", channelId);
			idparamJo.put("appId", appId);
			idparamJo.put("xmId", xmId);
			return idparamJo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;		
	}	
}
