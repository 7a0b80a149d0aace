/*
 * Supplies the Lync parts of the app: mobility call manager, configuration manager, transport and
 * directory filter manager, each built on first request and then reused, plus the contact view
 * classes. Construction replaces the shared presence table with six Lync states and creates a
 * status helper. postLogon starts that helper, preLogoff stops it, and screen on/off events are
 * passed on to it. Forward targets are chosen and shown by email address.
 */
package com.velvano.mobile.android.serviceprovider;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.manager.ADirFilterManager;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.model.manager.LyncConfigurationManager;
import com.velvano.mobile.model.manager.LyncDirFilterManager;
import com.velvano.mobile.model.manager.MobilityCallManager;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.persistent.mobility.AMPTransport;
import com.velvano.mobile.persistent.mobility.bean.Presence;
import com.velvano.mobile.platform.LyncStatusHelper;
import com.velvano.mobile.serviceprovider.AProvider;
import com.velvano.mobile.view.FavLyncContactView;
import com.velvano.mobile.view.LyncContactView;
import com.velvano.mobile.view.LyncUserSettingView;

import java.util.Vector;

public class LyncProvider extends AProvider implements IDroidServiceProvider {
	private ICallManager _callManager;
	private IConfigurationManager _configManager;
	private ITransport _tp;
	private ADirFilterManager _filterManager;
	private LyncStatusHelper _StatusHelper;

	public LyncProvider() {
		// Replaces the static Presence.presences table for the whole app; each entry pairs a short
		// state code, a display label and a state icon.
		Presence[] presences = {
			new Presence("AVL", "Available", R.drawable.icon_state_available),
			new Presence("AWY", "Away", R.drawable.icon_state_away),
			new Presence("BRB", "Be Right Back", R.drawable.icon_state_away),
			new Presence("BSY", "Busy", R.drawable.icon_state_busy),
			new Presence("DND", "DND", R.drawable.icon_state_dnd),
			new Presence("OFW", "Off Work", R.drawable.icon_state_away)
		};
		Presence.presences = presences;
		_StatusHelper = new LyncStatusHelper(AndroidApp.instance());
	}
	
	public ICallManager getCallManager() {
		if(_callManager == null)
			_callManager = new MobilityCallManager((AndroidApp)app());
		return _callManager;
	}

	public IConfigurationManager getConfigurationManager() {
		if(_configManager == null)
			_configManager = new LyncConfigurationManager(app());
		return _configManager;
	}

	public ITransport getTransport() {
		if(_tp == null)
			_tp = new AMPTransport(app());
		return _tp;
	}

	@Override
	public void setApp(AndroidApp app) {
		super.setApp(app);
	}

	@Override
	public Class getUserSettingView() {
		return LyncUserSettingView.class;
	}

	@Override
	public Class getUserView() {
		return LyncContactView.class;
	}

	@Override
	public Class getFavUserView() {
		return FavLyncContactView.class;
	}

	@Override
	public ADirFilterManager getFilterManager() {
		if(_filterManager == null)
			_filterManager = new LyncDirFilterManager(app());
		return _filterManager;
	}

	// Takes the part between the scheme ':' and the first ';'; phone numbers also lose their '@' domain.
	@Override
	public String getAddressDisplay(CLID clid, int TYPE) {
		String address = clid.getAddress();
        // With no ':' index is -1, so the ';' search starts at 0 and the whole address up to any
        // ';' is kept. Example: sip:+15551234567@host;user=phone gives +15551234567@host, then
        // +15551234567 below.
        int index = address.indexOf(':');
        int nextIndex = address.indexOf(';', index + 1);
        if(nextIndex == -1) {
        	address = address.substring(index + 1);
        } else {
        	address = address.substring(index + 1, nextIndex);
        }
        // Only addresses starting with '+' lose the domain, so sip:alice@host;x stays alice@host.
        if(address.startsWith("+")) {
        	index = address.indexOf('@');
        	if(index > 0) address = address.substring(0, index);
        }
		return address;
	}

	@Override
	public String getForwardTarget(Extension ext) {
		// Forwarding targets a Lync user by email, which is why filterForwardTargets drops
		// extensions without one.
		return ext.getEmailAddress();
	}

	@Override
	public Vector filterForwardTargets(Vector data) {
		// Keeps, in input order, only Extension elements with a non-empty email; other element
		// types are dropped and the input Vector is not changed.
		Vector selectedEXT = new Vector();
		for (int i = 0; i < data.size(); i++) {
			Object obj = data.elementAt(i);
			if (obj instanceof Extension) {
				Extension ext = (Extension) obj;
				String email = ext.getEmailAddress();
				if (email != null && email.length() != 0) {
					selectedEXT.addElement(obj);
				}
			}
		}
		return selectedEXT;
	}

	@Override
	public boolean verifySettings(Settings model) {
		boolean verified = false;
		// Settings naming any other provider return false; for Lync an empty cell number is filled
		// with the device's E.164 number as read, with no trimming.
		if("Lync".equals(model.getServiceProvider())) {
			verified = true;
			if(model.getCellNumber().length() == 0) {
				String num = app().device().getE164Number();
				if(num != null) {
					model.setCellNumber(num);
				}
			}
		}
		return verified;
	}

	@Override
	public boolean verifySetting(String name, String value) {
		if (name == null) {
			return false;
		}
		if (name.equalsIgnoreCase("CellNumber")) {
		    // A null or empty cell number passes; a non-empty one must start with '+', so
		    // 5551234567 fails and +15551234567 passes. Every other non-null name passes.
		    if(value != null && value.length() > 0 && !value.startsWith("+")) {
		        return false;
		    }
		}
		return true;
	}
	
	public LyncStatusHelper getLyncStatusHelper(){
		return _StatusHelper;
	}
	
	@Override
	public void postLogon() {
		// The status helper runs only between logon and logoff, started here and stopped in
		// preLogoff.
		getLyncStatusHelper().start();
	}

	@Override
	public void preLogoff() {
		getLyncStatusHelper().stop();
	}

	@Override
	public void onScreenOnOff(boolean on) {
		getLyncStatusHelper().onScreenOnOff(on);
	}
	
}
