/*
 * Server version request that extends the shared GetServerVersionCommand base and takes its CAP
 * framing from an inner CAPCommand that points back at itself. When a version is already cached,
 * writing is skipped, but the cached version still reaches the response bean.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.broadworks.cap.response.GetServerVersionResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class GetServerVersionCommand extends
		com.velvano.mobile.persistent.net.bean.command.GetServerVersionCommand
		implements ICAPCommand {

	String _version;
	/**
	 * Field initializers run after super(cmdCode) returns but before the constructor body, so
	 * _inner already exists when the constructor calls setUserType.
	 */
	CAPCommand _inner = new CAPCommand(getCommandId(), this);

	public GetServerVersionCommand(int cmdCode) {
		super(cmdCode);
		setUserType(TYPE_CALLCLIENT);
	}

	public String getCmdType() {
		return "infoRequest";
	}

	public void setVersion(String ver) {
		_version = ver;
	}

	public String getUser() {
		return _inner.getUser();
	}

	public String getUserType() {
		return _inner.getUserType();
	}

	public void setUser(String user) {
		_inner.setUser(user);
	}

	public void setUserType(String type) {
		_inner.setUserType(type);
	}

	public IMaxResponse getResponseBean() {
		return new GetServerVersionResponse(getCommandId(), getUser(), _version);
	}

	public int writeObject(OutputStream os) throws IOException {
		// only ask the server when no version is known yet
		if (_version == null) {
			int rc = _inner.writeObject(os);
			return rc;
		} else {
			// Nothing is written; the caller gets -10001 instead of the inner writer's result.
			return -10001;
		}
	}

	public void writeBody(OutputStream os) throws IOException {
		super.writeBody(os);
		OutputStreamWriter writer = new OutputStreamWriter(os, _inner
				.getEncoding());
		writer.write("<capVersionRequest/>");
		writer.flush();
	}

}
