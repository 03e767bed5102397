package com.ellefen.jdbc.base;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Driver side of a BLOB value, read through BaseBlob. Positions are 1-based. BaseBlob calls
 * readData the way the driver's chunked reads expect: a stream reads forward from position 1 in
 * requests of 2048 or 8192 bytes into a buffer of 2048 or 8192 bytes (a request smaller than its
 * buffer only for the last bytes of the value); a positioned read starts at position 1 or 2 and
 * passes a new buffer of exactly the requested size, never of 2048 or 8192 bytes, at offset 0; no
 * request reaches past getLength(), and getLength() is never called while a stream is part way
 * through the value.
 */
public abstract class BaseImplBlob {

	/**
	 * Public and not final, so it can be replaced after construction; the constructor only sets
	 * it.
	 */
	public BaseExceptions exceptions;
	/** The BaseBlob stream that has begun reading this value and not reached its end. */
	InputStream openStream;

	/**
	 * Since positioned reads never use a 2048- or 8192-byte buffer, an implementation can tell
	 * them from stream reads by the buffer length.
	 */
	public BaseImplBlob(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	/** The length in bytes. */
	public abstract long getLength() throws SQLException;

	/** Reads up to length bytes from position pos into buffer at offset; returns the count read. */
	public abstract int readData(byte[] buffer, int offset, long pos, int length) throws SQLException;

	/** Releases the value (Blob.free). */
	public abstract void close() throws SQLException;
}
