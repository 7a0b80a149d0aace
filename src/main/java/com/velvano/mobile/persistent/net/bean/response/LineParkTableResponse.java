/*
 * Loads the shared link-park table in the app's system configuration. It clears the table, then
 * adds a count of (int, string) pairs in wire order.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.LinkParkTable;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.persistent.net.base.EntryHelper;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class LineParkTableResponse extends SimpleResponse {
    public LineParkTableResponse(int cmdCode) {
        super(cmdCode);
    }

    protected void readBody(DataInputStream dis) throws IOException {
        SysConfiguration cfg = MobileApp.instance().getSysConfig();

        LinkParkTable table = cfg.getLinkParkTable();
        // Cleared first, so an empty reply leaves no stale entries, and a failed read leaves only
        // the pairs read so far.
        table.reset();
        int n = dis.readInt();
        for (int i = 0; i < n; i++) {
            table.add(dis.readInt(), EntryHelper.readString(dis));
        }
    }
}
