package com.velvano.mobile.serviceprovider;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.platform.MobileApp;

import java.util.Vector;

/**
 * Default behaviour shared by service providers; subclasses override only what differs.
 */
public abstract class AProvider implements IServiceProvider {
	protected MobileApp _app;

	// register app to provider before use
	public void setApp(MobileApp app) {
		_app = app;
	}
	public MobileApp app() {
		return _app;
	}

	// derived criteria
	
	// empty string by default; subclasses may return a media file name instead
	public String getSupportedMediaFile() {
		return "";
	}
    public String getAddressDisplay(CLID line, int screen) {
    	return line.getAddress();
    }
    /**
     * Qualifies a bare extension UID with the configured domain, e.g. "1001" becomes "1001@" plus
     * the domain. A UID already containing '@' is returned unchanged. Needs setApp first, since
     * _app is read here.
     */
    public String getForwardTarget(Extension extension) {
    	String forwardTarget = extension.getUID();
		if (forwardTarget.indexOf("@")<0) {
			forwardTarget += "@"+_app.getSettings().getDomain(); 
		}
		return forwardTarget;
    }
    /**
     * Returns the same Vector, unfiltered.
     */
    public Vector filterForwardTargets(Vector forwardTargets) {
    	return forwardTargets;
    }
    
    // life cycles
    public void postLogon() {}
    public void preLogoff() {}
    public void onScreenOnOff(boolean bOn) {}
}
