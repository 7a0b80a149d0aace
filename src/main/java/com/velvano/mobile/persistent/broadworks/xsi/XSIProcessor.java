/*
 * Drives an XSI HTTP session. connect opens the event channel, fetches services and subscribes to
 * events in that order, and stops at the first negative send result. run subscribes again before
 * entering the inherited loop, and onIdle sends a keep-alive at most every 20 seconds.
 */
package com.velvano.mobile.persistent.broadworks.xsi;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.HTTPProcessor;
import com.velvano.mobile.persistent.broadworks.xsi.command.EventChannelCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetServicesCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.KeepAliveCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SubscribeEventCommand;

public class XSIProcessor extends HTTPProcessor  {
	/**
	 * Time in milliseconds of the last keep-alive whose send returned a positive result; zero
	 * makes the first idle call send one.
	 */
	long tsHeartBeat = 0;
	/**
	 * Extends the HTTP processor codes with XSI ones; GET_CFG_COMMPILOT and SET_CFG_COMMPILOT
	 * repeat the values 69 and 70 of the package-level interface.
	 */
	public interface CommandCode extends HTTPProcessor.CommandCode
	{
		int EVENT_CHANNEL = 101;
		int EVENT_RESPONSE = 102;
		int GET_CFG_COMMPILOT = 69;
		int SET_CFG_COMMPILOT = 70;
		int SUBSCRIBE_EVENT = 103;
		int GET_SERVICES = 104;
	}

	public XSIProcessor(XSITransport tp) {
		super(tp);
		_protName="XSI";
	}

	public String getConnectionUrl(String cmdUrl) {
		if (_url == null ) {
			// Built once from the configured XSI protocol and the server, then cached;
			// forwardedUrl can later replace it.
			_url = _app.getSettings().getXsiProtocol()+"://"+_server+"/com.broadsoft.xsi-actions/";
		}
		return _app.resolveUrl(_url, cmdUrl);
	}

	protected synchronized boolean connect()
	{
		int nRet;
		_broken = false;
		
		EventChannelCommand eccmd = (EventChannelCommand)
		_tp.newCommand(CommandCode.EVENT_CHANNEL);
		nRet = sendAsynCmd(eccmd);
		if (nRet<0) {
			return false;
		}
		
		GetServicesCommand cmd = (GetServicesCommand)
		_tp.newCommand(CommandCode.GET_SERVICES);
		nRet = sendAsynCmd(cmd);
		if(nRet<0) {
			return false;
		}
		
		SubscribeEventCommand secmd = (SubscribeEventCommand)
		_tp.newCommand(CommandCode.SUBSCRIBE_EVENT);
		nRet = sendAsynCmd(secmd);
		if(nRet<0) {
			return false;
		}
		Utils.i("XSIProcessor.connect: Finish XSIProcessor.connect "+nRet);
		return true;
	}
	
	public void run() {
		SubscribeEventCommand secmd = (SubscribeEventCommand) _tp.newCommand(CommandCode.SUBSCRIBE_EVENT);
		sendAsynCmd(secmd);
		super.run();
       // Only the processor's own thread reports the break, so a run on any other thread ends
       // without reporting it.
       if( Thread.currentThread().equals(_thread)) {
          _app.getLogonHelper().connectionBreak();
       }
	}
	
	protected boolean forwardedUrl(String url) {
		// Cuts _url four characters before the first /user/; without /user/ the index is negative
		// and substring throws.
		int pos = url.indexOf("/user/")-4;
		_url = url.substring(0,pos);
		return true;
	}
	
	protected boolean onIdle() {
		long tsNow = System.currentTimeMillis();
    	if (tsNow - tsHeartBeat >20000 ) {
    		KeepAliveCommand kacmd = new KeepAliveCommand();
    		int rc = sendAsynCmd(kacmd);
    		// The timestamp advances only on a positive send result, so a failed keep-alive is
    		// tried again on the next idle call.
    		if ( rc > 0 ) {
    			tsHeartBeat = tsNow;
    		}
    	}
		return true;
	}
	
}
