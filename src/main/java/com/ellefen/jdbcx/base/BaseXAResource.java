package com.ellefen.jdbcx.base;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * The XAResource of a BaseXAConnection: passes each verb to the product's BaseImplXAResource.
 * Between start and end the connection is in the global transaction (setInGlobalTransaction), so
 * no local auto-commit or commit reaches that work.
 */
public class BaseXAResource implements XAResource
{
	final BaseImplXAResource impl;

	BaseXAResource(BaseImplXAResource impl)
	{
		this.impl = impl;
	}

	public void start(Xid xid, int flags) throws XAException
	{
		impl.connection.setInGlobalTransaction(true);
		try {
			impl.start(xid, flags);
		} catch (XAException e) {
			impl.connection.setInGlobalTransaction(false);
			throw e;
		}
	}

	public void end(Xid xid, int flags) throws XAException
	{
		try {
			impl.end(xid, flags);
		} finally {
			impl.connection.setInGlobalTransaction(false);
		}
	}

	public int prepare(Xid xid) throws XAException
	{
		return impl.prepare(xid);
	}

	public void commit(Xid xid, boolean onePhase) throws XAException
	{
		impl.commit(xid, onePhase);
	}

	public void rollback(Xid xid) throws XAException
	{
		impl.rollback(xid);
	}

	public void forget(Xid xid) throws XAException
	{
		impl.forget(xid);
	}

	/**
	 * Where the product answers every Xid in one call, a scan's first call (TMSTARTRSCAN) returns
	 * them all and its later calls none, so a transaction manager's scan ends.
	 */
	public Xid[] recover(int flags) throws XAException
	{
		if (impl.recoverReturnsAllXidsAtOnce() && (flags & TMSTARTRSCAN) == 0)
			return new Xid[0];
		return impl.recover(flags);
	}

	public int getTransactionTimeout() throws XAException
	{
		return impl.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException
	{
		return impl.setTransactionTimeout(seconds);
	}

	public boolean isSameRM(XAResource xares) throws XAException
	{
		if (!(xares instanceof BaseXAResource))
			return false;
		BaseImplXAResource otherImpl = ((BaseXAResource) xares).impl;
		return otherImpl.getClass() == impl.getClass() && impl.isSameRM(otherImpl);
	}
}
