package com.velvano.mobile.android.platform;

import com.velvano.mobile.model.helper.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;

import javax.microedition.io.SocketConnection;
import javax.net.SocketFactory;

public class AndroidSocketConnection implements SocketConnection {

	/**
	 * Leaves _socket null, so a subclass must assign it before any other method runs.
	 */
	protected AndroidSocketConnection() {
		
	}
	
	public AndroidSocketConnection(String connectionString, int mode) throws IOException {
		if (!(connectionString.startsWith("socket://") || connectionString.startsWith("tcp://"))|| connectionString.startsWith("socket://:") || connectionString.startsWith("tcp://:")) {
			throw new IllegalArgumentException("Wrong Protocol: " + connectionString);
		}
		String cs = connectionString.replace(";", "/");
		URI uri = URI.create(cs);
		String s = uri.getScheme();
		if (s == null || (!s.equalsIgnoreCase("socket") && !s.equalsIgnoreCase("tcp"))) {
			throw new IllegalArgumentException("Wrong Scheme: " + cs);
		}
		String host = uri.getHost();
		if (host == null) {
			throw new IllegalArgumentException("Wrong Host: " + cs);
		}
		// getPort gives -1 when no port is written, so a port is required.
		int port = uri.getPort();
		if (port < 0) {
			throw new IllegalArgumentException("Wrong Port: " + cs);
		}
		
		_socket = SocketFactory.getDefault().createSocket();
		// With linger set to 3, close can block up to 3 seconds while unsent data is flushed.
		_socket.setSoLinger(true, 3);
		_socket.setKeepAlive(true);
		
		InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
		
		// Throws SocketTimeoutException itself if 30000 ms pass; the isConnected check below is an
		// extra guard.
		_socket.connect(remoteAddr, 30000);
		if (!_socket.isConnected()) {
			throw new SocketTimeoutException("Connect to " + cs);
		}
	}
	
	protected Socket _socket;
	protected DataInputStream _dis;
	protected DataOutputStream _dos;
	
	@Override
	public String getAddress() throws IOException {
		return _socket.getInetAddress().getCanonicalHostName();
	}

	@Override
	public String getLocalAddress() throws IOException {
		return _socket.getLocalAddress().getCanonicalHostName();
	}

	@Override
	public int getLocalPort() throws IOException {
		return _socket.getLocalPort();
	}

	@Override
	public int getPort() throws IOException {
		return _socket.getPort();
	}

	@Override
	public int getSocketOption(byte option) throws IllegalArgumentException, IOException {
		int retval = 0;
		switch (option) {
		case SocketConnection.DELAY:
			retval = _socket.getTcpNoDelay() ? 0 : 1; // Nagles algorithm - so just invert it
			break;
		case SocketConnection.LINGER:
			retval = _socket.getSoLinger();
			break;
		case SocketConnection.KEEPALIVE:
			retval = _socket.getKeepAlive()? 1 : 0;
			break;
		case SocketConnection.RCVBUF:
			retval = _socket.getReceiveBufferSize();
			break;
		case SocketConnection.SNDBUF:
			retval = _socket.getSendBufferSize();
			break;
		// Code 5 reports the read timeout in milliseconds.
		case 5:
			retval = _socket.getSoTimeout();
			break;
		}
		return retval;
	}

	@Override
	public void setSocketOption(byte option, int value) throws IllegalArgumentException, IOException {
		switch (option) {
		case SocketConnection.DELAY:
			_socket.setTcpNoDelay(value > 0? false : true); // Nagles algorithm - so just invert it
			break;
		case SocketConnection.LINGER:
			// Any value of 0 or less turns linger off; the value is then ignored.
			_socket.setSoLinger(value > 0? true : false, value);
			break;
		case SocketConnection.KEEPALIVE:
			_socket.setKeepAlive(value > 0? true : false);
			break;
		case SocketConnection.RCVBUF:
			_socket.setReceiveBufferSize(value);
			break;
		case SocketConnection.SNDBUF:
			_socket.setSendBufferSize(value);
			break;
		case 5:
			_socket.setSoTimeout(value);
			break;
		}
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		// Cached, so every call returns the same wrapper over the socket's input stream.
		if (_dis == null) {
			_dis = new DataInputStream(this.openInputStream());
		}
		return _dis;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return _socket.getInputStream();
	}

	@Override
	public void close() throws IOException {
		
		// Only drops the cached wrappers; closing the socket below ends the underlying streams.
		try {
			if (_dis != null) {
				_dis = null;
			}
			if (_dos != null) {
				_dos = null;
			}
		} catch (Exception e) {
			
		}
		try {
			// Half-closes output first so the peer sees end of stream; failures are logged and
			// skipped so the socket is still closed.
			_socket.shutdownOutput();
		} catch (Exception ioe) { // an SSL socket throws UnsupportedOperationException on both
			Utils.e("shutdownOutput exception: ", ioe);
		}
		try {
			_socket.shutdownInput();
		} catch (Exception ioe) {
			Utils.e("shutdownInput exception: ", ioe);
		}
		
		// Unlike the shutdown steps, an IOException here reaches the caller.
		_socket.close();
		
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		if (_dos == null) {
			_dos = new DataOutputStream(this.openOutputStream());
		}
		return _dos;
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return _socket.getOutputStream();
	}

}
