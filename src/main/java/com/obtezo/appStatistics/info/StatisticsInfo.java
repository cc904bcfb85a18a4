/*
 * Pairs an action type code with a JSON payload and merges the code into that payload when asked.
 */
package com.obtezo.appStatistics.info;

import com.obtezo.appStatistics.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: StatisticsInfo
 * @Description: 采集apk统计基本信息
 * 
 */
public class StatisticsInfo {
	public static final String TAG = "StatisticsInfo"; 
	private int ZYAction;	// 统计动作类型
	private JSONObject sDataJo; // 统计数据
	
	public StatisticsInfo(int zyAction, JSONObject sdataJo) {
		ZYAction = zyAction;
		sDataJo = sdataJo;
	}
	
	public int getZYAction() {
		return ZYAction;
	}

	public void setZYAction(int zYAction) {
		ZYAction = zYAction;
	}

	public JSONObject getSdataJo() {
		return sDataJo;
	}

	public void setSdataJo(JSONObject sdata) {
		sDataJo = sdata;
	}
	
	/**
	 * 返回jsonObject对象的采集信息
	 * @return JSONObject
	 */	
	public JSONObject getStaInfoJo() {
		try {
			// This writes into the same JSONObject that was passed to the constructor, so the
			// caller's object gains a ZYAction key, and repeated calls just overwrite it; the
			// returned object is that same instance.
			sDataJo.put("ZYAction", ZYAction);
			
			LogUtil.logI(TAG, "getStaInfoJo", sDataJo.toString());
			
			return sDataJo;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
