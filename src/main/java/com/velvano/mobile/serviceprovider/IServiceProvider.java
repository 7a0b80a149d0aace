/*
 * Contract for a pluggable service provider. Once setApp has given it the application, it supplies
 * the call, configuration and filter managers and the transport. It validates single settings or a
 * whole Settings object, derives display and forwarding values, and receives callbacks after
 * logon, before logoff and on screen changes.
 */
package com.velvano.mobile.serviceprovider;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.manager.ADirFilterManager;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.platform.MobileApp;

import java.util.Vector;

public interface IServiceProvider {
    // register app to provider before use
	abstract public void setApp(MobileApp app);
    
    // managers
	abstract public ICallManager getCallManager();
	abstract public IConfigurationManager getConfigurationManager();
	abstract public ADirFilterManager getFilterManager();

	// transport
	abstract public ITransport getTransport();
	
    // verify setting
	abstract public boolean verifySetting(String key, String value);
	abstract public boolean verifySettings(Settings settings);
	
	// derive criteria
    abstract public String getSupportedMediaFile();
    abstract public String getAddressDisplay(CLID line, int screen);
    abstract public String getForwardTarget(Extension extension);
    /**
     * Takes and returns a raw Vector of forward targets; the AProvider default returns the same
     * Vector unchanged.
     */
    abstract public Vector filterForwardTargets(Vector forwardTargets);
    
    // life cycles
    abstract public void postLogon();
    abstract public void preLogoff();
    abstract public void onScreenOnOff(boolean bOn);
}
