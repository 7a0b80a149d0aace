/*
 * VerifyBWUserSetting checks the call-forwarding and availability settings in a fixed order and
 * returns the code of the first invalid destination or e-mail, or ERROR_NONE. A destination passes
 * if it is all digits or has the shape of a sip: URL. An e-mail address passes a structural check
 * of its domain labels.
 */
package com.velvano.mobile.util;

import com.velvano.mobile.persistent.broadworks.bean.BWExtConfiguration;
import com.velvano.mobile.persistent.broadworks.bean.CommPilotExpress;

public class DataVerify {
	public static final int ERROR_NONE = 0;
	public static final int ERROR_CFA = 1;
	public static final int ERROR_NONE_BUSY = 11;
	public static final int ERROR_NONE_NOANSWER = 12;
	public static final int ERROR_NONE_UNREACHABLE = 13;
	public static final int ERROR_INOFFICE_ALSORING = 21;
	public static final int ERROR_INOFFICE_BUSY = 22;
	public static final int ERROE_INOFFICE_NOANSWER = 23;
	public static final int ERROR_OUTOFFICE_FORWARD = 31;
	public static final int ERROR_OUTOFFICE_EMAIL = 32;
	public static final int ERROR_BUSY_FORWARD = 41;
	public static final int ERROR_BUSY_EMAIL = 43;
	public static final int ERROR_UNAVAILABLE_FORWARD = 51;
	
	public DataVerify() {
		
	};
	public static boolean isValidEmail(String str) {
		boolean valid = false;
		if (str != null && str.length() > 0) {
		   try {
		    String email = str;
		    if (email.indexOf("@") > 0) {
		     int p = email.indexOf("@");
		     int len = email.length();
		     int q = email.indexOf("@", p);
		     if (q != -1 && p < len-1) {
		      email = email.substring(p+1);
		      while (email.indexOf(".") != -1) {
		       p = email.indexOf(".");
		       len = email.length();
		       if (p != -1 && !email.substring(0, p).equals("")) {
		        if (p < len-1) {
		         email = email.substring(p+1);
		         valid = true;
		        }
		        else {
		         valid = false;
		         break;
		        }
		       }
		       else {
		        // empty label before a dot
		        valid = false;
		        break;
		       }
		      }
		     }
		    }
		   }catch(StringIndexOutOfBoundsException se) {
		    se.printStackTrace();
		    valid = false;
		   }
		 }
	     return valid;  
	}
	/**
	 * Only a non-empty string of digits passes, so "5551234" passes and "+15551234" fails.
	 */
	public static boolean isValidPhoneNumber(String str) {
		if (str == null || str.length() <= 0) 
			return false;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) 
				return false;
		}
		return true;
	}
	private static boolean isValidSIPURL(String str) {
		if (str == null || str.length() <= 0) 
			return false;
		else if(!str.toLowerCase().startsWith("sip:"))
			return false;
		else if(str.indexOf('@')<5)
			return false;
		else if(str.lastIndexOf('.')-str.indexOf('@')<2)
			return false;
		else if(str.lastIndexOf('.') == str.length() - 1)
			return false;
		else
			return true;
	}
	private static boolean isValidDestination(String str) {
		return (isValidPhoneNumber(str) || isValidSIPURL(str));
	}
	/**
	 * The first failing check wins, in this order: the Cfa, Busy, Rna and Cnr forwards; the
	 * in-office extra ring, busy and no-answer forwards; the out-of-office forward and e-mail; the
	 * busy exception forward and e-mail; and the unavailable exception forward. A forward is
	 * checked only when it is active or its action is Forward. If both Cfa and Busy hold bad
	 * numbers, the result is ERROR_CFA. The profile objects are dereferenced without null checks.
	 */
	public static int VerifyBWUserSetting(BWExtConfiguration mExtCfg) {
		int error = ERROR_NONE;
		 if (mExtCfg.isCfaActived() && 
             !isValidDestination(mExtCfg.getCfaFwdToNum()))// CFAFow To Phone Number
         	error = ERROR_CFA;
         else if (mExtCfg.isBusyActived() && 
            !isValidDestination(mExtCfg.getBusyFwdToNum())) // CFBusy To Phone Number
         	error = ERROR_NONE_BUSY;
         else if (mExtCfg.isRnaActived() && 
            !isValidDestination(mExtCfg.getRnaFwdToNum())) // CFRNA To Phone Number
         	error = ERROR_NONE_NOANSWER;
         else if (mExtCfg.isCnrActived() && 
                 !isValidDestination(mExtCfg.getCnrFwdToNum())) //CNR To Phone Number
         	error = ERROR_NONE_UNREACHABLE;
         else {
 	        CommPilotExpress.AvailableInOffice inOfficeConfig = mExtCfg.getInOfficeConfig(); 
 	        // The extra ring number is optional, so a null or empty value passes.
 	        if (inOfficeConfig.additionalPhoneNumberToRing != null && inOfficeConfig.additionalPhoneNumberToRing.length()>0 &&
 	        	!isValidDestination(inOfficeConfig.additionalPhoneNumberToRing)) // In Office ring additional PhoneNumber
 	        	error = ERROR_INOFFICE_ALSORING;
        	else if (inOfficeConfig.busySetting.action == CommPilotExpress.RedirectionAction.Forward &&
        		!isValidDestination(inOfficeConfig.busySetting.forwardingPhoneNumber)) // In Office Busy Forward Number
        		error = ERROR_INOFFICE_BUSY;
	        else if (inOfficeConfig.noAnswerSetting.action == CommPilotExpress.RedirectionAction.Forward && 
	        	!isValidDestination(inOfficeConfig.noAnswerSetting.forwardingPhoneNumber)) // In Office NoAnswer Forward Number
	    		error = ERROE_INOFFICE_NOANSWER;
	        else {
		        CommPilotExpress.AvailableOutOfOffice outOfOfficeConfig = mExtCfg.getOutOfOfficeConfig();
		        if (outOfOfficeConfig.incomingCalls.action == CommPilotExpress.RedirectionAction.Forward && 
		        	!isValidDestination(outOfOfficeConfig.incomingCalls.forwardingPhoneNumber)) // OutOfOffice Forward
		    		error = ERROR_OUTOFFICE_FORWARD;
		        else if (outOfOfficeConfig.incomingCallNotify.sendEmail && !isValidEmail(outOfOfficeConfig.incomingCallNotify.emailAddress))// Out of Office Email notify 
		    		error = ERROR_OUTOFFICE_EMAIL;
		        else {
		        	CommPilotExpress.Busy busyConfig = mExtCfg.getBusyConfig();
			        if (busyConfig.incomingCalls.forwardExcludedNumbersTo != null && busyConfig.incomingCalls.forwardExcludedNumbersTo.length()>0 && 
		        		!isValidDestination(busyConfig.incomingCalls.forwardExcludedNumbersTo)) // Busy Forward exceptional number
		        		error = ERROR_BUSY_FORWARD;
			        else if (busyConfig.voiceMailNotify.sendEmail && //Busy Email notify
				        !isValidEmail(busyConfig.voiceMailNotify.emailAddress))
				        	error = ERROR_BUSY_EMAIL;
			        else {
			        	CommPilotExpress.Unavailable unavailableConfig = mExtCfg.getUnavailableConfig();
				        if (unavailableConfig.incomingCalls.forwardExcludedNumbersTo != null && unavailableConfig.incomingCalls.forwardExcludedNumbersTo.length()>0 &&
				    		!isValidDestination(unavailableConfig.incomingCalls.forwardExcludedNumbersTo)) // Unavailable Forward exceptional number
				    		error = ERROR_UNAVAILABLE_FORWARD;
			        }
		        }
	        }
         }
		return error;
	}
}
