package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.ExtensionsStatusResponse;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class GetExtStatusCommand extends AmpCommand {
	private Vector lineList = new Vector();

	public GetExtStatusCommand() {
		super(3);
	}

	public void addLine(CLID line) {
		this.lineList.addElement(line);
	}

	@Override
	public IMaxResponse getResponseBean() {
		return new ExtensionsStatusResponse();
	}

	@Override
	public void writeBody(OutputStream os) throws IOException {
		// count followed by the user id of each line
		((DataOutputStream) os).writeInt(this.lineList.size());
		for (int i = 0; i < this.lineList.size(); i++) {
			((DataOutputStream) os).writeInt((Integer) ((CLID) this.lineList.elementAt(i)).getUserId());
		}
	}
}
