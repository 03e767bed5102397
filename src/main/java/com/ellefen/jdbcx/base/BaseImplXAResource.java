package com.ellefen.jdbcx.base;

import com.ellefen.jdbc.base.BaseConnection;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * What a product implements for XA on one of its connections; BaseXAResource calls it. The XA
 * verbs take and throw as in javax.transaction.xa.XAResource.
 */
public abstract class BaseImplXAResource
{
	/** The physical connection the resource works on. */
	protected BaseConnection connection;
	/** Local auto-commit the product needs before XA work; 0 = nothing required (the only value used). */
	protected int requiredLocalAutoCommit;

	/** Called once by BaseXADataSource.getXAConnection after creation. */
	protected abstract void open() throws SQLException;
	/** Called when the XAConnection closes. */
	protected abstract void close() throws SQLException;
	/** Not called by the base. */
	protected abstract void reset() throws SQLException;
	/** True when recover answers every in-doubt Xid in one call; the base then asks only at a scan's start. */
	protected abstract boolean recoverReturnsAllXidsAtOnce();
	protected abstract void start(Xid xid, int flags) throws XAException;
	protected abstract void end(Xid xid, int flags) throws XAException;
	/** Returns XA_OK or XA_RDONLY. */
	protected abstract int prepare(Xid xid) throws XAException;
	protected abstract void commit(Xid xid, boolean onePhase) throws XAException;
	protected abstract void rollback(Xid xid) throws XAException;
	protected abstract void forget(Xid xid) throws XAException;
	protected abstract Xid[] recover(int flags) throws XAException;
	protected abstract int getTransactionTimeout() throws XAException;
	protected abstract boolean setTransactionTimeout(int seconds) throws XAException;
	/** A text naming the resource manager; equal texts mean the same resource manager. */
	protected abstract String getRmIdentification() throws XAException;
	/** Called only with a resource of the same class. */
	protected abstract boolean isSameRM(BaseImplXAResource other) throws XAException;
}
