/*
 * Supplies the BroadWorks parts of the app: call manager, transport and configuration manager,
 * each built on first request and then reused, plus the view classes for settings and users. The
 * getters are synchronized, so concurrent first calls share one instance. verifySettings accepts
 * only settings naming BroadWorks and fills an empty cell number from the device's line number.
 */
package com.velvano.mobile.android.serviceprovider;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.manager.ADirFilterManager;
import com.velvano.mobile.model.manager.BWConfigurationManager;
import com.velvano.mobile.model.manager.BroadWorksCallManager;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.persistent.broadworks.BWTransport;
import com.velvano.mobile.serviceprovider.AProvider;
import com.velvano.mobile.view.BWUserSettingView;
import com.velvano.mobile.view.ExtensionView;

public class BroadsoftProvider extends AProvider implements IDroidServiceProvider {
    private ICallManager _cm;
    private ITransport _tp;
    private IConfigurationManager _cfm;

    public void setApp(AndroidApp app) {
        super.setApp(app);
    }

    @Override
    public AndroidApp app() {
        // Narrows the base class's app to AndroidApp; the cast relies on the stored app being an
        // AndroidApp, as setApp requires.
        return (AndroidApp) super.app();
    }

    public synchronized ICallManager getCallManager() {
        // Built once under this object's lock, so two threads asking at the same time cannot
        // create two call managers.
        if (_cm == null)
            _cm = new BroadWorksCallManager(app());
        return _cm;
    }

    public synchronized ITransport getTransport() {
        if (_tp == null)
            _tp = new BWTransport(app());
        return _tp;
    }

    public synchronized IConfigurationManager getConfigurationManager() {
        if (_cfm == null)
            _cfm = new BWConfigurationManager(app());
        return _cfm;
    }

    public Class getUserSettingView() {
        return BWUserSettingView.class;
    }

    public Class getUserView() {
        return ExtensionView.class;
    }

    @Override
    public Class getFavUserView() {
        return ExtensionView.class;
    }

    public ADirFilterManager getFilterManager() {
        // No directory filtering for this provider, so callers get null here.
        return null;
    }

    public boolean verifySettings(Settings model) {
        boolean verified = false;
        // Settings naming any other provider return false and are left unchanged.
        if ("BroadWorks".equals(model.getServiceProvider())) {
            verified = true;
            // Only an empty cell number is filled from the device; one already entered is kept as
            // is.
            if (model.getCellNumber().length() == 0) {
                String num = app().device().getLine1Number();
                if (num != null) {
                    // With a US SIM a leading 1 is dropped, so 15551234567 becomes 5551234567;
                    // other countries keep the number as read.
                    if (app().device().getSimCountryIso().toLowerCase().equals("us")) {
                        if (num.startsWith("1")) {
                            num = num.substring(1);
                        }
                    }
                    model.setCellNumber(num);
                }
            }
        }
        return verified;
    }

    public boolean verifySetting(String name, String value) {
        if (name == null)
            return false;
        // These three names must have a non-empty value; any other non-null name passes whatever
        // its value.
        if (name.equalsIgnoreCase("CellNumber") || name.equalsIgnoreCase("PBXPortal") || name.equalsIgnoreCase("VmServer")) {
            if (value == null || value.length() == 0) {
                return false;
            }
        }
        return true;
    }
}
