/*
 * Serialises a LyncUserConfiguration.Routing, stored by setData, as a UTF-8 SOAP envelope onto the
 * caller's stream when writeObject runs. The envelope holds the optional session and a "SetArgs"
 * element stamped with the command's sequence id. Inside that element sit the fixed object id
 * LyncUserSetting.Routing and one Argument element for each routing value that is present. The
 * reply is read as a SimpleResponse tied to this command's id. setData must be called before
 * writeObject, or the Arguments element goes out empty.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.bean.LyncUserConfiguration;
import com.velvano.mobile.persistent.mobility.response.SimpleResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class SetUserSettingsCommand extends AMPCommand{

	/**
	 * Routing values to send; when null, writeObject emits an empty Arguments element.
	 */
	LyncUserConfiguration.Routing _routing;
	
	public SetUserSettingsCommand(){
		super(71);
	}
	
	public void setData(LyncUserConfiguration.Routing routing){
		_routing = routing;
	}
	
	public String getCommandName() {	
		return "SetArgs";
	}

	/**
	 * Writes nothing, because writeObject produces every argument for this command itself.
	 */
	public void writeParameters(Writer writer)throws IOException {}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(getCommandId());
	}
	
	/**
	 * Serialises this command through the two-argument overload.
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
		// The session element is left out entirely when the session is null or empty.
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
		writer.write("<Arguments>");
		// Each string setting is written only when notEmpty holds, so a null or "" value drops its
		// Argument rather than sending an empty one.
		if (_routing != null)
		{
			if (notEmpty(_routing.getMode()))
				writer.write("<Argument name=\"routing.mode\">" + escapeXml(_routing.getMode()) + "</Argument>");
			if (notEmpty(_routing.getFwdType()))
				writer.write("<Argument name=\"routing.fwd.type\">" + escapeXml(_routing.getFwdType()) + "</Argument>");
			if (notEmpty(_routing.getFwdTarget()))
				writer.write("<Argument name=\"routing.fwd.target\">" + escapeXml(_routing.getFwdTarget()) + "</Argument>");
			if (notEmpty(_routing.getRnaType()))
				writer.write("<Argument name=\"routing.rna.type\">" + escapeXml(_routing.getRnaType()) + "</Argument>");
			if (notEmpty(_routing.getRnaWait()))
				writer.write("<Argument name=\"routing.rna.wait\">" + escapeXml(_routing.getRnaWait()) + "</Argument>");
			if (notEmpty(_routing.getSimType()))
				writer.write("<Argument name=\"routing.sim.type\">" + escapeXml(_routing.getSimType()) + "</Argument>");
			if (notEmpty(_routing.getSimTarget()))
				writer.write("<Argument name=\"routing.sim.target\">" + escapeXml(_routing.getSimTarget()) + "</Argument>");
			// Unlike the other settings, this one is written whenever _routing is set, as the
			// String.valueOf text of getFwdInWorkHour.
			writer.write("<Argument name=\"routing.fwd.inworkhour\">" + escapeXml(String.valueOf(_routing.getFwdInWorkHour())) + "</Argument>");
			if (notEmpty(_routing.getLastContact()))
				writer.write("<Argument name=\"routing.phones.lastcontact\">" + escapeXml(_routing.getLastContact()) + "</Argument>");
			if (notEmpty(_routing.getLastPhone()))
				writer.write("<Argument name=\"routing.phones.lastphone\">" + escapeXml(_routing.getLastPhone()) + "</Argument>");
		}
		writer.write("</Arguments>");
//		</amp:{command}>
		writer.write("</amp:"+commandName+">");
		
//		</soap:Body>
		writer.write("</soap:Body>");
		
//		</soap:Envelope>
		writer.write("</soap:Envelope>");
		// The writer is flushed but not closed, since closing the OutputStreamWriter would also
		// close the caller's stream.
		writer.flush();
	}
	
	/**
	 * Wraps the stream in a UTF-8 writer; an UnsupportedEncodingException is logged through
	 * Utils.e and then rethrown.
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
	
	public static boolean notEmpty(String s)
	{
		return s != null && s.length() > 0;
	}
	
	/**
	 * Replaces the five XML special characters with entities, so "a<b&c" becomes "a&lt;b&amp;c";
	 * null is returned unchanged.
	 */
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
