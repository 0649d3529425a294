package com.talnodex.userdefined.setting;

/**
 * 同步状态。
 *
 */
enum SyncState{
	/** 初始状态*/
	INIT,
	/** 正在同步*/
	SYNCING,
	/** 同步成功*/
	SYNC_SUCCESS,
	/** 同步失败*/
	SYNC_FAIL,
	/** 同步取消*/
	SYNC_CANCELED,
	/** 需要退出登录*/
	SYNC_NEED_LOGOUT
}
