package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.model.bean.CLID;

import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.helpers.DefaultHandler;

/** Users matching a criterion: &lt;Contacts&gt;&lt;Entry&gt; with ID, Address, Display; code 206 = too many. */
public class MatchUsersResponse extends SimpleResponse {
	private Vector<CLID> _list = new Vector<CLID>();

	public MatchUsersResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "MatchUsers".equals(commandType);
	}

	public Vector<CLID> getList() {
		return _list;
	}

	public DefaultHandler getDataHandler() {
		return new AMPDataHandler() {
			protected void entry(Hashtable f, Hashtable a) {
				_list.addElement(new CLID(get(f, "ID"), get(f, "Address"), get(f, "Display")));
			}

			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
			}
		};
	}
}
