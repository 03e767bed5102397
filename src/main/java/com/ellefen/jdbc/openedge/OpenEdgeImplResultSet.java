package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseData;
import com.ellefen.jdbc.base.BaseExceptions;
import com.ellefen.jdbc.base.BaseImplBlob;
import com.ellefen.jdbc.base.BaseImplClob;
import com.ellefen.jdbc.base.BaseImplResultSet;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.List;

/**
 * Driver implementation of java.sql.ResultSet for the OpenEdge JDBC driver.
 *
 */
public class OpenEdgeImplResultSet extends BaseImplResultSet  {

	private static String footprint = "$Revision:   1.12.3.0  $";
	
	/** The multi row data. */
	List multiRowData;
	
	/** The request. */
	OpenEdgeClientRequest     request;
	
	private int resultSetType;
	private int resultSetConcurrency;
	private boolean lastFetch = false;
	
	/**
	 * Instantiates a new open edge impl result set.
	 *
	 * @param req the req
	 * @param type the type
	 * @param concurrency the concurrency
	 */
	public OpenEdgeImplResultSet(OpenEdgeClientRequest req, int type, int concurrency) {
		request = req;
		resultSetType = type;
		resultSetConcurrency = concurrency;
		multiRowData = null;
		lastFetch = false;
	}

	/* (non-Javadoc)
	 * @see java.sql.ResultSet#close()
	 */
    public void close() throws SQLException {
        request.closeCursor();
    }

    /**
     * Gets the statement.
     *
     * @return the statement
     */
    OpenEdgeImplStatement getStatement() {
        return (OpenEdgeImplStatement) implStatement;
    }
    
    public boolean fetchAtPosition(int loc) throws SQLException {
		
		// Moving the cursor clears the built-row flag, so getData rebuilds the row from the new
		// position. The loc argument is not used. Rows are read only in forward order.
		request.rowIsBuilt = false;
		// Rows already buffered are used first. A new fetch happens only when the buffer is used
		// up.
		if (request.numRowsProcessed < request.numRowsFetched) {
			request.numRowsProcessed++;
		}
		else {
			// Once a fetch has reported the end of data, no more fetches are sent to the server.
			if (lastFetch)
				return false;
			lastFetch = request.fetch();
			if (request.numRowsProcessed < request.numRowsFetched) {
				request.numRowsProcessed++;
			}
			else {
				// A fetch that returns no new rows ends the result set.
				return false;
			}
		}
		return true;
    	
    }
    
	/**
	 * Gets the data.
	 *
	 * @param loc the loc
	 * @param typeQualifier the type qualifier
	 * @return the data
	 * @throws SQLException the SQL exception
	 */
	public BaseData getData(int loc, int typeQualifier) throws SQLException {
		// The row is built before any column is read, so column data matches the current cursor
		// position.
		request.buildRow();

		try {
		    OpenEdgeImplStatement statement = (OpenEdgeImplStatement)implStatement;
		    OpenEdgeColumn column = (OpenEdgeColumn) statement.request.columns.get(loc );
		    // Nulls get the column's own type. LONGVARBINARY and LONGVARCHAR values are wrapped in
		    // locator objects as types 19 and 20 instead of being copied.
		    if (column.data == null)
		    	column.baseData.setData(column.baseDataType, null);
		    else if (column.nativeType == java.sql.Types.LONGVARBINARY)
		    	column.baseData.setData(19, new OpenEdgeImplBlob(statement.comm, request, (byte[]) column.data, loc));
		    
		    else if (column.nativeType == java.sql.Types.LONGVARCHAR)
		    	column.baseData.setData(20, new OpenEdgeImplClob(statement.comm, request, (byte[]) column.data, loc));
		    else
		    	column.baseData.setData(column.baseDataType, column.data);

		    return column.baseData;
		} catch (Exception e) {
		    throw exceptions.getException(e);
		}
	}

	/**
	 * Write clob.
	 *
	 * @param file the file
	 * @param clob the clob
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeClob(RandomAccessFile file, BaseImplClob clob) throws SQLException, IOException {
	    byte[] locator  = ((OpenEdgeImplClob) clob).getLocator();
	    file.write(locator);
	}
	
	/**
	 * Write blob.
	 *
	 * @param file the file
	 * @param blob the blob
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeBlob(RandomAccessFile file, BaseImplBlob blob) throws SQLException, IOException {
	    byte[] locator  = ((OpenEdgeImplBlob) blob).getLocator();
	    file.write(locator);
	}
	
	/**
	 * Read clob.
	 *
	 * @param file the file
	 * @return the base impl clob
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public BaseImplClob readClob(RandomAccessFile file) throws SQLException, IOException {
	    // Locators are always 32 bytes. This must match what writeClob/writeBlob store. A short
	    // read leaves the remaining bytes zero.
	    byte[] locator = new byte[OpenEdgeClientDefine.LOBHANDLESIZE];
	    file.read(locator);
	    OpenEdgeImplStatement statement = (OpenEdgeImplStatement)implStatement;
	    return new OpenEdgeImplClob(statement.comm, request, locator);
	}
	
	/**
	 * Read blob.
	 *
	 * @param file the file
	 * @return the base impl blob
	 * @throws SQLException the SQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public BaseImplBlob readBlob(RandomAccessFile file) throws SQLException, IOException {
	    byte[] locator = new byte[OpenEdgeClientDefine.LOBHANDLESIZE];
	    file.read(locator);
	    OpenEdgeImplStatement statement = (OpenEdgeImplStatement)implStatement;
	    return new OpenEdgeImplBlob(statement.comm, request, locator);
	}
	
	/* (non-Javadoc)
	 * @see com.ellefen.jdbc.base.BaseImplResultSet#getColumnAccess()
	 */
	public int getColumnAccess() {
		return 2;
	}

	/**
	 * Sets the fetch size.
	 *
	 * @param numRows the num rows
	 */
	public void setFetchSize(int numRows) {
		if (request != null) {
			request.setFetchSize(numRows);
		}
	}

	
}
