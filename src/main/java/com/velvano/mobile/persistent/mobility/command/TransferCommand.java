/*
 * Builds a call transfer request whose element name, "BlindTransfer" or "ConsulateTransfer",
 * follows the flag given to setData. writeParameters sends the CallID and then a single Argument
 * whose shape depends on that same flag. The reply is a SimpleResponse.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.Writer;

public class TransferCommand extends AMPCommand{

	private boolean _blind;
	private String _callId;
	/**
	 * Holds a CLID in blind mode; otherwise it holds any object whose toString names the other
	 * call.
	 */
	private Object _dest;
	
	public TransferCommand(){
		super(17);
	}
	
	public void setData(boolean blind, String callId, Object dest){
		_blind = blind;
		_callId = callId;
		_dest = dest;
	}
	
	@Override
	public String getCommandName() {	
		return ( _blind? "BlindTransfer" : "ConsulateTransfer");
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	@Override
	public void writeParameters(Writer writer) throws IOException {
		AMPCommandUtil.writeParameter(writer, "CallID", _callId);
		writer.write("<Arguments>");
		if(_blind)	{
			// In blind mode the destination must be a CLID, otherwise this cast throws
			// ClassCastException.
			CLID dest = (CLID)_dest;
			
			writer.write("<Argument name=\"To\">");
			
			writer.write("<ID>");
			// A null user id leaves the ID element empty, while the Address is still written.
			if(dest.getUserId() != null)
				writer.write(dest.getUserId().toString());
			writer.write("</ID>");
			
			writer.write("<Address>");
			writer.write(escapeXml(dest.getAddress()));
			writer.write("</Address>");
			
			writer.write("</Argument>");
		}
		else{
			writer.write("<Argument name=\"OtherCall\">");
			// Consultative mode sends the other call as text, so _dest must be non-null here.
			writer.write(escapeXml(_dest.toString()));
			writer.write("</Argument>");
		}
		writer.write("</Arguments>");
	}
	
	private static String escapeXml(String s)
	{
		if (s == null)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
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
}
