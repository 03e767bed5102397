package com.ellefen.jdbcx.base;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * JNDI object factory that rebuilds a data source from the Reference BaseDataSource.getReference
 * writes: instantiates the named BaseDataSource subclass, loads the base properties, then lets the
 * product load its own in implLoadProperties. Anything else gives null.
 */
public abstract class BaseDataSourceFactory implements ObjectFactory
{
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
	{
		if (!(obj instanceof Reference))
			return null;
		Reference reference = (Reference) obj;
		Class<?> dataSourceClass;
		try {
			dataSourceClass = Class.forName(reference.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
		if (!BaseDataSource.class.isAssignableFrom(dataSourceClass))
			return null;
		BaseDataSource dataSource = (BaseDataSource) dataSourceClass.getDeclaredConstructor().newInstance();
		dataSource.setServerName(stringContent(reference, "serverName"));
		dataSource.setDatabaseName(stringContent(reference, "databaseName"));
		dataSource.setUser(stringContent(reference, "user"));
		dataSource.setPassword(stringContent(reference, "password"));
		String value = stringContent(reference, "portNumber");
		if (value != null)
			dataSource.setPortNumber(Integer.parseInt(value));
		value = stringContent(reference, "loginTimeout");
		if (value != null)
			dataSource.setLoginTimeout(Integer.parseInt(value));
		implLoadProperties(reference, dataSource);
		return dataSource;
	}

	private static String stringContent(Reference reference, String name)
	{
		RefAddr address = reference.get(name);
		return address == null ? null : (String) address.getContent();
	}

	/** Loads the product's own properties from the Reference into dataSource. */
	protected abstract void implLoadProperties(Reference reference, BaseDataSource dataSource);
}
