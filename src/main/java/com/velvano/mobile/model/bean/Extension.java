/*
 * Describes a phone-system endpoint (extension, trunk, workgroup and others) on top of NumberInfo.
 * It adds a type code, a subtype bit mask, a raw line state and activity, contact details and a
 * table of provisioning arguments. getDBFields extends the parent's field-name list, updateFrom
 * copies another Extension's data into this one, and getLineState turns the stored integer into a
 * CallState.
 */
package com.velvano.mobile.model.bean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Extension extends NumberInfo implements ExtensionStatus {

    public static final int TYPE_EXT        = 1;
    public static final int TYPE_TRK        = 2;
    public static final int TYPE_WORKGROUP  = 3;
    public static final int TYPE_VIR        = 4;
    public static final int TYPE_WIRELESS   = 5;
    public static final int TYPE_APP        = 6;
    public static final int TYPE_RMTEXT     = 7;
    public static final int TYPE_BRIDGE	    = 11;	
    public static final int TYPE_UNDEFINED  = 0;
    //Special type for Xfer destination
    public static final int TYPE_XFER_DEST  = 100;

    /**
     * Bit flags combined in subType; isPagingGroup tests SUBTYPE_PAGING_GROUP.
     */
    public static final int SUBTYPE_AGENT           = 0x0001;
    
	public static final int SUBTYPE_IP              = 0x0004;
	public static final int SUBTYPE_GLOBAL          = 0x0008;
	public static final int SUBTYPE_REALWORKGROUP   = 0x0010;
	public static final int SUBTYPE_WG_ADV_QM       = 0x0020;
	public static final int SUBTYPE_PAGING_GROUP    = 0x0040;
	public static final int SUBTYPE_3RD_SIP         = 0x0080;
	
    public static final String COLUMN_ACTIVITY = "Activity";

    private int type;
    private int subType;
    private int state       = 0;
    private int activity    = 0;
    public static final int FAVORITE_STATE_IDLE = 0;
    public static final int FAVORITE_STATE_BUSY = 1;

    private String department;
    private String emailAddress;
    private String mobile;
    private String work;
    private Hashtable provArgs;

    protected Extension() {
    }

    public Extension(int number) {
        super(number, 101, String.valueOf(number));
    }

    public Extension(String uid, String address) {
        super(uid, 101, address);
    }

    /**
     * Copies the parent's names and appends seven more in a fixed order. The array is sized
     * fields.length + 7, so a new field also needs that count raised.
     */
    public String[] getDBFields() {
        String fields[] = super.getDBFields();

        String extendFields [] = new String[fields.length + 7];

        System.arraycopy(fields, 0, extendFields, 0, fields.length);

        int index = fields.length;

        extendFields[index++] = "type";
        extendFields[index++] = "subType";
        extendFields[index++] = "department";
        extendFields[index++] = "emailAddress";
        extendFields[index++] = "mobile";
        extendFields[index++] = "work";
        extendFields[index++] = "provArgs";

        return extendFields;
    }

    public int getExtNumber() {
        return super.getId();
    }

    /**
     * Also fills in the number text when it is null, empty or "0". For example, setExtNumber(205)
     * then leaves the number as "205", while any other existing number is kept.
     */
    public void setExtNumber(int extNumber) {
        super.setId(extNumber);
        if(getNumber() == null || getNumber().length() == 0 || getNumber().equals("0"))
        	super.setNumber(String.valueOf(extNumber));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	/**
	 * Only a workgroup can qualify; subType 0x0040 on any other type returns false.
	 */
	public boolean isPagingGroup(){
		if(type != Extension.TYPE_WORKGROUP)
			return false;
		
		return (subType & Extension.SUBTYPE_PAGING_GROUP) != 0;
	}

    public int getState() {
        return state;
    }

    /**
     * Unrecognised codes come back as CallState.UNKNOWN, not null.
     */
    public CallState getLineState(){
    	return CallState.getState(state);
    }
    
    public void setState(int state) {
        this.state = state;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    /**
     * Returns "" when there is no table or the key is absent. Hashtable rejects null keys, so a
     * null key throws NullPointerException when a table exists.
     */
    public String getProvArgsByName(String key)
    {
        String res = "";
        if(provArgs != null)
        {
            if(provArgs.containsKey(key))
                res = provArgs.get(key).toString();
        }
        return res;
    }

    /**
     * Hashtable.contains checks values, not keys, so this asks whether any argument has this
     * value.
     */
    public boolean isProvArgsByValue(String key)
    {
    	return provArgs != null ? provArgs.contains(key) : false;
    }

    public Hashtable getProvArgsList()
    {
        return provArgs;
    }

    /**
     * Collects the values whose keys start with matchStr, in the Hashtable's unsorted key order;
     * an empty matchStr matches every key.
     */
    public Vector getProvArgsStartsWith(String matchStr)
    {
        Vector res = new Vector();
        if(provArgs != null){
			for (Enumeration e = provArgs.keys(); e.hasMoreElements();){
				String key = e.nextElement().toString();
                if(key.startsWith(matchStr))
                    res.addElement(provArgs.get(key).toString());
            }
		}
        return res;
    }

    /**
     * Stores the caller's table itself, so later changes to it show up here.
     */
    public void setProvArgsList(Hashtable ht)
    {
        provArgs = ht;
    }

    /**
     * Copies UID, type, subtype, names, contact details, memo, address and provisioning arguments
     * from ext. State and activity are copied only when bUpdateState is true; otherwise the
     * current values stay. The provisioning table is shared by reference.
     */
    public void updateFrom(Extension ext, boolean bUpdateState) {
        if (ext.getId() == ext.getId()) {
            setUID(ext.getUID());
            type = ext.getType();
            subType = ext.getSubType();
            if(bUpdateState)
            {
            	state = ext.getState();
            	activity = ext.getActivity();
            }

            setFirstName(ext.getFirstName());
            setLastName(ext.getLastName());
            setDepartment(ext.getDepartment());
            setEmailAddress(ext.getEmailAddress());
            setMobile(ext.getMobile());
            setMemo(ext.getMemo());
            setWork(ext.getWork());
            setAddress(ext.getAddress());
            setProvArgsList(ext.getProvArgsList());
        }
    }
}
