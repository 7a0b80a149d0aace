/*
 * Shows the call history as a list whose rows carry a direction icon, a name with a repeat count,
 * and a second line. Each row is matched first against directory extensions by address, then
 * against contacts by display number. The list reloads on each resume and whenever message 19
 * arrives. When the history manager reports stale data, a download is started on a background
 * thread. Tapping a row either hands the number to an active transfer or conference, opens the
 * matching extension or contact, or dials it. A long press opens a menu to call through the server
 * or directly, add a favorite, or send an IM.
 */
package com.velvano.mobile.view;

import android.app.NotificationManager;
import android.content.Context;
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
import com.velvano.mobile.model.bean.CallHistory;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.manager.ADirectoryManager;
import com.velvano.mobile.model.manager.FavoriteManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.ConfirmListener;
import com.velvano.mobile.view.bean.NumberLabelUtil;
import com.velvano.mobile.view.cursor.HistoryCursor;

import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class HistoryView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {
    private SimpleCursorAdapter adapter;
    private FootBarView footBar;
    private NumberLabelUtil numLabelUtil;
    private Intent extensionIntent = new Intent();
    private Intent contactIntent = new Intent();
    /**
     * These constants serve as both the item ids and the ordering of the context menu entries.
     */
    private static final int MENU_BUSINESS_CALL = Menu.FIRST;
    private static final int MENU_PERSONAL_CALL = Menu.FIRST + 1;
    private static final int MENU_ADD_FAVORITES = Menu.FIRST + 2;
    private static final int MENU_SEND_IM = Menu.FIRST + 5;
    /**
     * Created on the first fillData and then cleared and refilled on each reload, so the same list
     * object backs every new HistoryCursor.
     */
    private List<CallHistory> callList;
    @Override
    protected void handleMyMessage(Message msg) {
        // 19: call history event
        if (msg.what == 19) {
            this.onCallHistoryEvent();
        }
    }
    private void setBackgroundResource(int resid) {
		// The background drawable is applied only when the settings enable backgrounds; passing 0
		// removes it.
		findViewById(android.R.id.content).setBackgroundResource(AndroidApp.instance().getSettings().isShowBackground() ? resid : 0);
    }    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.call_history);
        setBackgroundResource(R.drawable.bg_history);
        mTitle = getString(R.string.CDR_view_title);
        setViewTitle();
        numLabelUtil = new NumberLabelUtil(this);
        extensionIntent.setClass(this, ExtensionView.class);
        contactIntent.setClass(this, ContactView.class);
        getListView().setLongClickable(true);
       // Long-clicks must be enabled and the list registered before onCreateContextMenu fires on a
       // long press.
       registerForContextMenu(getListView());
        footBar = new FootBarView(getApplicationContext(), 1, this);
        footBar.initResource();
        TextView title = (TextView)findViewById(R.id.title_info);
        // setWidth takes pixels, so the title is fixed at 200 pixels wide.
        title.setWidth(200);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
		// Any pending IM notification is cleared whenever the history screen comes to the front.
		removeIMNotification();
        fillData();
        // Local history is shown first, and the download runs afterwards on a separate thread so
        // onResume does not wait for the network.
        if(MobileApp.instance().getHistoryManager().isOutDate()) {
            Thread thread = new Thread("DOWNLOAD_CALLHISTORY") {
                @Override
                public void run() {
                    MobileApp.instance().getHistoryManager().updateCallHistory();
                }
            };
            thread.start();
        }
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

    private void fillData() {
        if(callList==null) callList = new LinkedList<CallHistory>();
        // Histories are collected into a temporary Vector and then copied into callList, replacing
        // its previous contents.
        Vector<CallHistory> list = new Vector<CallHistory>();
        MobileApp.instance().getHistoryManager().getHistories(list);
        callList.clear();
        callList.addAll(list);
        list.clear();
        // Each reload creates a new cursor and adapter instead of updating the existing ones.
        HistoryCursor cursor = new HistoryCursor(callList);
        adapter = new SimpleCursorAdapter(this, R.layout.call_history_item,
                cursor,HistoryCursor.COLUMNS,
                new int[]{R.id.history_direction, R.id.history_name, R.id.history_number,
                R.id.history_date, R.id.history_time});
        adapter.setViewBinder(this);
        setListAdapter(adapter);
    }

    public void onCallHistoryEvent() {
        fillData();
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean updated = false;
        HistoryCursor cur = (HistoryCursor)cursor;
        CallHistory history = cur.getBean();
        // Row matching tries the extension directory by address first. If that fails, it formats
        // the CLID for display and looks that string up among contacts. info can still be null, in
        // which case the history's own name is used below.
        NumberInfo info = MobileApp.instance().getDirectoryManager().getExtensionByAddress(history.getNumber());
        if(info==null){
            String number = MobileApp.instance().serviceProvider().getAddressDisplay(history.getCLID(),0);
            info = AndroidApp.instance().getDirectoryManager().getContactByNumber(number);
        }
        switch(view.getId()){
            case R.id.history_direction:
                ImageView imageView = (ImageView) view;
                //update call type icon here
                if (history.getCallDirection() == 8)//missed call
                    imageView.setImageResource(R.drawable.icon_missed_call);
                else if (history.getCallDirection() == 2)//incoming call
                    imageView.setImageResource(R.drawable.icon_incoming);
                else//outgoing call
                    imageView.setImageResource(R.drawable.icon_outgoing);
                updated = true;
                break;
            case R.id.history_name://update caller's name here
                TextView nameView = (TextView) view;
                String name = history.getName();
                if(info!=null) name = info.getName();
                // A null or non-graphic name, such as one of only spaces, is replaced by the
                // number label. When calls repeat, the count is appended; for example a name
                // "Sales" with a count of 3 shows "Sales(3)".
                if(name == null || !TextUtils.isGraphic(name))
                    name = numLabelUtil.getNumberLabel(history.getNumber(),
                            history.getNumberType(), history.getExtType());
                if (history.getCallCount()>1)
                    nameView.setText(name+"("+history.getCallCount()+")");
                else
                    nameView.setText(name);
                updated = true;
                break;
            case R.id.history_number://update call's CLID here:digital or alphabet
                String hName = history.getName();
                if(info!=null) hName = info.getName();
                // When there is no usable name, the second line is empty, because the name row
                // already shows the number label. A matched extension shows its memo, or nothing
                // when the memo is empty. Any other entry shows the formatted CLID.
                if(hName == null || !TextUtils.isGraphic(hName)){
                    ((TextView) view).setText("");
                }else{
                    if(info!=null && info.isExtension()){
                        if(info.getMemo() == null || info.getMemo().length()<=0)
                            ((TextView) view).setText("");
                        else
                            ((TextView) view).setText(info.getMemo());
                    }else{
                        String number = MobileApp.instance().serviceProvider().getAddressDisplay(history.getCLID(),0);
                        ((TextView) view).setText(number);
                    }
                }
                updated = true;
                break;
        }
        // The date and time views return false, so the adapter binds them from the cursor columns
        // directly.
        return updated;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The item at a position is the adapter's cursor moved to that row, so getBean reads the
        // tapped entry.
        HistoryCursor cur = (HistoryCursor)getListView().getItemAtPosition(position);
        CallHistory call = cur.getBean();
        if (call!=null) {
            // During a transfer or conference, the tap only supplies the destination line,
            // announces the number, and closes the screen.
            if (AndroidApp.instance().getCallManager().isTransferring() ||
                    AndroidApp.instance().getCallManager().isConferring())
            {
                AndroidApp.instance().getCallManager().setDestLine(call.getCLID());
                AndroidApp.instance().getMsgMonitor().sendNumberReadyEvent(call.getCLID().toString());
                finish();
            }
            else {
                // Outside a transfer or conference, an extension match opens the user view and a
                // contact match opens ContactView. Otherwise a call to the display number is
                // started.
                Extension ext = AndroidApp.instance().getDirectoryManager().getExtensionByNumber(call.getNumber());
                if(ext!=null){
                    AndroidApp.instance().startUserView(ext);
                }else {
                    String number = MobileApp.instance().serviceProvider().getAddressDisplay(call.getCLID(),0);
                    Contact contact = AndroidApp.instance().getDirectoryManager().getContactByNumber(number);
                    if(contact!=null){
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(HistoryView.this, ContactView.class);
                        intent.putExtra("_id", contact.getId());
                        startActivityIfNeeded(intent, 0);
                    }else {
                        // The CLID has no name, only the display number.
                        CLID dest = new CLID(null, number, "%DialPad");
                        if (AndroidApp.instance().getCallManager().canMakeCall()) {
                            // With PBX calling enabled, the user is asked which call type to use.
                            // Otherwise a personal call starts directly.
                            if(AndroidApp.instance().getSettings().isUsePBXCall()){
                                ConfirmListener.askMakeCallType(HistoryView.this, dest);
                            }else if(!AndroidApp.instance().getSettings().isUsePBXCall()){
                                AndroidApp.instance().getCallManager().startMakingPersonalCall(dest);
                            }
                        } else {
                            // When a call cannot be made, the warning depends on state: an
                            // existing data link while not offline shows cannot_make_call2, and
                            // any other case shows cannot_make_call.
                            if (AndroidApp.instance().device().isDataLinkExist() &&
                                    !AndroidApp.instance().getLogonHelper().isOffline())
                            {
                                ConfirmListener.showWarningDialog(HistoryView.this, R.string.cannot_make_call2);
                            } else {
                                ConfirmListener.showWarningDialog(HistoryView.this, R.string.cannot_make_call);
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns false when the formatted number already exists among favorites as either an
     * extension or a contact.
     */
    private boolean canAddToFavorites(CallHistory call) {
        FavoriteManager fm = MobileApp.instance().getFavoriteManager();
        String number = MobileApp.instance().serviceProvider().getAddressDisplay(call.getCLID(),0);
        return !(fm.existExtension(number) || fm.existContact(number));
    }
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v,
                                    ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(contextMenu, v, info);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
        HistoryCursor cur = (HistoryCursor)getListView().getItemAtPosition(menuInfo.position);
        CallHistory call = cur.getBean();
        if (call!=null) {
            contextMenu.setHeaderTitle(call.getName());
            contextMenu.add(0, MENU_BUSINESS_CALL, MENU_BUSINESS_CALL,R.string.call_button_via_server);
            // The direct-call item is offered only when the address is not a directory extension.
            if(!MobileApp.instance().getDirectoryManager().isExtension(call.getAddress())){
                contextMenu.add(0, MENU_PERSONAL_CALL, MENU_PERSONAL_CALL,R.string.call_button_direct);
            }
            MenuItem item1 = contextMenu.add(0, MENU_ADD_FAVORITES, MENU_ADD_FAVORITES,R.string.CDR_menu_add_favorite);
            // The favorites item is always added, but it is disabled when the number is already a
            // favorite.
            item1.setEnabled(canAddToFavorites(call));
            // Send IM appears only when the configured provider is exactly "Lync" and the address
            // is an extension.
            if("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())&&
                MobileApp.instance().getDirectoryManager().isExtension(call.getAddress())){
                contextMenu.add(0, MENU_SEND_IM, MENU_SEND_IM, R.string.dir_menu_sendim);
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        HistoryCursor cur = (HistoryCursor)getListView().getItemAtPosition(menuInfo.position);
        CallHistory history = cur.getBean();
        if (history!=null) {
            if (item.getItemId() == MENU_ADD_FAVORITES){
                // The app moves to the favorites screen only when the add succeeded.
                if(addToFavorites(history.getCLID())) {
                    goToFavoritesView();
                }
            } else if (item.getItemId() == MENU_BUSINESS_CALL){
                String number = history.getNumber();
                // Both call items do nothing when the history number is null or empty.
                if (number!=null&&number.length()>0)
                {
                    startMakingCallViaServer(history.getCLID(), false);
                }
            } else if (item.getItemId() == MENU_PERSONAL_CALL){
                String number = history.getNumber();
                if (number!=null&&number.length()>0)
                {
                    AndroidApp.instance().getCallManager().startMakingPersonalCall(history.getCLID());
                }
            }else if(item.getItemId() == MENU_SEND_IM){
                Intent intent = new Intent();
                intent.setClass(HistoryView.this, ConversationView.class);
                // The history address is passed as the "_id" extra to ConversationView.
                intent.putExtra("_id", history.getAddress());
                startActivityIfNeeded(intent, 0);
            }
        }
        // The superclass result is returned whether or not an item was handled here.
        return super.onContextItemSelected(item);
    }
    /**
     * Returns false for a null CLID. Otherwise an extension found by address is added as an
     * extension favorite. Failing that, a contact found by the display number is added with its
     * id, number type, first name and number. Failing both, the bare display number is added with
     * the CLID's display text. The result is whatever the favorite manager reports.
     */
    private boolean addToFavorites(CLID clid) {
        if(clid == null) return false;
        boolean result = false;
        FavoriteManager fm = MobileApp.instance().getFavoriteManager();
        ADirectoryManager dm = MobileApp.instance().getDirectoryManager();
        Extension ext = dm.getExtensionByAddress(clid.getAddress());
        if(ext!=null){
            result = fm.addExtension(ext);
        }else{
            String number = MobileApp.instance().serviceProvider().getAddressDisplay(clid,0);
            Contact contact = dm.getContactByNumber(number);
            if(contact!=null){
                result = fm.addContact(contact.getId(), contact.getNumberType(),
                        contact.getFirstName(), contact.getNumber());
            }else{
                result=fm.addContact(number, clid.getDisplay());
            }
        }
        return result;
    }

	private void goToFavoritesView() {
		Intent intent = new Intent();
		intent.setClass(HistoryView.this, FavoritesView.class);
		startActivityIfNeeded(intent, 0);
	}
    public void  removeIMNotification(){
		NotificationManager mgr = (NotificationManager) AndroidApp.instance().context().getSystemService(Context.NOTIFICATION_SERVICE);
		// 4: IM notification id
		mgr.cancel(4);
	}

}
