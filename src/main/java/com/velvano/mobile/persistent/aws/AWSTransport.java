/*
 * Transport that aggregates sub-transports, registering a device-side one and then a server-side
 * one at construction, and exposes two AWSProcessor facades over them. Command lookup and creation
 * query the sub-transports in registration order and take the first match.
 */
package com.velvano.mobile.persistent.aws;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.aws.swp.ASWTransport;
import com.velvano.mobile.persistent.aws.vmp.AVMTransport;
import com.velvano.mobile.platform.MobileApp;

import java.util.Enumeration;
import java.util.Vector;

public class AWSTransport extends ATransport {
	AWSProcessor _processor;
	AWSProcessor _vmprocessor;
	Vector _transports = new Vector() ;
	
	public AWSTransport(MobileApp app) {
		super(app);
		registerTransport(new AVMTransport(app));
		registerTransport(new ASWTransport(app));
	}
	
	public synchronized void registerTransport(ITransport tp) {
		_transports.addElement(tp);
	}
	
	public synchronized void unregisterTransport(ITransport tp) {
		_transports.removeElement(tp);
	}
	
	/**
	 * Returns an enumeration over the live Vector, not a snapshot.
	 */
	public synchronized Enumeration getTransports() {
		return _transports.elements();
	}

	/**
	 * Created on the first call and then reused; false selects each sub-transport's server-side
	 * processor.
	 */
	public IProcessor getSWProcessor() {
		if (_processor == null) {
			_processor = new AWSProcessor(this, false);
		}
		return _processor;
	}
	
	public IProcessor getVMProcessor() {
		if (_vmprocessor == null) {
			_vmprocessor = new AWSProcessor(this, true);
		}
		return _vmprocessor;
	}
	
	public boolean hasCommand(int code) {
		boolean has = false;
		for (Enumeration e = getTransports(); e.hasMoreElements();) {
			ITransport tp = (ITransport)e.nextElement();
			has = has | tp.hasCommand(code);
			if (has) break;
		}
		return has;
	}

	/**
	 * Returns null when no sub-transport creates the code; the AVM transport is asked first.
	 */
	public MaxCommand newCommand(int code) {
		MaxCommand cmd = null;
		for (Enumeration e = getTransports(); e.hasMoreElements();) {
			ITransport tp = (ITransport)e.nextElement();
			cmd = tp.newCommand(code);
			if (cmd != null) break;
		}
		return cmd;
	}
	
}
