/*
 * Mutable record of local and remote RTP endpoints; the initializer sets ports to 0, addresses
 * empty and payload type -1.
 */
package com.velvano.mobile.util;

public class RtpInfo {
	public int LocalPort;
	public String LocalAddress;
	public int RemotePort;
	public String RemoteAddress;
	public int RtpPayloadType;
	public boolean LateMedia;
	{
		LocalPort = 0;
		LocalAddress = "";
		RemotePort = 0;
		RemoteAddress = "";
		RtpPayloadType = -1;
		LateMedia = false;
	}
}
