/*
 * Sends DTMF digits on a call as a PUT that carries the digits in the query string, so nothing
 * goes in an HTTP body. Digits queued close together can be merged into one command. canSendNow
 * holds that command back until the window set by setMinAccumulativeTime, or by a later merge, has
 * passed.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IAccumulableCommand;
import com.velvano.mobile.persistent.IMaxCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class SimCharCommand extends com.velvano.mobile.persistent.net.bean.command.SimCharCommand implements IXSICommand, IAccumulableCommand {
	private long sendTime = 0, timeout = 0;
	private boolean sentFinished = false;

	public String getUrlPath(String user) {
		StringBuffer digitsUrl = new StringBuffer(digits);
		// Each '#' becomes %23 so the URL does not read it as a fragment marker; for example "12#"
		// yields PlayDTMF=12%23.
		for (int i = 0; i < digitsUrl.length(); i++) {
			if (digitsUrl.charAt(i) == '#') {
				digitsUrl.deleteCharAt(i);
				digitsUrl.insert(i, "%23");
			}
		}
		return "v2.0/user/" + user + "/calls/" + callId + "/TransmitDTMF?PlayDTMF=" + digitsUrl.toString();
	}

	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}

	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
			// Over HTTP the whole request is the URL, so the command is marked sent and no bytes
			// are written.
			sentFinished = true;
			return 0;
		} else
			return super.writeObject(oc);
	}

	public String getMethod() {
		return "PUT";
	}

	public boolean canSendNow() {
		return System.currentTimeMillis() >= (this.sendTime + this.timeout);
	}

	public boolean merge(IMaxCommand command, boolean appendToEnd) {
		if (command instanceof SimCharCommand) {
			if (appendToEnd) {
				this.digits += ((SimCharCommand) command).digits;
				// Appending adopts the newer command's timeout and restarts the window, so with
				// 500 ms the merged command waits 500 ms after the last digit; prepending leaves
				// timing unchanged.
				this.timeout = ((SimCharCommand) command).timeout;
				this.sendTime = System.currentTimeMillis();
			} else
				this.digits = ((SimCharCommand) command).digits + this.digits;
			return true;
		} else
			return false;
	}

	public void setMinAccumulativeTime(long timeout) {
		this.sendTime = System.currentTimeMillis();
		if (timeout >= 0)
			this.timeout = timeout;
	}

	public String toString() {
		return "PlayDTMF " + digits;
	}

	public boolean hasSentFinished() {
		return sentFinished;
	}
	
	public boolean canMergeWith(IMaxCommand command) {
		return (command.getCommandId() == this.getCommandId());
	}
}
