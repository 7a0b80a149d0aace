/*
 * Builds command 26, whose body is the extension, pad and client id as three four-byte ints,
 * answered by a SimpleResponse carrying the same id. The fields come from the three-argument
 * constructor or from setData, which also stores the line and the mail settings.
 */
package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class VMLogonCommand extends AmpCommand {

	protected CLID myline;
	protected int extension = 0;
	protected int pad = 0;
	protected Object clientID = null;

	protected String mailAddress = "";
	protected String mailPassword = "";
	protected String mailServer = "";
	protected int port = 0;
	protected boolean ssl = false;

	public VMLogonCommand() {
		super(26);
	}

	public VMLogonCommand(int extNumber, int extPad, Object clientID) {
		super(26);
		this.extension = extNumber;
		this.pad = extPad;
		this.clientID = clientID;
	}

	public void setData(CLID line, Object clientID) {
		// Passes empty mail fields, no SSL and port 0, so isUseSpecifiedMailInfo then returns
		// false.
		this.setData(line, clientID, "", "", "", false, 0);
	}

	public void setData(CLID line, Object clientID, String mailAddress,
			String mailPassword, String mailServer, boolean ssl, int port) {
		this.myline = line;
		// If the address is not a decimal integer, the exception is swallowed and extension keeps
		// its earlier value, which is 0 unless a constructor set it. pad is never changed here.
		try {
			this.extension = Integer.parseInt(line.getAddress());
		} catch (Exception e) {
		}
		this.clientID = clientID;
		this.mailAddress = mailAddress;
		this.mailPassword = mailPassword;
		this.mailServer = mailServer;
		this.port = port;
		this.ssl = ssl;
	}

	public void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(this.extension);
		out.writeInt(this.pad);
		// clientID must be an Integer; null throws NullPointerException on unboxing after the
		// first two ints are already written.
		out.writeInt((Integer) this.clientID);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(this.getCommandId());
	}

	/**
	 * True only when both address and password are non-null and non-empty.
	 */
	protected boolean isUseSpecifiedMailInfo() {
		return (mailAddress != null && mailAddress.length() > 0)
				&& (mailPassword != null && mailPassword.length() > 0);
	}
}
