/*
 * Supplies the XSI side of a composite transport. It lazily owns a single XSIProcessor, maps
 * command codes to new command objects, reports which codes it supports, and keeps a set of
 * pending response ids. newCommand and hasCommand each keep their own switch, so a new code must
 * be added to both to be both created and advertised. The response id table is a Hashtable used as
 * a set in which each id can be claimed once.
 */
package com.velvano.mobile.persistent.broadworks.xsi;

import com.velvano.mobile.persistent.ATransport;
import com.velvano.mobile.persistent.ICompositedTransport;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.MaxCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.AnswerCallCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.ConferenceCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.DelCallLogCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.DropCallCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.EventChannelCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetCallLogCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetExtCfgCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetExtListCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetServicesCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.GetSysCfgCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.HoldCallCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.LogoffCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.LogonCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.MakeCallCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.RegisterCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetActivityCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetBusyCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetCfaCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetCnrCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetCommPilotCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetDndCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetRnaCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SetWaitCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SimCharCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.SubscribeEventCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.ToVmCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.TransferCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.UnregisterCommand;
import com.velvano.mobile.persistent.broadworks.xsi.command.UpdateCallListCommand;
import com.velvano.mobile.platform.MobileApp;

import java.util.Hashtable;

public class XSITransport extends ATransport implements ICompositedTransport {
	/**
	 * Created on the first call to getSWProcessor and reused afterwards; it is read and written
	 * only under this object's lock.
	 */
	private XSIProcessor _processor;
    /**
     * Maps each Integer id to itself; only the presence of a key matters.
     */
    private Hashtable  responseIds =  new Hashtable();
	public XSITransport(MobileApp app) {
		super(app);
	}

	public IProcessor getSWProcessor() {
		// The lock keeps two threads that both see null from each creating a processor.
		synchronized(this) {
			if ( _processor == null ) {
				_processor = new XSIProcessor(this);
			}
			return _processor;
		}
	}
	
	public IProcessor getVMProcessor() {
		// This transport has no VM processor, so callers always get null.
		synchronized(this) {
			return null;
		}
	}

	/**
	 * Returns a fresh command on each call, or null for a code with no case here. Several
	 * configuration reads share GetExtCfgCommand and pass the code on so one class serves each
	 * variant; both event channel codes likewise share EventChannelCommand.
	 */
	public MaxCommand newCommand(int commandCode) {
		MaxCommand command = null;
		switch (commandCode) {
		case CommandCode.LOGON:
			command = new LogonCommand();
			break;
		case CommandCode.LOGOFF:
			command = new LogoffCommand();
			break;
		case CommandCode.GET_EXT_LIST:
			command = new GetExtListCommand();
			break;
		case CommandCode.GET_EXT_CFGS:
		case CommandCode.GET_EXT_CFG:
		case CommandCode.GET_EXT_ANI:
		case CommandCode.GET_EXT_HD:
		case CommandCode.GET_EXT_TR:
		case CommandCode.GET_EXT_CW:
		// GET_CFG_COMMPILOT builds the same GetExtCfgCommand as the extension reads and differs
		// only by the code it carries.
		case CommandCode.GET_CFG_COMMPILOT:
			command = new GetExtCfgCommand(commandCode);
			break;
		case CommandCode.GET_SYS_CFG:
			command = new GetSysCfgCommand(commandCode);
			break;
		case CommandCode.SET_ACTIVITY:
			command = new SetActivityCommand();
			break;
		case CommandCode.SET_BUSY:
			command = new SetBusyCommand();
			break;
		case CommandCode.SET_RNA:
			command = new SetRnaCommand();
			break;
		case CommandCode.SET_DND:
			command = new SetDndCommand();
			break;
		case CommandCode.SET_CFA:
			command = new SetCfaCommand();
			break;
		case CommandCode.SET_CNR:
			command = new SetCnrCommand();
			break;
		case CommandCode.SET_WAIT:
			command = new SetWaitCommand();
			break;
		case CommandCode.SET_CFG_COMMPILOT:
			command = new SetCommPilotCommand();
			break;
		case CommandCode.MAKE_CALL:
			command = new MakeCallCommand();
			break;
		case CommandCode.TRANSFER:
			command = new TransferCommand();
			break;
		case CommandCode.TO_VM:
			command = new ToVmCommand();
			break;
		case CommandCode.DROP_CALL:
			command = new DropCallCommand();
			break;
		case CommandCode.ANSWER_CALL:
			command = new AnswerCallCommand();
			break;
		case CommandCode.HOLD_CALL:
			command = new HoldCallCommand();
			break;
		case CommandCode.SIM:
			command = new SimCharCommand();
			break;
		case CommandCode.UPDATE_CALLLIST:
			command = new UpdateCallListCommand();
			break;
		case CommandCode.GET_CALL_LOG:
			command = new GetCallLogCommand();
			break;
		case CommandCode.DEL_CALL_LOG:
			command = new DelCallLogCommand();
			break;
		case CommandCode.CONFERENCE:
			command = new ConferenceCommand();
			break;
		case XSIProcessor.CommandCode.REGISTER:
			command = new RegisterCommand();
			break;
		case XSIProcessor.CommandCode.UNREGISTER:
			command = new UnregisterCommand();
			break;
		case XSIProcessor.CommandCode.SUBSCRIBE_EVENT:
			command = new SubscribeEventCommand(commandCode);
			break;
		case XSIProcessor.CommandCode.EVENT_CHANNEL:
		case XSIProcessor.CommandCode.EVENT_RESPONSE:
			command = new EventChannelCommand(commandCode);
			break;
		// GET_SERVICES here is the processor's value 104, not the 2000 in the package-level
		// interface, and matches the code XSIProcessor.connect asks for.
		case XSIProcessor.CommandCode.GET_SERVICES:
			command = new GetServicesCommand();
			break;
		}

		return command;
	}
	
	/**
	 * Returns true only for the codes listed in this switch and false for every other code; keep
	 * this list in step with newCommand when adding a code.
	 */
	public boolean hasCommand(int commandCode) {
		boolean found = false;
		switch (commandCode) {
		case CommandCode.LOGON:
		case CommandCode.LOGOFF:
		case CommandCode.GET_EXT_LIST:
		case CommandCode.GET_EXT_CFGS:
		case CommandCode.GET_EXT_CFG:
		case CommandCode.GET_EXT_ANI:
		case CommandCode.GET_EXT_HD:
		case CommandCode.GET_EXT_TR:
		case CommandCode.GET_SYS_CFG:
		case CommandCode.GET_EXT_CW:
		case CommandCode.GET_CFG_COMMPILOT:
		case CommandCode.GET_CALL_LOG:
		case CommandCode.SET_CFG_COMMPILOT:
		case CommandCode.SET_ACTIVITY:
		case CommandCode.SET_BUSY:
		case CommandCode.SET_RNA:
		case CommandCode.SET_DND:
		case CommandCode.SET_CFA:
		case CommandCode.SET_CNR:
		case CommandCode.SET_WAIT:
		case CommandCode.MAKE_CALL:
		case CommandCode.TRANSFER:
		case CommandCode.TO_VM:
		case CommandCode.DROP_CALL:
		case CommandCode.ANSWER_CALL:
		case CommandCode.HOLD_CALL:
		case CommandCode.SIM:
		case CommandCode.UPDATE_CALLLIST:
		case CommandCode.DEL_CALL_LOG:
		case CommandCode.CONFERENCE:
		case 100:
		case XSIProcessor.CommandCode.EVENT_CHANNEL:
		case XSIProcessor.CommandCode.EVENT_RESPONSE:
	    case XSIProcessor.CommandCode.GET_SERVICES:
		case XSIProcessor.CommandCode.REGISTER:
		case XSIProcessor.CommandCode.UNREGISTER:
		case XSIProcessor.CommandCode.SUBSCRIBE_EVENT:
			found = true;
			break;
		}
		return found;
	}
    
    /**
     * Records an id that a later response can claim once through queryResponseId.
     */
    public void addResponseId(int respId) {
    	if(respId>0){
    		// Ids of zero or below are ignored, so they can never be claimed later.
    		Integer key = new Integer(respId);
    		// Storing the key as its own value makes repeated adds harmless: adding 5 twice still
    		// leaves one entry.
    		responseIds.put(key,key);
    	}
    }
    
    public boolean queryResponseId(int respId) {
    	// Removing while checking makes each id match once: after addResponseId(5) the first
    	// queryResponseId(5) returns true and a second returns false. Integer keys compare by
    	// value, so a new Integer of the same number finds the entry.
    	return (responseIds.remove(new Integer(respId)))!=null;
    }

}
