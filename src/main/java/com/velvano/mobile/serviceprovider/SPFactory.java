/*
 * Maps aliases to provider class names and builds each provider by reflection on the first lookup
 * of its alias. It hands the new provider the factory's MobileApp and caches it in the alias's
 * Pair. Every method synchronizes on the factory.
 */
package com.velvano.mobile.serviceprovider;

import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

import java.util.Enumeration;
import java.util.Hashtable;

public class SPFactory {
	static class Pair {
		String clsname;
		IServiceProvider sp;
		
		Pair(String clsName) {
			clsname = clsName;
			sp = null;
		}
	}
	Hashtable serviceProviders = new Hashtable();
	MobileApp _app;

	public SPFactory(MobileApp app) {
		_app = app;
	}
	
	public synchronized Enumeration getRegisteredAlias() {
		return serviceProviders.keys();
	}
	
	public synchronized void registerServiceProvider(String alias, String clsname) {
		serviceProviders.put(alias, new Pair(clsname));
	}
	
	public synchronized void unregisterServiceProvider(String alias) {
		serviceProviders.remove(alias);
	}
	
	public synchronized IServiceProvider getServiceProvider(String alias) {
		IServiceProvider sp = null;
		if (serviceProviders.containsKey(alias)) {
			try {
				Pair pair = (Pair)serviceProviders.get(alias);
				if (pair.sp==null) {
					 pair.sp = (IServiceProvider)Class.forName(pair.clsname).newInstance();
					 pair.sp.setApp(_app);
				}
				sp = pair.sp;
			}
			catch (Throwable e) {
				Utils.e(e.getMessage(), e);
			}
		}
		return sp;
	}
}
