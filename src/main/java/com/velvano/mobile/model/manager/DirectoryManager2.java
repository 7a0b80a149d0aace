/*
 * Keeps an in-memory list of phone-book contacts in sync with the Android contacts provider,
 * answers lookups by phone number, and fills list adapters with one contact's numbers. It also
 * writes and removes one "voice portal" contact whose name starts with '*'. loadContactList builds
 * nativeList from a long-lived cursor and attaches mObserver to it. Later provider changes start a
 * background thread that rebuilds the list through contactChanged. The synchronized methods share
 * mCursor, mObserverRegistered and nativeList. closeContentObserver detaches everything, and the
 * next loadContactList then rebuilds from scratch.
 */
package com.velvano.mobile.model.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.widget.SimpleCursorAdapter;

import com.velvano.mobile.android.platform.AndroidApp;
import com.velvano.mobile.model.bean.Contact;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.util.Collections;

public class DirectoryManager2 extends AndroidDirectoryManager {

    // select where clauses
    private static final String CLAUSE_ONLY_VISIBLE = Contacts.IN_VISIBLE_GROUP
            + "=1";
    private static final String CLAUSE_ONLY_PHONES = Contacts.HAS_PHONE_NUMBER
            + "=1";

    /**
     * Stays open after loadContactList so contactChanged can requery it and the observer stays
     * attached; null or closed means the list has to be rebuilt.
     */
    private Cursor mCursor;

    /**
     * Guards against registering mObserver twice and against unregistering it when it was never
     * registered.
     */
    private boolean mObserverRegistered;

    // Name and number of the portal contact last written to the phone book
    String mLastDisplayName;
    /**
     * UpdatePortalContact compares these with the new values to skip a rewrite, and empties them
     * before each rewrite.
     */
    String mLastPortalNumber;

    static {
        // A RuntimeException thrown from a static initializer reaches the caller as
        // ExceptionInInitializerError, so the first use of this class fails, checkAvailable
        // included.
        try {
            // This statement will throw an exception on a device without needed
            // classes
            Class.forName("android.provider.ContactsContract");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calling this loads the class, which fails when ContactsContract is
     * not available.
     */
    public static void checkAvailable() {
    }

    /**
     * Construction.
     */
    public DirectoryManager2(final AndroidApp app) {
        super(app);
    }

    @Override
    public AndroidApp app() {
        return super.app();
    }

    /**
     * load the contact data by the phone number.
     */
    @Override
    public Contact getContactByNumber(final String telNumber) {
        // The length is checked again after separators are removed, so "12-34" passes here but
        // becomes "1234" and returns null.
        if (telNumber == null || telNumber.length() < 5) {
            return null;
        }
        final String number = PhoneNumberUtils.stripSeparators(telNumber);
        if (number.length() < 5) {
            return null;
        }
        // The number is encoded because it becomes a path segment of the filter URI, where
        // characters such as '#' would otherwise break it.
        final Uri uri = Uri.withAppendedPath(
                PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        Contact contact = null;

        final Cursor cursor =
            app().context().getContentResolver().query(uri, new String[] {
                    //Contact ID
                    PhoneLookup._ID,
                    //Contact Name
                    PhoneLookup.DISPLAY_NAME,
                    //Number-Type-Name-Label
                    PhoneLookup.LABEL,
                    //Number-Type
                    PhoneLookup.TYPE,
                    //Contact Number
                    PhoneLookup.NUMBER
            }, null, null, null);


        try {
            // Only the first match is used. Column indexes follow the projection order: 0 is the
            // ID, 1 the display name (stored as first name), 3 the type and 4 the number.
            if (cursor != null && cursor.moveToFirst()) {
                contact =
                    new Contact(
                            // contact Id
                            cursor.getInt(0));

                contact.setFirstName(
                        cursor.getString(1)
                        );
                contact.setNumber(
                        PhoneNumberUtils.stripSeparators(cursor.getString(4))
                        );
                contact.setNumberType(cursor.getInt(3));
            }
        } finally { //Prevent cursor leak
            // The finally block closes the cursor even if building the Contact throws; with no
            // match the method returns null.
            if (cursor != null) cursor.close();
        }
        return contact;
    }

    /**
     * Set the list Adapter by the contactId.
     * 
     * @param contactId
     *            the user's contact.
     * @param avtView
     *            the SimpleCursorAdapter.
     */
    @Override
    public boolean setContactAdapter(final long contactId,
            final SimpleCursorAdapter avtView, final int[] to) {
        // This cursor is not closed here: changeCursorAndColumns hands it to the adapter, which
        // closes the cursor it replaces.
        final Cursor curNumbers = app().context().getContentResolver().query(
                Phone.CONTENT_URI,
                new String[] {
                        // Number-Type
                        Phone.TYPE,
                        // Number-Type-Name-Label
                        Phone.LABEL,
                        // Number
                        Phone.NUMBER,
                        // id
                        Phone._ID
                    },
                Phone.CONTACT_ID + "=" + contactId, null, null);
        // Phone.TYPE is bound twice, so `to` must hold three view IDs: the first two get the type
        // and the third gets the number.
        avtView.changeCursorAndColumns(curNumbers, new String[] {
                Phone.TYPE, Phone.TYPE, Phone.NUMBER }, to);
        return true;
    }

    /**
     * Load contact list from the phone dictionary.
     * 
     * @return the size of the list.
     */
    @Override
    public synchronized int loadContactList() {
        // The list is rebuilt only when no open cursor exists; otherwise the cached nativeList is
        // returned and the method only makes sure the observer is attached.
        if (mCursor == null || mCursor.isClosed()) {
            nativeList.clear();
            mCursor = app().context().getContentResolver().query(Contacts.CONTENT_URI,
                    new String[] {
                            // id
                            Contacts._ID,
                            // Contact Name
                            Contacts.DISPLAY_NAME,
                            // Determines whether or not the contact has phones
                            Contacts.HAS_PHONE_NUMBER },
                    CLAUSE_ONLY_VISIBLE + " AND " + CLAUSE_ONLY_PHONES, null,
                    Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            // Only the first phone row of each contact is read, so a contact with several numbers
            // appears once, with that number.
            while (mCursor.moveToNext()) {
                final int contactId = mCursor.getInt(0);
                final String contactName = mCursor.getString(1);
                final Cursor curPhones = app().context().getContentResolver().query(
                        Phone.CONTENT_URI,
                        new String[] {
                                // raw id in PIMs repository
                                Phone.RAW_CONTACT_ID,
                                // Number-Type
                                Phone.TYPE,
                                // Number
                                Phone.NUMBER },
                        Phone.CONTACT_ID + "=" + contactId, null,
                        null);
                if (curPhones.moveToFirst()) {
                    final int rawId = curPhones.getInt(0);
                    final int numberType = curPhones.getInt(1);
                    final String number =
                    		PhoneNumberUtils.stripSeparators(curPhones.getString(2));
                    // Remove stale portal contacts
                    if (contactName.charAt(0) == '*'
                            && ("".equals(number) || app().getSettings().getPBXPortal()
                                    .indexOf(number) != -1)) {
                        final ContentResolver c = app().context().getContentResolver();
                        final String where = RawContacts._ID + "=" + rawId;
                        c.delete(RawContacts.CONTENT_URI, where, null);
                        // This close is needed because continue skips the close at the end of the
                        // loop body.
                        curPhones.close();
                        continue;
                    }
                    final Contact contact =
                            new Contact(contactId, contactName, number,
                                    numberType);
                    nativeList.add(contact);
                }
                curPhones.close();
            }
            // Setting the flag lets later calls and closeContentObserver know the observer is
            // attached to this cursor.
            mObserverRegistered = true;
            mCursor.registerContentObserver(mObserver);
        } else if (mCursor != null) {
            if (!mObserverRegistered) {
                mObserverRegistered = true;
                mCursor.registerContentObserver(mObserver);
            }
        }
        return nativeList.size();
    }

    /**
     * Set before the update thread starts and cleared when it finishes, so notifications that
     * arrive during a rebuild are dropped rather than starting another thread.
     */
    private volatile boolean mUpdating = false;
    private Thread mUpdateThread;

    /**
     * new Handler() needs a Looper on the constructing thread, and onChange is delivered on that
     * thread, so the rebuild is moved to a separate thread.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(final boolean selfChange) {
            // Self-notifications are delivered but ignored. A closed or missing cursor means
            // closeContentObserver has run, so there is nothing to refresh.
            if (selfChange || mCursor == null || mCursor.isClosed() || mUpdating) {
                return;
            }
            try {
                mUpdateThread = new Thread("Contact Update") {
                    @Override
                    public void run() {
                        contactChanged();
                        mUpdating = false;
                    }
                };
                // mUpdating is set before start so that a notification arriving straight after
                // this one already sees an update in progress.
                mUpdating = true;
                mUpdateThread.start();
            } catch (Exception e) {
                // Do Not notify
            }
        }
    };

    /**
     * Shares the object monitor with loadContactList and closeContentObserver, so the cursor
     * cannot be closed while it is being walked. Unlike loadContactList, this method only skips
     * stale portal entries without deleting them, and it sorts the list before calling
     * resetDirectorys.
     */
    private synchronized void contactChanged() {
        if (mCursor == null || mCursor.isClosed()) {
            return;
        }
        nativeList.clear();
        // requery re-runs the original query and puts the position before the first row, so the
        // moveToNext loop starts from the top.
        mCursor.requery();
        while (mCursor.moveToNext()) {
            final int contactId = mCursor.getInt(0);
            final String contactName = mCursor.getString(1);
            final Cursor curPhones = app().context().getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[] {
                            // raw id in PIMs repository
                            Phone.RAW_CONTACT_ID,
                            // Number-Type
                            Phone.TYPE,
                            // Number
                            Phone.NUMBER },
                    Phone.CONTACT_ID + "=" + contactId, null,
                    null);
            if (curPhones.moveToFirst()) {
                final int numberType = curPhones.getInt(1);
                final String number =
                        PhoneNumberUtils.stripSeparators(curPhones.getString(2));
                if (contactName.charAt(0) == '*'
                        && ("".equals(number) || app().getSettings().getPBXPortal()
                                .indexOf(number) != -1)) {
                    curPhones.close();
                    continue;
                }
                final Contact contact =
                        new Contact(contactId, contactName, number,
                                numberType);
                nativeList.add(contact);
            }
            curPhones.close();
        }
        Collections.sort(nativeList);
        resetDirectorys();
    }

    /**
     * Afterwards mCursor is null, so onChange returns early and the next loadContactList rebuilds
     * the list and registers the observer again.
     */
    public synchronized void closeContentObserver() {
        if (mCursor != null) {
            if (mObserverRegistered) {
                mObserverRegistered = false;
                mCursor.unregisterContentObserver(mObserver);
            }
            mCursor.close();
            mCursor = null;
        }
    }

    /** Index of created portal's contact in the phone dictionary. */
    long mPortalIndex = -1;

    /**
     * Update PBX Portal contact By portal number and name in mobile settings.
     * @param portal
     */
    @Override
    public void UpdatePortalContact(final boolean isPortalEnabled, final NumberInfo portal) {
        // The '*' prefix is the marker loadContactList and contactChanged use to recognise portal
        // contacts.
        final String DisplayName =
                "*" + getContactDisplayName(portal);
        final String Number = app().getSettings().getValue("PBXPortal");

        final String PortalName =
                ((isPortalEnabled) && (DisplayName.length() > 0)) ?
                        DisplayName :
                            "MaxMobile Voice Portal";

        final String PhoneType = "voice portal";

        // The rewrite is skipped only when the portal is enabled and both the name
        // (case-insensitive) and the number match the last write. When the portal is disabled, any
        // existing portal contact is always deleted.
        final boolean equals = isPortalEnabled &&
                PortalName.equalsIgnoreCase(mLastDisplayName) &&
                        Number.equals(mLastPortalNumber);

        if (equals) {
            return;
        }

        final ContentResolver c = app().context().getContentResolver();

        // When this instance created the portal contact, it is deleted by its remembered raw ID.
        // Otherwise the method searches for phone data rows whose DATA1 (number) equals Number and
        // whose DATA3 (label) is "voice portal", and deletes every raw contact found.
        if (mPortalIndex != -1) {
            final long indexRow = mPortalIndex;
            mPortalIndex = -1;
            final String where = RawContacts._ID + "=" + indexRow;
            c.delete(RawContacts.CONTENT_URI, where, null);

        } else {
            final String where = Data.DATA1 + "='" + Number + "'" + " AND " +
                    Data.DATA3 + "='" + PhoneType + "'"; // PhoneNumberType

            final Cursor cursor = c.query(Data.CONTENT_URI,
                    new String[] { Data.RAW_CONTACT_ID, Data.DISPLAY_NAME },
                    where, null, null);

            //Prevent cursor leak
            try {
                if (cursor.moveToFirst()) {
                    do {
                        final int idIdx = cursor.getColumnIndexOrThrow(
                                Data.RAW_CONTACT_ID);

                        final long indexRow = cursor.getInt(idIdx);

                        cursor.getColumnIndexOrThrow(
                                Data.DISPLAY_NAME);

                        final String where2 = RawContacts._ID + "=" + indexRow;

                        c.delete(RawContacts.CONTENT_URI, where2, null);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        // Cleared before the insert, so after a disabled call they stay empty and the next enabled
        // call always writes.
        mLastPortalNumber = "";
        mLastDisplayName = "";

        if (isPortalEnabled) {
            // Create an empty raw contact
            final ContentValues values = new ContentValues();

            // Inserting an empty raw contact returns its URI, and parseId takes the new row ID
            // from it. That ID links the name and phone rows below and is kept for deletion next
            // time.
            final Uri rawContactUri = c.insert(RawContacts.CONTENT_URI, values);

            values.clear();

            mPortalIndex = ContentUris.parseId(rawContactUri);

            values.put(Data.RAW_CONTACT_ID, mPortalIndex);

            //Voice Portal Name
            values.put(Contacts.Data.MIMETYPE,
                    CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

            values.put(CommonDataKinds.StructuredName.DISPLAY_NAME,
                    PortalName);

            c.insert(Data.CONTENT_URI, values);

            values.clear();

            values.put(Contacts.Data.RAW_CONTACT_ID, mPortalIndex);

            //Voice Portal Number
            values.put(Contacts.Data.MIMETYPE,
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

            values.put(CommonDataKinds.Phone.NUMBER, Number);

            values.put(CommonDataKinds.Phone.TYPE,
                    CommonDataKinds.Phone.TYPE_CUSTOM);

            // This custom label is what the DATA3 condition in the search branch above matches.
            values.put(CommonDataKinds.Phone.LABEL, PhoneType);

            c.insert(Data.CONTENT_URI, values);

            // The last-written values are recorded only after both data rows have been inserted.
            mLastDisplayName = PortalName;
            mLastPortalNumber = Number;
        }
    }


}
