/*
 * Base list screen that keeps its title bar in step with the user's presence and connection state,
 * and starts calls through the call manager's server methods behind a progress dialog. When the
 * settings name the provider string tested throughout, setContentView swaps in a custom title with
 * IM and presence buttons. In that case the setTitle and setTitleColor overrides write to that
 * custom view instead of the window title. msgHandler reacts to a few message codes, then passes
 * every message to the handleMyMessage hook. startMakingCallViaServer and endMakingCallViaServer
 * pair up through static fields, so whichever instance receives the matching message can finish
 * the call.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.LyncConfigurationManager;
import com.velvano.mobile.persistent.mobility.bean.Presence;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.IMsgHandler;
import com.velvano.mobile.voip.IpTalk;

public class ATGNListActivity extends ListActivity implements
        View.OnClickListener, IMsgHandler
{
    protected String mTitle;

    protected Button mPresenceButton;

    protected Button mIMButton;

    protected IconContextMenu iconContextMenu = null;

    /**
     * Id handed to the presence IconContextMenu.
     */
    private final int DIALOG_SET_PRESENCE = 100;

    protected View mFilterView;

    protected View mIMAutoAnswerView;

    /**
     * Static, so every instance shares it: the id of the server call awaiting completion, compared
     * against incoming results.
     */
    private static int _responseId = 0;

    private static ProgressDialog _progressDialog;

    /**
     * Whether the activity should finish once the pending server call succeeds; cleared when used.
     */
    private static boolean _tbCloseAfterEndMakingCall = false;

    /**
     * Shows the icon and text for the user's current activity code on the title presence button;
     * needs mPresenceButton, which only the provider branch of setContentView assigns.
     */
    private void updatePresence()
    {
        Drawable presenceIcon = getPresenceImage();
        mPresenceButton.setCompoundDrawablesWithIntrinsicBounds(presenceIcon,
                null, null, null);
        mPresenceButton.setText(PresenceUpdateListener.PresenceInfo
                .getPresence(MobileApp.instance().myExt().getActivity()));
    }

    /**
     * Same steps as updatePresence; used by the message handler.
     */
    private void updatePresenceAndSocial()
    {
        Drawable presenceIcon = getPresenceImage();
        mPresenceButton.setCompoundDrawablesWithIntrinsicBounds(presenceIcon,
                null, null, null);
        mPresenceButton.setText(PresenceUpdateListener.PresenceInfo
                .getPresence(MobileApp.instance().myExt().getActivity()));
    }

    private void updateAvatar()
    {
        setViewTitle();
    }

    protected Handler msgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Messages not matched below still reach handleMyMessage after the switch.
            switch (msg.what)
            {
                case 25:
                    updatePresenceAndSocial();
                    break;
                case 27:
                    // arg1 carries the response id checked by endMakingCallViaServer; the message
                    // is only acted on when arg2 is 16.
                    if (msg.arg2 == 16)
                    {
                        endMakingCallViaServer(msg.arg1);
                    }
                    break;
                case 0:
                case 23:
                    setViewTitle();
                    break;
            }

            handleMyMessage(msg);
        }
    };

    @Override
    public Handler getMsgHandler()
    {
        return msgHandler;
    }

    /**
     * Recolors the title from the logon helper's GUI state. When the state is 4, the title is red
     * with the offline suffix if offline, yellow if the IpTalk thread is in use but not online,
     * and white otherwise; every other state is white. The color is set before setTitle, which
     * under the tested provider also refreshes the presence button.
     */
    protected void setViewTitle()
    {
        ALogonHelper mLogonHelper = MobileApp.instance().getLogonHelper();
        String title = mTitle;
        if (mLogonHelper.getGUIState() == 4)
        {
            if (MobileApp.instance().getLogonHelper().isOffline())
            {
                title = title + getString(R.string.offline);
                setTitleColor(Color.RED);
            }
            else if (!(null == IpTalk.IPtalkThread)
                    && IpTalk.IPtalkThread.isUsing()
                    && !MobileApp.instance().IsIPtalkOnline())
            {
                setTitleColor(Color.YELLOW);
            }
            else
            {
                setTitleColor(Color.WHITE);
            }
        }
        else
        {
            setTitleColor(Color.WHITE);
        }
        setTitle(title);
    }

    protected void handleMyMessage(Message msg)
    {
    }

    @Override
    public void setContentView(int resID)
    {
        if ("Lync".equals(MobileApp.instance().getSettings()
                .getServiceProvider()))
        {
            // requestWindowFeature must come before super.setContentView, because the window
            // rejects feature requests once content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.setContentView(resID);

        if ("Lync".equals(MobileApp.instance().getSettings()
                .getServiceProvider()))
        {
            mIMButton = (Button)findViewById(R.id.title_im_button);
            mPresenceButton = (Button)findViewById(R.id.title_presence_button);
            // Subclasses can return true from hideIMButton to hide the IM button; its click
            // listener is still set.
            if (hideIMButton())
            {
                mIMButton.setVisibility(View.GONE);
            }
            setThisOnClickListener(R.id.title_im_button);
            setThisOnClickListener(R.id.title_presence_button);

            iconContextMenu = new IconContextMenu(this, DIALOG_SET_PRESENCE);
            iconContextMenu.setListHeight(50);
    
            iconContextMenu
                    .setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener()
                    {
                        // The menu id doubles as the activity code: it selects the Presence whose
                        // name goes to the configuration manager, and it is stored locally so
                        // getPresenceImage and the button text reflect it.
                        public void onClick(int menuId)
                        {
    
                            Presence presence = (Presence)ActivityTable
                                    .getActivity(menuId);
    
                            LyncConfigurationManager configMgr = (LyncConfigurationManager)MobileApp
                                    .instance().getConfigurationManager();
    
                            configMgr.setPresence(presence.getName(false));
    
                            MobileApp.instance().myExt().setActivity(menuId);
                            updatePresence();
                        }
                    });

        }

        // Both views are used without a null check, so every layout passed in must contain them;
        // they start hidden.
        mFilterView = findViewById(R.id.image_filter);
        mFilterView.setVisibility(View.GONE);

        mIMAutoAnswerView = findViewById(R.id.image_im_autoanswer);
        mIMAutoAnswerView.setVisibility(View.GONE);
    }

    protected boolean hideIMButton()
    {
        return false;
    }

    @Override
    public void setTitle(int resID)
    {
        // Under the tested provider the title goes into the custom title_info view, which is
        // skipped if absent, and the presence button is refreshed; otherwise the window title is
        // set.
        if ("Lync".equals(MobileApp.instance().getSettings()
                .getServiceProvider()))
        {
            TextView view = (TextView)findViewById(R.id.title_info);
            if (view != null)
            {
                view.setText(getString(resID));
                view.invalidate();
            }
            updatePresence();
        }
        else
        {
            super.setTitle(resID);
        }
    }

    public void setTitle(String title)
    {
        if ("Lync".equals(MobileApp.instance().getSettings()
                .getServiceProvider()))
        {
            TextView view = (TextView)findViewById(R.id.title_info);
            if (view != null)
            {
                view.setText(title);
                view.invalidate();
            }
            updatePresence();
        }
        else
        {
            super.setTitle(title);
        }
    }

    /**
     * Same provider split as setTitle, without the presence refresh.
     */
    public void setTitleColor(int color)
    {
        if ("Lync".equals(MobileApp.instance().getSettings()
                .getServiceProvider()))
        {
            TextView view = (TextView)findViewById(R.id.title_info);
            if (view != null)
            {
                view.setTextColor(color);
            }
        }
        else
        {
            super.setTitleColor(color);
        }
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_im_button:
                Intent intent = new Intent(this, InstantMessageView.class);
                // CLEAR_TOP reuses an existing instant message screen by removing the activities
                // above it; startActivityIfNeeded skips the launch when no new activity is needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityIfNeeded(intent, 0);
                break;
            case R.id.title_presence_button:
                Intent showSocialTextScreen = new Intent(this,
                        PresenceSettingView.class);
                startActivity(showSocialTextScreen);
                break;
        }
    }

    protected void setThisOnClickListener(int id)
    {
        View view = findViewById(id);
        if (view != null)
        {
            view.setOnClickListener(this);
        }
    }

    /**
     * Maps the activity code to an icon: several codes share the away or busy icon, and any
     * unlisted code shows the offline icon.
     */
    private Drawable getPresenceImage()
    {
        Drawable drawable;

        switch (MobileApp.instance().myExt().getActivity())
        {
            case 0:
                drawable = getResources().getDrawable(
                        R.drawable.icon_state_available);
                break;
            case 1:
            case 2:
            case 6:
            case 11:
                drawable = getResources().getDrawable(
                        R.drawable.icon_state_away);
                break;
            case 3:
            case 7:
            case 8:
            case 9:
            case 10:
                drawable = getResources().getDrawable(R.drawable.icon_state_busy);
                break;
            case 4:
                drawable = getResources()
                        .getDrawable(R.drawable.icon_state_dnd);
                break;
            default:
                drawable = getResources().getDrawable(
                        R.drawable.icon_state_offline);
                break;
        }

        return drawable;
    }

    public int startMakingCallViaServer(CLID remote,
                                        boolean closeAfterEndMakingCall)
    {
        // Any earlier progress dialog is dismissed first, so the static field tracks only the
        // newest call.
        if (_progressDialog != null)
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }

        _responseId = MobileApp.instance().getCallManager()
                .startMakingCallViaServer2(remote);
        // A positive id means the request started, so the close choice is stored and a cancelable
        // spinner is shown. Otherwise, if closing was asked for, the screen finishes at once; the
        // id is returned either way.
        if (_responseId > 0)
        {
            _tbCloseAfterEndMakingCall = closeAfterEndMakingCall;
            _progressDialog = ProgressDialog.show(ATGNListActivity.this, "",
                    getString(R.string.connecting_server), true, true);
        }
        else if (closeAfterEndMakingCall)
        {
            finish();
        }

        Utils.i("startMakingCallViaServer return respId: " + _responseId
                + " at activity " + this);

        return _responseId;
    }

    public void endMakingCallViaServer(int respId)
    {
        // Results for any id other than the newest request are logged and ignored, so a stale
        // reply cannot close the current dialog.
        if (respId != _responseId)
        {
            Utils.w("endMakingCallViaServer return because of different respId: "
                    + respId + "(" + _responseId + ") at activity " + this);
            return;
        }

        if (_progressDialog != null)
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }

        boolean isCallSuccess = MobileApp.instance().getCallManager()
                .endMakingCallViaServer2(respId);

        // Failure shows an error dialog and leaves the screen open; success finishes only if the
        // starting call asked for it, clearing the flag first.
        if (!isCallSuccess)
        {
            createCallFailedDialog();
        }
        else
        {
            if (_tbCloseAfterEndMakingCall)
            {
                _tbCloseAfterEndMakingCall = false;
                finish();
            }
        }
    }

    private void createCallFailedDialog()
    {
        // The label allows several lines; the OK button has no listener, so pressing it only
        // dismisses the dialog.
        TextView label = new TextView(this);
        label.setText(R.string.err_call_failed);
        label.setTextAppearance(this, R.style.confirm_dialog_text);
        label.setPadding(5, 5, 5, 5);
        label.setSingleLine(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(label)
                .setTitle(R.string.app_name)
                .setPositiveButton(android.R.string.ok, null);

        AlertDialog callFailedDialog = builder.create();
        callFailedDialog.show();
    }
}
