/*
 * Shows an Android screen for editing logon, voicemail, mobile-call and VoIP settings held in the
 * app-wide Settings object. onCreate removes each row whose key Settings marks hidden and wires
 * listeners to the remaining interactive rows; onStart then runs fillData, which copies values and
 * labels into the visible rows and sets which rows are enabled. Click, focus and spinner listeners
 * keep dependent rows enabled or disabled as the user edits. Apply, or Yes in the Back-key dialog,
 * runs onClickApply, which validates through verifyData and the current service provider, writes
 * the fields back, saves and finishes. While the logon helper reports a connection, the fields are
 * locked and Apply only closes the screen.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.serviceprovider.IServiceProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers such as removeViewLayout, hasViewLayout, setEditText, setEnabled, setChecked and
 * initSpinner are not defined here, so they come from SettingView; hasViewLayout is how later code
 * tells a row removed in onCreate from one still shown.
 */
public class LogonSettingView extends SettingView {
    /**
     * The three spinners are assigned only when their key is not hidden, so they stay null
     * otherwise; every later use sits behind the same isHide or hasViewLayout check.
     */
    private Spinner mSpinServiceProvider;
    private Spinner mSpinCallMethod;
    private Spinner mSpinSipCodec;

    /**
     * Maps a mail domain (the text after '@') to an IMAP host; the focus listener uses it to
     * prefill the mail server. It is static, so every instance shares its single entry.
     */
    private static Map<String, String> imapServerMap = new HashMap<String, String>();
    /**
     * Set in onCreate from the saved "ServiceProvider" value and replaced whenever the provider
     * spinner changes; verifyData asks it to check the cell number, PBX portal and voicemail
     * server.
     */
    private IServiceProvider provider;

    static {
        imapServerMap.put("gmail.com", "imap.gmail.com");
    }

    /**
     * Holds the provider aliases in spinner order, so spinner position j names alias
     * sproviders[j]; fillData refills it through toArray and the provider listener indexes it by
     * position.
     */
    private String[] sproviders = new String[2];

    @Override
    public void onCreate(final Bundle icicle) {
        // Builds the screen once per activity instance; values are not filled here but in onStart
        // through fillData.
        super.onCreate(icicle);

        // The same Settings object is read by fillData and verifyData and written by onClickApply,
        // so edits made here are what the setting manager saves.
        Settings settings = MobileApp.instance().getSettings();
        // set service provider type
        provider = MobileApp.instance().getSPFactory().
            getServiceProvider(settings.getValue("ServiceProvider"));

        // verify service provider settings
        if(provider != null){
            provider.verifySettings(settings);
        }

        // The layout must be set before any removeViewLayout or findViewById call below, since
        // those operate on its views.
        setContentView(R.layout.setting_logon);
        setTitle(R.string.setting_logon_title);

        // service provider type
        if (settings.isHide("ServiceProvider")) {
            removeViewLayout(R.id.setting_service_provider);
        } else {
            mSpinServiceProvider = (Spinner) this.findViewById(R.id.setting_service_provider);
            mSpinServiceProvider.setOnItemSelectedListener(serviceProviderListener);
        }

        // user ID
        if (settings.isHide("UserID")) {
            removeViewLayout(R.id.setting_userId);
        }

        // ext number
        if (settings.isHide("Number")) {
            removeViewLayout(R.id.setting_number);
        }

        // Password
        if (settings.isHide("Password")) {
            removeViewLayout(R.id.setting_password);
        }

        // Domain
        if (settings.isHide("Domain")) {
            removeViewLayout(R.id.setting_domain);
        }

        // primary server address
        if (settings.isHide("PriServer")) {
            removeViewLayout(R.id.setting_priserver);
        }

        // alternative server address
        if (settings.isHide("AltServer")) {
            removeViewLayout(R.id.setting_altserver);
        }

        // visual voice mail server
        if (settings.isHide("VmServer")) {
            removeViewLayout(R.id.setting_vmlserver);
        }
        if (settings.isHide("UpgradeAddr")) {
            removeViewLayout(R.id.setting_ugdserver);
        }

        // visual voicemail
        if (settings.isHide("UseVisualVoicemail")) {
            removeViewLayout(R.id.setting_use_visual_voicemail);
        } else {
            // setThisOnClickListener routes clicks on this row to onClick, which enables or
            // disables the mail rows and resets the mail port.
            setThisOnClickListener(R.id.setting_use_visual_voicemail);
        }

        // mail address
        if (settings.isHide("MailAddress")) {
            removeViewLayout(R.id.setting_mail_address);
        } else {
            // Only the mail address row gets a focus listener; it fills the mail server when focus
            // leaves the field.
            findViewById(R.id.setting_mail_address).setOnFocusChangeListener(focusChangeListener);
        }

        // mail password
        if (settings.isHide("MailPassword")) {
            removeViewLayout(R.id.setting_mail_password);
        }

        // mail server
        if (settings.isHide("MailServer")) {
            removeViewLayout(R.id.setting_mail_server);
        }

        // mail port
        if (settings.isHide("MailPort")) {
            removeViewLayout(R.id.setting_mail_port);
        }

        // SSL
        if (settings.isHide("UseSSL")) {
            removeViewLayout(R.id.setting_use_ssl);
        } else {
            setThisOnClickListener(R.id.setting_use_ssl);
        }

        // Using Mobile Call
        if (settings.isHide("UsingMobileCall")) {
            removeViewLayout(R.id.setting_using_mobile_call);
        } else {
            // Clicks on this checkbox reach setCallEnabled through onClick, which recomputes the
            // enabled state of the call method, cell and VoIP rows.
            setThisOnClickListener(R.id.setting_using_mobile_call);
        }

        // call method
        if (settings.isHide("CallMethod")) {
            removeViewLayout(R.id.setting_call_method);
        } else {
            mSpinCallMethod = (Spinner) this.findViewById(R.id.setting_call_method);
            mSpinCallMethod.setOnItemSelectedListener(callMethodListener);
        }

        // CELL
        if (settings.isHide("CellSetting")) {
            removeViewLayout(R.id.label_cell_setting);
        }

        // cell number
        if (settings.isHide("CellNumber")) {
            removeViewLayout(R.id.setting_cell_number);
        }

        // using PBX
        if (settings.isHide("UsingPBX")) {
            removeViewLayout(R.id.setting_using_pbx);
        } else {
            setThisOnClickListener(R.id.setting_using_pbx);
        }

        // PBX portal
        if (settings.isHide("PBXPortal")) {
            removeViewLayout(R.id.setting_pbx_portal);
        }

        // portal PIN
        if (settings.isHide("PortalPIN")) {
            removeViewLayout(R.id.setting_portal_pin);
        }

        // VOIP
        if (settings.isHide("VoIPSetting")) {
            removeViewLayout(R.id.label_voip_setting);
        }

        // VOIP address
        if (settings.isHide("VoIPAddress")) {
            removeViewLayout(R.id.setting_voip_address);
        }

        // VOIP auth user
        if (settings.isHide("AuthUser")) {
            removeViewLayout(R.id.setting_auth_user);
        }

        // VOIP auth password
        if (settings.isHide("AuthPassword")) {
            removeViewLayout(R.id.setting_auth_password);
        }

        // VOIP server
        if (settings.isHide("VoIPServer")) {
            removeViewLayout(R.id.setting_voip_sipserver);
        }

        // VOIP proxy
        if (settings.isHide("VoIPProxy")) {
            removeViewLayout(R.id.setting_voip_sipproxy);
        }

        // VOIP via SP
        if (settings.isHide("VoIPViaSP")) {
            removeViewLayout(R.id.setting_voip_via_sp);
        }

        // VOIP codec
        if (settings.isHide("VoIPCodec")) {
            removeViewLayout(R.id.setting_voip_codec);
        } else {
            mSpinSipCodec = (Spinner) this.findViewById(R.id.setting_voip_codec);
            mSpinSipCodec.setOnItemSelectedListener(voipCodecListener);
        }

        // Apply is wired whether or not any row is hidden; onClick sends it to onClickApply.
        setThisOnClickListener(R.id.apply);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // fillData runs in onStart rather than onCreate, so each time the screen becomes visible
        // again the fields are reloaded from Settings, overwriting any text typed before the
        // activity was stopped.
        fillData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The message monitor points at this activity only while it is in the foreground; onPause
        // clears it before calling super, so nothing targets the paused activity.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Spinner position indexes sproviders, so the array order must match the items given to
     * initSpinner in fillData; the chosen provider is then used by verifyData.
     */
    private AdapterView.OnItemSelectedListener serviceProviderListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v,
                int position, long id) {
            provider = MobileApp.instance().getSPFactory().
                getServiceProvider(sproviders[position]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Remembers the address when the field gains focus; when it loses focus with different text
     * containing '@', the mail server is set from imapServerMap. A domain equal to the map's one
     * key yields its mapped host; any other domain yields "", clearing the server field. Text
     * without '@' leaves the server untouched.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        // Null until the field first gains focus; since equals(null) is false, a blur before any
        // focus counts as a change.
        private String _preMailAddress;
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.setting_mail_address) {
                if (v.hasFocus()) {
                    _preMailAddress = getEditText(R.id.setting_mail_address);
                } else {
                    String s = getEditText(R.id.setting_mail_address);
                    if (!s.equals(_preMailAddress)) {
                        int i = s.indexOf('@');
                        if (i >= 0) {
                            String domain = s.substring(i + 1);
                            String server = imapServerMap.get(domain);
                            if (server == null) server = "";
                            setEditText(R.id.setting_mail_server, server);
                        }
                    }
                }
            }
        }
    };

    /**
     * Copies each visible row's saved value into its field and replaces the row label when
     * Settings supplies a non-empty one; empty labels keep the layout text. Dependent rows are
     * then enabled from the saved flags, and finally the logon state decides what stays editable.
     */
    private void fillData() {
        Settings settings = MobileApp.instance().getSettings();

        // service provider
        if (hasViewLayout(R.id.setting_service_provider)) {
            String lbl = settings.getLabel("ServiceProvider");
            String val = settings.getValue("ServiceProvider");
            if (lbl.length() > 0) setLabelText(R.id.label_service_provider, lbl);

            // The aliases are copied into sproviders before initSpinner so spinner positions and
            // array indexes agree; the loop then selects the alias equal, ignoring case, to the
            // saved value, and leaves initSpinner's selection when none matches.
            sproviders = MobileApp.instance().getServiceProviderAliases().toArray(sproviders);
            initSpinner(mSpinServiceProvider, sproviders, 0);

            for (int j = 0; j < sproviders.length; j++) {
                if (sproviders[j].equalsIgnoreCase(val)) {
                	mSpinServiceProvider.setSelection(j); break;
                }
            }
        }

        // user ID
        if (hasViewLayout(R.id.setting_userId)) {
            String lbl = settings.getLabel("UserID");
            String val = settings.getValue("UserID");
            setEditText(R.id.setting_userId, val);
            if (lbl.length() > 0)  setLabelText(R.id.label_userId, lbl);
        }

        // ext number
        if (hasViewLayout(R.id.setting_number)) {
            String lbl = settings.getLabel("Number");
            String val = settings.getValue("Number");
            setEditText(R.id.setting_number, val);
            if (lbl.length() > 0)  setLabelText(R.id.label_number, lbl);
        }

        // password
        if (hasViewLayout(R.id.setting_password)) {
            String lbl = settings.getLabel("Password");
            String val = settings.getValue("Password");
            setEditText(R.id.setting_password, val);
            if (lbl.length() > 0)  setLabelText(R.id.label_password, lbl);
        }

        // domain
        if (hasViewLayout(R.id.setting_domain)) {
            String lbl = settings.getLabel("Domain");
            String val = settings.getValue("Domain");
            setEditText(R.id.setting_domain, val);
            if (lbl.length() > 0)  setLabelText(R.id.label_domain, lbl);
        }

        // primary server
        if (hasViewLayout(R.id.setting_priserver)) {
            String lbl = settings.getLabel("PriServer");
            String val = settings.getValue("PriServer");
            if (lbl.length() > 0) setLabelText(R.id.label_priserver, lbl);
            setEditText(R.id.setting_priserver, val);
        }

        // alternate server
        if (hasViewLayout(R.id.setting_altserver)) {
            String lbl = settings.getLabel("AltServer");
            String val = settings.getValue("AltServer");
            if (lbl.length() > 0) setLabelText(R.id.label_altserver, lbl);
            setEditText(R.id.setting_altserver, val);
        }

        // upgrade server
        if (hasViewLayout(R.id.setting_ugdserver)) {
            String lbl = settings.getLabel("UpgradeAddr");
            String val = settings.getValue("UpgradeAddr");
            if (lbl.length() > 0) setLabelText(R.id.label_ugdserver, lbl);
            setEditText(R.id.setting_ugdserver, val);
        }

        // visual voicemail
        if (hasViewLayout(R.id.setting_use_visual_voicemail) || settings.isUseVisualVoicemail()) {
            boolean enabled = settings.isUseVisualVoicemail();

            if (hasViewLayout(R.id.setting_use_visual_voicemail)) {
                String lbl = settings.getLabel("UseVisualVoicemail");
                if (lbl.length() > 0) setLabelText(R.id.setting_use_visual_voicemail, lbl);
                setChecked(R.id.setting_use_visual_voicemail, enabled);
            }

            if (hasViewLayout(R.id.setting_vmlserver)) {
                String lbl = settings.getLabel("VmServer");
                String val = settings.getValue("VmServer");
                if (lbl.length() > 0) setLabelText(R.id.label_vmlserver, lbl);
                setEditText(R.id.setting_vmlserver, val);
                setEnabled(R.id.setting_vmlserver, enabled);
            }

            // mail address
            if (hasViewLayout(R.id.setting_mail_address)) {
                String lbl = settings.getLabel("MailAddress");
                String val = settings.getValue("MailAddress");
                if (lbl.length() > 0) setLabelText(R.id.label_mail_address, lbl);
                setEditText(R.id.setting_mail_address, val);
                setEnabled(R.id.setting_mail_address, enabled);
            }

            // mail password
            if (hasViewLayout(R.id.setting_mail_password)) {
                String lbl = settings.getLabel("MailPassword");
                String val = settings.getValue("MailPassword");
                if (lbl.length() > 0) setLabelText(R.id.label_mail_password, lbl);
                setEditText(R.id.setting_mail_password, val);
                setEnabled(R.id.setting_mail_password, enabled);
            }

            // mail server
            if (hasViewLayout(R.id.setting_mail_server)) {
                String lbl = settings.getLabel("MailServer");
                String val = settings.getValue("MailServer");
                if (lbl.length() > 0) setLabelText(R.id.label_mail_server, lbl);
                setEditText(R.id.setting_mail_server, val);
                setEnabled(R.id.setting_mail_server, enabled);
            }

            // mail port
            if (hasViewLayout(R.id.setting_mail_port)) {
                String lbl = settings.getLabel("MailPort");
                String val = settings.getValue("MailPort");
                if (lbl.length() > 0) setLabelText(R.id.label_mail_port, lbl);
                setEditText(R.id.setting_mail_port, val);
                setEnabled(R.id.setting_mail_port, enabled);
            }

            // SSL
            if (hasViewLayout(R.id.setting_use_ssl)) {
                String lbl = settings.getLabel("UseSSL");
                settings.getValue("UseSSL");
                if (lbl.length() > 0) setLabelText(R.id.setting_use_ssl, lbl);
                setChecked(R.id.setting_use_ssl, settings.isUseSSL());
                setEnabled(R.id.setting_use_ssl, enabled);
            }
        }

        // using mobile call
        if (hasViewLayout(R.id.setting_using_mobile_call) || settings.isUseMobileCall()) {
            // Same pattern for mobile calls: the saved flag, not the checkbox, sets the starting
            // enabled state of every nested call, cell and VoIP row.
            boolean enabled = settings.isUseMobileCall();

            if (hasViewLayout(R.id.setting_using_mobile_call)) {
                String lbl = settings.getLabel("UsingMobileCall");
                if (lbl.length() > 0) setLabelText(R.id.setting_using_mobile_call, lbl);
                setChecked(R.id.setting_using_mobile_call, enabled);
            }

            // call method
            if (hasViewLayout(R.id.setting_call_method)) {
                String lbl = settings.getLabel("CallMethod");
                String val = settings.getValue("CallMethod");
                if (lbl.length() > 0) setLabelText(R.id.label_call_method, lbl);
                // The spinner is built from CALL_METHOD.values and the saved text is matched
                // case-insensitively, so the selected position is the index used later by
                // verifyData and setCallEnabled.
                initSpinner(mSpinCallMethod, Settings.CALL_METHOD.values, 0);

                for (int j = 0; j < Settings.CALL_METHOD.values.length; j++)
                    if (Settings.CALL_METHOD.values[j].equalsIgnoreCase(val)) { mSpinCallMethod.setSelection(j); break; }

                setEnabled(R.id.setting_call_method, enabled);
            }

            // CELL
            if (hasViewLayout(R.id.label_cell_setting) || settings.getBoolValue("CellSetting")) {
                if (hasViewLayout(R.id.label_cell_setting)) {
                    String lbl = settings.getLabel("CellSetting");
                    if (lbl.length() > 0) setLabelText(R.id.label_cell_setting, lbl);
                }
                // Call method index 0 or 2 enables the PBX rows here, matching setCallEnabled,
                // which enables them when the index is not 1 for indexes 0 to 2. Example: mobile
                // call on, index 1 gives method false, so the PBX checkbox starts disabled.
                boolean method = settings.getCallMethodIndex() == 0
					      || settings.getCallMethodIndex() == 2;

                if (hasViewLayout(R.id.setting_cell_number)) {
                    String lbl = settings.getLabel("CellNumber");
                    String val = settings.getValue("CellNumber");
                    if (lbl.length() > 0) setLabelText(R.id.label_cell_number, lbl);
                    setEditText(R.id.setting_cell_number, val);
                    setEnabled(R.id.setting_cell_number, enabled);
                }

                // using PBX
                if (hasViewLayout(R.id.setting_using_pbx)) {
                    String lbl = settings.getLabel("UsingPBX");
                    boolean check = settings.isUsePBXCall();

                    if (lbl.length() > 0) setLabelText(R.id.setting_using_pbx, lbl);
                    setChecked(R.id.setting_using_pbx, check);
                    // The PBX checkbox needs mobile calls and a suitable method; the portal and
                    // PIN below also need the checkbox itself, so all three conditions must hold.
                    setEnabled(R.id.setting_using_pbx, enabled && method);

                    // PBX portal
                    if (hasViewLayout(R.id.setting_pbx_portal)) {
                        lbl = settings.getLabel("PBXPortal");
                        String val = settings.getValue("PBXPortal");
                        if (lbl.length() > 0) setLabelText(R.id.label_pbx_portal, lbl);
                        setEditText(R.id.setting_pbx_portal, val);
                        setEnabled(R.id.setting_pbx_portal, enabled && method && check);
                    }

                    // portal PIN
                    if (hasViewLayout(R.id.setting_portal_pin)) {
                        lbl = settings.getLabel("PortalPIN");
                        String val = settings.getValue("PortalPIN");
                        if (lbl.length() > 0) setLabelText(R.id.label_portal_pin, lbl);
                        setEditText(R.id.setting_portal_pin, val);
                        setEnabled(R.id.setting_portal_pin, enabled && method && check);
                    }
                }
            }

            // VoIP
            if (hasViewLayout(R.id.label_voip_setting) || settings.getBoolValue("VoIPSetting")) {
                if (hasViewLayout(R.id.label_voip_setting)) {
                    String lbl = settings.getLabel("VoIPSetting");
                    if (lbl.length() > 0) setLabelText(R.id.label_voip_setting, lbl);
                }
                // For VoIP the method test is index 0 or 1, mirroring setCallEnabled's idx != 2;
                // with index 2 every VoIP row starts disabled even when mobile calls are on.
                boolean method = settings.getCallMethodIndex() == 0
					      || settings.getCallMethodIndex() == 1;

                // VOIP address
                if (hasViewLayout(R.id.setting_voip_address)) {
                    String lbl = settings.getLabel("VoIPAddress");
                    String val = settings.getValue("VoIPAddress");
                    if (lbl.length() > 0) setLabelText(R.id.label_voip_address, lbl);
                    setEditText(R.id.setting_voip_address, val);
                    setEnabled(R.id.setting_voip_address, enabled && method);
                }

                // VOIP authentication user
                if (hasViewLayout(R.id.setting_auth_user)) {
                    String lbl = settings.getLabel("AuthUser");
                    String val = settings.getValue("AuthUser");
                    if (lbl.length() > 0) setLabelText(R.id.label_auth_user, lbl);
                    setEditText(R.id.setting_auth_user, val);
                    setEnabled(R.id.setting_auth_user, enabled && method);
                }

                // VOIP authentication password
                if (hasViewLayout(R.id.setting_auth_password)) {
                    String lbl = settings.getLabel("AuthPassword");
                    String val = settings.getValue("AuthPassword");
                    if (lbl.length() > 0) setLabelText(R.id.label_auth_password, lbl);
                    setEditText(R.id.setting_auth_password, val);
                    setEnabled(R.id.setting_auth_password, enabled && method);
                }

                // SIP server
                if (hasViewLayout(R.id.setting_voip_sipserver)) {
                    String lbl = settings.getLabel("VoIPServer");
                    String val = settings.getValue("VoIPServer");
                    if (lbl.length() > 0) setLabelText(R.id.label_voip_sipserver, lbl);
                    setEditText(R.id.setting_voip_sipserver, val);
                    setEnabled(R.id.setting_voip_sipserver, enabled && method);
                }

                // SIP outbound proxy
                if (hasViewLayout(R.id.setting_voip_sipproxy)) {
                    String lbl = settings.getLabel("VoIPProxy");
                    String val = settings.getValue("VoIPProxy");
                    if (lbl.length() > 0) setLabelText(R.id.label_voip_sipproxy, lbl);
                    setEditText(R.id.setting_voip_sipproxy, val);
                    setEnabled(R.id.setting_voip_sipproxy, enabled && method);
                }

                // VOIP via SP
                if (hasViewLayout(R.id.setting_voip_via_sp)) {
                    String lbl = settings.getLabel("VoIPViaSP");
                    boolean check = settings.getBoolValue("VoIPViaSP");
                    if (lbl.length() > 0) setLabelText(R.id.label_voip_codec, lbl);
                    setChecked(R.id.setting_voip_via_sp, check);
                    setEnabled(R.id.setting_voip_via_sp, enabled && method);
                }

                // VOIP codec
                if (hasViewLayout(R.id.setting_voip_codec)) {
                    String lbl = settings.getLabel("VoIPCodec");
                    String val = settings.getValue("VoIPCodec");
                    if (lbl.length() > 0) setLabelText(R.id.label_voip_codec, lbl);
                    // The codec spinner is built from VOIP_CODEC.values and the saved codec is
                    // picked by a case-insensitive match, the same way as the call method.
                    initSpinner(mSpinSipCodec, Settings.VOIP_CODEC.values, 0);

                    for (int j = 0; j < Settings.VOIP_CODEC.values.length; j++)
                        if (Settings.VOIP_CODEC.values[j].equalsIgnoreCase(val)) { mSpinSipCodec.setSelection(j); break; }
                    setEnabled(R.id.label_voip_codec, enabled && method);
                }
            }
        }

        // Connected locks the screen through setLoginMode; signed in but not connected locks only
        // the user ID and domain; otherwise the call method row is removed, which makes later
        // hasViewLayout checks for it false.
        if (MobileApp.instance().getLogonHelper().isConnected()) setLoginMode();
        else if (MobileApp.instance().getLogonHelper().isSignIn()) {
            setEnabled(R.id.setting_userId, false);
            setEnabled(R.id.setting_domain, false);
        } else {
            removeViewLayout(R.id.setting_call_method);
        }
    }

    /**
     * Disables the setting rows and makes them unfocusable, then relabels Apply as OK;
     * onClickApply saves nothing while connected, so OK only closes the screen.
     */
    private void setLoginMode() {
        setEnabled(R.id.setting_service_provider, false);
        setEnabled(R.id.setting_userId, false);
        setEnabled(R.id.setting_number, false);
        setEnabled(R.id.setting_password, false);
        setEnabled(R.id.setting_domain, false);
        setEnabled(R.id.setting_priserver, false);
        setEnabled(R.id.setting_altserver, false);
        setEnabled(R.id.setting_vmlserver, false);
        setEnabled(R.id.setting_ugdserver, false);
        setEnabled(R.id.setting_use_visual_voicemail, false);
        setEnabled(R.id.setting_mail_address, false);
        setEnabled(R.id.setting_mail_password, false);
        setEnabled(R.id.setting_mail_server, false);
        setEnabled(R.id.setting_mail_port, false);
        setEnabled(R.id.setting_use_ssl, false);
        setEnabled(R.id.setting_using_mobile_call, false);
        setEnabled(R.id.setting_call_method, false);
        setEnabled(R.id.setting_cell_number, false);
        setEnabled(R.id.setting_using_pbx, false);
        setEnabled(R.id.setting_pbx_portal, false);
        setEnabled(R.id.setting_portal_pin, false);
        setEnabled(R.id.setting_voip_address, false);
        setEnabled(R.id.setting_auth_user, false);
        setEnabled(R.id.setting_auth_password, false);
        setEnabled(R.id.setting_voip_sipserver, false);
        setEnabled(R.id.setting_voip_sipproxy, false);
        setEnabled(R.id.setting_voip_via_sp, false);
        setEnabled(R.id.setting_voip_codec, false);

        setFocusable(R.id.setting_service_provider, false);
        setFocusable(R.id.setting_userId, false);
        setFocusable(R.id.setting_number, false);
        setFocusable(R.id.setting_password, false);
        setFocusable(R.id.setting_domain, false);
        setFocusable(R.id.setting_priserver, false);
        setFocusable(R.id.setting_altserver, false);
        setFocusable(R.id.setting_vmlserver, false);
        setFocusable(R.id.setting_ugdserver, false);
        setFocusable(R.id.setting_use_visual_voicemail, false);
        setFocusable(R.id.setting_mail_address, false);
        setFocusable(R.id.setting_mail_password, false);
        setFocusable(R.id.setting_mail_server, false);
        setFocusable(R.id.setting_mail_port, false);
        setFocusable(R.id.setting_use_ssl, false);
        setFocusable(R.id.setting_using_mobile_call, false);
        setFocusable(R.id.setting_call_method, false);
        setFocusable(R.id.setting_cell_number, false);
        setFocusable(R.id.setting_using_pbx, false);
        setFocusable(R.id.setting_pbx_portal, false);
        setFocusable(R.id.setting_portal_pin, false);
        setFocusable(R.id.setting_voip_address, false);
        setFocusable(R.id.setting_auth_user, false);
        setFocusable(R.id.setting_auth_password, false);
        setFocusable(R.id.setting_voip_sipserver, false);
        setFocusable(R.id.setting_voip_sipproxy, false);
        setFocusable(R.id.setting_voip_codec, false);

        ((Button) findViewById(R.id.apply)).setText(R.string.button_ok);
    }

    /**
     * Handles clicks for Apply and the three checkboxes wired in onCreate; any other id falls out
     * of the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.apply:
            onClickApply();
            break;
        // Toggling voicemail enables or disables the server, mail and SSL rows together, then
        // drops into the next case so the mail port is reset from the SSL box.
        case R.id.setting_use_visual_voicemail:
            boolean enable = isChecked(R.id.setting_use_visual_voicemail);
            setEnabled(R.id.setting_vmlserver, enable);
            setEnabled(R.id.setting_mail_address, enable);
            setEnabled(R.id.setting_mail_password, enable);
            setEnabled(R.id.setting_mail_server, enable);
            setEnabled(R.id.setting_mail_port, enable);
            setEnabled(R.id.setting_use_ssl, enable);
            // falls through to update the mail port
        case R.id.setting_use_ssl:
            // The port follows the SSL box: checked gives "993", unchecked "143", the standard
            // IMAP-over-SSL and plain IMAP ports. Any port typed by hand is overwritten on each of
            // these clicks.
            String val = isChecked(R.id.setting_use_ssl) ? "993" : "143";
            setEditText(R.id.setting_mail_port, val);
            break;
        case R.id.setting_using_mobile_call:
            setCallEnabled();
            break;
        case R.id.setting_using_pbx:
            // Portal and PIN follow only the PBX checkbox here; setCallEnabled adds the
            // mobile-call and method conditions.
            setEnabled(R.id.setting_pbx_portal, isChecked(R.id.setting_using_pbx));
            setEnabled(R.id.setting_portal_pin, isChecked(R.id.setting_using_pbx));
            break;
        }
    }

    /**
     * Dumps both loggers before anything else, whatever the logon state. When not connected, a
     * failed verifyData returns and keeps the screen open with its toast; otherwise every
     * non-hidden key is written back, the settings are saved and the screen finishes.
     */
    public void onClickApply() {
        MobileApp.instance().logger().dump();
        MobileApp.instance().logger2().dump();

        if (MobileApp.instance().getLogonHelper().isConnected()) {

        } else {
            if (!verifyData()) return;                          // data validation

            Settings settings = MobileApp.instance().getSettings();
            boolean bPriSvrChanged = false;
            boolean bAltSvrChanged = false;
            boolean bExtChanged = false;
            boolean bUserIDChanged = false;
            boolean bDomainChanged = false;
            boolean bSPChanged = false;

            // service provider
            if (!settings.isHide("ServiceProvider")) {
                // The result of each setValue is kept as a change flag; only these flags decide
                // below whether history is cleared or the last connected address reset.
                bSPChanged = settings.setValue("ServiceProvider", (String) mSpinServiceProvider.getSelectedItem());
            }

            // address
            if (!settings.isHide("PriServer")) bPriSvrChanged = settings.setValue("PriServer", getEditText(R.id.setting_priserver));
            if (!settings.isHide("AltServer")) bAltSvrChanged = settings.setValue("AltServer", getEditText(R.id.setting_altserver));
            if (!settings.isHide("UpgradeAddr")) settings.setValue("UpgradeAddr", getEditText(R.id.setting_ugdserver));

            // ext number
            if (!settings.isHide("Number")) bExtChanged = settings.setValue("Number", getEditText(R.id.setting_number));

            // ID
            if (!settings.isHide("UserID")) bUserIDChanged = settings.setValue("UserID", getEditText(R.id.setting_userId));

            // domain
            if (!settings.isHide("Domain")) bDomainChanged = settings.setValue("Domain", getEditText(R.id.setting_domain));

            // password
            if (!settings.isHide("Password")) settings.setPassword(getEditText(R.id.setting_password));

            // reset history
            if (bSPChanged || bExtChanged || bUserIDChanged || bDomainChanged ||
                (bPriSvrChanged && bAltSvrChanged))
                MobileApp.instance().getHistoryManager().clear();

            // reset last connected server address
            if (bPriSvrChanged || bAltSvrChanged)
                MobileApp.instance().getLogonHelper().resetLastConnectedAddr();

            // visual Voicemail
            boolean bVisual = false;
            if (!settings.isHide("UseVisualVoicemail")) bVisual = settings.setBoolValue("UseVisualVoicemail", isChecked(R.id.setting_use_visual_voicemail));
            if (!settings.isHide("VmServer")) bVisual = settings.setValue("VmServer", getEditText(R.id.setting_vmlserver));
            if (!settings.isHide("MailAddress")) bVisual = settings.setValue("MailAddress", getEditText(R.id.setting_mail_address));
            if (!settings.isHide("MailPassword")) bVisual = settings.setValue("MailPassword", getEditText(R.id.setting_mail_password));
            if (!settings.isHide("MailServer")) bVisual = settings.setValue("MailServer", getEditText(R.id.setting_mail_server));
            if (!settings.isHide("MailPort")) bVisual = settings.setValue("MailPort", getEditText(R.id.setting_mail_port));
            if (!settings.isHide("UseSSL")) bVisual = settings.setBoolValue("UseSSL", isChecked(R.id.setting_use_ssl));

            // mobile call
            if (!settings.isHide("UsingMobileCall")) settings.setUseMobileCall(isChecked(R.id.setting_using_mobile_call));
            // mSpinCallMethod exists whenever CallMethod is not hidden, since onCreate assigned it
            // under the same test.
            if (!settings.isHide("CallMethod")) settings.setCallMethod((String) mSpinCallMethod.getSelectedItem());

            // CELL
            if (!settings.isHide("CellNumber")) settings.setCellNumber(getEditText(R.id.setting_cell_number));
            if (!settings.isHide("UsingPBX")) settings.setUsePBXCall(isChecked(R.id.setting_using_pbx));
            if (!settings.isHide("PBXPortal")) settings.setPBXPortal(getEditText(R.id.setting_pbx_portal));
            if (!settings.isHide("PortalPIN")) settings.setPortalPin(getEditText(R.id.setting_portal_pin));

            // VOIP
            if (!settings.isHide("VoIPAddress")) settings.setSIPAddress(getEditText(R.id.setting_voip_address));
            if (!settings.isHide("AuthUser")) settings.setVoIPAuthUser(getEditText(R.id.setting_auth_user));
            if (!settings.isHide("AuthPassword")) settings.setVoIPAuthPassword(getEditText(R.id.setting_auth_password));
            if (!settings.isHide("VoIPServer")) settings.setSIPServer(getEditText(R.id.setting_voip_sipserver));
            if (!settings.isHide("VoIPProxy")) settings.setSIPProxy(getEditText(R.id.setting_voip_sipproxy));
            if (!settings.isHide("VoIPViaSP")) settings.setBoolValue("VoIPViaSP", isChecked(R.id.setting_voip_via_sp));
            if (!settings.isHide("VoIPCodec")) settings.setSIPCodec((String) mSpinSipCodec.getSelectedItem());

            // Saves only after all fields are written, so the setting manager gets the whole
            // edited object in one call.
            MobileApp.instance().getSettingManager().save(settings);
        }
        // Runs on both branches, so a connected Apply just closes the screen.
        finish();
    }

    /**
     * Checks the shown fields in a fixed order; the first failure shows its toast and returns
     * false, so the user sees one error at a time. Hidden rows skip their check.
     */
    private boolean verifyData() {

        if (hasViewLayout(R.id.setting_number)) {           // ext number
            String s = getEditText(R.id.setting_number);
            if (s == null || s.length() == 0) {
            	 Toast.makeText(this, R.string.settings_err_ext, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (hasViewLayout(R.id.setting_userId)) {           // ID
            String s = getEditText(R.id.setting_userId);
            if (s == null || s.length() == 0) {
            	 Toast.makeText(this, R.string.settings_err_user, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (hasViewLayout(R.id.setting_password)) {           // password
            String s = getEditText(R.id.setting_password);
            if (s == null || s.length() == 0) {
            	Toast.makeText(this, R.string.settings_err_password, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (hasViewLayout(R.id.setting_domain)) {           // domain
            String s = getEditText(R.id.setting_domain);
            if (s == null || s.length() == 0) {
            	 Toast.makeText(this, R.string.settings_err_domain, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Hidden server rows leave pri or alt null, which counts as empty; at least one of the two
        // must be non-empty. Example: both rows hidden gives null and null, so validation always
        // fails with the address error.
        String pri = null;
        String alt = null;

        if (hasViewLayout(R.id.setting_priserver)) {        // primary address
            pri = getEditText(R.id.setting_priserver);
        }
        if (hasViewLayout(R.id.setting_altserver)) {        // alternative address
            alt = getEditText(R.id.setting_altserver);
        }
        if ((pri == null || pri.length() == 0)
            && (alt == null || alt.length() == 0)) {
        	Toast.makeText(this, R.string.settings_err_address, Toast.LENGTH_SHORT).show();
            return false;
        }

        // settings validation
        Settings settings = MobileApp.instance().getSettings();

        // Using mobile call
        boolean use = settings.isUseMobileCall();
        // The on-screen checkbox overrides the saved flag when shown; the same fallback applies
        // below to the call method position and the PBX box.
        if (hasViewLayout(R.id.setting_using_mobile_call)) use = isChecked(R.id.setting_using_mobile_call);
        if (use) {
            int idx = settings.getCallMethodIndex();
            if (hasViewLayout(R.id.setting_call_method)) idx = mSpinCallMethod.getSelectedItemPosition();
            // Cell number and PBX portal are checked only for call method 0 or 2, the methods that
            // enable the cell rows in setCallEnabled.
            if (idx == 0 || idx == 2) {
                if (hasViewLayout(R.id.setting_cell_number)) {
                    String s = getEditText(R.id.setting_cell_number);
                    if (!provider.verifySetting("CellNumber", s)) {
                    	Toast.makeText(this, R.string.settings_err_phone, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }

                boolean check = settings.isUsePBXCall();
                if (hasViewLayout(R.id.setting_using_pbx)) check = isChecked(R.id.setting_using_pbx);
                if (check && hasViewLayout(R.id.setting_pbx_portal)) {
                    String s = getEditText(R.id.setting_pbx_portal);
                    if (!provider.verifySetting("PBXPortal", s)) {
                       Toast.makeText(this, R.string.settings_err_portal, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }

        // Using visual voicemail
        boolean check = settings.isUseVisualVoicemail();
        // The voicemail checkbox is chosen by isHide rather than hasViewLayout, but both follow
        // the same key removed in onCreate.
        if (!settings.isHide("UseVisualVoicemail")) check = isChecked(R.id.setting_use_visual_voicemail);
        if (check && hasViewLayout(R.id.setting_vmlserver)) {
            String s = getEditText(R.id.setting_vmlserver);
            if (!provider.verifySetting("VmServer", s)) {
            	 Toast.makeText(this, R.string.settings_err_vm_server_address, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Each call method change recomputes the enabled state of the cell and VoIP rows from the
     * current widgets.
     */
    private AdapterView.OnItemSelectedListener callMethodListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v,
                int position, long id) {

            setCallEnabled();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };

    /**
     * Reads each input from its widget when shown and otherwise from the saved Settings, so hidden
     * rows still steer the result. The call method row follows mobile calls; cell rows need a
     * method other than 1; VoIP rows need one other than 2. Example: mobile call on, index 2
     * enables cell number and PBX but disables every VoIP row; index 0 enables both groups.
     */
    private void setCallEnabled() {
        Settings settings = MobileApp.instance().getSettings();
        boolean usingMCall = settings.isUseMobileCall();                    //  using mobile call
        if (hasViewLayout(R.id.setting_using_mobile_call)) usingMCall = isChecked(R.id.setting_using_mobile_call);
        int idx = settings.getCallMethodIndex();                            //  call method
        if (hasViewLayout(R.id.setting_call_method)) idx = mSpinCallMethod.getSelectedItemPosition();
        boolean usingPBX = settings.isUsePBXCall();                         //  using PBX
        if (hasViewLayout(R.id.setting_using_pbx)) usingPBX = isChecked(R.id.setting_using_pbx);

        setEnabled(R.id.setting_call_method, usingMCall);

        boolean enabled = (usingMCall && idx != 1);
        setEnabled(R.id.setting_cell_number, enabled);
       	setEnabled(R.id.setting_using_pbx, enabled);
        // Portal and PIN need the cell group enabled and the PBX box checked.
        setEnabled(R.id.setting_pbx_portal, enabled && usingPBX);
        setEnabled(R.id.setting_portal_pin, enabled && usingPBX);

        enabled = (usingMCall && idx != 2);
        setEnabled(R.id.setting_voip_address, enabled);
        setEnabled(R.id.setting_auth_user, enabled);
        setEnabled(R.id.setting_auth_password, enabled);
        setEnabled(R.id.setting_voip_sipserver, enabled);
        setEnabled(R.id.setting_voip_sipproxy, enabled);
        setEnabled(R.id.setting_voip_via_sp, enabled);
        setEnabled(R.id.setting_voip_codec, enabled);
    }

    /**
     * The codec needs no reaction on change; onClickApply reads the selected item directly.
     */
    private AdapterView.OnItemSelectedListener voipCodecListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v,
                int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };


    /**
     * Back with unsaved edits opens the confirm dialog and consumes the key; otherwise the default
     * handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_BACK == keyCode) && (isChanged())) {
            createConfirmDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Compares each shown field, trimmed, with its saved value and returns true at the first
     * difference. The provider, call method, codec, VoIP address, auth, server, proxy and
     * VoIPViaSP rows are not compared, so edits only there let Back close without a prompt.
     */
    private boolean isChanged() {
        Settings setting = MobileApp.instance().getSettings();

        if ((!setting.isHide("PriServer")) && (!setting.getServerAddress().equals(getEditText(R.id.setting_priserver).trim())))
            return true;
        else if ((!setting.isHide("AltServer")) && (!setting.getServerAddress2().equals(getEditText(R.id.setting_altserver).trim())))
            return true;
        else if ((!setting.isHide("VmServer")) && (!setting.getVmServerAddress().equals(getEditText(R.id.setting_vmlserver).trim())))
            return true;
        else if ((!setting.isHide("UpgradeAddr")) && (!setting.getUpgradeAddress().equals(getEditText(R.id.setting_ugdserver).trim())))
            return true;
        else if ((!setting.isHide("Number")) && (intDiffers(setting.getExtNum(), getEditText(R.id.setting_number))))
            return true;
        else if ((!setting.isHide("UserID")) && (!setting.getUserID().equals(getEditText(R.id.setting_userId).trim())))
            return true;
        else if ((!setting.isHide("Domain")) && (!setting.getDomain().equals(getEditText(R.id.setting_domain).trim())))
            return true;
        else if ((!setting.isHide("Password")) && (!setting.getPassword().equals(getEditText(R.id.setting_password).trim())))
            return true;
        else if ((!setting.isHide("CellNumber")) && (!setting.getCellNumber().equals(getEditText(R.id.setting_cell_number).trim())))
            return true;
        else if ((!setting.isHide("PBXPortal")) && (!setting.getPBXPortal().equals(getEditText(R.id.setting_pbx_portal).trim())))
            return true;
        else if ((!setting.isHide("UsingMobileCall")) && (setting.isUseMobileCall() != isChecked(R.id.setting_using_mobile_call)))
            return true;
        else if ((!setting.isHide("UsingPBX")) && (setting.isUsePBXCall() != isChecked(R.id.setting_using_pbx)))
            return true;
        else if ((!setting.isHide("PortalPIN")) && (!setting.getPortalPin().equals(getEditText(R.id.setting_portal_pin).trim())))
            return true;
        else if ((!setting.isHide("UseVisualVoicemail")) && (setting.isUseVisualVoicemail() != isChecked(R.id.setting_use_visual_voicemail)))
            return true;
        else if ((!setting.isHide("MailAddress")) && (!setting.getMailAddress().equals(getEditText(R.id.setting_mail_address).trim())))
            return true;
        else if ((!setting.isHide("MailPassword")) && (!setting.getMailPassword().equals(getEditText(R.id.setting_mail_password).trim())))
            return true;
        else if ((!setting.isHide("MailServer")) && (!setting.getMailServer().equals(getEditText(R.id.setting_mail_server).trim())))
            return true;
        else if ((!setting.isHide("MailPort")) && (intDiffers(setting.getMailPort(), getEditText(R.id.setting_mail_port))))
            return true;
        else if ((!setting.isHide("UseSSL")) && (setting.isUseSSL() != isChecked(R.id.setting_use_ssl)))
            return true;
        return false;
    }

    /**
     * Compares a saved number with the trimmed field text. Example: 143 and " 143 " give false;
     * text that does not parse, such as "" or "14x", counts as changed and returns true.
     */
    private boolean intDiffers(int value, String text) {
        try {
            return value != Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Yes runs the normal Apply path,
     * which may keep the screen open if validation fails; No finishes without saving.
     */
    private void createConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Save Changes?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        LogonSettingView.this.onClickApply();
                    }
                });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                LogonSettingView.this.finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
