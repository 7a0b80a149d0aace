/*
 * Read-write contract for an extension's activity and state codes and its CLID.
 */
package com.velvano.mobile.model.bean;

public interface ExtensionStatus {
    public void setActivity(int activity);
    public void setState(int state);
    public int getActivity();
    public int getState();
    public CLID getCLID();
}
