/*
 * Shows one directory contact's details: name, group, title, mobile, email and presence. It lets
 * the user call it through the server, add it to favorites, remove it from the directory, send an
 * IM or read its status text. onCreate looks up the Extension by the "uid" intent extra and wires
 * the buttons. onStart fills the static fields and adjusts the layout to the screen orientation.
 * onResume fills presence from the matching Favorite if one exists. Otherwise it fetches a CLID on
 * a background thread, which posts message 13 back so onGetPresence can fill the presence views.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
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
import com.velvano.mobile.model.bean.Favorite;
import com.velvano.mobile.model.manager.ADirectoryManager;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.platform.MobileApp;

/**
 * Binds the activity column of a cursor-backed list through setViewValue and routes button and
 * caption clicks through onClick.
 */
public class LyncContactView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {	
	private int mOrientation;
	private ImageButton mButtonCallServer;
	private ImageButton mButtonAddFavorite;
	private ImageButton mButtonRemoveDir;
	private ImageButton mButtonSendIM;
	
	private LinearLayout mButtonLayout;
	private TextView mSocialText;
	
	/**
	 * Set once in onCreate from the favorite manager and not recomputed while the activity lives.
	 * It disables the add button and leaves the add-favorite menu item out.
	 */
	private boolean bInFavorite;
	
	private static final int MENU_CALL_VIASERVER=1;
	private static final int MENU_ADD_FAVORITE=2;
	
	private Extension extension;	
	private CLID clid;	
	private Menu mContextMenu;
	private String socialText;
	
	/**
	 * True means a call targets the Lync address. Tapping a non-empty mobile number sets it false,
	 * so onCallViaServer swaps the destination address for the mobile number.
	 */
	private boolean mSelectLync=true;
	
	@Override
	protected void handleMyMessage(Message msg) 
	{
		// Routes monitor messages by code. 3 passes its CallEvent, 9 and 6 refresh call or line
		// state, and 13 is the code the presence thread in onResume posts once clid is filled.
		if (msg.what==3)
			onCallEvent((CallEvent)msg.obj);
		else if (msg.what==9)
			onGPhoneStChgEvent();
		else if (msg.what==6)
			onLineInfoChgEvent(msg.obj);	
		else if (msg.what==13)
			onGetPresence();
	}
	
	/**
	 * Runs after the background lookup has stored clid; it returns early while clid is still null.
	 * The display string becomes socialText, so the status dialog shows it. The three presence
	 * views, hidden in onResume, are made visible again.
	 */
	private void onGetPresence()
	{
		if (null == clid)
			return;
		
		String presence=clid.getPresence();
		String display=clid.getDisplay();
		socialText=display;
		
		setViewText(R.id.ext_activity, PresenceUpdateListener.PresenceInfo.getPresence(PresenceUpdateListener.PresenceInfo.getState(presence)));
		setViewText(R.id.ext_social_status, display);
		
		ImageView iView=(ImageView)findViewById(R.id.ext_state);
		setState(iView, PresenceUpdateListener.PresenceInfo.getState(presence));
		
		findViewById(R.id.ext_activity).setVisibility(View.VISIBLE);
		findViewById(R.id.ext_social_status).setVisibility(View.VISIBLE);
		findViewById(R.id.ext_state).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Applies resid to the content root only when the settings allow backgrounds; otherwise
	 * resource 0 clears the background.
	 */
	private void setBackgroundResource(int resid)
	{
		View _bgView=this.findViewById(android.R.id.content); 
		_bgView.setBackgroundResource(AndroidApp.instance().getSettings().isShowBackground()?resid:0);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);       
        
        mContextMenu=null;
        mOrientation=Configuration.ORIENTATION_PORTRAIT;    
        setContentView(R.layout.lync_contact_view);
        
        mTitle=getString(R.string.contact_view_title_lync);    
        setBackgroundResource(R.drawable.bg_directory);
        
        // Expects extras carrying a "uid" string, which is used to look up the contact.
        Bundle b=getIntent().getExtras();
     
        String uid = b.getString("uid");
        extension=MobileApp.instance().getDirectoryManager().getExtension(uid);      
       
        // With no matching extension the activity finishes and the widget fields stay unassigned.
        if (extension==null)
        	finish();
        else
        {       
        	mButtonLayout=(LinearLayout)findViewById(R.id.ext_layout_button);
        	
        	mButtonCallServer=(ImageButton)findViewById(R.id.dir_server_call);
        	mButtonAddFavorite=(ImageButton)findViewById(R.id.dir_add_favorite);
        	mButtonRemoveDir=(ImageButton)findViewById(R.id.dir_remove);
        	mButtonSendIM=(ImageButton)findViewById(R.id.dir_send_im);       	
        	
        	mButtonCallServer.setOnClickListener(this);
        	mButtonAddFavorite.setOnClickListener(this);       	
        	mButtonRemoveDir.setOnClickListener(this);
        	mButtonSendIM.setOnClickListener(this);      	
        	
        	// Matching is by number, so a contact already saved as a favorite cannot be added
        	// twice from here.
        	bInFavorite=MobileApp.instance().getFavoriteManager().existNumber(extension.getNumber());  
        	
        	mButtonAddFavorite.setEnabled(!bInFavorite);
        	      	
        	mSocialText=(TextView)findViewById(R.id.ext_social_status);
        	mSocialText.setOnClickListener(this);
        	
        	TextView nameView=(TextView)findViewById(R.id.ext_name);
        	nameView.setOnClickListener(this);
        }
    }
    
    /**
     * Maps a presence state code to an icon; several codes share an icon, for example 1, 2, 6 and
     * 11 all show away. Any code outside 0 to 11 shows offline, the same as 5.
     */
    private void setState(ImageView iView, int State)
    {
    	switch (State){
    	case 0: iView.setImageResource(R.drawable.icon_state_available);break;    	
        case 1: iView.setImageResource(R.drawable.icon_state_away);break;
        case 2: iView.setImageResource(R.drawable.icon_state_away);break;
        case 3: iView.setImageResource(R.drawable.icon_state_busy);break;
        case 4: iView.setImageResource(R.drawable.icon_state_dnd);break;
        case 5: iView.setImageResource(R.drawable.icon_state_offline);break;
        case 6: iView.setImageResource(R.drawable.icon_state_away);break;    	
        case 7: iView.setImageResource(R.drawable.icon_state_busy);break;
        case 8: iView.setImageResource(R.drawable.icon_state_busy);break;
        case 9: iView.setImageResource(R.drawable.icon_state_busy);break;
        case 10: iView.setImageResource(R.drawable.icon_state_busy);break;
        case 11: iView.setImageResource(R.drawable.icon_state_away);break;
        default:iView.setImageResource(R.drawable.icon_state_offline);break;
        }
    }
    
	/**
	 * Only the activity view is bound by hand, from the extension rather than the cursor.
	 * Returning false for every other view leaves those to the adapter's default binding.
	 */
	public boolean setViewValue(View view, Cursor extensionCursor,
			int columnIndex) {
		switch (view.getId())
		{
		case R.id.ext_activity:
			TextView activtyView=(TextView)view;
			activtyView.setText(PresenceUpdateListener.PresenceInfo.getPresence(extension.getActivity()));
			return true;		
		}		
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
		setViewText(R.id.ext_name, extension.getName());
        
		String group1=extension.getProvArgsByName("group.1");
		String group2=extension.getProvArgsByName("group.2");
		
		
		// Shows group.2 only when group.1 is "All" and group.2 is non-empty. For example,
		// "All"/"Sales" shows "Sales", while "Eng"/"Sales" shows "Eng".
		if (group2.length()>0 && "All".equals(group1))      		
			setViewText(R.id.ext_group, group2);
		else
			setViewText(R.id.ext_group, group1);
		
		setViewText(R.id.ext_title, extension.getProvArgsByName("title"));
		
        setViewText(R.id.ext_mobile_phone, extension.getMobile());
        setViewText(R.id.ext_email_address, extension.getEmailAddress());        
        
        // mOrientation starts as portrait in onCreate, so a device already in landscape switches
        // layouts here on first start.
        if (mOrientation!=MobileApp.instance().device().getScreenOrientation())
        	resetOrientation(MobileApp.instance().device().getScreenOrientation());  
        
        enableCallButton();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Registers this activity as current with the message monitor; onPause clears it again.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
		setViewTitle();
		
		// A favorite already holds the memo and activity, so no lookup is needed. Without one, the
		// presence views are hidden until the thread's result arrives.
		Favorite fav=MobileApp.instance().getFavoriteManager().getFavoriteByAddress(extension.getAddress());
		if (null != fav)
		{
			socialText=fav.getMemo();
			setViewText(R.id.ext_social_status, fav.getMemo());    	
	    	setViewText(R.id.ext_activity, PresenceUpdateListener.PresenceInfo.getPresence(fav.getActivity()));
	    	
	    	ImageView iView=(ImageView)findViewById(R.id.ext_state);
	    	
	    	setState(iView, fav.getActivity());
		}
		else
		{
			findViewById(R.id.ext_activity).setVisibility(View.GONE);
			findViewById(R.id.ext_social_status).setVisibility(View.GONE);
			findViewById(R.id.ext_state).setVisibility(View.GONE);
			
			//Issue GetPresenceMessage
			new Thread("Get Presence")
			{
				public void run()
				{
					// The directory lookup runs off the UI thread. Message 13 then brings control
					// back to onGetPresence, which reads the clid stored here.
					clid=MobileApp.instance().getDirectoryManager().getCLID(extension.getAddress());
					MobileApp.instance().getMsgMonitor().sendMessage(13, null, 0, 0);
				}
			}.start();
		}
	}
	
	@Override
	protected void onPause()
	{
		// Cleared before super.onPause so the monitor no longer points at this activity once it is
		// paused.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		super.onPause();
	}
   
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	super.onConfigurationChanged(newConfig);
    	
    }
    
    /**
     * Ignores repeated calls for the current orientation. Portrait shows the button row and hides
     * menu group 0. Landscape does the reverse, so exactly one of the two offers the actions. Any
     * other orientation value leaves mOrientation unchanged.
     */
    private void resetOrientation(int orientation) {
    	
    	if (orientation!=mOrientation)
    	{
    		if (orientation==Configuration.ORIENTATION_PORTRAIT)
        	{
        		mButtonLayout.setVisibility(View.VISIBLE);        		
        		if (mContextMenu!=null)
        			mContextMenu.setGroupVisible(0, false); 
        		
        		enableCallButton();
        		mOrientation=orientation;
        	}
        	else if (orientation==Configuration.ORIENTATION_LANDSCAPE)
        	{
        		mButtonLayout.setVisibility(View.GONE);
        		if (mContextMenu!=null)
        			mContextMenu.setGroupVisible(0, true); 
        	
        		enableCallButton();
        		mOrientation=orientation;
        	}
    	}
    }
    
   
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);    	
    	
    	boolean handled;
    	
    	// In portrait the options menu is not shown, because the buttons carry the actions.
    	// Returning false also leaves mContextMenu unset.
    	if (mOrientation==Configuration.ORIENTATION_PORTRAIT) 
    		handled=false;
    	else
    	{
    		menu.add(0, MENU_CALL_VIASERVER, 1, R.string.dir_menu_callviaserver)
    			.setShortcut('1', 'c');
    		
    		if (!bInFavorite)
    			menu.add(0, MENU_ADD_FAVORITE, 2, 		
    				R.string.dir_menu_addfavorite)
    				.setShortcut('2', 'f');
    		
    		// Kept so enableCallButton and resetOrientation can update items later. Every path
    		// that stores it has added the call item, so findItem for that item returns it.
    		mContextMenu=menu;
    		
    		handled=true;
    	}
    	
    	return handled;
    }
    
    public boolean onMenuItemSelected(int featureId,MenuItem item)
    {
    	if (MENU_CALL_VIASERVER==item.getItemId())
    		onCallViaServer();
    	else if (MENU_ADD_FAVORITE==item.getItemId())
    		onAddToFavorite();
    	
    	// Handles the two custom items, then still passes every item to the superclass.
    	return super.onMenuItemSelected(featureId,item);
    }
    
    private void setViewText(int id,String text)
    {
    	TextView view=(TextView)findViewById(id);
    	view.setText(text);
    }
       
    /**
     * Asks the call manager whether a call can be made now. The button is updated only while the
     * button row is visible, and the menu item only once a landscape menu exists.
     */
    private void enableCallButton()
    {
    	boolean bCanMakeCall=AndroidApp.instance().getCallManager().canMakeCall();
    	if (mButtonLayout.getVisibility()==View.VISIBLE)    	
    		mButtonCallServer.setEnabled(bCanMakeCall);
    	
    	if (mContextMenu!=null)
    		mContextMenu.findItem(MENU_CALL_VIASERVER).setEnabled(bCanMakeCall);
    }
    
    public void onCallEvent(CallEvent event)
    {
    	enableCallButton();
    }
    
    public void onGPhoneStChgEvent()
    {
    	enableCallButton();
    }
    
    public void onLineInfoChgEvent(Object obj)
    {   	
    	if (obj instanceof CLID)
    	{
    		CLID clid=(CLID)obj;
    	
    		// Reacts only to line changes for this contact's CLID, and refreshes only when a
    		// favorite entry exists. Otherwise the views keep what onGetPresence set.
    		if (clid.equals(extension.getCLID()))
    		{    			
    			Favorite fav=MobileApp.instance().getFavoriteManager().getFavoriteByAddress(extension.getAddress());
    			if (null != fav)
    			{
    				socialText=fav.getMemo();
    				setViewText(R.id.ext_social_status, fav.getMemo());    	    		
    				setViewText(R.id.ext_activity, PresenceUpdateListener.PresenceInfo.getPresence(fav.getActivity()));	 
    				
    				 ImageView iView=(ImageView)findViewById(R.id.ext_state);    	    		
        		     setState(iView, fav.getActivity());
    			}
    		}
    	}
    }

	public void onClick(View view)
	{
		super.onClick(view);
		
		if (view.getId()==R.id.dir_server_call)
			onCallViaServer();	
		else if (view.getId()==R.id.dir_add_favorite)
			onAddToFavorite();
		else if (view.getId()==R.id.dir_remove)
			removeFromDir();
		else if (view.getId()==R.id.dir_send_im)
			sendIM();	
		else if (view.getId()==R.id.ext_social_status || view.getId()==R.id.ext_name)
			createSocialTextDialog();
		else if (view.getId()==R.id.ext_mobile_phone)
		{
			// An empty or absent mobile number keeps the Lync address selected and leaves the
			// captions unchanged.
			if (extension.getMobile()!=null && !extension.getMobile().equals(""))
			{
				findViewById(R.id.ext_mobile_phone_caption).setBackgroundResource(R.drawable.row_selected);			
			
				findViewById(R.id.ext_lync_caption).setBackgroundColor(Color.TRANSPARENT);
				
				mSelectLync=false;
			}
		}
	}
	
	/**
	 * Opens the conversation keyed by the contact's address.
	 */
	private void sendIM(){		
		Intent intent = new Intent();
		intent.setClass(this, ConversationView.class);
		intent.putExtra("_id", extension.getAddress());
		startActivityIfNeeded(intent, 0);		
	}
	
	private void removeFromDir(){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.extension_remove_dir)
		       .setCancelable(false)
		       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   
				   		// Only extension entries are removed, using a CLID built from the address
				   		// and UID. A result of -1 shows an error dialog and keeps the directory
				   		// and favorites entries.
				   		if(extension.isExtension()){
				   			ADirectoryManager adm = AndroidApp.instance().getDirectoryManager();
				   			CLID _clid = new CLID();
				   			_clid.setAddress(extension.getAddress());
				   			_clid.setUserId(extension.getUID());
				   			int ret = adm.removeUser(_clid);
				   			if(ret != -1){
				   				adm.removeExtension(extension.getUID());
				   				MobileApp.instance().getFavoriteManager().deleteExtension(extension.getUID());
				   				finish();
				   			}else
				   				showDialog(R.string.err_extension_cannot_remove);				   				
				   		} 
				   		// Whichever branch ran, choosing Yes ends with the activity finishing.
				   		finish();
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
	
	public void onCallViaServer()
	{	
		CLID dest=extension.getCLID();
		
		// Switches the destination to the mobile number when that row was selected.
		if (!mSelectLync)
			dest.setAddress(extension.getMobile());
		
		// With no transfer or conference in progress, a new server call starts. Otherwise the
		// destination goes to the call manager, a number-ready event carries its string form, and
		// the activity closes.
		if (!AndroidApp.instance().getCallManager().isTransferring() && !AndroidApp.instance().getCallManager().isConferring())
		{
			startMakingCallViaServer(extension.getCLID(),true);
		}
		else
		{			
			AndroidApp.instance().getCallManager().setDestLine(dest);
			AndroidApp.instance().getMsgMonitor().sendNumberReadyEvent(dest.toString());
			finish();
		}
	   
	}
	
	public void onAddToFavorite()
	{
		// After adding, the favorites list opens and this view closes.
		MobileApp.instance().getFavoriteManager().addExtension(extension);
		
		Intent intent = new Intent();
		intent.setClass(this, FavoritesView.class);
		startActivityIfNeeded(intent, 0);
		
		finish();
	}
	
	private void createSocialTextDialog()
	{
		TextView msgText=new TextView(this);
		// socialText holds the presence display or favorite memo, whichever was set last; it stays
		// null until one of them arrives.
		msgText.setText(socialText);
		msgText.setTextAppearance(this, R.style.confirm_dialog_text);
		msgText.setPadding(5, 5, 5, 5);
		msgText.setSingleLine(false);
			
		AlertDialog alert = new AlertDialog.Builder(this).setView(msgText)
								.setTitle(extension.getName())
								.setPositiveButton(android.R.string.ok, null)
								.create();
		
		alert.show();  
	}
	
}
