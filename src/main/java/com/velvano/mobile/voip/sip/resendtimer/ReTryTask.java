/*
 * Timer task that hands its stored data to one Do callback on every run.
 */
package com.velvano.mobile.voip.sip.resendtimer;

import java.util.TimerTask;

public class ReTryTask<DATA> extends TimerTask{
	private Do<DATA> Sender;
	private DATA Data;

	public ReTryTask(Do<DATA> Sender, DATA Data){
		this.Sender = Sender;
		this.Data = Data;
	}
	
	public void run() {
		Sender.doWork(Data);
	}
}
