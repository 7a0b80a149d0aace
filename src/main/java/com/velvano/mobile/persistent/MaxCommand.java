package com.velvano.mobile.persistent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

/**
 * A command only writes itself. readObject is final and does nothing, so the reply has to come
 * from getResponseBean.
 */
public abstract class MaxCommand implements IMaxCommand {
	protected int commandId;
	public MaxCommand(int commandId) {
		this.commandId = commandId;
	}
	
	public abstract IMaxResponse getResponseBean ();
	
	public int getCommandId() {
		return this.commandId;
	}
	
	/**
	 * This does nothing unless a subclass overrides it.
	 */
	public void writeBody(OutputStream dos) throws IOException {}
	
	/**
	 * Each call opens a new data output stream on the connection.
	 */
	public void writeBody(OutputConnection oc) throws IOException {
		writeBody(oc.openDataOutputStream());
	}

	/**
	 * Writes the object through the connection's data output stream.
	 */
	public int writeObject(OutputConnection oc) throws IOException {
		// Delegates to the OutputStream overload, which a subclass must provide.
		return writeObject(oc.openDataOutputStream());
	}
	
	/**
	 * Finalized the MaxCommand's readObject, the command can't be 
	 * read with readObject method, but get the response
	 * by getResponseBean will promise.
	 */

	public final int readObject(InputStream dis) throws IOException {return 0;}
	public final int readObject(InputConnection ic) throws IOException{return 0;}

}
