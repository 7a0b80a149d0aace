/*
 * Mutable holder for per-request envelope values: sequence id, session and user. Defaults are 0
 * and null until set.
 */
package com.velvano.mobile.persistent.mobility.command;

/**
 * A class storing the command data needed for all AMP commands.
 */
public class AMPCommandData {
    
    /**
     * Written as the sequenceId attribute of the command element; stays 0 unless set.
     */
    private int     _sequenceId;
    /**
     * Emitted as the amp:Session element only when it is non-null and non-empty.
     */
    private String  _session;
    private String  _user;
       
    public AMPCommandData() {
       
    }

    public int getSequenceId() {
        return _sequenceId;
    }
    
    public void setSequenceId(int sequenceId) {
        _sequenceId = sequenceId;
    }
    
    public String getSession() {
        return _session;
    }

    public void setSession(String session) {
        _session = session;
    }
        
    public String getUser() {
        return _user;
    }

    public void setUser(String user) {
        _user = user;
    }
}
