/*
 * Shows the instant-message conversation with one address and lets the user send text, delete
 * messages or start a server call. The target comes from the "_id" extra, lowercased. The title is
 * the directory name for that address, or the address minus its first four characters when no
 * entry is found. fillData rebuilds the list from the target's message group on resume, after a
 * deletion, and when message 26 names this target. Sending disables the input box until the next
 * fillData re-enables it. New messages from the target are marked read on create and again on
 * finish.
 */
package com.velvano.mobile.view;

import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.InstantMessage;
import com.velvano.mobile.model.bean.InstantMessageGroup;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.IMManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.ConfirmListener;
import com.velvano.mobile.view.cursor.ConversationCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// show instant messages of an user
public class ConversationView extends ATGNListActivity {
    private EditText SendText;
	private IMManager mIMManager;
	private List<InstantMessage> mIMList;
	/**
	 * Lowercased address of the other party. Message 26 payloads are compared with it ignoring
	 * case.
	 */
	private String mTarget;

	// Menu item options
	private static final int MENU_DELETE = Menu.FIRST;
	private static final int MENU_BUSINESS_CALL = Menu.FIRST + 1;

	@Override
	protected void handleMyMessage(Message msg) {
		switch (msg.what) {
			case 26: //New IM arrived
				// Messages for other conversations are ignored, so only this target's arrivals
				// reload the list.
				if (msg.obj.toString().equalsIgnoreCase(mTarget)) {
					fillData();
				}
				break;
			default:
				break;
		}
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mIMManager = MobileApp.instance().getIMManager();
		mIMList = new ArrayList<InstantMessage>();

		setContentView(R.layout.conversation);
		setBackgroundResource(R.drawable.bg_instant_message);
		mTarget = getIntent().getExtras().get("_id").toString()
		.toLowerCase();
		Extension ext = MobileApp.instance().getDirectoryManager()
				.getExtensionByAddress(mTarget);
		if (ext != null) {
			mTitle = ext.getName();
		} else {
			// With no directory entry, the first four characters are dropped, so "xyz:1234" shows
			// as "1234".
			mTitle = mTarget.substring(4);
		}
		setViewTitle(); // Use header bar

		View buttonSend = findViewById(R.id.conversation_send);
		buttonSend.setOnClickListener(this);

		this.SendText = (EditText) findViewById(R.id.conversation_edit);
		this.getListView().setLongClickable(true);
		registerForContextMenu(getListView());
		// The list always scrolls to the newest message when its content changes.
		this.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		this.getListView().setDividerHeight(0);
		MobileApp.instance().getIMManager().readNewIM(mTarget, true);
    }

	private void setBackgroundResource(int resid) {
		findViewById(android.R.id.content).setBackgroundResource(
				AndroidApp.instance().getSettings().isShowBackground() ? resid
						: 0);
	}

	@Override
	protected boolean hideIMButton() {
		return true;
	}

	@Override
    public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.conversation_send:
			SendIM();
			break;
		default:
			break;
		}
	}

	private void SendIM() {
		String text = this.SendText.getText().toString();
		// Empty text is ignored. Text over 8000 characters shows a warning and is kept. Otherwise
		// the text is sent, then the box is cleared and disabled until fillData runs.
		if (text != null && !"".equals(text)) {
			if (text.length() > 8000) {
				ConfirmListener.showWarningDialog(this, R.string.err_im_toolong);
			} else {
				mIMManager.SendIM(mTarget, text);
				this.SendText.setText("");
				this.SendText.setEnabled(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
		fillData();
	}

	@Override
	protected void onPause() {
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		super.onPause();
	}

	@Override
	public void finish() {
		// Repeats the read marking done in onCreate before the screen closes.
		MobileApp.instance().getIMManager().readNewIM(mTarget, true);
		super.finish();
	}

	private void fillData() {
		try {
			// Copies the group's messages into a temporary vector and then into mIMList, which a
			// new ConversationCursor wraps. A missing group gives an empty list. On any exception
			// the failure is logged and the send box stays disabled.
			Vector<InstantMessage> v = new Vector<InstantMessage>();

			InstantMessageGroup imgroup = mIMManager.getIMGroup(mTarget);
			if (imgroup != null)
				imgroup.getMessageList(v);
			mIMList.clear();
			mIMList.addAll(v);
			v.clear();

			ConversationCursor cursor = new ConversationCursor(this, mIMList);
			setListAdapter(cursor);
			SendText.setEnabled(true);
		} catch (Exception e) {
			Utils.e("ConversationView:", e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(Menu.NONE, MENU_BUSINESS_CALL, 2,
				R.string.call_button_via_server).setIcon(
				R.drawable.ic_extensions);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		if (item.getItemId() == MENU_BUSINESS_CALL) {
			CLID clid = new CLID(null, mTarget, "");
			startMakingCallViaServer(clid, true);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		InstantMessage im = (InstantMessage) getListView().getItemAtPosition(
				info.position);
		if (im != null) {
			String title;
			Extension ext = MobileApp.instance().getDirectoryManager()
			.getExtensionByAddress(im.getAddress());
			if (ext != null) {
				title = ext.getName();
			} else {
				// Same title rule as the screen title: the directory name, or the address without
				// its first four characters.
				title = im.getAddress().substring(4);
			}
			menu.setHeaderTitle(title);
			menu.add(0, MENU_DELETE, 1, R.string.dir_menu_remove);
			menu.add(0, MENU_BUSINESS_CALL, 2,
					R.string.call_button_via_server);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
		.getMenuInfo();
		InstantMessage im = (InstantMessage) getListView().getItemAtPosition(
				info.position);
		if (im != null) {
			if (item.getItemId() == MENU_DELETE) {
				InstantMessageGroup imgroup = mIMManager.getIMGroup(mTarget);
				// Deletes by list position, which assumes positions follow the group's message
				// order as copied by fillData, and then reloads the list.
				MobileApp.instance().getIMManager().removeIM(imgroup, info.position);
				fillData();
			} else if (item.getItemId() == MENU_BUSINESS_CALL) {
				CLID clid = new CLID(null, mTarget, "");
				startMakingCallViaServer(clid, false);
			}
		}
		return super.onContextItemSelected(item);
	}
}
