package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.LogonResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class LogonCommand extends AmpCommand {
    protected int extension;
    protected String userId;
    protected String password;
    protected String phoneNumber;
    protected String clientVersion;
    protected boolean cellCall;
    protected int logonType;
    protected boolean securepw = true;

	public LogonCommand() {
		super(0);
	}

	public LogonCommand(int extension, String password, String phone,
			String version, int ltype) {
		super(0);
		this.extension = extension;
		this.password = password;
		this.phoneNumber = phone;
		this.clientVersion = version;
		this.logonType = ltype;
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		dos.writeInt(extension);
		EntryHelper.writeString(dos, password);
		EntryHelper.writeString(dos, phoneNumber);
		EntryHelper.writeString(dos, clientVersion);
		dos.writeInt(logonType);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new LogonResponse(getCommandId());
	}

	public void setData(int extNumber, String userid, String password,
			String phoneNumber, String clientVer, int ltype, boolean cellCall) {
		this.extension = extNumber;
		this.userId = userid;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.clientVersion = clientVer;
		this.cellCall = cellCall;
		this.logonType = ltype;
	}

	public void setPassword(String password, boolean secure) {
		this.password = password;
		this.securepw = secure;
	}
}
