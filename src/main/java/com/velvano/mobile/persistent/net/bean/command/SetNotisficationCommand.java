/*
 * Serializes a MsgNotification into the body of command 15, whose reply is a SimpleResponse
 * carrying the same id. writeBody reads the settings in one fixed order, mixing four-byte ints,
 * single bytes and strings written through EntryHelper, so whatever reads the body must take the
 * fields in that same order.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.MsgNotification;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class SetNotisficationCommand extends AmpCommand {
	private MsgNotification ntf;

	/**
	 * Command carrying the message notification settings.
	 * 
	 * @param ntf
	 *            notification settings to send
	 */
	public SetNotisficationCommand(MsgNotification ntf) {
		super(15);
		this.ntf = ntf;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	/**
	 * ntf must be non-null when this runs. writeByte keeps only the low eight bits, so an hour of
	 * 23 arrives intact but a value of 300 arrives as 44.
	 */
	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(this.ntf.getOutcallMethod());
		out.writeByte(this.ntf.getOutcallType());
		EntryHelper.writeString(out, this.ntf.getOutcallTrunkAccessCode());
		out.writeByte(this.ntf.getOutcallWindow());
		out.writeByte(this.ntf.getOutcallWindowBeginHr());
		out.writeByte(this.ntf.getOutcallWindowEndHr());
		out.writeByte(this.ntf.getOutcallWindowBeginMin());
		out.writeByte(this.ntf.getOutcallWindowEndMin());
		out.writeByte(this.ntf.getAnswerDetectionType());
		out.writeByte(this.ntf.getAnswerDetectionDelay());
		out.writeInt(this.ntf.getAnswerDetectionPagerToneDuration());
		out.writeInt(this.ntf.getAnswerDetectionPagerToneDelay());
		EntryHelper.writeString(out, this.ntf.getOutcallPhoneNumber());
	}

}
