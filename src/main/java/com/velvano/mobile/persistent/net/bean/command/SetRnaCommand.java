/*
 * Builds command 13, which sends an enabled state as one byte followed by a RingDownAction written
 * through EntryHelper, and expects a SimpleResponse carrying the same id.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.RingDownAction;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetRnaCommand extends AmpCommand {
	private int enabled;
	private RingDownAction action;

	/**
	 * AmpCommand for SET_RNA
	 * 
	 * @param enabled -
	 *            user RNA state
	 * @param action -
	 *            RNA action
	 */
	public SetRnaCommand(boolean enabled, RingDownAction action) {
		super(13);
		// The flag is held as 1 or 0 so that writeBody can send it as a single byte; for example,
		// true goes out as 0x01.
		this.enabled = enabled ? 1 : 0;
		this.action = action;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	public void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(this.enabled);
		EntryHelper.writeRingDownAction(this.action, out);
	}
}
