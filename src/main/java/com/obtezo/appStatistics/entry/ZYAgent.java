package com.obtezo.appStatistics.entry;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obtezo.appStatistics.info.IdParam;
import com.obtezo.appStatistics.utils.LogUtil;

import org.json.JSONObject;

/**
 * 应用统计类，提供给开发者具体操作接口
 *
 */
public class ZYAgent {
	/**
	 * Set once by the first init call; every later init returns this instance and ignores its
	 * arguments.
	 */
	private static ZYAgent mSelf = null;
	private static String TAG = "ZYAgent";
	private static ZYAgentShadow zyAgentShadow = null;
	
	private ZYAgent(Context context){
		zyAgentShadow = ZYAgentShadow.getInstance(context);
	}
	
	/**
	 * @Title: init 
	 * @Description: 从清单的meta-data中读取ZY_APP_ID和ZY_CHANNEL_ID进行初始化
	 * @param context
	 * @return ZYAgent
	 */
	public static ZYAgent init(Context context) {
		if (mSelf == null) {
			String appId = "";
			String channelId = "";
			try {
				// If the package lookup fails, appId and channelId stay empty strings and are
				// passed on as such.
				ApplicationInfo info=context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				// Without any meta-data, the ids are read from an empty bundle, as if both were missing.
				Bundle metaData = info.metaData == null ? Bundle.EMPTY : info.metaData;
				 appId = metaData.getString("ZY_APP_ID");
				 // A missing ZY_CHANNEL_ID keeps channelId empty; the three-argument init sets
				 // IdParam again in any case.
				 String ch = metaData.getString("ZY_CHANNEL_ID");
				 if(ch != null) {
					 channelId = ch;
					 IdParam.setChannelId(channelId);
				 }
				 IdParam.setAppId(appId);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return init(context, appId, channelId);
		} else {
			return mSelf;
		}
	}
	
	/**
	 * @Title: init 
	 * @Description: 此方法为对外接口，需要传入context、appId以及渠道号
	 * @param context
	 * @param appId
	 * @param channelId
	 * @return ZYAgent
	 */
	public static ZYAgent init(Context context,String appId,String channelId) {
		if (mSelf == null) {
			// The constructor creates zyAgentShadow, so it has to run before updateConfig, which
			// calls through it.
			mSelf = new ZYAgent(context);
			IdParam.setAppId(appId);
			IdParam.setChannelId(channelId);
			updateConfig();
			LogUtil.logI(TAG, "init", "appId:"+appId);
			LogUtil.logI(TAG, "init", "channeId:"+channelId);
		}
		
		return mSelf;
	}
	
	/**
	 * @Title: onResume 
	 * @Description: activity恢复时判断是否为新的启动，并发送相应的统计task
	 * @param context
	 * @return void
	 */
	public static void onResume(Context context) {
		//如果是在oncreate中调用的需要在加一个对mSelf的是否等于null判断
		if (mSelf == null) {
			// The application context is passed on so the static singletons hold no Activity.
			init(context.getApplicationContext());
		} 
		//只需要前台判断就可以了
		zyAgentShadow.openStartTask();
	}
	
	/**
	 * @Title: onPause 
	 * @Description: 记录活动界面结束时间
	 * @param context
	 * @return void
	 */
	public static void onPause(Context context){
		// onPause, exit and updateConfig do not call init; zyAgentShadow is only set by the
		// constructor, so init or onResume must run first.
		zyAgentShadow.openEndTask();
	}
	
	/**
	 * @Title: sendInfo 
	 * @Description: 此方法为供开发者向服务器发送数据的接口，json格式的数据
	 * @param context
	 * @param jObject
	 * @return void
	 */
	public static void sendInfo(Context context, JSONObject jObject) {
		if (mSelf == null) {
			init(context.getApplicationContext());
		} 
		zyAgentShadow.sendCustomerInfoTask(jObject);
	}
	
	/**
	 * @Title: exit 
	 * @Description: 发送结束消息，停止消息处理
	 * @param context
	 * @return void
	 */
	public static void exit(Context context) {
		zyAgentShadow.exitTask(context);
	}

	/**
	 * @Title: updateConfig 
	 * @Description: 此方法为供开发者使用的接口，仅当距离上次更新config的时间大于config更新所要求的时间间隔时才更新
	 * @return void
	 */
	public static void updateConfig() {
		zyAgentShadow.updateConfig(false);
	}
	
	/**
	 * @Title: updateConfig 
	 * @Description: 含参update接口
	 * @param updateImmediately  true为不用检测上次更新时间，直接更新信息
	 * @return void
	 */
	public static void updateConfig(Boolean updateImmediately) {
		zyAgentShadow.updateConfig(updateImmediately);
	}
	
	/**
	 * @Title: setDebugEnable 
	 * @Description: 调试模式，在release的时候不用执行
	 * @param debugSwitch
	 * @return void
	 */
	public static void setDebugEnable(boolean debugSwitch) {
		LogUtil.setSwitch(debugSwitch);
	}

}
