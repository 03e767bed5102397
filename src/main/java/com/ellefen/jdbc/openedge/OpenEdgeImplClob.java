/*
 * Reads a large character value that the server delivers in chunks through the shared request.
 * Each read pulls raw bytes from the request and converts them into chars in the caller's buffer.
 * A new chunk is fetched when the last chunk has not arrived and the request marks the current one
 * as read. close skips the unread rest of a partly read chunk on the request's reader, at most
 * once per request.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseImplClob;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;
import com.ellefen.util.UtilDataConversions;
import com.ellefen.util.UtilException;

import java.sql.SQLException;

public class OpenEdgeImplClob extends BaseImplClob {
    private static String footprint = "$Revision:   1.10.1.1  $";	
	
	
	OpenEdgeClientCommunication comm;
	OpenEdgeClientRequest request;
	byte[] locator;
	byte[] blobInfo = null;
	int columnIndex;
	int rowIndex;
	int unreadClobBytes;
	int numBytesRead;
	int totalNumBytesRead;

	public OpenEdgeImplClob(OpenEdgeClientCommunication comm, OpenEdgeClientRequest request, byte[] locator, int columnIndex) {
		super (comm.exceptions);
		this.comm = comm;
		this.locator = locator;
		this.request = request;
		this.columnIndex = columnIndex;
		// The value belongs to the last row processed when this object is created, so
		// numRowsProcessed must already count that row.
		this.rowIndex = request.numRowsProcessed - 1;   	
		this.unreadClobBytes = 0;
		this.totalNumBytesRead = 0;
		this.numBytesRead = 0;
	}

	/**
	 * Without a column index, columnIndex keeps its default of 0.
	 */
	public OpenEdgeImplClob(OpenEdgeClientCommunication comm, OpenEdgeClientRequest request, byte[] locator){
		super (comm.exceptions);
		this.comm = comm;
		this.locator = locator;
		this.request = request;
		this.rowIndex = request.numRowsProcessed - 1;
		this.unreadClobBytes = 0;
		this.totalNumBytesRead = 0;
		this.numBytesRead = 0;
	}

	public byte[] getLocator() {
		return locator;
	}

	public int writeData(long pos, char[] buffer, int offset, int length)
		throws SQLException {
			return 0;
	}
	
	/**
	 * Reads up to length bytes into a temporary byte array starting at index 0, then converts
	 * exactly bytesRead bytes into chars in buffer starting at offset. For example, 50 bytes read
	 * gives a return of 50, and that count is also what totalNumBytesRead grows by. After a fetch,
	 * unreadClobBytes restarts at CHUNKSIZE and each read subtracts from it; pos is narrowed to
	 * int.
	 */
	public int readData(char[] buffer, int offset, long pos, int length) 
		throws SQLException {

		try {
			int bytesRead = 0;

			// fetch the next chunk once the current one has been read
			if (request.getLastChunkIndicator() == 0) {
				if (request.sameChunkReadDone == true) {
					this.request.getLobData(columnIndex, rowIndex, locator, true);
					this.unreadClobBytes = OpenEdgeClientDefine.CHUNKSIZE;
					// A new byte buffer sized to length is allocated on every call, so the bytes
					// read can never exceed length.
					byte [] byteBuffer = new byte[length];
					bytesRead = request.readLobData(byteBuffer, (int) pos,
							   length, columnIndex, rowIndex, locator, true, 0);
					unreadClobBytes = unreadClobBytes - bytesRead; 
					
					// Convert byte array to chars
					UtilDataConversions.AsciiByteArrayToUCS2CharArray(byteBuffer, 0, buffer, offset, bytesRead);
				}
				else {
					byte [] byteBuffer = new byte[length];
					bytesRead = request.readLobData(byteBuffer, (int) pos,
							   length, columnIndex, rowIndex, locator, true, 0);
					unreadClobBytes = unreadClobBytes - bytesRead;
					
					// Convert byte array to chars
					UtilDataConversions.AsciiByteArrayToUCS2CharArray(byteBuffer, 0, buffer, offset, bytesRead);
				}
			}
			else {
				// Once the last chunk has arrived, reads go straight to the request without
				// fetching.
				byte [] byteBuffer = new byte[length];
				bytesRead = request.readLobData(byteBuffer, (int) pos,
						   length, columnIndex, rowIndex, locator, true, 0);
				unreadClobBytes = unreadClobBytes - bytesRead;
				
				// Convert byte array to chars
				UtilDataConversions.AsciiByteArrayToUCS2CharArray(byteBuffer, 0, buffer, offset, bytesRead);
			}
			
			totalNumBytesRead = totalNumBytesRead + bytesRead;
			return bytesRead;
		   	
		}
		catch (SQLException sqe) {
			throw comm.exceptions.getException(sqe);
		}
	}

	public void truncate(long len) throws SQLException {

	}

	public long getLength() throws SQLException { 
		// The final true argument marks the value as character data, matching the true passed to
		// getLobData and readLobData.
		return request.getLobDataLength(columnIndex, rowIndex, locator, true);
	} 

	public void close() throws SQLException {
		try {			
			// Skips bytes only if some of the current chunk are unread, the total read is below
			// the request's total length, and no skip has happened yet on this request. Four bytes
			// beyond the unread count are skipped as well.
			if ((unreadClobBytes > 0) && (totalNumBytesRead < request.totalLobDataLength) && (request.readAndDiscardBytesDone == false)) {
				request.reader.readAndDiscardBytes(unreadClobBytes + 4);
				request.readAndDiscardBytesDone = true;
			}
		} catch (UtilException ue){
		}
	}

}
