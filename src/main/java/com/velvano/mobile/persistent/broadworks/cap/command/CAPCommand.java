/*
 * Base for CAP commands: writeObject frames a BroadsoftDocument XML envelope with the command
 * type, then adds the command-specific body. Commands that must extend another base class hold an
 * inner CAPCommand built with themselves as _outer. That inner command writes the envelope and
 * forwards the body, command type and response bean to the outer one. Direct subclasses leave
 * _outer null and override writeBody and getCmdType themselves.
 */
package com.velvano.mobile.persistent.broadworks.cap.command;

import com.velvano.mobile.io.DocOutputStream;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.broadworks.cap.CAPProcessor;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class CAPCommand extends MaxCommand implements ICAPCommand {

	protected String _type;
	protected String _user;

	/**
	 * Command whose body, type and response bean this one forwards to; null for direct subclasses.
	 */
	protected ICAPCommand _outer;

	public CAPCommand(int commandId) {
		super(commandId);
	}

	public CAPCommand(int commandId, ICAPCommand outer) {
		super(commandId);
		_outer = outer;
	}

	public void setUser(String user) {
		_user = user;
	}

	public String getUser() {
		return _user;
	}

	public IMaxResponse getResponseBean() {
		return _outer != null ? _outer.getResponseBean() : null;
	}

	protected String getEncoding() {
		return "ISO-8859-1";
	}

	public int writeObject(OutputStream os) throws IOException {
		os = new DocOutputStream(os, CAPProcessor.TAG_XML_DOCUMENT_BEGIN,
				CAPProcessor.TAG_BROADSOFT_DOCUMENT_END);
		OutputStreamWriter writer = new OutputStreamWriter(os, getEncoding());
		writer.write("<?xml version=\"1.0\" encoding=\"");
		writer.write(getEncoding());
		writer.write("\"?>\n<BroadsoftDocument protocol=\"CAP\" version=\"15.0\">");
		writer.write("<command commandType=\"");
		writer.write(getCmdType());
		writer.write("\"><commandData>\n");
		// Flush before the body, because the body is written through a separate writer on the same
		// stream; unflushed header text would otherwise land after the body.
		writer.flush();

		if (_outer != null) {
			_outer.writeBody(os);
		} else {
			writeBody(os);
		}

		writer.write("</commandData></command></BroadsoftDocument>");
		writer.flush();
		// Returns 0 on every write that completes.
		return 0;
	}

	public String getCmdType() {
		return _outer != null ? _outer.getCmdType() : "";
	}

	public String getUserType() {
		return _type;
	}

	public void setUserType(String type) {
		_type = type;
	}

}
