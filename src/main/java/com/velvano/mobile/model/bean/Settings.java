/*
 * Keeps a client's configuration as a table of named entries, each holding a string value, a
 * display label and a hide flag, plus a few fields kept outside that table. Every typed getter and
 * setter goes through set and getValue, so booleans are stored as the strings "true"/"false" and
 * numbers as decimal text, and reads of a missing key fall back to "", 0 or false. The constructor
 * seeds defaults, and canLogon checks that the required entries are filled in. The VoIP getters
 * fall back from one key to another when a value is empty, and genXMLString writes every entry out
 * through XMLUtils.
 */
package com.velvano.mobile.model.bean;

import com.velvano.mobile.model.helper.XMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

public class Settings
{
	/**
	 * Order matters: getCallMethodIndex returns a position in this array and canLogon tests
	 * positions 0 and 2, so reordering or inserting entries changes both.
	 */
	public static class CALL_METHOD
	{
		public static final String[] values = new String[] { "Auto", "VoIP Only", "Cell Only" };
		public static final String AUTO 	= values[0];
		public static final String VOIP 	= values[1];
		public static final String CELL		= values[2];
	}
	/**
	 * The first entry is the default the constructor stores for the codec key.
	 */
	public static class VOIP_CODEC
	{
		public static final String[] values = new String[] { "G711U", "G729", "G711A" };
		public static final String G711U 	= values[0];		
	}
	/**
	 * Booleans are written as these exact strings, but getBoolValue compares ignoring case, so a
	 * stored "TRUE" also reads as true.
	 */
	public static final String FALSE = "false";
	public static final String TRUE = "true";
	/**
	 * Key names for the settings table; genXMLString also passes each key as the name argument to
	 * XMLUtils.appendChild, so renaming one changes what is written out.
	 */
	public static class CFG
	{
		public static final String SERVICE_PROVIDER = "ServiceProvider";
		public static final String PRISERVER 		= "PriServer";
		public static final String VMLSERVER 		= "VmServer";
		public static final String ALTSERVER 		= "AltServer";
		public static final String UGDSERVER 		= "UpgradeAddr";
		public static final String COUNTRY_CODE 	= "CountryCode";
		public static final String TRUNK_ACCESS_CODE= "TrunkCode";
		public static final String SHOW_DELENTRY 	= "ShowDelEntry";
		public static final String SHOW_RMTEXT 		= "ShowRmtExt";
		public static final String CELL_NUMBER 		= "CellNumber";
		public static final String CALL_METHOD 		= "CallMethod";
		public static final String CALL_METHOD_USER_DECIDE = "CallMethodUserDecide";
		public static final String VOIP_VIA_SP 		= "VoIPViaSP";
		public static final String USING_MOBILE_CALL= "UsingMobileCall";
		public static final String USING_PBX 		= "UsingPBX";
		public static final String PAUSE_MARK 		= "PauseMark";
		public static final String USERID 			= "UserID";
		public static final String DOMAIN 			= "Domain";
		public static final String PASSWORD 		= "Password";
		public static final String AUTH_USER 		= "AuthUser";
		public static final String AUTH_PASSWORD 	= "AuthPassword";
		public static final String NUMBER 			= "Number";
		public static final String VOIP_SERVER 		= "VoIPServer";
		public static final String VOIP_PROXY 		= "VoIPProxy";
		public static final String VOIP_ADDRESS 	= "VoIPAddress";
		public static final String VOIP_PORT 		= "VoIPPort";
		public static final String VOIP_CODEC 		= "VoIPCodec";
		public static final String COVER_LABEL 		= "CoverLabel";
		public static final String COVER_LOGO 		= "CoverLogo";
		public static final String SECURE_CONNECT 	= "SecureConnect";
	    public static final String CALL_SCREEN_ON 	= "CallScreenOn";
	    public static final String USE_SSL 			= "UseSSL";
    	public static final String MAIL_SERVER 		= "MailServer";
    	public static final String MAIL_PORT 		= "MailPort";
    	public static final String MAIL_ADDRESS 	= "MailAddress";
    	public static final String MAIL_PASSWORD 	= "MailPassword";
    	public static final String SHOW_BACKGROUND	= "ShowBackground";
	    public static final String XSI_PROTO 		= "XsiProtocol";
	    public static final String CELL_VM 			= "CellVM";
	    public static final String PBX_PORTAL 		= "PBXPortal";
	    public static final String PORTAL_PIN 		= "PortalPIN";
	    public static final String VOIP_SETTING 	= "VoIPSetting";
	    public static final String CELL_SETTING 	= "CellSetting";
	    public static final String USE_VISUAL_VOICEMAIL = "UseVisualVoicemail";
	}
	/**
	 * These four fields live outside the settings table, so genXMLString does not write them.
	 */
	private int dbVersion = 2; 
	private String appVersion = "";
	private boolean signedIn = false;
	private String connectedServer = "";
	/**
	 * Raw Hashtable mapping each key string to a Setting; every reader casts entries back to
	 * Setting.
	 */
	Hashtable settings = new Hashtable();
	
	/**
	 * Seeds defaults with hide false; the cell voicemail and the two settings-group entries start
	 * with an empty value but a label, so getLabel returns their text before any value is set.
	 */
	public Settings() {
		set(CFG.SERVICE_PROVIDER, "MaxCS", "", FALSE);
		set(CFG.TRUNK_ACCESS_CODE, "9", "", FALSE);
		set(CFG.COVER_LABEL, "Build Version: @ver", "", FALSE);
		set(CFG.UGDSERVER, "http://upgrade.example/mobile/", "", FALSE);
		set(CFG.XSI_PROTO, "http", "", FALSE);				// Default XSI protocol is http
		set(CFG.CELL_VM, "", "Cell VM", FALSE);
		set(CFG.VOIP_SETTING, "", "VoIP Settings", FALSE);
		set(CFG.CELL_SETTING, "", "Cell Settings", FALSE);
		set(CFG.CALL_METHOD, CALL_METHOD.values[0], "", FALSE);
		set(CFG.VOIP_CODEC, VOIP_CODEC.values[0], "", FALSE);
		set(CFG.USE_VISUAL_VOICEMAIL, TRUE, "", FALSE);	// Default use Visual Voicemail
	}
	
	/**
	 * Starts from a fresh default object, then overwrites each entry with a new Setting copied
	 * from this one, so later set calls on the copy do not change the source's entries.
	 */
	public Settings clone() {
		Settings s = new Settings();
		s.dbVersion = dbVersion;
		s.appVersion = new String(appVersion);
		s.signedIn = signedIn;
		for (Enumeration iter = settings.keys(); iter.hasMoreElements();) {
			String key = (String) iter.nextElement();
			s.settings.put(key, ((Setting) settings.get(key)).clone());
		}
		
		return s;
	}
	
	/**
	 * A null value, label or hide leaves that part of an existing entry unchanged; a new entry
	 * gets "" for a null value or label and hide false, since TRUE.equalsIgnoreCase(null) is
	 * false. Returns true only when something changed or the key was new, e.g. setting "9" on a
	 * trunk code that is already "9" returns false.
	 */
	public boolean set(String name, String value, String label, String hide)
	{
		boolean changed = false;
		if (settings.containsKey(name)) {
			Setting field = (Setting) settings.get(name);
			if (value != null && !value.equals(field.value)) {
				field.value = value;
				changed = true;
			}
			if (label != null && !label.equals(field.label)) {
				field.label = label;
				changed = true;
			}
			// hide is parsed ignoring case, so "True" sets it and any other non-null text, such as
			// "yes", clears it.
			if (hide != null && field.hide != TRUE.equalsIgnoreCase(hide)) {
				field.hide = TRUE.equalsIgnoreCase(hide);
				changed = true;
			}
		}
		else {
			Setting field = new Setting(value, label, TRUE.equalsIgnoreCase(hide));
			settings.put(name, field);
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Touches only the value; the label and hide flag of an existing entry are kept.
	 */
	public boolean setValue(String name, String value)
	{
		return set(name, value, null, null);
	}
	
	public boolean setBoolValue(String name, boolean value)
	{
		return setValue(name, value ? TRUE : FALSE);
	}
	
	public boolean setIntValue(String name, int value)
	{
		return setValue(name, Integer.toString(value));
	}

	public String getValue(String name)
	{
		return settings.containsKey(name) ? ((Setting) settings.get(name)).value : "";
	}

	/**
	 * A missing key or text that does not parse as an int yields 0. For example, "25" gives 25,
	 * but "25a" or "" gives 0, so callers cannot tell a stored zero from a bad value.
	 */
	public int getIntValue(String name)
	{
		int i = 0;
		try
		{
			i = settings.containsKey(name) ? Integer.parseInt(((Setting) settings.get(name)).value) : 0;
		} 
		catch (NumberFormatException e)
		{
		}
		return i;
	}

	/**
	 * True only when the stored text equals "true" ignoring case; missing keys and any other text
	 * read as false.
	 */
	public boolean getBoolValue(String name)
	{
		return settings.containsKey(name) ? TRUE.equalsIgnoreCase(((Setting) settings.get(name)).value) : false;
	}

	public String getLabel(String name)
	{
		return settings.containsKey(name) ? ((Setting) settings.get(name)).label : "";
	}
	
	public boolean isHide(String name)
	{
		return settings.containsKey(name) ? ((Setting) settings.get(name)).hide : false;
	}
	
	/**
	 * Writes one child per entry in Hashtable enumeration order, which Hashtable does not define,
	 * so readers should not rely on element order.
	 */
	public void genXMLString(Writer writer) throws IOException
	{
		for (Enumeration e = settings.keys(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			XMLUtils.appendChild(writer, key, getValue(key), getLabel(key), isHide(key));
		}
	}

	public int getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getServiceProvider() {
		return getValue(CFG.SERVICE_PROVIDER);
	}

	public boolean setServiceProvider(String alias) {
		return setValue(CFG.SERVICE_PROVIDER, alias);
	}

	public String getServerAddress() {
		return getValue(CFG.PRISERVER); 
	}
	
	public boolean setServerAddress(String serverAddress) {
		return setValue(CFG.PRISERVER, serverAddress);
	}

	public String getServerAddress2() {
		return getValue(CFG.ALTSERVER); 
	}
	
	public boolean setServerAddress2(String serverAddress) {
		return setValue(CFG.ALTSERVER, serverAddress);
	}

	public String getVmServerAddress() {
		return getValue(CFG.VMLSERVER); 
	}
	
	public boolean setVmServerAddress(String serverAddress) {
		return setValue(CFG.VMLSERVER, serverAddress);
	}

	/**
	 * A non-numeric stored number reads as 0, which canLogon treats as a missing extension for the
	 * default provider.
	 */
	public int getExtNum() {
		return getIntValue(CFG.NUMBER);
	}

	public boolean setExtNum(int num) {
		return setIntValue(CFG.NUMBER, num);
	}

	public String getUserID() {
		return getValue(CFG.USERID);
	}

	public boolean setUserID(String userId) {
		return setValue(CFG.USERID, userId);
	}

	public String getPassword() {
		return getValue(CFG.PASSWORD);
	}

	public void setPassword(String password) {
		setValue(CFG.PASSWORD, password);
	}

	public String getDomain() {
		return getValue(CFG.DOMAIN);
	}

	public String getLoginID() {
		String myid = getUserID();
		String domain = getDomain();
		if ( domain.length() > 0 )
			myid = myid + "@" + domain;
		return myid;
	}
	
	boolean isMe(String uid) {
		return getLoginID().equalsIgnoreCase(uid);
	}

	public boolean setDomain(String domain) {
		return setValue(CFG.DOMAIN, domain);
	}

	public String getCellNumber() {
		return getValue(CFG.CELL_NUMBER);
	}

	public void setCellNumber(String cellNumber) {
		setValue(CFG.CELL_NUMBER, cellNumber);
	}

	public String getPBXPortal() {
		return getValue(CFG.PBX_PORTAL);
	}

	public void setPBXPortal(String portalNumber) {
		setValue(CFG.PBX_PORTAL, portalNumber);
	}

	public String getTrunkAccessCode() {
		return getValue(CFG.TRUNK_ACCESS_CODE);
	}

	public void setTrunkAccessCode(String trunkAccessCode) {
		setValue(CFG.TRUNK_ACCESS_CODE, trunkAccessCode);
	}

	/**
	 * Checks required entries in order and returns false at the first gap. When the provider
	 * equals the constructor's default provider name, ignoring case, an extension number above
	 * zero is needed instead of a user ID; any other non-empty provider needs a non-empty user ID.
	 * Password and domain are always required, plus at least one of the primary or alternate
	 * server. With mobile calls on, call method index 0 or 2 (Auto or Cell Only) also needs a cell
	 * number, and an unrecognised method counts as index 0.
	 */
	public boolean canLogon() {
		String serviceProvider = getValue(CFG.SERVICE_PROVIDER);
		if (serviceProvider.length() == 0)
			return false;

		if ((serviceProvider.equalsIgnoreCase("MaxCS") && getExtNum() <= 0)
				|| (!serviceProvider.equalsIgnoreCase("MaxCS") && getValue(CFG.USERID).length() == 0))
			return false;

		if (getValue(CFG.PASSWORD).length() == 0)
			return false;
		if (getValue(CFG.DOMAIN).length() == 0)
			return false;

		if (getValue(CFG.PRISERVER).length() == 0 && getValue(CFG.ALTSERVER).length() == 0)
			return false;

		if (getBoolValue(CFG.USING_MOBILE_CALL)) {
			int cm = getCallMethodIndex();
			if (cm == 0 || cm == 2) {
				if (getValue(Settings.CFG.CELL_NUMBER).length() == 0) {
					return false;
				}
			}
		}
		
		if (getBoolValue(CFG.USE_VISUAL_VOICEMAIL)) {
		}
		
		return true;
	}

	public boolean isShowRemoteExts() {
		return getBoolValue(CFG.SHOW_RMTEXT);
	}

	public void setShowRemoteExts(boolean showRemoteExts) {
		setValue(CFG.SHOW_RMTEXT, showRemoteExts ? TRUE : FALSE);
	}
	public boolean isHideShowRemoteExts() {
		return isHide(CFG.SHOW_RMTEXT);
	}
	
	public void setUseMobileCall(boolean useMobileCall) {
		setBoolValue(CFG.USING_MOBILE_CALL, useMobileCall);
	}

	public boolean isUseMobileCall() {
		return getBoolValue(CFG.USING_MOBILE_CALL);
	}
	
	public boolean isCallMethodUserDecide() {
		return getBoolValue(CFG.CALL_METHOD_USER_DECIDE);
	}

	public void setUsePBXCall(boolean usePBXCall) {
		setValue(CFG.USING_PBX, usePBXCall ? TRUE : FALSE);
	}

	public boolean isUsePBXCall() {
		return getBoolValue(CFG.USING_PBX);
	}

	public boolean isUseVisualVoicemail() {
		return getBoolValue(CFG.USE_VISUAL_VOICEMAIL);
	}

	public void setUseVisualVoicemail(boolean useSpecifiedMailInfo) {
		setBoolValue(CFG.USE_VISUAL_VOICEMAIL, useSpecifiedMailInfo);
	}

	public String getMailAddress() {
		return getValue(CFG.MAIL_ADDRESS);
	}

	public void setMailAddress(String mailAddress) {
		setValue(CFG.MAIL_ADDRESS, mailAddress);
	}

	public String getMailPassword() {
		return getValue(CFG.MAIL_PASSWORD);
	}

	public void setMailPassword(String mailPassword) {
		setValue(CFG.MAIL_PASSWORD, mailPassword);
	}

	public String getMailServer() {
		return getValue(CFG.MAIL_SERVER);
	}

	public void setMailServer(String mailServer) {
		setValue(CFG.MAIL_SERVER, mailServer);
	}

	public int getMailPort() {
		return getIntValue(CFG.MAIL_PORT);
	}

	public void setMailPort(int port) {
		setIntValue(CFG.MAIL_PORT, port);
	}

	public boolean isUseSSL() {
		return getBoolValue(CFG.USE_SSL);
	}

	public void setUseSSL(boolean useSSL) {
		setBoolValue(CFG.USE_SSL, useSSL);
	}

	public boolean isHideShowDelEntry() {
		return isHide(CFG.SHOW_DELENTRY);
	}

	public void setShowBackground(boolean showBackground) {
		setValue(CFG.SHOW_BACKGROUND, showBackground ? TRUE : FALSE);
	}

	public boolean isShowBackground() {
		return getBoolValue(CFG.SHOW_BACKGROUND);
	}

	public void setPauseMark(String pauseMark)
	{
    	setValue(CFG.PAUSE_MARK, pauseMark);
	}	
	
	public String getPauseMark() {
		return getValue(CFG.PAUSE_MARK);
	}
	
	public boolean isHidePauseMark() {
		return isHide(CFG.PAUSE_MARK);
	}
	
	public String getLabelPauseMark() {
		return getLabel(CFG.PAUSE_MARK);
	}

	public void setCoverLabel(String coverLabel) {
		setValue(CFG.COVER_LABEL, coverLabel);
	}

	public String getCoverLabel() {
		return getValue(CFG.COVER_LABEL);
	}

	public boolean isHideCoverLabel() {
		return isHide(CFG.COVER_LABEL);
	}

	public void setUpgradeAddress(String upgradeAddress) {
		setValue(CFG.UGDSERVER, upgradeAddress);
	}

	public String getUpgradeAddress() {
		return getValue(CFG.UGDSERVER);
	}
	
	public boolean isHideLogo() {
		return isHide(CFG.COVER_LOGO);
	}
	
	public String getXsiProtocol() {
	    return getValue(CFG.XSI_PROTO); 
	}
	
	 public void setXsiProtocol(String protocol) {
	    setValue(CFG.XSI_PROTO, protocol);
	 }
	 
	public void setCellVM(String cellVM) {
		setValue(Settings.CFG.CELL_VM, cellVM);
	}

	public String getCellVM() {
		return getValue(Settings.CFG.CELL_VM);
	}

	public String getLabelCellVM() {
		return getLabel(CFG.CELL_VM);
	}

	public boolean isHideCellVM() {
		return isHide(Settings.CFG.CELL_VM);
	}

	public String getPortalPin() {
		return getValue(Settings.CFG.PORTAL_PIN);
	}

	public void setPortalPin(String portalPin) {
		setValue(Settings.CFG.PORTAL_PIN, portalPin);
	}

	public void setSIPAddress(String address) {
		setValue(CFG.VOIP_ADDRESS, address);
	}

	/**
	 * Returns the stored address with no fallback, unlike getVoIPAddress, which falls back to the
	 * extension number.
	 */
	public String getSIPCallerID() {
		return getValue(CFG.VOIP_ADDRESS);
	}

    public void setVoIPAuthUser(String user) {
		setValue(CFG.AUTH_USER, user);
    }

    public String getVoIPAuthUser() {
      return getValue(CFG.AUTH_USER);
    }
    
    public void setVoIPAuthPassword(String sIPPwd){
	    setValue(CFG.AUTH_PASSWORD,sIPPwd);
    }

	/**
	 * Returns the stored auth password as is; getAuthPassword is the variant that falls back to
	 * the sign-in password.
	 */
	public String getSIPPwd() {
		return getValue(CFG.AUTH_PASSWORD);
	}

    public void setSIPProxy(String sIPProxy){
	    setValue(CFG.VOIP_PROXY,sIPProxy);
    }

	public String getSIPProxy() {
		return getValue(CFG.VOIP_PROXY);
	}

	public void setSIPServer(String sIPServer){
	    setValue(CFG.VOIP_SERVER,sIPServer);
	}

	public String getSIPServer() {
	    return getValue(CFG.VOIP_SERVER);
	}

	public void setCallMethod(String method) {
		setValue(CFG.CALL_METHOD, method);
	}	

	public String getCallMethod() {
		return getValue(CFG.CALL_METHOD);
	}

	/**
	 * Matches the stored text against CALL_METHOD.values ignoring case; an empty or unknown value
	 * falls back to 0, the same index as a real Auto.
	 */
	public int getCallMethodIndex() {
		int pos = 0;
		String value = getValue(CFG.CALL_METHOD);
		for (pos = 0; pos < CALL_METHOD.values.length; pos++) {
			if (CALL_METHOD.values[pos].equalsIgnoreCase(value)) {
				return pos;
			}
		}

		return 0;
	}

	public void setSIPCodec(String sIPCodec) {
		setValue(CFG.VOIP_CODEC, sIPCodec);
	}	

	public String getSIPCodec() {
		return getValue(CFG.VOIP_CODEC);
	}

    /**
     * Falls back to the extension number when no VoIP address is stored, so the result is "" only
     * if both are empty.
     */
    public String getVoIPAddress()
    {
		String value = getValue(CFG.VOIP_ADDRESS);
        if (value.length() == 0)
        	value = getValue(CFG.NUMBER);
        
        return value;
    }

    /**
     * Falls back to the sign-in user ID when no separate auth user is stored.
     */
    public String getAuthUserName()
    {
		String value = getValue(CFG.AUTH_USER);
    	if (value.length() == 0)
    		value = getValue(CFG.USERID);
        
        return value;
    }
	
    /**
     * Falls back to the sign-in password when no separate auth password is stored.
     */
    public String getAuthPassword()
    {
		String value = getValue(CFG.AUTH_PASSWORD);
    	if (value.length() == 0)
    		value = getValue(CFG.PASSWORD);
    	
        return value;
    }
    
    /**
     * Falls back to the domain; getVoIPProxy in turn falls back to this, so the proxy resolves
     * through proxy, then server, then domain.
     */
    public String getVoIPServer()
    {
		String value = getValue(CFG.VOIP_SERVER);
    	if (value.length() == 0)
    		value = getValue(CFG.DOMAIN);
    	
        return value;
    }

    /**
     * For example, with proxy and server empty and domain "pbx.local", this returns "pbx.local".
     */
    public String getVoIPProxy()
    {
		String value = getValue(CFG.VOIP_PROXY);
    	if (value.length() == 0)
    		value = getVoIPServer();
    	
        return value;
    }

    /**
     * Returns the port as text, using 5060 (the usual SIP port) when none is stored; the stored
     * text is not checked to be numeric.
     */
    public String getVoIPPort()
    {
		String value = getValue(CFG.VOIP_PORT);
    	if (value.length() == 0)
    		value = "5060";
    	
        return value;
    }

    public boolean isSignedIn() {
    	return signedIn;
    }
    
    /**
     * Returns true only on an actual transition, e.g. calling with true twice returns true, then
     * false.
     */
    public boolean setSignedIn(boolean in) {
    	boolean changed = false;
    	if (signedIn != in) {
    		signedIn = in;
    		changed = true;
    	}
    	return changed;
    }
    public void setConnectedServer(String connectedServer) {
		this.connectedServer = connectedServer;
	}

	public String getConnectedServer() {
		return connectedServer;
	}

	/**
	 * One table entry. The constructor maps null to "" and set assigns only non-null text, so
	 * readers call length() and equals without a null check.
	 */
	class Setting
	{
		String value = "";
		String label = "";
		boolean hide = false;

		Setting(String value, String label, boolean hide)
		{
			this.value = (value == null ? "" : value);
			this.label = (label == null ? "" : label);
			this.hide = hide;
		}
		
		public Setting clone()
		{
			return new Setting(value, label, hide);
		}

		/**
		 * For example, label "Cell VM", value "" and hide false give "Cell VM(false)".
		 */
		public String toString()
		{
			return label + value + "(" + hide + ")";
		}
	}
}
