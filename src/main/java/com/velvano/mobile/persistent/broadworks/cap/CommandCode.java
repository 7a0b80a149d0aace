/*
 * Command codes for CAP messages, added to the shared code set: 2000 to 2004 are the request
 * codes, and 2010 to 2013 are the four update codes that CAPTransport turns into EventUpdate
 * objects.
 */
package com.velvano.mobile.persistent.broadworks.cap;

public interface CommandCode extends com.velvano.mobile.persistent.CommandCode {
	static final int AUTHENTICATION = 2000;
	static final int REGISTER = 2001;
	static final int ACKNOWLEDGEMENT = 2002;
	static final int UNREGISTER = 2003;
	static final int CALLACTION = 2004;

	static final int CALLUPDATE = 2010;
	static final int SESSIONUPDATE = 2011;
	static final int PROFILEUPDATE = 2012;
	static final int REGISTERUPDATE = 2013;
}
