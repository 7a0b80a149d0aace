/*
 * A NumberInfo used as an address-book entry. Constructors that take no type pass 7. The status
 * accessors do nothing: getStatus returns "" and setStatus ignores its argument.
 */
package com.velvano.mobile.model.bean;

public class Contact extends NumberInfo {
    public Contact(int id) {
        super(id, 7);
    }

    public Contact(int id, int numberType, String number, String fName, String lName) {
        super(id, numberType, number, fName, lName);
    }

    public Contact(int id, String name, String number) {
        super(id, 7);

        setFormattedName(name);
        setNumber(number);
    }

    public Contact(int id, String name, String number, int type) {
        super(id, type);

        setFormattedName(name);
        setNumber(number);
    }

    public String getStatus() {
        return "";
    }

    public void setStatus(String activity) {
        // do nothing for contact
    }

    /**
     * Shows only the name and the isExtension flag, e.g. "[name:..., isExtension:false]".
     */
    public String toString(){
    	StringBuffer sb = new StringBuffer();
    	sb.append("[name:").append(getName()).append(", isExtension:").append(isExtension()).append("]");
    	return sb.toString();
    }
}
