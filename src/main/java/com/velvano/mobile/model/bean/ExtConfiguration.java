/*
 * Holds one extension's call-handling settings: DND and forward flags packed in one int, targets
 * for forwarding, busy and ring-no-answer handling, call-waiting type, message notification,
 * activity, pad id and status. The copy constructor and setMsgNotification(MsgNotification) copy
 * into this object's own RingDownAction and MsgNotification instances. The is...Changed methods
 * compare a candidate value with the stored one, so a caller can tell whether anything differs.
 */
package com.velvano.mobile.model.bean;

public class ExtConfiguration
{
    /**
     * Bit masks within nFeatureFlag. FORWARD_OUTSIDE is bit 10, apart from the two low bits.
     */
    public static final int FEATURE_TYPE_FORWARD    = 0x01;
    public static final int FEATURE_TYPE_DND        = 0x02;
    public static final int FEATURE_TYPE_FORWARD_OUTSIDE  = 0x0400;

    private CallState status;
    private int nFeatureFlag;
    private int nActivity;
    private int padId;

    /**
     * Created with the object, so the copy constructor and the setters fill these targets in
     * place.
     */
    RingDownAction fwdTarget = new RingDownAction();
    private int nCallWaitType;
    RingDownAction busyTarget = new RingDownAction();
    /**
     * Holds 0 or 1; bRNAEnable() treats any nonzero value as enabled.
     */
    private byte bRNAEnable;
    RingDownAction rnaTarget = new RingDownAction();
    private MsgNotification msgNotification = new MsgNotification();

    public ExtConfiguration() {
    }

    /**
     * status and padId are not copied and keep their defaults, null and 0.
     */
    public ExtConfiguration(ExtConfiguration cfg)
    {
        nActivity = cfg.getActivity();
        nFeatureFlag = cfg.getFeatureFlag();

        fwdTarget.clone(cfg.getFwdAction());

        nCallWaitType = cfg.getCallWaitType();

        busyTarget.clone(cfg.getBusyAction());

        bRNAEnable = cfg.bRNAEnable()? (byte) 1 : (byte) 0;
        rnaTarget.clone(cfg.getRnaAction());

        msgNotification.clone(cfg.getNotification());
    }

    public int getActivity()
    {
        return nActivity;
    }

    public void setActivity(int activity)
    {
        nActivity = activity;
    }

    public int getFeatureFlag()
    {
        return nFeatureFlag;
    }

    public boolean bFwdOutsideEnable()
    {
        return (nFeatureFlag & FEATURE_TYPE_FORWARD_OUTSIDE) != 0;
    }

    public boolean bDNDEnable()
    {
        return (nFeatureFlag & FEATURE_TYPE_DND) != 0;
    }

    /**
     * Sets or clears only the DND bit. With a flag of 0x0401, enableDND(true) gives 0x0403 and
     * enableDND(false) gives 0x0401 again.
     */
    public void enableDND(boolean bEnable)
    {
        if (bEnable) {
            nFeatureFlag |= FEATURE_TYPE_DND;
        } else {
            nFeatureFlag &= ~FEATURE_TYPE_DND;
        }
    }

    public boolean bFwdEnable()
    {
        return (nFeatureFlag & FEATURE_TYPE_FORWARD) != 0;
    }

    public void enableFWD(boolean bEnable)
    {
        if (bEnable) {
            nFeatureFlag |= FEATURE_TYPE_FORWARD;
        } else {
            nFeatureFlag &= ~FEATURE_TYPE_FORWARD;
        }
    }

    public RingDownAction getFwdAction()
    {
        return fwdTarget;
    }

    public RingDownAction getBusyAction()
    {
        return busyTarget;
    }

    public int getCallWaitType()
    {
        return nCallWaitType;
    }

    public boolean bRNAEnable()
    {
        return (bRNAEnable != 0);
    }

    public RingDownAction getRnaAction()
    {
        return rnaTarget;
    }

    public MsgNotification getNotification()
    {
        return msgNotification;
    }

    public int getMyPad()
    {
        return padId;
    }

    public void setMyPad(int pad_id)
    {
        padId = pad_id;
    }

    public CallState getStatus()
    {
        return status;
    }

    public void setState(CallState status)
    {
        this.status = status;
    }

    /**
     * Replaces every bit at once, forward, DND and forward-outside included.
     */
    public void setFeatureFlag(int flag)
    {
        nFeatureFlag = flag;
    }

    public void setFwdRingDownTaget(int action, int destId, String destNum)
    {
        fwdTarget.setAction(action);
        fwdTarget.setDestID(destId);
        fwdTarget.setDestNumber(destNum);
    }

    public void setCallWaitingType(int callWaitType)
    {
        nCallWaitType = callWaitType;
    }

    public void setBusyHandling(int action, int destId, String destNum)
    {
        busyTarget.setAction(action);
        busyTarget.setDestID(destId);
        busyTarget.setDestNumber(destNum);
    }

    public void enableRNA(boolean bEnable)
    {
        bRNAEnable = bEnable ? (byte) 1 : (byte) 0;
    }

    public void setRNAHandling(boolean bEnable, int action, int destId, String destNum)
    {
        bRNAEnable = bEnable ? (byte) 1 : (byte) 0;
        rnaTarget.setAction(action);
        rnaTarget.setDestID(destId);
        rnaTarget.setDestNumber(destNum);
    }

    public void setMsgNotification(MsgNotification ntf)
    {
        msgNotification.clone(ntf);
    }

    /**
     * The method is narrowed to a byte, so only values from -128 to 127 keep their value.
     */
    public void setMsgNotification( int ntfMethod, String destNumber)
    {
        msgNotification.setOutcallMethod((byte) ntfMethod);
        msgNotification.setOutcallPhoneNumber(destNumber);    
    }
    
    public boolean isActivityChanged(int activity)
    {
        return nActivity != activity;
    }

    /**
     * True when either the flag word or the forward target differs; the target test relies on
     * RingDownAction.equals.
     */
    public boolean isFwddndChanged(int featureFlag, RingDownAction rd)
    {
        return nFeatureFlag != featureFlag
                || !fwdTarget.equals(rd);
    }

    public boolean isBusyChanged(int callWaitType, RingDownAction rd)
    {
        return nCallWaitType != callWaitType
                || !busyTarget.equals(rd);
    }

    public boolean isRnaChanged(byte RNAEnable, RingDownAction rd)
    {
        return bRNAEnable != RNAEnable
                || !rnaTarget.equals(rd);
    }

    /**
     * Calls equals on the stored number, so a null stored number throws NullPointerException. A
     * null destNumber with a non-null stored number counts as changed.
     */
    public boolean isNtfChanged(byte outcallType, String destNumber)
    {
        return msgNotification.getOutcallType() != outcallType
                || !msgNotification.getOutcallPhoneNumber().equals(destNumber);
    }
}
