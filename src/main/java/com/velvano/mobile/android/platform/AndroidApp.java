/*
 * Supplies the Android versions of the application services the shared base class asks for:
 * resources, loggers, device objects, managers, XML parsing, URL resolution, digests and password
 * encryption. initialize builds the logger and device objects first, then hands over to the base
 * class, whose hooks initProviders and initManagers are overridden here and use those objects.
 * Managers that depend on the service provider are fetched lazily and cached, and the caches are
 * cleared when the provider alias changes. Voice over IP state is read from static call and
 * registration state, and screens are launched from whatever activity the message monitor reports
 * as current.
 */
package com.velvano.mobile.android.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.velvano.mobile.android.serviceprovider.IDroidServiceProvider;
import com.velvano.mobile.android.util.ACollections;
import com.velvano.mobile.android.util.ADateFormat;
import com.velvano.mobile.model.bean.NumberInfo;
import com.velvano.mobile.model.helper.DatabaseHelper;
import com.velvano.mobile.model.helper.LogonHelper;
import com.velvano.mobile.model.helper.Utils;
import com.velvano.mobile.model.listener.AmpMsgMonitor;
import com.velvano.mobile.model.manager.ADirFilterManager;
import com.velvano.mobile.model.manager.AndroidDirectoryManager;
import com.velvano.mobile.model.manager.AndroidFavoriteManager;
import com.velvano.mobile.model.manager.AndroidHistoryManager;
import com.velvano.mobile.model.manager.AndroidIMManager;
import com.velvano.mobile.model.manager.DirectoryManager;
import com.velvano.mobile.model.manager.DirectoryManager2;
import com.velvano.mobile.model.manager.ICallManager;
import com.velvano.mobile.model.manager.IConfigurationManager;
import com.velvano.mobile.model.manager.VoiceMailManager;
import org.apache.commons.codec.binary.Base64;
import com.velvano.mobile.platform.Logger;
import com.velvano.mobile.platform.MobileApp;
import com.velvano.mobile.platform.Resources;
import com.velvano.mobile.security.MessageDigest;
import com.velvano.mobile.security.NoSuchAlgorithmException;
import com.velvano.mobile.voip.IpTalk;
import com.velvano.mobile.voip.sip.Global;
import com.velvano.mobile.voip.util.SIPLog;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class AndroidApp extends MobileApp
{
    private AndroidResources _resources;
    private AndroidLogger _logger;
    private AndroidLogger _IPTalklogger;
    private ICallManager _callManager;
    private IConfigurationManager _configurationManager;
    private AndroidDirectoryManager _directoryManager;
    private VoiceMailManager _voiceMailManager;
    private ADirFilterManager _filterManager;
    private DatabaseHelper _databaseHelper;
    
    private LogonHelper _logonHelper = null;
    private AmpMsgMonitor _msgMonitor = null;
    private AndroidVOIPDevice _VOIP;
    private AndroidRingTone _ringTone;
    public static final int REQUEST_SETTING_EXT = 1002;

    private AndroidDevice _device;
    private Context _ctx;
    
    /**
     * The ACollections and ADateFormat instances are created only for what their constructors do;
     * no reference to them is kept.
     */
    public AndroidApp(Context ctx)
    {
        super();
        _ctx = ctx;
        new ACollections();
        new ADateFormat();
    }
    
    public static AndroidApp instance()
    {
        return (AndroidApp)MobileApp.instance();
    }
    
    public Context context()
    {
        return _ctx;
    }
    
    @Override
    protected void initProviders()
    {
        // A WebView is built only to read the default browser user agent string, then destroyed;
        // the string is stored on _device, so _device must already be set when this hook runs.
        WebView wv = new WebView(context());
        String agent = wv.getSettings().getUserAgentString();
        wv.destroy();
        _device.setBrowserUserAgent(agent);

        super.initProviders();
        // Three provider aliases are registered, each mapped to the class name that the factory
        // uses for that alias.
        _spFactory.registerServiceProvider("MaxCS", "com.velvano.mobile.android.serviceprovider.VelvaNoProvider");
        _spFactory.registerServiceProvider("BroadWorks", "com.velvano.mobile.android.serviceprovider.BroadsoftProvider");
        _spFactory.registerServiceProvider("Lync", "com.velvano.mobile.android.serviceprovider.LyncProvider");
    }
    
    @Override
    protected void initManagers()
    {
        super.initManagers();
        _historyManager = new AndroidHistoryManager(this);
        _dbManagers.put(_historyManager.getTableName(), _historyManager);
        _favoriteManager = new AndroidFavoriteManager(this);
        _dbManagers.put(_favoriteManager.getTableName(), _favoriteManager);
        // If the DirectoryManager2 availability check throws anything, including an Error such as
        // a class loading failure, the older DirectoryManager is used instead; either way it is
        // registered under its table name.
        try {
            DirectoryManager2.checkAvailable();
            _directoryManager = new DirectoryManager2(this);
        }
        catch (Throwable e) {
            _directoryManager = new DirectoryManager(this);
        }
        _dbManagers.put(_directoryManager.getTableName(), _directoryManager);
        _voiceMailManager = new VoiceMailManager(this);
        _dbManagers.put(_voiceMailManager.getTableName(), _voiceMailManager);
        _IMManager = new AndroidIMManager(this);
        
        _msgMonitor = new AmpMsgMonitor(this);

        _logonHelper = new LogonHelper(this);
        _logger.i("Install UncaughtExceptionHandler!");
        // The existing default handler is captured before replacement so that crashes are still
        // passed on to it after being logged here.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The full stack trace is written to a string and logged, then the log is dumped
				// so it is kept before the process may end.
				Writer writer = new StringWriter();
				PrintWriter printWriter = new PrintWriter(writer);
				ex.printStackTrace(printWriter);
				String stacktrace = writer.toString();
				_logger.e(thread.getName() + " got uncaught exception: " + stacktrace);
				_logger.dump();
				if (previousHandler != null) {
				    previousHandler.uncaughtException(thread, ex);
				    return;
				}
				// With no previous handler, a RuntimeException is rethrown; any other Throwable is
				// only logged and goes no further.
				if(ex instanceof RuntimeException) {
				    throw (RuntimeException)ex;
				}
			}
		});
        
        // Runs after the crash handler is installed, so a failure while recording the logon event
        // is logged by it.
        _logonHelper.addLogonEvent(false);
    }
    
    @Override
    public void initialize()
    {
        _resources = new AndroidResources(this);
        _logger = new AndroidLogger(this);
        _IPTalklogger=new AndroidLogger(this,"IPtalk");
        
        // Same fallback as in initManagers: when the Bluetooth check throws, the plain
        // AndroidDevice is used.
        try {
            AndroidDeviceBluetooth.checkAvailable();
            _device = new AndroidDeviceBluetooth(this);
        }
        catch (Throwable e) {
            _device = new AndroidDevice(this);
        }
        _VOIP=new AndroidVOIPDevice(this);
        _ringTone=new AndroidRingTone(this);
        // The logger and device objects are created before this call so the overridden hooks,
        // which use _logger and _device, find them set; SIPLog is given the app only after the
        // base setup has finished.
        super.initialize();
        
        SIPLog.setApp(this);
    }
    
    @Override
    public void cleanup()
    {
        super.cleanup();
        
        _device.cleanup();
        _VOIP.cleanup();
        _ringTone.cleanup();
        _logger.dump();
        _IPTalklogger.dump();
    }
    
    @Override
    public Resources resources()
    {
        return _resources;
    }
    
    @Override
    public AndroidDevice device()
    {
        return _device;
    }
    
    @Override
    public Logger logger()
    {
        return _logger;
    }
    
    @Override
    public String getAppVersion(String appPath)
    {
        // Returned when the package lookup throws NameNotFoundException or finds nothing.
        String version = "6.5.1.0";
        PackageInfo pi = null;
        try {
            // A null path reads the installed package's own info; any other path is read as a
            // package archive file, and if that file cannot be parsed, PackageInfo stays null and
            // the default is kept.
            if (appPath == null)
                pi = _ctx.getPackageManager().getPackageInfo(_ctx.getPackageName(), 0);
            else
                pi = _ctx.getPackageManager().getPackageArchiveInfo(appPath, 0);
        }
        catch (PackageManager.NameNotFoundException e) {}
        if (pi != null)
            version = pi.versionName;
        
        return version;
    }
    
    public boolean hasPackageInstalled(String packageName) 
    {
        boolean b = false;
        try {
            b = (_ctx.getPackageManager().getPackageInfo(packageName, 0) != null);
        }
        catch (PackageManager.NameNotFoundException e) {
            b = false;
        }
        return b;
      }
    @Override
    public IDroidServiceProvider serviceProvider()
    {
        return (IDroidServiceProvider)super.serviceProvider();
    }
    
    @Override
    public boolean setServiceProviderAlias(String alias)
    {
        // On a successful switch the three provider-backed caches are cleared, so the next getter
        // call fetches them from the new provider; _directoryManager is not affected.
        boolean res = super.setServiceProviderAlias(alias);
        if (res) {
            _callManager = null;
            _configurationManager = null;
            _filterManager = null;
        }
        return res;
    }
    
    @Override
    public ICallManager getCallManager()
    {
        // Fetched lazily and cached; stays null while no service provider is set, so callers must
        // allow for null.
        if (_callManager == null && serviceProvider() != null)
            _callManager = serviceProvider().getCallManager();
        return _callManager;
    }
    
    @Override
    public IConfigurationManager getConfigurationManager()
    {
        if (_configurationManager == null && serviceProvider() != null)
            _configurationManager = serviceProvider().getConfigurationManager();
        return _configurationManager;
    }
    
    @Override
    public AndroidDirectoryManager getDirectoryManager()
    {
        return _directoryManager;
    }

    /* (non-Javadoc)
	 * @see com.velvano.mobile.platform.MobileApp#getMsgMonitor()
	 */
    @Override
    public AmpMsgMonitor getMsgMonitor()
    {
        return _msgMonitor;
    }

    @Override
    public VoiceMailManager getVoiceMailManager()
    {
        return _voiceMailManager;
    }
    
    @Override
    public LogonHelper getLogonHelper() {
        return _logonHelper;
    }
    
    @Override
    public Document buildDOM(InputStream is) throws Exception
    {
        // Whitespace-only text between elements is ignored, but the factory keeps its default of
        // not validating, so the effect depends on the parser.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setIgnoringElementContentWhitespace(true);
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(is);
    }

    @Override
    public String getSupportedMediaFile()
    {
        return "";
    }

    @Override
    public String resolveUrl(String baseUrl, String cmdUrl)
    {
        String s = null;
        try {
            s = new URI(baseUrl).resolve(cmdUrl).toASCIIString();
        }
        catch (URISyntaxException e) {
            Utils.e("Wrong URL: " + baseUrl + cmdUrl, e);
            s = super.resolveUrl(baseUrl, cmdUrl);
        }
        return s;
    }
    
    @Override
    public MessageDigest getDigest(String algorithm) throws NoSuchAlgorithmException
    {
        return com.velvano.mobile.android.security.MessageDigest.getInstance(algorithm);
    }
   //IP Talk Module
    @Override
    public Logger logger2() {
        return _IPTalklogger;
    }
    
    @Override
    public AndroidVOIPDevice deviceVOIP(){
    	return _VOIP;
    }
    
	@Override
	public AndroidRingTone getRingTone() {
		return _ringTone;
	}
    
    @Override
    public boolean IsIPtalkOnline()
    {
        // Online means the static state equals 1 and the registration has not expired; both must
        // hold.
        return (com.velvano.mobile.voip.IpTalk.getState()==1)&&!com.velvano.mobile.voip.IpTalk.isRegisterExpired();
    }
    
    @Override
    public boolean IsIPtalkHasCall()
    {
        return IsIPtalkOnline()&&IpTalk.hasCall();
    }
    
    public int getIPTalkCallState()
    {
        // Returns 0 when no current call exists, otherwise that call's own state value.
        if (Global.CurrentCall==null) return 0;
        return Global.CurrentCall.getCallState();
    }

    @Override
    public void clearIPTalkCalls(long delay) {
        // The delay argument is not used; calls are cleared at once.
        com.velvano.mobile.voip.IpTalk.clearCalls();
    	
    }
    
    @Override
    public boolean isIPTalkNeedDTMF()
    {
    	// DTMF is reported as needed only when a current call exists and its state is none of 0, 3
    	// and 4; for example state 2 gives true and state 4 gives false.
    	if (Global.CurrentCall==null) return false;
    	if(Global.CurrentCall.getCallState() ==0) return false;
       return ((3!=Global.CurrentCall.getCallState()) && (4!=Global.CurrentCall.getCallState()));
    }
    
    @Override
    public boolean supportVOIP() {
        return true;
    }
    
    @Override
    public boolean isPhoneOffhook(){
    	// Counts as off hook when either the phone reports it or an IP call is active while
    	// online.
    	return device().isPhoneOffhook()||IsIPtalkHasCall();
    }
    
    @Override
    public void startUserSettingView(){
    	// Nothing is started when the monitor has no current activity.
    	Activity parent = _msgMonitor.getCurrentActivity();
    	if (parent != null) {
    		Intent intent = new Intent(parent, serviceProvider()
                    .getUserSettingView());
            parent.startActivityForResult(intent, 0);
    	}
    }
    
    @Override
    public void startUserView(NumberInfo user)
    {
        Activity parent = _msgMonitor.getCurrentActivity();
        if (parent != null) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the user screen forward,
            // clearing activities above it; the user is identified by the "uid" extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(parent, serviceProvider().getUserView());
            intent.putExtra("uid", user.getUID());
            parent.startActivityIfNeeded(intent, 0);
        }
    }

    @Override
    public void startFavUserView(NumberInfo user)
    {
        Activity parent = _msgMonitor.getCurrentActivity();
        if (parent != null) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(parent, serviceProvider().getFavUserView());
            intent.putExtra("uid", user.getUID());
            parent.startActivityIfNeeded(intent, 0);
        }
    }
    
    @Override
    public ADirFilterManager getFilterManager(){
        if (_filterManager == null && serviceProvider() != null)
            _filterManager = serviceProvider().getFilterManager();
        return _filterManager;
    }

	/**
	 * @return the _databaseHelper
	 */
	@Override
	public DatabaseHelper getDatabaseHelper()
	{
	    // The helper is rebuilt whenever its owner differs from the current settings user ID,
	    // compared ignoring case, so "USER1" and "user1" share one helper.
	    if (_databaseHelper == null || !_databaseHelper.getDBOwner().equalsIgnoreCase(getSettings().getUserID()))
	        _databaseHelper = new DatabaseHelper(this);
		return _databaseHelper;
	}

	byte[] getBytes(String text, int len)
	{
	    byte[] bb;
	    try {
            // Encodes as UTF-8, falling back to the platform default charset if that encoding is
            // rejected.
            bb = text.getBytes("UTF8");
        }
        catch (UnsupportedEncodingException e) {
            bb = text.getBytes();
        }

	    // A positive len gives an array of exactly len bytes: shorter text is padded with zero
	    // bytes, longer text is cut, so "abc" with len 16 gives 3 text bytes followed by 13 zeros.
	    // Zero or a negative len returns the encoded bytes unchanged.
	    if (len > 0) {
    	    byte[] ba = new byte[len];
    	    System.arraycopy(bb, 0, ba, 0, bb.length > ba.length ? ba.length : bb.length);
    	    return ba;
	    }
	    else {
	        return bb;
	    }
	}
	
	@Override
	public String encryptPassword(String password, String userId, String address)
	{
	    String encrpass = password;
	    try {
            Cipher ecipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // The user ID fitted to 16 bytes becomes a 128-bit AES key, and the address fitted to
            // 16 bytes becomes the CBC initialization vector.
            SecretKeySpec key = new SecretKeySpec(getBytes(userId, 16), "AES");
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(getBytes(address, 16));
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            byte[] utf8 = getBytes(password, -1);
            // PKCS7 padding fills the input up to a multiple of 16 bytes, so a 5-byte password
            // gives 16 ciphertext bytes, which Base64 turns into 24 characters.
            byte[] encr = ecipher.doFinal(utf8);
            encrpass = Base64.encodeBase64String(encr).trim();
        }
        catch (Exception e) {
            // Any failure while building the cipher or encrypting is caught and logged here.
            Utils.e("Failed to encrypt password!", e);
        }
	    return encrpass;
	}
}
