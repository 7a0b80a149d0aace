/*
 * Exposes HttpURLConnection through the ChunkedHttpConnection interface. Almost every call is a
 * direct pass-through to the wrapped connection. When the class loads, it installs a default TLS
 * socket factory for all HttpsURLConnection instances. Input and output streams are created on
 * first request and cached, and the data streams wrap the cached raw streams. Chunked upload can
 * be switched on through a Transfer-Encoding property or through openChunkedOutputStream. Either
 * way, it has to happen before the output stream is opened.
 */
package com.velvano.mobile.android.platform;

import com.velvano.mobile.platform.ChunkedHttpConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Implementation of HttpConnection interface.
 * 
 */
public class AndroidHttpConnection implements ChunkedHttpConnection {
    /**
     * Install the platform default trust managers.
     */
    private static void installTrustManagers(){
		SSLContext context;

		// Install the platform default trust managers:
		try {
			// Passing null key and trust managers to init makes the context use the platform
			// defaults, seeded by a fresh SecureRandom.
			context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
		} catch (GeneralSecurityException gse) {
			// This runs from the static initializer, so a failure here aborts class initialization
			// and no instance can be created.
			throw new IllegalStateException(gse.getMessage());
		}
        // This is process-wide: every HttpsURLConnection created later uses this factory, not only
        // those made by this class.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }
    
	static {
		// Runs once, when the class is first initialized.
		installTrustManagers();
	}

	HttpURLConnection _conn = null;
	Map<String, java.util.List<String>> _headers = null;
	/**
	 * Cached streams: repeated open calls return the same object.
	 */
	protected InputStream _is = null;
	protected OutputStream _os = null;
	protected DataInputStream _dis = null;
	protected DataOutputStream _dos = null;

	/**
	 * Create a connection using java.net.URL
	 */
	public AndroidHttpConnection(URL url) throws IOException {
		// Only http and https are accepted, and anything else is rejected before a connection
		// object is made.
		if (!("http".equalsIgnoreCase(url.getProtocol()) || "https"
				.equalsIgnoreCase(url.getProtocol()))) {
			throw new java.net.ProtocolException("Protocol "
					+ url.getProtocol() + " doesn't support output");
		}

		// openConnection does not contact the server; the request goes out on the first stream,
		// response-code or header call.
		_conn = (HttpURLConnection) url.openConnection();
		_conn.setUseCaches(true);
		// 3xx responses come back to the caller instead of being followed automatically.
		_conn.setInstanceFollowRedirects(false);
	}

	/**
	 * Create a conncetion using URI string
	 */
	public AndroidHttpConnection(String uri) throws IOException {
		// A malformed string raises MalformedURLException, which is an IOException.
		this(new URL(uri));
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getDate()
	 */
	public long getDate() throws IOException {
		return _conn.getDate();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getExpiration()
	 */
	public long getExpiration() throws IOException {
		return _conn.getExpiration();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getFile()
	 */
	public String getFile() {
		return _conn.getURL().getFile();
	}

	private void getHeaders() {
		if (_headers == null)
			_headers = _conn.getHeaderFields();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getHeaderField(String)
	 */
	public String getHeaderField(String name) throws IOException {
		return _conn.getHeaderField(name);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getHeaderField(int)
	 */
	public String getHeaderField(int n) throws IOException {
		// Looks up by position. On HttpURLConnection, index 0 holds the status line and has no
		// key.
		return _conn.getHeaderField(n);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getHeaderFieldDate(String,long)
	 */
	public long getHeaderFieldDate(String name, long def) throws IOException {
		return _conn.getHeaderFieldDate(name, def);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getHeaderFieldInt(String,int)
	 */
	public int getHeaderFieldInt(String name, int def) throws IOException {
		return _conn.getHeaderFieldInt(name, def);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getHeaderFieldKey(int)
	 */
	public String getHeaderFieldKey(int n) throws IOException {
		return _conn.getHeaderFieldKey(n);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getHost()
	 */
	public String getHost() {
		return _conn.getURL().getHost();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getLastModified()
	 */
	public long getLastModified() throws IOException {
		return _conn.getLastModified();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getPort()
	 */
	public int getPort() {
		return _conn.getURL().getPort();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getProtocol()
	 */
	public String getProtocol() {
		return _conn.getURL().getProtocol();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getQuery()
	 */
	public String getQuery() {
		return _conn.getURL().getQuery();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getRef()
	 */
	public String getRef() {
		return _conn.getURL().getRef();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getRequestMethod()
	 */
	public String getRequestMethod() {
		return _conn.getRequestMethod();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getRequestProperty(String)
	 */
	public String getRequestProperty(String key) {
		return _conn.getRequestProperty(key);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getResponseCode()
	 */
	public int getResponseCode() throws IOException {
		return _conn.getResponseCode();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getResponseMessage()
	 */
	public String getResponseMessage() throws IOException {
		return _conn.getResponseMessage();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getURL()
	 */
	public String getURL() {
		return _conn.getURL().toString();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#setRequestMethod(String)
	 */
	public void setRequestMethod(String method) throws IOException {
		_conn.setRequestMethod(method);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#setRequestProperty(String,
	 *      String)
	 */
	public void setRequestProperty(String key, String value) throws IOException {
		// Key and value are both matched case-insensitively. A chunk length of 0 lets the
		// connection pick its default chunk size, and the header is still set below.
		if( key.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked")) {
			_conn.setChunkedStreamingMode(0);
		}
		_conn.setRequestProperty(key, value);
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getEncoding()
	 */
	public String getEncoding() {
		return _conn.getContentEncoding();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getLength()
	 */
	public long getLength() {
		// HttpURLConnection reports -1 when the length is unknown, and that value is passed
		// through.
		return (long) _conn.getContentLength();
	}

	/**
	 * @see javax.microedition.io.HttpConnection#getType()
	 */
	public String getType() {
		return _conn.getContentType();
	}

	/**
	 * @see javax.microedition.io.InputConnection#openDataInputStream()
	 */
	public DataInputStream openDataInputStream() throws IOException {
		if (_dis == null)
			_dis = new DataInputStream(openInputStream());
		return _dis;
	}

	/**
	 * @see javax.microedition.io.InputConnection#openInputStream()
	 */
	public InputStream openInputStream() throws IOException {
		if (_is == null) {
			// Asking for the response code sends the request and waits for the reply. For codes of
			// 400 and above, getInputStream would throw, so the error body is read instead; it can
			// be null when the server sent none.
			if (_conn.getResponseCode() >= 400) {
				_is = _conn.getErrorStream();
			} else {
				_is = _conn.getInputStream();
			}
		}
		return _is;
	}

	/**
	 * @see javax.microedition.io.Connection#close()
	 */
	public void close() throws IOException {
		// The cached stream fields are left as they are.
		_conn.disconnect();
	}

	/**
	 * @see javax.microedition.io.OutputConnection#openDataOutputStream()
	 */
	public DataOutputStream openDataOutputStream() throws IOException {
		if (_dos == null) {
			_dos = new DataOutputStream(openOutputStream());
		}
		return _dos;
	}

	/**
	 * @see javax.microedition.io.OutputConnection#openOutputStream();
	 */
	public OutputStream openOutputStream() throws IOException {
		if (_os == null) {
			// Output has to be enabled before getOutputStream, and that call opens the connection.
			_conn.setDoOutput(true);
			_os = _conn.getOutputStream();
		}
		return _os;
	}

	/**
	 * @see com.velvano.mobile.platform.ChunkedHttpConnection#openChunkedInputStream()
	 */
	public InputStream openChunkedInputStream() throws IOException {
		// HttpURLConnection decodes chunked responses itself, so the plain input stream serves
		// here.
		return openInputStream();
	}

	/**
	 * @see com.velvano.mobile.platform.ChunkedHttpConnection#openChunkedOutputStream(int)
	 */
	public OutputStream openChunkedOutputStream(int chunked_len)
			throws IOException {
		// Must run before the connection is opened, otherwise HttpURLConnection throws
		// IllegalStateException. If an output stream is already cached, that stream is returned
		// unchanged.
		_conn.setChunkedStreamingMode(chunked_len);
		return openOutputStream();
	}


}
