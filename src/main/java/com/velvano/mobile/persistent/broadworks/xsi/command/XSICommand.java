/*
 * Base for commands sent as HTTP requests: subclasses supply the path, the method and the XML
 * body. This class sends that body and, by default, reads replies as simple responses.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.broadworks.xsi.response.SimpleResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public abstract class XSICommand extends MaxCommand implements IXSICommand {

	public XSICommand(int commandId) {
		super(commandId);
	}
	
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	public int writeObject(OutputStream dos) throws IOException {
		return 0;
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
			// The body is buffered first so its exact length is known for Content-Length before
			// the output stream opens. An empty body sets no headers and opens no stream.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			writeBody(baos);
			int size = baos.size();
			if (size > 0) {
				HttpConnection hc = (HttpConnection) oc;
				hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
				hc.setRequestProperty("Content-Length", Integer.toString(size));
				OutputStream os = hc.openOutputStream();
				os.write(baos.toByteArray(), 0, size);
			}
			baos.close();
		} else
			return super.writeObject(oc);
		return 0;
	}
	
}
