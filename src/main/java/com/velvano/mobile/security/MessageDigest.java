/*
 * Abstract hash contract; getInstance asks the running MobileApp for the implementation, which
 * either supplies it or throws NoSuchAlgorithmException.
 */
package com.velvano.mobile.security;

import com.velvano.mobile.platform.MobileApp;

public abstract class MessageDigest {
	static public MessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException {
		return MobileApp.instance().getDigest(algorithm);
	}

	abstract public void update(byte[] data);
	abstract public void update(byte[] buf, int offset, int len);
	abstract public void reset();
	abstract public byte[] digest();
	abstract public byte[] digest(byte[] data);
}
