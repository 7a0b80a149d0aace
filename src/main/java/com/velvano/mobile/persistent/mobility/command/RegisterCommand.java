/*
 * Builds the Register request from the logon fields inherited from LogonCommand. The user ID is
 * sent as a User parameter, followed by named, typed arguments built from those fields and the
 * device ID. getArguments collects the values into a Hashtable, writeParameters turns each entry
 * into an Argument element, and writeObject hands the whole command to AMPCommandUtil to wrap.
 */
package com.velvano.mobile.persistent.mobility.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.mobility.response.RegisterResponse;
import com.velvano.mobile.persistent.net.bean.command.LogonCommand;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

public class RegisterCommand extends LogonCommand implements IAMPCommand {
	// Argument names
	public static final String ARG_EVENT_CONFIRM = "EventConfirm";
	public static final String ARG_LOGON_TYPE = "LogonType";
	public static final String ARG_SECUR_PASSWORD = "Sapy";
	public static final String ARG_CLEAR_PASSWORD = "ClearPassword";
	public static final String ARG_DEVICE_ADDRESS = "DeviceAddress";
	public static final String ARG_CALL_VIA_DEVICE = "CallViaDevice";
	public static final String ARG_SIP_ADDRESS = "SIPAddress";

	private AMPCommandData _commandData = new AMPCommandData();

	@Override
	public AMPCommandData getCommandData() {
		return _commandData;
	}

	@Override
	public String getCommandName() {
		return "Register";
	}
	
	@Override
	public int writeObject(OutputStream os) throws IOException {
		AMPCommandUtil.writeObject(this, os);
		return 0;
	}
	
	/**
	 * Write all the command parameters into the output.
	 * 
	 * @param writer
	 *            Writer
	 * @exception IOException
	 */
	@Override
	public void writeParameters(Writer writer) throws IOException {
		AMPCommandUtil.writeParameter(writer, "User", this.userId);
		writer.write("<Arguments>");
		// Hashtable enumeration follows hash order, not the order of the put calls, so the
		// Argument elements may come out in any order.
		Hashtable arguments = getArguments();
		Enumeration keyIter = arguments.keys();
		while (keyIter.hasMoreElements()) {
			String name = (String) keyIter.nextElement();
			Object value = arguments.get(name);
			String type = null;
			// An Integer gets type Integer, and a Boolean gets type Boolean with value T or F. Any
			// other value, such as the device ID or a password, is written from its toString with
			// no type attribute.
			String strValue = value.toString();
			if (value instanceof Integer) {
				type = "Integer";
			} else if (value instanceof Boolean) {
				type = "Boolean";
				// If it's boolean, output must be T or F
				Boolean boolValue = (Boolean)value;
				if( boolValue == true) {
					strValue = "T";
				} else {
					strValue = "F";
				}
			}
			writer.write("<Argument name=\"" + name + "\"");
			if (type != null) {
				writer.write(" type=\"" + type + "\"");
			}
			writer.write(">");
			// Only the value is escaped, because names always come from the fixed ARG_ constants.
			writer.write(AMPCommandUtil.escapeXml(strValue));
			writer.write("</Argument>");
		}
		writer.write("</Arguments>");
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new RegisterResponse();
	}

	private Hashtable getArguments() {
	
		// The device ID is used both as DeviceAddress and as an input to password encryption; a
		// null value would make Hashtable.put throw NullPointerException.
		String address = MobileApp.instance().device().getDeviceID();
		Hashtable table = new Hashtable();

		table.put(ARG_LOGON_TYPE, new Integer(this.logonType));
		// With no password, neither Sapy nor ClearPassword is sent; securepw chooses which one,
		// never both.
		if (this.password != null) {
			if (this.securepw) {
				String secured = MobileApp.instance().encryptPassword(this.password, 
														this.userId, address);
				table.put(ARG_SECUR_PASSWORD, secured);
			} else {
				table.put(ARG_CLEAR_PASSWORD, this.password);
			}
		}

		table.put(ARG_DEVICE_ADDRESS, address);
		table.put(ARG_CALL_VIA_DEVICE, new Boolean(this.cellCall));

		// EventConfirm is sent on every registration and goes out as T.
		table.put(ARG_EVENT_CONFIRM, new Boolean(true));

		return table;
	}
	

}
