package com.velvano.mobile.model.helper;

import java.util.TimerTask;

public abstract class OnlineTask extends TimerTask {

	/**
	 * lastExec: last Time the task runs
	 */
	protected long lastExec = 0;

	/**
	 * the time period to execute a task, in milliseconds
	 */
	protected int period;

	public OnlineTask(int period) {
		this.period = period;
	}

	/**
	 * Each call also increments lastExec. After runNow this makes lastExec nonzero, so afterRun
	 * then records the real time.
	 */
	public synchronized boolean shouldRun() {
		return System.currentTimeMillis() >= lastExec++ + period;
	}

	public synchronized void afterRun() {
		if (lastExec > 0)
			lastExec = System.currentTimeMillis();
	}

	public synchronized void runNow() {
		lastExec = 0;
	}
}
