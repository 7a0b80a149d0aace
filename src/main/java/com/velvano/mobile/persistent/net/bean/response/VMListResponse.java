/*
 * Reads the voicemail list. A count is followed by that many fixed-layout records. Records whose
 * file name is too short are logged and their fields are read and discarded. Valid ones become
 * VoiceMail objects inserted at the front of the list.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.VoiceMail;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class VMListResponse extends SimpleResponse {
    protected Vector list;

    public VMListResponse(int cmdId) {
        super(cmdId);
    }

    public Vector getList() {
        return list;
    }

    public void readBody(DataInputStream dis) throws IOException {
        int size = dis.readInt();
        list = new Vector();

        Utils.i("read voice mail size: " + size);
        for (int i = 0; i < size; i++) {
            String temp = EntryHelper.readString(dis);
            // Only a file name longer than 40 characters counts as valid. A null or shorter name
            // sends the record to the discard branch.
            if ( temp != null && temp.length() > 40) {
              VoiceMail voiceMail = new VoiceMail(i);
              voiceMail.setFileName(temp);
              voiceMail.setNumber(EntryHelper.readString(dis));
              voiceMail.setFirstName(EntryHelper.readString(dis));
              voiceMail.setRate(dis.readInt());
              voiceMail.setTime(dis.readInt());
              voiceMail.setDuration(dis.readInt());
              dis.readInt(); // unused field
              voiceMail.setVmType(dis.readByte());

              // Inserting at index 0 reverses wire order: records A, B, C come out as C, B, A.
              // Each VoiceMail still keeps its wire index i.
              list.insertElementAt(voiceMail, 0);
            } else {
              Utils.w("Read wrong voice mail info " + temp);
              // Consumes the same fields as a valid record (two strings, four ints, one byte), so
              // the next record starts at the right place.
              EntryHelper.readString(dis);
              EntryHelper.readString(dis);
              dis.readInt();
              dis.readInt();
              dis.readInt();
              dis.readInt();
              dis.readByte();
            }
        }
    }
    
    public boolean isResponseOK() {
        // Status 1 is accepted as well as 0, so a reply with code 1 still counts as OK here.
        return super.isResponseOK() || getResponseCode() == 1;
    }
}
