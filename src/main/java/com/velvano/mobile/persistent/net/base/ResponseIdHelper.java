/*
 * Gives consecutive ids starting at 1; synchronized so that concurrent calls get distinct values.
 */
package com.velvano.mobile.persistent.net.base;

public class ResponseIdHelper {
	private static int id = 1;

	public synchronized static int next() {
		return id++;
	}
}
