package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.model.bean.CallHistory;
import com.velvano.mobile.persistent.mobility.AMPProcessor;
import com.velvano.mobile.persistent.net.bean.response.GetCallLogResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Call logs newer than the cookie sent: &lt;Cookie&gt; and &lt;CallLogs&gt;&lt;Entry&gt; with Direction,
 * Address, Display, StartTime (seconds) and Count.
 */
public class ListCallLogsResponse extends GetCallLogResponse implements IAMPResponse {

	public ListCallLogsResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "ListCallLogs".equals(commandType);
	}

	public DefaultHandler getDataHandler() {
		newList = new Vector();
		return new AMPDataHandler() {
			protected void entry(Hashtable f, Hashtable a) {
				CallHistory histItem = new CallHistory(newList.size());
				histItem.setCallDirection(Integer.parseInt(get(f, "Direction")));
				histItem.setNumber(get(f, "Address"));
				histItem.setFormattedName(get(f, "Display"));
				histItem.setStartTime(Integer.parseInt(get(f, "StartTime")));
				histItem.setCallCount(Integer.parseInt(get(f, "Count")));
				newList.addElement(histItem);
			}

			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
				_cookie = fields.get("Cookie");
			}
		};
	}

	public int readObject(InputStream is) throws IOException {
		return AMPProcessor.parse(is, getDataHandler()) ? 0 : (responseCode = -1);
	}
}
