/*
 * List screen for choosing extensions to forward a voicemail to. onCreate reads the voicemail id
 * and file name from the intent. onResume rebuilds the list from the directory's extensions,
 * filtered by the service provider. setViewValue draws each row as a checkbox whose state comes
 * from mExtMap. onClick keeps mExtMap in step as boxes are toggled. The Forward menu item sends
 * the selection to the voice mail manager and closes the screen.
 */
package com.velvano.mobile.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.view.bean.NumberLabelUtil;
import com.velvano.mobile.view.cursor.DirectorySearchCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class VoiceMailFwView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder {

	private static final int MENU_ID_FORWARD = Menu.FIRST;
	private static final int MENU_ID_CANCEL = Menu.FIRST + 1;
	
	private int mVmId;
	private String mVmFileName;
	
	/**
	 * Selected extensions keyed by number, so two entries with the same number count as one. It
	 * outlives each fillData rebuild, so checks come back when the screen resumes.
	 */
	private HashMap<String, Extension> mExtMap;
	private SimpleCursorAdapter adapter;
	private NumberLabelUtil numLabelUtil;
	
	private void setBackgroundResource(int resid) {
		
		// When the background setting is off, resource 0 clears the background.
		boolean showBackground = AndroidApp.instance().getSettings().isShowBackground();
		findViewById(android.R.id.content).setBackgroundResource(showBackground ? resid : 0);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.vm_fw);
		
		mTitle = getString(R.string.vm_fwd_view_title);
		setBackgroundResource(R.drawable.bg_voicemail);
				
		numLabelUtil = new NumberLabelUtil(this);
		mExtMap = new HashMap<String, Extension>();
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, mVmId stays 0 and mVmFileName stays null.
		if (bundle != null) {
			mVmId = bundle.getInt("_id");
			mVmFileName = bundle.getString("vmFileName");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Marks this screen as the current one while it is in the foreground. onPause clears it
		// again before calling super.
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
		
		setViewTitle();
		
		fillData();
	}
	
	@Override
	protected void onPause() {
		
		AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
		
		super.onPause();
	}
	
	public void fillData() {
		
		Vector directories = MobileApp.instance().getDirectoryManager().getExtensions(false);
		List<NumberInfo> filteredDirectories = MobileApp.instance().serviceProvider().filterForwardTargets(directories);
		DirectorySearchCursor c = new DirectorySearchCursor(filteredDirectories);
		
		adapter = new SimpleCursorAdapter(this, R.layout.vm_fw_item, c, 
				new String[]{ "Name", "Address"}, new int[]{R.id.name, R.id.number});
		adapter.setViewBinder(this);
		
		setListAdapter(adapter);
	}
	
	
	/**
	 * Returning true tells SimpleCursorAdapter the row view is bound here. Returning false, as for
	 * an extension missing its name or number, lets the adapter apply its default binding for that
	 * column.
	 */
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		
		DirectorySearchCursor tc = (DirectorySearchCursor)cursor;
		Extension ext = (Extension)tc.getBean();
		boolean r = false;
		
		if (ext == null || ext.getName() == null || ext.getNumber() == null) {
			return r;
		}
		
		switch(view.getId()) {
		case R.id.name:
			CheckBox cb = (CheckBox)view;
			// Row views are recycled, so the check state is reset from mExtMap on every bind and
			// is not left from an earlier row.
			cb.setChecked(mExtMap.containsKey(ext.getNumber()));
			cb.setOnClickListener(this);
			
			String name = ext.getName();
			
			cb.setText(name);
			// The tag carries the extension to onClick, which reads it back to update mExtMap.
			cb.setTag(ext);
			r = true;
			break;

		case R.id.number:
			TextView tv = (TextView)view;
			tv.setText(numLabelUtil.getNumberLabel(ext.getNumber(), ext.getNumberType(), ext.getType()));
			r = true;
			break;
		}
		
		return r;
	}
	
	/* (non-Javadoc)
	 * @see com.velvano.mobile.view.ATGNListActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		if (view instanceof CheckBox) {
			CheckBox cb = (CheckBox)view;
			Extension ext = (Extension)cb.getTag();
			// An extension with an empty number is never added to the selection.
			if (ext == null || ext.getNumber().length() == 0) return;
			
			if (cb.isChecked()) {
				mExtMap.put(ext.getNumber(), ext);
			}
			else {
				mExtMap.remove(ext.getNumber());
			}
		}
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared. This lets Forward's enabled state follow
		// the current selection and logon state: enabled only when at least one extension is
		// checked and the user is not offline.
		menu.clear();
		
		MenuItem m0 = menu.add(Menu.NONE, MENU_ID_FORWARD, Menu.FIRST, getString(R.string.vm_fwd_forward));
		m0.setShortcut('1', 'o');
		m0.setEnabled(!mExtMap.isEmpty() && !MobileApp.instance().getLogonHelper().isOffline());

		MenuItem m1 = menu.add(Menu.NONE, MENU_ID_CANCEL, Menu.FIRST + 1, R.string.vm_fwd_cancle);
		m1.setShortcut('2', 'b');

		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_FORWARD: // 转发
			onForward();
			break;
		case MENU_ID_CANCEL:
			 this.finish();
			break;
		}

		// Both handled items still fall through to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * 转发
	 */
	private void onForward() {
		
		if (mExtMap.size() > 0) {
			
			Vector<Extension> extList = new Vector<Extension>(mExtMap.size());
			
			// The selection is copied into a new Vector and the map is cleared before the forward
			// call, so that call gets its own list. With nothing selected, the screen just
			// finishes without forwarding.
			extList.addAll(mExtMap.values());
			mExtMap.clear();
			
			MobileApp.instance().getVoiceMailManager().forwardVoiceMail(mVmId, mVmFileName, extList);
			Toast.makeText(this, R.string.vm_fwd_info, Toast.LENGTH_SHORT)
				.show();
		}
		
		finish();
	}
}
