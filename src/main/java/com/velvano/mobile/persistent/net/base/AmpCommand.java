package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.persistent.MaxCommand;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.OutputConnection;

public abstract class AmpCommand extends MaxCommand {
	public AmpCommand(int commandId) {
		super(commandId);
	}

	/**
	 * Send Amp Command Packet to the specified output stream: writes the
	 * command id followed by the command body.
	 */
	public int writeObject(OutputStream os) throws IOException {
		// The stream must be a DataOutputStream or this cast throws ClassCastException.
		// writePacket passes one, and the connection overload below opens one.
		DataOutputStream dos = (DataOutputStream) os;
		dos.writeInt(this.commandId);
		writeBody(dos);
		return 0;
	}

	/**
	 * Forwards to the OutputStream overload, so a subclass can override either form.
	 */
	public void writeBody(DataOutputStream dos) throws IOException {
		writeBody((OutputStream) dos);
	}

	public int writeObject(OutputConnection connectObj) throws IOException {
		return this.writeObject(connectObj.openDataOutputStream());
	}

}
