/*
 * Shows the phone numbers of one directory contact and lets the user call the chosen number
 * through the server or directly, or add it to favorites. onCreate looks up the contact by the
 * intent's "_id" extra and has the directory manager fill a cursor adapter. The first row is
 * preselected. Row clicks update the shared selection state (selected, mContactNumber,
 * mContactType, bInFavorite), which the button, menu and call handlers then read. Monitor messages
 * arrive only while the screen is resumed, and they re-evaluate whether the call buttons are
 * enabled. Portrait shows a button bar, while landscape hides it and uses the options menu
 * instead.
 */
package com.velvano.mobile.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.view.bean.ContactViewUtil;

/*
 * UI to view details of a contact
 */
public class ContactView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {
	/**
	 * Cursor column indices: 2 holds the number text and 0 holds the number type.
	 */
	private static final int COLUMN_NUMBER = 2;
	private static final int COLUMN_NUMBE_TYPE = 0;

	// Menu item options
	private static final int MENU_CALL_VIASERVER = Menu.FIRST;
	private static final int MENU_CALL_DIRECT = Menu.FIRST + 1;
	private static final int MENU_ADD_FAVORITE = Menu.FIRST + 2;

	private int mContactId;
	private int mContactType;
	private String mContactNumber;
	/**
	 * Position of the highlighted row. It stays -1 until a row exists, and while it is -1 both
	 * can-call checks fail.
	 */
	private int selected = -1;
	/**
	 * Row view last painted as selected, kept so its background can be reset when another row is
	 * clicked.
	 */
	private View lastSelectedView;

	private Contact mContact;
	private ImageButton mButtonCallServer;
	private ImageButton mButtonCallDirect;
	private ImageButton mButtonAddFavorite;
	private LinearLayout mButtonLayout;

	/**
	 * True when the selected number is already a favorite. It disables the add-favorite button and
	 * leaves out the matching menu item.
	 */
	private boolean bInFavorite;
	/**
	 * Orientation the layout is currently arranged for. It starts as portrait and is changed only
	 * by resetOrientation.
	 */
	private int mOrientation;
    private ICallManager mCallManager;

	@Override
	protected void handleMyMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				onLogonMessage(msg.arg1,msg.arg2,msg.obj);
				break;
			case 3:
				onCallEvent((CallEvent) msg.obj);
				break;
			case 9:
				onGPhoneStChgEvent();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Utils.e(e.getMessage(), e);
		}
	}

	/**
	 * Applies the drawable only when settings ask for backgrounds; otherwise 0 clears the
	 * background.
	 */
	private void setBackgroundResource(int resid) {
		findViewById(android.R.id.content).setBackgroundResource(
				AndroidApp.instance().getSettings().isShowBackground() ? resid
						: 0);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.contact_view);
		setBackgroundResource(R.drawable.bg_directory);
		mTitle = getString(R.string.contact_view_title);
		mOrientation = Configuration.ORIENTATION_PORTRAIT;
        mCallManager = AndroidApp.instance().getCallManager();

		// The launching intent must carry the contact id as an "_id" extra. It is used both to
		// look up the contact and to fill the adapter.
		mContactId = (int) getIntent().getExtras().getInt("_id");
		mContact = mCallManager.app().getDirectoryManager()
				.getContact(mContactId);

		mButtonLayout = (LinearLayout) findViewById(R.id.ext_layout_button);
		mButtonCallServer = (ImageButton) findViewById(R.id.dir_server_call);
		mButtonCallDirect = (ImageButton) findViewById(R.id.dir_direct_call);
		mButtonAddFavorite = (ImageButton) findViewById(R.id.dir_add_favorite);
		mButtonCallServer.setOnClickListener(this);
		mButtonCallDirect.setOnClickListener(this);
		mButtonAddFavorite.setOnClickListener(this);
		mButtonAddFavorite.setEnabled(false); // disable first

		setViewTitle();

		TextView contactName = (TextView) findViewById(R.id.contact_name);
		contactName.setText(mContact.getName());

        int[] viewsID = { R.id.contact_type, R.id.contact_type_icon, R.id.contact_number };
		// The adapter is built with no cursor and no column list. setContactAdapter receives the
		// contact id and the three target view ids to supply them.
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.contact_item, null, null, viewsID);

		AndroidApp.instance().getDirectoryManager()
				.setContactAdapter(mContactId, adapter, viewsID);
		// Binding goes through setViewValue, so the type, icon and number views get custom
		// rendering and row highlighting.
		adapter.setViewBinder(this);
		setListAdapter(adapter);

		// Preselects the first number so the buttons work without a click. With no rows, selected
		// stays -1 and the number stays null.
		if (adapter.getCount() > 0) {
			selected = 0;
			Cursor c = (Cursor) getListAdapter().getItem(selected);
			// Separators are stripped before the favorite lookup and calling, so "555-0100"
			// becomes "5550100".
			mContactNumber = PhoneNumberUtils.stripSeparators(c
					.getString(COLUMN_NUMBER));
			mContactType = c.getInt(COLUMN_NUMBE_TYPE);
			bInFavorite = mCallManager.app().getFavoriteManager()
					.existContact(mContactNumber);
			mButtonAddFavorite.setEnabled(!bInFavorite);
		}
    }

	@Override
	protected void onStart() {
		super.onStart();

		// The device may now report a different orientation than the layout was built for.
		// resetOrientation rearranges the layout before the buttons are refreshed.
		if (mOrientation != mCallManager.app().device().getScreenOrientation()) {
			resetOrientation(mCallManager.app().device().getScreenOrientation());
		}
		enableCallButton();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this screen to receive monitor messages only while it is in the foreground.
		// onPause unregisters it before calling super.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
	}

	@Override
	protected void onPause() {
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
	 * Portrait shows the button bar and landscape hides it. Any other value leaves mOrientation
	 * unchanged, so onStart retries the change next time.
	 */
	private void resetOrientation(int orientation) {
		if (orientation != mOrientation) {
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				mButtonLayout.setVisibility(View.VISIBLE);
				enableCallButton();
				mOrientation = orientation;
			} else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
				mButtonLayout.setVisibility(View.GONE);
				enableCallButton();
				mOrientation = orientation;
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			return false;
		}

		menu.clear();
		MenuItem it = menu.add(Menu.NONE, MENU_CALL_VIASERVER, 1,
				R.string.dir_menu_callviaserver);
		it.setShortcut('1', 'c');
		it.setEnabled(canMakeCallViaServer());
		it = menu.add(Menu.NONE, MENU_CALL_DIRECT, 2,
				R.string.dir_menu_calldirect);
		it.setShortcut('2', 'd');
		it.setEnabled(canMakeCallDirect());
		if (!bInFavorite) {
			it = menu.add(Menu.NONE, MENU_ADD_FAVORITE, 3,
					R.string.dir_menu_addfavorite);
			it.setShortcut('3', 'f');
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (MENU_CALL_VIASERVER == item.getItemId()) {
			onClickCallServer();
		} else if (MENU_CALL_DIRECT == item.getItemId()) {
			onClickCallDirect();
		} else if (MENU_ADD_FAVORITE == item.getItemId()) {
			onClickAddFavorite();
		}
		// The chosen action runs first, then the item is passed on to super.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Clicking the row that is already selected does nothing. Otherwise the old highlight is
		// reset, the new row is highlighted, and the type, number and favorite state are reloaded
		// from the cursor at that position.
		super.onListItemClick(l, v, position, id);

		if (selected != position) {
			try {
				if (lastSelectedView != null) {
					lastSelectedView.setBackgroundResource(R.drawable.row);
				}
			} catch (Exception e) {
				Utils.e(e.getMessage(), e);
			}
			selected = position;
			lastSelectedView = v;
			v.setBackgroundResource(R.drawable.row_selected);

			Cursor c = (Cursor) getListAdapter().getItem(selected);
			mContactType = c.getInt(COLUMN_NUMBE_TYPE);
			mContactNumber = PhoneNumberUtils.stripSeparators(c
					.getString(COLUMN_NUMBER));
			bInFavorite = mCallManager.app().getFavoriteManager()
					.existContact(mContactNumber);
			mButtonAddFavorite.setEnabled(!bInFavorite);
		}
	}

	private void enableCallButton() {
		// While the bar is hidden in landscape the buttons are left untouched, because the menu
		// computes its own enablement.
		if (mButtonLayout.getVisibility() == View.VISIBLE) {
			mButtonCallServer.setEnabled(canMakeCallViaServer());
			mButtonCallDirect.setEnabled(canMakeCallDirect());
		}
	}

	@Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean b = false;

		switch (view.getId()) {
		case R.id.contact_type_icon: {
			int type = cursor.getInt(columnIndex);
			ContactViewUtil.setContactImage((ImageView) view, type);
			b = true;
			break;
		}

		case R.id.contact_type:
			int type = cursor.getInt(columnIndex);
			ContactViewUtil.setContactText((TextView) view, type);
			View par = (View) view.getParent();
			if (cursor.getPosition() == selected) {
				lastSelectedView = par;
				par.setBackgroundResource(R.drawable.row_selected);
			} else {
				par.setBackgroundResource(R.drawable.row);
			}
			b = true;
			break;

		case R.id.contact_number:
			TextView textview = (TextView) view;
			// Reads the number column directly rather than columnIndex, so the list shows the
			// number with its separators.
			textview.setText(cursor.getString(COLUMN_NUMBER));
			b = true;
			break;

		}
		return b;
	}

	@Override
    public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.dir_server_call:
			onClickCallServer();
			break;
		case R.id.dir_direct_call:
			onClickCallDirect();
			break;
		case R.id.dir_add_favorite:
			onClickAddFavorite();
			break;
		}
	}

	/**
	 * Both checks need a selected, non-empty number. A server call also needs the call manager's
	 * permission, and a direct call needs an idle phone.
	 */
	private boolean canMakeCallViaServer() {
		return (selected >= 0 && mContactNumber != null
				&& mContactNumber.length() > 0 && mCallManager.canMakeCall());
	}

	private boolean canMakeCallDirect() {
		return (selected >= 0 && mContactNumber != null
				&& mContactNumber.length() > 0 && mCallManager.app().
                    device().isPhoneIdle());
	}

	private void onClickCallServer() {
		// Overwrites the address on the contact's CLID with the selected number when one is set.
		// During a transfer or conference, that CLID becomes the destination line, a number-ready
		// event carries its text, and the screen closes. Otherwise a server call starts.
		CLID clid = mContact.getCLID();
		if (selected >= 0) {
			if (mContactNumber != null && mContactNumber.length() > 0) {
				clid.setAddress(mContactNumber);
			}
		}

		if (AndroidApp.instance().getCallManager().isTransferring()
				|| AndroidApp.instance().getCallManager().isConferring()) {
			AndroidApp.instance().getCallManager().setDestLine(clid);
			AndroidApp.instance().getMsgMonitor()
					.sendNumberReadyEvent(clid.toString());
			finish();
		} else {
			startMakingCallViaServer(clid, true);
		}
	}

	private void onClickCallDirect() {
		if (selected >= 0) {
			if (mContactNumber != null && mContactNumber.length() > 0) {
                // The direct call uses a fresh CLID that carries only the number. The screen
                // closes whether or not a call was started.
                mCallManager.startMakingPersonalCall((new CLID(null, mContactNumber, "")));
			}
		}
		finish();
	}

	public void onClickAddFavorite() {
		// Stores the selected number and its type under the contact's id and name, then opens
		// favorites with request code 0 and closes this screen.
		mCallManager.app().getFavoriteManager().
			              addContact(mContact.getId(), mContactType, mContact.getName(), mContactNumber);
		Intent i = new Intent(this, FavoritesView.class);
		startActivityIfNeeded(i, 0);
		finish();
	}

	public void onCallEvent(CallEvent event) {
		enableCallButton();
	}

	public void onGPhoneStChgEvent() {
		enableCallButton();
	}

	/**
	 * The parameter named what receives msg.arg1, and only the value 1 refreshes the buttons.
	 */
	private void onLogonMessage(int what, int arg1, Object obj) {
		switch (what) {
			case 1:
				enableCallButton();
				break;
			default:
				break;
		}
	}
}
