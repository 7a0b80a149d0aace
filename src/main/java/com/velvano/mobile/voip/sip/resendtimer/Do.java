/*
 * Callback that a retry task runs with its stored data on each tick.
 */
package com.velvano.mobile.voip.sip.resendtimer;

public interface Do<DATA> {

	void doWork(DATA data);
}
