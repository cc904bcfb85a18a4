/*
 * Turns lifecycle calls into statistics messages and runs the matching upload tasks through a
 * static Handler. openStartTask compares the stored end time with now to decide whether a resume
 * is a new launch, and if so queues a first-start message or an end message with the previous
 * session's times. openEndTask stamps the end time on each pause, and custom JSON goes through the
 * same queue. A stop message clears the queue and nulls the Handler. updateConfig starts the
 * strategy download either at once or only when the stored interval has passed.
 */
package com.obtezo.appStatistics.entry;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obtezo.appStatistics.info.EndInfo;
import com.obtezo.appStatistics.storage.AppStatisticsStorage;
import com.obtezo.appStatistics.task.AppEndTask;
import com.obtezo.appStatistics.task.AppStartTask;
import com.obtezo.appStatistics.task.SendCustomerInfoTask;
import com.obtezo.appStatistics.task.UpdateStrategyAsyncTask;
import com.obtezo.appStatistics.utils.LogUtil;

import org.json.JSONObject;

/**
 * @ClassName: ZYAgentShadow
 * @Notes: ZYAgent类方法的具体实现
 */
public class ZYAgentShadow {
	private static ZYAgentShadow mSelf = null;
	private static String TAG = "ZYAgentShadow";
	/**
	 * Set by the constructor and used by every storage call and task; getInstance constructs only
	 * once, so context arguments passed to later calls are ignored.
	 */
	private static Context mContext = null;
	/** 判断app是否退出的时间阈值，初始值为10秒 */
	private static final long APP_CLOSED_VALIDATION_TIME_IN_MS = 10000;
	/** 结束服务 */
	public static final int MSG_STOP_SERVICE = 0;
	/** APP启动消息 */
	public static final int MSG_APP_START_UPLOAD = 1;
	/** APP退出，使用时间统计消息 */
	public static final int MSG_APP_END_UPLOAD = 2;
	/** 客户自定义上传信息 */
	public static final int MSG_SEND_INFO = 3;
	/** 页面使用时间统计消息 */
	public static final int MSG_PAGE_DURATION = 4;
	/** 事件统计消息*/
	public static final int MSG_EVENT_STATISTICS = 5;
	/** 错误捕获消息 */
	public static final int MSG_ERROR_CATCH = 6;

	public static final String EXTRA_MSGID = "msgId";
	public static final String EXTRA_APPID = "appId";
	public static final String EXTRA_TIMEMILLIS = "timeMillis";

	protected ZYAgentShadow(Context context) {
		mContext = context;
	}

	/**
	 * @Title: getInstance
	 * @Description: 返回ZYAgentShadow的实例
	 * @param context
	 * @return ZYAgentShadow
	 */
	protected static ZYAgentShadow getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new ZYAgentShadow(context);
		}
		return mSelf;
	}

	/**
	 * @Title: openStartTask
	 * @Description: 判断是否为新的启动，并发送启动或上次使用时长的统计消息
	 * @return void
	 */
	protected void openStartTask() {
		// With the 10,000 ms threshold, an end time of 1,000,000 and a current time of 1,015,000
		// give a gap of 15,000, which counts as a new launch. A current time of 1,005,000 gives
		// 5,000, so the same session continues and nothing is sent. A current time earlier than
		// the end time also counts as new.
		long lastendTime = AppStatisticsStorage.getEndTime(mContext);
		long currentTime = System.currentTimeMillis();
		// lastendTime为零.为第一次启动
		// currentTime－lastendTime>10s 或者当前时间早于lastendTime 就算新的启动
		if (currentTime - lastendTime > APP_CLOSED_VALIDATION_TIME_IN_MS
				|| lastendTime == 0 || currentTime < lastendTime) {
			LogUtil.logI(TAG, "openStartTask", "newIn");
			// An end time of 0 is treated as a first launch, so only the start is sent; msg.obj is
			// boxed as a Long to match the Handler's cast.
			if (lastendTime == 0) {
				AppStatisticsStorage.saveStartTime(mContext, currentTime);
				Message msg = new Message();
				msg.what = MSG_APP_START_UPLOAD;
				msg.obj = currentTime;
				sendMessage(msg);
			} else {
				// 上传上次的使用时长
				long lastStartTime = AppStatisticsStorage.getStartTime(mContext);
				// The previous start time must be read before this overwrite, because it goes into
				// the EndInfo.
				AppStatisticsStorage.saveStartTime(mContext, currentTime);
				EndInfo eInfo = new EndInfo(lastStartTime, lastendTime,
						currentTime);
				Message msg = new Message();
				msg.what = MSG_APP_END_UPLOAD;
				msg.obj = eInfo;
				sendMessage(msg);
			}
		}
	}

	/**
	 * @Title: openEndTask
	 * @Description: 更新活动界面结束时间
	 * @return void
	 */
	protected void openEndTask() {
		long currentTime = System.currentTimeMillis();
		// The latest pause time saved here is what openStartTask later reads as the end of the
		// session.
		AppStatisticsStorage.saveEndTime(mContext, currentTime);
	}

	/**
	 * @Title: sendCustomerInfoTask
	 * @Description: 开启客户自定义信息统计task
	 * @param jObject
	 * @return void
	 */
	protected void sendCustomerInfoTask(JSONObject jObject){
		Message msg = new Message();
		msg.what = MSG_SEND_INFO;
		msg.obj = jObject;
		sendMessage(msg);
	}

	/**
	 * @Title: exitTask
	 * @Description: 发送结束消息，收到后不再处理消息
	 * @param context
	 * @return void
	 */
	protected void exitTask(Context context) {
		Message msg = new Message();
		msg.what = MSG_STOP_SERVICE;
		sendMessage(msg);
	}
	
	/**
	 * @Title: sendMessage
	 * @Description: 交给mHandler处理；exit之后mHandler为null，消息被丢弃
	 * @param msg
	 * @return void
	 */
	private void sendMessage(Message msg) {
		// Once a stop message has nulled mHandler, messages are dropped here without any error.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * @Title: updateConfig 
	 * @Description: 开启统计策略更新task
	 * @param updateImmediately 是否立即更新
	 * @return void
	 */
	protected void updateConfig(Boolean updateImmediately) {
    	
    	// The Boolean is unboxed here, so a null argument throws NullPointerException.
    	if (updateImmediately) {
			UpdateStrategyAsyncTask asyncTask = UpdateStrategyAsyncTask.getInstance(mContext);
			UpdateStrategyAsyncTask.LoadAsyncTask task = asyncTask.getAsyncTask();
			task.execute(null, null, null);
		} else {
	    	long lastUpdateTime = AppStatisticsStorage.getLastUpdateTime(mContext);
	    	long updateInterval = AppStatisticsStorage.getUpdateInterval(mContext);
	    	long currentTime = System.currentTimeMillis();
	    	LogUtil.logI(TAG, "updateConfig", "lastUpdateTime:" + lastUpdateTime);
	    	LogUtil.logI(TAG, "updateConfig", "updateInterval:" + updateInterval);
	    	LogUtil.logI(TAG, "updateConfig", "currentTime:" + currentTime);
	    	// A stored update time of 0 forces an update. Otherwise, with an interval of 3,600,000
	    	// ms, 4,000,000 ms elapsed runs the task, while 1,000,000 ms elapsed only logs.
	    	if( (currentTime - lastUpdateTime > updateInterval) || lastUpdateTime == 0) {
	    		UpdateStrategyAsyncTask asyncTask = UpdateStrategyAsyncTask.getInstance(mContext);
				UpdateStrategyAsyncTask.LoadAsyncTask task = asyncTask.getAsyncTask();
				task.execute(null, null, null);
	    	} else {
	    		LogUtil.logI(TAG, "startUpdateStrategyTask", "dont update strategy");
	    	}
	    	
		}

    }

	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that first loads
	 * the class; each task receives this same Handler.
	 */
	protected static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.logI(TAG, "handleMessage", "receive msg: " + msg.what);
			switch (msg.what) {
			case MSG_STOP_SERVICE:
				if (mHandler != null) {
					// Once this runs, mHandler stays null; nothing in this class recreates it.
					// Messages already queued behind the stop are dropped too.
					mHandler.removeCallbacksAndMessages(null);
					mHandler = null;
				}
				break;
			// The page-duration, event and error what values have no case, so those messages are
			// only logged.
			case MSG_APP_START_UPLOAD:
				AppStartTask startTask = new AppStartTask(mContext, mHandler, (Long)msg.obj);
				LogUtil.logI(TAG, "mHandler", "MSG_APP_START_UPLOAD");
				startTask.start();
				break;
			case MSG_APP_END_UPLOAD:
				AppEndTask endTask = new AppEndTask(mContext, mHandler, (EndInfo)msg.obj);
				LogUtil.logI(TAG, "mHandler", "MSG_APP_END_UPLOAD");
				endTask.start();
				break;
			case MSG_SEND_INFO:
				SendCustomerInfoTask sendTask = new SendCustomerInfoTask(mContext,mHandler, (JSONObject)msg.obj);
				sendTask.start();
				break;
			}
		};
	};

}
