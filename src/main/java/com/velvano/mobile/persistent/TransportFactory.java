/*
 * Maps aliases to transport class names and creates each transport by reflection on its first
 * request, caching the instance per alias.
 */
package com.velvano.mobile.persistent;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

import java.util.Enumeration;
import java.util.Hashtable;

public class TransportFactory {
	static class Pair {
		Pair (String clsname) {
			this.clsname = clsname;
			tp = null;
		}
		String clsname;
		ITransport tp;
	}

	Hashtable transports = new Hashtable();

	public synchronized Enumeration getRegisteredAlias() {
		return transports.keys();
	}
	
	public synchronized void registerTransport(String alias, String clsname) {
		transports.put(alias, new Pair(clsname));
	}

	public synchronized void unregisterTransport(String alias) {
		transports.remove(alias);
	}

	public synchronized ITransport getTransport(String alias, MobileApp app) {
		ITransport tp = null;
		if (transports.containsKey(alias)) {
			try {
				Pair pair = (Pair) transports.get(alias);
				// The instance is created once and reused; registering an alias again replaces its
				// Pair and so drops the cached instance.
				if (pair.tp == null) {
					pair.tp = (ITransport) Class.forName(pair.clsname).newInstance();
				}
				tp = pair.tp;
			}catch (Throwable e) {
				Utils.e(e.getMessage(), e);
			}
		}
		return tp;
	}
}
