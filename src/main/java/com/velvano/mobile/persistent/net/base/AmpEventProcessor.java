package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.model.helper.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class AmpEventProcessor
{
	private Hashtable listeners = new Hashtable();
	public void process(AmpPacket packet, DataInputStream dis)
	{
		this.notifyListener(packet, dis);
	}
	public void addListener(int eventCode,AmpEventListener listener)
	{
		this.listeners.put(new Integer(eventCode), listener);
	}
	public void removeListener(int eventCode)
	{
		this.listeners.remove(new Integer(eventCode));
	}
	private void notifyListener(AmpPacket packet, DataInputStream dis)
	{
		try
		{
			int eventId = dis.readInt();
			AmpEventListener listener = (AmpEventListener)listeners.get(new Integer(eventId));
			if(listener != null)
				listener.readObject(dis);
			else
			{
				dis.skip(packet.getDataLen()-4);
			}
		} catch (IOException e)
		{
			Utils.e("error where receive event!",e);
		}
	}
}
