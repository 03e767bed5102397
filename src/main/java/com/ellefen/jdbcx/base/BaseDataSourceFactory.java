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
		Reference ref = (Reference) obj;
		Class<?> cls;
		try {
			cls = Class.forName(ref.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
		if (!BaseDataSource.class.isAssignableFrom(cls))
			return null;
		BaseDataSource ds = (BaseDataSource) cls.getDeclaredConstructor().newInstance();
		ds.setServerName(get(ref, "serverName"));
		ds.setDatabaseName(get(ref, "databaseName"));
		ds.setUser(get(ref, "user"));
		ds.setPassword(get(ref, "password"));
		ds.setDescription(get(ref, "description"));
		String s = get(ref, "portNumber");
		if (s != null)
			ds.setPortNumber(Integer.parseInt(s));
		s = get(ref, "loginTimeout");
		if (s != null)
			ds.setLoginTimeout(Integer.parseInt(s));
		implLoadProperties(ref, ds);
		return ds;
	}

	private static String get(Reference ref, String name)
	{
		RefAddr a = ref.get(name);
		return a == null ? null : (String) a.getContent();
	}

	/** Loads the product's own properties from the Reference into ds. */
	protected abstract void implLoadProperties(Reference ref, BaseDataSource ds);
}
