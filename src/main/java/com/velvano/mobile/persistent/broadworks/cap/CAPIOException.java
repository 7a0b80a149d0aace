/*
 * IOException subtype that CAPInputStream throws for wrapped read failures and for the end of the
 * underlying stream.
 */
package com.velvano.mobile.persistent.broadworks.cap;

import java.io.IOException;

public class CAPIOException extends IOException {


	private static final long serialVersionUID = 1L;

	public CAPIOException ()
	{

	}

	public CAPIOException (String s)
	{
		super (s);
	}
}
