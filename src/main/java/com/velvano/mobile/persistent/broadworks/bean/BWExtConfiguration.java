/*
 * Holds a snapshot of call-handling settings. The snapshot has an activity index, a call-waiting
 * flag, and the dnd, cfa, busy, rna and cnr forwarding groups as plain fields, plus four
 * CommPilotExpress profile objects. Each scalar group has a setter, getters and an isXChanged test
 * that compares candidate values with the stored ones, so a caller can tell whether a value
 * differs before applying it. The four profile objects come from the static CommPilotExpress
 * constants, so every instance holds the same four objects and the profile setters write into
 * state that all instances share.
 */
package com.velvano.mobile.persistent.broadworks.bean;

public class BWExtConfiguration {
	private int nActivity;
	private boolean waitActived;
	private boolean dndActived;
	private boolean dndRingSplash;
	private boolean cfaActived;
	/**
	 * The forward-number fields default to "" so that the isXChanged tests can call
	 * equalsIgnoreCase on the stored value before any setter has run.
	 */
	private String cfaFwdToNum = "";
	private boolean cfaRingSplash;
	private boolean busyActived;
	private String busyFwdToNum = "";
	private boolean rnaActived;
	private String rnaFwdToNum = "";
	private int rnaNumRings;
	private boolean cnrActived;
	private String cnrFwdToNum = "";
	/**
	 * getExpress on the static AvailableInOffice constant returns the inner object that constant
	 * built. This field and the three below therefore refer to objects owned by the constants, not
	 * to fresh ones.
	 */
	private CommPilotExpress.AvailableInOffice mInOffice = (CommPilotExpress.AvailableInOffice)CommPilotExpress.AvailableInOffice.getExpress();
	private CommPilotExpress.AvailableOutOfOffice mOutOffice = (CommPilotExpress.AvailableOutOfOffice)CommPilotExpress.AvailableOutOfOffice.getExpress();
	private CommPilotExpress.Busy mBusy = (CommPilotExpress.Busy)CommPilotExpress.Busy.getExpress();
	private CommPilotExpress.Unavailable mUnavailable = (CommPilotExpress.Unavailable)CommPilotExpress.Unavailable.getExpress();

	public BWExtConfiguration () {
	}

	/**
	 * Copies every setting from cfg, which must not be null. The four profile setters copy field
	 * by field into the held objects rather than replacing them.
	 */
	public BWExtConfiguration (BWExtConfiguration cfg) {
		setActivity(cfg.getActivity());
		setWaitConfig(cfg.isWaitActived());
		setDndConfig(cfg.isDndActived(), cfg.isDndRingSplash());
		setCfaConfig(cfg.isCfaActived(), cfg.getCfaFwdToNum(), cfg.isCfaRingSplash());
		setRnaConfig(cfg.isRnaActived(), cfg.getRnaFwdToNum(), cfg.getRnaNumRings());
		setCnrConfig(cfg.isCnrActived(), cfg.getCnrFwdToNum());
		// This two-argument setBusyConfig sets the scalar busy group; the one-argument overload
		// below copies the Busy profile.
		setBusyConfig(cfg.isBusyActived(), cfg.getBusyFwdToNum());
		setInOfficeConfig(cfg.getInOfficeConfig());
		setOutOfOfficeConfig(cfg.getOutOfOfficeConfig());
		setBusyConfig(cfg.getBusyConfig());
		setUnavailableConfig(cfg.getUnavailableConfig());
	}

	public boolean isActivityChanged(int activity) {
		return nActivity != activity;
	}

	public void setActivity(int index) {
		nActivity = index;
	}

	public int getActivity() {
		return nActivity;
	}

	public boolean isWaitChanged(boolean actived) {
		return waitActived != actived;
	}

	public void setWaitConfig(boolean actived) {
		waitActived = actived;
	}

	public boolean isWaitActived() {
		return waitActived;
	}

	public boolean isDndChanged(boolean actived, boolean ringSplash) {
		return dndActived != actived
			|| dndRingSplash != ringSplash;
	}

	public void setDndConfig(boolean actived, boolean ringSplash) {
		dndActived = actived;
		dndRingSplash = ringSplash;
	}

	public boolean isDndActived() {
		return dndActived;
	}

	public boolean isDndRingSplash() {
		return dndRingSplash;
	}

	/**
	 * Forward numbers are compared ignoring case. A null fwdToNum always counts as a change
	 * because equalsIgnoreCase(null) is false: a stored "" with null passed gives true. A null
	 * stored through setCfaConfig makes this method throw NullPointerException.
	 */
	public boolean isCfaChanged(boolean actived, String fwdToNum, boolean ringSplash) {
		return cfaActived != actived
			|| !cfaFwdToNum.equalsIgnoreCase(fwdToNum)
			|| cfaRingSplash != ringSplash;
	}

	public void setCfaConfig(boolean actived, String fwdToNum, boolean ringSplash) {
		cfaActived = actived;
		cfaFwdToNum = fwdToNum;
		cfaRingSplash = ringSplash;
	}

	public boolean isCfaActived() {
		return cfaActived;
	}

	public String getCfaFwdToNum() {
		return cfaFwdToNum;
	}

	public boolean isCfaRingSplash() {
		return cfaRingSplash;
	}

	/**
	 * Uses the same comparison rules as isCfaChanged: the flag must match and the number must
	 * match ignoring case, so "12a" and "12A" count as equal.
	 */
	public boolean isBusyChanged(boolean actived, String fwdToNum) {
		return busyActived != actived
			|| !busyFwdToNum.equalsIgnoreCase(fwdToNum);
	}

	public void setBusyConfig(boolean actived, String fwdToNum) {
		busyActived = actived;
		busyFwdToNum = fwdToNum;
	}

	public boolean isBusyActived() {
		return busyActived;
	}

	public String getBusyFwdToNum() {
		return busyFwdToNum;
	}

	/**
	 * Example: stored (true, "100", 3) checked against (true, "100", 4) reports a change through
	 * the ring count alone.
	 */
	public boolean isRnaChanged(boolean actived, String fwdToNum, int numRings) {
		return rnaActived != actived
			|| !rnaFwdToNum.equalsIgnoreCase(fwdToNum)
			|| rnaNumRings != numRings;
	}

	public void setRnaConfig(boolean actived, String fwdToNum, int numRings) {
		rnaActived = actived;
		rnaFwdToNum = fwdToNum;
		rnaNumRings = numRings;
	}

	public boolean isRnaActived() {
		return rnaActived;
	}

	public String getRnaFwdToNum() {
		return rnaFwdToNum;
	}

	public int getRnaNumRings() {
		return rnaNumRings;
	}

	public boolean isCnrChanged(boolean actived, String fwdToNum) {
		return cnrActived != actived
			|| !cnrFwdToNum.equalsIgnoreCase(fwdToNum);
	}

	public void setCnrConfig(boolean actived, String fwdToNum) {
		cnrActived = actived;
		cnrFwdToNum = fwdToNum;
	}

	public boolean isCnrActived() {
		return cnrActived;
	}

	public String getCnrFwdToNum() {
		return cnrFwdToNum;
	}

	public CommPilotExpress.AvailableInOffice getInOfficeConfig() {
		return mInOffice;
	}

    /**
     * Copies the additional number and, for each Redirection, its action and forwarding number.
     * The held object and its Redirection objects keep their identity.
     */
    public void setInOfficeConfig(CommPilotExpress.AvailableInOffice inOfficeConfig) {
    	mInOffice.additionalPhoneNumberToRing = inOfficeConfig.additionalPhoneNumberToRing;
    	mInOffice.busySetting.action = inOfficeConfig.busySetting.action;
    	mInOffice.busySetting.forwardingPhoneNumber = inOfficeConfig.busySetting.forwardingPhoneNumber;
    	mInOffice.noAnswerSetting.action = inOfficeConfig.noAnswerSetting.action;
    	mInOffice.noAnswerSetting.forwardingPhoneNumber = inOfficeConfig.noAnswerSetting.forwardingPhoneNumber;
    }

	public CommPilotExpress.AvailableOutOfOffice getOutOfOfficeConfig() {
		return mOutOffice;
	}

    /**
     * Copies the incoming-call redirection and the email-notification fields one by one into the
     * held object.
     */
    public void setOutOfOfficeConfig(CommPilotExpress.AvailableOutOfOffice outOfOfficeConfig) {
    	mOutOffice.incomingCalls.action = outOfOfficeConfig.incomingCalls.action;
    	mOutOffice.incomingCalls.forwardingPhoneNumber = outOfOfficeConfig.incomingCalls.forwardingPhoneNumber;
    	mOutOffice.incomingCallNotify.sendEmail = outOfOfficeConfig.incomingCallNotify.sendEmail;
    	mOutOffice.incomingCallNotify.emailAddress = outOfOfficeConfig.incomingCallNotify.emailAddress;
    }

	public CommPilotExpress.Busy getBusyConfig() {
		return mBusy;
	}

    /**
     * Copies the five redirection-with-exception fields and the voicemail email notification into
     * the held Busy object.
     */
    public void setBusyConfig(CommPilotExpress.Busy busyConfig) {
    	mBusy.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers = busyConfig.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers;
    	mBusy.incomingCalls.excludedPhoneNumber01 = busyConfig.incomingCalls.excludedPhoneNumber01;
    	mBusy.incomingCalls.excludedPhoneNumber02 = busyConfig.incomingCalls.excludedPhoneNumber02;
    	mBusy.incomingCalls.excludedPhoneNumber03 = busyConfig.incomingCalls.excludedPhoneNumber03;
    	mBusy.incomingCalls.forwardExcludedNumbersTo = busyConfig.incomingCalls.forwardExcludedNumbersTo;
    	mBusy.voiceMailNotify.sendEmail = busyConfig.voiceMailNotify.sendEmail;
    	mBusy.voiceMailNotify.emailAddress = busyConfig.voiceMailNotify.emailAddress;
    }

	public CommPilotExpress.Unavailable getUnavailableConfig() {
		return mUnavailable;
	}

    /**
     * Unavailable carries a voicemail greeting instead of an email notification, so the greeting
     * is the last field copied.
     */
    public void setUnavailableConfig(CommPilotExpress.Unavailable unavailableConfig) {
    	mUnavailable.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers = unavailableConfig.incomingCalls.sendCallsToVoiceMailExceptExcludedNumbers;
    	mUnavailable.incomingCalls.excludedPhoneNumber01 = unavailableConfig.incomingCalls.excludedPhoneNumber01;
    	mUnavailable.incomingCalls.excludedPhoneNumber02 = unavailableConfig.incomingCalls.excludedPhoneNumber02;
    	mUnavailable.incomingCalls.excludedPhoneNumber03 = unavailableConfig.incomingCalls.excludedPhoneNumber03;
    	mUnavailable.incomingCalls.forwardExcludedNumbersTo = unavailableConfig.incomingCalls.forwardExcludedNumbersTo;
    	mUnavailable.voiceMailGreeting = unavailableConfig.voiceMailGreeting;
    }

}
