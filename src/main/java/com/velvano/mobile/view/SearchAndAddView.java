package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.mobility.response.MatchUsersResponse;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.DataVerify;
import com.velvano.mobile.view.bean.NumberLabelUtil;
import com.velvano.mobile.view.cursor.SearchAndAddCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

// Activity for searching and adding users
public class SearchAndAddView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder, TextWatcher
{	
    // UI items
	private EditText searchText;
	private ImageButton searchButton;
	private ImageButton addButton;
	
	private NumberLabelUtil numLabelUtil;
	
	private int mOrientation;
    private View focusedView;
    
    // Map to store the users to be added
    private HashMap<String, CLID> mUsersMap;
    
    // Cursor to store the users received from a directory search
    private SearchAndAddCursor saaCursor;
    
	private ProgressDialog progressDialog;				// dialog for search ui
	private boolean cancelSearchFlag;					// flag to show that search was cancelled
	private List<CLID> searchList;						// list returned from search
	private int searchResult;							// result code from directory search
	private SimpleCursorAdapter mListAdapter;           // adapter for the list

    /**
     * The background is drawn only when the setting allows it. Resource 0 clears it.
     */
    private void setBackgroundResource(int id) {
    	View view = findViewById(android.R.id.content);
    	view.setBackgroundResource(AndroidApp.instance().getSettings().isShowBackground() ? id : 0 );
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_and_add);
        mTitle = getString(R.string.searchandadd_view_title);
		setBackgroundResource(R.drawable.bg_directory);
        
		// set the controls
		searchText = (EditText)findViewById(R.id.SearchAndAdd_Search_Box);
		searchText.addTextChangedListener(this);
		
		View searchClear = findViewById(R.id.SearchAndAdd_search_clear);
		searchClear.setOnClickListener(this);

		searchButton = (ImageButton)findViewById(R.id.SearchAndAdd_Search_Button);
        searchButton.setOnClickListener(this);
        
        addButton = (ImageButton)findViewById(R.id.SearchAndAdd_Add_Button);
        addButton.setOnClickListener(this);
        
        // disable the search and add buttons
		searchButton.setEnabled(false);
		addButton.setEnabled(false);
		
        setViewTitle();
        
        // create the cursor
        saaCursor = new SearchAndAddCursor(null);
        
		// create the map to contain users to be added to the extension
        mUsersMap = new HashMap<String, CLID>();
    	
    }
    
    private void refresh(){
    	try{
	        // The text view widget that will display those fields.
	        int[] to = new int[]{R.id.saa_display, R.id.saa_dept};
	        
	        // Now create a simple cursor adapter and set it to display.
			mListAdapter = new SimpleCursorAdapter(this, R.layout.search_and_add_item, saaCursor, SearchAndAddCursor.COLUMNS, to);
	        mListAdapter.setViewBinder(this);
			setListAdapter(mListAdapter);
    	}catch(Exception e){
    		Utils.e(e.getMessage(), e);
    	}
    }
	
	public boolean setViewValue(View view, Cursor cursor, int index) {
		try{
			SearchAndAddCursor cur = (SearchAndAddCursor)cursor;
			CLID mUsers = (CLID)cur.getBean();
			String display = mUsers.getDisplay();
			// Display holds name and department joined by a literal backslash-n, two characters,
			// so the department starts at i+2. "Ann Lee\nSales" gives "Ann Lee" and "Sales". With
			// no separator, the name is the whole text and the department is empty.
			int i = display.indexOf("\\n");
			
			switch(view.getId()){
				case R.id.saa_display:
			    	CheckBox nView = (CheckBox)view;
			    	// Checked state is recomputed from mUsersMap on every bind, keyed by address.
			    	// A reused row therefore shows the selection of the user it now holds.
			    	nView.setChecked(mUsersMap.containsKey(mUsers.getAddress()));
			    	nView.setOnClickListener(this);
			    	nView.setTag(mUsers);
					String name = display.substring(0,i!=-1?i:display.length());
		    		// Empty or whitespace-only names show the unknown label.
		    		if(name != null && TextUtils.isGraphic(name)){
		    			nView.setText(name);					
					}else {
						nView.setText(numLabelUtil.getUnknownLabel());
					}
					return true;
				case R.id.saa_dept:
					String dept = display.substring(i!=-1?i+2:display.length(), display.length());
					((TextView)view).setText(dept);
					return true;
			}
		}catch(Exception e){
    		Utils.e(e.getMessage(), e);			
		}
		return false;
	}

	// TextWatcher interface functions

	public void afterTextChanged(Editable arg0) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Search is enabled for any non-empty text that is not a valid email. An email address enables
	 * Add instead, for a federated add.
	 */
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// enable or disable the search and add buttons
		if(searchText.getText().length() > 0 && !DataVerify.isValidEmail(searchText.getText().toString())){
			searchButton.setEnabled(true);
		}else{
			searchButton.setEnabled(false);
		}
		
		// Add is also enabled whenever the last search returned at least one user.
		if(((searchList != null && searchList.size() > 0) || DataVerify.isValidEmail(searchText.getText().toString()))){
			addButton.setEnabled(true);
		}else{
			addButton.setEnabled(false);
		}
		
	}
	
	@Override
	protected void handleMyMessage(Message msg)
	{
		switch(msg.what)
		{
			// Posted by the search thread when a search finishes without being cancelled.
			case 13:
				// close the progress dialog
				if(progressDialog != null){
					progressDialog.dismiss();
					progressDialog = null;
				}

				// A null list means the search failed or timed out and gets an error alert. An
				// empty list only sets the empty-view text.
				if(searchList == null || searchList.size() == 0)
				{
					TextView tv = (TextView)getListView().getEmptyView();
					if(searchList == null){
						// if there was an error during search, display an error
						String str = getString(R.string.err_search_failed);
			    		displayAlert("Error", str, "OK");
					}
					else{
						// set the empty text view
						tv.setText(R.string.searchandadd_noresults);
					}
				}
				
				// Overflow only adds a warning; the partial results are still listed.
				if(searchResult == 206){
					String str = getString(R.string.err_search_overflow);
		    		displayAlert("Warning", str, "OK");
				}
					
				// create a new cursor with the results
				saaCursor = new SearchAndAddCursor(searchList);
				
				// refresh the view
				refresh();

				// clear the search text
				searchText.setText("");
			}
		}
	
	public void onClick(View v) {
		super.onClick(v);
		
		switch(v.getId())
		{
        case R.id.SearchAndAdd_search_clear:
        	// clear the contents in the search text
        	searchText.setText("");
        	break;

		case R.id.SearchAndAdd_Search_Button:
			// create a progress dialog and start the directory search in a thread
			cancelSearchFlag = false;
			String title = getString(R.string.searchandadd_searching);
			progressDialog = ProgressDialog.show(this, "", title, true, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// cancel the directory search
					cancelSearchFlag = true;
				}
			});

			// start the search thread
			Thread thread = new Thread("Searching Users"){
				public void run(){
					// Nothing is posted for a cancelled search.
					boolean res = search();
					if(res)
						MobileApp.instance().getMsgMonitor().sendMessage( 13,
								null, 0, 0 );
				}
			};
			thread.start();
			break;
			
		case R.id.SearchAndAdd_Add_Button:
			addUsers();
			break;
			
		case R.id.saa_display:
			CheckBox cb = (CheckBox)v;
			CLID mUser = (CLID)cb.getTag();
			
			// Users with an empty address are never selected. Because the map is keyed by address,
			// the same address is stored only once.
			if(mUser != null && mUser.getAddress().length() != 0)
			{
				if(cb.isChecked()){
					mUsersMap.put(mUser.getAddress(), mUser);
				}else{
					mUsersMap.remove(mUser.getAddress());
				}
			}
			break;
		}
	}

    @Override
    protected void onResume()
    {
        super.onResume();

        int newOrientation = MobileApp.instance().device().getScreenOrientation();
        if (mOrientation != newOrientation) {
        	// nothing is done on an orientation change
        }
        
        if (focusedView != null) {
        	focusedView.requestFocus();
        }

        // register your activity for messages
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);

        setViewTitle();
        
        // request focus on the search text
        searchText.requestFocus();
    }

    @Override
    protected void onPause()
    {
    	// While a search dialog is open, the activity stays registered so the completion message
    	// still reaches it.
    	if (progressDialog == null) {
    		AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
    	}
    	View v = getListView().findFocus();
    	focusedView = v;	// save the focused view 
       	super.onPause();
    }  
	
	@Override
	protected void onStop() {
		super.onStop();
		if (focusedView != null) {
			// refocus the focus view in the list						 
			focusedView.requestFocus();
		}			
	}	
	
	/**
	 * Returns false only when cancelled during the wait. Each wait is 1000 ms over up to 90 tries,
	 * so about 90 seconds before giving up.
	 */
	private boolean search()
	{
		boolean success = true;
		String filterText =  searchText.getText().toString();
		if (filterText != null && filterText.length() != 0) {
			int responseId = AndroidApp.instance().getDirectoryManager().SearchUsersAsync(filterText);
			if (responseId < 0) {
				success = true;
			}
			else
			{
				MatchUsersResponse response = null;
				for (int i = 0; i < 90; i++)
				{
					// Wait for at most 1 second for response from server
					response = (MatchUsersResponse)AndroidApp.instance().processor().waitForResponse(responseId, 1000);
					if (cancelSearchFlag) return false;	// cancelled so return
					
					if (response != null) {
						break;	// got a valid response
					}
				}
				
				if (response != null){
					searchResult = response.getResponseCode();
					searchList = response.getList();
				}else{
					// A timeout is stored as -1 with a null list, which the completion handler
					// reports as a failed search.
					searchResult = -1;
					searchList = null;
				}
				
				if(searchList != null)
				{
					// look for the currently logged in and remove the logged in extension
					String loggedInUser = AndroidApp.instance().getSettings().getLoginID();
					int i = 0;
					
					// After a removal, i is not advanced because the next element has shifted into
					// slot i. The logged-in user (case-insensitive) and users that already have an
					// extension are dropped.
					while(i < searchList.size())
					{
						if(loggedInUser
								.equalsIgnoreCase(searchList.get(i).getUserId().toString()))
						{
							searchList.remove(i);
							continue;
						}else{
							// search for existing extension.
							if(AndroidApp.instance().getDirectoryManager()
								.getExtension(searchList.get(i).getUserId().toString()) != null)
							{
								searchList.remove(i);
								continue;
							}
						}
						
						i++;	// increment
					}
				}
			}
		}
		
		return success;		
	}
	
	private void addUsers()
	{
		ListAdapter adapter = getListView().getAdapter();
		// Selected users take precedence. Only with no selection or an empty list is the typed
		// text tried as a federated address.
		if (adapter != null && adapter.getCount() > 0
			&& mUsersMap.size() > 0)
		{			
			Vector<CLID> userList = new Vector<CLID>(mUsersMap.size());
			userList.addAll(mUsersMap.values());
			// The selection is emptied before the request, whatever its result.
			mUsersMap.clear();
			
			int responseId = AndroidApp.instance().getDirectoryManager().AddUsers(userList);
			// 0 means the request was accepted and the view closes. Any other value shows an error
			// and keeps the view open.
			if(responseId == 0)
			{
				Toast.makeText(this, R.string.searchandadd_add_info, Toast.LENGTH_SHORT).show();
			}
			else
			{
				String str = getString(R.string.err_add_failed);
				displayAlert("Error", str, "OK");
				return;
			}
			
			// close the view
			finish();
			
		}else
		if(DataVerify.isValidEmail(searchText.getText().toString())){
			addFederatedUser(searchText.getText().toString());
		}
	}
	
	private void addFederatedUser(String address){
		Vector<CLID> userList = new Vector<CLID>(1);
		userList.add(new CLID(searchText.getText().toString(), "sip:"+searchText.getText().toString(),""));
		int responseId = AndroidApp.instance().getDirectoryManager().AddUsers(userList);
		if(responseId == 0)
		{
			Toast.makeText(this, R.string.searchandadd_add_info, Toast.LENGTH_SHORT).show();
			// close the view
			finish();
		}
		else
		{
			String str = getString(R.string.err_add_failed);
			displayAlert("Error", str, "OK");
		}
		
	}
    
    private void displayAlert(String title, String message, String button)
    {         
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.show();
    }

}
