package com.ellefen.jdbc.base;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * java.sql.Driver of a product, found by names: for PKG.PRODUCTDriver the product's classes are
 * PKG.PRODUCTConnection (a BaseConnection) and PKG.PRODUCTLicense (a BaseLicense, giving the
 * version), and the URLs accepted are jdbc:ellefen:SUB://HOST:PORT;name=value;... with SUB the
 * last part of PKG (com.ellefen.jdbc.openedge: jdbc:ellefen:openedge://). The prefix is matched
 * without regard to case.
 * <p>
 * URL: HOST gives serverName, PORT (digits, -1 to look up serviceName; optional with its colon) portNumber.
 * Then ';'-separated name=value pairs; empty pairs are skipped, a pair
 * without '=' or without a name makes the URL invalid (INVALID_URL). Values from the URL replace
 * those of the Properties argument under the same name; the product's property infos give the
 * defaults (see BaseConnectionProperties).
 */
public abstract class BaseDriver implements Driver {

	private final String productName;
	private final String packageName;
	private final String urlPrefix;
	private final BaseLicense license;
	private final BaseExceptions exceptions;

	public BaseDriver() {
		String name = getClass().getName();
		int dot = name.lastIndexOf('.');
		packageName = name.substring(0, dot);
		// Only a trailing "Driver" is removed; a class name without it is used whole as the
		// product name.
		productName = name.substring(dot + 1).replaceFirst("Driver$", "");
		urlPrefix = "jdbc:ellefen:" + packageName.substring(packageName.lastIndexOf('.') + 1) + "://";
		exceptions = new BaseExceptions(productName);
		try {
			// The licence is loaded here, so a product without a License class cannot even be
			// constructed.
			license = (BaseLicense) productClass("License").getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No licence class for " + name, e);
		}
	}

	/** Registers driver with the DriverManager; a driver that cannot be registered is left out. */
	public static void registerDriver(BaseDriver driver) {
		try {
			DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			// only a null driver is refused
		}
	}

	/** Prints the name and version of driver. */
	public static void dumpDriverInfo(BaseDriver driver) {
		System.out.println("Driver name: " + driver.getDriverName());
		System.out.println("Driver version: " + driver.getDriverVersion());
	}

	private Class<?> productClass(String suffix) throws ClassNotFoundException {
		// Loads and initializes through the subclass's class loader, so product classes are found
		// next to the driver class.
		return Class.forName(packageName + "." + productName + suffix, true, getClass().getClassLoader());
	}

	/** "PRODUCT JDBC Driver". */
	String getDriverName() {
		return productName + " JDBC Driver";
	}

	/** "MAJOR.MINOR", from the licence class. */
	String getDriverVersion() {
		return license.getMajorVer() + "." + license.getMinorVer();
	}

	public boolean acceptsURL(String url) throws SQLException {
		// A null URL is simply not accepted; the prefix is compared case-insensitively, with no
		// look at the rest.
		return url != null && url.regionMatches(true, 0, urlPrefix, 0, urlPrefix.length());
	}

	/** Null for a URL of another driver. */
	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null for a foreign URL lets DriverManager go on to the next registered driver.
		if (!acceptsURL(url)) {
			return null;
		}
		return connect(url, info, false);
	}

	/** Connects, as an XA connection when isXA; a URL of another driver is INVALID_URL here. */
	public BaseConnection connect(String url, Properties info, boolean isXA) throws SQLException {
		BaseConnection connection = newConnection();
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		// The infos must be filled before the properties are built, since they supply the
		// defaults.
		connection.getImplPropertyInfo(infos);
		BaseConnectionProperties props = new BaseConnectionProperties(infos, parseURL(url, info));
		connection.open(this, url, props, isXA, productName);
		return connection;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		// The connection is made only to learn its property infos; it is never opened.
		newConnection().getImplPropertyInfo(infos);
		return infos.getDriverPropertyInfo(new BaseConnectionProperties(infos, parseURL(url, info)));
	}

	private BaseConnection newConnection() throws SQLException {
		try {
			return (BaseConnection) productClass("Connection").getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw exceptions.getException(e);
		}
	}

	/** The Properties of info with the values of url put over them. */
	Properties parseURL(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			// The message carries only the text before the first ';', leaving the name=value pairs
			// out.
			int end = url == null ? -1 : url.indexOf(';');
			throw invalidURL(end < 0 ? url : url.substring(0, end));
		}
		// A copy, so info is never changed; stringPropertyNames includes info's own defaults.
		Properties properties = new Properties();
		if (info != null) {
			for (String name : info.stringPropertyNames()) {
				properties.setProperty(name, info.getProperty(name));
			}
		}
		String rest = url.substring(urlPrefix.length());
		int semicolon = rest.indexOf(';');
		String hostPort = semicolon < 0 ? rest : rest.substring(0, semicolon);
		String host = hostPort;
		String port = null;
		// Splits at the first colon: "h:1:2" gives port "1:2", which then fails the digit check.
		if (hostPort.indexOf(':') >= 0) {
			host = hostPort.substring(0, hostPort.indexOf(':'));
			port = hostPort.substring(hostPort.indexOf(':') + 1);
		}
		// "-1" passes; an empty port from a trailing colon ("host:") makes the URL invalid.
		if (port != null && !port.matches("-?[0-9]+")) {
			throw invalidURL(hostPort);
		}
		// An empty host leaves any serverName from info in place.
		if (host.length() > 0) {
			setURLValue(properties, "serverName", host);
		}
		if (port != null) {
			setURLValue(properties, "portNumber", port);
		}
		// split drops trailing empty strings, and the check below skips blank ones, so "a=1;;b=2;"
		// gives two pairs.
		for (String pair : semicolon < 0 ? new String[0] : rest.substring(semicolon + 1).split(";")) {
			if (pair.trim().length() == 0) {
				continue;
			}
			int equalsSign = pair.indexOf('=');
			// "=x" and " =x" are refused; the message shows the pair only up to '=', never its
			// value.
			if (equalsSign <= 0 || pair.substring(0, equalsSign).trim().length() == 0) {
				throw invalidURL(equalsSign < 0 ? pair : pair.substring(0, equalsSign + 1));
			}
			// The name is trimmed but the value kept as written, spaces included; "user=" sets an
			// empty value, and a later pair of the same name wins.
			setURLValue(properties, pair.substring(0, equalsSign).trim(), pair.substring(equalsSign + 1));
		}
		return properties;
	}

	/** Sets name, replacing a value given under the same name in another case. */
	private static void setURLValue(Properties properties, String name, String value) {
		// stringPropertyNames is a snapshot, so removing keys inside the loop is allowed; info's
		// "User" and the URL's "user" leave only "user".
		for (String key : properties.stringPropertyNames()) {
			if (key.equalsIgnoreCase(name)) {
				properties.remove(key);
			}
		}
		properties.setProperty(name, value);
	}

	private SQLException invalidURL(String part) {
		return exceptions.getException(BaseLocalMessages.INVALID_URL, new String[] {part});
	}

	public int getMajorVersion() {
		return license.getMajorVer();
	}

	public int getMinorVersion() {
		return license.getMinorVer();
	}

	/** False: catalog queries and other parts of JDBC are not offered. */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// No driver logger is offered.
		throw new SQLFeatureNotSupportedException();
	}
}
