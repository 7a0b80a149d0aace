/*
 * Defines five call profiles as singleton constants, each pairing a Profile name with a settings
 * object of the matching inner class. The constructor builds that object from the Profile, and
 * toString, equals and getName delegate to it, while fromString maps a Profile name back to its
 * constant. The inner settings classes are mutable field holders, and RedirectionAction and
 * VoiceMailGreeting supply fixed value sets that their own fromString methods parse.
 */
package com.velvano.mobile.persistent.broadworks.bean;

import com.velvano.mobile.model.bean.ActivityTable;

public class CommPilotExpress implements ActivityTable.Activity {
    /**
     * Equals the number of profile constants declared below, None included.
     */
    public final static int NUMOFEXPRESS = 5;

    /**
     * The constant names match the inner class names. In expressions these names mean the
     * constants; after new they mean the classes.
     */
    public final static CommPilotExpress None = new CommPilotExpress(Profile.None);
    public final static CommPilotExpress AvailableInOffice = new CommPilotExpress(Profile.AvailableInOffice);
    public final static CommPilotExpress AvailableOutOfOffice = new CommPilotExpress(Profile.AvailableOutOfOffice);
    public final static CommPilotExpress Busy = new CommPilotExpress(Profile.Busy);
    public final static CommPilotExpress Unavailable = new CommPilotExpress(Profile.Unavailable);

    public class None {
		public String toString() {
			return "None";
		}

		/**
		 * This is a case-insensitive substring test on the argument's toString, not equality: "no
		 * none here" matches, for example. Each settings class uses the same test, and a null
		 * argument throws NullPointerException.
		 */
		public boolean equals (Object express) {
			return express.toString().toLowerCase().indexOf(toString().toLowerCase()) != -1;
		}
    }

    public class Redirection {
    	public RedirectionAction action;
    	public String forwardingPhoneNumber;
    };

    public class RedirectionWithException {
    	public boolean sendCallsToVoiceMailExceptExcludedNumbers;
    	public String excludedPhoneNumber01;
    	public String excludedPhoneNumber02;
    	public String excludedPhoneNumber03;
    	public String forwardExcludedNumbersTo;
    };

    public class EmailNotify {
    	public boolean sendEmail;
    	public String emailAddress;
    }

    public class AvailableInOffice {
    	public Redirection busySetting = new Redirection();
    	public Redirection noAnswerSetting = new Redirection();
    	public String additionalPhoneNumberToRing;

		public String toString() {
			return "In Office";
		}

		public boolean equals (Object express) {
			return express.toString().toLowerCase().indexOf(toString().toLowerCase()) != -1;
		}
    };

    public class AvailableOutOfOffice {
    	public Redirection incomingCalls = new Redirection();
    	public EmailNotify incomingCallNotify = new EmailNotify();

		public String toString() {
			return "Out Of Office";
		}

		public boolean equals (Object express) {
			return express.toString().toLowerCase().indexOf(toString().toLowerCase()) != -1;
		}
    };

    /**
     * A closed set of two actions; the constructor is protected, so code outside the package can
     * only create more values through a subclass.
     */
    public static class RedirectionAction {
    	public final static RedirectionAction TransferToVoiceMail = new RedirectionAction("Transfer To Voice Mail");
    	public final static RedirectionAction Forward = new RedirectionAction("Forward");

    	String name;
    	protected RedirectionAction(String str) {
    		name = str;
    	}

		public String toString() {
			return name;
		}

    	/**
    	 * Matches the display name ignoring case, so "forward" gives Forward; unknown text or null
    	 * gives null.
    	 */
    	public static RedirectionAction fromString(String str) {
        	return TransferToVoiceMail.toString().equalsIgnoreCase(str) ? TransferToVoiceMail :
	        	   Forward.toString().equalsIgnoreCase(str) ? Forward : null;
    	}
    }

    public static class VoiceMailGreeting {
        public final static VoiceMailGreeting NoAnswer = new VoiceMailGreeting("No Answer");
        public final static VoiceMailGreeting Unavailable = new VoiceMailGreeting("Unavailable");

    	String name;
    	VoiceMailGreeting(String str) {
    		name = str;
    	}

		public String toString() {
			return name;
		}

    	/**
    	 * Uses the same parsing rule: "no answer" gives NoAnswer, and anything unmatched, null
    	 * included, gives null.
    	 */
    	public static VoiceMailGreeting fromString(String str) {
        	return NoAnswer.toString().equalsIgnoreCase(str) ? NoAnswer :
	        	   Unavailable.toString().equalsIgnoreCase(str) ? Unavailable : null;
    	}
    }

    public static class Profile {
        public final static Profile None = new Profile("None");
        public final static Profile AvailableInOffice = new Profile("AvailableInOffice");
        public final static Profile AvailableOutOfOffice = new Profile("AvailableOutOfOffice");
        public final static Profile Busy = new Profile("Busy");
        public final static Profile Unavailable = new Profile("Unavailable");

    	String name;
    	protected Profile(String str) {
    		name = str;
    	}

		public String toString() {
			return name;
		}

    	/**
    	 * Unlike the other parsers this one never returns null: unknown or null text falls back to
    	 * None.
    	 */
    	public static Profile fromString(String str) {
        	return AvailableInOffice.toString().equalsIgnoreCase(str) ? AvailableInOffice :
        	       AvailableOutOfOffice.toString().equalsIgnoreCase(str) ? AvailableOutOfOffice :
        	       Busy.toString().equalsIgnoreCase(str) ? Busy :
	        	   Unavailable.toString().equalsIgnoreCase(str) ? Unavailable : None;
    	}
    }

    Profile profile;
    Object express;
    /**
     * Profiles compare by identity because Profile does not override equals. Only the Profile
     * constants therefore select a specific settings class, and any other Profile gets a None
     * object.
     */
    CommPilotExpress(Profile prof) {
    	this.profile = prof;
		if (prof.equals(Profile.AvailableInOffice))
    	{
    		// These are non-static inner classes, so each settings object is bound to the
    		// CommPilotExpress being constructed as its enclosing instance.
    		this.express = new AvailableInOffice();
    	}
		else if (prof.equals(Profile.AvailableOutOfOffice))
    	{
    		this.express = new AvailableOutOfOffice();
    	}
		else if (prof.equals(Profile.Busy))
    	{
    		this.express = new Busy();
    	}
		else if (prof.equals(Profile.Unavailable))
    	{
    		this.express = new Unavailable();
    	}
    	else
    	{
    		this.express = new None();
    	}
    }

    public Object getExpress() {
    	return this.express;
    }

    public class Busy {
    	public RedirectionWithException incomingCalls = new RedirectionWithException();
    	public EmailNotify voiceMailNotify = new EmailNotify();

		public String toString() {
			return "Busy";
		}

		public boolean equals (Object express) {
			return express.toString().toLowerCase().indexOf(toString().toLowerCase()) != -1;
		}
    };

    public class Unavailable {
    	public RedirectionWithException incomingCalls = new RedirectionWithException();
    	public VoiceMailGreeting voiceMailGreeting;

		public String toString() {
			return "Unavailable";
		}

		public boolean equals (Object express) {
			return express.toString().toLowerCase().indexOf(toString().toLowerCase()) != -1;
		}
    };

	/**
	 * Returns the settings object's display name, such as "In Office" for AvailableInOffice, which
	 * is not the Profile name that fromString expects.
	 */
	public String toString() {
		return this.express.toString();
	}

	/**
	 * Delegates to the settings object's substring test, so CommPilotExpress.Busy.equals("busy")
	 * is true, and comparing two constants compares their display names.
	 */
	public boolean equals (Object express) {
		return getExpress().equals(express);
	}

	/**
	 * Parses Profile names: "availableinoffice" yields AvailableInOffice, while the display text
	 * "In Office" matches no Profile name and yields None.
	 */
	public static CommPilotExpress fromString(String str) {
    	Profile prof = Profile.fromString(str);
		return prof == null ? null :
			   prof.equals(Profile.AvailableInOffice) ? AvailableInOffice :
			   prof.equals(Profile.AvailableOutOfOffice) ? AvailableOutOfOffice :
			   prof.equals(Profile.Busy) ? Busy :
			   prof.equals(Profile.Unavailable) ? Unavailable : None;
	}

	/**
	 * Only None with fullName false gives ""; every other case returns the display name, "None"
	 * included.
	 */
	public String getName(boolean fullName) {
		return this == None && !fullName ? "" : toString();
	}
}
