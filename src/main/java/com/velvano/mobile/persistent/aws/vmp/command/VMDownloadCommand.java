/*
 * Fetches a voicemail's audio with a GET on user/<user>/voicemail/<vmid>/voice. On HTTP
 * connections writeObject only sets headers and writes no body; other connections use the parent
 * serialization. The response bean is given a file path built from the folder, name and extension.
 */
package com.velvano.mobile.persistent.aws.vmp.command;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.IMaxResponse;
import com.velvano.mobile.persistent.aws.vmp.response.VMDownloadResponse;
import com.velvano.mobile.util.DateFormat;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

public class VMDownloadCommand extends com.velvano.mobile.persistent.net.bean.command.VMDownloadCommand implements IAVMCommand {

	public VMDownloadCommand() {
		super();
	}

	public int writeObject(OutputConnection oc) throws IOException {
		if (oc instanceof HttpConnection) {
	        HttpConnection hc = (HttpConnection)oc;
            hc.setRequestProperty("Accept", "audio/*");
            // vmTime counts seconds, and 0 means no time is known, so the conditional header is
            // skipped. The 1000L makes the product a long, so the conversion to milliseconds
            // cannot overflow int.
            if (vmTime != 0) {
                try {
                    String ims = DateFormat.format("", TimeZone.getTimeZone("GMT"), new Date(vmTime * 1000L));
                    hc.setRequestProperty("If-Modified-Since", ims);
                } catch (Exception e) {
                    // A formatting failure is only logged, and the request still goes out without
                    // If-Modified-Since.
                    Utils.e("DateFormat.format got exception " + vmTime, e);
                }
            }
	        return 0;
	    }
	    else {
	    	return super.writeObject(oc);
	    }
	}

	public IMaxResponse getResponseBean() {
		// No separator is added before vmExt, so it must carry its own dot: inbox, msg1 and .wav
		// give inbox/msg1.wav.
		return new VMDownloadResponse(getCommandId(), vmFolder + "/" + vmName + vmExt);
	}
	
	public String getMethod() {
		return "GET";
	}
	
	public String getUrlPath(String user) {
		return "user/" + user + "/voicemail/" + vmid + "/voice";
	}

}
