/*
 * Builds the device parameters sent with each request. It takes the id object from IdParam and
 * adds the device model, brand and Android release from Build.
 */
package com.obtezo.appStatistics.info;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: PublicParam
 * @Description: 采集设备公共参数
 * 
 */
public class PublicParam {
	public static final String TAG = "PublicParam";

	/**
	 * The Context argument is not used.
	 */
	public PublicParam(Context context) {
	}

	/**
	 * 获取公共参数的jsonObject形式：IdParam中的id以及设备型号、品牌和Android版本
	 * 
	 * @return JSONObject，仅在JSONException时为null
	 */
	public JSONObject getPublicParamJo() {
		try {
			// Keys are added to the object that IdParam returns. put replaces any existing
			// "model", "brand" or "release" key.
			JSONObject publicParamJo = IdParam.getIdParamJo();
			publicParamJo.put("model", Build.MODEL);
			publicParamJo.put("brand", Build.BRAND);
			publicParamJo.put("release", Build.VERSION.RELEASE);
			return publicParamJo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
