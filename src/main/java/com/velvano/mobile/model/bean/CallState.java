/*
 * Models each call state as a shared constant that pairs an integer code with the list of user
 * actions allowed in that state. Each constant is an anonymous subclass that overrides
 * availableActions. getState turns a received integer back into the matching constant and falls
 * back to UNKNOWN. Because getState returns the same static instances, states can be compared by
 * reference. isConnectedCall and isMyLineState classify by the integer code, and statesFromArray
 * renders a group of states as their codes.
 */
package com.velvano.mobile.model.bean;

/**
 * Both constructors are private, so the only instances are the constants declared in this class;
 * other code reaches them by name or through getState.
 */
public abstract class CallState {
    /**
     * The numeric code of a constant, set once in the constructor and never changed by any method
     * here. Codes run from 0 to 40, with no constant using 30, plus 256 for UNKNOWN.
     */
    private int value;

    private CallState(int value) {
        this.value = value;
    }

    private CallState() {
    }

    public int getValue() {
        return value;
    }

    /**
     * Each call builds and returns a new array, so a caller may reorder or overwrite it without
     * affecting anyone else. An empty array means the state offers no action.
     */
    public abstract CallAction[] availableActions();

    /**
     * Returns the bare code, e.g. "2" for CONNECTED; statesFromArray joins these strings.
     */
    public String toString() {
        return Integer.toString(getValue());
    }

    /**
     * True for codes 2, 7, 19, 24 and 36, which are CONNECTED, CONFERENCING, XFER_WAITFORONHOOK,
     * APC and MEETME. Every other code gives false, including UNKNOWN's 256. The switch has no
     * break, but the matching labels all lead to the single assignment, so the fall-through
     * changes nothing.
     */
    public boolean isConnectedCall() {
        boolean res = false;
        switch (value) {
            case 2:
            case 7:
            case 19:
            case 24:
            case 36:
                res = true;
        }

        return res;
    }

    /**
     * Starts from true and turns false only for codes 10, 11, 13 and 31, which are HOLD,
     * HOLDPENDING, DISCONNECT and HOLD_CONFERENCE. Any unlisted code counts as true, UNKNOWN
     * included.
     */
    public boolean isMyLineState() {
        boolean res = true;
        switch (value) {
            case 10:
            case 11:
            case 13:
            case 31:
                res = false;
        }

        return res;
    }

    /*-------------------------------------------------------------------------
     * The following constants define a set of possible call state.
     *
     *-------------------------------------------------------------------------
     */
    public static final CallState IDLE = new CallState(0) {
        // IDLE offers no actions; it is also the state a new CallingEntry starts in.
        public CallAction[] availableActions() {
            return new CallAction[] {};
        }

    };

    public static final CallState EAP = new CallState(1) {
        public CallAction[] availableActions() {
            return new CallAction[] {};
        }

    };

    /**
     * CONNECTED has the widest set, six actions. VOICE_RECORD_START and VOICE_RECORD_STOP list the
     * same six in a different order. RECORD drops the RECORD action and keeps the other five.
     */
    public static final CallState CONNECTED = new CallState(2) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.HOLD_UNHOLD,
                    CallAction.RECORD,
                    CallAction.XFERTOVM,
                    CallAction.TRANSFER,
                    CallAction.CONFERENCE
            };
        }

    };

    /**
     * INUSE offers only hangup and record, the same pair as XFER_WAITFORONHOOK and MEETME.
     */
    public static final CallState INUSE = new CallState(3) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.RECORD
            };
        }
    };

    /**
     * OFFHOOK offers nothing. So do IDLE, EAP, DISCONNECT, SOFTOFFHOOK, HFDTD_IDLE, OFFLINE,
     * CONNECT_REDUND, FATAL_ERROR and UNKNOWN.
     */
    public static final CallState OFFHOOK = new CallState(4) {
        public CallAction[] availableActions() {
            return new CallAction[] {
            };
        }

    };

    public static final CallState CALLPENDING = new CallState(5) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    /**
     * Like many states below, RINGBACK offers HANGUP as its only action.
     */
    public static final CallState RINGBACK = new CallState(6) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }

    };

    /**
     * CONFERENCING allows hangup, hold, conference and record, but neither TRANSFER nor XFERTOVM.
     */
    public static final CallState CONFERENCING = new CallState(7) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.HOLD_UNHOLD,
                    CallAction.CONFERENCE,
                    CallAction.RECORD
            };
        }

    };

    public static final CallState AA = new CallState(8) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState VM = new CallState(9) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }

    };

    /**
     * HOLD lists only HOLD_UNHOLD, with no HANGUP among its actions; HOLD_CONFERENCE has the same
     * single action.
     */
    public static final CallState HOLD = new CallState(10) {
        public CallAction[] availableActions() {
            return new CallAction[] {CallAction.HOLD_UNHOLD};
        }

    };

    public static final CallState HOLDPENDING = new CallState(11) {
        public CallAction[] availableActions() {
            return new CallAction[] {CallAction.HANGUP
            };
        }

    };

    public static final CallState PROCEEDING = new CallState(12) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP};
        }

    };

    public static final CallState DISCONNECT = new CallState(13) {
        public CallAction[] availableActions() {
            return new CallAction[] {};
        }

    };

    public static final CallState ERROR = new CallState(14) {
        public CallAction[] availableActions() {
            return new CallAction[] {CallAction.HANGUP};
        }

    };

    /**
     * RING is the only state whose list includes ANSWER.
     */
    public static final CallState RING = new CallState(15) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.ANSWER,
                    CallAction.HANGUP,
                    CallAction.XFERTOVM};
        }
    };

    public static final CallState PARK = new CallState(16) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState SOFTOFFHOOK = new CallState(17) {
        public CallAction[] availableActions() {
            return new CallAction[] {
            };
        }

    };

    public static final CallState MUSICONHOLD = new CallState(18) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.HOLD_UNHOLD
            };
        }

    };

    /**
     * isConnectedCall counts this state as connected, yet it offers only hangup and record.
     */
    public static final CallState XFER_WAITFORONHOOK = new CallState(19) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.RECORD
            };
        }
    };

    public static final CallState XFER_RINGBACK = new CallState(20) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState BUSY = new CallState(21) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState PLAY = new CallState(22) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState RECORD = new CallState(23) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.HOLD_UNHOLD,
                    CallAction.XFERTOVM,
                    CallAction.TRANSFER,
                    CallAction.CONFERENCE
            };
        }
    };

    public static final CallState APC = new CallState(24) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState VOICE_RECORD_START = new CallState(25) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.HOLD_UNHOLD,
                    CallAction.XFERTOVM,
                    CallAction.TRANSFER,
                    CallAction.CONFERENCE,
                    CallAction.RECORD
            };
        }
    };

    public static final CallState VOICE_RECORD_STOP = new CallState(26) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.HOLD_UNHOLD,
                    CallAction.XFERTOVM,
                    CallAction.TRANSFER,
                    CallAction.CONFERENCE,
                    CallAction.RECORD
            };
        }
    };

    public static final CallState SILENTMONITOR = new CallState(27) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState BARGEIN = new CallState(28) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState COACH = new CallState(29) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState HOLD_CONFERENCE = new CallState(31) {
        public CallAction[] availableActions() {
            return new CallAction[] {CallAction.HOLD_UNHOLD};
        }

    };

    public static final CallState HFDTD_IDLE = new CallState(32) {
        public CallAction[] availableActions() {
            return new CallAction[] { };
        }

    };

    public static final CallState PLAY_CALL_STOP = new CallState(33) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState PLAY_CALL = new CallState(34) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState LINE_PARK = new CallState(35) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState MEETME = new CallState(36) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP,
                    CallAction.RECORD
            };
        }
    };

    public static final CallState PLAY_CALL_FAILED = new CallState(37) {
        public CallAction[] availableActions() {
            return new CallAction[] {
                    CallAction.HANGUP
            };
        }
    };

    public static final CallState OFFLINE = new CallState(38) {
        public CallAction[] availableActions() {
            return new CallAction[] { };
        }
    };

    public static final CallState CONNECT_REDUND = new CallState(39) {
        public CallAction[] availableActions() {
            return new CallAction[] { };
        }
    };

    public static final CallState FATAL_ERROR = new CallState(40) {
        public CallAction[] availableActions() {
            return new CallAction[] { };
        }
    };

    /**
     * getState reaches this constant only through its default branch, including when the code 256
     * itself is passed.
     */
    public static final CallState UNKNOWN = new CallState(256) {
        public CallAction[] availableActions() {
            return new CallAction[] { };
        }
    };

    /**
     * Returns the shared constant for a code, with one case per defined state. Example:
     * getState(10) returns HOLD, and getState(10) == HOLD holds because no new object is built. A
     * new constant needs a matching case here, otherwise its code maps to UNKNOWN.
     */
    public static CallState getState(int value) {
        CallState res;

        switch (value) {
            case 0:
                res = IDLE;
                break;

            case 1:
                res = EAP;
                break;

            case 2:
                res = CONNECTED;
                break;

            case 3:
                res = INUSE;
                break;

            case 4:
                res = OFFHOOK;
                break;

            case 5:
                res = CALLPENDING;
                break;

            case 6:
                res = RINGBACK;
                break;

            case 7:
                res = CONFERENCING;
                break;

            case 8:
                res = AA;
                break;

            case 9:
                res = VM;
                break;

            case 10:
                res = HOLD;
                break;

            case 11:
                res = HOLDPENDING;
                break;

            case 12:
                res = PROCEEDING;
                break;

            case 13:
                res = DISCONNECT;
                break;

            case 14:
                res = ERROR;
                break;

            case 15:
                res = RING;
                break;

            case 16:
                res = PARK;
                break;

            case 17:
                res = SOFTOFFHOOK;
                break;

            case 18:
                res = MUSICONHOLD;
                break;

            case 19:
                res = XFER_WAITFORONHOOK;
                break;

            case 20:
                res = XFER_RINGBACK;
                break;

            case 21:
                res = BUSY;
                break;

            case 22:
                res = PLAY;
                break;

            case 23:
                res = RECORD;
                break;

            case 24:
                res = APC;
                break;

            case 25:
                res = VOICE_RECORD_START;
                break;

            case 26:
                res = VOICE_RECORD_STOP;
                break;

            case 27:
                res = SILENTMONITOR;
                break;

            case 28:
                res = BARGEIN;
                break;

            case 29:
                res = COACH;
                break;

            case 31:
                res = HOLD_CONFERENCE;
                break;

            case 32:
                res = HFDTD_IDLE;
                break;

            case 33:
                res = PLAY_CALL_STOP;
                break;

            case 34:
                res = PLAY_CALL;
                break;

            case 35:
                res = LINE_PARK;
                break;

            case 36:
                res = MEETME;
                break;

            case 37:
                res = PLAY_CALL_FAILED;
                break;

            case 38:
                res = OFFLINE;
                break;

            case 39:
                res = CONNECT_REDUND;
                break;

            case 40:
                res = FATAL_ERROR;
                break;

            // Catches 30, negative codes and anything above 40, so the method never returns null.
            default:
                res = UNKNOWN;
        }
        return res;
    }

    /**
     * Joins the codes of the given states, each followed by ", ", so the result keeps a trailing
     * separator: {CONNECTED, HOLD} yields "2, 10, ". A null or empty array yields an empty string.
     * A null element throws NullPointerException when its toString is called.
     */
    public static String statesFromArray(CallState allCallState[])
    {
        StringBuffer statesStrBuf = new StringBuffer("");
        if(allCallState != null){
            for(int i = 0; i < allCallState.length; i++)
                statesStrBuf.append(allCallState[i].toString() + ", ");
        }
        return statesStrBuf.toString();
    }
}
