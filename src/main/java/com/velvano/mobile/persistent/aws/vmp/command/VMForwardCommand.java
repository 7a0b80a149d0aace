/*
 * Forwards one voicemail to other users by POSTing an XML ForwardCommand to
 * user/<user>/voicemail/<vmid>/forward. On HTTP connections writeObject sets the method and
 * headers, builds the whole ISO-8859-1 body in memory, and then sends it with an exact
 * Content-Length; other connections use the parent serialization. The app's service provider maps
 * each destList entry to a target id, which escapeXml escapes before it is written. getProcessor
 * returns the constructor's processor, and replies become AVMResponse beans.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.persistent.IForwardedCommand;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.aws.vmp.response.AVMResponse;
import com.velvano.mobile.platform.MobileApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class VMForwardCommand extends com.velvano.mobile.persistent.net.bean.command.VMForwardCommand implements IAVMCommand, IForwardedCommand {

	private IProcessor _ip;

	public VMForwardCommand(IProcessor ip) {
		super();
		_ip = ip;
	}
	
	public IProcessor getProcessor() {
		return _ip;
	}
	
	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
			HttpConnection hc = (HttpConnection)oc;
	    	hc.setRequestMethod(HttpConnection.POST);
		    hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
		    // The body is buffered because Content-Length must be set before the output stream is
		    // opened, and its size is known only after the body is complete.
		    ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
		    OutputStreamWriter w = new OutputStreamWriter(baos, "ISO-8859-1");
		    w.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
			w.write("<ForwardCommand>");
			w.write("<SenderName>");
			// escapeXml returns null for null input, and Writer.write(null) throws
			// NullPointerException, so senderName and every forward target must be non-null.
			w.write(escapeXml(senderName));
			w.write("</SenderName>");
			w.write("<ForwardTargets>");
			// Each element is cast to Extension, so any other type throws ClassCastException. An
			// empty list gives an empty ForwardTargets element.
			for (int index = 0; index<destList.size(); index++) {
				w.write("<userId>");
				String forwardTarget = MobileApp.instance().serviceProvider()
						.getForwardTarget((Extension)destList.elementAt(index));
				w.write(escapeXml(forwardTarget));
				w.write("</userId>");
			}
			w.write("</ForwardTargets>");
			w.write("</ForwardCommand>");
			// Closing the writer flushes its buffered characters into baos, so the size read next
			// includes them.
			w.close();
		    int size = baos.size();
		    // With ISO-8859-1 each character is one byte; an escaped & adds the five bytes of
		    // &amp;.
		    hc.setRequestProperty("Content-Length", Integer.toString(size));
		    hc.openOutputStream().write(baos.toByteArray(), 0, size);
	        return 0;
	    }
	    else {
	    	return super.writeObject(oc);
	    }
	}

	// Escapes XML special characters so values cannot break the request body.
	private static String escapeXml(String s) {
		// Null is passed through unchanged rather than turned into an empty string.
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only these five characters are replaced, so Tom & "Jo" becomes Tom &amp;
			// &quot;Jo&quot;.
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
		return "POST";
	}
	
	public String getUrlPath(String user) {
		// Three user u1 and vmid 7 give user/u1/voicemail/7/forward.
		return "user/" + user + "/voicemail/" + vmid + "/forward";
	}
	

}
