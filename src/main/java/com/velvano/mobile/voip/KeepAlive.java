/*
 * Periodic online task that re-registers through ProcessRegister. It keeps a static counter and a
 * RetryFlag that all instances share.
 */
package com.velvano.mobile.voip;

import com.velvano.mobile.model.helper.OnlineTask;
import com.velvano.mobile.voip.sip.ProcessRegister;
import com.velvano.mobile.voip.util.SIPLog;

public class KeepAlive extends OnlineTask{
	private static int Count401 = 0;
	
	public static boolean RetryFlag = true;    
	
	public KeepAlive(int interval_){
		super(interval_);
	}
	
	@Override
	public void run() {
		
		SIPLog.i("KeepAlive.run() as timer task " + this);
		// Each run resets the count and re-enables retries before registering for REGISTER_EXPIRES
		// seconds.
		KeepAlive.ResetCount401();
	    new ProcessRegister().makeRegister(IpTalk.REGISTER_EXPIRES);
	}
	
	public void unregister()
    {
        new ProcessRegister().makeRegister(0);
        try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
		}
    }
	
	public static void ResetCount401()
	{
		Count401 = 0;
		RetryFlag = true;
	}
	
	public static int getCount401()
	{
		return Count401;
	}
	
	// Stop retrying after more than five 401 responses
	public static void IncreaseCount401()
	{
		Count401++;
		// The sixth increment after a reset makes Count401 6, which clears RetryFlag.
		if(Count401 > 5)
			RetryFlag = false;
	}
}
