/*
 * Shows the user's saved favorites as a list: each row has a name and a memo or number label, and
 * extensions also get a presence icon and presence text. Each onResume calls fillData, which
 * copies the favorite manager's entries into mFavList, wraps that list in a FavoriteCursor and
 * binds it through a SimpleCursorAdapter whose views are filled by setViewValue. Messages and
 * presence or line events later go through onDataChanged, which reloads the same list object and
 * refreshes the adapter. Tapping a row either hands the favorite's line to a transfer or
 * conference in progress, opens a user or contact screen, or starts a call. A long press opens a
 * context menu for calls, deletion and IM, and deletion is confirmed in a dialog that reads the
 * row from contextMenuPosition.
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
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.Favorite;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.FavoriteManager;
import com.velvano.mobile.persistent.mobility.event.PresenceUpdateListener;
import com.velvano.mobile.persistent.net.bean.event.LineActivityEvent;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.ConfirmListener;
import com.velvano.mobile.view.bean.NumberLabelUtil;
import com.velvano.mobile.view.cursor.FavoriteCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Display class for favorite items
 */
public class FavoritesView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {

	// 菜单标识
	private static final int MENU_HOME = Menu.FIRST;
	/**
	 * Context item ids are offsets from Menu.FIRST, so each one differs from MENU_HOME, which is
	 * used only in the options menu.
	 */
	private static final int MENU_BUSINESS_CALL = MENU_HOME+1;
	private static final int MENU_PERSONAL_CALL = MENU_HOME+2;
	private static final int MENU_DELETE = MENU_HOME+3;
	private static final int MENU_SEND_IM = MENU_HOME+4;
	
	// 对话框标识
	static final int DELETE_CONFIRMATION_DIALOG = 1;
	// 循环适配器
	private SimpleCursorAdapter mAdapter;
	// 循环接口
	private FavoriteCursor mFavCursor;
	// 收藏夹管理
	private FavoriteManager mFavMamager;
	// 收藏夹内容列表
	private List<Favorite> mFavList;
	/**
	 * Builds fallback labels for rows with no usable name, or when no directory entry is found.
	 */
	private NumberLabelUtil numLabelUtil;
	private FootBarView footBar;
	
	// 短消息处理
	@Override
	protected void handleMyMessage(Message msg) {
		// Codes 0 and 6, and any code other than 3, always reload the list; code 3 reloads only
		// when onCallEvent's own event-id test passes.
		if (msg.what == 3) {
			onCallEvent((CallEvent)msg.obj);
		} else if (msg.what == 6) {
			// onLineInfoChgEvent may already reload, so one code-6 message can refresh the list
			// two or three times.
			onLineInfoChgEvent(msg.arg1, msg.obj);
			onDataChanged();
		} else if (msg.what == 0) {
			onDataChanged();
			Utils.i(msg.getTarget());
		} else {
		    onDataChanged();
		}
	}
	
	/**
	 * Updates the activity of every favorite whose CLID equals the event's line, then reloads the
	 * list and refreshes the view.
	 */
	public void onPresenceEvent(LineActivityEvent event) {
		for (Favorite fav : mFavList) {
			// 应该判断账号是不是一样
			if (fav.getCLID().equals(event.getLine()))
				fav.setActivity(event.getActivity());
		}
		onDataChanged();
	}
	
	public void onCallEvent(CallEvent event) {
		if (event.getEventId() == 7) {
			onDataChanged();
		}
	}
	/**
	 * A matching CLID reloads once and stops at the first match; lineInfoType 0 reloads again on
	 * its own, so a matching line with type 0 reloads twice.
	 */
	public void onLineInfoChgEvent(int lineInfoType, Object obj) {
		if (obj instanceof CLID) {
			CLID line = (CLID) obj;
			for (Favorite fav : mFavList) {
				// 应该判断账号是不是一样
				if (fav.getCLID().equals(line)) {
					onDataChanged();
					break;
				}
			}
		}
		if (lineInfoType == 0) {
			onDataChanged();
		}
	}
	
	/**
	 * When the show-background setting is off, resource 0 removes the background instead of
	 * applying resid.
	 */
	private void setBackgroundResource(int resid) {
		View v = findViewById(android.R.id.content);
		v.setBackgroundResource(
				AndroidApp.instance().getSettings().isShowBackground()
						? resid
						: 0);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.favorites);
		setBackgroundResource(R.drawable.bg_favorites);

		// mTitle must be assigned before setViewTitle, which is what displays it.
		mTitle = getString(R.string.favority_view_title);
		
		setViewTitle();
		
		numLabelUtil = new NumberLabelUtil(this);

		// Long-click plus registerForContextMenu is what routes long presses to
		// onCreateContextMenu.
		getListView().setLongClickable(true);
		registerForContextMenu(getListView());
		
		footBar= new FootBarView(this.getApplicationContext(),FootBarView.footBar_favorites,this);
		footBar.initResource();
	}
	/**
	 * The manager, list and cursor are created once and then reused, but a new adapter is built on
	 * every call, so each resume rebinds the list. Any exception is only logged, and mFavList
	 * keeps whatever it held before the failure.
	 */
	private void fillData() {
		try {
			if (mFavMamager == null) {
				mFavMamager = MobileApp.instance().getFavoriteManager();
			}
			if (mFavList == null) {
				mFavList = new ArrayList<Favorite>();
			}
			if (mFavCursor == null) {
				mFavCursor = new FavoriteCursor(mFavList);
			}
			// Entries are collected in a temporary Vector and then copied, so mFavList stays the
			// same object that mFavCursor wraps.
			Vector<Favorite> list = new Vector<Favorite>();
			mFavMamager.getFavorites(list);
			mFavList.clear();
			mFavList.addAll(list);
			list.clear();
			// Now create a new list adapter bound to the cursor.
			// SimpleListAdapter is designed for binding to a Cursor.
			mAdapter = new SimpleCursorAdapter(this, // Context.
					R.layout.favorite_item, // Specify the row template to use.
					mFavCursor, // Pass in the cursor to bind to.
					FavoriteCursor.COLUMNS, // Array of cursor columns to bind
					// to.
					new int[] { R.id.favorite_memo, R.id.favorite_name,
							R.id.favorite_activity, R.id.favorite_state });
			mAdapter.setViewBinder(this);
			// Bind to our new adapter.
			setListAdapter(mAdapter);
			// Starts the cursor at the first row after each rebinding.
			mFavCursor.setCurrentLocation(0);
		} catch (Exception e) {
			Utils.e("FavoritesView.fillData:",e);
		}
	}
	
	/**
	 * Does nothing until fillData has created both the cursor and the adapter, so events that
	 * arrive before the first onResume cause no reload.
	 */
	private void onDataChanged() {
		try {
			if (mFavCursor != null && mAdapter != null) {
				Vector<Favorite> list = new Vector<Favorite>();
				mFavMamager.getFavorites(list);
				mFavList.clear();
				mFavList.addAll(list);
				list.clear();
				mFavCursor.setList(mFavList);
				mFavCursor.requery();
				// The position read before requery is set again, so the current row is kept across
				// the refresh.
				mFavCursor.setCurrentLocation(mFavCursor.getCurrentLocation());
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			Utils.e("FavoritesView.onDataChanged Exception:",e);
		}
	}

	/**
	 * Called by the adapter for each of the four bound views in each row. It returns true for
	 * those ids, so the adapter's default text binding is skipped, and false for any other view.
	 */
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean processed = false;
		FavoriteCursor cur = (FavoriteCursor) cursor;
		Favorite fav = cur.getBean();
		// Looks up directory info first as an extension by the favorite's number; if none is
		// found, it looks up a contact by the line's display address.
		NumberInfo info = MobileApp.instance().getDirectoryManager().getExtensionByAddress(fav.getNumber());
		if (info == null)
		{
			String number = MobileApp.instance().serviceProvider().getAddressDisplay(fav.getCLID(), 0);
			info = AndroidApp.instance().getDirectoryManager().getContactByNumber(number);
		}
		switch (view.getId()) {
		case R.id.favorite_state:
			ImageView imageView = (ImageView) view;
			if (fav.isExtension()) {
				// Extension type 6 hides the icon, just as a non-extension favorite does.
				if (fav.getExtType() != 6) {
					imageView.setVisibility(View.VISIBLE);
					// activity
					switch (fav.getActivity()) {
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
					case 8:
						imageView.setImageResource(R.drawable.icon_state_busy);
						break;
					case 9:
						imageView.setImageResource(R.drawable.icon_state_busy);
						break;
					case 10:
						imageView.setImageResource(R.drawable.icon_state_busy);
						break;
					case 11:
						imageView.setImageResource(R.drawable.icon_state_away);
						break;
					default:
						imageView.setImageResource(R.drawable.icon_state_offline);
					}
				} else {
					imageView.setVisibility(View.GONE);
				}
			} else {
				imageView.setVisibility(View.GONE);
			}
			processed = true;
			break;
		case R.id.favorite_name:
			TextView nView = (TextView) view;
			String name = fav.getName();
			// Name priority is: the favorite's own name if it has a printable character, then the
			// directory name, then the unknown label when an entry exists without a name, and
			// otherwise a number label. For example, a name of "   " fails isGraphic and falls
			// through to the directory lookup.
			if (name != null && TextUtils.isGraphic(name)) {
				nView.setText(name);
			} else {
				if (info != null) {
					if (info.getName() != null) {
						nView.setText(info.getName());
					} else {
						nView.setText(numLabelUtil.getUnknownLabel());
					}
				} else {
					String label = numLabelUtil.getNumberLabel(
							fav.getNumber(), fav.getNumberType(),
							fav.getExtType());
					nView.setText(label);
				}
			}
			processed = true;
			break;
		case R.id.favorite_memo:
			// The memo is shown only for entries found as extensions; an empty memo sets "", so a
			// reused row view does not keep another row's text.
			if (info != null && info.isExtension()) {
				if (fav.getMemo() != null && fav.getMemo().length() > 0) {
					((TextView) view).setText(fav.getMemo());
				} else {
					((TextView) view).setText("");
				}
			} else {
				String label = numLabelUtil.getNumberLabel(
						fav.getNumber(), fav.getNumberType(),
						fav.getExtType());
				((TextView) view).setText(label);
			}
			processed = true;
			break;
		case R.id.favorite_activity:
			// Presence text is shown for every extension, including type 6, whose icon is hidden.
			if (fav.isExtension()) {
				((TextView) view).setVisibility(View.VISIBLE);
				((TextView) view)
						.setText(PresenceUpdateListener.PresenceInfo.getPresence(fav.getActivity()));
			} else {
				((TextView) view).setVisibility(View.GONE);
			}
			processed = true;
			break;
		}
		return processed;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter returns its cursor moved to this position, so getBean reads the tapped row.
		FavoriteCursor cur = (FavoriteCursor) getListView().getItemAtPosition(position);
		Favorite fav = cur.getBean();
		if (fav != null) {
			// While a transfer or conference is in progress, the tapped favorite's line becomes
			// the destination, and the screen closes so the call flow can continue.
			if (AndroidApp.instance().getCallManager().isTransferring() || AndroidApp.instance().getCallManager().isConferring()) {
				// already had line, go back if select a number
				AndroidApp.instance().getCallManager().setDestLine(fav.getCLID());
				AndroidApp.instance().getMsgMonitor().sendNumberReadyEvent(fav.getCLID().toString());
				finish();
			} else {
				if (fav.isExtension()) {
					// Extension favorites open the user view only if the directory still holds
					// that extension; otherwise the tap does nothing.
					Extension ext = AndroidApp.instance().getDirectoryManager().getExtensionByNumber(fav.getNumber());
					if (ext != null) {
						AndroidApp.instance().startFavUserView(fav);
					}
				} else {
					// A non-extension favorite is matched to a contact by its display address. If
					// a contact is found, ContactView opens with its id; if not, that address is
					// dialed as a new CLID.
					String number = MobileApp.instance().serviceProvider().getAddressDisplay(fav.getCLID(), 0);
					Contact contact = AndroidApp.instance().getDirectoryManager().getContactByNumber(number);
					if (contact != null) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    intent.setClass(this, ContactView.class);
						intent.putExtra("_id", contact.getId());
						startActivityIfNeeded(intent, 0);
					} else {
						CLID dest = new CLID(null, number, "%DialPad");
						if (AndroidApp.instance().getCallManager().canMakeCall()) {
							// If calls are allowed, the PBX-call setting decides between asking
							// for the call type and placing a personal call directly.
							if (AndroidApp.instance().getSettings().isUsePBXCall()) {
								ConfirmListener.askMakeCallType(this, dest);
							} else if (!AndroidApp.instance().getSettings().isUsePBXCall()) {
								AndroidApp.instance().getCallManager().startMakingPersonalCall(dest);
							}
						} else {
							// The warning text differs depending on whether a data link exists
							// while logged on, or the device is offline or has no data link.
							if (AndroidApp.instance().device().isDataLinkExist() && !AndroidApp.instance().getLogonHelper().isOffline()) {
								ConfirmListener.showWarningDialog(this, R.string.cannot_make_call2);
							} else {
								ConfirmListener.showWarningDialog(this, R.string.cannot_make_call);
							}
						}
					}
				}
			}
		}
	}
	
	//=======================================================================	

	//生产菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The options menu has a single item, which returns to the home screen.
		MenuItem item = menu.add(0, MENU_HOME, 1, R.string.menu_main_view);
		item.setIcon(R.drawable.ic_home);
		item.setShortcut('1','h');
		return true;
	}

	//菜单点击事件
	@Override
	public boolean onMenuItemSelected(int featureId,MenuItem item){
		int itemId;

		itemId = item.getItemId();

		switch (itemId) {
		// Opens AltiClient with CLEAR_TOP and closes this screen; the case then falls into the
		// default break, and the superclass still receives the item.
		case MENU_HOME:
			Intent intent = new Intent();
			intent.setClass(this, AltiClient.class);				
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityIfNeeded(intent,0);
			
			finish();
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position is cached because the delete dialog's button handler has no menu info of
		// its own.
		contextMenuPosition = info.position;
		FavoriteCursor cur = (FavoriteCursor) getListView().getItemAtPosition(contextMenuPosition);
		Favorite fav = cur.getBean();

		if (fav != null) {
			menu.setHeaderTitle(fav.getName());
			menu.add(0, MENU_BUSINESS_CALL, 2, R.string.call_button_via_server);			
			// Direct (personal) calling is offered only for numbers the directory does not treat
			// as extensions.
			if (!MobileApp.instance().getDirectoryManager().isExtension(fav.getNumber())) {
				menu.add(0, MENU_PERSONAL_CALL, 3, R.string.call_button_direct);
			}
			menu.add(0, MENU_DELETE, 4, R.string.favority_menu_delete);
			// IM is offered only when the service provider setting is exactly "Lync" and the
			// favorite is an extension.
			if ("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())) {
				if (fav.isExtension()) {
					menu.add(0, MENU_SEND_IM, 5, R.string.dir_menu_sendim);
				}
			}
		}
	}
	/** Cached menu position from AdapterContextMenuInfo (valid whenever an item is longpressed). */
	private int contextMenuPosition;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		FavoriteCursor cur = (FavoriteCursor) getListView().getItemAtPosition(info.position);
		Favorite fav = cur.getBean();
		if (fav != null) {
			if (item.getItemId() == MENU_DELETE) {
				// Nothing is deleted here; the dialog's yes button deletes the row at
				// contextMenuPosition.
				showDialog(DELETE_CONFIRMATION_DIALOG);
			} else if (item.getItemId() == MENU_BUSINESS_CALL) {
				String number = fav.getNumber();
				// An empty or null number makes either call option do nothing.
				if (number != null && number.length() > 0) {
					startMakingCallViaServer(fav.getCLID(), false);
				}
			} else if (item.getItemId() == MENU_PERSONAL_CALL) {
				String number = fav.getNumber();
				if (number != null && number.length() > 0) {
					AndroidApp.instance().getCallManager().startMakingPersonalCall(fav.getCLID());
				}
			} else if (item.getItemId() == MENU_SEND_IM) {
				Intent intent = new Intent();   
				intent.setClass(this, ConversationView.class);				
				// ConversationView receives the favorite's address under the "_id" key.
				intent.putExtra("_id", fav.getAddress());
				startActivityIfNeeded(intent,0);
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DELETE_CONFIRMATION_DIALOG:
			// Android creates a managed dialog once and reuses it; because the row is read when
			// yes is clicked, the reused dialog still acts on the latest long-pressed item.
			dialog = createDeleteConfirmationDialog();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The activity is registered here and cleared in onPause, so it is registered only while
		// in the foreground.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
		// The list is reloaded on every resume, so changes made in other screens appear when the
		// user returns.
		fillData();
	}
	@Override
	protected void onPause() {
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		super.onPause();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	private Dialog createDeleteConfirmationDialog() {
		TextView label = new TextView(this);
		label.setText(R.string.fav_del_confirm);
		label.setTextAppearance(this, R.style.confirm_dialog_text);
		label.setPadding(5, 5, 5, 5);
		label.setSingleLine(false);
		Dialog dialog = new AlertDialog.Builder(this).setView(label)
		.setTitle(R.string.fav_del_title)
		.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row is fetched when yes is clicked; the entry is deleted by its id and the
				// list is then reloaded so the row disappears.
				FavoriteCursor cur = (FavoriteCursor) getListView().getItemAtPosition(contextMenuPosition);
				Favorite fav = cur.getBean();
				mFavMamager.delete(fav.getId());
				onDataChanged();
			}
		})
		.setNegativeButton(R.string.button_no, null)
		.create();
		return dialog;
	}
	
}
