/*
 * Shows one directory contact's details and lets the user call it via the server, add it to
 * favorites or remove it from the directory. onCreate loads the entry by the "uid" intent extra
 * and finishes at once if it is not found. onStart then fills the name, department, state icon and
 * activity text from that entry. The actions are offered as a button row in portrait or as
 * options-menu items in landscape, and enableCallButton keeps both in step with whether a call can
 * be made. Between onResume and onPause the activity registers with the message monitor, and its
 * handler refreshes the title, the call controls or the state display.
 */
package com.velvano.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.manager.ADirectoryManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.IMsgHandler;

public class ExtensionView extends Activity implements SimpleCursorAdapter.ViewBinder, View.OnClickListener, IMsgHandler {

	private ImageButton mButtonCallServer = null;
	private ImageButton mButtonAddFavorite = null;
	private ImageButton mButtonRemoveDir = null;
	private LinearLayout mButtonLayout = null;
	/**
	 * Loaded once in onCreate; onStart, the menu actions and the event handlers all dereference it
	 * without a null check.
	 */
	private Extension extension = null;
    /**
     * Starts at -1 and is set to portrait in onCreate, so onStart only calls resetOrientation when
     * the device reports a different orientation.
     */
    private int mOrientation = -1;
    
	/**
	 * Computed once in onCreate by number; it disables the add button and leaves the add item out
	 * of the options menu.
	 */
	private boolean bInFavorite = false;

	private final static int MENU_CALL_VIASERVER = Menu.FIRST;
	private final static int MENU_ADD_FAVORITE = Menu.FIRST + 1;

	/**
	 * Stays null until onCreateOptionsMenu runs in landscape, which is why every use is
	 * null-checked.
	 */
	private Menu mContextMenu = null;
	
	private Handler msgHandler = new MsgHandler();
	
	@Override
	public Handler getMsgHandler() {
		return msgHandler;
	}
	
	/**
	 * Ids 1 and 23 both rebuild the title; any other id is ignored.
	 */
	private void onLogonMessage(int msgId, int msgValue, Object obj) {
		switch (msgId) {
			case 1:
				setViewTitle();
				break;
			case 23:
				setViewTitle();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Created by a field initializer, so it is bound to the looper of the thread that constructs
	 * the activity; msg.what picks the handler and arg1, arg2 and obj are passed through.
	 */
	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				onLogonMessage(msg.arg1, msg.arg2, msg.obj);
			} else if (msg.what == 6) {
				onLineInfoChgEvent(msg.arg1,msg.arg2);
			} else if (msg.what == 3) {
				onCallEvent((CallEvent)msg.obj);
			} else if (msg.what == 9) {
				onGPhoneStChgEvent();
			}
		}
	}
	
	/**
	 * Applies the resource to the content root only when the background setting is on; resource 0
	 * clears it.
	 */
	private void setBackgroundResource(int resid) {
		View vBG = findViewById(android.R.id.content);
		Settings sets = AndroidApp.instance().getSettings();
		if (sets.isShowBackground())
			vBG.setBackgroundResource(resid);
		else
			vBG.setBackgroundResource(0);
	}	
	
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		mContextMenu = null;
		mOrientation = Configuration.ORIENTATION_PORTRAIT;
		setContentView(R.layout.extension_view);
		setBackgroundResource(R.drawable.bg_directory);
		// Requires the launching intent to carry extras with a "uid" string; with no extras at
		// all, getString is called on null.
		String uid = getIntent().getExtras().getString("uid");
		extension = MobileApp.instance().getDirectoryManager().getExtension(uid);
		if (extension == null) {
			// if can 't find extension info, just return to dir list.
			finish();
		} else {
			mButtonLayout = (LinearLayout)findViewById(R.id.ext_layout_button);
			mButtonCallServer = (ImageButton) findViewById(R.id.dir_server_call);
			mButtonAddFavorite = (ImageButton) findViewById(R.id.dir_add_favorite);
			mButtonRemoveDir = (ImageButton) findViewById(R.id.dir_remove);
	
			mButtonCallServer.setOnClickListener(this);
			mButtonAddFavorite.setOnClickListener(this);
			mButtonRemoveDir.setOnClickListener(this);
	
			// Membership is checked by number, so a favorite with the same number counts even if
			// it is another entry.
			bInFavorite = (MobileApp.instance().getFavoriteManager().existNumber(extension.getNumber()));
			mButtonAddFavorite.setEnabled(!bInFavorite);
		}
	}
	
	/**
	 * Offline appends the offline string and turns the title red. Yellow needs three things: the
	 * online check is false, mobile calling is on and the call method is not CELL, but no text is
	 * added. Anything else is white.
	 */
	private void setViewTitle() {
		
		String title = "Contact";
		if (MobileApp.instance().getLogonHelper().isOffline()) {
			title += this.getString(R.string.offline);
			this.setTitleColor(Color.RED);
		} else if (!MobileApp.instance().IsIPtalkOnline()
				&& AndroidApp.instance().getSettings().isUseMobileCall() && 
				!Settings.CALL_METHOD.CELL.equalsIgnoreCase(MobileApp.instance().getSettings().getCallMethod())) {
			this.setTitleColor(Color.YELLOW);
		} else {
			this.setTitleColor(Color.WHITE);
		}
		this.setTitle(title);
	}
    
	/**
	 * Reads the current state from the extension. Codes 1, 2 and 6 share the away icon, 3 and 7
	 * share the busy icon, and an unknown code leaves the image unchanged.
	 */
	private void setState(ImageView imageView, int state)
	{
		switch (extension.getState()) 
		{
		case 0: 
			imageView.setImageResource(R.drawable.icon_state_available);
			break;
		case 1: 
			imageView.setImageResource(R.drawable.icon_state_away);
			break;
		case 2: 
			imageView.setImageResource(R.drawable.icon_state_away);
			break;
		case 3: 
			imageView.setImageResource(R.drawable.icon_state_busy);
			break;
		case 4: 
			imageView.setImageResource(R.drawable.icon_state_dnd);
			break;
		case 5: 
			imageView.setImageResource(R.drawable.icon_state_offline);
			break;
		case 6: 
			imageView.setImageResource(R.drawable.icon_state_away);
			break;
		case 7: 
			imageView.setImageResource(R.drawable.icon_state_busy);
			break;
		default:
			break;			
		}
	}
	
	/**
	 * Codes 0 to 7 map to fixed labels, for example 7 gives "In a Call", and any other code falls
	 * back to "Away".
	 */
	private String getActivityDesc(int activityCode)
	{
		String activity = "Away";
		switch(activityCode)
		{
			case 0:
				activity = "Available";
				break;
			case 1:
				activity = "Away";
				break;
			case 2:
				activity = "Right Back";
				break;
			case 3:
				activity = "Busy";
				break;
			case 4:
				activity = "DND";
				break;
			case 5:
				activity = "Off Line";
				break;
			case 6:
				activity = "Off Work";
				break;
			case 7:
				activity = "In a Call";
				break;
			default:
				activity = "Away";
				break;
		}			
		return activity;
	}
	
	/**
	 * As a ViewBinder it returns true for the two views it fills, both from the extension rather
	 * than the cursor, and false so the adapter binds every other view itself.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		boolean handled = true;
		switch (view.getId()) {
			case R.id.ext_state:
				ImageView imageView = (ImageView)view;
				setState(imageView, extension.getState());
				break;
			case R.id.ext_activity:
				((TextView)view).setText(getActivityDesc(extension.getActivity()));
				break;
			default:
				handled = false;
				break;
		}
		
		return handled;
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Runs on every start, so the fields reflect any state change made while the activity was
		// stopped.
		setViewText(R.id.ext_name, extension.getName());
		setViewText(R.id.ext_type, "ID");
		setViewText(R.id.ext_number, extension.getMemo());
		
		// A null or empty department falls back to a fixed label.
		if (extension.getDepartment() == null || extension.getDepartment().length() == 0)
		{
			setViewText(R.id.ext_dept, "Lync Contact");		
		}
		else
			setViewText(R.id.ext_dept, extension.getDepartment());
		
		ImageView imageView = (ImageView)findViewById(R.id.ext_state);
		setState(imageView, extension.getState());

		setViewText(R.id.ext_activity, getActivityDesc(extension.getActivity()));		

		// If the device is now landscape while mOrientation says portrait, resetOrientation hides
		// the button row.
		if (mOrientation != MobileApp.instance().device().getScreenOrientation())
		{
			resetOrientation(MobileApp.instance().device().getScreenOrientation());
		}
		// Called last so the call controls match the current canMakeCall result after the layout
		// may have changed.
		enableCallButton();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
        // The monitor holds this activity only while it is in the foreground; onPause clears it
        // before the superclass pause.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
    	setViewTitle();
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
     * Portrait shows the button row and hides menu group 0; landscape does the reverse. Items are
     * added with Menu.NONE, which is group 0. Any other orientation value changes nothing, and
     * mOrientation keeps its old value.
     */
    private void resetOrientation(int orientation)
    {
		if (orientation != mOrientation)
		{
			if (orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				mButtonLayout.setVisibility(View.VISIBLE);
				if (mContextMenu != null)
				{
					mContextMenu.setGroupVisible(0, false);
				}
				enableCallButton();
				mOrientation = orientation;
			}
			else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				mButtonLayout.setVisibility(View.GONE);
				if (mContextMenu != null)
				{
					mContextMenu.setGroupVisible(0, true);
				}
				enableCallButton();
				mOrientation = orientation;
			}
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			
		super.onCreateOptionsMenu(menu);

		// Returning false in portrait keeps the menu from showing, and mContextMenu stays unset.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			return false;
		}
		
		menu.add(Menu.NONE, MENU_CALL_VIASERVER, Menu.FIRST, R.string.dir_menu_callviaserver)
				.setShortcut('1', 'c');
		if (!bInFavorite) {
			menu.add(Menu.NONE, MENU_ADD_FAVORITE, Menu.FIRST + 1, R.string.dir_menu_addfavorite)
					.setShortcut('2', 'f');
		}

		// Kept so that resetOrientation and enableCallButton can update the items later.
		mContextMenu = menu;
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (MENU_CALL_VIASERVER == item.getItemId()) {
			onCallViaServer();
		} else if (MENU_ADD_FAVORITE == item.getItemId()) {
			onAddToFavorite();
		}
		// The superclass still receives every selection after the local action runs.
		return super.onMenuItemSelected(featureId, item);
	}

	private void setViewText(int id, String text) {

		TextView view = (TextView) findViewById(id);
		view.setText(text);
	}

	/**
	 * The button is only updated while its row is visible; the menu item is found by id once the
	 * menu exists.
	 */
	private void enableCallButton() {

		boolean bCanMakeCall = AndroidApp.instance().getCallManager()
				.canMakeCall();
		if (mButtonLayout.getVisibility() == View.VISIBLE)
			mButtonCallServer.setEnabled(bCanMakeCall);
		
		if (mContextMenu != null)
		{
			MenuItem menuItem = mContextMenu.findItem(MENU_CALL_VIASERVER);
			menuItem.setEnabled(bCanMakeCall);
		}
	}

	public void onCallEvent(CallEvent event) {
		enableCallButton();
	}

	public void onGPhoneStChgEvent() {
		enableCallButton();
	}
	
	/**
	 * The first argument replaces the stored state, and the icon and activity text are then
	 * redrawn from it.
	 */
	public void onLineInfoChgEvent(int lineInfoType, int lineNumber) {
		
		extension.setState(lineInfoType);
		ImageView imageView = (ImageView)findViewById(R.id.ext_state);
		setState(imageView, extension.getState());
		TextView textView = (TextView) findViewById(R.id.ext_activity);
		textView.setText(getActivityDesc(extension.getState()));	
	}
	
	public void onClick(View v) {
		
		if (v.getId() == R.id.dir_server_call) {
			onCallViaServer();
		} else if (v.getId() == R.id.dir_add_favorite) {
			onAddToFavorite();
		} else if (v.getId() == R.id.dir_remove) {
			removeFromDir();
		}		
	}
	
	/**
	 * Asks for confirmation in a dialog that cannot be cancelled. On "Yes", an entry that is an
	 * extension is removed through a CLID built from its address and uid. A result of -1 counts as
	 * failure; otherwise the local extension is dropped as well. The activity finishes after "Yes"
	 * in every case.
	 */
	private void removeFromDir()
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.extension_remove_dir)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (extension.isExtension() == true) {
							ADirectoryManager adm = AndroidApp.instance().getDirectoryManager();
				
							CLID _clid = new CLID();
							_clid.setAddress(extension.getAddress());
							_clid.setUserId(extension.getUID());
							if (adm.removeUser(_clid) != -1) {
								adm.removeExtension(extension.getUID());
								finish(); // Finish this view									 
							} else {
								showDialog(R.string.err_extension_cannot_remove);
							}
						}
						finish();
						return;
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();			
	}

	/**
	 * Passes the entry's CLID to the call manager and closes this view.
	 */
	public void onCallViaServer() {

		AndroidApp.instance().getCallManager().startMakingCallViaServer(extension.getCLID());
		finish();
	}

	/**
	 * Adds the entry, opens FavoritesView through startActivityIfNeeded with request code 0, then
	 * closes this view.
	 */
	public void onAddToFavorite() {

		MobileApp
				.instance()
				.getFavoriteManager()
				.addExtension(extension);
		Intent intent = new Intent();
		intent.setClass(this, FavoritesView.class);
		this.startActivityIfNeeded(intent, 0);
		finish();
	}
}
