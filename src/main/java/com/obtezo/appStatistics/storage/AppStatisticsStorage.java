/*
 * Static access to one private SharedPreferences file that holds the session times, the update
 * strategy and the records not yet uploaded. Every save is its own edit committed synchronously,
 * so several values are never written as one unit. The long and int getters return 0 for a key
 * that was never saved. Pending records are kept as JSON array text, and saving null removes them.
 */
package com.obtezo.appStatistics.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @ClassName: AppStatisticsStorage
 * @Description: 统计数据与策略保存在应用的SharedPreferences中，从未保存的值读为0
 *
 */
public class AppStatisticsStorage {
	/**
	 * The file name and key strings are what is stored on the device. Changing one makes values
	 * saved under the old string unreadable.
	 */
	private static final String PREFS_NAME = "appStatistics";
	private static final String START_TIME = "startTime";
	private static final String END_TIME = "endTime";
	private static final String LAST_UPDATE_TIME = "lastUpdateTime";
	private static final String UPDATE_INTERVAL = "updateInterval";
	private static final String STRATEGY_VERSION = "strategyVersion";
	private static final String SEND_SWITCH = "sendSwitch";
	private static final String SEND_INTERVAL = "sendInterval";
	private static final String SEND_NETWORK_STRATEGY = "sendNetworkStrategy";
	private static final String UNUPLOAD_DATA = "unuploadData";

	/**
	 * Looked up on every call. Android caches the instance per file name within a process.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void saveLong(Context context, String key, long value) {
		// commit writes to disk before returning and blocks the calling thread.
		getPreferences(context).edit().putLong(key, value).commit();
	}

	private static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/** 本次启动时间 */
	public static long getStartTime(Context context) {
		return getPreferences(context).getLong(START_TIME, 0);
	}

	public static void saveStartTime(Context context, long time) {
		saveLong(context, START_TIME, time);
	}

	/** 最后一次onPause的时间 */
	public static long getEndTime(Context context) {
		return getPreferences(context).getLong(END_TIME, 0);
	}

	public static void saveEndTime(Context context, long time) {
		saveLong(context, END_TIME, time);
	}

	/** 上次更新策略的时间 */
	public static long getLastUpdateTime(Context context) {
		return getPreferences(context).getLong(LAST_UPDATE_TIME, 0);
	}

	public static void saveLastUpdateTime(Context context, long time) {
		saveLong(context, LAST_UPDATE_TIME, time);
	}

	/** 策略更新间隔(requestHz) */
	public static long getUpdateInterval(Context context) {
		// Reads 0 until a strategy has been saved.
		return getPreferences(context).getLong(UPDATE_INTERVAL, 0);
	}

	public static void saveUpdateInterval(Context context, long interval) {
		saveLong(context, UPDATE_INTERVAL, interval);
	}

	/** 策略版本 */
	public static int getStrategyVersion(Context context) {
		// Reads 0 before any strategy is stored, so the first strategy request carries version 0.
		return getPreferences(context).getInt(STRATEGY_VERSION, 0);
	}

	public static void saveStrategyVersion(Context context, int version) {
		saveInt(context, STRATEGY_VERSION, version);
	}

	/** 发送开关(status) */
	public static void saveSendSwitch(Context context, int sendSwitch) {
		saveInt(context, SEND_SWITCH, sendSwitch);
	}

	/** 发送间隔(sendHz) */
	public static void saveSendInterval(Context context, long interval) {
		saveLong(context, SEND_INTERVAL, interval);
	}

	/** 发送网络策略(sendStrategy) */
	public static void saveSendNetworkStrategy(Context context, int strategy) {
		saveInt(context, SEND_NETWORK_STRATEGY, strategy);
	}

	/**
	 * 获取未上传成功的数据
	 * @return JSONArray，没有待上传的数据时为null
	 */
	public static JSONArray getSavedUnuploadData(Context context) {
		// null here means the key is absent: nothing was saved, or it was cleared.
		String data = getPreferences(context).getString(UNUPLOAD_DATA, null);
		if (data == null) {
			return null;
		}
		try {
			// Malformed text logs a stack trace and returns null, the same as absent. The bad text
			// stays stored until the next save.
			return new JSONArray(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存未上传的数据，null清除已保存的数据
	 */
	public static void saveUnuploadData(Context context, JSONArray data) {
		// Passing null to putString removes the key, so a later read returns null.
		getPreferences(context).edit().putString(UNUPLOAD_DATA, data == null ? null : data.toString()).commit();
	}
}
