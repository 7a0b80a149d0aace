package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.RingDownAction;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetFwdDndCommand extends AmpCommand {

	private int featureFlg;

	private RingDownAction action;

	/**
	 * Command setting call forwarding or do-not-disturb.
	 * 
	 * @param flag
	 *            feature flag sent to the server
	 * @param action
	 *            action written after the flag
	 */
	public SetFwdDndCommand(int flag, RingDownAction action) {
		super(9);
		this.featureFlg = flag;
		this.action = action;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	/**
	 * The flag goes first as a four-byte big-endian int, then the action as written by
	 * EntryHelper; swapping the two changes the wire layout.
	 */
	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(this.featureFlg);
		EntryHelper.writeRingDownAction(this.action, out);
	}
}
