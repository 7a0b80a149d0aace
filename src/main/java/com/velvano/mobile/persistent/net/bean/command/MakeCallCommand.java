package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class MakeCallCommand extends AmpCommand {
    public static final int DIALINGPLAN_AUTO = 0x4144;
    public static final int DIALINGPLAN_MANU = 0x4D44;

    final public static int CALL_TYPE_PSTN = 0x0001;
    final public static int CALL_TYPE_IP = 0x0002;
    final public static int CALL_TYPE_VM = 0x0004;
    final public static int CALL_TYPE_AA = 0x0008;
	final public static int CALL_TYPE_PSTN_NO_MUSIC = 0x0010;
    final public static int CALL_TYPE_EXT = 0x0020;
    final public static int CALL_TYPE_NO_RING = 0x8000;

    protected int type;
    protected CLID destLine;
    protected String destNumber = "";
    protected String subNumber = "";
    protected String accountCode = "";
    protected int defaultTrkCode;
    protected boolean manualDial;
    protected boolean callback;

	public MakeCallCommand() {
		super(16);
	}

	public MakeCallCommand(int type, String destNumber, String subNumber,
			String code, String defaultTAC, boolean bManualDial,
			boolean callback) {
		super(16);
		this.type = type;
		this.destNumber = destNumber;
		this.subNumber = subNumber;
		this.accountCode = code;
		this.defaultTrkCode = defaultTAC.length() > 0 ? (int) defaultTAC
				.charAt(0) : 0;
		this.manualDial = bManualDial;
		this.callback = callback;
	}

	public void setData(int type, String destNumber, String subNumber,
			String code, String defaultTAC, boolean bManualDial,
			boolean callback) {
		this.type = type;
		this.destNumber = destNumber;
		this.subNumber = subNumber;
		this.accountCode = code;
		this.defaultTrkCode = defaultTAC.length() > 0 ? (int) defaultTAC
				.charAt(0) : 0;
		this.manualDial = bManualDial;
		this.callback = callback;
	}

	public void setData(int type, CLID destLine, boolean bManualDial,
			boolean callback) {
		this.type = type;
		this.destLine = destLine;
		this.destNumber = destLine.getAddress();
		this.manualDial = bManualDial;
		this.callback = callback;
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new SimpleResponse(16);
	}

	public void writeBody(DataOutputStream dos) throws IOException {
		if (this.isType(CALL_TYPE_EXT)) {
			// remove the CALL_TYPE_EXT flag and put the CALL_TYPE_PSTN flag
			dos.writeInt(((this.type & ~CALL_TYPE_EXT) | CALL_TYPE_PSTN));
		}
		else {
			dos.writeInt(this.type);
		}
		EntryHelper.writeString(dos, this.destNumber);
		EntryHelper.writeString(dos, this.subNumber);
		EntryHelper.writeString(dos, this.accountCode);
		dos.writeInt(this.defaultTrkCode);
		dos.writeInt(this.manualDial ? DIALINGPLAN_MANU : DIALINGPLAN_AUTO);
	}

	public String toString() {
		return destNumber
				+ ((subNumber.length() > 0) ? "," + subNumber : "")
				+ (manualDial ? " m" : " a");
	}

	public int getType() {
		return type;
	}

	public CLID getDestLine() {
		return this.destLine;
	}

	public String getDestNumber() {
		return this.destNumber;
	}

	public String getSubNumber() {
		return this.subNumber;
	}

	public String getAccountCode() {
		return this.accountCode;
	}

	public boolean isManualDial() {
		return this.manualDial;
	}

	public void setNoRing(boolean noRing) {
		if (noRing) {
			this.type |= CALL_TYPE_NO_RING;
		}
		else {
			this.type &= ~CALL_TYPE_NO_RING;
		}
	}

	public boolean isType(int test) {
		return (this.type & test) == test; 
	}
}
