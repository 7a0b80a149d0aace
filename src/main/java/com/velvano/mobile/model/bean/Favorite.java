/*
 * Favourite entry built on NumberInfo that adds a contact reference and an extension's activity
 * code, state code, number, type and subscription flag. The inherited address type doubles as the
 * phone type. getDBFields returns the parent's field names first, then three names of its own. The
 * protected no-argument constructor lets an instance be created without an id.
 */
package com.velvano.mobile.model.bean;

public class Favorite extends NumberInfo {
    public static final String COLUMN_CONTACT_ID = "ContactId";
    public static final String COLUMN_CONTACT_NAME = "ContactName";
    public static final String COLUMN_DETAIL = "Detail";
    public static final String COLUMN_ACTIVITY = "Activity";
    public static final String COLUMN_STATE = "State";
    protected Favorite() {}
    public Favorite(int id) {
        super(id);
    }
    /**
     * The address starts empty, and phoneType becomes the inherited address type that getPhoneType
     * returns.
     */
    public Favorite(int id, int contactId, int phoneType) {
        super(id, phoneType, "");
        this.contactId = contactId;
    }
    /**
     * Marks the entry as an extension whose number is the address text, and resets contactId to 0.
     */
    public Favorite(int id, String extNumber) {
        super(id, TYPE_EXTENSION, extNumber);
        this.contactId = 0;
    }
    public String[] getDBFields()
    {
        String baseFields[] = super.getDBFields();
        // Example: the eight base names give an array of eleven, and the three extra names go into
        // slots eight to ten.
        String fields[] = new String[baseFields.length+3];
        System.arraycopy(baseFields, 0, fields, 0, baseFields.length);
        int len = baseFields.length;
        fields[len++] = "contactId";
        fields[len++] = "extNumber";
        fields[len++] = "extType";
        return fields;
    }
    
    private int contactId;
    /**
     * extType starts at 1 while the other three start at 0; no constructor sets any of them.
     */
    private int extNumber = 0, extActivity = 0, extState=0, extType = 1;
    private boolean subscribed = false;
    public int getContactId() {
        return contactId;
    }
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }
    public int getActivity() {
        return extActivity;
    }
    public void setActivity(int activity) {
        this.extActivity = activity;
    }
    /**
     * Two state codes, 0 and 32, count as idle; any other value returns false.
     */
    public boolean isIdle() {
        return (extState == 0 || extState == 32);
    }
    public int getState() {
        return extState;
    }
    public void setState(int state) {
        this.extState = state;
    }
    public int getExtNumber() {
        return extNumber;
    }
    public void setExtNumber(int number) {
        this.extNumber = number;
    }
    /**
     * Reads the inherited address type, which the three-argument constructor filled from
     * phoneType.
     */
    public int getPhoneType() {
        return super.getNumberType();
    }
    public int getExtType() {
        return extType;
    }
    public void setExtType(int type) {
        this.extType = type;
    }
    public void setSubscribed(boolean b) {
        subscribed = b;
    }
    public boolean isSubscribed() {
        return subscribed;
    }
    
}
