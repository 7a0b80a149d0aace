/*
 * Reads a reply made of exactly nine activity names and keeps them as BaseActivity objects, one
 * per name in wire order, that callers fetch with getActivities().
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.model.bean.ActivityTable;
import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class ActivityTableResponse extends SimpleResponse {

    /**
     * Stays null until readBody runs. Each call replaces the array with a new nine-element one.
     */
    protected ActivityTable.Activity[] activities = null;

    public ActivityTableResponse(int cmdCode) {
        super(cmdCode);
    }

    public ActivityTable.Activity[] getActivities() {
        return this.activities;
    }

    public void readBody(DataInputStream dis) throws IOException {
        // the server always sends a fixed number of activity names
        this.activities = new ActivityTable.Activity[9];
        for (int i = 0; i < this.activities.length; i++) {
            this.activities[i] = new ActivityTable.BaseActivity(EntryHelper.readString(dis));
        }
    }
}
