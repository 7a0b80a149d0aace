/*
 * Represents the four CAP update events with one class, choosing the command type string and the
 * response bean from the stored command id. Each update code maps to its own event bean, built
 * with the command id and the user. Any other id yields null from both methods.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.CommandCode;
import com.velvano.mobile.persistent.broadworks.cap.event.CallUpdate;
import com.velvano.mobile.persistent.broadworks.cap.event.ProfileUpdate;
import com.velvano.mobile.persistent.broadworks.cap.event.RegisterUpdate;
import com.velvano.mobile.persistent.broadworks.cap.event.SessionUpdate;

public class EventUpdate extends CAPCommand {

	public EventUpdate(int commandId) {
		super(commandId);
	}

	public String getCmdType() {
		switch (getCommandId()) {
		case CommandCode.CALLUPDATE:
			return "callUpdate";
		case CommandCode.REGISTERUPDATE:
			return "registerUpdate";
		case CommandCode.SESSIONUPDATE:
			return "sessionUpdate";
		case CommandCode.PROFILEUPDATE:
			return "profileUpdate";
		default:
			return null;
		}
	}

	/**
	 * Builds a new bean on each call, carrying the user given to setUser, or null if it was never
	 * set.
	 */
	public IMaxResponse getResponseBean() {
		switch (getCommandId()) {
		case CommandCode.CALLUPDATE:
			return new CallUpdate(getCommandId(), _user);
		case CommandCode.REGISTERUPDATE:
			return new RegisterUpdate(getCommandId(), _user);
		case CommandCode.SESSIONUPDATE:
			return new SessionUpdate(getCommandId(), _user);
		case CommandCode.PROFILEUPDATE:
			return new ProfileUpdate(getCommandId(), _user);
		default:
			return null;
		}
	}

}
