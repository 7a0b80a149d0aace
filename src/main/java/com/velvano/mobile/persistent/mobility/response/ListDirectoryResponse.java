package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.persistent.mobility.AMPProcessor;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener.PresenceInfo;
import com.velvano.mobile.persistent.net.bean.response.ExtensionListResponse;
import com.velvano.mobile.platform.MobileApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.helpers.DefaultHandler;

/**
 * The user's directory: &lt;Cookie&gt; and &lt;Contacts&gt;&lt;Entry&gt; with ID, Address, FirstName,
 * LastName, Email, Mobile, Work, Department, Presence, the social note as
 * &lt;PresenceEx&gt;&lt;Category name="social"&gt; and the other arguments (title, group.N).
 * My own entry updates my extension and line instead of joining the list.
 */
public class ListDirectoryResponse extends ExtensionListResponse implements IAMPResponse {

	public ListDirectoryResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "ListDirectory".equals(commandType);
	}

	public DefaultHandler getDataHandler() {
		list = new Vector();
		return new AMPDataHandler() {
			protected void entry(Hashtable f, Hashtable a) {
				Extension ext = new Extension(get(f, "ID"), get(f, "Address"));
				ext.setFirstName(get(f, "FirstName"));
				ext.setLastName(get(f, "LastName"));
				ext.setEmailAddress(get(f, "Email"));
				ext.setMobile(get(f, "Mobile"));
				ext.setWork(get(f, "Work"));
				ext.setDepartment(get(f, "Department"));
				ext.setActivity(PresenceInfo.getState(get(f, "Presence")));
				ext.setMemo(get(a, "social"));
				a.remove("social");
				ext.setProvArgsList(a);
				if (ext.getUID().equalsIgnoreCase(MobileApp.instance().getSettings().getLoginID())) {
					Extension self = MobileApp.instance().myExt();
					self.updateFrom(ext, true);
					MobileApp.instance().getConfigurationManager().setActivity(self.getActivity());
					MobileApp.instance().getCallManager().setMyLine(self.getCLID());
				}
				else
					list.addElement(ext);
			}

			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
				cookie = (String)fields.get("Cookie");
			}
		};
	}

	public int readObject(InputStream is) throws IOException {
		return AMPProcessor.parse(is, getDataHandler()) ? 0 : (responseCode = -1);
	}
}
