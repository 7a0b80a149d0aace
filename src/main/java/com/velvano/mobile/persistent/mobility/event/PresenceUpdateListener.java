package com.velvano.mobile.persistent.mobility.event;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Favorite;
import com.velvano.mobile.persistent.mobility.bean.Presence;
import com.velvano.mobile.platform.MobileApp;

/**
 * PresenceUpdate: &lt;User&gt;&lt;ID/&gt;&lt;Address/&gt;&lt;/User&gt;, &lt;Presence&gt;code&lt;/Presence&gt; and
 * &lt;PresenceEx&gt;&lt;Category name="social"&gt;note&lt;/Category&gt;&lt;/PresenceEx&gt;, for me or for another user.
 */
public class PresenceUpdateListener extends AMPEventListener {

	/** The presence codes by state index (the provider's presence table) and my social note. */
	public static class PresenceInfo {
		private static String _socialText = "";

		public static String getPresence(int state) {
			Presence[] presences = Presence.getPresenceTable();
			return presences != null && state >= 0 && state < presences.length ? presences[state].getName(false) : "";
		}

		public static int getState(String presence) {
			Presence[] presences = Presence.getPresenceTable();
			for (int i = 0; presences != null && i < presences.length; i++) {
				if (presences[i].getName(false).equalsIgnoreCase(presence))
					return i;
			}
			return -1;
		}

		public static String getSocialText() {
			return _socialText;
		}
	}

	public void dispatchEvent() {
		MobileApp app = MobileApp.instance();
		String id = get("ID");
		String note = _handler.getArgument("social");
		int state = PresenceInfo.getState(get("Presence"));

		if (id.equalsIgnoreCase(app.getSettings().getLoginID())) {
			app.myExt().setActivity(state);
			app.getConfigurationManager().setActivity(state);
			if (note != null)
				PresenceInfo._socialText = note;
		}
		else {
			CLID clid = new CLID(id, get("Address"), "");
			Extension ext = app.getDirectoryManager().getExtension(id);
			if (ext != null) {
				ext.setActivity(state);
				if (note != null)
					ext.setMemo(note);
			}
			Favorite fav = app.getFavoriteManager().getFavoriteByAddress(clid.getAddress());
			if (fav != null) {
				fav.setActivity(state);
				if (note != null)
					fav.setMemo(note);
			}
			app.getMsgMonitor().sendLineInfoEvent(0, clid);
		}
		app.getMsgMonitor().sendPresenceChangeEvent();
	}
}
