package com.velvano.mobile.persistent.mobility.response;

import com.velvano.mobile.persistent.mobility.bean.LyncUserConfiguration;

import java.util.Hashtable;

import org.xml.sax.helpers.DefaultHandler;

/** Reply to GetArgs of LyncUserSetting.Routing: the routing.* arguments. */
public class UserSettingsResponse extends SimpleResponse {
	private LyncUserConfiguration _value = new LyncUserConfiguration();

	public UserSettingsResponse(int commandCode) {
		super(commandCode);
	}

	public boolean isMe(String commandType) {
		return "GetArgs".equals(commandType);
	}

	public LyncUserConfiguration getValue() {
		return _value;
	}

	public DefaultHandler getDataHandler() {
		return new AMPDataHandler() {
			protected void done() {
				responseCode = getCode();
				responseMessage = getMessage();
				Hashtable a = arguments;
				LyncUserConfiguration.Routing r = _value.new Routing();
				r.setMode(get(a, "routing.mode"));
				r.setFwdType(get(a, "routing.fwd.type"));
				r.setFwdTarget(get(a, "routing.fwd.target"));
				r.setRnaType(get(a, "routing.rna.type"));
				r.setRnaTarget(get(a, "routing.rna.target"));
				r.setRnaWait(get(a, "routing.rna.wait"));
				r.setSimType(get(a, "routing.sim.type"));
				r.setSimTarget(get(a, "routing.sim.target"));
				r.setFwdInWorkHour("true".equals(a.get("routing.fwd.inworkhour")));
				r.setLastContact(get(a, "routing.phones.lastcontact"));
				r.setLastPhone(get(a, "routing.phones.lastphone"));
				r.setMobile(get(a, "routing.phones.mobile"));
				r.setHome(get(a, "routing.phones.home"));
				r.setWork(get(a, "routing.phones.work"));
				r.setOther(get(a, "routing.phones.other"));
				r.setIsVoicemailEnabled("true".equals(a.get("routing.vm.enabled")));
				r.setDelegateCount(get(a, "routing.delegates.count"));
				r.setTeamCount(get(a, "routing.team.count"));
				_value.setRouting(r);
			}
		};
	}
}
