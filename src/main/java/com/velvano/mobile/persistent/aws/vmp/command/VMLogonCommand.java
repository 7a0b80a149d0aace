/*
 * Logs the user on at user/<user>/logon. On HTTP connections writeObject sends either a bare GET
 * or, when isUseSpecifiedMailInfo is true, a POST. The POST carries an XML MailInformation body
 * with the mail server, account, Base64 password, port and SSL flag. That body is built in memory
 * so Content-Length can be set before the output stream opens. Other connections use the parent
 * serialization, and replies become AVMResponse beans.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import org.apache.commons.codec.binary.Base64;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.aws.vmp.response.AVMResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class VMLogonCommand extends com.velvano.mobile.persistent.net.bean.command.VMLogonCommand implements IAVMCommand {
		
	public VMLogonCommand() {
		super();
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
			HttpConnection hc = (HttpConnection)oc;
		    // Without specified mail info, only the method is set and no body is sent.
		    if (!isUseSpecifiedMailInfo())
		    	hc.setRequestMethod(HttpConnection.GET);
		    else {
		    	hc.setRequestMethod(HttpConnection.POST);
		        hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
		        ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
		        OutputStreamWriter w = new OutputStreamWriter(baos, "ISO-8859-1");
		        w.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
				w.write("<MailInformation>");
				// escapeXml passes null through, and string concatenation turns null into the text
				// null.
				w.write("<server>" + escapeXml(mailServer) + "</server>");
				w.write("<userid>" + escapeXml(mailAddress) + "</userid>");
				// The password is Base64-encoded rather than escaped, because Base64 output has no
				// XML special characters; abc becomes YWJj. getBytes uses the platform default
				// charset, and a null mailPassword throws NullPointerException here.
				w.write("<password>" + Base64.encodeBase64String(mailPassword.getBytes()) + "</password>");
				w.write("<port>" + port + "</port>");
				// port is written as decimal text, and ssl as the literal true or false.
				w.write("<ssl>" + (ssl ? "true" : "false") + "</ssl>");
				w.write("</MailInformation>");
				// Closing flushes the writer into baos, so the size read next covers the whole
				// body.
				w.close();
		        int size = baos.size();
		        hc.setRequestProperty("Content-Length", Integer.toString(size));
		        hc.openOutputStream().write(baos.toByteArray(), 0, size);
		    }
	        return 0;
	    }
	    else {
	    	return super.writeObject(oc);
	    }
	}

	// Escapes XML special characters so values cannot break the request body.
	private static String escapeXml(String s) {
		// Null passes through, and only the five XML special characters become entities, so a<b
		// becomes a&lt;b.
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	public IMaxResponse getResponseBean() {
		return new AVMResponse(getCommandId());
	}
	
	public String getMethod() {
		return "GET";
	}
	
	public String getUrlPath(String user) {
		return "user/" + user + "/logon";
	}

}
