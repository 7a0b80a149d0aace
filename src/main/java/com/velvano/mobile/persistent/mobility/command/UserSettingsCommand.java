/*
 * Requests a user's routing settings: writeObject emits a UTF-8 SOAP envelope with the optional
 * session and a "GetArgs" element. That element is stamped with the sequence id and names only the
 * object LyncUserSetting.Routing. No arguments are sent, and the reply is parsed by
 * UserSettingsResponse, keyed by this command's id.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.UserSettingsResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class UserSettingsCommand extends AMPCommand{

	public UserSettingsCommand(){
		super(70);
	}
	
	public void setData(boolean blind, String callId, Object dest){
	}
	
	public String getCommandName() {	
		return "GetArgs";
	}

	/**
	 * Writes nothing, because the whole request body comes from writeObject.
	 */
	public void writeParameters(Writer writer)throws IOException {}

	@Override
	public IMaxResponse getResponseBean() {
		return new UserSettingsResponse(getCommandId());
	}
	
	/**
	 * Serialises this command through the two-argument overload and returns 0.
	 */
	public int writeObject(OutputStream dos) throws IOException{
		writeObject(this, dos);
		return 0;
	}
	
	public void writeObject(IAMPCommand command, OutputStream dos) throws IOException {
		Writer writer = getWriter(dos);
		 
//		<soap:Envelope>
		writer.write("<soap:Envelope xmlns:soap=\"");
		writer.write("http://schemas.xmlsoap.org/soap/envelope/");
		writer.write("\" xmlns:amp=\"");
		writer.write("http://schemas.pbx.example/mobility/");
		writer.write("\">");
		
//		<soap:Body>
		writer.write("<soap:Body>");
	
//		<amp:session>
		String session = command.getCommandData().getSession();
		// A null or empty session leaves the session element out.
		if(session != null && session.length() > 0) {
			writer.write("<amp:session>"); 
			writer.write(session);
			writer.write("</amp:session>");
		}
		
		String commandName = command.getCommandName();
		
//		<amp:{command} type="1" sequenceId="{0}" version="1.0">
		writer.write("<amp:"+commandName+" type=\"1\" sequenceId=\""+command.getCommandData().getSequenceId()+"\" version=\"1.0\">");
//		<ObjID>LyncUserSetting.Routing</ObjID>
		writer.write("<ObjID>");
		writer.write("LyncUserSetting.Routing");
		writer.write("</ObjID>");
//		</amp:{command}>
		writer.write("</amp:"+commandName+">");
		
//		</soap:Body>
		writer.write("</soap:Body>");
		
//		</soap:Envelope>
		writer.write("</soap:Envelope>");
		// The writer is only flushed, since closing it would also close the caller's stream.
		writer.flush();
	}
	
	/**
	 * Wraps the stream in a UTF-8 writer; an encoding failure is logged through Utils.e and then
	 * rethrown.
	 */
	private static Writer getWriter(OutputStream dos) throws UnsupportedEncodingException{
		try{
			return new OutputStreamWriter(dos, "UTF-8");
		}
		catch(UnsupportedEncodingException e){
			Utils.e("Unexpected error! ", e);
			throw e;
		}
	}
	
}
