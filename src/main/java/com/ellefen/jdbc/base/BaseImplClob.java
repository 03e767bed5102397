package com.ellefen.jdbc.base;

import java.sql.SQLException;

/**
 * Driver side of a CLOB value, read through BaseClob. Positions and lengths are in chars and
 * 1-based. BaseClob reads only with positioned reads from position 1 (and one from position 2,
 * see BaseClob), each into a new buffer of exactly the requested size at offset 0, never of 2048
 * or 8192 chars and never past getLength(). writeData and truncate are used only when
 * isWritable() is true.
 */
public abstract class BaseImplClob {

	public BaseExceptions exceptions;

	public BaseImplClob(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/** The length in chars. */
	public abstract long getLength() throws SQLException;

	/** Reads up to length chars from position pos into buffer at offset; returns the count read. */
	public abstract int readData(char[] buffer, int offset, long pos, int length) throws SQLException;

	/** Writes length chars of buffer from offset at position pos; returns the count written. */
	public abstract int writeData(long pos, char[] buffer, int offset, int length) throws SQLException;

	/** Cuts the value to length chars. */
	public abstract void truncate(long length) throws SQLException;

	/** Releases the value (Clob.free). */
	public abstract void close() throws SQLException;

	/** Whether writeData and truncate change the value; false unless the driver says so. */
	public boolean isWritable() {
		return false;
	}
}
