/*
 * Shows a searchable phone directory, letting the user switch between all entries, contacts,
 * extensions or a named filter group, and open, call, favourite or message an entry. Each mode
 * loads a list of NumberInfo beans into a DirectorySearchCursor, and every search, mode change or
 * line-info message pushes the search box text into that cursor and refreshes one lazily created
 * SimpleCursorAdapter. The current mode and filter group name are static, so they carry over to
 * later instances of this activity in the same process. When started with the "composeIM" extra
 * set to "1", it becomes an extension picker that opens a conversation and finishes.
 */
package com.velvano.mobile.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.lync.R;
import com.velvano.mobile.model.bean.CallEvent;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.manager.ADirFilterManager;
import com.velvano.mobile.model.manager.ADirectoryManager;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.model.manager.IFilter;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.serviceprovider.IServiceProvider;
import com.velvano.mobile.view.bean.NumberLabelUtil;
import com.velvano.mobile.view.cursor.DirectoryCursor;
import com.velvano.mobile.view.cursor.DirectorySearchCursor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class DirectoryView extends ATGNListActivity implements SimpleCursorAdapter.ViewBinder, TextWatcher
{
    /**
     * Options-menu IDs. MENU_ID_ALL through MENU_ID_FILTERGROUP double as the values of dirMode,
     * so a selected menu item ID can be passed straight to setDirectoryCursor.
     */
    private static final int MENU_ID_ALL = Menu.FIRST;
    private static final int MENU_ID_CONTACTS = Menu.FIRST + 1;
    private static final int MENU_ID_EXTENSIONS = Menu.FIRST + 2;
    private static final int MENU_ID_FILTERGROUP = Menu.FIRST + 3;
    private static final int MENU_ID_ADDCONTACTS = Menu.FIRST + 4;
    
    /**
     * Name of the chosen filter group. It is static so that a fresh instance resuming in
     * MENU_ID_FILTERGROUP mode can rebuild the same list through getFilterGroupList.
     */
    private static String filterGroupName = null;
    
    /**
     * Context-menu IDs. They continue after the options-menu IDs so onMenuItemSelected can tell
     * them apart and hand them to the superclass, instead of treating them as a mode change.
     */
    private static final int MENU_BUSINESS_CALL = Menu.FIRST + 5;
    private static final int MENU_PERSONAL_CALL = Menu.FIRST + 6;
    private static final int MENU_ADD_FAV = Menu.FIRST + 7;
    private static final int MENU_SEND_IM = Menu.FIRST + 8;

    private FootBarView footBar;
    private SimpleCursorAdapter mListAdapter;
    private DirectorySearchCursor directoryCursor;
    private EditText searchText;
    /**
     * Orientation last applied by resetOrientation, compared in onResume to catch a rotation that
     * happened while paused.
     */
    private int mOrientation;
    /**
     * Focus owner inside the list, saved in onPause and handed focus again in onResume and onStop.
     */
    private View focusedView;
    private NumberLabelUtil numLabelUtil;
    private int contextMenuPosition;
    /**
     * Current directory mode, one of the MENU_ID_ALL to MENU_ID_FILTERGROUP values. Being static,
     * it survives the activity being recreated.
     */
    private static int dirMode = MENU_ID_ALL;
    
    private BookMarkListener mIndexListener;
    private boolean isForComposeIM = false;
	private int lastDirMode = dirMode;
	
    protected Button mIMButton;
	protected Button mPresenceButton;
    /**
     * A resid of 0 clears the content background when the setting turns backgrounds off.
     */
    private void setBackgroundResource(int resid) {
        findViewById(android.R.id.content).setBackgroundResource(
	        AndroidApp.instance().getSettings().isShowBackground() ? resid : 0);
    }  
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Must run before setContentView, because the compose-IM flag picks the layout and also
        // forces dirMode to extensions.
        checkIMComposeFlag();
        
    	if(isForComposeIM){
    		setContentView(R.layout.directory_im);
    		mTitle = getString(R.string.im_user_selection_view_title);
    		
            mIMButton = (Button)findViewById(R.id.title_im_button);
            mPresenceButton = (Button)findViewById(R.id.title_presence_button);
            mIMButton.setVisibility(View.GONE);
            mPresenceButton.setVisibility(View.GONE);
    	}else{
    		setContentView(R.layout.directory);
    		footBar = new FootBarView(getApplicationContext(), 2, this);
    		footBar.initResource();
    		
    		setBackgroundResource(R.drawable.bg_directory);
    		mTitle =getString(R.string.dir_view_title);
    	}
        numLabelUtil = new NumberLabelUtil(this);
        
        mIndexListener = new BookMarkListener(this);
        searchText = (EditText) findViewById(R.id.directory_search);
        searchText.addTextChangedListener(this);

        View searchClear = findViewById(R.id.directory_search_clear);
        searchClear.setOnClickListener(this);

        // Starts with no list; onResume fills it through setDirectoryCursor before anything is
        // shown.
        directoryCursor = new DirectorySearchCursor(null);

        mOrientation = MobileApp.instance().device().getScreenOrientation();
        
        registerForContextMenu(getListView());
        
        // The quick-index bar is filled with one letter view per letter; see createBookMark.
        initBookMarks();
    }

    
    private void checkIMComposeFlag(){
    	String flag = getIntent().getStringExtra("composeIM");
        if(flag != null){
    		System.out.println("composeIM ="  );
        	// Only the exact value "1" turns on compose-IM mode; any other value, or a missing
        	// extra, leaves it off.
        	if(flag.equals("1")){
        		isForComposeIM = true;
        		// Keeps the mode in use before it is forced to extensions for picking an IM
        		// recipient.
        		lastDirMode = dirMode;
        		dirMode = MENU_ID_EXTENSIONS;
        		return;
        	}
        }
    	isForComposeIM = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (mOrientation != MobileApp.instance().device().getScreenOrientation()) {
            resetOrientation(MobileApp.instance().device().getScreenOrientation());
        }
        setViewTitle();
        // The list is reloaded from the directory manager on each resume, so changes made in other
        // screens show up when returning here.
        setDirectoryCursor(dirMode);
        if (focusedView != null) {
            focusedView.requestFocus();
        }
        // Registers this activity as the receiver for the message monitor while it is in the
        // foreground; onPause clears it again.
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        AndroidApp.instance().getMsgMonitor().setCurrentActivity(null);
        focusedView = getListView().findFocus();
        super.onPause();
    }

    @Override
    protected void onStop() {
    	super.onStop();
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }

    /**
     * Loads the list for the given mode into the cursor, stores the mode in dirMode and sets the
     * inherited filter view's visibility, then re-applies the current search text. The filter view
     * is hidden for the all-entries mode and for extensions in compose-IM mode. Any unknown mode
     * falls back to MENU_ID_ALL.
     */
    private void setDirectoryCursor(int mode) {
        ADirectoryManager dm = MobileApp.instance().getDirectoryManager();
        java.util.List<NumberInfo> list;
        switch (mode) {
        	case MENU_ID_CONTACTS:
        		dirMode = MENU_ID_CONTACTS;
                list = dm.getContacts();
    	        mFilterView.setVisibility(View.VISIBLE);
                break;
            case MENU_ID_EXTENSIONS:
                dirMode = MENU_ID_EXTENSIONS;
                list = dm.getExtensions(true);
            	if(isForComposeIM){
    	        	mFilterView.setVisibility(View.GONE);
                }else{
                	mFilterView.setVisibility(View.VISIBLE);
                }
                break;
            case MENU_ID_FILTERGROUP:
            	dirMode = MENU_ID_FILTERGROUP;
            	// With no group name, dirMode is already switched but the method returns before
            	// touching the cursor, so the earlier list stays on screen.
            	if (filterGroupName==null || filterGroupName.length()==0) {
            		return;
            	}
                list = getFilterGroupList(filterGroupName);
                if (list!=null) {
                	mFilterView.setVisibility(View.VISIBLE);
                }
                else {
                	return;
                }
                break;
            default:
                dirMode = MENU_ID_ALL;
                list = dm.getDirectorys();
    	        mFilterView.setVisibility(View.GONE);
                break;
        }
        
        directoryCursor.setDirectoryList(list);
        search();
    }

    /**
     * Creates the adapter on first use, mapping DirectoryCursor.COLUMNS in order onto the memo,
     * name and activity views. Later calls only notify it that the cursor contents changed. Any
     * exception is logged and does not reach the caller.
     */
    private void refresh() {
        if (mListAdapter != null) {
        	try {
        		mListAdapter.notifyDataSetChanged();
        	}
        	catch (Exception e) {
        		Utils.e(e.getMessage(), e);
        	}
        } else {
            try {
            	mListAdapter = new SimpleCursorAdapter(this, R.layout.directory_item, directoryCursor,
            			DirectoryCursor.COLUMNS, new int[] {R.id.dir_memo, R.id.dir_name, R.id.dir_Activity});
            	mListAdapter.setViewBinder(this);
                setListAdapter(mListAdapter);
            } catch (Exception e) {
            	Utils.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Binds each row from the cursor's current bean. Returning true for the three known view IDs
     * stops SimpleCursorAdapter from binding them itself; any other view, or any exception,
     * returns false and leaves the default binding in place.
     */
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
    	try {
    		DirectorySearchCursor cur = (DirectorySearchCursor)cursor;
    		NumberInfo dir = cur.getBean();
    		String label;

    		switch (view.getId()) {
	    		case R.id.dir_name:
	    			TextView nView = (TextView) view;
	    			String name = dir.getName();
	    			// A name that is null or has no visible characters, for example "   ", is
	    			// shown as the unknown label.
	    			if ((name != null) && TextUtils.isGraphic(name)) {
	    				nView.setText(name);
	    			}
	    			else {
	    				nView.setText(numLabelUtil.getUnknownLabel());
	    			}
	    			return true;
	    		case R.id.dir_memo:
	                // Extensions show their memo, or nothing if it is empty. Other entries show a
	                // label built from the number and its number type.
	                if (dir.isExtension()) {
	                    if (dir.getMemo()!=null && dir.getMemo().length()>0) {
	                        label = dir.getMemo();
	                    }
	                    else {
	                        label = "";
	                    }
	                }
	                else {
	                    label = numLabelUtil.getNumberLabel(dir.getNumber(), dir.getNumberType(), 0);
	                }
	                ((TextView) view).setText(label);
	                return true;
	    		case R.id.dir_Activity:
	                // The activity column is never shown in this list.
	                view.setVisibility(View.GONE);
					return true;
    		}
    	}
    	catch (Exception e) {
    		Utils.e(e.getMessage(), e);
    	}
        return false;
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Moves the shared cursor to the clicked row so getBean returns that row's entry.
        directoryCursor.moveToPosition(position);
        NumberInfo directory = directoryCursor.getBean();
        Utils.i("directory: " + directory.getName());

        ICallManager callManager = AndroidApp.instance().getCallManager();

        // During a transfer or conference, a click picks the target instead of opening details.
        // The entry's CLID becomes the destination line, a number-ready event carries it as a
        // string, and the activity closes.
        if (!callManager.isTransferring() && !callManager.isConferring()) {
            if (directory.isExtension()) {
	        	// In compose-IM mode a click opens a conversation keyed by the extension's address
	        	// and closes the picker. Otherwise it opens the user view.
	        	if(!isForComposeIM) AndroidApp.instance().startUserView(directory);
	        	else{
	        		Intent intent = new Intent();
	                intent.setClass(this, ConversationView.class);
	                intent.putExtra("_id",directory.getAddress());
	                startActivityIfNeeded(intent,0);
	        		
	        		isForComposeIM = false; 
	        		finish();
	        	}
            }
            else {
                // Non-extension entries open the contact view by their id.
                Intent intent = new Intent();
                intent.setClass(this, ContactView.class);
                intent.putExtra("_id",directory.getId());
                startActivityIfNeeded(intent,0);
            }
        } else {
            callManager.setDestLine(directory.getCLID());
            AndroidApp.instance().getMsgMonitor().sendNumberReadyEvent(directory.getCLID().toString());
            finish();
        }
     }

	public void onClick(View v) {
    	super.onClick(v);

        switch (v.getId()) {
            case R.id.directory_search_clear:
                // Emptying the box fires onTextChanged, which re-runs the search with no filter.
                searchText.setText("");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resetOrientation(newConfig.orientation);
    }

    /**
     * Only portrait and landscape values are stored; any other orientation value leaves
     * mOrientation unchanged. In landscape the search box also takes focus. The filter is
     * re-applied only if the box holds text.
     */
    private void resetOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mOrientation = orientation;
            String filterText = searchText.getText().toString();
            if (filterText != null && filterText.length() > 0) {
                search();
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mOrientation = orientation;
            searchText.requestFocus();
            String filterText = searchText.getText().toString();
            if (filterText != null && filterText.length() > 0) {
                search();
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable editable) {
    }

    /**
     * Every edit of the search box, whether typed or set by code, re-filters the list at once.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        search();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Typing letters or digits while the list has focus feeds the search box
        if (!searchText.isFocused()) {
            // While focus is elsewhere, a digit or letter key is appended to the box in lower
            // case. For example, pressing the B key with "jo" in the box gives "job", and the
            // caret moves to the end. setText then triggers the search.
            if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
                    (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)) {
                KeyCharacterMap.KeyData keyData = new KeyCharacterMap.KeyData();
                if (event.getKeyData(keyData)) {
                    searchText.requestFocus();
                    char key = Character.toLowerCase(keyData.displayLabel);
                    String filterText = searchText.getText().toString() + key;
                    searchText.setText(filterText);
                    searchText.setSelection(filterText.length());
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                String filterText = searchText.getText().toString();
                if (filterText.length() > 0) {
                    searchText.requestFocus();
                    searchText.setText(filterText.substring(0, filterText.length() - 1));
                    searchText.setSelection(filterText.length() - 1);
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    private void search() {
        String filterText = searchText.getText().toString();
        // The cursor applies the filter to the list it already holds; refresh then redraws the
        // rows.
        directoryCursor.updateFilterText(filterText);
        refresh();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
    	// The mode menu is built only outside compose-IM mode and only when the service provider
    	// has a filter manager. Otherwise the menu stays empty, though true is still returned.
    	if(!isForComposeIM && AndroidApp.instance().serviceProvider().getFilterManager() != null){
            IServiceProvider provider = AndroidApp.instance().serviceProvider();
            ADirFilterManager filterManager = provider.getFilterManager();
            
            MenuItem item;
            // Filter manager indices 0 to 3 supply the name, icon and shortcuts for the all,
            // contacts, extensions and filter-group items, in that order.
            item = menu.add(0, MENU_ID_ALL, 1, filterManager.getFilterMenuName(0));
            item.setIcon(filterManager.getFilterIconRes(0));
            item.setShortcut(
            		filterManager.getShortCutNumericChar(0),
            		filterManager.getShortCutAlphaChar(0));
            item = menu.add(0, MENU_ID_CONTACTS, 2, filterManager.getFilterMenuName(1));
            item.setIcon(filterManager.getFilterIconRes(1));
            item.setShortcut(
            		filterManager.getShortCutNumericChar(1),
            		filterManager.getShortCutAlphaChar(1));
            
            item = menu.add(0, MENU_ID_EXTENSIONS, 3, filterManager.getFilterMenuName(2));
            item.setIcon(filterManager.getFilterIconRes(2));
            item.setShortcut(
            		filterManager.getShortCutNumericChar(2),
            		filterManager.getShortCutAlphaChar(2));
            item = menu.add(0, MENU_ID_FILTERGROUP, 4, filterManager.getFilterMenuName(3));
            item.setIcon(filterManager.getFilterIconRes(3));
            item.setShortcut(
            		filterManager.getShortCutNumericChar(3),
            		filterManager.getShortCutAlphaChar(3));
            
            // The add-contacts item is offered only when the transport reports support for command
            // 33.
            if (AndroidApp.instance().transport().hasCommand(33)) {
                item = menu.add(0, MENU_ID_ADDCONTACTS, 5, R.string.dir_menu_addcontacts);
                item.setIcon(R.drawable.ic_addcontacts);
                item.setShortcut('5', 's');
            }
    	}
        return true;
    }

    @SuppressWarnings("unchecked")
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	// Add-contacts opens the search-and-add screen and returns false without changing the
    	// directory mode.
    	if (item.getItemId() == MENU_ID_ADDCONTACTS) {
        	Intent intent = new Intent(getApplicationContext(), SearchAndAddView.class);
        	startActivityIfNeeded(intent,0);
    		return false;
    	}else if (item.getItemId() == MENU_ID_FILTERGROUP) {
        	IServiceProvider provider = AndroidApp.instance().serviceProvider();
        	// Filter groups come from filter manager index 3, the same source getFilterGroupList
        	// searches by name. An empty list shows a notice instead of a picker. If the list is
        	// null, the code falls through to the mode switch below, which rebuilds the list from
        	// the stored group name.
        	Vector itemList = provider.getFilterManager().getMenuFilterItems(3);
        	if (itemList!=null) {
        		if (itemList.size()==0) {
        			showNoFilterDialog();
        			return false;
        		}
            
        		CharSequence[] items = new CharSequence[itemList.size()];
        		int i=0;
        		for (Enumeration e = itemList.elements(); e.hasMoreElements();) {
        			IFilter filter = (IFilter)e.nextElement();
        			items[i++] = filter.getName();
        		}
            
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		builder.setTitle(getString(R.string.dir_menu_filtergroup_popup_title));
        		builder.setItems(items, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        			// Picking a group stores both the mode and the group name in the static
        			// fields, so a later resume rebuilds the same list through getFilterGroupList.
        			ADirectoryManager dm = MobileApp.instance().getDirectoryManager();
        			dirMode = MENU_ID_FILTERGROUP;
        			filterGroupName = items[which].toString();
        			List<NumberInfo> list = dm.applyFilter((IFilter)itemList.get(which));
        			directoryCursor.setDirectoryList(list);
        			search();
        			mFilterView.setVisibility(View.VISIBLE);
        		}
        		});
        		AlertDialog alert = builder.create();
        		alert.show();
        		return false;
        	}    		
    	} else if (item.getItemId() == MENU_BUSINESS_CALL || item.getItemId() == MENU_PERSONAL_CALL|| 
        		   item.getItemId() == MENU_ADD_FAV || item.getItemId() ==  MENU_SEND_IM) {
    		// Context-menu commands also pass through this callback and go straight to the
    		// superclass, so they are never read as a directory mode.
    		return super.onMenuItemSelected(featureId, item);
        }
    	
        // Choosing the mode already in use does not reload the list.
        if (dirMode != item.getItemId()) {
            setDirectoryCursor(item.getItemId());
        }

        return super.onMenuItemSelected(featureId, item);
    }

	/**
	 * Finds the filter group by name among the index-3 filter items and returns the directory
	 * filtered by it. If several groups share the name, the last one wins, because the loop does
	 * not stop at a match. An empty list comes back when the name is empty, there are no items or
	 * nothing matches.
	 */
	private java.util.List<NumberInfo> getFilterGroupList(String filterItem) {
		java.util.List<NumberInfo> list = new ArrayList<NumberInfo>();
		if (filterItem!=null && filterItem.length()>0) {
			IServiceProvider provider = AndroidApp.instance().serviceProvider();
			ADirFilterManager filterManager = provider.getFilterManager();
			ADirectoryManager dm = MobileApp.instance().getDirectoryManager();
			Vector itemList = filterManager.getMenuFilterItems(3);
			if (itemList!=null && itemList.size()>0) {
				IFilter filter = null;
				for (Enumeration e = itemList.elements(); e.hasMoreElements();) {
					IFilter f = (IFilter)e.nextElement();
					if (filterItem.equals(f.getName())) {
						filter = f;
					}
				}
				if (filter!=null) {
					list = dm.applyFilter(filter);
				}
			}
		}
		return list;
	}

	@Override
	protected void handleMyMessage(Message msg) {
		// Message codes 3 and 6 are handled; any other code is ignored.
		switch (msg.what) {
			case 3:            		// msg.obj = CallEvent
				CallEvent event = (CallEvent)(msg.obj);
				onCallEvent(event);
				break;
			case 6:          		// msg.arg1 = lineInfoType
				onLineInfoChg(msg.arg1, msg.arg2);
				break;
		}
	}

    public void onCallEvent(CallEvent event) {
    }

    /**
     * Line-info types 1 and 2 reload the list for the current mode, which also re-runs the search.
     * All other types only re-apply the current filter to the list already held.
     */
    public void onLineInfoChg(int lineInfoType, int extra) {
        if (lineInfoType == 2 
            || lineInfoType == 1) {
            setDirectoryCursor(dirMode);
        }
        search();
    }

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo info) 
	{
		ICallManager callManager = AndroidApp.instance().getCallManager();		
		super.onCreateContextMenu(contextMenu, v, info);
		// The item at the long-pressed position is the adapter's cursor, moved to that row, so
		// getBean returns that row's entry.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		contextMenuPosition = menuInfo.position;
		
		DirectorySearchCursor cur = (DirectorySearchCursor) this.getListView()
				.getItemAtPosition(contextMenuPosition);
		NumberInfo dir = cur.getBean();
		if (dir != null) {
			contextMenu.setHeaderTitle(dir.getName());
			// A call via the server is always offered. A direct call is offered only for numbers
			// the directory manager does not know as extensions. Add-to-favourites appears only if
			// the number is not already a favourite.
			contextMenu.add(0, MENU_BUSINESS_CALL, 6, R.string.call_button_via_server);
			if (!MobileApp.instance().getDirectoryManager().isExtension(dir.getNumber())){
				contextMenu.add(0, MENU_PERSONAL_CALL, 7, R.string.call_button_direct);
			}
			if (!callManager.app().getFavoriteManager().existNumber(dir.getNumber())){
				contextMenu.add(0, MENU_ADD_FAV, 8, R.string.dir_menu_addfavorite);
			}
			// Sending an IM is offered only for extensions, and only when the configured service
			// provider name equals the literal checked here.
			if ("Lync".equals(MobileApp.instance().getSettings().getServiceProvider())
					&& dir.isExtension()) {
				contextMenu.add(0, MENU_SEND_IM, 9, R.string.dir_menu_sendim);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position is read again from the chosen item's own menu info instead of relying on
		// the value stored when the menu was built.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		contextMenuPosition = menuInfo.position;
        
		DirectorySearchCursor cur = (DirectorySearchCursor)this.getListView().getItemAtPosition(contextMenuPosition);
		NumberInfo dir = cur.getBean();
		if (dir == null) {
			return super.onContextItemSelected(item);
		}
		
	    // The favourite is added as the directory manager's extension for the entry's UID. The
	    // favourites screen then opens and this one closes.
	    if (item.getItemId() == MENU_ADD_FAV) {
	    	Extension extension = MobileApp.instance().getDirectoryManager().getExtension(dir.getUID());
	        MobileApp.instance().getFavoriteManager().addExtension(extension);
	    	Intent intent = new Intent();
	        intent.setClass(this, FavoritesView.class);
	        startActivityIfNeeded(intent,0);
	        finish();
	    } else  if (item.getItemId() == MENU_BUSINESS_CALL) {
	    	String number = dir.getNumber();
	    	// Both call actions do nothing when the entry has no number.
	    	if (number!=null && number.length()>0) {
	    		startMakingCallViaServer(dir.getCLID(), false);
	    	}
	    } else if (item.getItemId() == MENU_PERSONAL_CALL) {
	    	String number = dir.getNumber();
	    	if (number!=null && number.length()>0) {
	    		AndroidApp.instance().getCallManager().startMakingPersonalCall(dir.getCLID());
	    	}
	    }
	    else if (item.getItemId() == MENU_SEND_IM) {
	    	Intent intent = new Intent();
	        intent.setClass(this, ConversationView.class);
	        intent.putExtra("_id",dir.getAddress());
	        startActivityIfNeeded(intent,0);
	    }
	    // The superclass result is returned for every action, including those handled above.
	    return super.onContextItemSelected(item);
	}
	
	/**
	 * Shows the no-groups notice as a multi-line padded label with a single OK button that just
	 * closes it.
	 */
	private void showNoFilterDialog(){
		TextView label = new TextView(this);
		label.setText(R.string.dir_menu_filtergroup_popup_nogroup);
		label.setTextAppearance(this, R.style.confirm_dialog_text);
		label.setPadding(5, 5, 5, 5);
		label.setSingleLine(false);
		
		new AlertDialog.Builder(this)
			.setView(label)
			.setTitle(R.string.app_name)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
	}
	
	/**
	 * Forwards quick-index clicks to OnClickBookMark on the owning view; null views are ignored.
	 */
	private class BookMarkListener implements View.OnClickListener
	{
		DirectoryView mParentView;
		public   BookMarkListener(DirectoryView view)
		{
			mParentView = view;
		}
		public void onClick(View v) 
		{
			if(v !=null)
			{
				mParentView.OnClickBookMark(v);
			}
		}
	}

	/**
	 * Adds one quick-index entry for each letter from A to Z, 26 in all, in alphabetical order.
	 */
	private void initBookMarks()
	{
		for( char index = 'A';index<='Z';index++)
		{
			createBookMark(index);
		}
	}

     private void createBookMark(char index) 
     {
         // Character.getNumericValue maps 'A' to 10 through 'Z' to 35, so 'C' gets the id
         // dir_quick_index_base + 12 and each letter gets its own offset.
         int id = R.id.dir_quick_index_base+Character.getNumericValue(index);
         TextView mark = new TextView(this);
         mark.setId(id);
         mark.setText(String.valueOf(index));
         mark.setHeight(40);
         mark.setWidth(12);
         mark.setGravity(Gravity.CENTER);
         mark.setTextAppearance(this,R.style.book_mark_text);
         mark.setClickable(true);
         mark.setOnClickListener(mIndexListener);
         ((ViewGroup) findViewById(R.id.dir_quick_index)).addView(mark);
     }
     /**
      * Jumps the list to the first entry the cursor finds for the bookmark's letter. A negative
      * result means no match, and the selection stays where it was.
      */
     public void OnClickBookMark(View v)
     {
         TextView view = (TextView)v;
         CharSequence text = view.getText();
         if(text.length()>0)
         {
        	 int position = directoryCursor.findFirst(text.charAt(0));
        	 if(position>=0){
        		 this.getListView().setSelection(position);
        	 }
         }
     }
 
}
