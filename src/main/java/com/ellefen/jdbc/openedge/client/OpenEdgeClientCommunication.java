/*
 * Wraps one socket in a buffered, byte-ordered reader and writer pair, and adds the string framing
 * the wire protocol uses on top of them. The constructor builds both pipelines. Request classes
 * then read and write through the getters, and setBackendTransliterator installs one shared
 * character converter on both sides. Strings carry a 16-bit length prefix, and the padded variants
 * keep each string field an even number of bytes by writing or skipping one zero byte after an odd
 * length. close shuts the socket and drops the reader and writer, so no reads or writes may follow
 * it.
 */
package com.ellefen.jdbc.openedge.client;

import com.ellefen.jdbc.base.BaseExceptions;
import com.ellefen.jdbc.base.BaseWarnings;
import com.ellefen.jdbc.openedge.OpenEdgeImplConnection;
import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.util.UtilBufferedDataConsumer;
import com.ellefen.util.UtilBufferedDataProvider;
import com.ellefen.util.UtilByteOrderedDataReader;
import com.ellefen.util.UtilByteOrderedDataWriter;
import com.ellefen.util.UtilException;
import com.ellefen.util.UtilSocketDataConsumer;
import com.ellefen.util.UtilSocketDataProvider;
import com.ellefen.util.UtilTransliterator;

import java.net.Socket;
import java.sql.SQLException;

public class OpenEdgeClientCommunication
{
	private static   String footprint = "$Revision:   1.4.1.0  $";

	public  Socket 							socket;
	UtilBufferedDataConsumer				bufferedConsumer; 
	private UtilByteOrderedDataReader 		reader;
	private UtilSocketDataProvider			usdp;	
	private UtilByteOrderedDataWriter		writer;
	/**
	 * The same instance the reader and writer convert characters with once
	 * setBackendTransliterator has run; it stays null until then.
	 */
	public  UtilTransliterator				backendTransliterator;
	
	private OpenEdgeImplConnection			implConnection;
	/**
	 * Taken from the connection, so errors raised here are built by the connection's own exception
	 * and warning objects.
	 */
	public  BaseExceptions					exceptions;
	public  BaseWarnings					warnings;
	
	public boolean debugWireProtocol;
	
	public OpenEdgeClientCommunication (Socket socket, OpenEdgeImplConnection implConnection) throws SQLException
	{
		this.socket = socket;

		this.implConnection = implConnection;
		this.exceptions = implConnection.exceptions;
		this.warnings = implConnection.warnings;
		
		// Input chain: the socket feeds a buffering provider, which feeds the byte-order decoding
		// reader.
		usdp = new UtilSocketDataProvider (socket);
		UtilBufferedDataProvider bufferedDataProvider = new UtilBufferedDataProvider (usdp);
		reader = new UtilByteOrderedDataReader (bufferedDataProvider);

		// The output chain is separate but runs over the same socket; its buffered consumer is
		// kept in a field so getBufferedConsumer can hand it out.
		UtilSocketDataConsumer usdc = new UtilSocketDataConsumer (socket);
		bufferedConsumer = new UtilBufferedDataConsumer (usdc);
		writer = new UtilByteOrderedDataWriter (bufferedConsumer);

	}
	
	public OpenEdgeImplConnection getImplConnection()
	{
		return implConnection;
	}
	
	public Socket getSocket ()
	{
		return socket;
	}

	
	public void close ()
					throws SQLException
	{
		try 
		{
			// Any failure while closing is reported with the cannot-close message and SQL state
			// 08001.
			socket.close();
			// Nulled after the socket closes, so later calls through the reader or writer raise
			// NullPointerException instead of touching a closed stream.
			reader = null;
			writer = null;
		}
		catch (Exception e) 
		{
			throw exceptions.getException(OpenEdgeLocalMessages.CANNOT_CLOSE_SOCKET, null,"08001");
		}
	}

	
	String readNullTermString()
		throws UtilException
	{
		String string;
		short length;
		// The length counts the terminating zero, which is cut off: a length of 6 over "hello\0"
		// yields "hello", and lengths of 0 or 1 yield the empty string. Unlike readString, no
		// padding byte is skipped here.
		length = reader.readInt16();
		string = reader.readString(length);
		if ( length > 1)
			return string.substring(0, length-1);
		else
			return "";
	}
	
	public void writeNullTermString (String stringData)
			throws UtilException
	{
		String stringWithNull;

		// The zero terminator is appended first, so the 16-bit length sent includes it; no padding
		// byte follows an odd length.
		stringWithNull = new StringBuffer().append(stringData).append('\0').toString();
		writer.writeStringWithLength16(stringWithNull);
    }
	
	public String readString()
		throws UtilException
	{
		short strLength;
		String strRetVal;

		// After an odd length, one padding byte follows on the wire and is read and discarded,
		// keeping the stream aligned for the next field; for example, a length of 5 consumes 6
		// bytes after the prefix.
		strLength = reader.readInt16();
		strRetVal = reader.readString(strLength);
		
		if (strLength % 2 == 1)
			reader.readInt8();
		
		return strRetVal;
	}
	
	/**
	 * Raw-byte counterpart of readString(int): it fills a new array of exactly nBytes and skips
	 * the padding byte after an odd count.
	 */
	public byte[] readBytesForString( int nBytes) throws UtilException
	{
		byte[] retVal = new byte[nBytes];
		reader.readBytes( retVal, 0, nBytes);
		if (nBytes % 2 == 1)
			reader.readInt8();//padding by 0 if the strlen is odd

		return retVal;
	}
	/*If the length is odd there is a one byte padding of 0 after the string,
	 * this needs to be skipped.
	 */
	public String readString(int strLen)
	throws UtilException
	{
		   String retVal = reader.readString( strLen);

		   if (strLen % 2 == 1)
		      reader.readInt8();
		   return retVal;
	}

	public void writeString (String stringData)
			throws UtilException
	{
		int stringLength;
		// writeStringWithLength16 returns the length it wrote, and an odd length gets one zero pad
		// byte so the reading side's readString stays aligned.
		stringLength = writer.writeStringWithLength16(stringData);
		if ((stringLength % 2) == 1)
			writer.writeInt8(0);
    }
	
	public UtilByteOrderedDataReader getReader()
	{
		return reader;
	}
	
	public UtilSocketDataProvider getUSDP()
	{
		return usdp;
	}
	
	public UtilByteOrderedDataWriter getWriter() {
		return writer;
	}
	public UtilBufferedDataConsumer getBufferedConsumer() {
		return bufferedConsumer;
	}

	public void setBackendTransliterator(UtilTransliterator backendTransliterator) {
		// The cache size is set before installation, and the same object goes to both writer and
		// reader, so both directions use one character mapping.
		backendTransliterator.setCacheSize(2000);
		writer.setTransliterator(backendTransliterator);
		reader.setTransliterator(backendTransliterator);
		this.backendTransliterator = backendTransliterator;
	}
	
}
