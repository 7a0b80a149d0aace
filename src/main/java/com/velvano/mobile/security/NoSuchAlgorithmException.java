/*
 * Checked exception carrying only a message; MessageDigest.getInstance declares it.
 */
package com.velvano.mobile.security;

public class NoSuchAlgorithmException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoSuchAlgorithmException(String message) {
		super(message);
	}
}
