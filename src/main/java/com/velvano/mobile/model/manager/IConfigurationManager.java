/*
 * Configuration contract: sendCmdGetSysConfig returns an int, sync and waitRsp methods return
 * nothing, and extension config passes as an untyped Object between getExtConfig and
 * saveExtConfig.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.SysConfiguration;

public interface IConfigurationManager {

	public int sendCmdGetSysConfig(int type);

	public void syncSystemConfig();

	public void syncExtensionConfig();

	public SysConfiguration getSysConfig();

	public Object getExtConfig();

	public void saveExtConfig(Object eDO);

	public void waitRspGetLineParkTable(int type);

	public void waitRspGetOperatior(int defaultId);

	public void waitRspGetAAList(int defaultId);

	public void waitRspGetNumberPlan(int defaultId);

	public void setActivity(int activity);

	public void getActivityTable();

	public void setIMAutoAnswer(boolean auto);
}
