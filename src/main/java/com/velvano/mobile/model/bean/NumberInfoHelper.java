package com.velvano.mobile.model.bean;

import java.util.Enumeration;
import java.util.Hashtable;

public class NumberInfoHelper {

	public static NumberInfo newInstance(Class clazz) {
		NumberInfo ni = null;
		if (clazz.equals(Extension.class))
			ni = new Extension();
		else if (clazz.equals((CallHistory.class)))
			ni = new CallHistory();
		else if (clazz.equals(Favorite.class))
			ni = new Favorite();
		else if (clazz.equals(VoiceMail.class))
			ni = new VoiceMail();
		return ni;
	}

	public static boolean setField(NumberInfo ni, String name, Object value) {
		boolean ret = true;
		if (value == null)
			return ret;
		if (ni instanceof Extension) {
			Extension ext = (Extension)ni;
			if (name.equals("type"))
				ext.setType((int)((Long)value).longValue());
			else if (name.equals("subType"))
				ext.setSubType((int)((Long)value).longValue());
			else if (name.equals("department"))
				ext.setDepartment((String)value);
			else if (name.equals("emailAddress"))
				ext.setEmailAddress((String)value);
			else if (name.equals("mobile"))
				ext.setMobile((String)value);
			else if (name.equals("work"))
				ext.setWork((String)value);
			else if (name.equals("provArgs"))
				ext.setProvArgsList(String2HT((String)value));
			else
				ret = false;
		} else if (ni instanceof Favorite) {
			Favorite fav = (Favorite)ni;
			if (name.equals("contactId"))
				fav.setContactId((int)((Long)value).longValue());
			else if (name.equals("extNumber"))
				fav.setExtNumber((int)((Long)value).longValue());
			else if (name.equals("extType"))
				fav.setExtType((int)((Long)value).longValue());
			else
				ret = false;
		} else if (ni instanceof CallHistory) {
			CallHistory his = (CallHistory)ni;
			if (name.equals("startTime"))
				his.setStartTime((int)((Long)value).longValue());
			else if (name.equals("endTime"))
				his.setEndTime((int)((Long)value).longValue());
			else if (name.equals("duration"))
				his.setDuration((int)((Long)value).longValue());
			else if (name.equals("callDirection"))
				his.setCallDirection((int)((Long)value).longValue());
			else if (name.equals("callCount"))
				his.setCallCount((int)((Long)value).longValue());
			else if (name.equals("contactId"))
				his.setContactId((int)((Long)value).longValue());
			else if (name.equals("extType"))
				his.setExtType((int)((Long)value).longValue());
			else
				ret = false;
		} else if (ni instanceof VoiceMail) {
			VoiceMail vml = (VoiceMail)ni;
			if (name.equals("vmType"))
				vml.setVmType((int)((Long)value).longValue());
			else if (name.equals("vmTime"))
				vml.setTime((int)((Long)value).longValue());
			else if (name.equals("vmRate"))
				vml.setRate((int)((Long)value).longValue());
			else if (name.equals("vmDuration"))
				vml.setDuration((int)((Long)value).longValue());
			else if (name.equals("vmDurationSeconds"))
				vml.setDurationSeconds((int)((Long)value).longValue());
			else if (name.equals("vmFileName"))
				vml.setFileName((String)value);
			else if (name.equals("isConfidential"))
				vml.setVMConfidential(((Long)value).longValue() != 0);
			else if (name.equals("downloaded"))
				vml.setDownloaded(((Long)value).longValue() != 0);
			else
				ret = false;
		} else
			ret = false;
		return ret;
	}

	public static String getField(NumberInfo ni, String name) {
		String value = null;
		if (ni instanceof Extension) {
			Extension ext = (Extension)ni;
			if (name.equals("type"))
				value = Integer.toString(ext.getType());
			else if (name.equals("subType"))
				value = Integer.toString(ext.getSubType());
			else if (name.equals("department"))
				value = ext.getDepartment();
			else if (name.equals("emailAddress"))
				value = ext.getEmailAddress();
			else if (name.equals("mobile"))
				value = ext.getMobile();
			else if (name.equals("work"))
				value = ext.getWork();
			else if (name.equals("provArgs"))
				value = HT2String(ext.getProvArgsList());
		} else if (ni instanceof Favorite) {
			Favorite fav = (Favorite)ni;
			if (name.equals("contactId"))
				value = Integer.toString(fav.getContactId());
			else if (name.equals("extNumber"))
				value = Integer.toString(fav.getExtNumber());
			else if (name.equals("extType"))
				value = Integer.toString(fav.getExtType());
		} else if (ni instanceof CallHistory) {
			CallHistory his = (CallHistory)ni;
			if (name.equals("startTime"))
				value = Integer.toString(his.getStartTime());
			else if (name.equals("endTime"))
				value = Integer.toString(his.getEndTime());
			else if (name.equals("duration"))
				value = Integer.toString(his.getDuration());
			else if (name.equals("callDirection"))
				value = Integer.toString(his.getCallDirection());
			else if (name.equals("callCount"))
				value = Integer.toString(his.getCallCount());
			else if (name.equals("contactId"))
				value = Integer.toString(his.getContactId());
			else if (name.equals("extType"))
				value = Integer.toString(his.getExtType());
		} else if (ni instanceof VoiceMail) {
			VoiceMail vml = (VoiceMail)ni;
			if (name.equals("vmType"))
				value = Integer.toString(vml.getVmType());
			else if (name.equals("vmTime"))
				value = Integer.toString(vml.getTime());
			else if (name.equals("vmRate"))
				value = Integer.toString(vml.getRate());
			else if (name.equals("vmDuration"))
				value = Integer.toString(vml.getDuration());
			else if (name.equals("vmDurationSeconds"))
				value = Integer.toString(vml.getDurationSeconds());
			else if (name.equals("vmFileName"))
				value = vml.getFileName();
			else if (name.equals("isConfidential"))
				if (vml.getVMConfidential() == true)
					value = "1";
				else
					value = "0";
			else if (name.equals("downloaded"))
				if (vml.isDownloaded() == true)
					value = "1";
				else
					value = "0";
		}
		return value;
	}

	// Serializes as key=value entries, each terminated by a vertical tab
	public static String HT2String(Hashtable ht) {
		String result;
		if (ht != null) {
			StringBuffer ret = new StringBuffer();
			Enumeration keys = ht.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				ret.append(key);
				ret.append('=');
				ret.append(ht.get(key));
				ret.append('\u000B');
			}
			result = ret.toString();
		} else
			result = null;
		return result;
	}

	public static Hashtable String2HT(String str) {
		Hashtable ht = null;
		if (str != null) {
			ht = new Hashtable();
			int preEQ = 0;
			while (true) {
				int posEQ = str.indexOf('=', preEQ);
				if (posEQ == -1)
					break;
				String key = str.substring(preEQ, posEQ);
				int posVT = str.indexOf('\u000B', posEQ);
				if (posVT == -1) {
					String value = str.substring(posEQ+1);
					ht.put(key, value);
					break;
				}
				String value = str.substring(posEQ+1, posVT);
				ht.put(key, value);
				preEQ = posVT + 1;
			}
		}
		return ht;
	}

}
