package com.obtezo.appStatistics.custom;

/**
 *	Action类型
 *
 */
public class ActionType {
	
	/**APP启动*/
	public static final int APP_START				= 	1;
	/**APP退出，使用时间统计*/
	public static final int APP_EXIT_DURATION	    = 	2;
	/**客户自定义上传信息*/
	public static final int SEND_INFO				=   3;
	/**页面使用时间统计*/
	public static final int PAGE_DURATION			=	4;
    /**事件统计*/
	public static final int EVENT_STATISTICS        =   5;
    /**错误捕获*/
	public static final int ERROR_CATCH             =   6;
}
