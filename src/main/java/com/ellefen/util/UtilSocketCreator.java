/*
 * Opens a plain TCP socket, or a TLS socket whose handshake and host-name check run before it is
 * returned. getSSLSocket chooses trust managers from the properties and builds a TLS context with
 * them. It then connects, handshakes and checks the server certificate through carriesName.
 * carriesName looks at the certificate's DNS subject alternative names first and then at each CN
 * attribute of its subject.
 */
package com.ellefen.util;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Opens the driver's sockets. SSL reads the properties trustStore and trustStorePassword (a
 * PKCS12 or JKS file, type found from the file; none: the JVM's default trust),
 * validateServerCertificate ("false" trusts any certificate and skips the name check) and
 * hostNameInCertificate (the name the certificate must carry in a DNS subject alternative name
 * or its CN; empty: the host). The handshake runs here, so its failures surface here.
 */
public class UtilSocketCreator
{
	/**
	 * Finds each CN attribute of an RFC 2253 subject name, at the start or after a comma, in any
	 * letter case. Backslash-escaped characters stay inside the value, so for "CN=a\,b,O=x" group
	 * 1 is "a\,b" with the backslash kept.
	 */
	private static final Pattern CN = Pattern.compile("(?:^|,)CN=((?:[^,\\\\]|\\\\.)*)", Pattern.CASE_INSENSITIVE);

	public static Socket getSocket(String host, int port, Properties properties) throws IOException
	{
		return new Socket(host, port);
	}

	public static Socket getSSLSocket(String host, int port, Properties properties) throws IOException, GeneralSecurityException
	{
		// Only the literal "false", in any case, turns validation off; a missing or other value
		// keeps it on.
		boolean validate = !"false".equalsIgnoreCase(properties.getProperty("validateServerCertificate"));
		String trustStore = properties.getProperty("trustStore", "");
		TrustManager[] trustManagers = null;
		if (!validate) {
			trustManagers = new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType)
				{
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType)
				{
				}

				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			} };
		} else if (trustStore.length() > 0) {
			// An empty password is passed to KeyStore.getInstance as null; the store type is found
			// from the file itself.
			String password = properties.getProperty("trustStorePassword", "");
			KeyStore keyStore = KeyStore.getInstance(new File(trustStore), password.length() > 0 ? password.toCharArray() : null);
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);
			trustManagers = trustManagerFactory.getTrustManagers();
		}
		SSLContext context = SSLContext.getInstance("TLS");
		// When neither branch above ran, trustManagers is still null, and SSLContext.init then
		// uses the JVM's default trust.
		context.init(null, trustManagers, null);
		// createSocket already connects, so the handshake below runs on an open connection.
		SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
		try {
			socket.startHandshake();
			if (validate) {
				String name = properties.getProperty("hostNameInCertificate", "");
				if (name.length() == 0)
					name = host;
				// Index 0 of the peer chain is the server's own certificate.
				// SSLPeerUnverifiedException is an IOException, so a missing name also reaches the
				// catch below.
				if (!carriesName((X509Certificate) socket.getSession().getPeerCertificates()[0], name))
					throw new SSLPeerUnverifiedException("Server certificate does not carry the host name " + name);
			}
		} catch (IOException | GeneralSecurityException e) {
			// Closing before rethrowing keeps a socket whose handshake or name check failed from
			// staying open.
			socket.close();
			throw e;
		}
		return socket;
	}

	/**
	 * Returns true on the first subject alternative name of type 2 (dNSName) equal to name
	 * ignoring case; IP and other entry types are skipped. Otherwise it returns true on the first
	 * matching CN. Example: name "HOST1" matches a DNS entry "host1".
	 */
	private static boolean carriesName(X509Certificate certificate, String name) throws GeneralSecurityException
	{
		if (certificate.getSubjectAlternativeNames() != null)
			for (List<?> alternativeName : certificate.getSubjectAlternativeNames())
				if (((Integer) alternativeName.get(0)) == 2 && name.equalsIgnoreCase((String) alternativeName.get(1)))
					return true;
		Matcher matcher = CN.matcher(certificate.getSubjectX500Principal().getName());
		while (matcher.find())
			if (name.equalsIgnoreCase(matcher.group(1)))
				return true;
		return false;
	}
}
