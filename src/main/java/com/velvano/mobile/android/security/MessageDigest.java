/*
 * Adapts java.security.MessageDigest to the app's own MessageDigest type by forwarding every call
 * to one wrapped JDK instance, which holds all accumulated input.
 */
package com.velvano.mobile.android.security;

import com.velvano.mobile.security.NoSuchAlgorithmException;

public class MessageDigest extends com.velvano.mobile.security.MessageDigest {

	private java.security.MessageDigest digest;
	
	protected MessageDigest(java.security.MessageDigest digest) {
		this.digest = digest;
	}

	/**
	 * Asks the JDK for the named algorithm and turns its checked exception into the app's
	 * NoSuchAlgorithmException, whose message names only the algorithm.
	 */
	public static com.velvano.mobile.security.MessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException {
		try {
			return new MessageDigest(java.security.MessageDigest.getInstance(algorithm));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new NoSuchAlgorithmException("No algorithm " + algorithm);
		}
	}

	public final String getAlgorithm() {
		return digest.getAlgorithm();
	}
	
	public void update(byte[] input, int offset, int len) {
		digest.update(input, offset, len);
	}
	
	public void update(byte[] input) {
		digest.update(input);
	}
	
	/**
	 * Finishes the hash over all input fed since the last reset; the JDK digest then resets itself
	 * for reuse.
	 */
	public byte[] digest() {
		return digest.digest();
	}
	
	public byte[] digest(byte[] input) {
		return digest.digest(input);
	}

	public final int getDigestLength() {
		return digest.getDigestLength();
	}
	
	public void reset() {
		digest.reset();
	}
}
