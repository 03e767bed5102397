package com.ellefen.jdbcx.base;

import com.ellefen.jdbc.base.BaseConnection;

import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * A pooled connection made with isXAConnection true, with one XAResource over the product's
 * BaseImplXAResource for the physical connection.
 */
public class BaseXAConnection extends BasePooledConnection implements XAConnection
{
	private final BaseXAResource xaResource;

	public BaseXAConnection(BaseConnection physicalConnection, BaseImplXAResource impl)
	{
		super(physicalConnection);
		xaResource = new BaseXAResource(impl);
	}

	public XAResource getXAResource() throws SQLException
	{
		physicalConnection.checkClosed();
		return xaResource;
	}

	public void close() throws SQLException
	{
		try {
			xaResource.impl.close();
		} finally {
			super.close();
		}
	}
}
