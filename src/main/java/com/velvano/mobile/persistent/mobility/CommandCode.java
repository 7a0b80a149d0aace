/*
 * Extends the base command codes with mobility operations. Codes 33 to 72 cover directory,
 * favorites, call logs, settings and messaging, and 201 to 208 cover conference, monitoring, user
 * search, presence and IM auto-answer. AMPTransport switches on these alongside literal codes, so
 * a new value must not repeat any literal case label there.
 */
package com.velvano.mobile.persistent.mobility;

public interface CommandCode extends com.velvano.mobile.persistent.CommandCode
{
	static final int ADD_TO_DIRECTORY = 33;//添加到联系人
	
	static final int REMOVE_DIRECTORY = 34;//从联系人删除
	
	static final int ADD_TO_FAVORITES = 36;
	static final int REMOVE_FAVORITES = 37;//删除收藏

	static final int LIST_CALLLOGS = 40; //通话日志
	
	static final int GET_ARGS = 70; //用戶设置
	static final int SET_ARGS = 71; //设置用户设置
	static final int SEND_IM   = 72; //发送消息

	static final int ADD_TO_CONFERENCE = 201; //添加到会议
	static final int REMOVE_FROM_CONFERENCE = 202; //从会议删除
	static final int START_MONITOR = 203; //开始监视
	static final int STOP_MONITOR = 204; //结束监视
	static final int MATCH_USERS = 205; //搜索用户
	static final int SET_PRESENCE = 206; //设置状态
	static final int GET_PRESENCE = 207; //获得状态
	
	static final int SET_IM_AutoAnswer = 208; //设置IM自动回复
}
