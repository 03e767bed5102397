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
	private static final Pattern CN = Pattern.compile("(?:^|,)CN=((?:[^,\\\\]|\\\\.)*)", Pattern.CASE_INSENSITIVE);

	public static Socket getSocket(String host, int port, Properties props) throws IOException
	{
		return new Socket(host, port);
	}

	public static Socket getSSLSocket(String host, int port, Properties props) throws IOException, GeneralSecurityException
	{
		boolean validate = !"false".equalsIgnoreCase(props.getProperty("validateServerCertificate"));
		String trustStore = props.getProperty("trustStore", "");
		TrustManager[] tms = null;
		if (!validate) {
			tms = new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String type) {}
				public void checkServerTrusted(X509Certificate[] chain, String type) {}
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
			} };
		} else if (trustStore.length() > 0) {
			String pw = props.getProperty("trustStorePassword", "");
			KeyStore ks = KeyStore.getInstance(new File(trustStore), pw.length() > 0 ? pw.toCharArray() : null);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			tms = tmf.getTrustManagers();
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tms, null);
		SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket(host, port);
		try {
			socket.startHandshake();
			if (validate) {
				String name = props.getProperty("hostNameInCertificate", "");
				if (name.length() == 0)
					name = host;
				if (!carriesName((X509Certificate) socket.getSession().getPeerCertificates()[0], name))
					throw new SSLPeerUnverifiedException("Server certificate does not carry the host name " + name);
			}
		} catch (IOException | GeneralSecurityException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	private static boolean carriesName(X509Certificate cert, String name) throws GeneralSecurityException
	{
		if (cert.getSubjectAlternativeNames() != null)
			for (List<?> san : cert.getSubjectAlternativeNames())
				if (((Integer) san.get(0)) == 2 && name.equalsIgnoreCase((String) san.get(1)))
					return true;
		Matcher m = CN.matcher(cert.getSubjectX500Principal().getName());
		while (m.find())
			if (name.equalsIgnoreCase(m.group(1)))
				return true;
		return false;
	}
}
