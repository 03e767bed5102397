package com.ellefen.jdbcx.base;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.CommonDataSource;

/**
 * Holds the properties every data source has (serverName, portNumber, databaseName, user,
 * password, description, loginTimeout, logWriter) and writes them into its JNDI Reference. The
 * Reference names the data source class and, as factory, that class name + "Factory"; the product
 * adds its own properties in implAddProperties.
 */
public abstract class BaseDataSource implements CommonDataSource, Referenceable, Serializable
{
	private String serverName;
	private int portNumber;
	private String databaseName;
	private String user;
	private String password;
	private String description;
	private int loginTimeout;
	private transient PrintWriter logWriter;

	public String getServerName() { return serverName; }
	public void setServerName(String serverName) { this.serverName = serverName; }
	public int getPortNumber() { return portNumber; }
	public void setPortNumber(int portNumber) { this.portNumber = portNumber; }
	public String getDatabaseName() { return databaseName; }
	public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public int getLoginTimeout() { return loginTimeout; }
	public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
	public PrintWriter getLogWriter() { return logWriter; }
	public void setLogWriter(PrintWriter out) { logWriter = out; }
	public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

	/**
	 * The base properties as StringRefAddrs (null ones left out), then the product's.
	 */
	public Reference getReference() throws NamingException
	{
		String cls = getClass().getName();
		Reference ref = new Reference(cls, cls + "Factory", null);
		add(ref, "serverName", serverName);
		add(ref, "portNumber", Integer.toString(portNumber));
		add(ref, "databaseName", databaseName);
		add(ref, "user", user);
		add(ref, "password", password);
		add(ref, "description", description);
		add(ref, "loginTimeout", Integer.toString(loginTimeout));
		implAddProperties(ref);
		return ref;
	}

	private static void add(Reference ref, String name, String value)
	{
		if (value != null)
			ref.add(new StringRefAddr(name, value));
	}

	/** Adds the product's own properties to the Reference. */
	protected abstract void implAddProperties(Reference ref);
}
