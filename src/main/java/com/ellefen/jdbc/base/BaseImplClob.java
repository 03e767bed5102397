package com.ellefen.jdbc.base;

import java.sql.SQLException;

/**
 * Driver side of a CLOB value, read through BaseClob. Positions and lengths are in chars and
 * 1-based. BaseClob reads only with positioned reads from position 1 (and one from position 2,
 * see BaseClob), each into a new buffer of exactly the requested size at offset 0, never of 2048
 * or 8192 chars and never past getLength().
 */
public abstract class BaseImplClob {

	/**
	 * Public and not final; the constructor only sets it.
	 */
	public BaseExceptions exceptions;

	/**
	 * No buffer of 2048 or 8192 chars arrives, and the only start other than 1 is 2.
	 */
	public BaseImplClob(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/** The length in chars. */
	public abstract long getLength() throws SQLException;

	/** Reads up to length chars from position pos into buffer at offset; returns the count read. */
	public abstract int readData(char[] buffer, int offset, long pos, int length) throws SQLException;

	/** Releases the value (Clob.free). */
	public abstract void close() throws SQLException;
}
