package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.base.BaseConnection;
import com.ellefen.jdbc.base.BaseConnectionProperties;
import com.ellefen.jdbc.openedge.OpenEdgeConnection;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbcx.base.BaseImplXAResource;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * XA resource that sends each XA verb to the server as one request over the connection's existing
 * client communication, so every call serializes on the connection.
 */
public class OpenEdgeImplXAResource extends BaseImplXAResource
{
    private static String footprint = "$Revision:   1.2.3.0  $";

    OpenEdgeXARequests request;
    BaseConnectionProperties connectProps;
    int timeout;

    public OpenEdgeImplXAResource(BaseConnection connection)
    {
        this.connection = connection;
        connectProps = connection.getConnectProperties();
        OpenEdgeClientCommunication comm = ((OpenEdgeConnection)connection).getCommunication();
        request = new OpenEdgeXARequests(comm);
        // Zero here tells the base class no particular local auto-commit setting is required
        // before XA work.
        requiredLocalAutoCommit = 0;
    }

    protected void open() throws SQLException
    {
    }

    protected void close() throws SQLException
    {
    }

    protected void reset() throws SQLException
    {
    }

    /**
     * The server answers one recover request with every in-doubt Xid, so no scan-by-scan paging is
     * needed.
     */
    protected boolean recoverReturnsAllXidsAtOnce()
    {
	return true;
    }

    protected void commit(Xid xid,boolean onePhase) throws XAException
    {
	// Locks the connection because the shared request object holds per-call state (token, xid,
	// flags, reply fields) that another thread would overwrite.
	synchronized(connection) {
	    // 1 = one-phase, 0 = two-phase
	    int xaFlags = onePhase ? 1 : 0;
	    try {
		// XA commit
		request.executeXA(OpenEdgeClientDefine.SQLM_JTACOMMIT, xid, xaFlags);
	    }
	    catch (SQLException e) {
		// SQL errors keep their message and any nonzero error code as the XA error code.
		createAndThrowXAException(e);
	    }
	    catch (Exception ex) {
		// We cannot handle the exception in any other way
		throw new XAException(XAException.XAER_RMERR);
	    }
	}
    }

    protected void end(Xid xid,int flags) throws XAException
    {
        synchronized(connection) {
	    try {
		// XA end
		request.executeXA(OpenEdgeClientDefine.SQLM_JTAEND, xid, flags);
	    }
	    catch (SQLException e) {
		createAndThrowXAException(e);
	    }
	    catch (Exception ex) {
		// We cannot handle the exception in any other way
		throw new XAException(XAException.XAER_RMERR);
	    }
	}
    }

    protected void forget(Xid xid) throws XAException
    {
    }

    protected int getTransactionTimeout() throws XAException
    {
	// Get timeout
	return timeout;
    }

    protected int prepare(Xid xid) throws XAException
    {
	int xaStatus;
	synchronized(connection) {
	    try {
		// XA prepare
		request.executeXA(OpenEdgeClientDefine.SQLM_JTAPREPARE, xid, 0);
	    }
	    catch (SQLException e) {
		createAndThrowXAException(e);
	    }
	    catch (Exception ex) {
		// We cannot handle the exception in any other way
		throw new XAException(XAException.XAER_RMERR);
	    }
	    // Read while still holding the lock; a later call on another thread would replace the
	    // status the server just returned.
	    xaStatus = request.xaStatus;
	}
	return xaStatus;
    }

    protected Xid[] recover(int flags) throws XAException
    {
	synchronized(connection) {
	    try {
		// XA recover
		request.executeXA(OpenEdgeClientDefine.SQLM_JTARECOVER, null, flags);
	    }
	    catch (SQLException e) {
		createAndThrowXAException(e);
	    }
	    catch (Exception ex) {
		// We cannot handle the exception in any other way
		throw new XAException(XAException.XAER_RMERR);
	    }
	    // Read while still holding the lock, as prepare reads its status; a concurrent recover on
	    // this connection would replace the array.
	    return request.recoverXids;
	}
    }

    protected void rollback(Xid xid) throws XAException
    {
	synchronized(connection) {
	    try {
		// XA rollback
		request.executeXA(OpenEdgeClientDefine.SQLM_JTAROLLBACK, xid, 0);
	    }
	    catch (SQLException e) {
		createAndThrowXAException(e);
	    }
	    catch (Exception ex) {
		// We cannot handle the exception in any other way
		throw new XAException(XAException.XAER_RMERR);
	    }
	}
    }

    protected boolean setTransactionTimeout(int timeout) throws XAException
    {
	// Negative values are rejected; zero is accepted and stored as any other value.
	if (timeout < 0)
	    throw new XAException(XAException.XAER_INVAL);

	this.timeout = timeout;
	// False reports the value is only remembered here and never sent to the server.
	return false;
    }

    protected void start(Xid xid,int flags) throws XAException
    {
	synchronized(connection) {
	    try {
		// XA start
		request.executeXA(OpenEdgeClientDefine.SQLM_JTASTART, xid, flags);
	    }
	    catch (SQLException e) {
		createAndThrowXAException(e);
	    }
	    catch (Exception ex) {
		// We cannot handle the exception in any other way
		throw new XAException(XAException.XAER_RMERR);
	    }
	}
    }

    // Return a unique "identification" for this
    // Resource Manager that can be used to
    // compare calls to isSameRM()
    protected String getRmIdentification() throws XAException
    {
	// Use the connection properties "serverName", "portNumber",
	// "databaseName" and "user" to identify this Resource Manager
	String server = connectProps.get("serverName");
	// A property that is absent is appended as "null", so two resources missing the same property
	// still compare equal.
	String port = connectProps.get("portNumber");
	String database = connectProps.get("databaseName");
	String user = connectProps.get("user");
	return new StringBuffer().append(server).append("_").
		         append(port).append("_").
			 append(database).append("_").append(user).toString();
    }

    // See if this Resource Manager is the
    // same as the given one
    protected boolean isSameRM(BaseImplXAResource other) throws XAException
    {
	String resourceID = getRmIdentification();
	String otherRmId = ((OpenEdgeImplXAResource) other).getRmIdentification();

	// Equal only when server, port, database and user all match, e.g. "host_5000_db_bob" on both
	// sides.
	return resourceID.equals(otherRmId);
    }

    void createAndThrowXAException(SQLException e) throws XAException
    {
	// The message constructor leaves errorCode at zero, so a zero SQL code keeps that value.
	XAException xae = new XAException(e.getMessage());
	if (e.getErrorCode() != 0)
	    xae.errorCode = e.getErrorCode();
	throw xae;
    }
}
