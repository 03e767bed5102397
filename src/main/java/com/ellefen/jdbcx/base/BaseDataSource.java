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
 * password, loginTimeout, logWriter) and writes them into its JNDI Reference. The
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
	private int loginTimeout;
	private transient PrintWriter logWriter;

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public int getPortNumber()
	{
		return portNumber;
	}

	public void setPortNumber(int portNumber)
	{
		this.portNumber = portNumber;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public int getLoginTimeout()
	{
		return loginTimeout;
	}

	public void setLoginTimeout(int seconds)
	{
		loginTimeout = seconds;
	}

	public PrintWriter getLogWriter()
	{
		return logWriter;
	}

	public void setLogWriter(PrintWriter out)
	{
		logWriter = out;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The base properties as StringRefAddrs (null ones left out), then the product's.
	 */
	public Reference getReference() throws NamingException
	{
		String className = getClass().getName();
		Reference reference = new Reference(className, className + "Factory", null);
		addStringRefAddr(reference, "serverName", serverName);
		addStringRefAddr(reference, "portNumber", Integer.toString(portNumber));
		addStringRefAddr(reference, "databaseName", databaseName);
		addStringRefAddr(reference, "user", user);
		addStringRefAddr(reference, "password", password);
		addStringRefAddr(reference, "loginTimeout", Integer.toString(loginTimeout));
		implAddProperties(reference);
		return reference;
	}

	private static void addStringRefAddr(Reference reference, String name, String value)
	{
		if (value != null)
			reference.add(new StringRefAddr(name, value));
	}

	/** Adds the product's own properties to the Reference. */
	protected abstract void implAddProperties(Reference reference);
}
