package com.obtezo.appStatistics.utils;

import android.util.Log;

/**
 * @ClassName: LogUtil
 * @Description: 调试日志，仅在ZYAgent.setDebugEnable(true)打开后写入Android日志
 *
 */
public class LogUtil {
	/** 日志开关，默认关闭 */
	private static boolean mSwitch = false;

	/**
	 * @Title: setSwitch
	 * @Description: 打开或关闭调试日志
	 * @param debugSwitch
	 * @return void
	 */
	public static void setSwitch(boolean debugSwitch) {
		mSwitch = debugSwitch;
	}

	/**
	 * @Title: logI
	 * @Description: 开关打开时以info级别输出
	 * @param tag
	 * @param method 输出日志的方法名
	 * @param msg
	 * @return void
	 */
	public static void logI(String tag, String method, String msg) {
		if (mSwitch) {
			Log.i(tag, method + ": " + msg);
		}
	}
}
