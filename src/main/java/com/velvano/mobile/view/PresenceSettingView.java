/*
 * Shows a list of presence states with a sign-out row at the end, and a text box for a social
 * status line. onResume registers the activity with the message monitor and rebuilds the list
 * through fillData, and onPause unregisters it. Picking a presence saves its name, sets the
 * extension activity by list position, and closes the screen. Picking sign-out either queues a
 * logoff and shows a wait dialog, or asks to exit when offline. Messages routed to handleMyMessage
 * refresh the social text and, on logon state 4, close the wait dialog.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.LyncConfigurationManager;
import com.velvano.mobile.persistent.mobility.bean.Presence;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.cursor.PresenceCursor;

import java.util.ArrayList;

public class PresenceSettingView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder, TextWatcher{
	/**
	 * Key of the extra list row; onListItemClick compares presence.getName(false) with it to tell
	 * sign-out apart from a real presence.
	 */
	private final String SIGNOUT = "signout";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	final int APP_EXIT_CONFIRMATION_DIALOG = 1;
	final int APP_LOGOFF_DIALOG = 2;
	final int APP_LOGOFF_FAILED_DIALOG = 4;
	
	private SimpleCursorAdapter mAdapter;
	private PresenceCursor mPresenceCursor;
	private ArrayList<Presence> mPresenceList;
	private EditText txtSocial;
	private Button submitSocial;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_presence);
        mTitle = getString(R.string.settings_presence_label);
		setViewTitle();
		mPresenceButton.setEnabled(false);
		
		// Add social network presence
		txtSocial = (EditText)findViewById(R.id.EditText01);
		// The text is prefilled before the listener is attached, so this setText does not fire
		// onTextChanged and submit stays disabled.
		txtSocial.setText(PresenceUpdateListener.PresenceInfo.getSocialText());
		txtSocial.addTextChangedListener(this);
		txtSocial.clearFocus();
		
		submitSocial = (Button)findViewById(R.id.submit);
		// Submit starts disabled, and the first change in the text box enables it; nothing here
		// disables it again.
		submitSocial.setEnabled(false);
		submitSocial.setOnClickListener(new View.OnClickListener(){		
            public void onClick(View v)
            {
        		CharSequence newSocialText = txtSocial.getText();
            	LyncConfigurationManager configMgr = (LyncConfigurationManager)MobileApp.instance().getConfigurationManager();
            	// The edited text is handed to the configuration manager, and the screen closes
            	// without waiting for any result.
            	configMgr.setSocialText(newSocialText.toString());            	
            	finish();
            }
        });		
    }   
    
	@Override
	protected void handleMyMessage(Message msg)
	{
		switch(msg.what)
		{
			case 0:
				// For message 0, arg1 carries the logon state and arg2 a type whose negative
				// values mean failure.
				onLogonMessage(msg.arg1, msg.arg2, msg.obj);
				break;
			case 25:
				// The listener is already attached here, so this reload fires onTextChanged and
				// enables submit even without a user edit.
				txtSocial.setText(PresenceUpdateListener.PresenceInfo.getSocialText());
				break;				
			default:
				break;
		}
	}    
	
	private void fillData(){
		// fillData runs on every onResume, so the same list object is cleared and refilled rather
		// than replaced.
		if( mPresenceList == null ) mPresenceList = new ArrayList<Presence>();
		else mPresenceList.clear();
		
		Presence presence;
		ActivityTable.Activity[] presences = ActivityTable.getActivityTable();
		if( presences != null){
			for(int i=0; i<presences.length; i++){
				// Every activity table entry is cast to Presence; an entry of another type would
				// throw ClassCastException here.
				presence = (Presence)presences[i];
				mPresenceList.add(presence);
			}
		}
		// Sign-out is appended after all table entries, so with 3 entries the presences sit at
		// positions 0 to 2 and sign-out at 3.
		Presence signout = new Presence(SIGNOUT, "Sign Out");
		mPresenceList.add(signout);
		
		// The cursor is created once over mPresenceList; later calls reuse it, and it sees the
		// refilled contents because the list object is the same.
		if( mPresenceCursor == null ) mPresenceCursor = new PresenceCursor(mPresenceList);

        // The views that will display the icon and the label.
        int[] to = new int[]{R.id.presence_item_pic, R.id.presence_item_label};
        
        // Now create a simple cursor adapter and set it to display.
        mAdapter = new SimpleCursorAdapter(this, R.layout.setting_presence_item, mPresenceCursor, PresenceCursor.COLUMNS, to);
        mAdapter.setViewBinder(this);
        setListAdapter(mAdapter);
	}  

	/**
	 * Binds each row from the bean at the cursor's current position; returning false for any other
	 * view id leaves it to the adapter's default binding.
	 */
	public boolean setViewValue(View view, Cursor cursor, int index) {
		PresenceCursor cur = (PresenceCursor)cursor;
		Presence presence = (Presence)cur.getBean();
		
		switch(view.getId()){
			case R.id.presence_item_pic:
				ImageView imageView = (ImageView)view;
				imageView.setImageResource(presence.getIcon());
				return true;
			case R.id.presence_item_label:
				TextView textView = (TextView)view;
				textView.setText(presence.getName(true));				
				return true;
		}
		return false;
	}
	
    @Override
    protected void onResume()
    {
        super.onResume();
        // While registered, this activity receives handleMyMessage calls; onPause clears the
        // registration so messages stop while the screen is paused.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
        setViewTitle();
        fillData();
    }

    @Override
    protected void onPause()
    {
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
       	super.onPause();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        PresenceCursor cursor = (PresenceCursor)mAdapter.getCursor();
        // The adapter's shared cursor must be moved to the clicked row before getBean returns that
        // row's presence.
        cursor.moveToPosition(position);
        Presence presence =  cursor.getBean();
        
        if(SIGNOUT.equals(presence.getName(false))){
        	ALogonHelper mLogonHelper = MobileApp.instance().getLogonHelper();
        	// When online, the logoff is queued and the wait dialog stays up until a state 4 logon
        	// message arrives; when offline, the user is asked to confirm exit instead.
        	if( !mLogonHelper.isOffline() ){
				mLogonHelper.addLogoffEvent();
		        showDialog(APP_LOGOFF_DIALOG);
        	}else {
				showDialog(APP_EXIT_CONFIRMATION_DIALOG);
			}
        }else {
			LyncConfigurationManager configMgr = (LyncConfigurationManager)MobileApp.instance().getConfigurationManager();
			configMgr.setPresence( presence.getName(false) );
			// The list position doubles as the activity table index, which holds because the
			// sign-out row is last.
			MobileApp.instance().myExt().setActivity(position);
			finish();			
        }
   }
    
	public void afterTextChanged(Editable arg0) {}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	public void onTextChanged(CharSequence s, int start, int before, int count) {		
		submitSocial.setEnabled(true);
	}
	
	
    /**
     * showDialog calls this once per id, and ids not handled here go to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog LogoffWaitMsg;

        switch (id) {
            case APP_EXIT_CONFIRMATION_DIALOG:
                LogoffWaitMsg = createAppExitConfirmationDialog();
                break;
            case APP_LOGOFF_DIALOG:
            	LogoffWaitMsg = createLogoffDialog();
            	Utils.i("createLogoffDialog");
            	break;
            default:
                LogoffWaitMsg = super.onCreateDialog(id);
                break;
        }
        return LogoffWaitMsg;
    }

    private Dialog createLogoffDialog() {
    	TextView label;
    	label = new TextView(this);
        label.setText(R.string.wait_logoff);
        label.setTextAppearance(this, R.style.confirm_dialog_text);
    	label.setPadding(5, 5, 5, 5);
        label.setSingleLine(false);
   
        Dialog dlg = null;
        dlg = new AlertDialog.Builder(this)
            .setView(label)
            .setTitle(R.string.app_name)
            .create();
        
        return dlg;
	}
    
	private Dialog createAppExitConfirmationDialog() {
		TextView label;	
		label = new TextView(this);
		
        label.setText(R.string.app_exit_question);
        label.setTextAppearance(this, R.style.confirm_dialog_text);
    	label.setPadding(5, 5, 5, 5);
        label.setSingleLine(false);
   
		return new AlertDialog.Builder(this)
		.setView(label)
		.setTitle(R.string.app_name)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	ALogonHelper mLogonHelper = MobileApp.instance().getLogonHelper();
            	mLogonHelper.addLogoffEvent();
		        // After the logoff is queued, the home screen is brought forward instead of
		        // finishing this activity.
		        gotoMainView();
            }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .create();        
	}    
    
	private void gotoMainView(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivityIfNeeded(intent,0);
	}
	
	private void closeLogoffWaitMsg() {    	
    	Utils.i("closeLogoffWaitMsg");
    	// dismissDialog throws if the wait dialog was never shown; the empty catch swallows that,
    	// and finish is then skipped as well.
    	try{
        	dismissDialog(APP_LOGOFF_DIALOG);
        	finish();
        }catch(Exception e){}	        	
	}
	
	private void onLogonMessage(int state, int type, Object obj)
	{
		switch(state)
		{
			// State 4 ends a logoff attempt: the wait dialog is closed first, and a negative type
			// then asks for the failure dialog.
			case 4:
				closeLogoffWaitMsg();
				if(type < 0) showDialog(APP_LOGOFF_FAILED_DIALOG);
				break;			
		}
		
	}	
}
