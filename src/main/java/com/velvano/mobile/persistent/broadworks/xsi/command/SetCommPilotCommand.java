/*
 * Builds a PUT that replaces the user's whole CommPilot Express configuration. setData renders the
 * four profile settings into one XML string held in cmdString, and writeBody encodes that string
 * as ISO-8859-1. writeObject buffers the result and sends it with Content-Type and Content-Length
 * headers over HTTP, deferring to the superclass for any other connection. setData therefore has
 * to run before the request is written. Later changes to the config objects have no effect until
 * setData is called again.
 */
package com.velvano.mobile.persistent.broadworks.xsi.command;

import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class SetCommPilotCommand extends XSICommand {
	
	/**
	 * Holds the finished XML body. It stays null until setData runs, and writeBody passes it
	 * unchanged to the writer.
	 */
	String cmdString = null;

	public SetCommPilotCommand() {
		super(70);
	}

	/**
	 * This is the same CommPilotExpress path that SetActivityCommand uses to set only the profile;
	 * here the whole configuration is sent to it.
	 */
	public String getUrlPath(String user) {
		return ("v1.0/user/" + user + "/services/CommPilotExpress");
	}

	/**
	 * Writes the prebuilt string as is. Closing the writer flushes its buffered bytes into os, so
	 * the byte count read afterwards in writeObject is complete.
	 */
	public void writeBody(OutputStream os) throws IOException {
		OutputStreamWriter w = new OutputStreamWriter(os, "ISO-8859-1");
		w.write(cmdString);
		w.close();
	}

	/**
	 * Returns 0 after sending over HTTP, or whatever the superclass returns for other connection
	 * types.
	 */
	public int writeObject(OutputConnection oc) throws IOException {
		int i = 0;
		if (oc instanceof HttpConnection) {   		
			// The body is built in memory first so its exact byte length is known for
			// Content-Length before anything is sent.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			writeBody(baos);
			int size = baos.size();
			// Size is zero only for an empty cmdString. setData always yields a non-empty string,
			// so headers and body are sent once it has run.
			if (size > 0) {
				HttpConnection hc = (HttpConnection)oc;
				// Declares the ISO-8859-1 charset that writeBody uses to encode the string.
				hc.setRequestProperty("Content-Type", "application/xml;charset=ISO-8859-1");
				hc.setRequestProperty("Content-Length",Integer.toString(size));
				hc.openOutputStream().write(baos.toByteArray(), 0, size);
			}
			baos.close();
		} else {
			i = super.writeObject(oc);
		}
		return i;
	}

	public String getMethod() {
		return "PUT";
	}
	
	/**
	 * All four arguments and every nested setting object they reference are dereferenced, so none
	 * of them may be null. The string fields inside them may be null or empty.
	 */
	public void setData(CommPilotExpress.AvailableInOffice inOfficeConfig, CommPilotExpress.AvailableOutOfOffice outOfOfficeConfig,
			CommPilotExpress.Busy busyConfig, CommPilotExpress.Unavailable unavailableConfig) {
		// Elements are emitted in a fixed order: available in office, available out of office,
		// busy, then unavailable. Each optional number or email element is written only when its
		// value is non-null and non-empty. For example, a busySetting with action X and an empty
		// forwardingPhoneNumber becomes <busySetting><action>X</action></busySetting>. Action and
		// greeting values come from their toString, flags are written as true or false, and no XML
		// declaration is prepended.
		cmdString = "<CommPilotExpress xmlns=\"http://schema.broadsoft.com/xsi-actions\"><availableInOffice>"
			+ ((inOfficeConfig.additionalPhoneNumberToRing != null && inOfficeConfig.additionalPhoneNumberToRing.length() > 0) ?
					("<additionalPhoneNumberToRing>" + inOfficeConfig.additionalPhoneNumberToRing + "</additionalPhoneNumberToRing>") :
						(""))

			+ "<busySetting>"
				+ "<action>"
					+ inOfficeConfig.busySetting.action.toString()
				+ "</action>"
				+ ((inOfficeConfig.busySetting.forwardingPhoneNumber != null && inOfficeConfig.busySetting.forwardingPhoneNumber.length() > 0) ?
						("<forwardingPhoneNumber>" + inOfficeConfig.busySetting.forwardingPhoneNumber + "</forwardingPhoneNumber>") :
							(""))
			+ "</busySetting>"
			
			+ "<noAnswerSetting>"
				+ "<action>"
					+ inOfficeConfig.noAnswerSetting.action.toString()
				+ "</action>"
				+ ((inOfficeConfig.noAnswerSetting.forwardingPhoneNumber != null && inOfficeConfig.noAnswerSetting.forwardingPhoneNumber.length() > 0) ?
						("<forwardingPhoneNumber>" + inOfficeConfig.noAnswerSetting.forwardingPhoneNumber + "</forwardingPhoneNumber>") :
							(""))
			+ "</noAnswerSetting>"
			
		+ "</availableInOffice>"
		
		+ "<availableOutOfOffice>"
		
			+ "<incomingCalls>"
				+ "<action>"
					+ outOfOfficeConfig.incomingCalls.action.toString()
				+ "</action>"
				+ ((outOfOfficeConfig.incomingCalls.forwardingPhoneNumber != null && outOfOfficeConfig.incomingCalls.forwardingPhoneNumber.length() > 0) ?
						("<forwardingPhoneNumber>" + outOfOfficeConfig.incomingCalls.forwardingPhoneNumber + "</forwardingPhoneNumber>") :
							(""))
			+ "</incomingCalls>"
			
			+ "<incomingCallNotify>"
				+ "<sendEmail>"
					+ ((outOfOfficeConfig.incomingCallNotify.sendEmail) ? ("true") : ("false"))
				+ "</sendEmail>"
				+ ((outOfOfficeConfig.incomingCallNotify.emailAddress != null && outOfOfficeConfig.incomingCallNotify.emailAddress.length() > 0) ?
						("<emailAddress>" + outOfOfficeConfig.incomingCallNotify.emailAddress + "</emailAddress>") :
							(""))
			+ "</incomingCallNotify>"

		+ "</availableOutOfOffice>"

		+ "<busy>"
			+ "<incomingCalls>"
				+ "<sendCallsToVoiceMailExceptExcludedNumbers>"
					+ ((busyConfig.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers) ? 
							("true") : ("false") )
				+ "</sendCallsToVoiceMailExceptExcludedNumbers>"
				+ ((busyConfig.incomingCalls.excludedPhoneNumber01 != null && busyConfig.incomingCalls.excludedPhoneNumber01.length() > 0) ?
						("<excludedPhoneNumber01>" + busyConfig.incomingCalls.excludedPhoneNumber01 + "</excludedPhoneNumber01>") :
							(""))
				+ ((busyConfig.incomingCalls.excludedPhoneNumber02 != null && busyConfig.incomingCalls.excludedPhoneNumber02.length() > 0) ?
						("<excludedPhoneNumber02>" + busyConfig.incomingCalls.excludedPhoneNumber02 + "</excludedPhoneNumber02>") :
							(""))
				+ ((busyConfig.incomingCalls.excludedPhoneNumber03 != null && busyConfig.incomingCalls.excludedPhoneNumber03.length() > 0) ?
						("<excludedPhoneNumber03>" + busyConfig.incomingCalls.excludedPhoneNumber03 + "</excludedPhoneNumber03>") :
							(""))
				+ ((busyConfig.incomingCalls.forwardExcludedNumbersTo != null && busyConfig.incomingCalls.forwardExcludedNumbersTo.length() > 0) ?
						("<forwardExcludedNumbersTo>" + busyConfig.incomingCalls.forwardExcludedNumbersTo + "</forwardExcludedNumbersTo>") :
							(""))
			+ "</incomingCalls>"
			
			+ "<voiceMailNotify>"
				+ "<sendEmail>"
					+ ((busyConfig.voiceMailNotify.sendEmail) ? ("true") : ("false")) 
				+ "</sendEmail>"
				+ ((busyConfig.voiceMailNotify.emailAddress != null && busyConfig.voiceMailNotify.emailAddress.length() > 0) ?
						("<emailAddress>" + busyConfig.voiceMailNotify.emailAddress + "</emailAddress>") :
							(""))
			+ "</voiceMailNotify>"
			
		+ "</busy>"

		+ "<unavailable>"
			+ "<incomingCalls>"
				+ "<sendCallsToVoiceMailExceptExcludedNumbers>"
					+ ((unavailableConfig.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers) ?
							("true") : ("false"))
				+ "</sendCallsToVoiceMailExceptExcludedNumbers>"
				+ ((unavailableConfig.incomingCalls.excludedPhoneNumber01 != null && unavailableConfig.incomingCalls.excludedPhoneNumber01.length() > 0) ?
						("<excludedPhoneNumber01>" + unavailableConfig.incomingCalls.excludedPhoneNumber01 + "</excludedPhoneNumber01>") :
							(""))
				+ ((unavailableConfig.incomingCalls.excludedPhoneNumber02 != null && unavailableConfig.incomingCalls.excludedPhoneNumber02.length() > 0) ?
						("<excludedPhoneNumber02>" + unavailableConfig.incomingCalls.excludedPhoneNumber02 + "</excludedPhoneNumber02>") : 
							(""))
				+ ((unavailableConfig.incomingCalls.excludedPhoneNumber03 != null && unavailableConfig.incomingCalls.excludedPhoneNumber03.length() > 0) ?
						("<excludedPhoneNumber03>" + unavailableConfig.incomingCalls.excludedPhoneNumber03 + "</excludedPhoneNumber03>") :
							(""))
				+ ((unavailableConfig.incomingCalls.forwardExcludedNumbersTo != null && unavailableConfig.incomingCalls.forwardExcludedNumbersTo.length() > 0) ?
						("<forwardExcludedNumbersTo>" + unavailableConfig.incomingCalls.forwardExcludedNumbersTo + "</forwardExcludedNumbersTo>") :
							(""))
			+ "</incomingCalls>"
			
			+ "<voiceMailGreeting>"
				+ unavailableConfig.voiceMailGreeting.toString()
			+ "</voiceMailGreeting>"
			
		+ "</unavailable>"
		
		+ "</CommPilotExpress>";
	}

}
