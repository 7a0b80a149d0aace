/*
 * Passes incoming event bodies to handleBody. readObject casts its stream to DataInputStream, and
 * the connection variant hands over the connection itself. Both handleBody methods do nothing by
 * default, and both write methods write nothing and return 0.
 */
package com.velvano.mobile.persistent.net.base;

import com.velvano.mobile.persistent.IoBean;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public abstract class AmpEventListener implements IoBean {
	public int writeObject(OutputStream os) throws IOException
	{
		return 0;
	}
	public int writeObject(OutputConnection connectObj) throws IOException
	{
		return 0;
	}
	public final int readObject(InputStream is) throws IOException
	{
		// A stream that is not a DataInputStream makes this cast throw ClassCastException.
		handleBody((DataInputStream) is);
		return 0;
	}
	public int readObject(InputConnection connectObj) throws IOException
	{
		handleBody(connectObj);
		return 0;
	}
	public void handleBody(DataInputStream is) throws IOException
	{
	}
	public void handleBody(InputConnection is) throws IOException
	{
	}
}
