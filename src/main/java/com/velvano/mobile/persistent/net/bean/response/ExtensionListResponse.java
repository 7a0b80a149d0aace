/*
 * Downloads the extension list. A count is followed by that many extension records, each decoded
 * by readExtension. The record whose extension number matches the device's own extension is not
 * listed: its fields are copied onto MobileApp's own Extension instead, and the configuration
 * manager and call manager are updated from it. Every other record goes into the Vector returned
 * by getList.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ExtensionListResponse extends SimpleResponse {
    protected Vector list;
    /**
     * readBody does not touch this. It holds only what setCookie stores.
     */
    protected String cookie;

    public ExtensionListResponse(int commandCode) {
        super(commandCode);
    }

    public Vector getList() {
        return list;
    }

    public void readBody(DataInputStream dis) throws IOException {
        Utils.i("Start to download extension list");
        int size = dis.readInt();
        list = new Vector();
        // A count of zero or less leaves list empty but not null, because the Vector is created
        // before the loop.
        for (int i = 0; i < size; i++) {            
            Extension e = readExtension(dis);
            // Own-extension match. The copy goes onto the existing app-wide Extension object, so
            // other holders of myExt() see the new type, state, activity, names and UID.
            if (e.getExtNumber() == MobileApp.instance().myExt().getExtNumber()) {
                Extension self = MobileApp.instance().myExt();
                self.setType(e.getType());
                self.setSubType(e.getSubType());
                self.setState(e.getState());
                self.setActivity(e.getActivity());
                self.setFirstName(e.getFirstName());
                self.setLastName(e.getLastName());
                self.setDepartment(e.getDepartment());
                self.setUID(e.getUID());

                // update the call manager's status.
                MobileApp.instance().getConfigurationManager().setActivity(self.getActivity());
                MobileApp.instance().getCallManager().setMyLine(self.getCLID());
            } else {                
                // Records keep their wire order in the list, minus the device's own entry.
                list.addElement(e);
            }
        }
        Utils.i("Finish download extension list");
    }

    /**
     * Decodes one extension record: an int address, an int UID stored as its decimal string, three
     * ints (type, subtype, state), one activity byte, then first name, last name and department
     * strings. GetLineInfoResponse uses this too, so changing the layout changes both replies.
     */
    public static Extension readExtension(DataInputStream dis) throws IOException {
        int addr = dis.readInt();
        Integer uid = new Integer(dis.readInt());
        Extension e = new Extension(addr);
        e.setUID(uid.toString());
        e.setType(dis.readInt());
        e.setSubType(dis.readInt());
        e.setState(dis.readInt());
        e.setActivity(dis.readByte());
        e.setFirstName(EntryHelper.readString(dis));
        e.setLastName(EntryHelper.readString(dis));
        e.setDepartment(EntryHelper.readString(dis));
        return e;
    }
    
    public String getCookie() {
        return cookie;
    }
    
    public void setCookie(String cookie) {
        this.cookie = cookie;        
    }
}
