/*
 * Directory lookups, extensions by int pad or number and contacts by number; HistoryManager tries
 * getExtensionByNumber before getContactByNumber.
 */
package com.velvano.mobile.model.manager;

import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;

public interface IDirectoryManager {

	/**
	 * Three distinct codes, 0 to 2.
	 */
	public final static int LOCAL_EXT = 0;
	public final static int REMOTE_EXT = 1;
	public final static int ALL_EXT = 2;

	// extension
	public Extension getExtensionByPad(int pad);

	public void removeExtension(int pad);

	public Extension getExtensionByNumber(String number);

	public int loadContactList();

	public void UpdatePortalContact(boolean updateDB, NumberInfo prevni);

	public Contact getContactByNumber(String num);
}
