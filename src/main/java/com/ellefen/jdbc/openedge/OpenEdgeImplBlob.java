/*
 * Reads a large binary value that the server delivers in chunks through the shared request.
 * readData fetches a new chunk when the last chunk has not arrived and the request marks the
 * current one as read, then copies bytes out and counts how many of the chunk remain. close skips
 * the unread rest of a partly read chunk on the request's reader, at most once per request. Both
 * constructors tie the value to the row most recently processed by the request.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseImplBlob;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;
import com.ellefen.util.UtilException;

import java.sql.SQLException;

public class OpenEdgeImplBlob extends BaseImplBlob {
    private static String footprint = "$Revision:   1.9.1.1  $";	
	
	
	OpenEdgeClientCommunication comm;
	OpenEdgeClientRequest request;
	byte[] locator;
	byte[] blobInfo = null;
	int columnIndex;
	int rowIndex;    	
	int unreadBlobBytes;
	int numBytesRead;
	int totalNumBytesRead;
	

	public OpenEdgeImplBlob(OpenEdgeClientCommunication comm,
			OpenEdgeClientRequest request, byte[] locator, int columnIndex){		
		super (comm.exceptions);
		this.comm = comm;
		this.locator = locator;
		this.request = request;
		this.columnIndex = columnIndex;
		// The value belongs to the last row processed when this object is created, so
		// numRowsProcessed must already count that row.
		this.rowIndex = request.numRowsProcessed - 1;   	
		this.unreadBlobBytes = 0;
		this.totalNumBytesRead = 0;
		this.numBytesRead = 0;
	}
	
	/**
	 * Without a column index, columnIndex keeps its default of 0.
	 */
	public OpenEdgeImplBlob(OpenEdgeClientCommunication comm,
			OpenEdgeClientRequest request, byte[] locator) {		
		super (comm.exceptions);
		this.comm = comm;
		this.locator = locator;
		this.request = request;
    	this.rowIndex = request.numRowsProcessed - 1;
    	this.unreadBlobBytes = 0;
    	this.totalNumBytesRead = 0;
    	this.numBytesRead = 0;
    	}

	public byte[] getLocator() {
		return locator;
	}

	public int writeData(long pos, byte [] buffer, int offset, int length) 
		throws SQLException {
			return 0;
	}
	
	/**
	 * After a fresh chunk is fetched, unreadBlobBytes starts at CHUNKSIZE and reading 100 bytes
	 * leaves CHUNKSIZE minus 100. If the last chunk has arrived, or the current chunk is not
	 * finished, it reads without fetching. Returns the number of bytes copied by this call, and
	 * pos is narrowed to int.
	 */
	public int readData(byte [] buffer, int offset, long pos, int length) 
	throws SQLException {
		try {
			// fetch the next chunk once the current one has been read
			if (request.getLastChunkIndicator() == 0) {
				if (request.sameChunkReadDone == true) {
					this.request.getLobData(columnIndex, rowIndex, locator, false);
					this.unreadBlobBytes = OpenEdgeClientDefine.CHUNKSIZE;
					numBytesRead = request.readLobData(buffer, (int) pos, length, columnIndex, rowIndex, locator, false, offset);
					unreadBlobBytes = unreadBlobBytes - numBytesRead;
				}
				else {
					numBytesRead = request.readLobData(buffer, (int) pos, length, columnIndex, rowIndex, locator, false, offset);
					unreadBlobBytes = unreadBlobBytes - numBytesRead;
				}
			}
			else {				
				numBytesRead = request.readLobData(buffer, (int) pos, length, columnIndex, rowIndex, locator, false, offset);
				unreadBlobBytes = unreadBlobBytes - numBytesRead;
			}
			
			totalNumBytesRead = totalNumBytesRead + numBytesRead;
			
		}
		catch (SQLException sqe) {
			throw comm.exceptions.getException(sqe);
		}
		return numBytesRead;
	}
	
	public void truncate(long len) throws SQLException {

	}
	
	public long getLength() throws SQLException { 
		// Asks the request for the length on every call instead of caching it.
		return request.getLobDataLength(columnIndex, rowIndex, locator, false);
	} 
	public void close() throws SQLException {
		try {			
			// Skips bytes only if some of the current chunk are unread, the total read is below
			// the request's total length, and no skip has happened yet on this request. Four bytes
			// beyond the unread count are skipped as well.
			if ((unreadBlobBytes > 0) && (totalNumBytesRead < request.totalLobDataLength) && (request.readAndDiscardBytesDone == false)) {
				request.reader.readAndDiscardBytes(unreadBlobBytes + 4);
				request.readAndDiscardBytesDone = true;
			}
		} catch (UtilException ue){
		}
	}

}
