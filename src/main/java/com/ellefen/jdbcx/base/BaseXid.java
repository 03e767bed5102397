package com.ellefen.jdbcx.base;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A plain Xid: format id, global transaction id and branch qualifier. Equal to any Xid with the
 * same three. BaseXid() is the null Xid of X/Open (format id -1, empty ids).
 */
public class BaseXid implements Xid, Serializable
{
	private final int formatId;
	private final byte[] gtrid;
	private final byte[] bqual;

	public BaseXid()
	{
		this(-1, new byte[0], new byte[0]);
	}

	public BaseXid(int formatId, byte[] globalTransactionId, byte[] branchQualifier)
	{
		this.formatId = formatId;
		gtrid = globalTransactionId.clone();
		bqual = branchQualifier.clone();
	}

	public int getFormatId()
	{
		return formatId;
	}

	public byte[] getGlobalTransactionId()
	{
		return gtrid.clone();
	}

	public byte[] getBranchQualifier()
	{
		return bqual.clone();
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Xid))
			return false;
		Xid xid = (Xid) obj;
		return formatId == xid.getFormatId() && Arrays.equals(gtrid, xid.getGlobalTransactionId()) && Arrays.equals(bqual, xid.getBranchQualifier());
	}

	public int hashCode()
	{
		return (formatId * 31 + Arrays.hashCode(gtrid)) * 31 + Arrays.hashCode(bqual);
	}
}
