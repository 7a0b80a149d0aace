/*
 * Adds XSI command codes to the shared set used to pick commands.
 */
package com.velvano.mobile.persistent.broadworks.xsi;

public interface CommandCode extends com.velvano.mobile.persistent.CommandCode {
	int GET_CFG_COMMPILOT  =69;
	int SET_CFG_COMMPILOT  =70;
	int GET_SERVICES       =2000;
}
