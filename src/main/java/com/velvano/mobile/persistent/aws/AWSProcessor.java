/*
 * Composite processor that passes each operation on to the sub-transports held by an AWSTransport,
 * using either their device-side or their server-side processor as chosen by the isvmp flag. Each
 * send draws an id from a per-processor counter and hands the command to the first sub-processor
 * that does not return UNHANDLED_CMD; forwarded commands go straight to their own processor.
 * Waiting asks each sub-transport whether it knows the id and takes the first non-null reply.
 * Start, stop and connection checks visit the sub-transports in registration order.
 */
package com.velvano.mobile.persistent.aws;

import com.velvano.mobile.persistent.ICompositedProcessor;
import com.velvano.mobile.persistent.ICompositedTransport;
import com.velvano.mobile.persistent.IForwardedCommand;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.persistent.IoBean;
import com.velvano.mobile.persistent.MaxCommand;

import java.util.Enumeration;

public class AWSProcessor implements IProcessor {
	static final int MIN_RESPONSE_ID = 100;
	/**
	 * The counter starts at MIN_RESPONSE_ID and nextId pre-increments, so the first id issued is
	 * 101.
	 */
	private int id = MIN_RESPONSE_ID;
	private AWSTransport _tp;
	private boolean _isvmp;
	
	public AWSProcessor(AWSTransport tp, boolean isvmp) {
		_tp = tp;
		_isvmp = isvmp;
	}

	public boolean isConnectionBreak() {
		boolean isBreak = false;
		// every processor is queried, even after a broken one was found
		for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
			ITransport tp = (ITransport) e.nextElement();
			if (_isvmp && tp.getVMProcessor() != null) {
				isBreak |= tp.getVMProcessor().isConnectionBreak();
			} else if (!_isvmp && tp.getSWProcessor() != null) {
				isBreak |= tp.getSWProcessor().isConnectionBreak();
			}
		}
		return isBreak;
	}

	/**
	 * Synchronized so that concurrent senders on this processor never get the same id.
	 */
	public synchronized int nextId() {
		return ++id;
	}
	
	/**
	 * Returns whatever the accepting sub-processor returns, or UNHANDLED_CMD when none accepts,
	 * and an id is drawn even then. It is identical to sendAsynCmd except that sendCmd gets true
	 * rather than false.
	 */
	public int send(MaxCommand data) {
		int nRet = IProcessor.UNHANDLED_CMD;
		int respId = nextId();
		if (!(data instanceof IForwardedCommand)) {
			for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
				// The cast requires every registered sub-transport to implement
				// ICompositedTransport; a plain ITransport here throws ClassCastException.
				ICompositedTransport tp = (ICompositedTransport) e.nextElement();
				if (_isvmp && tp.getVMProcessor() != null) {
					nRet =  ((ICompositedProcessor)tp.getVMProcessor()).sendCmd(respId, data, true);
				} else if (!_isvmp && tp.getSWProcessor() != null) {
					nRet =   ((ICompositedProcessor)tp.getSWProcessor()).sendCmd(respId, data, true);
				}
				if (nRet != IProcessor.UNHANDLED_CMD) break;
			}
		} else {
			ICompositedProcessor icp = (ICompositedProcessor) ((IForwardedCommand)data).getProcessor();
			nRet = icp.sendCmd(respId, data, true);
		}
		return nRet;
	}

	public int sendAsynCmd(MaxCommand data) {
		int nRet = IProcessor.UNHANDLED_CMD;
		int respId = nextId();
		if (!(data instanceof IForwardedCommand)) {
			for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
				ICompositedTransport tp = (ICompositedTransport) e.nextElement();
				if (_isvmp && tp.getVMProcessor() != null) {
					nRet =  ((ICompositedProcessor)tp.getVMProcessor()).sendCmd(respId, data, false);
				} else if (!_isvmp && tp.getSWProcessor() != null) {
					nRet =   ((ICompositedProcessor)tp.getSWProcessor()).sendCmd(respId, data, false);
				}
				if (nRet != IProcessor.UNHANDLED_CMD) break;
			}
		} else {
			ICompositedProcessor icp = (ICompositedProcessor) ((IForwardedCommand)data).getProcessor();
			nRet = icp.sendCmd(respId, data, false);
		}
		return nRet;
	}

	/**
	 * Stops at the first sub-processor that fails to start. Device-side processors get port 0, and
	 * server-side ones get the server address from the app settings in place of addr.
	 */
	public boolean start(String addr, int port, String user, String pass) {
		boolean started = true;
		for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
			ITransport tp = (ITransport) e.nextElement();
			if (_isvmp && tp.getVMProcessor() != null) {
				started = started && tp.getVMProcessor().start(addr, 0, user, pass);
				if (!started) break;
			} else if (!_isvmp && tp.getSWProcessor() != null) {
				started = started && tp.getSWProcessor().start(_tp.app().getSettings().getServerAddress(), port, user, pass);
				if (!started) break;
			}
		}
		return started;
	}

	public void stop() {
		for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
			ITransport tp = (ITransport) e.nextElement();
			if (_isvmp && tp.getVMProcessor() != null) {
				tp.getVMProcessor().stop();
			} else if (!_isvmp && tp.getSWProcessor() != null) {
				tp.getSWProcessor().stop();
			}
		}
	}

	public IoBean waitForResponse(int responseId) {
		IoBean resp = null;
		for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
			ICompositedTransport tp = (ICompositedTransport) e.nextElement();
			// queryResponseId lets only a sub-transport that knows the id block on it; if a
			// matching one returns null, the search goes on to the next.
			if (_isvmp && tp.getVMProcessor() != null && tp.queryResponseId(responseId)) {
				resp = tp.getVMProcessor().waitForResponse(responseId);
			} else if (!_isvmp && tp.getSWProcessor() != null && tp.queryResponseId(responseId)) {
				resp = tp.getSWProcessor().waitForResponse(responseId);
			}
			if (resp != null) break;
		}
		return resp;
	}

	/**
	 * Same search as above, with the timeout passed through to each matching sub-processor.
	 */
	public IoBean waitForResponse(int responseId, long timeout) {
		IoBean resp = null;
		for (Enumeration e = _tp.getTransports(); e.hasMoreElements();) {
			ICompositedTransport tp = (ICompositedTransport) e.nextElement();
			if (_isvmp && tp.getVMProcessor() != null && tp.queryResponseId(responseId)) {
				resp = tp.getVMProcessor().waitForResponse(responseId, timeout);
			} else if (!_isvmp && tp.getSWProcessor() != null && tp.queryResponseId(responseId)) {
				resp = tp.getSWProcessor().waitForResponse(responseId, timeout);
			}
			if (resp != null) break;
		}
		return resp;
	}
}
