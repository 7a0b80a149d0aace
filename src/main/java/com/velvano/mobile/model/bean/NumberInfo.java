/*
 * Base record for a phone address or message peer. It holds an integer id or a string uid, an
 * address type code, the address text, first and last names, a cached formatted name and a memo.
 * Constructors that take names build the cached name at once, and the name setters rebuild it, so
 * getName returns the stored value without recomputing it. Ordering puts named entries before
 * unnamed ones, compares names case-insensitively and uses the address to break ties; equals is
 * defined by that ordering.
 */
package com.velvano.mobile.model.bean;

public class NumberInfo implements com.velvano.mobile.util.Comparable
{
    public NumberInfo(int id)
    {
        _id = id;
        // When no address type is given, it starts as TYPE_TBD.
        addrType = NumberInfo.TYPE_TBD;
    }
    
    public NumberInfo(String uid)
    {
        this.uid = uid;
        addrType = NumberInfo.TYPE_TBD;
    }
    
    public NumberInfo(int id, int addrType)
    {
        _id = id;
        this.addrType = addrType;
    }
    
    public NumberInfo(String uid, int addrType)
    {
        this.uid = uid;
        this.addrType = addrType;
    }

    public NumberInfo(int id, int addrType, String address)
    {
        this.addrType = addrType;
        _id = id;
        // A null address becomes "", so getAddress returns a non-null value after these
        // constructors.
        this.address = address != null ? address : "";
    }
    
    public NumberInfo(String uid, int addrType, String address)
    {
        this.addrType = addrType;
        this.uid = uid;
        this.address = address != null ? address : "";
    }
    
    public NumberInfo(int id, int addrType, String address, String firstname, String lastname)
    {
        this.addrType = addrType;
        _id = id;
        // Unlike the three-argument forms, this keeps a null address as it is; getNumber still
        // maps it to "", but getAddress does not.
        this.address = address;
        this.firstName = firstname;
        this.lastName = lastname;
        // Runs only after both names are set; for example, "Ann" and null give "Ann".
        this.fmtname = getFormattedName();
    }
    
    public NumberInfo(String uid, int addrType, String address, String firstname, String lastname)
    {
        this.addrType = addrType;
        this.uid = uid;
        this.address = address;
        this.firstName = firstname;
        this.lastName = lastname;
        this.fmtname = getFormattedName();
    }
    
    protected NumberInfo(){}
    
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_TYPE = "AddrType";
    public static final String COLUMN_ADDRESS = "Address";
    public static final String COLUMN_NAME = "Name";
    public static final String COLUMN_FIRST_NAME = "FirstName";
    public static final String COLUMN_LAST_NAME = "LastName";
    public static final String COLUMN_MEMO = "Memo";
    public static final String COLUMN_TIME = "TIME";
    public static final String COLUMN_NONE = "none";
    public static final String COLUMN_DATE = "Date";

    private int _id;
    private String uid;
    private int addrType;
    /**
     * Starts as "" even for the constructors that take only an id or a uid.
     */
    private String address ="";
    private String firstName;
    private String lastName;
    /**
     * Cached display name; setFormattedName can replace it with any text, which stays until the
     * next name setter rebuilds it.
     */
    private String fmtname = "";
    private String memo;

    //-------------------------------------------
    // Address Type
    //-------------------------------------------
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_HOME = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_WORK = 3;
    public static final int TYPE_FAX_WORK = 4;
    public static final int TYPE_FAX_HOME = 5;
    public static final int TYPE_PAGER = 6;
    public static final int TYPE_OTHER = 7;
    /**
     * Codes 0 to 7 are contact phone kinds (see isContact); 100 to 102 are special kinds outside
     * that range.
     */
    public static final int TYPE_EXTENSION = 101;
    public static final int TYPE_TBD = 100;
    public static final int TYPE_FREE_FORMAT = 102;

    public String []getDBFields()
    {
        // A new array on each call, so subclasses such as Favorite can copy and extend it.
        final String [] fields = new String [] {
            "_id",
            "uid",
            "addrType",
            "address",
            "fmtname",
            "firstName",
            "lastName",
            "memo"};
        return fields;
    }
    
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getUID() {
        // Maps a null uid to "", while getCLID passes on the raw field.
        return (uid == null) ? "" : uid;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }
    
    public CLID getCLID()
    {
        // Builds a new CLID on each call from the raw uid, address and cached name, any of which
        // may be null.
        return new CLID(uid, address, fmtname);
    }
    
    public int getNumberType() {
        return addrType;
    }

    public boolean isNumberTypeTBD() {
        return (addrType == TYPE_TBD);
    }

    public boolean isExtension() {
        return (addrType == TYPE_EXTENSION);
    }
    
    public boolean isContact() {
        return (addrType >= TYPE_CUSTOM && addrType <= TYPE_OTHER);
    }

    public void setNumberType(int addrType) {
        this.addrType = addrType;
    }

    public void setNumType2Extension() {
        this.addrType = TYPE_EXTENSION;
    }

    public void setNumType2FreeFormat() {
        this.addrType = TYPE_FREE_FORMAT;
    }

    public String getNumber() {
        return (address != null) ? address : "";
    }

    public void setNumber(String address) {
        this.address = address;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFirstName() {
        return (firstName != null) ? firstName : "";
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
        this.fmtname = getFormattedName();
    }
    public String getLastName() {
        return (lastName != null) ? lastName : "";
    }
    
    public void setLastName(String lastName) {
        // A null last name is ignored, so the previous name and cached name stay; setFirstName, by
        // contrast, accepts null.
        if (lastName != null)
        {
            this.lastName = lastName;
            this.fmtname = getFormattedName();
        }
    }
    
    protected String getFormattedName()
    {
        // Examples: "Ann" and "Lee" give "Ann Lee", "Lee" alone gives "Lee", and two empty names
        // give "".
        String fmtName = "";
        if (firstName !=null && firstName.length() > 0)
            fmtName += firstName;

        if (lastName != null && lastName.length() > 0) {
            if (fmtName.length() > 0)
                fmtName += " ";

            fmtName += lastName;
        }
        return fmtName; 
    }
    
    public String getName() {
        return fmtname;
    }

    public void setFormattedName(String name) {
        this.fmtname = name;
    }

    public void setMemo(String memo)
    {
        this.memo = memo;
    }
    
    public String getMemo()
    {
        return this.memo;
    }

    private boolean isEmpty(NumberInfo n)
    {
        // Null, a null name and an empty name all count as unnamed; getName can be null after
        // setFormattedName(null).
        return (n == null || n.getName() == null || n.getName().length() == 0);
    }
    public int compareTo(NumberInfo ni)
    {
        int compare = 0;
        // Any entry sorts after null.
        if (ni == null)
            compare = 1;
        else if (isEmpty(this)) {
            // Two unnamed entries compare by their numbers, with null numbers read as "".
            if (isEmpty(ni)) {
                compare = this.getNumber().compareTo(ni.getNumber());
            }
            else {
                // Unnamed entries sort after named ones.
                compare = 1;
            }
        }
        else {
            if (isEmpty(ni))
            	compare = -1;
            else {
            	// Names are compared in lower case, so "ann" comes before "Bob"; if the names are
            	// equal, the numbers decide.
            	String thisName = this.getName().toLowerCase();
            	String niName = ni.getName().toLowerCase();
            	compare = thisName.compareTo(niName);
            	if (compare == 0) {
            		compare = this.getNumber().compareTo(ni.getNumber());
            	}
            }
        }
        return compare;
    }
    
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a NumberInfo.
        return compareTo((NumberInfo)o);
    }
    
    /**
     * Equality follows compareTo, so two entries with the same name and number are equal even if
     * their ids, uids or types differ.
     */
    public boolean equals(Object ni)
    {
        if (!(ni instanceof NumberInfo))
            return false;

    	return (this.compareTo((NumberInfo) ni) == 0);
    }
}
