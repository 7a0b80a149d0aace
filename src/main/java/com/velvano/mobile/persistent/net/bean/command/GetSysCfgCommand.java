package com.velvano.mobile.persistent.net.bean.command;

import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.net.base.AmpCommand;
import com.velvano.mobile.persistent.net.bean.response.AATableResponse;
import com.velvano.mobile.persistent.net.bean.response.ActivityTableResponse;
import com.velvano.mobile.persistent.net.bean.response.CountryDialResponse;
import com.velvano.mobile.persistent.net.bean.response.LineParkTableResponse;
import com.velvano.mobile.persistent.net.bean.response.NumberPlanResponse;
import com.velvano.mobile.persistent.net.bean.response.OperatorNumberResponse;
import com.velvano.mobile.persistent.net.bean.response.SimpleResponse;

import java.io.DataOutputStream;
import java.io.IOException;

public class GetSysCfgCommand extends AmpCommand {
	private int cmdCode;
	
	public GetSysCfgCommand(int cmd) {
		super(cmd);
		this.cmdCode = cmd;
	}
	
	@Override
	public IMaxResponse getResponseBean() {
		SimpleResponse resp = null;
		switch (cmdCode) {
	    case 6:
	    	resp = new ActivityTableResponse(cmdCode);
	    	break;
	    case 32:
	    	resp = new NumberPlanResponse(cmdCode);
    		break;
	    case 33:
	    	resp = new OperatorNumberResponse(cmdCode);
	    	break;
	    case 34:
	    	resp = new AATableResponse(cmdCode);
	    	break;
	    case 35:
	    	resp = new LineParkTableResponse(cmdCode);
	    	break;
	    case 44:
	    	resp = new CountryDialResponse(cmdCode);
	    	break;
    	}
		return resp;
	}
	
	public void writeBody(DataOutputStream dos) throws IOException {
		// no data
	}

}
