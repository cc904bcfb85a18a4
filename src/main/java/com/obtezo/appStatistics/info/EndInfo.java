/*
 * Immutable holder of three long timestamps: a previous session's start and end, and the current
 * launch time. All three are set once in the constructor and read back through getters.
 */
package com.obtezo.appStatistics.info;

/**
 * @ClassName: EndInfo
 * @Description: 上次使用时长：上次启动时间、上次结束时间以及本次启动时间
 * 
 */
public class EndInfo {
	private long mStartTime;
	private long mEndTime;
	private long mCurrentTime;

	public EndInfo(long startTime, long endTime, long currentTime) {
		mStartTime = startTime;
		mEndTime = endTime;
		mCurrentTime = currentTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public long getCurrentTime() {
		return mCurrentTime;
	}
}
