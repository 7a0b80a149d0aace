/*
 * Builds the CAP command objects for numeric command codes and tracks response ids that are
 * awaiting a reply. newCommand maps each code to its command class, and hasCommand answers for the
 * same set of codes, so the two switches must list the same cases. The lazily created CAPProcessor
 * is shared with the commands. Code 1000 copies the processor's known server version into the new
 * command, so getSWProcessor must run before newCommand(1000). Response ids go into a synchronized
 * table, and queryResponseId consumes each one once.
 */
package com.velvano.mobile.persistent.broadworks.cap;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.ICompositedTransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.broadworks.cap.command.Acknowledgement;
import com.velvano.mobile.persistent.broadworks.cap.command.EventUpdate;
import com.velvano.mobile.persistent.broadworks.cap.command.GetServerVersionCommand;
import com.velvano.mobile.persistent.broadworks.cap.command.KeepAliveCommand;
import com.velvano.mobile.persistent.broadworks.cap.command.RegisterAuthentication;
import com.velvano.mobile.persistent.broadworks.cap.command.RegisterRequest;
import com.velvano.mobile.persistent.broadworks.cap.command.SetFavoritesCommand;
import com.velvano.mobile.persistent.broadworks.cap.command.Unregister;
import com.velvano.mobile.platform.MobileApp;

import java.util.Hashtable;

public class CAPTransport extends ATransport implements ICompositedTransport {

	/**
	 * Created on the first getSWProcessor call and reused after that; null until then.
	 */
	private CAPProcessor _processor;
	/**
	 * Set of pending response ids, keyed and valued by the same Integer and guarded by
	 * synchronizing on the table itself.
	 */
	private Hashtable responseIds = new Hashtable();

	public CAPTransport(MobileApp app) {
		super(app);
	}

	public IProcessor getSWProcessor() {
		if (_processor == null)
			_processor = new CAPProcessor(this);
		return _processor;
	}

	/**
	 * This transport supplies no VM processor, so callers always get null.
	 */
	public IProcessor getVMProcessor() {
		return null;
	}

	/**
	 * Returns null for any code not listed, including CommandCode.CALLACTION (2004); hasCommand
	 * returns false for exactly those codes.
	 */
	public MaxCommand newCommand(int commandCode) {
		MaxCommand command;
		switch (commandCode) {
		case 100:
			command = new KeepAliveCommand();
			break;
		case 1000:
			GetServerVersionCommand cmd = new GetServerVersionCommand(
					commandCode);
			// Reads _processor directly, so this line throws NullPointerException unless
			// getSWProcessor has already been called.
			cmd.setVersion(_processor.getServerVersion());
			command = cmd;
			break;
		case 31:
			command = new SetFavoritesCommand();
			break;
		case CommandCode.AUTHENTICATION:
			command = new RegisterAuthentication(commandCode);
			break;
		case CommandCode.REGISTER:
			command = new RegisterRequest(commandCode);
			break;
		case CommandCode.UNREGISTER:
			command = new Unregister(commandCode);
			break;

		case CommandCode.ACKNOWLEDGEMENT:
			command = new Acknowledgement(commandCode);
			break;
		// All four event codes share one class; EventUpdate picks its command type and response
		// bean from the stored code.
		case CommandCode.CALLUPDATE:
		case CommandCode.REGISTERUPDATE:
		case CommandCode.SESSIONUPDATE:
		case CommandCode.PROFILEUPDATE:
			command = new EventUpdate(commandCode);
			break;
		default:
			command = null;
		}
		return command;
	}

	/**
	 * Must accept exactly the codes newCommand builds; adding a case to one switch and not the
	 * other makes them disagree.
	 */
	public boolean hasCommand(int commandCode) {
		boolean has = false;
		switch (commandCode) {
		case 100:
		case 1000:
		case 31:
		case CommandCode.AUTHENTICATION:
		case CommandCode.REGISTER:
		case CommandCode.UNREGISTER:

		case CommandCode.ACKNOWLEDGEMENT:
		case CommandCode.CALLUPDATE:
		case CommandCode.REGISTERUPDATE:
		case CommandCode.SESSIONUPDATE:
		case CommandCode.PROFILEUPDATE:
			has = true;
			break;
		default:
		}
		return has;
	}

	public void addResponseId(int respId) {
		// Ids of zero or below are ignored, so queryResponseId never matches them; adding the same
		// id twice keeps one entry.
		if (respId > 0) {
			Integer id = new Integer(respId);
			synchronized (responseIds) {
				responseIds.put(id, id);
			}
		}
	}

	/**
	 * The id is removed while it is checked, so it answers true only once: add 5, and query 5
	 * gives true, then a second query 5 gives false.
	 */
	public boolean queryResponseId(int respId) {
		synchronized (responseIds) {
			if (responseIds.remove(new Integer(respId)) != null) {
				return true;
			} else {
				return false;
			}
		}
	}

}
