/*
 * Holds one ring-down forwarding choice: an action code plus a destination, given either as a
 * number string or as a numeric ID. Static arrays list the actions offered for always, busy and
 * ring-no-answer forwarding, and isValidBusyFwdType checks an action against the busy list.
 * getDestString and equals use whichever destination field the action code calls for.
 */
package com.velvano.mobile.model.bean;

public class RingDownAction {
	// RingDown Action codes
	public final static int RD_ACT_AA = 0x00;
	public final static int RD_ACT_XFER = 0x01;
	public final static int RD_ACT_IVR = 0x02;
	public final static int RD_ACT_VM = 0x03;
	public final static int RD_ACT_QUEUE = 0x04;
	public final static int RD_ACT_XFER_TO_OPERATOR = 0x05;
	public final static int RD_ACT_FORWARD_EXT = 0x06;
	public final static int RD_ACT_FORWARD_TRUNK = 0x07;
	public final static int RD_ACT_FORWARD_N_WGP_MEM = 0x08;
	public final static int RD_ACT_MEM_VM = 0x09;
	public final static int RD_ACT_INV = 0x0A;
	public final static int RD_ACT_FORWARD_PAGING = 0x0B;
	public final static int RD_ACT_FORWARD_ANY = 0x0C;	
	public final static int RD_ACT_REJECT_CALL = 0x0D; // Reject Call
	
	// Special Ringdown Call Action codes
	public final static int RD_ACT_CALL_BACK   = 0xF0;
	public final static int RD_ACT_FORWARD_GROUP = 0xF1;
	public final static int RD_ACT_FORWARD_APPEXT = 0xF2;
	public final static int RD_ACT_LINE_PARK = 0xF3;
	public final static int RD_ACT_DISCONNECT = 0xF4;
	public final static int RD_ACT_ALERTEXT = 0xF5;
	
	//Call Waiting Type
	public final static int CALL_WAITING_TYPE_NONE = 0x00;
	public final static int CALL_WAITING_TYPE_SINGLE = 0x01;
	public final static int CALL_WAITING_TYPE_MULTI = 0x02;
	public final static int CALL_WAITING_TYPE_ADV = 0x03;
	
	public final static int alwaysFwdType[] = {
		RD_ACT_VM,
		RD_ACT_FORWARD_EXT,
		RD_ACT_AA,
		RD_ACT_LINE_PARK,
		RD_ACT_FORWARD_TRUNK,
		RD_ACT_XFER_TO_OPERATOR,
	};

	public final static int busyFwdType[] = {
		RD_ACT_VM,
		RD_ACT_XFER,
		RD_ACT_AA,
		RD_ACT_LINE_PARK,
		RD_ACT_QUEUE,
	};

	public final static int rnaFwdType[] = {
		RD_ACT_VM,
		RD_ACT_XFER,
		RD_ACT_AA,
		RD_ACT_LINE_PARK,		
	};
	
	/**
	 * Stays non-null from its "" start, because setDestNumber ignores null.
	 */
	private String sDestNumber = "";
	private int nDestID = 0;
	
	/**
	 * The default action, 3, is RD_ACT_VM.
	 */
	private int nRingDownAction = 3;
	
	
	/**
	 * Copies through the getters of src, so a null src throws NullPointerException; this overloads
	 * Object.clone rather than overriding it.
	 */
	public void clone(RingDownAction src) {
		this.nRingDownAction = src.getAction();
		this.sDestNumber = src.getDestNumber();
		this.nDestID = src.getDestID();
	}
	public RingDownAction() {
		
	}

	public int getAction() {
		return nRingDownAction;
	}

	public void setAction(int ringDownAction) {
		nRingDownAction = ringDownAction;
	}

	public String getDestNumber() {
		return (sDestNumber != null)? sDestNumber : "";
	}
	
	public void setDestNumber(String destNumber) {
		if (destNumber != null)
			sDestNumber = destNumber;
	}
	
	public int getDestID() {
		return nDestID;
	}
	
	public void setDestID(int destID) {
		nDestID = destID;
	}	
		
	/**
	 * Auto attendant and line park destinations are stored as zero-based IDs and shown one-based,
	 * so nDestID 0 gives "1"; every other action returns the number string.
	 */
	public String getDestString() {
		String destString;
		switch (nRingDownAction){
		case RD_ACT_AA:		
		case RD_ACT_LINE_PARK:
			destString = Integer.toString(nDestID + 1);
			break;

		case RD_ACT_XFER:
		case RD_ACT_FORWARD_EXT:
		case RD_ACT_FORWARD_TRUNK:
		default:
			destString = sDestNumber;
			break;
		}
		return destString;
	}

	
	/**
	 * Takes a RingDownAction parameter, so it overloads Object.equals and is not used by
	 * collections. When the actions match, only the field that action uses is compared; any other
	 * action counts as equal on the action alone.
	 */
	public boolean equals(RingDownAction rd){
		boolean ret = true;

		if (this.nRingDownAction != rd.getAction()){
			ret = false;
		} else {
			switch (this.nRingDownAction){
			case RD_ACT_AA:		
			case RD_ACT_LINE_PARK:
				if (this.nDestID != rd.getDestID())
					ret = false;
				break;

			case RD_ACT_XFER:
			case RD_ACT_FORWARD_EXT:
			case RD_ACT_FORWARD_TRUNK:
				if (this.sDestNumber.equals(rd.getDestNumber()) == false)
					ret = false;
				break;

			default:
				break;
			}	
		}
		return ret;
	}
	
	/**
	 * Returns true only if action is in busyFwdType; RD_ACT_QUEUE also needs multi or advanced
	 * call waiting, so queue with CALL_WAITING_TYPE_SINGLE gives false.
	 */
	public static boolean isValidBusyFwdType(int action, int waitType){
		boolean ret = false;
		
		for (int i = 0; i < busyFwdType.length; i++){
			if (action == busyFwdType[i]){ //valid forwarding action type

				if (action == RD_ACT_QUEUE) //queue requires special check for call waiting type
				{
					//multi or adv call waiting supported only
					if (waitType == CALL_WAITING_TYPE_MULTI || waitType == CALL_WAITING_TYPE_ADV)
						ret = true;
				}
				else
					ret = true;
				
				break;
			}				
		}
		
		return ret;
	}
}
