/*
 * An OpenEdge Xid that only forwards to BaseXid, with an empty constructor and one taking format
 * id and both ids.
 */
package com.ellefen.jdbcx.openedge;

import com.ellefen.jdbcx.base.BaseXid;

public class OpenEdgeXid extends BaseXid
{
    private static String footprint = "$Revision:   1.0.3.0  $";

    public OpenEdgeXid()
    {
    }

    public OpenEdgeXid(int formatId, byte [] globalTransactionId, byte [] branchQualifier)
    {
	super(formatId,globalTransactionId,branchQualifier);
    }
}
