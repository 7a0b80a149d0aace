/*
 * Shows one directory contact, looked up by the "uid" intent extra, with its name, title, mobile,
 * email and presence, and lets the user call it through the call server or directly on its mobile,
 * send an IM, or remove it from favorites. onCreate resolves the extension and routes every button
 * and row click to onClick. onStart fills the text fields and lines the layout up with the device
 * orientation. onResume registers with the message monitor and either shows the stored favorite
 * presence or starts a thread that fetches the CLID and posts message 13. handleMyMessage sends
 * monitor messages on to call-button refreshes, line-info updates and the presence display, while
 * mSelectLync, toggled by tapping the Lync or mobile row, picks the address a server call dials.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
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
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.platform.MobileApp;

/**
 * As the adapter's ViewBinder it binds only the activity text itself, and onClick handles every
 * listener set in onCreate.
 */
public class FavLyncContactView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DELETE_CONFIRMATION_DIALOG = 1;
    private Extension extension;
    private ImageButton mButtonCallServer;
    private ImageButton mButtonCallDirect;
    private ImageButton mButtonSendIM;
    private ImageButton mButtonRemoveFav;
    private LinearLayout mButtonLayout;
    private Menu mContextMenu;
    /**
     * Written by the "Get Presence" thread started in onResume and read on the UI thread when
     * message 13 arrives.
     */
    private CLID clid;
    /**
     * Text shown by createSocialTextDialog, taken from the favorite memo or from the CLID display
     * string.
     */
    private String socialText;
    private TextView mSocialText;
    private TextView mLyncTextView;
    private TextView mMobileTextView;
    /**
     * True means a server call dials the extension's own CLID, and false swaps in the mobile
     * number. It starts true to match the Lync row highlighted in onCreate.
     */
    private boolean mSelectLync = true;

    @Override
	protected void handleMyMessage(Message msg) {
		// Code 3 carries a CallEvent, 9 and 13 carry no payload, and 6 carries an object that
		// onLineInfoChgEvent type-checks. Any other code is ignored.
		if (msg.what == 3) {
			onCallEvent((CallEvent)msg.obj);
		}
		else if (msg.what == 9)
			onGPhoneStChgEvent();
        else if (msg.what == 6)
            onLineInfoChgEvent((Object)msg.obj);
        else if (msg.what == 13)
            onGetPresence();
    }

    private void onGetPresence() {
        // A null clid, when the lookup found nothing, leaves the three presence views hidden as
        // onResume left them.
        if (clid != null) {
	        String presence = clid.getPresence();
	        String display = clid.getDisplay();
	        socialText = display;
	        // getState turns the presence string into the int state that drives both the label and
	        // the icon chosen by setState.
	        setViewText(R.id.ext_activity,PresenceUpdateListener.PresenceInfo.getPresence(PresenceUpdateListener.PresenceInfo.getState(presence)));
	        setViewText(R.id.ext_social_status,display);
	        ImageView img = (ImageView) this.findViewById(R.id.ext_state);
	        
	        setState(img,PresenceUpdateListener.PresenceInfo.getState(presence));
	                
	        // These views were set to GONE in onResume when no favorite existed, so they reappear
	        // only once presence has arrived.
	        this.findViewById(R.id.ext_activity).setVisibility(View.VISIBLE);
	        this.findViewById(R.id.ext_social_status).setVisibility(View.VISIBLE);
	        this.findViewById(R.id.ext_state).setVisibility(View.VISIBLE);

        }
        
    }

    /**
     * The orientation whose layout was last applied. onCreate seeds it as portrait so onStart can
     * compare it with the device.
     */
    private int mOrientation;
	
	private void setBackgroundResource(int id) {
		// When the background setting is off, resource 0 clears the background.
		findViewById(android.R.id.content).setBackgroundResource(AndroidApp.instance().getSettings().isShowBackground() ? id : 0);		
	}
		

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContextMenu = null;
        mOrientation = Configuration.ORIENTATION_PORTRAIT;
		
        setContentView(R.layout.favorite_contact_view);
		mTitle=getString(R.string.contact_view_title_lync);
		
        setBackgroundResource(R.drawable.bg_directory);
        Bundle extras = getIntent().getExtras();
        String uid = extras.getString("uid");
        
        // If no extension matches, finish() inside onCreate makes the framework skip onStart and
        // onResume, which both dereference extension.
        extension = MobileApp.instance().getDirectoryManager().getExtension(uid);
        if (extension == null)
            finish();
        else
        {
            mButtonLayout = (LinearLayout)findViewById(R.id.ext_layout_button);
            mButtonCallServer = (ImageButton)findViewById(R.id.dir_server_call );
            mButtonCallDirect= (ImageButton)findViewById(R.id.dir_direct_call );			
            mButtonRemoveFav = (ImageButton)findViewById(R.id.fav_remove);
            mButtonSendIM = (ImageButton)findViewById(R.id.dir_send_im);
            
            mButtonCallServer.setOnClickListener(this);
            mButtonCallDirect.setOnClickListener(this);
            mButtonRemoveFav.setOnClickListener(this);
            mButtonSendIM.setOnClickListener(this);
            mLyncTextView = (TextView)findViewById(R.id.ext_lync);            
            mLyncTextView.setOnClickListener(this);
            mMobileTextView = (TextView)findViewById(R.id.ext_mobile_phone);
            mMobileTextView.setOnClickListener(this);
            
            mSocialText = (TextView)findViewById(R.id.ext_social_status);
            mSocialText.setOnClickListener(this);
            
            TextView nameText= (TextView)findViewById(R.id.ext_name);	
            nameText.setOnClickListener(this);
            
            // Starts with the Lync row selected, so direct call stays disabled because it can only
            // dial the mobile number.
            this.findViewById(R.id.ext_lync_caption).setBackgroundResource(R.drawable.row_selected);
            this.findViewById(R.id.ext_mobile_phone_caption).setBackgroundColor(0);
            mButtonCallDirect.setEnabled(false);
            

            // Removal is offered only when the favorites already hold this extension's number.
            boolean bInFavorite = MobileApp.instance().getFavoriteManager().existNumber(extension.getNumber());            
            mButtonRemoveFav.setEnabled(bInFavorite);
        }
    }
	
	/**
	 * Maps states 0 to 11 onto five icons, with several states sharing one. Any other value,
	 * negative ones included, falls to the offline icon.
	 */
	private void setState(ImageView img,int state){
    	switch(state){
	   		case 0:
	   			img.setImageResource(R.drawable.icon_state_available);
	   			break;
	   		case 1:
	   			img.setImageResource(R.drawable.icon_state_away);
	   			break;
	   		case 2:
	   			img.setImageResource(R.drawable.icon_state_away);
	   			break;
	   		case 3:
	   			img.setImageResource(R.drawable.icon_state_busy);
	   			break;
	   		case 4:
	   			img.setImageResource(R.drawable.icon_state_dnd);
	   			break;
	   		case 5:
	   			img.setImageResource(R.drawable.icon_state_offline);
	   			break;
	   		case 6:
	   			img.setImageResource(R.drawable.icon_state_away);
	   			break;
   			case 7:
   				img.setImageResource(R.drawable.icon_state_busy);
	   			break;
	   		case 8:
	   			img.setImageResource(R.drawable.icon_state_busy);
	   			break;
   			case 9:
   				img.setImageResource(R.drawable.icon_state_busy);
	   			break;
	   		case 10:
	   			img.setImageResource(R.drawable.icon_state_busy);
	   			break;
	   		case 11:
	   			img.setImageResource(R.drawable.icon_state_away);
	   			break;
	   		default:
	   			img.setImageResource(R.drawable.icon_state_offline);
	   			break;
   	 	}
    }
	
    /**
     * Returns true only for ext_activity, whose text comes from the extension rather than the
     * cursor, and false tells the adapter to bind every other view itself.
     */
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        boolean bBinded = false;
        switch (view.getId()) {
            case R.id.ext_activity:
                TextView txvField = (TextView) view;
                txvField.setText(PresenceUpdateListener.PresenceInfo.getPresence(extension.getActivity()));
                bBinded = true;
                break;
        }
        return bBinded;
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        // Runs on each return to the foreground, so the fields track the current extension, and
        // the Lync row shows the email address.
        setViewText(R.id.ext_name, extension.getName());            
        setViewText(R.id.ext_title, extension.getProvArgsByName("title"));            
        setViewText(R.id.ext_mobile_phone, extension.getMobile());
        setViewText(R.id.ext_email_address, extension.getEmailAddress());
        setViewText(R.id.ext_lync, extension.getEmailAddress());
        
    	 // update layout if device rotated
        if (mOrientation != MobileApp.instance().device().getScreenOrientation())
        	resetOrientation(MobileApp.instance().device().getScreenOrientation());

        // Called after any orientation reset so it sees the button layout's current visibility.
        enableCallButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Makes this the monitor's current activity so its messages reach handleMyMessage, and
        // onPause clears it again.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
        setViewTitle();

        // A stored favorite supplies presence right away, and otherwise the views are hidden and
        // presence is fetched off the UI thread.
        Favorite fav = MobileApp.instance().getFavoriteManager().getFavoriteByAddress(extension.getAddress());
        if (fav != null)
        {
            socialText = fav.getMemo();
            setViewText(R.id.ext_social_status,fav.getMemo());
            setViewText(R.id.ext_activity,PresenceUpdateListener.PresenceInfo.getPresence(fav.getActivity()));
            ImageView img = (ImageView) this.findViewById(R.id.ext_state);
            setState(img,fav.getActivity());
        }
        else
		{
            this.findViewById(R.id.ext_activity).setVisibility(View.GONE);
            this.findViewById(R.id.ext_social_status).setVisibility(View.GONE);
            this.findViewById(R.id.ext_state).setVisibility(View.GONE);
        
	           // fetch presence in the background, then notify the UI
            new Thread("Get Presence") {  	        	

	            @Override
	            public void run() {
	            	// The network or directory lookup runs here, and the message is posted only
	            	// after clid is assigned so onGetPresence reads the new value.
	            	clid = MobileApp.instance().getDirectoryManager().getCLID(extension.getAddress());
	            	MobileApp.instance().getMsgMonitor().sendMessage(13, null, 0, 0);
	            }
	          
	        }.start();
           
        }
        
    }

    @Override
    protected void onPause() {
        // Clears the registration made in onResume before the pause completes.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this the first time showDialog uses an id and reuses the dialog
        // after that.
        Dialog dialog = null;
        switch (id) {
            case DELETE_CONFIRMATION_DIALOG:
                dialog = createDeleteConfirmationDialog();
                break;
            default:
                dialog = super.onCreateDialog(id);
        } // switch

        return dialog;
    }


    private Dialog createDeleteConfirmationDialog() {
        // The message goes in a multi-line padded TextView. Yes removes the favorite and closes
        // the view, and No has no listener, so it only dismisses.
        CharSequence text = getText(R.string.fav_del_confirm);
        TextView title = new TextView(this);
        title.setText(text);
        title.setTextAppearance(this, R.style.confirm_dialog_text);
        title.setPadding(5, 5, 5, 5);
        title.setSingleLine(false);
 
        return (new AlertDialog.Builder(this)
        .setView(title)
        .setTitle(R.string.fav_del_title)
        .setPositiveButton(
            R.string.button_yes,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    removeFromFav();
                }
            })
        .setNegativeButton(
            R.string.button_no,
            null)
        .create());
    }


    /**
     * set layout view
     *
     * @param toOrientation - screen orientation
     */
    private void resetOrientation(int toOrientation) {

        // if orientation does not change,
        if (toOrientation == mOrientation)       
            return;
        else if (toOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // to portrait mode
            mButtonLayout.setVisibility(View.VISIBLE);

            // Portrait shows the button bar and hides menu group 0, while landscape does the
            // reverse. Any other orientation value changes nothing.
            if (mContextMenu != null) {
                mContextMenu.setGroupVisible(0, false);
            }
            enableCallButton();
            mOrientation = toOrientation;
           
        }
        else if (toOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // to landscape mode
            mButtonLayout.setVisibility(View.GONE);

            if (mContextMenu != null) {
                mContextMenu.setGroupVisible(0, true);
            }
            enableCallButton();
            mOrientation = toOrientation;
           
        }
    }

    private void setViewText(int id, String text) {
        TextView view = (TextView)findViewById(id);
        view.setText(text);
    }

    private void enableCallButton() {
        // Only the server-call button follows canMakeCall, and only while the button bar is
        // visible. The direct-call button follows the row selection instead.
        boolean enabled = AndroidApp.instance().getCallManager().canMakeCall();
        if(mButtonLayout.getVisibility() == View.VISIBLE)
        {
            mButtonCallServer.setEnabled(enabled);
        }
        
    }

    public void onCallEvent(CallEvent event) {
    	enableCallButton();
    }

    public void onGPhoneStChgEvent() {
    	enableCallButton();
    }
    
    public void onLineInfoChgEvent(Object obj) {
        // Only a CLID equal to this extension's refreshes the view, and the favorite's stored memo
        // and activity are re-read rather than the payload's fields.
        if(obj instanceof CLID)
        {
            CLID clid = (CLID)obj;
            if(clid.equals(extension.getCLID()))
            {
                Favorite fav = MobileApp.instance().getFavoriteManager().getFavoriteByAddress(extension.getAddress());
                if (fav != null)
                {
                    socialText = fav.getMemo();
                    setViewText(R.id.ext_social_status,fav.getMemo());
                    setViewText(R.id.ext_activity,PresenceUpdateListener.PresenceInfo.getPresence(fav.getActivity()));
                    ImageView img = (ImageView) this.findViewById(R.id.ext_state);
                    setState(img,fav.getActivity());
                }
            }
        }
    }
    
    public void onClick( View view ) {
        // The base class sees the click first, then the id decides the action.
        super.onClick(view);

    	if(view.getId() == R.id.dir_server_call) {
            onCallViaServer();
        }
        else if(view.getId() == R.id.dir_direct_call) {
            onCallDirect();
        }
        else if(view.getId() == R.id.fav_remove ) {
            showDialog(DELETE_CONFIRMATION_DIALOG);
        }
        else if(view.getId() == R.id.dir_send_im) {
            sendIM();
        }
        else if(view.getId() == R.id.ext_lync) {
        	// Selects the Lync row, so later server calls use the extension's own CLID and direct
        	// call is disabled.
        	this.findViewById(R.id.ext_lync_caption).setBackgroundResource(R.drawable.row_selected);
        	this.findViewById(R.id.ext_mobile_phone_caption).setBackgroundColor(0);
        	mButtonCallDirect.setEnabled(false);
            mSelectLync = true;
        }
        else if(view.getId() == R.id.ext_mobile_phone) {
        	// The mobile row can be selected only when a non-empty mobile number exists, and
        	// otherwise the tap does nothing.
        	if (extension.getMobile() != null && !extension.getMobile().equals(""))
	    		{
	    			this.findViewById(R.id.ext_mobile_phone_caption).setBackgroundResource(R.drawable.row_selected);
	    			this.findViewById(R.id.ext_lync_caption).setBackgroundColor(0);
		        	mButtonCallDirect.setEnabled(true);
		            mSelectLync = false;
	    		}
        }
        else if(view.getId() == R.id.ext_social_status || view.getId() == R.id.ext_name) {        	
        	// Tapping either the name or the status text shows socialText in a popup.
        	createSocialTextDialog();
        }
        
    }

    private void sendIM() {
        Intent i = new Intent();
        i.setClass(this, ConversationView.class);
        // The conversation is keyed by the extension's address under "_id".
        i.putExtra("_id", extension.getAddress());
        startActivityIfNeeded(i, 0);

    }

    private void removeFromFav() {

    	// Deletes by UID, then closes this view.
    	MobileApp.instance().getFavoriteManager().deleteExtension(extension.getUID());

        finish();
    }

    /**
     * Make a call by call server
     */
    public void onCallViaServer () {

        // setAddress is called on the object getCLID returned, replacing its address with the
        // mobile number when the mobile row is selected.
        CLID dest = extension.getCLID();
        if (!mSelectLync)
        	dest.setAddress(extension.getMobile());
        // With no transfer or conference running, a normal server call starts. Otherwise dest
        // becomes the target line, a number-ready event is sent and this view closes.
        if (!AndroidApp.instance().getCallManager().isTransferring() && 
        	!AndroidApp.instance().getCallManager().isConferring())
	        startMakingCallViaServer(dest, true);
	    else {
	        // call transfer or conference in progress
	        AndroidApp.instance().getCallManager().setDestLine(dest);
	        AndroidApp.instance().getMsgMonitor().sendNumberReadyEvent(dest.toString());
	        finish();
	    }
    }

    /**
     * Make a call directly,
     */
    public void onCallDirect () {
        // Dials the mobile number as a personal call with a null first field and an empty third,
        // then closes the view.
        AndroidApp.instance().getCallManager().startMakingPersonalCall(new CLID(null, extension.getMobile(), ""));
        finish();
    }
    
    private void createSocialTextDialog()
    {
    	// socialText is still null if neither a favorite nor a presence result has arrived, and
    	// the dialog then shows empty text. It is built and shown on every tap, outside
    	// showDialog.
    	CharSequence text = socialText;
        TextView title = new TextView(this);
        title.setText(text);
        title.setTextAppearance(this, R.style.confirm_dialog_text);
        title.setPadding(5, 5, 5, 5);
        title.setSingleLine(false);
        AlertDialog dialog =(new AlertDialog.Builder(this)
        .setView(title)
        .setTitle(extension.getName())
        .setPositiveButton(
                android.R.string.ok,
                null)
        .create());
        dialog.show();
        
    }
}
