/*
 * Screen for editing the presence social text. onCreate fills the edit box from
 * PresenceUpdateListener.PresenceInfo. Submit passes the typed text to the configuration manager
 * and closes the screen. msgHandler, exposed through getMsgHandler, refreshes the box when message
 * 25 arrives. It then hands every message to handleMyMessage.
 */
package com.velvano.mobile.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.manager.LyncConfigurationManager;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.IMsgHandler;

public class SocialTextView extends Activity implements IMsgHandler{

	private EditText txtSocial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textinput);
		txtSocial = ((EditText)findViewById(R.id.EditText01));
		txtSocial.setText(PresenceUpdateListener.PresenceInfo.getSocialText());
		
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence newSocialText = txtSocial.getText();
				// The app's configuration manager must be a LyncConfigurationManager for this cast
				// to hold.
				LyncConfigurationManager configMgr = (LyncConfigurationManager)MobileApp.instance().getConfigurationManager();
				configMgr.setSocialText(newSocialText.toString());
				finish();
			}
		});
	}
	
	/**
	 * Runs on the thread whose Looper the Handler was created on, so setText here touches the view
	 * on that thread.
	 */
	protected Handler msgHandler = new Handler()
    {          
        @Override
        public void handleMessage(Message msg)
        {
        	switch(msg.what)
        	{
				case 25:		// 个人留言改变
					txtSocial.setText(PresenceUpdateListener.PresenceInfo.getSocialText());
					break;
            }

        	// Every message reaches this hook, whether or not the switch above matched it.
        	handleMyMessage(msg);
        }
    };
    
    @Override
    public Handler getMsgHandler()
	{
		return msgHandler;
	}

    /**
     * Empty by default; subclasses can override it to handle more message codes.
     */
    protected void handleMyMessage(Message msg)
	{		
	}
    
	public void setSocialText(String socialText) {
		txtSocial.setText(socialText);
	}
}
