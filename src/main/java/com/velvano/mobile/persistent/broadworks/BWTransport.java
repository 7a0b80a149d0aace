/*
 * Bundles the XSI, CAP and AVM transports behind one ATransport. It hands out two lazily created
 * BWProcessor composites, one over the children's SW processors and one over their VM processors.
 * Command creation and lookup scan the children in registration order, and the same order decides
 * which child a BWProcessor tries first.
 */
package com.velvano.mobile.persistent.broadworks;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.aws.vmp.AVMTransport;
import com.velvano.mobile.persistent.broadworks.cap.CAPTransport;
import com.velvano.mobile.persistent.broadworks.xsi.XSITransport;
import com.velvano.mobile.platform.MobileApp;

import java.util.Enumeration;
import java.util.Vector;

public class BWTransport extends ATransport {
    BWProcessor _processor;
    BWProcessor _vmprocessor;
    Vector _transports;

	public BWTransport(MobileApp app) {
		super(app);
		_transports = new Vector();
		// The registration order XSI, CAP, AVM is the order every scan uses, so the first child
		// that matches a command code wins.
		registerTransport(new XSITransport(app));
		registerTransport(new CAPTransport(app));
		registerTransport(new AVMTransport(app));
	}

	/**
	 * Creation is synchronized and lazy, so each BWTransport hands out exactly one SW composite
	 * and, below, exactly one VM composite.
	 */
	synchronized public IProcessor getSWProcessor () {
		if ( _processor == null ) {
			_processor = new BWProcessor(this, false);
		}
		return _processor;
	}

	synchronized public IProcessor getVMProcessor () {
		if ( _vmprocessor == null ) {
			_vmprocessor = new BWProcessor(this, true);
		}
		return _vmprocessor;
	}

    synchronized public void registerTransport(ITransport tp) {
    	_transports.addElement(tp);
    }

    synchronized public void unregisterTransport(ITransport tp) {
    	_transports.removeElement(tp);
    }

    /**
     * Only the creation of the enumeration is synchronized; callers iterate it outside the lock.
     */
    synchronized public Enumeration getTransports() {
    	return _transports.elements();
    }

    /**
     * Returns the first non-null command produced by the children in order, or null when no child
     * knows the code.
     */
    synchronized public MaxCommand newCommand(int commandCode) {
    	MaxCommand cmd = null;
    	Enumeration e = getTransports();
    	while (e.hasMoreElements()) {
    		ITransport tp = (ITransport) e.nextElement();
    		cmd = tp.newCommand(commandCode);
    		if (cmd != null) {
    			break;
    		}
    	}
    	return cmd;
    }

    synchronized public boolean hasCommand(int commandCode) {
    	boolean has = false;
    	Enumeration e = getTransports();
    	while (e.hasMoreElements()) {
    		ITransport tp = (ITransport) e.nextElement();
    		has |= tp.hasCommand(commandCode);
    		if (has == true) {
    			break;
    		}
    	}
    	return has;
    }
}
