/*
 * Base for ASW commands sent as HTTP requests. The body is built by writeBody into a buffer and is
 * written with XML content headers only when it is non-empty. Responses are read as a plain
 * ASWResponse unless a subclass overrides getResponseBean.
 */
package com.velvano.mobile.persistent.aws.swp.command;

import com.velvano.mobile.persistent.IHTTPCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.aws.swp.response.ASWResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public abstract class ASWCommand extends MaxCommand implements IHTTPCommand {
	public ASWCommand(int commandId) {
		super(commandId);
	}

	public IMaxResponse getResponseBean() {
		return new ASWResponse(getCommandId());
	}

	public final int writeObject(OutputStream dos) throws IOException {
		// no data will ever be written into dos
		return 0;
	}

	/**
	 * @see com.velvano.mobile.persistent.IHTTPCommand#writeObject(OutputConnection)
	 */
	public int writeObject(OutputConnection oc) throws IOException {
		int n = 0;
		if(oc instanceof HttpConnection) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			writeBody(baos);
			int size = baos.size();
			// An empty body sends no headers and opens no output stream, so bodiless GETs go out
			// as they are.
			if(size > 0) {
				HttpConnection hc = (HttpConnection)oc;
				hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
				hc.setRequestProperty("Content-Length", Integer.toString(size));
				hc.openOutputStream().write(baos.toByteArray(), 0, size);
			}
			baos.close();
		} else
			n = super.writeObject(oc);
		// The HTTP branch returns 0 whatever was written; only the non-HTTP branch returns the
		// count from super.
		return n;
	}

}
