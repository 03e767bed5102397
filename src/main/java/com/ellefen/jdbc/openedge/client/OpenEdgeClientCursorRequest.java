/*
 * Drives the server-side cursor lifecycle for one statement, using the request and reply framing
 * inherited from OpenEdgeClientRequest. setCursor declares a named cursor for the SQL text and
 * keeps the handle the server returns. openCursor, closeCursor and freeCursor each send a 20-byte
 * body of transaction handle, cursor handle and parameter count. openCursor and closeCursor take
 * the handle from the statement, while freeCursor(long) acts only when this request holds a handle
 * of its own. Every send is followed at once by its processReply method, which reads the reply
 * header and turns a non-OK status into an SQLException built from the reply's error fields.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.openedge.OpenEdgeImplStatement;
import com.ellefen.util.UtilException;

import java.sql.SQLException;

public class OpenEdgeClientCursorRequest extends OpenEdgeClientRequest
{
    private static   String footprint = "$Revision:   1.16.1.2  $";

    /**
     * Sent in the SETCURSOR body, and set to null after a successful close or free.
     */
    protected String				cursorName = "";
    /**
     * Zero means this request holds no cursor; freeCursor(long) tests this and resets it to zero
     * after a successful free.
     */
    private long					thisCursorHandle = 0;
    private int						resultSetType;					
    private int						resultSetConcurrency;			

    public OpenEdgeClientCursorRequest(OpenEdgeClientCommunication comm,
    								OpenEdgeImplStatement statement,
    								String sql,
    								int resultSetType,
    								int resultSetConcurrency) 
    {		
        super(comm, statement);
        
        this.sql = sql;
        this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
    }

	public void setCursor() throws SQLException
	{
		try 
		{
			// The 16 fixed bytes are 8 for the transaction handle, 4 single zero bytes and 4 for
			// the trailing 32-bit value; the two strings add their marshalled sizes.
			int bodySize = 16 + getMshSize(cursorName, true) + getMshSize(sql, true);
			allocateBody(bodySize);
			
			setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
			setHeaderStatus(0);
			setActionType(OpenEdgeClientDefine.SQLM_SETCURSOR);
			setBodySize(bodySize);
			headerSwapIn();

			writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());

			writer.writeInt8(OpenEdgeClientDefine.C_STRING_NULL);
			writer.writeInt8(OpenEdgeClientDefine.C_STRING_NULL);
			writer.writeInt8(OpenEdgeClientDefine.C_STRING_NULL);
			writer.writeInt8(OpenEdgeClientDefine.C_STRING_NULL);
				
			putMshString(cursorName, true);
			putMshString(sql, true);
			writer.writeInt32(2);

			submitRequest();
			processReplySetCursor();

		}
		catch(Exception ex)
		{
			// Any failure, including the SQLException thrown for a bad reply status, is routed
			// through the connection's exception object.
			throw comm.exceptions.getException(ex);
		}
	}

    public void processReplySetCursor() throws SQLException
    {
        try 
        {
			headerSwapOut();

			// The status comes from the reply header, and only SQL_STATUS_OK lets the body be
			// read.
			int retVal = getHeaderStatus();
			if ( retVal != OpenEdgeClientDefine.SQL_STATUS_OK )
			{
				// sqlcaProcessReply fills sqlErrm and sqlState from the reply, and the server
				// status becomes the exception's vendor code.
				sqlcaProcessReply();
				throw new SQLException(sqlErrm, sqlState, retVal);
			}
			// On success the cursor handle is the first body field; it is stored on this request,
			// not on the statement.
			thisCursorHandle = reader.readInt64();
        }
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);					
		}
    }
    
	public void openCursor() throws SQLException
	{
		try 
		{
			// Reset so that rows counted under a previous open are not carried over.
			numRowsFetched	 = 0;
			
			// 8-byte transaction handle + 8-byte cursor handle + 4-byte parameter count = 20.
			int bodySize = 20;
			int paramCount = getParameterCount();

			allocateBody(bodySize);

			setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
			setHeaderStatus(0);
			setActionType(OpenEdgeClientDefine.SQLM_OPEN_CURSOR);
			setBodySize(bodySize);
			headerSwapIn();

			writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
			// The handle comes from the statement, not from thisCursorHandle.
			writer.writeInt64(statement.getCursorHandle());
			writer.writeInt32(paramCount);

			// Parameter values follow the count only when the statement has parameters.
			if (paramCount > 0)
				packParamData();
			
			submitRequest();

			/**Process reply data here
			 */
			processReplyOpenCursor();
		}
		catch(Exception e)
		{
			throw comm.exceptions.getException(e);
		}
	}	

	public void processReplyOpenCursor() throws SQLException
	{
		int retVal;
		try 
		{
			headerSwapOut();

        	retVal = getHeaderStatus();
        	if (retVal != OpenEdgeClientDefine.SQL_STATUS_OK )
        	{
        		sqlcaProcessReply();
        		throw new SQLException(sqlErrm, sqlState, retVal);
        	}
        	
        	// The statement is marked open only after an OK status; on failure its flag is left as
        	// it was.
        	statement.setCursorOpened(true);
		}
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);					
		}			
	}
	
	public long getCursorHandle()
	{
		return thisCursorHandle;
	}

	public void closeCursor()
			throws SQLException
	{
		try 
		{
			int bodySize = 20;

			allocateBody(bodySize);

			setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
			setHeaderStatus(0);
			setActionType(OpenEdgeClientDefine.SQLM_CLOSE_CURSOR);
			setBodySize(bodySize);
			headerSwapIn();

			writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
			writer.writeInt64(statement.getCursorHandle());	
			writer.writeInt32(0);	/**numparams is 0*/

			submitRequest();
			processReplyCloseCursor();

			// Only after the close reply succeeds is the name dropped and, in auto-commit mode,
			// the transaction committed; a failed close throws before either happens.
			cursorName = null;
	    if ( statement.isAutoCommit() ) 
	      commitTransaction() ;

		}
        catch(UtilException e)
        {
        	// Only UtilException is converted here; SQLExceptions from the reply or the commit
        	// propagate unchanged.
        	throw comm.exceptions.getException(e);					
		}
	}
	
	public void processReplyCloseCursor() throws SQLException
	{
		try 
		{
			headerSwapOut();

			int retVal = getHeaderStatus();
			if ( retVal != OpenEdgeClientDefine.SQL_STATUS_OK )
			{
				sqlcaProcessReply();
				throw new SQLException(sqlErrm, sqlState, retVal);
			}
			statement.setCursorOpened(false);
		}
	    catch(UtilException e)
	    {
	    	throw comm.exceptions.getException(e);					
	    }			
	}	

	public void freeCursor() throws SQLException
	{
		// Frees the handle the statement holds, subject to the thisCursorHandle check in the
		// overload.
		freeCursor(statement.getCursorHandle());
	}

    public void freeCursor( long cursorhandle)
			throws SQLException
	{
		try 
		{
			// Skips the round trip when this request never received a handle or has already freed
			// it, so a second call does nothing.
			if (thisCursorHandle != 0)
			{
				int bodySize = 20;
				allocateBody(bodySize);
	
				setClientType(OpenEdgeClientDefine.OE_SQL_CLIENT);
				setHeaderStatus(0);
				setActionType(OpenEdgeClientDefine.SQLM_FREECURSOR);
				setBodySize(bodySize);
				headerSwapIn();
	
				writer.writeInt64(comm.getImplConnection().getServerTransactionHandle());
				writer.writeInt64(cursorhandle);	
				writer.writeInt32(0);	/**numparams is 0*/
				
				submitRequest();
				processReplyFreeCursor();
	
				cursorName = null;
				thisCursorHandle = 0;
			}
		}
        catch(UtilException e)
        {
        	throw comm.exceptions.getException(e);					
		}
	}			

	
	public void processReplyFreeCursor() throws SQLException
	{
		try 
		{
			headerSwapOut();

			int retVal = getHeaderStatus();
			if ( retVal != OpenEdgeClientDefine.SQL_STATUS_OK )
			{
				sqlcaProcessReply();
				throw new SQLException(sqlErrm, sqlState, retVal);
			}
			

			// statement may be null here, so the flag is cleared only when a statement is
			// attached.
			if (statement != null)
				statement.setCursorOpened(false);
		}
			
	    catch(UtilException e)
	    {
	    	throw comm.exceptions.getException(e);					
	    }			
	}		
}
