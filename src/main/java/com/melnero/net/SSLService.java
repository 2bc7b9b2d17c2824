/*
 * Creates listening and connecting sockets, optionally secured with TLS, from caller-supplied key
 * and trust stores. getServerSocket and getSocket each delegate to a factory builder. The builders
 * load SSLContext, KeyManagerFactory and TrustManagerFactory by name through reflection, from the
 * package that the static initializer chose once from the Java version. They share three lazily
 * filled Class fields, which classLiteral sets the first time a reflective lookup needs the
 * String, KeyStore or char[] parameter type. Any failure while building a factory is printed and
 * rethrown unchecked.
 */
package com.melnero.net;

import com.cydetia.common.ILogger;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLService
{
	/**
	 * Suites that getSocket enables in place of the defaults when strong encryption is requested:
	 * two TLS 1.3 AES-GCM suites, then ECDHE and DHE RSA AES-GCM suites.
	 */
	private static final String strongSuites[] =
	{
		"TLS_AES_256_GCM_SHA384",
		"TLS_AES_128_GCM_SHA256",
		"TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384",
		"TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256",
		"TLS_DHE_RSA_WITH_AES_256_GCM_SHA384",
		"TLS_DHE_RSA_WITH_AES_128_GCM_SHA256"
	};
	/**
	 * Package prefix for every reflective SSL class lookup; fixed once when the class loads.
	 */
	private static String PREFIX;
	/**
	 * Parameter types for reflective lookups, null until the first builder call fills them via
	 * classLiteral; whichever call sets a field first, it stores the same Class.
	 */
	static Class stringClass;
	static Class keyStoreClass;
	static Class charArrayClass;
	
	static 
	{
		String vers = System.getProperty("java.version");
		// Any version string containing "1.3" selects the com.sun.net.ssl classes; every other
		// version uses javax.net.ssl.
		if(vers.indexOf("1.3") != -1)
			PREFIX = "com.sun.net.ssl.";
		else
			PREFIX = "javax.net.ssl.";
	}
	
	public static ServerSocket getServerSocket(KeyStore keystore,
											   String keystorepass,
											   KeyStore truststore,
											   String protocol,
											   String algorithm,
											   boolean clientAuth,
											   int port,
											   String host,
											   ILogger logger)
		throws IOException
	{
		// Without a key store no TLS is set up and a plain ServerSocket is returned, so
		// truststore, protocol, algorithm, clientAuth and logger go unused.
		if(keystore == null)
		{
			// A null host binds to all local addresses; otherwise the name is resolved, and a
			// backlog of 0 leaves the queue length to the default.
			if(host == null)
				return new ServerSocket(port);
			else
				return new ServerSocket(port, 0, InetAddress.getByName(host));
		}
		else
		{
			ServerSocketFactory ssf = getServerSocketFactory(keystore, keystorepass, 
				truststore, protocol, algorithm);
			ServerSocket 	sock = null;
			if(host == null)
				sock = ssf.createServerSocket(port);
			else
				sock = ssf.createServerSocket(port, 0, InetAddress.getByName(host));
			// The cast holds because the factory came from an SSLContext.
			SSLServerSocket sslSock = (SSLServerSocket)sock;
			// When clientAuth is true, a handshake fails unless the peer presents a certificate.
			sslSock.setNeedClientAuth(clientAuth);
			// Listing the enabled suites is skipped unless a logger is given and debug is on.
			if(logger != null && logger.isDebugEnabled())
			{
				logger.debug("SSLService Enabled cipher suites:");
				String[] list = sslSock.getEnabledCipherSuites();
				for(int i = 0; i < list.length; i++)
					logger.debug(new StringBuffer("SSLService ").append(list[i]).toString());
			}
			return sock;
		}
	}
	
	public static Socket getSocket(KeyStore keystore, String keystorepass,
								   KeyStore truststore, String host, 
								   int port, boolean strongEncryption,
								   String protocol, String algorithm)
		throws IOException
	{
		SocketFactory factory = getSocketFactory(keystore, keystorepass, 
			truststore, protocol, algorithm);
		// This connects at once; the TLS handshake itself runs on first I/O or on an explicit
		// startHandshake.
		SSLSocket socket = (SSLSocket)factory.createSocket(host, port);
		// This replaces the whole enabled list, so only the suites in strongSuites can be
		// negotiated.
		if(strongEncryption)
			socket.setEnabledCipherSuites(strongSuites);
		return socket;
	}
	
	public static ServerSocketFactory getServerSocketFactory(KeyStore keystore, 
		String keystorepass, KeyStore truststore, String protocol, String algorithm)
	{
		// Null protocol and algorithm default to TLS and SunX509; the same algorithm names both
		// the key and the trust manager factory.
		if(protocol == null)
			protocol = "TLS";
		if(algorithm == null)
			algorithm = "SunX509";
		SSLServerSocketFactory ssf = null;
		try
		{
			Class ctxClass = Class.forName(new StringBuffer().append(PREFIX)
				.append("SSLContext").toString());
			// The lookup yields String.class, so this finds getInstance(String).
			Method	getInst = ctxClass.getMethod("getInstance", new Class[] {stringClass == null ? (stringClass = classLiteral("[Ljava.lang.String;", false)) : stringClass});
			Object ctx = getInst.invoke(null, new String[] {protocol});
			
			// Retrieve the Key Manager
			Class kmClass = Class.forName(new StringBuffer().append(PREFIX)
				.append("KeyManagerFactory").toString());
			getInst = kmClass.getMethod("getInstance", new Class[] {stringClass == null ? (stringClass = classLiteral("[Ljava.lang.String;", false)) : stringClass});
			Object km = getInst.invoke(null, new String[] {algorithm});
			Class kmClass2 = km.getClass();
			// A null password is passed on as a null char array.
			char[] pass = null;
			if(keystorepass != null)
				pass = keystorepass.toCharArray();
			Method init = kmClass2.getMethod("init", new Class[] {keyStoreClass == null ? (keyStoreClass = classLiteral("[Ljava.security.KeyStore;", false)) : keyStoreClass, charArrayClass == null ? (charArrayClass = classLiteral("[C", true)) : charArrayClass});
			init.invoke(km, new Object[] {keystore, pass});
			Method getKM = kmClass2.getMethod("getKeyManagers", null);
			Object keyManagers = getKM.invoke(km, null);
			
			// Retrieve the Trust Manager
			Object trustManagers = null;
			// Without a trust store trustManagers stays null, and SSLContext.init then falls back
			// to its default trust managers.
			if(truststore != null)
			{
				Class tmClass = Class.forName(new StringBuffer().append(PREFIX)
					.append("TrustManagerFactory").toString());
				getInst = tmClass.getMethod("getInstance", new Class[] {stringClass == null ? (stringClass = classLiteral("[Ljava.lang.String;", false)) : stringClass});
				Object tm = getInst.invoke(null, new String[] {algorithm});
				Class tmClass2 = tm.getClass();
				init = tmClass.getMethod("init", new Class[] {keyStoreClass == null ? (keyStoreClass = classLiteral("[Ljava.security.KeyStore;", false)) : keyStoreClass});
				init.invoke(tm, new KeyStore[] {truststore});
				getKM = tmClass.getMethod("getTrustManagers", null);
				trustManagers = getKM.invoke(tm, null);
			}
			
			// Inic the SSL Context
			Method[] all = ctxClass.getMethods();
			init = null;
			// Takes the first public method named init on the context class, which accepts key
			// managers, trust managers and a SecureRandom; the null third argument lets the
			// context choose its own randomness.
			for(int i = 0; i < all.length; i++)
			{
				if("init".equals(all[i].getName()))
				{
					init = all[i];
					break;
				}
			}
			init.invoke(ctx, new Object[] {keyManagers, trustManagers, null});
			
			// Get the SSLServerSocketFactory
			Method m = ctxClass.getMethod("getServerSocketFactory", null);
			ssf = (SSLServerSocketFactory)m.invoke(ctx, null);
		}
		catch(Exception e)
		{
			// Checked reflective and security failures are printed, then rethrown unchecked, so a
			// failed build never comes back as a plain return.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return ssf;
	}
	
	public static SocketFactory getSocketFactory(KeyStore keystore, 
		String keystorepass, KeyStore truststore, String protocol, String algorithm)
	{
		// With neither store given, the JVM's default SSL socket factory is returned, and protocol
		// and algorithm are ignored.
		if(truststore == null && keystore == null)
			return SSLSocketFactory.getDefault();
		if(protocol == null)
			protocol = "TLS";
		if(algorithm == null)
			algorithm = "SunX509";
		SSLSocketFactory sf = null;
		try
		{
			Class cl = Class.forName(new StringBuffer().append(PREFIX)
				.append("SSLContext").toString());
			Method m = cl.getMethod("getInstance", 
				       new Class[] {stringClass == null ? (stringClass = classLiteral("[Ljava.lang.String;", false)) : stringClass});
			Object sc = m.invoke(null, new String[] {protocol});
			Class cl2 = Class.forName(new StringBuffer().append(PREFIX)
				.append("TrustManagerFactory").toString());
			m = cl2.getMethod("getInstance",
				new Class[] {stringClass == null ? (stringClass = classLiteral("[Ljava.lang.String;", false)) : stringClass});
			Object tm = m.invoke(null, new String[] {algorithm});
			Class cl3 = tm.getClass();
			m = cl3.getMethod("init", new Class[] {keyStoreClass == null ? (keyStoreClass = classLiteral("[Ljava.security.KeyStore;", false)) : keyStoreClass});
			// The trust store can be null here when only a key store was supplied;
			// TrustManagerFactory treats a null store as a request for its default trust material.
			m.invoke(tm, new KeyStore[] {truststore});
			m = cl3.getMethod("getTrustManagers", null);
			Object trustManagers = m.invoke(tm, null);
			Object keyManagers = null;
			// Key managers, used to present a client certificate, are built only when a key store
			// exists; otherwise null is passed to the context.
			if(keystore != null)
			{
				char[] pass = null;
				if(keystorepass != null)
					pass = keystorepass.toCharArray();
				Class cl4 = Class.forName(new StringBuffer().append(PREFIX)
					.append("KeyManagerFactory").toString());
				m = cl4.getMethod("getInstance", new Class[] {stringClass == null ? (stringClass = classLiteral("[Ljava.lang.String;", false)) : stringClass});
				tm = m.invoke(null, new String[] {algorithm});
				cl3 = tm.getClass();
				m = cl3.getMethod("init", new Class[] {keyStoreClass == null ? (keyStoreClass = classLiteral("[Ljava.security.KeyStore;", false)) : keyStoreClass, charArrayClass == null ? (charArrayClass = classLiteral("[C", true)) : charArrayClass});
				m.invoke(tm, new Object[] {keystore, pass});
				m = cl4.getMethod("getKeyManagers", null);
				keyManagers = m.invoke(tm, null);
			}
			Method[] all = cl.getMethods();
			Method init = null;
			for(int i = 0; i < all.length; i++)
			{
				if("init".equals(all[i].getName()))
				{
					init = all[i];
					break;
				}
			}
			init.invoke(sc, new Object[] {keyManagers, trustManagers, null});
			m = cl.getMethod("getSocketFactory", null);
			sf = (SSLSocketFactory)m.invoke(sc, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return sf;
	}

	// Loads a class by name; unless keepArray is set, the component type of the named array class is returned
	static Class classLiteral(String literal, boolean keepArray) {
		try {
			// Example: "[C" with keepArray true gives char[].class, while
			// "[Ljava.security.KeyStore;" with keepArray false gives KeyStore.class.
			Class returnType = Class.forName(literal);
			if (keepArray) return returnType;
			return returnType.getComponentType();
		} catch (ClassNotFoundException err) {
			String err_message = err.getMessage();
			// A missing class surfaces as an Error, not an Exception, so the builders'
			// catch(Exception) blocks do not intercept it.
			throw new NoClassDefFoundError(err_message);
		}
	}
}
