/*
 * Transport for the ASW event protocol: it creates register (2001) and unregister (2003) commands,
 * lazily owns a single ASWProcessor as its SW processor and offers no VM processor. Response ids
 * are kept in a table as one-shot markers: addResponseId records an id and queryResponseId
 * consumes it.
 */
package com.velvano.mobile.persistent.aws.swp;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.ICompositedTransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.aws.swp.command.RegisterCommand;
import com.velvano.mobile.persistent.aws.swp.command.UnregisterCommand;
import com.velvano.mobile.platform.MobileApp;

import java.util.Hashtable;

public class ASWTransport extends ATransport implements ICompositedTransport {
	private ASWProcessor _processor;
	private Hashtable responseIds = new Hashtable();

	public ASWTransport(MobileApp app) {
		super(app);
	}

	/***
	 * @see com.velvano.mobile.persistent.ICompositedTransport#addResponseId(int)
	 */
	public void addResponseId(int respId) {
		// Ids of zero or below are not stored, so querying them returns false.
		if(respId > 0) {
			Integer key = new Integer(respId);
			responseIds.put(key, key);
		}
	}

	/***
	 * @see com.velvano.mobile.persistent.ICompositedTransport#queryResponseId(int)
	 */
	public boolean queryResponseId(int respId) {
		// Removing the entry makes each recorded id answer true once; a second query for the same
		// id returns false.
		return responseIds.remove(new Integer(respId)) != null;
	}

	/***
	 * @see com.velvano.mobile.persistent.ICompositedTransport#getSWProcessor()
	 */
	synchronized public IProcessor getSWProcessor() {
		// Created on the first call and reused afterwards; the method is synchronized so
		// concurrent callers share one instance.
		if(_processor == null) {
			_processor = new ASWProcessor(this);
		}
		return _processor;
	}

	/***
	 * @see com.velvano.mobile.persistent.ICompositedTransport#getVMProcessor()
	 */
	synchronized public IProcessor getVMProcessor() {
		return null;
	}

	/***
	 * @see com.velvano.mobile.persistent.ICompositedTransport#hasCommand(int)
	 */
	public boolean hasCommand(int commandCode) {
		switch(commandCode) {
		case 2001: // register
		case 2003: // unregister
			return true;
		default:
			return false;
		}
	}

	/***
	 * @see com.velvano.mobile.persistent.ITransport#newCommand(int)
	 */
	public MaxCommand newCommand(int commandCode) {
		MaxCommand cmd = null;
		switch(commandCode) {
		case 2001: // register
			cmd = new RegisterCommand(commandCode);
			break;

		case 2003: // unregister
			cmd = new UnregisterCommand(commandCode);
			break;

		// Codes that hasCommand() rejects yield null.
		default:
			break;
		}
		return cmd;
	}

}
