/*
 * Loads the shared number plan table from the system configuration. It clears the table, then adds
 * a count of (byte, int) pairs.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.NumberPlanTable;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.platform.MobileApp;

import java.io.DataInputStream;
import java.io.IOException;

public class NumberPlanResponse extends SimpleResponse {
    public NumberPlanResponse(int cmdCode) {
        super(cmdCode);
    }

    protected void readBody(DataInputStream dis) throws IOException {
        SysConfiguration cfg = MobileApp.instance().getSysConfig();

        NumberPlanTable NumberPlan = cfg.getNumberPlanTable();
        NumberPlan.reset();
        int n = dis.readInt();
        for (int i = 0; i < n; i++) {
            // Arguments are evaluated left to right, so the byte is read before the int. Swapping
            // the reads would misalign every pair that follows.
            NumberPlan.add(dis.readByte(), dis.readInt());
        }
    }
}
