/*
 * Abstract base of the application object, which platform subclasses complete with managers,
 * views, devices and crypto helpers. Each constructor call stores the new object as the
 * process-wide instance returned by instance(). initialize must run before use: it registers the
 * app with Utils, builds the service provider factory, then loads settings and the user's own
 * extension, in that order. Selecting a service provider by alias replaces the current one and
 * clears both cached processors, which processor() and vmprocessor() then fetch lazily from the
 * new provider's transport.
 */
package com.velvano.mobile.platform;

import com.velvano.mobile.model.bean.CallState;
import com.velvano.mobile.model.bean.Extension;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.bean.Settings;
import com.velvano.mobile.model.bean.SysConfiguration;
import com.velvano.mobile.model.helper.ALogonHelper;
import com.velvano.mobile.model.helper.IDatabaseHelper;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.listener.AMsgMonitor;
import com.velvano.mobile.model.manager.ADirFilterManager;
import com.velvano.mobile.model.manager.ADirectoryManager;
import com.velvano.mobile.model.manager.AVoiceMailManager;
import com.velvano.mobile.model.manager.FavoriteManager;
import com.velvano.mobile.model.manager.HistoryManager;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.model.manager.IDBManager;
import com.velvano.mobile.model.manager.IMManager;
import com.velvano.mobile.model.manager.SettingManager;
import com.velvano.mobile.persistent.IProcessor;
import com.velvano.mobile.persistent.ITransport;
import com.velvano.mobile.security.MessageDigest;
import com.velvano.mobile.security.NoSuchAlgorithmException;
import com.velvano.mobile.serviceprovider.IServiceProvider;
import com.velvano.mobile.serviceprovider.SPFactory;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;

public abstract class MobileApp {

	/**
	 * Holds the most recently constructed app, and is null until a subclass is instantiated.
	 */
	private static MobileApp _app;

	protected static final String appVersion = "6.5.1.0";

	public static MobileApp instance() {
		return _app;
	}

	private SettingManager _settingManager;

	private Settings _settings;

	protected HistoryManager _historyManager;

	protected FavoriteManager _favoriteManager;

	protected IMManager _IMManager;

	protected IServiceProvider _sp;

	protected SPFactory _spFactory;

	protected IProcessor _processor;

	protected IProcessor _vmprocessor;

	/**
	 * Stays null until initManagers runs; cleanMe and myExt depend on it.
	 */
	private Extension _myExtension = null;

	/**
	 * Database managers keyed by name; getDBManager casts each looked-up value to IDBManager.
	 */
	protected Hashtable _dbManagers = new Hashtable();

	protected MobileApp() {
		_app = this;
	}

	// /////////////////////////////////////////////////
	// define for IPTalk on Webphone
	// /////////////////////////////////////////////////
	public boolean IsIPtalkOnline() {
		// These IPTalk hooks report no IPTalk activity by default.
		return false;
	}

	public boolean IsIPtalkHasCall() {
		return false;
	}

	public boolean isIPTalkNeedDTMF() {
		return false;
	}

	public void clearIPTalkCalls(long connId) {
	};

	// //////////////////////////////////////////////////

	public boolean supportVOIP() {
		return false;
	}

	public boolean isPhoneOffhook() {
		// Reads the device's tracked call state, so this is true only while that state equals
		// CALL_STATE_OFFHOOK.
		return device().isPhoneOffhook();
	}

	// Initialize section
	protected void initProviders() {
		_spFactory = new SPFactory(this);
	}

	protected void initManagers() {
		// load setting
		_settingManager = new SettingManager(this);
		// Settings must load before the extension is built, because the extension number comes
		// from them.
		_settings = _settingManager.load();
		_myExtension = new Extension(_settings.getExtNum());
	}

	public void initialize() {
		// The order matters. Providers come first so getServiceProviderAliases has a factory, and
		// managers follow so getSettings and myExt stop returning null.
		Utils.setApp(this);
		initProviders();
		initManagers();
	}

	public void cleanup() {
		Utils.i("MobileApp.cleanup..."); //$NON-NLS-1$
	}

	public void cleanMe() {
		// Resets the own extension to idle with no activity, which needs initialize to have run
		// first.
		_myExtension.setState(CallState.IDLE.getValue());
		_myExtension.setActivity(0);
	}

	public IProcessor processor() {
		// The processor is cached per provider: it is fetched from the current provider's
		// transport on first use after a provider is chosen. It stays null while no provider is
		// set.
		if (_processor == null && _sp != null) {
			_processor = _sp.getTransport().getSWProcessor();
		}
		return _processor;
	}

	public IProcessor vmprocessor() {
		if (_vmprocessor == null && _sp != null) {
			_vmprocessor = _sp.getTransport().getVMProcessor();
		}
		return _vmprocessor;
	}

	public Vector<String> getServiceProviderAliases() {
		// Copies the factory's registered aliases into a new Vector, so callers get a list rather
		// than a one-pass Enumeration.
		Vector v = new Vector();
		Enumeration en = _spFactory.getRegisteredAlias();
		while (en.hasMoreElements()) {
			v.addElement(en.nextElement());
		}
		return v;
	}

	public boolean setServiceProviderAlias(String alias) {
		IServiceProvider sp = _spFactory.getServiceProvider(alias);
		boolean res = false;
		// Returns false both for an unknown alias and for the provider already in use. Only a real
		// switch drops the cached processors, so they are reloaded from the new transport.
		if (sp != null && sp != _sp) {
			_sp = sp;
			_processor = null;
			_vmprocessor = null;
			res = true;
		}
		return res;
	}

	public SPFactory getSPFactory() {
		return this._spFactory;
	}

	public IServiceProvider serviceProvider() {
		return _sp;
	}

	public abstract IDatabaseHelper getDatabaseHelper();

	public ITransport transport() {
		// Needs a provider to be selected first; before that _sp is null.
		return _sp.getTransport();
	}

	public Extension myExt() {
		return _myExtension;
	}

	public SysConfiguration getSysConfig() {
		return getConfigurationManager().getSysConfig();
	}

	public Settings getSettings() {
		return _settings;
	}

	public String prefixWithTrunkAccessCode(String dialedNum) {
		// Plain concatenation: trunk code "9" and "5551234" give "95551234", with no separator
		// added.
		return _settings.getTrunkAccessCode() + dialedNum;
	}

	public SettingManager getSettingManager() {
		return _settingManager;
	}

	public HistoryManager getHistoryManager() {
		return _historyManager;
	}

	public FavoriteManager getFavoriteManager() {
		return _favoriteManager;
	}

	public IMManager getIMManager() {
		return _IMManager;
	}

	public IDBManager getDBManager(String name) {
		// A Hashtable lookup, so a name that was never stored yields null.
		return (IDBManager) _dbManagers.get(name);
	}

	public abstract IConfigurationManager getConfigurationManager();

	public abstract void startUserView(NumberInfo sc);

	public abstract void startUserSettingView();

	public abstract void startFavUserView(NumberInfo sc);

	public abstract ADirectoryManager getDirectoryManager();

	public abstract ADirFilterManager getFilterManager();

	public abstract ICallManager getCallManager();

	public abstract AMsgMonitor getMsgMonitor();

	public abstract ALogonHelper getLogonHelper();

	public abstract AVoiceMailManager getVoiceMailManager();

	public abstract Logger logger();

	public abstract Logger logger2();

	public abstract MobileDevice device();

	public abstract VOIPDevice deviceVOIP();

	public abstract RingTone getRingTone();

	/**
	 * Changed only through setServiceStarted; the class itself never sets it apart from the false
	 * default.
	 */
	protected boolean mServiceStarted = false;

	public void setServiceStarted(boolean onoff) {
		mServiceStarted = onoff;
	}

	public boolean isServiceStarted() {
		return mServiceStarted;
	}

	public abstract Resources resources();

	public String getString(int resId) {
		// Looks the id up in the Resources supplied by the subclass.
		return resources().getString(resId);
	}

	public abstract String getAppVersion(String appName);

	/**
	 * Resolve URL with relative URL
	 * 
	 * @param absoluteUrl
	 *            Absolute URL, such as connection.getURL()
	 * @param relativeUrl
	 *            Relative URL, such as /fax-web/
	 * @return Returns absoluteUrl with relativeUrl appended.
	 */
	public String resolveUrl(String absoluteUrl, String relativeUrl) {
		return absoluteUrl + relativeUrl;
	}

	public abstract MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException;

	public abstract Document buildDOM(InputStream in) throws Exception;

	public abstract String encryptPassword(String domain, String username, String password);

	public abstract String getSupportedMediaFile();
}
