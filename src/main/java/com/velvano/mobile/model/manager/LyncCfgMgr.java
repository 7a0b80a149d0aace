/*
 * Narrows app() to AndroidApp so callers get the platform type without casting; construction
 * defers entirely to LyncConfigurationManager.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.platform.MobileApp;

public class LyncCfgMgr extends LyncConfigurationManager {
    
    public LyncCfgMgr(MobileApp app) {
        super(app);
    }
    
    @Override
    public AndroidApp app() {
        return (AndroidApp)super.app();
    }
}
