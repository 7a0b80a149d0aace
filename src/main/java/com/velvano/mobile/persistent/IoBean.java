/*
 * Defines objects that serialize themselves by reading from or writing to either a plain stream or
 * a connection, each method returning an int.
 */
package com.velvano.mobile.persistent;

public interface IoBean {
	public int readObject(java.io.InputStream dis) throws java.io.IOException;	
	public int readObject(javax.microedition.io.InputConnection ic) throws java.io.IOException;	
	public int writeObject(java.io.OutputStream dos) throws java.io.IOException; 
	public int writeObject(javax.microedition.io.OutputConnection oc) throws java.io.IOException;
}
