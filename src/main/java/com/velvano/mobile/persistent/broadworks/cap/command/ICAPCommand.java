/*
 * Common contract for CAP commands: the command type written into the envelope, the user id and
 * user type written in bodies, and the two user type values and the application id they use.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxCommand;

public interface ICAPCommand extends IMaxCommand {

	public static final String TYPE_CALLCLIENT = "CallClient";
	public static final String TYPE_ATTCONSOLE = "AttendantConsole";

	static final String APP_ID = "MaxMobile";

	public String getCmdType();

	public String getUser();

	public String getUserType();

	public void setUser(String user);

	public void setUserType(String type);

}
