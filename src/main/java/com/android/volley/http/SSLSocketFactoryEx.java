/*
 * Wraps the socket factory of a TLS SSLContext built from the caller's trust managers and random
 * source. Every SSLSocketFactory method passes straight to that factory, so sockets get the
 * context's protocols and cipher suites.
 */
package com.android.volley.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * A TLS socket factory over the given trust managers (null: the system's, so certificates are
 * checked as usual) and random source.
 */
public class SSLSocketFactoryEx extends SSLSocketFactory
{
	private final SSLSocketFactory factory;

	public SSLSocketFactoryEx(TrustManager[] trustManagers, SecureRandom random) throws NoSuchAlgorithmException, KeyManagementException
	{
		SSLContext context = SSLContext.getInstance("TLS");
		// No key managers are given, so the context offers no client certificate, and a null
		// random lets the context pick its own. If TLS is not found or init fails, the constructor
		// throws and no half-built factory exists.
		context.init(null, trustManagers, random);
		factory = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		// Layers TLS over an already connected socket, such as one through a proxy; autoClose
		// decides whether closing the TLS socket also closes s.
		return factory.createSocket(s, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
