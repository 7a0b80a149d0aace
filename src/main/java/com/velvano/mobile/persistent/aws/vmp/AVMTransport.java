/*
 * Transport for the AVM protocol. hasCommand and newCommand accept the same seven codes. It lazily
 * owns a single AVMProcessor as its VM processor and offers no SW processor. Response ids are
 * one-shot markers held in a table guarded by its own lock.
 */
package com.velvano.mobile.persistent.aws.vmp;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.ICompositedTransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMDeleteCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMDownloadCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMForwardCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMGetListCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMHeardCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMLogoffCommand;
import com.velvano.mobile.persistent.aws.vmp.command.VMLogonCommand;
import com.velvano.mobile.platform.MobileApp;

import java.util.Hashtable;

public class AVMTransport extends ATransport implements ICompositedTransport {
	private AVMProcessor _processor = null;
	private Hashtable responseIds = new Hashtable();
	
	public AVMTransport(MobileApp app) {
		super(app);
	}
	
	/*** @see com.velvano.mobile.persistent.ITransport#hasCommand(int)	***/
	public boolean hasCommand(int commandCode) {
		switch(commandCode) {
		case 26: // logon
		case 27: // logoff
		case 4: // get list
		case 5: // download
		case 29: // delete
		case 37: // forward
		case 41: // heard
			return true;
		default:
			return false;
		}
	}
	
	/*** @see com.velvano.mobile.persistent.ITransport#newCommand(int) */
	public MaxCommand newCommand(int commandCode) {
		// Unknown codes leave cmd null; the get list, delete, forward and heard commands receive
		// the processor, which is created on first use.
		MaxCommand cmd = null;
		switch(commandCode) {
		case 26: 
			// Logon and logoff, like download, are built without a processor reference.
			cmd = new VMLogonCommand(); 
			break;
		case 27: 
			cmd = new VMLogoffCommand(); 
			break;
		case 4:
			cmd = new VMGetListCommand(getVMProcessor());
			break;
		case 5:
			cmd = new VMDownloadCommand();
			break;
		case 29:
			cmd = new VMDeleteCommand(getVMProcessor());
			break;
		case 37:
			cmd = new VMForwardCommand(getVMProcessor());
			break;
		case 41:
			cmd = new VMHeardCommand(getVMProcessor());
			break;
		}
		return cmd;
	}

	/**
	 * @see com.velvano.mobile.persistent.ICompositedTransport#addResponseId(int)
	 */
	public void addResponseId(int respId) {
		// Ids of zero or below are never stored, so querying them returns false.
		if(respId > 0) {
			Integer key = new Integer(respId);
			synchronized(responseIds) {
				responseIds.put(key, key);
			}
		}
	}

	/**
	 * @see com.velvano.mobile.persistent.ICompositedTransport#queryResponseId(int)
	 */
	public boolean queryResponseId(int respId) {
		synchronized(responseIds) {
			// Removal makes the answer one-shot: the first query for a recorded id returns true,
			// and later ones return false.
			return responseIds.remove(new Integer(respId)) != null;
		}
	}

	/**
	 * @see com.velvano.mobile.persistent.ICompositedTransport#getSWProcessor()
	 */
	public IProcessor getSWProcessor() {
		return null;
	}

	/**
	 * @see com.velvano.mobile.persistent.ICompositedTransport#getVMProcessor()
	 */
	public IProcessor getVMProcessor() {
		// Created on the first call, including calls from newCommand, and reused afterwards.
		if(_processor == null) {
			_processor = new AVMProcessor(this);
		}
		return _processor;
	}

}
