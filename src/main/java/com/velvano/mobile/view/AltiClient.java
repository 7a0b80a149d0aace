/*
 * Main home screen of the client: it shows the logon controls while signed out or connecting, and
 * the feature buttons once the logon helper reports the online GUI state. Lifecycle callbacks read
 * shared state from the application singletons (settings, logon helper, device), and logon
 * progress arrives as handler messages that handleMyMessage routes to onLogonMessage and then
 * updateDisplay_2. Which widgets are visible is always chosen from mLogonHelper.getGUIState(), not
 * from the state value passed in. The options menu and the managed dialogs drive logon, logoff and
 * exit through events queued on the logon helper.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.model.helper.AndroidSwitchVOIPModeHelper;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.platform.MobileApp;

/**
 * Activity behind the main layout; it registers itself with the message monitor while resumed so
 * that logon events reach its handler.
 */
public class AltiClient extends ATGNListActivity {

    /**
     * Managed dialog ids passed to showDialog/dismissDialog and resolved in onCreateDialog; each
     * id maps to one builder method.
     */
    static final int APP_EXIT_CONFIRMATION_DIALOG = 1;

    static final int APP_LOGOFF_DIALOG = 2;

    static final int APP_LOGON_USER_ANSWER = 3;

    static final int APP_LOGOFF_FAILED_DIALOG = 4;

    /**
     * Options menu item ids; onPrepareOptionsMenu uses the same values 1 to 4 as the item order.
     */
    private static final int MENU_CFG_LOGON = 1;

    private static final int MENU_CFG_EXTENSION = 2;

    private static final int MENU_EXT_LOGOUT = 3;

    private static final int MENU_EXT_ABOUT = 4;

    /**
     * Widgets looked up once in onCreate; updateDisplay_2 and showLoginButtons switch their
     * visibility as the logon GUI state changes.
     */
    private TextView mLoginStatus, mRloginInfo, mSIPDetection, mBuildVersion;

    private ImageButton mLoginButton, mSIPDetectionButton;

    private TextView mLoginButtonText;

    private ProgressBar mLoading;

    /**
     * Second button row shown in portrait and the extra call button shown in landscape;
     * resetOrientation makes them mutually exclusive.
     */
    private LinearLayout mButtonLayoutRow2, mButtonCall2Layout;

    private LinearLayout mButtonGroup;

    /**
     * Cached in onCreate and fetched again in onResume, so later reads use the helper current at
     * that time.
     */
    private ALogonHelper mLogonHelper;

    private RelativeLayout mLoginButtonLayout;

    private ImageView mLogoBG;

    /**
     * Orientation the layout was last arranged for; it starts as portrait, so a portrait start
     * leaves the XML layout as it is.
     */
    private int mOrientation;

    /**
     * Service provider seen at creation; onResume compares it with the current setting to detect a
     * provider switch.
     */
    private String mProvider;

    @Override
    protected void handleMyMessage(Message msg) {
        if (msg.what == 0) { // logon status
            onLogonMessage(msg.arg1, msg.arg2, msg.obj);

        } else if (msg.what == 17) { // relocate
            onRelocate();

        } else if (msg.what == 21) { // show voice mail
            checkNewVoiceMailNotification();
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // mLogoBG must be assigned before setBackgroundResource runs, because that method can hide
        // the logo.
        super.onCreate(icicle);

        mOrientation = Configuration.ORIENTATION_PORTRAIT;

        mProvider = MobileApp.instance().getSettings().getServiceProvider();
        setContentView(R.layout.main);

        mTitle = getString(R.string.main_view_title);

        mButtonGroup = (LinearLayout) findViewById(R.id.main_views);

        mLogoBG = (ImageView) findViewById(R.id.main_logo);
        mLogoBG.setAlpha(150);

        setBackgroundResource(R.drawable.bg_main_logo);

        mButtonLayoutRow2 = (LinearLayout) findViewById(R.id.main_views_row2);
        mButtonCall2Layout = (LinearLayout) findViewById(R.id.main_layout_call2);
        mLoginButtonLayout = (RelativeLayout) findViewById(R.id.main_layout_login);
        mLoginButton = (ImageButton) findViewById(R.id.main_login_button);
        mLoginButtonText = (TextView) findViewById(R.id.main_login_text);

        mLoginStatus = (TextView) findViewById(R.id.main_login_status);
        mLoading = (ProgressBar) findViewById(R.id.main_login_progress);
        mRloginInfo = (TextView) findViewById(R.id.main_login_info);
        mBuildVersion = (TextView) findViewById(R.id.main_build_version);

        mSIPDetection = (TextView) findViewById(R.id.main_sipdetection_label);
        mSIPDetectionButton = (ImageButton) findViewById(R.id.main_sipdetection_button);

        // Progress updates arrive later as raw values, so the bar's maximum must match the
        // helper's scale.
        mLoading.setMax(MobileApp.instance().getLogonHelper().getProgressMax());

        setThisOnClickListener(R.id.main_favorites);
        setThisOnClickListener(R.id.main_directory);
        setThisOnClickListener(R.id.main_call);
        setThisOnClickListener(R.id.main_call2);
        setThisOnClickListener(R.id.main_vm);
        setThisOnClickListener(R.id.main_call_history);
        setThisOnClickListener(R.id.main_login_button);
        setThisOnClickListener(R.id.main_sipdetection_button);

        // The login button stays hidden until onResume calls updateDisplay_2, which decides
        // whether it should show.
        mLoginButton.setVisibility(View.GONE);

        String sz = MobileApp.instance().getSettings().getCoverLabel();
        // The cover label holds an "@ver" placeholder that is replaced by the app version before
        // display; the About dialog builds its text the same way.
        sz = sz.replace("@ver", MobileApp.instance().getAppVersion(null));
        mBuildVersion.setText(sz);

        mLogonHelper = MobileApp.instance().getLogonHelper();
        ((TextView) findViewById(R.id.title_info)).setWidth(200);

    }

    @Override
    protected void onStart() {
        // Orientation is checked on every start because mOrientation may differ from the current
        // screen after the activity was stopped.
        super.onStart();

        updateSIPDetection();

        if (mOrientation != MobileApp.instance().device().getScreenOrientation()) {
            resetOrientation(MobileApp.instance().device().getScreenOrientation());
        }

        // An intent carrying ExtraDataType 21 asks for the voice mail view once signed in.
        // Removing the extra before posting message 21 stops onResume, which runs right after
        // onStart, from posting it a second time.
        if (MobileApp.instance().getLogonHelper().isSignIn()) {
            int type = getIntent().getIntExtra("ExtraDataType", 0);
            if (type == 21) {
                getIntent().removeExtra("ExtraDataType");
                Message msg = new Message();
                msg.what = 21;
                msgHandler.sendMessage(msg);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returns before registering with the message monitor, so the instance being replaced
        // never receives logon messages.
        if (!MobileApp.instance().getSettings().getServiceProvider().equals(mProvider)) {
            recreate(); // the Lync title bar is built in setContentView
            return;
        }

        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);

        // The state passed here is not what selects the branch; updateDisplay_2 reads the GUI
        // state from the helper.
        mLogonHelper = MobileApp.instance().getLogonHelper();

        setViewTitle();
        updateDisplay_2(mLogonHelper.getState());

        if (MobileApp.instance().getLogonHelper().isSignIn()) {
            // Same check as in onStart; it applies when the activity resumes without restarting,
            // for example after a new intent, and the removed extra keeps it from firing twice.
            int type = getIntent().getIntExtra("ExtraDataType", 0);
            if (type == 21) {
                getIntent().removeExtra("ExtraDataType");
                Message msg = new Message();
                msg.what = 21;
                msgHandler.sendMessage(msg);
            }
        }

    }

    @Override
    protected void onPause() {
        // Unregisters before the superclass pause so no logon message is routed to an activity
        // that is no longer in front.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only portrait and landscape are handled; any other value leaves the layout and mOrientation
     * as they were, so the next onStart tries again.
     */
    private void resetOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mButtonGroup.setPadding(0, 50, 0, 0);
            mButtonCall2Layout.setVisibility(View.INVISIBLE);
            mButtonLayoutRow2.setVisibility(View.VISIBLE);
            mLoginButtonLayout.setPadding(0, 0, 0, 20);
            mOrientation = orientation;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mButtonGroup.setPadding(0, 0, 0, 0);
            mButtonCall2Layout.setVisibility(View.VISIBLE);
            mButtonLayoutRow2.setVisibility(View.GONE);
            mLoginButtonLayout.setPadding(0, 0, 0, 0);
            mOrientation = orientation;
        }
    }

    private void checkNewVoiceMailNotification() {
        Intent intent = new Intent();
        intent.setClass(this, VoiceMailView.class);
        // startActivityIfNeeded with request code 0 launches the view only if it does not already
        // resolve to this activity.
        startActivityIfNeeded(intent, 0);

    }

    /**
     * msgId is the logon message kind from message arg1 and msgValue is arg2. Kinds other than 1,
     * 2 and 4 are ignored.
     */
    private void onLogonMessage(int msgId, int msgValue, Object objValue) {

        switch (msgId) {
        case 1: // status update
            this.updateDisplay_2(msgValue);
            break;

        case 2: // progress
            mLoading.setProgress(msgValue);
            mLoading.invalidate();
            break;

        case 4: // logoff finished
            // Logoff finished: the wait dialog is closed, and a negative result such as -1 also
            // opens the logoff failure dialog.
            mLoading.setProgress(0);
            closeLogoffWaitMsg();
            if (msgValue < 0) {
                showDialog(APP_LOGOFF_FAILED_DIALOG);
            }
            break;
        }
    }

    private void closeLogoffWaitMsg() {
        Utils.i("closeLogoffWaitMsg");
        try {
            // dismissDialog throws when the dialog was never shown, for example when a logoff
            // finishes without the wait dialog, so the exception is swallowed.
            dismissDialog(APP_LOGOFF_DIALOG);

        } catch (Exception ex) {
            // Silent catch
        }
    }

    private void onRelocate() {
        this.setViewTitle();
        // The value 2 is passed, but the displayed branch still comes from the helper's current
        // GUI state, which picks up the new title and error text after a relocation.
        updateDisplay_2(2);
    }

    /**
     * Applies one visibility to the whole logon area, including the status text, progress bar,
     * info line and build version.
     */
    private void showLoginButtons(int visibility) {
        mLoginButtonLayout.setVisibility(visibility);
        mLoginButton.setVisibility(visibility);
        mLoginButtonText.setVisibility(visibility);
        mLoginStatus.setVisibility(visibility);
        mLoading.setVisibility(visibility);
        mRloginInfo.setVisibility(visibility);
        mBuildVersion.setVisibility(visibility);
    }

    private void setBackgroundResource(int resid) {
        // Asking for bg_main_logo sets bg_main as the content background and may hide the logo
        // overlay. Any other resource is applied only when backgrounds are enabled; otherwise 0
        // clears the background.
        if (resid == R.drawable.bg_main_logo) {
            this.findViewById(android.R.id.content).setBackgroundResource(R.drawable.bg_main);
            if (AndroidApp.instance().getSettings().isHideLogo()) {
                mLogoBG.setVisibility(View.GONE);
            }
        } else {
            this.findViewById(android.R.id.content).setBackgroundResource(
                    AndroidApp.instance().getSettings().isShowBackground() ? resid : 0);
        }
    }

    private void updateSIPDetection() {
        Settings settings = MobileApp.instance().getSettings();
        // Label and icon are refreshed only when mobile calling is on and the user picks the call
        // method; otherwise the previous text stays.
        if (settings.isUseMobileCall() && settings.isCallMethodUserDecide()) {
            String sipdetection = MobileApp.instance().getSettings().getCallMethod();
            mSIPDetection.setText(sipdetection);
            // Matching ignores case, and any value that is neither CELL nor VOIP shows the auto
            // icon.
            if (sipdetection.equalsIgnoreCase(Settings.CALL_METHOD.CELL)) {
                mSIPDetectionButton.setImageResource(R.anim.main_sip_cell);
            } else if (sipdetection.equalsIgnoreCase(Settings.CALL_METHOD.VOIP)) {
                mSIPDetectionButton.setImageResource(R.anim.main_sip_wifi);
            } else {
                mSIPDetectionButton.setImageResource(R.anim.main_sip_auto);
            }
        }
    }

    private void setSIPDetectionVisibility(int visibility) {
        mSIPDetection.setVisibility(visibility);
        mSIPDetectionButton.setVisibility(visibility);
    }

    /**
     * Arranges the screen for GUI states 1 to 5 from the logon helper; other values change
     * nothing.
     */
    private void updateDisplay_2(int newState) {

        switch (mLogonHelper.getGUIState()) {
        case 1: // downloading
            setBackgroundResource(R.drawable.bg_main_logo);
            mButtonGroup.setVisibility(View.GONE);
            mLogoBG.setVisibility(View.VISIBLE);
            setSIPDetectionVisibility(View.GONE);
            mLoginButton.setVisibility(View.INVISIBLE);
            mLoginButtonText.setVisibility(View.INVISIBLE);
            mLoginStatus.setVisibility(View.INVISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoading.setProgress(0);
            mRloginInfo.setVisibility(View.VISIBLE);
            mRloginInfo.setText(R.string.main_downloading);

            // IM and presence buttons are only used with the Lync provider
            if ("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
                mIMButton.setVisibility(View.GONE);
                mPresenceButton.setVisibility(View.GONE);
            }
            break;

        case 2: // disconnected, ready to log on
            setBackgroundResource(R.drawable.bg_main_logo);
            mButtonGroup.setVisibility(View.GONE);
            mLogoBG.setVisibility(View.VISIBLE);
            setSIPDetectionVisibility(View.GONE);
            showLoginButtons(View.VISIBLE);
            mLoginButton.setImageResource(R.anim.main_login_disconnected);
            mLoginButtonText.setText(R.string.login);
            mLoginStatus.setText(R.string.main_disconnected);
            mLoading.setVisibility(View.GONE);
            mLoading.setProgress(0);
            mRloginInfo.setVisibility(View.VISIBLE);
            // Error codes 120 and 121 disable the login button, so the user cannot retry while
            // either is set.
            if (mLogonHelper.getErrCode() == 120
                    || mLogonHelper.getErrCode() == 121) {
                mLoginButton.setEnabled(false);
            } else {
                mLoginButton.setEnabled(true);
            }

            // get error string and apply the string id (<= 0 means no error...)
            int strId = this.getErrString(mLogonHelper.getErrCode());
            // A more specific helper message wins over the mapped string, but only when the code
            // has a mapping. Code 7, for example, maps to 0, so the info line is hidden even if a
            // message exists.
            if (strId > 0) {
                if (mLogonHelper.getErrMsg() != null) { //show the more accurate err msgs
                    mRloginInfo.setText(mLogonHelper.getErrMsg());
                } else {
                    mRloginInfo.setText(strId);
                }
            } else {
                mRloginInfo.setText("");
                mRloginInfo.setVisibility(View.GONE);
            }

            // IM and presence buttons are only used with the Lync provider
            if ("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
                mIMButton.setVisibility(View.GONE);
                mPresenceButton.setVisibility(View.GONE);
            }
            break;

        case 3: // connecting
            setBackgroundResource(R.drawable.bg_main_logo);
            mButtonGroup.setVisibility(View.GONE);
            mLogoBG.setVisibility(View.VISIBLE);
            setSIPDetectionVisibility(View.GONE);
            showLoginButtons(View.VISIBLE);
            mLoginButtonText.setText(R.string.login);
            mLoginStatus.setText(R.string.main_connecting);
            mRloginInfo.setVisibility(View.GONE);

            // Progress decides the button image: 45 picks the connecting image and 10 the
            // disconnected one. The button is disabled in both cases and then hidden below.
            int po = mLogonHelper.getProgressLocation();
            mLoading.setProgress(po);
            mLoading.invalidate();
            if (po >= 30) {
                mLoginButton.setEnabled(false);
                mLoginButton.setImageResource(R.anim.main_login_connecting);
            } else {
                mLoginButton.setEnabled(false);
                mLoginButton.setImageResource(R.anim.main_login_disconnected);
            }

            mLoginButton.setVisibility(View.INVISIBLE);
            mLoginButtonText.setVisibility(View.INVISIBLE);
            mLoginStatus.setVisibility(View.INVISIBLE);

            // IM and presence buttons are only used with the Lync provider
            if ("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
                mIMButton.setVisibility(View.GONE);
                mPresenceButton.setVisibility(View.GONE);
            }
            break;

        case 4: // online
            showLoginButtons(View.GONE);
            mLoading.setProgress(0);
            setBackgroundResource(R.drawable.bg_main);
            mButtonGroup.setVisibility(View.VISIBLE);
            mLogoBG.setVisibility(View.GONE);

            Settings settings = AndroidApp.instance().getSettings();
            // The voice mail button stays visible but is disabled, unclickable and unfocusable
            // when visual voicemail is off.
            boolean useVisibleVoicemail = settings.isUseVisualVoicemail();
            View vm = this.findViewById(R.id.main_vm);
            vm.setEnabled(useVisibleVoicemail);
            vm.setClickable(useVisibleVoicemail);
            vm.setFocusable(useVisibleVoicemail);

            // Uses the same two settings that updateSIPDetection checks, so the toggle is shown
            // exactly when its label is kept up to date.
            boolean showSIPDetection = settings.isUseMobileCall() && settings.isCallMethodUserDecide();
            setSIPDetectionVisibility((showSIPDetection) ? View.VISIBLE : View.GONE);

            // IM and presence buttons are only used with the Lync provider
            if ("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
                mIMButton.setVisibility(View.VISIBLE);
                mPresenceButton.setVisibility(View.VISIBLE);
            }

            break;

        case 5: // user answer needed
            // onPrepareDialog refreshes the question text on every showing, because a managed
            // dialog is built only once.
            showDialog(APP_LOGON_USER_ANSWER);
            break;
        }
    }

    /**
     * Maps a logon error code to a string resource id, returning 0 for unmapped codes. Some codes
     * share text: 5 and 9 give the invalid password string, and 101 and 103 the socket string.
     */
    private int getErrString(int id) {
        int strId = 0;
        switch (id) {
        case 1:
            strId = R.string.err_failed;
            break;

        case 2:
            strId = R.string.err_invalid_parm;
            break;

        case 3:
            strId = R.string.err_invalid_cmd;
            break;

        case 4:
            strId = R.string.err_ver_mismatch;
            break;

        case 5:
        case 9:
            strId = R.string.err_invalid_pwd;
            break;

        case 6:
            strId = R.string.err_invalid_ext;
            break;
        case 8:
            strId = R.string.err_invalid_userpwd;
            break;

        case 100:
            strId = R.string.err_server_na;
            break;

        case 101:
            strId = R.string.err_socket;
            break;

        case 102:
            strId = R.string.err_cancel;
            break;

        case 103:
            strId = R.string.err_socket;
            break;

        case 104:
            strId = R.string.err_relocated;
            break;

        case 105:
            strId = R.string.err_settings;
            break;

        case 123:
            strId = R.string.err_storage_miss;
            break;

        case 130:
            strId = R.string.err_vmserver_connect;
            break;

        case 131:
            strId = R.string.err_vmserver_logon;
            break;

        case 120:
            strId = R.string.aug_expanded_text0;
            break;

        case 121:
            strId = R.string.aug_expanded_text1;
            break;

        case 122:
            strId = R.string.aug_expanded_text2;
            break;

        case 10:
            strId = R.string.err_mobilechannel_not_found;
            break;

        case 11:
            strId = R.string.err_no_mobile_license;
            break;

        case 12:
            strId = R.string.err_trial_expired;
            break;

        }// switch

        return strId;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // The menu is rebuilt on every opening, so clearing it first prevents duplicate items and
        // lets the enabled flags follow the current connection.
        menu.clear();
        menu.add(Menu.NONE, MENU_CFG_LOGON, 1, R.string.logon_setting).setIcon(R.drawable.ic_loginsettings);

        boolean isSignIn = MobileApp.instance().getLogonHelper().isSignIn();
        if (isSignIn == true) {
            // The extension label replaces the user label when the UserID setting is hidden.
            int uesetting = (MobileApp.instance().getSettings().isHide("UserID") == true) ? R.string.ext_setting
                    : R.string.user_setting;
            MenuItem i1 = menu.add(Menu.NONE, MENU_CFG_EXTENSION, 2, uesetting).setIcon(R.drawable.ic_extsettings);
            i1.setEnabled(MobileApp.instance().getLogonHelper().isConnected());
            i1 = menu.add(Menu.NONE, MENU_EXT_LOGOUT, 3, R.string.logout).setIcon(R.drawable.ic_logout);
            // Logout is enabled only while connected and the phone is idle, so an active call
            // cannot be cut off.
            i1.setEnabled(MobileApp.instance().getLogonHelper().isConnected()
                    && (MobileApp.instance().device().isPhoneIdle() == true));
            menu.add(Menu.NONE, MENU_EXT_ABOUT, 4, R.string.menu_about).setIcon(R.drawable.ic_about);
        }
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Handle item selection

        if (MENU_CFG_LOGON == item.getItemId()) {
            Intent i = new Intent(this, LogonSettingView.class);
            startActivityIfNeeded(i, 0);
        } else if (MENU_CFG_EXTENSION == item.getItemId()) {
            AndroidApp.instance().startUserSettingView();

        } else if (MENU_EXT_LOGOUT == item.getItemId()) {
            // While online, a logoff event is queued and the wait dialog stays up until
            // logoff-finished arrives in onLogonMessage. When offline, the exit confirmation is
            // shown instead.
            if (mLogonHelper.isOffline() == false) {
                mLogonHelper.addLogoffEvent();
                this.showDialog(APP_LOGOFF_DIALOG);
            } else {
                this.showDialog(APP_EXIT_CONFIRMATION_DIALOG);
            }
        } else if (MENU_EXT_ABOUT == item.getItemId()) {
            String msg = MobileApp.instance().getSettings().getCoverLabel();
            msg = msg.replace("@ver", MobileApp.instance().getAppVersion(null));
            msg += "\n\n" + getString(R.string.about_copyright);

            new AlertDialog.Builder(this).setTitle("MaxMobile").setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case APP_EXIT_CONFIRMATION_DIALOG:
            dialog = createAppExitConfirmationDialog();
            break;

        case APP_LOGOFF_DIALOG:
            dialog = createLogoffDialog();
            Utils.i("createLogoffDialog");
            break;

        case APP_LOGON_USER_ANSWER:
            // Builds the answer dialog only when the helper actually waits for an answer; in any
            // other state the superclass decides.
            if (mLogonHelper != null && mLogonHelper.getGUIState() == 5) {
                dialog = createLogonUserAnswerDialog();
            } else {
                dialog = super.onCreateDialog(id);
            }
            break;

        case APP_LOGOFF_FAILED_DIALOG:
            dialog = createLogoffFailedDialog();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Refreshes the message each time, because the dialog from onCreateDialog is reused for
        // later questions.
        if (id == APP_LOGON_USER_ANSWER && dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(mLogonHelper.getErrMsg());
        }
    }

    private Dialog createLogonUserAnswerDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(mLogonHelper.getErrMsg());
        // Not cancelable, so the helper always gets an answer through one of the two buttons.
        dialog.setCancelable(false);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons; which is DialogInterface.BUTTON_POSITIVE or
                // BUTTON_NEGATIVE, and that value goes straight to the helper.
                mLogonHelper.setUserAnswer(which);
                dialog.dismiss();
            }
        };

        dialog.setPositiveButton(R.string.button_yes, listener);
        dialog.setNegativeButton(R.string.button_no, listener);

        return dialog.create();
    }

    private Dialog createLogoffFailedDialog() {
        TextView text = new TextView(this);
        text.setText(R.string.err_logoff);
        text.setTextAppearance(this, R.style.confirm_dialog_text);
        text.setPadding(5, 5, 5, 5);
        text.setSingleLine(false);
        return new AlertDialog.Builder(this).setView(text).setTitle(R.string.app_name)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    private Dialog createAppExitConfirmationDialog() {
        TextView text = new TextView(this);
        text.setText(R.string.app_exit_question);
        text.setTextAppearance(this, R.style.confirm_dialog_text);
        text.setPadding(5, 5, 5, 5);
        text.setSingleLine(false);
        return new AlertDialog.Builder(this).setView(text).setTitle(R.string.app_name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Queues the logoff, then sends the user to the home screen instead of
                        // finishing this activity.
                        mLogonHelper.addLogoffEvent();
                        gotoMainView();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

    private void gotoMainView() {
        // The MAIN action with the HOME category resolves to the device launcher.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivityIfNeeded(i, 0);
    }

    private Dialog createLogoffDialog() {
        TextView text = new TextView(this);
        text.setText(R.string.wait_logoff);
        text.setTextAppearance(this, R.style.confirm_dialog_text);
        text.setPadding(5, 5, 5, 5);
        text.setSingleLine(false);
        // Has no buttons; it stays up until closeLogoffWaitMsg dismisses it.
        return new AlertDialog.Builder(this).setView(text).setTitle(R.string.app_name)

        .create();
    }

    @Override
    public void onClick(View v) {
        // The superclass handles its own views first; ids not listed here fall through with no
        // action.
        super.onClick(v);

        switch (v.getId()) {
        case R.id.main_favorites:
            startActivityIfNeeded(new Intent(this, FavoritesView.class), 0);
            break;

        case R.id.main_directory:
            startActivityIfNeeded(new Intent(this, DirectoryView.class), 0);
            break;

        case R.id.main_call:
        case R.id.main_call2:
            startActivityIfNeeded(new Intent(this, CallingView.class), 0);
            break;

        case R.id.main_call_history:
            startActivityIfNeeded(new Intent(this, HistoryView.class), 0);
            break;

        case R.id.main_vm:
            startActivityIfNeeded(new Intent(this, VoiceMailView.class), 0);
            break;

        case R.id.main_login_button:
            this.onClickLogon();
            break;

        case R.id.main_sipdetection_button:
            // Moves the call method to the next value, refreshes the label, saves the settings,
            // and then applies the switch.
            Settings settings = MobileApp.instance().getSettings();
            String sipdectection = settings.getCallMethod();
            String nextsipdectection = getNextSIPDetection(sipdectection);
            settings.setCallMethod(nextsipdectection);
            updateSIPDetection();

            MobileApp.instance().getSettingManager().save(settings);

            // The VOIP mode switch runs on a new thread so the click handler returns at once.
            new Thread() {
                public void run() {
                    AndroidSwitchVOIPModeHelper.instance().onSwitchVOIPMode();
                }
            }.start();

            break;
        }
    }

    /**
     * Cycles AUTO, then CELL, then VOIP, and back to AUTO, ignoring case. Any unrecognised value
     * restarts the cycle at AUTO.
     */
    private String getNextSIPDetection(String currentValue) {
        return (currentValue.equalsIgnoreCase(Settings.CALL_METHOD.AUTO)) ? Settings.CALL_METHOD.CELL
                : (currentValue.equalsIgnoreCase(Settings.CALL_METHOD.CELL)) ? Settings.CALL_METHOD.VOIP
                        : Settings.CALL_METHOD.AUTO;
    }

    /******************************************************************************
     * FUNCTION: onClickLogon
     * 
     * DESCRIPTION: Process onClick event for logon button
     * 
     *****************************************************************************/
    private void onClickLogon() {
        // Logon starts only when the helper state is 1 and the GUI state is 2, the disconnected
        // screen; clicks in any other state do nothing.
        int guistate = mLogonHelper.getGUIState();
        int state = mLogonHelper.getState();
        if (state == 1 && guistate == 2) {
            Settings settings = MobileApp.instance().getSettings();
            // If the settings are missing or cannot log on, the logon settings screen opens
            // instead of a logon attempt.
            if (settings != null && settings.canLogon()) {
                mLoading.setProgress(0);
                mLogonHelper.addLogonEvent(true);
                // Redraws at once from the helper's GUI state after queuing the logon, so the
                // progress that was just reset shows.
                this.updateDisplay_2(2);
            } else {
                Utils.i("logon settings is empty ... maybe it is a fresh installation.");
                Intent i = new Intent(this, LogonSettingView.class);
                startActivityIfNeeded(i, 0);
            }

        }
    }

    private void testGoogleTalk() {

    }
}
