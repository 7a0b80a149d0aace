/*
 * Lists the directory extensions that the service provider accepts as forward targets, lets the
 * user narrow them with a search box, and saves the tapped entry as the call-forward target in the
 * user's routing configuration before closing. The forward mode comes in as the "forwardMode"
 * extra in onCreate and is written into the routing together with the chosen address. fillData
 * builds a new cursor and adapter on each resume. Typing pushes the search text into that same
 * cursor and asks the adapter to redraw. The activity is its own view binder, so the name and
 * number cells of each row go through setViewValue.
 */
package com.velvano.mobile.view;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.mobility.bean.LyncUserConfiguration;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.NumberLabelUtil;
import com.velvano.mobile.view.cursor.DirectoryCursor;
import com.velvano.mobile.view.cursor.DirectorySearchCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ForwardCallView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder, TextWatcher{
    private SimpleCursorAdapter adapter;
    private EditText searchText;
    private NumberLabelUtil numLabelUtil;
    private HashMap<String, Extension> mExtMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_callforward);
        mTitle = getString(R.string.usersetting_forwardto);
        mExtMap = new HashMap<String, Extension>();
        numLabelUtil = new NumberLabelUtil(this);
        searchText = (EditText) findViewById(R.id.directory_search);
        // Registering the activity as the watcher means each edit of the search box reaches
        // onTextChanged and so search().
        searchText.addTextChangedListener(this);
        View searchClear = findViewById(R.id.directory_search_clear);
        searchClear.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // With no extras, forwardMode stays null, and that null is what onListItemClick later
        // passes to setMode.
        if(bundle!=null) forwardMode = bundle.getString("forwardMode");
    }
    private String forwardMode;

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // The cast relies on the adapter's cursor being the DirectorySearchCursor built in
        // fillData or refresh. Returning false for a missing bean, name or number lets
        // SimpleCursorAdapter bind that column itself. Only the name and number views return true;
        // any other view id also falls back to default binding.
        DirectorySearchCursor tc = (DirectorySearchCursor)cursor;
        Extension ext = (Extension)tc.getBean();
        if(ext==null || ext.getName()==null || ext.getNumber()==null) return false;
        boolean updated = false;
        switch (view.getId()) {
            case R.id.name:
                TextView nameView = (TextView) view;
                nameView.setText(ext.getName());
                updated = true;
                break;
            case R.id.number:
                TextView tv = (TextView) view;
                // The label is built from the number together with its number type and the
                // extension type, not from the raw "Address" column.
                tv.setText(numLabelUtil.getNumberLabel(ext.getNumber(), ext.getNumberType(), ext.getType()));
                updated = true;
                break;
        }
        return updated;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message monitor targets this activity only while it is in the foreground; onPause
        // clears it again.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
        setViewTitle();
        // The target list is rebuilt on every resume, so it reflects directory changes made while
        // the screen was hidden.
        fillData();
    }

    @Override
    protected void onPause() {
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        super.onPause();
    }

    public void fillData() {
        Vector list = MobileApp.instance().getDirectoryManager().getExtensions(false);
        List<NumberInfo> targets = MobileApp.instance().serviceProvider().filterForwardTargets(list);
        DirectorySearchCursor cursor = new DirectorySearchCursor(targets);
        // The "Name" and "Address" columns map to the name and number views, but setViewValue
        // supplies the text for both.
        adapter = new SimpleCursorAdapter(this, R.layout.setting_callforward_item, cursor,
                new String[]{"Name", "Address"},
                new int[]{R.id.name, R.id.number});
        adapter.setViewBinder(this);
        setListAdapter(adapter);
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        DirectorySearchCursor cursor = (DirectorySearchCursor)adapter.getCursor();
        // The list position equals the cursor row, so moving the cursor first makes getBean return
        // the tapped entry.
        cursor.moveToPosition(position);
        NumberInfo dir = cursor.getBean();
        String addr = dir.getUID();
        LyncUserConfiguration mUserConfiguration = (LyncUserConfiguration)MobileApp.instance().getConfigurationManager().getExtConfig();
        LyncUserConfiguration.Routing _routing = mUserConfiguration.getRouting();
        // The same UID is stored as both the last contact and the forward target. The type is
        // fixed to "Contacts", the routing is written back with setRouting, and finish returns to
        // the caller.
        _routing.setLastContact(addr);
        _routing.setFwdTarget(addr);
        _routing.setMode(forwardMode);
        _routing.setFwdType("Contacts");
        mUserConfiguration.setRouting(_routing);
        finish();
    }
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        search();
    }

    private void search() {
        String filterText = searchText.getText().toString();
        // The filter is applied in place to the existing cursor; refresh then only has to notify
        // the adapter.
        DirectorySearchCursor cursor = (DirectorySearchCursor)adapter.getCursor();
        cursor.updateFilterText(filterText);
        refresh();
    }

    private void refresh() {
        // After onResume the adapter already exists, so the normal path is a redraw. The else
        // branch builds an adapter with the directory item layout and DirectoryCursor columns.
        // Exceptions in either branch are logged and not rethrown.
        if (adapter != null) {
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                Utils.e(e.getMessage(), e);
            }
        } else {
            try {
                Vector list = MobileApp.instance().getDirectoryManager().getExtensions(false);
                List<NumberInfo> targets = MobileApp.instance().serviceProvider().filterForwardTargets(list);
                DirectorySearchCursor cursor = new DirectorySearchCursor(targets);
                adapter = new SimpleCursorAdapter(this, R.layout.directory_item, cursor,
                        DirectoryCursor.COLUMNS, new int[]{R.id.dir_memo, R.id.dir_name, R.id.dir_Activity});
                adapter.setViewBinder(this);
                setListAdapter(adapter);
            } catch (Exception e) {
                Utils.e(e.getMessage(), e);
            }
        }
    }
}
