package com.velvano.mobile.android.platform;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.microedition.io.SecureConnection;
import javax.microedition.io.SecurityInfo;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class AndroidSecureConnection extends AndroidSocketConnection implements
		SecureConnection
{
	/**
	 * Static, so it is shared by all instances and replaced on each construction; it is only read
	 * inside the constructor.
	 */
	private static SSLContext _context;

	public AndroidSecureConnection(String name, int mode) throws IOException
	{
		try
        {
            _context = SSLContext.getInstance("TLS");
            // Null managers select the platform default key and trust managers.
            _context.init(null, null, new SecureRandom());
        }
		catch (GeneralSecurityException gse)
        {
			throw new IllegalStateException(gse.getMessage());
        }
		
		/*
		 * Format of the url for SocketConnection string: ssl://"["host"]"":"port tls://"["host"]"":"port
		 */

		if (!(name.startsWith("ssl://") || name.startsWith("tls://")) || name.startsWith("ssl://:") || name.startsWith("tls://:"))
		{
			throw new IllegalArgumentException("Wrong Protocol: " + name);
		}

		// turn the ; URI parameters into path segments
		name = name.replace(";", "/");

		URI uri = URI.create(name);

		String scheme = uri.getScheme();
		if (scheme == null || !(scheme.equalsIgnoreCase("ssl") || scheme.equalsIgnoreCase("tls")))
		{
			throw new IllegalArgumentException("Wrong Scheme: " + name);
		}
		String host = uri.getHost();
        if (host == null)
        {
            throw new IllegalArgumentException("Wrong Host: " + name);
        }
		int port = uri.getPort();
        // getPort is -1 when no port is given, so an explicit port is required.
        if (port < 0 )
        {
            throw new IllegalArgumentException("Wrong Port: " + name);
        }
        
        SSLSocketFactory factory = _context.getSocketFactory();
        
        // The socket is created unconnected so that the connect below can use a timeout.
        _socket = factory.createSocket();
        // With linger on, close waits up to 3 seconds for unsent data.
        _socket.setSoLinger(true, 3); 
        _socket.setKeepAlive(true);

        InetSocketAddress remoteAddr = new InetSocketAddress(host, port);

        // Waits at most 30000 ms and throws SocketTimeoutException itself on expiry. The TLS
        // handshake is not done here; it begins on first I/O.
        _socket.connect(remoteAddr, 30000);
        
        // connect either returns connected or throws, so this check only guards.
        if (!_socket.isConnected())
        {
            throw new SocketTimeoutException("Connect to " + name);
        }

	}

	public SecurityInfo getSecurityInfo()
	{
		return null;
	}

}
