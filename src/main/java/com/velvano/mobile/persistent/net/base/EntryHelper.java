/*
 * Frames packets on the wire and tracks which response bean awaits which response id. writeCommand
 * registers the command's response bean under a fresh id, in either the synchronous or the
 * asynchronous map, and then writes the packet. readPacket finds the tag and reads the header,
 * then fills a registered synchronous bean, drops the body for an asynchronous one, or hands
 * events to the event processor. Both static maps are shared by every caller and locked on
 * themselves. Strings are sent as a length followed by UTF-8 bytes, and dates as whole seconds.
 */
package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.model.bean.RingDownAction;
import com.velvano.mobile.model.helper.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;

public class EntryHelper {
	/**
	 * Four-byte marker that starts every packet. It is followed by a 2-byte type, then four
	 * big-endian ints: sequence id, response id, order-preserving id and body length.
	 */
	public static final byte[] APGN_TAG = new byte[] { 'A', 'T', 'G', 'N' };

	private static Hashtable responseFactoryMap = new Hashtable();
	private static Hashtable responseFactoryMapAsyn = new Hashtable();

	public static AmpPacket readPacket(InputStream is,
			AmpEventProcessor eventProcessor) throws IOException {
		AmpPacket packet = new AmpPacket();
		DataInputStream dis = new DataInputStream(is);

		boolean isPacketTag = false;
		// Reads one byte at a time until four bytes in a row match the tag. On a mismatch that
		// byte is consumed and matching restarts from the first tag byte with the next byte; end
		// of stream throws EOFException.
		while (isPacketTag == false) {
			for (int i = 0; i < APGN_TAG.length; i++) {
				byte b[] = new byte[1];
				byte t = APGN_TAG[i];

				dis.readFully(b);
				if (t != b[0]) {
					isPacketTag = false;
					break;
				} else {
					isPacketTag = true;
				}
			}
		}

		short type = dis.readShort();
		packet.setType(type);
		int sequenceId = dis.readInt();
		packet.setSequenceId(sequenceId);
		int responseId = dis.readInt();
		packet.setResponseId(responseId);
		int orderPreservId = dis.readInt();
		packet.setOrderPreservId(orderPreservId);
		int dataLen = dis.readInt();
		packet.setDataLen(dataLen);

		if (type == AmpPacket.TYPE_RESPONSE) {
			AmpResponse response = null;
			synchronized (responseFactoryMap) {
				response = (AmpResponse) responseFactoryMap.remove(new Integer(
						responseId));
			}
			if (response == null) {
				// With no synchronous waiter, the body is skipped and null is returned, so the
				// reader neither queues the packet nor resets the keep-alive counter.
				dis.skip(dataLen);//skip the remainder

				AmpResponse respAsyn = null;
				synchronized (responseFactoryMapAsyn)
				{
					respAsyn = (AmpResponse) responseFactoryMapAsyn.remove(
							new Integer(responseId));
				}

				if (respAsyn != null) {
					respAsyn.setTimeWait();
					logResponse(respAsyn,responseId);		
				}
				packet = null;
			} else {
				// Bodies of 256 bytes or more are buffered whole first, so the bean parses from
				// memory; smaller bodies are parsed straight from the socket stream.
				if (dataLen >= 256) {
					// read large bodies fully before parsing
					byte[] buffer = readBytes(dis, dataLen);
					ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
					DataInputStream disLocal = new DataInputStream(bais);
					response.readObject(disLocal);
				} else
					response.readObject(dis);
				packet.setData(response);
				response.setTimeWait();
				logResponse(response,responseId);
			}
		} else {
			// The event body is left on the stream for the event processor, and the packet is
			// returned with no data bean.
			eventProcessor.process(packet, dis);
		}

		return packet;
	}

	public static void logResponse(AmpResponse resp,int respId)
	{
		Utils.i("AMP Response (" + resp + "("+respId+")) take " + resp.getTimeWait() + " ms!");		
	}
	
	public static int writeCommand(OutputStream os, AmpCommand command,
			boolean bResponse) throws IOException {
		// A command with no response bean is not written at all and yields -1.
		AmpResponse response = (AmpResponse) command.getResponseBean();
		int responseId = -1;
		if (response == null) {
			responseId = -1;
		} else {
			// The same id is used as sequence id and response id, and readPacket looks the bean up
			// by the response id in the reply header.
			responseId = ResponseIdHelper.next();
			AmpPacket packet = new AmpPacket();
			packet.setType(AmpPacket.TYPE_COMMAND);
			packet.setSequenceId(responseId);
			packet.setResponseId(responseId);
			packet.setData(command);
			if (bResponse) {
				synchronized (responseFactoryMap) {
					responseFactoryMap.put(new Integer(responseId), response);
				}
			} else {
				synchronized (responseFactoryMapAsyn) {
					responseFactoryMapAsyn
							.put(new Integer(responseId), response);
				}
			}

			// The bean is registered before the packet is written, so a reply that arrives quickly
			// still finds it.
			response.setTimeSend();
			writePacket(os, packet);
		}
		return responseId;
	}

	public static void writePacket(OutputStream os, AmpPacket packet)
			throws IOException {
		// A zero response id is replaced with a fresh one.
		if (packet.getResponseId() == 0)
		{
			packet.setResponseId(ResponseIdHelper.next());
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);

		// The body is serialized first so that its length is known for the header; header and body
		// then go out in one write. Example: a 10-byte body makes a 32-byte packet (4 + 2 + 16 +
		// 10).
		packet.getData().writeObject(dos);
		int dataLen = bos.size();
		packet.setDataLen(dataLen);

		ByteArrayOutputStream bbos = new ByteArrayOutputStream();
		DataOutputStream headerOut = new DataOutputStream(bbos);
		headerOut.write(APGN_TAG);
		headerOut.writeShort(packet.getType());
		headerOut.writeInt(packet.getSequenceId());
		headerOut.writeInt(packet.getResponseId());
		headerOut.writeInt(packet.getOrderPreservId());
		headerOut.writeInt(packet.getDataLen());
		headerOut.write(bos.toByteArray());
		headerOut.flush();

		DataOutputStream outStream = new DataOutputStream(os);
		outStream.write(bbos.toByteArray());
		outStream.flush();
	}

	public static String readString(DataInputStream dis) throws IOException {
		// Reads a 4-byte byte count and then that many UTF-8 bytes; a negative count throws
		// IOException.
		int length = dis.readInt();
		byte[] buffer = readBytes(dis, length);
		return new String(buffer, "UTF8");
	}

	private static byte[] readBytes(DataInputStream dis, int length)
			throws IOException {
		if (length < 0)
			throw new IOException("Invalid length: " + length);
		// Reads in chunks of at most 4096 bytes, so memory grows only as bytes arrive. For
		// example, a length of 10000 takes reads of up to 4096, 4096 and 1808 bytes.
		int chunkSize = Math.min(length, 4096);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0)
				throw new EOFException();
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	public static void writeString(DataOutputStream dos, String data)
			throws IOException {

		// A null string is written as a zero length with no bytes.
		byte[] buffer = (data == null?"":data).getBytes("utf-8");

		dos.writeInt(buffer.length);
		dos.write(buffer);
	}

	public static java.util.Date readDateInSecond(DataInputStream dis)
			throws IOException {
		// Signed 32-bit seconds since the epoch, multiplied in long arithmetic so the milliseconds
		// value does not overflow.
		return new Date(((long) dis.readInt()) * 1000);
	}

	public static void writeDateInSecond(DataOutputStream dos, Date time)
			throws IOException {
		// The milliseconds are truncated to whole seconds, so the sub-second part is lost.
		dos.writeInt((int)(time.getTime()/1000));
	}
	
	public static void writeRingDownAction(RingDownAction rda,
			DataOutputStream dos) throws IOException {
		// Writes the action, then the destination number as a length-prefixed string, then the
		// destination id.
		dos.writeInt(rda.getAction());
		writeString(dos, rda.getDestNumber());
		dos.writeInt(rda.getDestID());
	}
}
