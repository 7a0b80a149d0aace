/*
 * Presents several child transports as a single IProcessor by passing each call to the children
 * that its BWTransport enumerates. The _isvmp flag, fixed at construction, chooses whether every
 * method uses each child's VM processor or its SW processor; children without the chosen processor
 * are skipped. send and sendAsynCmd draw response ids from one shared counter and stop at the
 * first child that accepts the command. waitForResponse then looks for the child whose transport
 * claims that id.
 */
package com.velvano.mobile.persistent.broadworks;

import com.velvano.mobile.persistent.ICompositedProcessor;
import com.velvano.mobile.persistent.ICompositedTransport;
import com.velvano.mobile.persistent.IForwardedCommand;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.persistent.IoBean;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.broadworks.cap.CAPTransport;
import com.velvano.mobile.persistent.broadworks.xsi.XSITransport;

import java.util.Enumeration;

public class BWProcessor implements IProcessor {
	/**
	 * Ids are issued above this value; nextId pre-increments, so the first id handed out is 101.
	 */
	static final int MIN_RESPONSE_ID = 100;

	private int id = MIN_RESPONSE_ID;
    private BWTransport _tp;
    /**
     * True makes every method address the children's VM processors; false makes them address the
     * SW processors.
     */
    private boolean _isvmp;

    public BWProcessor(BWTransport tp, boolean isvmp) {
    	_tp = tp;
    	_isvmp = isvmp;
    }

	/**
	 * Returns true when any chosen child reports a break, and false when none does or when no
	 * child has the chosen processor. The child's isConnectionBreak is evaluated before the OR
	 * with the earlier result, so every child is polled even after one has already reported a
	 * break.
	 */
	public boolean isConnectionBreak() {
		boolean isBreak = false;
		Enumeration e = _tp.getTransports();
		while ( e.hasMoreElements() ) {
			ITransport tp = (ITransport)e.nextElement();
			if ( _isvmp && tp.getVMProcessor() != null ) {
				isBreak = tp.getVMProcessor().isConnectionBreak() || isBreak == true;
			} else if ( _isvmp == false && tp.getSWProcessor() != null ) {
				isBreak = tp.getSWProcessor().isConnectionBreak() || isBreak == true;
			}
		}
		return isBreak;
	}

    /**
     * Synchronized so that concurrent senders never receive the same id; the sequence runs 101,
     * 102 and so on, and the int wraps after Integer.MAX_VALUE.
     */
    synchronized public int nextId() {
        return ++id;
	}

	/**
	 * A forwarded command skips the scan and goes to the processor it carries. Any other command
	 * is offered to the children in registration order until one returns something other than
	 * -10000. The return value is that child's result, not respId.
	 */
	public int send(MaxCommand data) {
		// -10000 means no transport accepted the command
		int respId, nRet = -10000;
		respId = nextId();
		if ( data instanceof IForwardedCommand == false ) {
			Enumeration e = _tp.getTransports();
			while ( e.hasMoreElements() ) {
				// The cast requires every registered transport to implement ICompositedTransport;
				// otherwise it throws ClassCastException.
				ICompositedTransport tp = (ICompositedTransport)e.nextElement();
				if ( _isvmp && tp.getVMProcessor() != null ) {
					nRet = ((ICompositedProcessor)tp.getVMProcessor()).sendCmd(respId, data, true);
				} else if ( _isvmp == false && tp.getSWProcessor() != null ) {
					nRet = ((ICompositedProcessor)tp.getSWProcessor()).sendCmd(respId, data, true);
				}
				// nRet keeps its last value when a child lacks the chosen processor, so a skipped
				// child neither resets the result nor ends the scan.
				if ( nRet != -10000 ) {
					break;
				}
			}
		} else {
			ICompositedProcessor icp = (ICompositedProcessor)((IForwardedCommand)data).getProcessor();
			nRet = icp.sendCmd(respId, data, true);
		}
		return nRet;
	}

	/**
	 * Routes exactly like send; the only difference is that sendCmd receives false instead of true
	 * as its third argument.
	 */
	public int sendAsynCmd(MaxCommand data) {
		int respId, nRet = -10000;
		respId = nextId();
		if ( data instanceof IForwardedCommand == false ) {
			Enumeration e = _tp.getTransports();
			while ( e.hasMoreElements() ) {
				ICompositedTransport tp = (ICompositedTransport)e.nextElement();
				if ( _isvmp && tp.getVMProcessor() != null ) {
					nRet = ((ICompositedProcessor)tp.getVMProcessor()).sendCmd(respId, data, false);
				} else if ( _isvmp == false && tp.getSWProcessor() != null ) {
					nRet = ((ICompositedProcessor)tp.getSWProcessor()).sendCmd(respId, data, false);
				}
				if ( nRet != -10000 ) {
					break;
				}
			}
		} else {
			ICompositedProcessor icp = (ICompositedProcessor)((IForwardedCommand)data).getProcessor();
			nRet = icp.sendCmd(respId, data, false);
		}
		return nRet;
	}

	/**
	 * Returns true only if every chosen child that was tried has started; with no such children it
	 * returns true. Once started is false, the && short-circuit skips start on every later child.
	 */
	public boolean start(String addr, int port, String user, String pass) {
		boolean started = true;
		Enumeration e = _tp.getTransports();
		IProcessor sucproc = null;
		while ( e.hasMoreElements() ) {
			ITransport tp = (ITransport)e.nextElement();
			if ( _isvmp && tp.getVMProcessor() != null ) {
				// VM processors receive the caller's addr but always port 0.
				started = started == true && tp.getVMProcessor().start(addr, 0, user, pass) == true;
				if ( started == true ) {
					sucproc = tp.getVMProcessor();
				}
			} else
			if ( _isvmp == false && tp.getSWProcessor() != null ) {
				// SW processors ignore addr. CAP gets the second server address from the settings
				// and XSI gets the first, both with the caller's port; a child of any other type
				// is not started.
				if ( tp instanceof CAPTransport ) {
					started = started == true && tp.getSWProcessor().start(_tp.app().getSettings().getServerAddress2(), port, user, pass) == true;
					if ( started == true ) {
						sucproc = tp.getSWProcessor();
					}
				} else if ( tp instanceof XSITransport ) {
					started = started == true && tp.getSWProcessor().start(_tp.app().getSettings().getServerAddress(), port, user, pass) == true;
					if ( started == true ) {
						sucproc = tp.getSWProcessor();
					}
				}
				// Example with registration order XSI then CAP: XSI starts and is recorded in
				// sucproc, CAP fails, so XSI's processor is stopped and the loop ends returning
				// false. In VM mode there is no such stop and no early exit.
				if ( started == false ) {
					if ( sucproc != null ) {
						sucproc.stop();
					}
					break;
				}
			}
		}
		return started;
	}

	public void stop() {
		Enumeration e = _tp.getTransports();
		while ( e.hasMoreElements() ) {
			ITransport tp = (ITransport)e.nextElement();
			if ( _isvmp && tp.getVMProcessor() != null ) {
				tp.getVMProcessor().stop();
			} else if ( _isvmp == false && tp.getSWProcessor() != null ) {
				tp.getSWProcessor().stop();
			}
		}
	}

	/**
	 * Only children whose transport claims responseId through queryResponseId are waited on. The
	 * first non-null response wins, and null means no claiming child produced one.
	 */
	public IoBean waitForResponse(int responseId) {
		IoBean resp = null;
		Enumeration e = _tp.getTransports();
		while ( e.hasMoreElements() ) {
			ICompositedTransport tp = (ICompositedTransport)e.nextElement();
			if ( _isvmp && tp.getVMProcessor() != null && tp.queryResponseId(responseId) == true ) {
				resp = tp.getVMProcessor().waitForResponse(responseId);
			} else if ( _isvmp == false && tp.getSWProcessor() != null && tp.queryResponseId(responseId) == true ) {
				resp = tp.getSWProcessor().waitForResponse(responseId);
			}
			if ( resp != null ) {
				break;
			}
		}
		return resp;
	}

	/**
	 * Performs the same search as the one-argument form and passes timeout through to the child's
	 * wait.
	 */
	public IoBean waitForResponse(int responseId, long timeout) {
		IoBean resp = null;
		Enumeration e = _tp.getTransports();
		while ( e.hasMoreElements() ) {
			ICompositedTransport tp = (ICompositedTransport)e.nextElement();
			if ( _isvmp && tp.getVMProcessor() != null && tp.queryResponseId(responseId) == true ) {
				resp = tp.getVMProcessor().waitForResponse(responseId, timeout);
			} else if ( _isvmp == false && tp.getSWProcessor() != null && tp.queryResponseId(responseId) == true ) {
				resp = tp.getSWProcessor().waitForResponse(responseId, timeout);
			}
			if ( resp != null ) {
				break;
			}
		}
		return resp;
	}


}
