/*
 * Keeps the client's directory in memory: server extensions live in systemList and are indexed by
 * UID in uidToContact and by address in addrToContact, while device contacts live in nativeList.
 * mSortedDirectory is a merged, sorted view of both lists that is rebuilt by resetDirectorys. Each
 * server operation gets a command from app().transport() by numeric id, sends it through
 * app().processor(), and usually blocks on waitForResponse with a timeout. updateExtensionList
 * reconciles the returned list with systemList. The three extension collections are changed
 * together so that lookups by UID or address match the list.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.CLID;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.mobility.command.AddToDirectoryCommand;
import com.velvano.mobile.persistent.mobility.command.GetPresenceCommand;
import com.velvano.mobile.persistent.mobility.command.MatchUsersCommand;
import com.velvano.mobile.persistent.mobility.command.RemoveDirectoryCommand;
import com.velvano.mobile.persistent.mobility.response.AddToDirectoryResponse;
import com.velvano.mobile.persistent.mobility.response.GetPresenceResponse;
import com.velvano.mobile.persistent.mobility.response.MatchUsersResponse;
import com.velvano.mobile.persistent.mobility.response.RemoveDirectoryResponse;
import com.velvano.mobile.persistent.net.bean.command.GetExtListCommand;
import com.velvano.mobile.persistent.net.bean.response.ExtensionListResponse;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.util.Collections;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ADirectoryManager implements IDirectoryManager, IDBManager 
{
	MobileApp _app = null;

	protected MobileApp app(){ 	return _app; }

	protected Vector nativeList;
	protected Vector systemList;
	/**
	 * Values are Extension objects keyed by UID string; addrToContact holds the same objects keyed
	 * by address.
	 */
	protected Hashtable uidToContact;
	protected Hashtable addrToContact;
	/**
	 * Sent with each extension-list request and replaced by any cookie the response carries;
	 * setCookie keeps it only in this field.
	 */
	protected String cookie;
	/**
	 * Filled only by resetDirectorys; addExtension does not add to it, but removeExtension(String)
	 * does remove from it.
	 */
	protected Vector mSortedDirectory;
	
	public ADirectoryManager(MobileApp app) 
	{
		_app = app;
		nativeList = new Vector();
		systemList = new Vector();
		uidToContact = new Hashtable();
		addrToContact = new Hashtable();
		mSortedDirectory = new Vector();
	}

	public Vector getDirectorys(){
		return mSortedDirectory;
	}
	
	/**
	 * Copies system entries, then native entries, then sorts the result, so anything added to
	 * either list later needs another call to show up here.
	 */
	public void resetDirectorys(){
		mSortedDirectory.removeAllElements();
		for(Enumeration e = systemList.elements(); e.hasMoreElements();){
			mSortedDirectory.addElement(e.nextElement());
		}
		for(Enumeration e = nativeList.elements(); e.hasMoreElements();){
			mSortedDirectory.addElement(e.nextElement());
		}
		Collections.sort(mSortedDirectory);
	}
	
	/**
	 * Uses command 2 and waits up to 30 seconds. Returned extensions with unknown addresses are
	 * added, and stored extensions missing from the reply are removed. Example: the stored set is
	 * 101 and 102 and the reply has 102 and 103, so 103 is added and 101 removed. A known
	 * extension keeps its stored object, and the returned copy is dropped.
	 */
	public void updateExtensionList(int extListType )
	{
		//Setup the command
		GetExtListCommand command = (GetExtListCommand) app().transport().newCommand(2);
		if ( command != null )
		{
			//Pass any necessary parameters
			command.setExtListType( extListType );
			command.setCookie(this.cookie);

			//Send the command
			int responseId = app().processor().send(command);

			//Receive and handle the response
			ExtensionListResponse response = (ExtensionListResponse) app().processor().waitForResponse(responseId , 30000L);
			if ( response != null )
			{
				//Update cookie
				String cke = response.getCookie();
				if ( cke != null )
				{
					this.setCookie(cke,true);
				}
				//Check results
				Vector extList = response.getList();
				if ( extList != null )
				{
					// Works on a snapshot so that crossing entries off does not change systemList
					// while it is being scanned; whatever is left afterwards was absent from the
					// reply.
					Vector removed = new Vector(systemList.size());
					for (int m = 0 ; m < systemList.size() ; m++)
					{
						removed.addElement(systemList.elementAt(m));
					}
					//Process the response
					for ( int i = 0 ; i < extList.size() ; i++ )
					{
						Extension ext = (Extension) extList.elementAt(i);
						if ( !addrToContact.containsKey(ext.getAddress()) )
						{
							addExtension(ext);
						}else{
							Extension ext1 = (Extension) addrToContact.get(ext.getAddress());
							removed.removeElement(ext1);
						}
					}
					for (int k = 0 ; k < removed.size() ; k++)
					{
						// Removal goes by UID, which also clears both maps and the merged view.
						removeExtension(((Extension)removed.elementAt(k)).getUID());
					}
					
					//sort the system list
					Collections.sort(this.systemList);
					//complete updating
					Utils.i("Finished update "+this.systemList.size()+" extensions.");
				}
			}
		}
	}

	/**
	 * Does not check for an existing address; updateExtensionList checks before calling.
	 */
	public void addExtension(Extension ext)
	{
		//add info to the different lists and maps
		this.systemList.addElement(ext);
		this.uidToContact.put(ext.getUID(),ext);
		this.addrToContact.put(ext.getAddress(),ext);
		if (app().getFilterManager() != null) app().getFilterManager().onAddNewSystemUser(ext);
	}

	public void updateExtension(Extension ext)
	{
		//FIX ME: update required???
	}

	@Override
	public void removeExtension(int pad ){
		// The pad is turned into its decimal string to form the UID key, so 42 looks up "42".
		String uid = Integer.toString(pad);
		removeExtension(uid);
	}
	
	/**
	 * Does nothing when the UID is unknown.
	 */
	public void removeExtension(String uid) {
		//check to see if the entry exists
		if (this.uidToContact.containsKey(uid)) {
			Extension ext = (Extension) this.uidToContact.get(uid);
			if(ext != null) {
				this.addrToContact.remove(ext.getAddress());
				this.uidToContact.remove(uid);
				this.systemList.removeElement(ext);
				this.mSortedDirectory.removeElement(ext);
			}
		}
	}

	/**
	 * Type 0 keeps only type-7 extensions, type 1 drops only type-7 extensions, type 2 clears
	 * everything, and any other value changes nothing. mSortedDirectory is left as it is, so
	 * resetDirectorys is needed to refresh the merged view.
	 */
	public void cleanExtensions(int extListType) {
		Utils.i("Clear Extensions for " + extListType);
		
		if (!this.systemList.isEmpty()) {
			switch (extListType) {
			case 0:
				// keep only extensions of type 7
				for (int i = 0; i < this.systemList.size(); ) {
					Extension ext = (Extension) this.systemList.elementAt(i);
					if (ext.getType() != 7) {						
						this.addrToContact.remove(ext.getAddress());
						this.uidToContact.remove(ext.getUID());
						this.systemList.removeElementAt(i);
						continue;
					}
					i++;
				}
				break;
			case 1:
				// remove only extensions of type 7
				for (int i = 0; i < this.systemList.size(); ) {
					Extension ext = (Extension)this.systemList.elementAt(i);
					if(ext.getType() == 7) {
						this.addrToContact.remove(ext.getAddress());
						this.uidToContact.remove(ext.getUID());
						this.systemList.removeElementAt(i);
						continue;
					}
					i++;
				}
				break;
			case 2:
				this.addrToContact.clear();
				this.uidToContact.clear();
				this.systemList.removeAllElements();
				break;
			}
		}
		return;
	}
	
	public boolean hasExtensions()
	{
		// Checks the UID map rather than systemList, which holds the same entries.
		return !uidToContact.isEmpty();
	}

	/**
	 * Builds a new sorted vector; type-6 extensions are left out unless bAppExt is true.
	 */
	public Vector getExtensions( boolean bAppExt ) 
	{
		Vector directory = new Vector();
		//Iterate through the extension list, skipping type 6 unless requested
		for (int i = 0 ; i < this.systemList.size() ; i++ )
		{
			Extension ext = (Extension) this.systemList.elementAt(i);
			if (!bAppExt && ext.getType() == 6)
				continue;
			directory.addElement(ext);
		}
		//return the complete extension list
		Collections.sort(directory);
		return directory;
	}

	/**
	 * Collects the distinct provisioning arguments that start with "group", de-duplicated with
	 * contains and kept in first-seen order without sorting.
	 */
	public Vector getGroupList( boolean bAppExt )
	{
		Vector uuniqueList = new Vector();
		for (Enumeration e = this.systemList.elements(); e.hasMoreElements();)
		{
			Extension ext = (Extension) e.nextElement();
			if ( !bAppExt && ext.getType() == 6)
				continue;
			Vector list = ext.getProvArgsStartsWith("group");
			for ( Enumeration e1 = list.elements(); e1.hasMoreElements(); )
			{
				Object obj = e1.nextElement();
				if ( !uuniqueList.contains(obj) )
					uuniqueList.addElement(obj);
			}
		}
		return uuniqueList;
	}

	public Vector getExtensionsByGroup( String group )
	{
		Vector extList = new Vector();
		for (Enumeration e = this.systemList.elements(); e.hasMoreElements();)
		{
			Extension ext = (Extension) e.nextElement();
			// Unlike getGroupList, this does not skip type-6 extensions.
			if ( ext.isProvArgsByValue(group) )
				extList.addElement(ext);
		}
		return extList;
	}

	
	/**
	 * Returns a new, sorted vector of the system extensions the filter accepts.
	 */
	public Vector applyFilter(IFilter filter)
	{
		Vector extList = new Vector();
		for (Enumeration e = this.systemList.elements(); e.hasMoreElements();)
		{
			Extension ext = (Extension) e.nextElement();
			if ( filter.filter(ext) )
				extList.addElement(ext);
		}
		Collections.sort(extList);
		return extList;
	}

	public boolean isExtension(String address)
	{
		return this.addrToContact.containsKey(address);
	}

	public Extension getExtension(String uid)
	{
		if (this.uidToContact.containsKey(uid))
		{
			Extension ext = (Extension) this.uidToContact.get(uid);
			return ext;
		}
		return null;
	}

	public Extension getExtensionByAddress(String address)
	{
		if (this.addrToContact.containsKey(address))
		{
			Extension ext = (Extension) this.addrToContact.get(address);
			return ext;
		}
		return null;
	}

	@Override
	public Extension getExtensionByNumber(String number) {
		return getExtensionByAddress(number);
	}
	
	/**
	 * Zero and negative numbers give null. The user's own extension is returned directly. Any
	 * other number is looked up by address as its decimal string, so 205 becomes "205".
	 */
	public Extension getExtensionByNumber(int number)
	{
		if (number <= 0)
			return null;
		if (number == app().myExt().getExtNumber())
			return  app().myExt();
		return getExtensionByNumber(Integer.toString(number));
	}

	@Override
	public Extension getExtensionByPad(int pad) {
		return getExtension(Integer.toString(pad));
	}
	
	/**
	 * Returns a sorted copy, so sorting does not reorder nativeList itself.
	 */
	public synchronized Vector getContacts() {
		Vector directory = new Vector();
		//Copy the entire contact list
		for (Enumeration e = this.nativeList.elements(); e.hasMoreElements();)
			directory.addElement(e.nextElement());
		//return the complete contact list
		Collections.sort(directory);
		return directory;
	}

	/**
	 * Linear scan; returns null when no contact has the id.
	 */
	public synchronized Contact getContact(int contactId) {

		for(int i = 0 ; i < this.nativeList.size(); i++){
			Contact contact = (Contact)this.nativeList.elementAt(i);	
			if (contact.getId() == contactId) return contact;
		}	
		return null;
	}

	
	/////////////////////////////////////////////////////////////////
	// Internal functions
	/////////////////////////////////////////////////////////////////
	protected int compareNumber(String a, String b) {
		int count = 0;
		while (count < a.length() && count < b.length()){
			if (a.charAt(count) == b.charAt(count)) count++;
			else break;
		}
		return count;
	}
	
	
	
	/**
	 * Returns false only when the info or its number is null. Otherwise it fills in the info and
	 * returns true. The order is the user's own number first, then extension lookup, then
	 * contacts, and free format when nothing matches.
	 */
	public boolean verifyNumberInfo(NumberInfo numInfo) 
	{
		if(numInfo == null || numInfo.getNumber() == null){
			return false;
		}
		String number = numInfo.getNumber();
		if (number.equals(app().myExt().getNumber())){
			Extension ext = app().myExt();
			numInfo.setNumType2Extension();
			numInfo.setFirstName(ext.getFirstName());
			numInfo.setLastName(ext.getLastName());
			return true;
		}
		// Extension lookup is tried only for numbers as long as the user's own number, so an own
		// number of "1001" limits it to four-character numbers.
		if (number.length() == app().myExt().getNumber().length()){
			Extension ext = getExtensionByNumber(number);
			if (ext != null){
				numInfo.setNumType2Extension();
				numInfo.setFirstName(ext.getFirstName());
				numInfo.setLastName(ext.getLastName());
				return true;
			}
		}
		Contact contact = getContactByNumber(numInfo.getNumber());
		if (contact != null){				
			numInfo.setFirstName(contact.getFirstName());
			numInfo.setLastName(contact.getLastName());
			numInfo.setNumberType(contact.getNumberType());
			return true;
		} else {
			numInfo.setNumType2FreeFormat();
			return true;
		}
	}
	
	
	/**
	 * Uses command 33. Returns 0 on success and refreshes the extension list with type 0. It also
	 * returns 0 when no command could be created. It returns -1 when the response is missing or
	 * not OK.
	 */
	public int AddUsers(Vector userList)
	{
		int nRet = 0;
		
		//Setup the command
		AddToDirectoryCommand command = (AddToDirectoryCommand) app().transport().newCommand(33);
		if ( command == null )
			nRet = 0;
		else {
			command.setData(userList);
			int responseId = app().processor().send(command);

			AddToDirectoryResponse responseCmd = (AddToDirectoryResponse) app().processor().waitForResponse(responseId, 30000L);
			if (responseCmd != null && responseCmd.isResponseOK()) {
				nRet = 0;
				updateExtensionList(0);
			} else
				nRet = -1;
		}
		return nRet;
	}

	/**
	 * Uses command 34 and sends the user id and address. Returns 0 on an OK response and -1 when
	 * no command could be created or the response fails.
	 */
	public int removeUser(CLID user)
	{
		int nRet = 0;
		//Setup the command
		RemoveDirectoryCommand command = (RemoveDirectoryCommand) app().transport().newCommand(34);
		if ( command == null ) 
			nRet = -1;
		else {
			command.setData(user.getUserId().toString(),user.getAddress());
			int responseId = app().processor().send(command);

			RemoveDirectoryResponse responseCmd = (RemoveDirectoryResponse) app().processor().waitForResponse(responseId, 30000L);
			if (responseCmd != null && responseCmd.isResponseOK())
				nRet = 0;
			else
				nRet = -1;
		}
		return nRet;
	}

	/**
	 * Uses command 205 with a 90-second wait. Returns null when no command is available or no
	 * response arrives.
	 */
	public MatchUsersResponse SearchUsers(String criterion)
	{
		//Setup the command
		MatchUsersCommand command = (MatchUsersCommand) app().transport().newCommand(205);
		if ( command == null ) return null;
		command.setData(criterion);

		int responseId = app().processor().send(command);
		MatchUsersResponse responseCmd = (MatchUsersResponse) app().processor().waitForResponse(responseId, 90000L );
		return responseCmd;
	}

	/**
	 * Sends without waiting and returns the response id so the caller can collect the result
	 * later; returns -1 when no command is available.
	 */
	public int SearchUsersAsync(String criterion)
	{
		//Setup the command
		MatchUsersCommand command = (MatchUsersCommand) app().transport().newCommand(205);
		if ( command == null )
		{
			return -1;
		}else{
			command.setData(criterion);
			return app().processor().send(command);
		}
	}

	/**
	 * Uses command 207 and calls waitForResponse without a timeout argument. Returns null on a
	 * missing or failed response.
	 */
	public CLID getCLID(String target)
	{
		//Setup the command
		GetPresenceCommand command = (GetPresenceCommand) app().transport().newCommand(207);
		if ( command == null )
		{
			return null;
		}
		//Assign the parameters
		command.setData(target);
		//Send the request
		int responseId = app().processor().send(command);
		//Wait for results
		GetPresenceResponse response = (GetPresenceResponse) app().processor().waitForResponse(responseId);
		if ( response != null && response.isResponseOK() )
		{
			return response.getCLID();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Falls back to the address display only for non-extensions whose number type is outside 0 to
	 * 7 and whose name is empty. For example, type 9 with an empty name uses getAddressDisplay
	 * with argument 0.
	 */
	public String getContactDisplayName(NumberInfo portal){
		String displayName = portal.getName();
		if (!portal.isExtension()) {
			if ((!(portal.getNumberType() >= 0 
					&& portal.getNumberType() <= 7)
					&& (displayName == null || displayName.length() == 0))) {
				// no name
				displayName = app().serviceProvider().getAddressDisplay(portal.getCLID(),0);
			}
		}
		return displayName;
	}
	
	@Override
	public String getTableName() {
		return "Extension";
	}

	/**
	 * Puts an Extension into the list and both maps and notifies the filter manager; other entry
	 * types are ignored.
	 */
	@Override
	public void addEntry(NumberInfo entry) {
		if ( entry instanceof Extension ) {
			systemList.addElement(entry);
			uidToContact.put(((Extension)entry).getUID(), entry);
			addrToContact.put(((Extension)entry).getAddress(), entry);
			app().getFilterManager().onAddNewSystemUser((Extension)entry);
		}
	}

	/**
	 * The toDB flag is not used here.
	 */
	@Override
	public void setCookie(String cookie, boolean toDB) {
		this.cookie = cookie;		
	}

	public String getCookie() {
		return cookie;
	}

	
}
