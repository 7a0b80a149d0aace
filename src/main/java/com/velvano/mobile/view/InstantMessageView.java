/*
 * Shows the instant-message conversation groups held by IMManager as a list, binding each group's
 * name, date and memo through a SimpleCursorAdapter over an InstanceMessageCursor. Each resume
 * calls fillData, which reloads the groups and installs a fresh adapter. A handler message with
 * what 26 calls onDataChanged, which refreshes the same list in place, requeries the cursor and
 * notifies the adapter. The cursor, both refresh paths and the tip text all share mIMGroupList.
 * The activity registers itself with the message monitor only between onResume and onPause, and
 * long-pressing a row offers delete or a call via the server.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.InstantMessageGroup;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.IMManager;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.cursor.InstanceMessageCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InstantMessageView extends ATGNListActivity implements
        SimpleCursorAdapter.ViewBinder {
    /**
     * Created once by the first fillData and reused afterwards; it reads the same mIMGroupList
     * object, so refreshes must change that list's contents rather than replace the field.
     */
    private InstanceMessageCursor mIMGroupCursor;
    private SimpleCursorAdapter mAdapter;
    private List<InstantMessageGroup> mIMGroupList;
    private IMManager mIMManager;
    private TextView mTipView;

    private static final int MENU_DELETE = Menu.FIRST;
    private static final int MENU_IM_COMPOSE = Menu.FIRST + 1;
    private static final int MENU_IM_AUTOANSWER = Menu.FIRST + 2;

    /**
     * Only what 26 triggers a refresh; every other message is ignored.
     */
    protected void handleMyMessage(Message msg) {
        switch (msg.what) {
        case 26:
            onDataChanged();
            break;
        default:
            break;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // create menu
        menu.add(0, MENU_IM_COMPOSE, 2, R.string.im_compose).setIcon(
                R.drawable.compose_bubble_n);
        menu.add(0, MENU_IM_AUTOANSWER, 3, R.string.im_autoanswer_enabler)
                .setIcon(R.drawable.autoanswer_n);
        return true;
    }

    /**
     * Actions start the activity but fall through to the superclass, so its own handling still
     * runs for these items.
     */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {

        if (item.getItemId() == MENU_IM_COMPOSE) {
            Intent intent = new Intent(this, DirectoryView.class);
            intent.putExtra("composeIM", "1");
            startActivityIfNeeded(intent, 0);

        } else if (item.getItemId() == MENU_IM_AUTOANSWER) {
            Intent showIMSettingScreen = new Intent(this, IMSettingView.class);
            startActivity(showIMSettingScreen);
        }

        return super.onMenuItemSelected(featureId, item);
    }

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.instant_message);

        setBackgroundResource(R.drawable.bg_instant_message);
        mTitle = getString(R.string.instant_message_view_title);
        setViewTitle();
        getListView().setLongClickable(true);
        registerForContextMenu(getListView());
        mTipView = (TextView) findViewById(R.id.warn_info_text);
    }

    /**
     * Passes 0 when the settings turn backgrounds off, which clears any background on the content
     * view.
     */
    private void setBackgroundResource(int resid) {
        ((View) findViewById(android.R.id.content))
                .setBackgroundResource(AndroidApp.instance().getSettings()
                        .isShowBackground() ? resid : 0);
    }

    protected boolean hideIMButton() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);

        // The auto-answer indicator is hidden while auto-answer is on and shown while it is off,
        // rechecked on every resume.
        if (MobileApp.instance().getIMManager().getIMAutoAnswerFlag()) {
            mIMAutoAnswerView.setVisibility(View.GONE);
        } else {
            mIMAutoAnswerView.setVisibility(View.VISIBLE);
        }

        fillData();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the monitor stops targeting this activity once it leaves
        // the foreground.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        super.onPause();
    }

    private void fillData() {
        try {
            if (mIMManager == null) {
                mIMManager = MobileApp.instance().getIMManager();
            }

            if (mIMGroupList == null) {
                mIMGroupList = new ArrayList<InstantMessageGroup>();
            }

            // getIMList fills the passed vector; its contents are copied into mIMGroupList so the
            // cursor's list object stays the same.
            Vector<InstantMessageGroup> list = new Vector<InstantMessageGroup>();
            mIMManager.getIMList(list);

            mIMGroupList.clear();
            mIMGroupList.addAll(list);
            list.clear();

            if (mIMGroupCursor == null) {
                mIMGroupCursor = new InstanceMessageCursor(mIMGroupList);
            }

            // A new adapter is built on every call, while the cursor created above is kept.
            mAdapter = new SimpleCursorAdapter(this,
                    R.layout.instant_message_item, mIMGroupCursor,
                    InstanceMessageCursor.COLUMNS, new int[] { R.id.im_name,
                            R.id.im_date, R.id.im_memo });
            mAdapter.setViewBinder(this);
            setListAdapter(mAdapter);
            mIMGroupCursor.setCurrentLocation(0);
        } catch (Exception e) {
            Utils.e("InstantMessageView:", e);
        }

        // Runs even if loading threw, so the empty-list tip reflects whatever mIMGroupList now
        // holds.
        if (mIMGroupList.size() <= 0) {
            mTipView.setText(getString(R.string.instant_message_tip));
        } else {
            mTipView.setText("");
        }
    }

    private void onDataChanged() {
        try {
            // Does nothing until fillData has created both the cursor and the adapter, so an early
            // message has no effect.
            if (mIMGroupCursor != null && mAdapter != null) {
                Vector<InstantMessageGroup> list = new Vector<InstantMessageGroup>();
                mIMManager.getIMList(list);

                mIMGroupList.clear();
                mIMGroupList.addAll(list);
                list.clear();
                mIMGroupCursor.setList(mIMGroupList);

                mIMGroupCursor.requery();
                // Passes the cursor its own current location back after requery, so the position
                // is kept across the refresh rather than reset to 0 as in fillData.
                mIMGroupCursor.setCurrentLocation(mIMGroupCursor
                        .getCurrentLocation());
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.e("InstantMessageView.onDataChanged Exception:", e);
        }
        if (mIMGroupList.size() <= 0) {
            mTipView.setText(getString(R.string.instant_message_tip));
        } else {
            mTipView.setText("");
        }
    }

    /**
     * Returning true tells the adapter this view was filled here; false, for a missing bean or an
     * unknown view id, leaves default binding to the adapter.
     */
    public boolean setViewValue(android.view.View view, Cursor cursor,
            int columnIndex) {
        InstanceMessageCursor cur = (InstanceMessageCursor) cursor;
        InstantMessageGroup message = cur.getBean();
        if (message == null) {
            return false;
        }

        // Looked up once per call and applied to all three columns, so a group with unread
        // messages shows its whole row in bold.
        boolean hasNewIM = mIMManager.getHasNewIM(message.getAddress());

        switch (view.getId()) {
        case R.id.im_name:
            TextView name = (TextView) view;
            Extension ext = MobileApp.instance().getDirectoryManager()
                    .getExtensionByAddress(message.getAddress());
            // Uses the directory name when an extension matches the address; otherwise shows the
            // address without its first four characters.
            name.setText(ext != null ? ext.getName() : message.getAddress()
                    .substring(4));
            if (hasNewIM) {
                name.setTypeface(null, Typeface.BOLD);
            } else {
                // Setting NORMAL explicitly matters because list rows are reused, and a recycled
                // row could otherwise stay bold.
                name.setTypeface(null, Typeface.NORMAL);
            }
            return true;
        case R.id.im_date:
            TextView time = (TextView) view;
            time.setText(message.getTimeString());
            if (hasNewIM) {
                time.setTypeface(null, Typeface.BOLD);
            } else {
                time.setTypeface(null, Typeface.NORMAL);
            }
            return true;
        case R.id.im_memo:
            TextView memo = (TextView) view;
            memo.setText(message.getMemo());
            if (hasNewIM) {
                memo.setTypeface(null, Typeface.BOLD);
            } else {
                memo.setTypeface(null, Typeface.NORMAL);
            }
            return true;
        }
        return false;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The bean is read from whatever row the cursor points at, so the cursor must be moved to
        // the tapped position first.
        mIMGroupCursor.moveToPosition(position);
        NumberInfo imGroup = mIMGroupCursor.getBean();
        Intent intent = new Intent();
        intent.setClass(this, ConversationView.class);
        // The conversation screen receives the group's address under the "_id" key.
        intent.putExtra("_id", imGroup.getAddress());

        startActivityIfNeeded(intent, 0);
    }

    public void onCreateContextMenu(ContextMenu contextMenu, View v,
            ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(contextMenu, v, info);

        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
        // get the selected cursor
        InstanceMessageCursor cur = (InstanceMessageCursor) getListView()
                .getItemAtPosition(menuInfo.position);
        InstantMessageGroup message = cur.getBean();
        if (message == null) {
            return;
        }

        String title;
        Extension ext = MobileApp.instance().getDirectoryManager()
                .getExtensionByAddress(message.getAddress());
        // Same naming rule as the name column in setViewValue, so the menu header matches the row
        // text.
        title = ext != null ? ext.getName() : message.getAddress().substring(4);

        contextMenu.setHeaderTitle(title);

        contextMenu.add(0, MENU_DELETE, 1, R.string.dir_menu_remove);
        // The literal item id 2 marks the call-via-server entry, and onContextItemSelected checks
        // for that same value.
        contextMenu.add(0, 2, 2,
                R.string.call_button_via_server);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The pressed row is looked up again from the menu info, because the shared cursor may
        // have moved since the menu was built.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // get the selected cursor
        InstanceMessageCursor cur = (InstanceMessageCursor) getListView()
                .getItemAtPosition(menuInfo.position);

        InstantMessageGroup message = cur.getBean();
        if (message == null) {
            return super.onContextItemSelected(item);
        }

        if (item.getItemId() == MENU_DELETE) {
            deleteIMGroup(message);
        } else if (item.getItemId() == 2) {
            // Only the address is filled into the caller ID; the other two fields are null and
            // empty.
            CLID clid = new CLID(null, message.getAddress(), "");

            startMakingCallViaServer(clid, false);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The dialog cannot be cancelled by back or outside touch, so the user has to choose Yes or
     * No.
     */
    private void deleteIMGroup(final InstantMessageGroup message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.im_delete_confirm).setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mIMManager.removeIMGroup(message.getAddress());
                        // Refreshes right after removal, so the list and the empty tip update
                        // without waiting for a handler message.
                        onDataChanged();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
