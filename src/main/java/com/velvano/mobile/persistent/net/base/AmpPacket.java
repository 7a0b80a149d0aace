/*
 * Holds one protocol packet: its header fields, its body as an IoBean, and the connection it
 * travels on. writeOut and readIn hand that connection to the body bean, so the data bean and the
 * connection must both be set before either is called.
 */
package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.persistent.IoBean;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class AmpPacket{
	/**
	 * Values of the type header field; readPacket treats 2 as a response and passes any other
	 * value to the event processor.
	 */
	public static final short TYPE_COMMAND = 1;
	public static final short TYPE_RESPONSE = 2;
	public static final short TYPE_EVENT = 3;

	private short type;
	private int sequenceId, responseId, orderPreservId, dataLen,commandId;
	private IoBean data;
	private Connection connection;

	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
	public int getSequenceId() {
		return sequenceId;
	}
	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}
	public int getResponseId() {
		return responseId;
	}
	public void setResponseId(int responseId) {
		this.responseId = responseId;
	}
	public int getOrderPreservId() {
		return orderPreservId;
	}
	public void setOrderPreservId(int orderPreservId) {
		this.orderPreservId = orderPreservId;
	}
	public int getDataLen() {
		return dataLen;
	}
	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}
	public IoBean getData() {
		return data;
	}
	public void setData(IoBean data) {
		this.data = data;
	}
	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public void setConnection(Connection c) {
		this.connection=c;
	}

	public Connection getConnection() {
		return this.connection;

	}

	/**
	 * Writes the data bean to this packet's connection.
	 * @throws IOException
	 */
	public int writeOut() throws IOException {
		// The connection must implement OutputConnection or this cast throws ClassCastException; a
		// null data bean throws NullPointerException.
		return this.data.writeObject((OutputConnection) this.connection);
	}

	/**
	 * Reads the data bean from this packet's connection.
	 * @throws IOException
	 */
	public int readIn() throws IOException {
		return this.data.readObject((InputConnection) this.connection);
	}

	/**
	 * The command id, order-preserving id and body length are left out of this text.
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("Packet type=").append(this.type).append(" seq=").append(
				this.sequenceId).append(" resp=").append(this.responseId)
			.append(" data=").append(this.data);
		return buff.toString();
	}


}
