/*
 * Builds, sends and parses the XA commands (start, end, commit, prepare, rollback, recover)
 * exchanged with the OpenEdge server. executeXA stores the token, Xid and flags in fields.
 * writePacket then picks a body layout by token, submitRequest sends it, and processReply reads
 * either an error or the token's result into xaStatus or recoverXids. Every body begins with the
 * 64-bit server transaction handle. Xids are written as the format id followed by each id as a
 * length, its bytes and padding.
 */
package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;
import com.ellefen.jdbcx.base.BaseXid;
import com.ellefen.util.UtilException;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.transaction.xa.Xid;

public class OpenEdgeXARequests extends OpenEdgeClientRequest
{
    private static String footprint = "$Revision:   1.3.1.0  $";

    int		rmId;
    int 	xaToken;
    Xid 	xid;
    int 	xaFlags;
    /**
     * Result of the last prepare, read from its reply; other tokens leave it unchanged.
     */
    int		xaStatus;
    /**
     * Replaced by each successful recover, and empty when the server reports zero Xids.
     */
    BaseXid	recoverXids[];

    public OpenEdgeXARequests(OpenEdgeClientCommunication comm)
    {
	super(comm,null);
	rmId = 0;
    }

    /**
     * writePacket and processReply read the fields set here, so overlapping calls on one object
     * would mix their state. For every token but recover, xid must be non-null because the body
     * writers read its ids.
     */
    void executeXA(int token, Xid xid, int flags) throws SQLException,UtilException
    {
	xaToken = token;
	this.xid = xid;
	xaFlags = flags;
	writePacket();
	submitRequest();
	processReply();
    }

    private int getXidSize()
    {
	// The 12 is three 32-bit ints: the format id and the two lengths. Each id's bytes and the
	// padding padCount gives for its length are added to that, which matches what writeXid writes.
	int gtrid_len = xid.getGlobalTransactionId().length;
	int bqual_len = xid.getBranchQualifier().length;

	//                                       formatId + gtrid_len + bqual_len
	return (3 * 4) + gtrid_len + bqual_len + padCount(gtrid_len) + 
					    padCount(bqual_len);
    }

    public void writePacket() throws SQLException,UtilException
    {
	// A token not listed here writes no body.
	switch (xaToken)
	{
	  case OpenEdgeClientDefine.SQLM_JTASTART:
	  case OpenEdgeClientDefine.SQLM_JTAEND:
	    writeHandleXidFlag();
	    break;

	  case OpenEdgeClientDefine.SQLM_JTACOMMIT:
  	    writeHandleXidOnePhase();
	    break;

	  case OpenEdgeClientDefine.SQLM_JTAPREPARE:
	  case OpenEdgeClientDefine.SQLM_JTAROLLBACK:
  	    writeHandleXid();
	    break;

	  case OpenEdgeClientDefine.SQLM_JTARECOVER:
  	    writeHandleFlag();
	    break;
	}
    }

    protected void processReply() throws SQLException
    {
      try
      {
	headerSwapOut();
	int headerStatus = getHeaderStatus();

	// A non-OK status means the reply holds error details instead of a result. The header status
	// becomes the SQLException vendor code.
	if (headerStatus != OpenEdgeClientDefine.SQL_STATUS_OK) 
	{
	    sqlcaProcessReply();
	    throw new SQLException(sqlErrm, sqlState, headerStatus);
	}

	switch (xaToken)
	{
          case OpenEdgeClientDefine.SQLM_JTAPREPARE:
	    xaStatus = reader.readInt32();
	    break;
		
	  case OpenEdgeClientDefine.SQLM_JTARECOVER:
	    {
	      // Each Xid in the reply mirrors writeXid: format id, then each id as length, bytes and
	      // padding. A negative count or an out-of-range length is rejected before any array is
	      // allocated.
	      int numXids = reader.readInt32();
	      if (numXids < 0)
		  throw new SQLException("Invalid XA recover reply");
	      ArrayList xids = new ArrayList();

	      for (int i = 0; i < numXids; i++)
	      {
		int formatId = reader.readInt32();
		int gtrid_len = reader.readInt32();
		if (gtrid_len < 0 || gtrid_len > Xid.MAXGTRIDSIZE)
		    throw new SQLException("Invalid XA recover reply");
	        byte gtrid[] = new byte[gtrid_len];
		reader.readBytes(gtrid, 0, gtrid_len);
		// The padding must be consumed so that the next length field is read at the right offset.
		reader.readAndDiscardBytes(padCount(gtrid_len));

		int bqual_len = reader.readInt32();
		if (bqual_len < 0 || bqual_len > Xid.MAXBQUALSIZE)
		    throw new SQLException("Invalid XA recover reply");
	        byte bqual[] = new byte[bqual_len];
		reader.readBytes(bqual, 0, bqual_len);
		reader.readAndDiscardBytes(padCount(bqual_len));

		xids.add(new BaseXid(formatId, gtrid, bqual));
	      }
	      recoverXids = (BaseXid[]) xids.toArray(new BaseXid[xids.size()]);
	    }
	    break;
	}
      }
      catch (com.ellefen.util.UtilException x) {
	throw comm.exceptions.getException(x);
      }
    }

    // "flag" only
    void writeHandleFlag() throws SQLException
    {
      // HEADER
      int packetSize = 8 + 4;
      // The body is the 8-byte transaction handle plus the 4-byte flags, and the allocated size
      // must match what is written below.
      allocateBody(packetSize);
      setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
      setHeaderStatus(0);
      setActionType(xaToken);
      setBodySize(packetSize);

      try 
      {
	headerSwapIn();

	// DATA
	writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
	writer.writeInt32(xaFlags);
      }
      catch (com.ellefen.util.UtilException x) {
	throw comm.exceptions.getException(x);
      }
    }

    // Xid only
    void writeHandleXid() throws SQLException
    {
      // HEADER
      int packetSize = 8 + getXidSize();
      allocateBody(packetSize);
      setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
      setHeaderStatus(0);
      setActionType(xaToken);
      setBodySize(packetSize);

      try 
      {
	headerSwapIn();

	// DATA
	writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
	writeXid();
      }
      catch (com.ellefen.util.UtilException x) {
	throw comm.exceptions.getException(x);
      }
    }

    // Xid + flag
    void writeHandleXidFlag() throws SQLException
    {
      // HEADER
      int packetSize = 8 + getXidSize() + 4;
      allocateBody(packetSize);
      setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
      setHeaderStatus(0);
      setActionType(xaToken);
      setBodySize(packetSize);

      try 
      {
	headerSwapIn();

	// DATA
	writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
	writeXid();
        writer.writeInt32(xaFlags);
      }
      catch (com.ellefen.util.UtilException x) {
	throw comm.exceptions.getException(x);
      }
    }

    // Used for commit()
    void writeHandleXidOnePhase() throws SQLException
    {
      // HEADER
      int packetSize = 8 + getXidSize() + 1 + 1 + 1 + 1;
      // The body is the handle, the Xid and four single bytes: the one-phase indicator followed by
      // three zero bytes.
      allocateBody(packetSize);
      setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
      setHeaderStatus(0);
      setActionType(xaToken);
      setBodySize(packetSize);

      try 
      {
	headerSwapIn();

	// DATA
	writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
	writeXid();

        // Only a value of 1 is sent as one-phase; any other value is sent as two-phase.
        if (xaFlags == 1) 
	{
	    writer.writeInt8(1);
	}
	else /* two-phase */
	{
	    writer.writeInt8(0);
        }
	writer.writeInt8(0);
	writer.writeInt8(0);
	writer.writeInt8(0);
      }
      catch (com.ellefen.util.UtilException x) {
	throw comm.exceptions.getException(x);
      }
    }

    void writeXid() throws UtilException
    {
        byte gtrid[] = xid.getGlobalTransactionId();
        byte bqual[] = xid.getBranchQualifier();

	int gtrid_pad = padCount(xid.getGlobalTransactionId().length);
	int bqual_pad = padCount(xid.getBranchQualifier().length);

	writer.writeInt32(xid.getFormatId());

	writer.writeInt32(gtrid.length);
	writer.writeBytes(gtrid);
	writer.writeFillerBytes((byte)0,gtrid_pad);

	writer.writeInt32(bqual.length);
	writer.writeBytes(bqual);
	writer.writeFillerBytes((byte)0,bqual_pad);
    }
}
