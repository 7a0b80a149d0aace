/*
 * Mutable holder that implements ExtensionStatus. The constructor stores the CLID and three
 * integer codes, and the accessors read or overwrite them. The CLID has no setter, so it stays
 * fixed once the object is built.
 */
package com.velvano.mobile.model.bean;

public class ExtensionStatusImp implements ExtensionStatus {
    private CLID line;
    private int state;
    private int activity;
    /**
     * Extra code outside the ExtensionStatus interface, reachable only through this class's own
     * accessors.
     */
    private int alpState;
    public ExtensionStatusImp(CLID line, int state, int activity, int alpState) {
        this.line = line;
        this.state = state;
        this.activity = activity;
        this.alpState = alpState;
    }
    
    public void setActivity(int activity) {
        this.activity = activity;
    }
    
    public int getActivity() {
        return activity;
    }
    
    public void setState(int state) {
        this.state = state;
    }
    
    public int getState() {
        return state;
    }
    
    public int getAlpState() {
        return alpState;
    }
    
    public void setAlpState(int alpState) {
        this.alpState = alpState;
    }

    public CLID getCLID() {
        return line;
    }
}
