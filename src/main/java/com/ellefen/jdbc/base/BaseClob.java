package com.ellefen.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * java.sql.Clob over a BaseImplClob, read only. Positions and lengths are in chars.
 * <p>
 * Every read is one positioned read from position 1 up to the last char wanted (a request of
 * 2048 or 8192 chars is split into 1 char at position 1 and the rest from position 2), and the
 * chars before the position asked for are dropped. The driver's chunked protocol needs this:
 * after a CLOB has been read to its end in 2048- or 8192-byte stream requests the driver does not
 * start over, so the next read of the value (or of any value located from a scrollable result
 * set) would wait for a reply that never comes, and a positioned read that starts after the
 * driver's first chunk loses its place. So the readers are read in full when they are created
 * and hold the chars in memory. getAsciiStream gives the chars as bytes, '?' for those outside
 * US-ASCII.
 */
public class BaseClob implements Clob {

	/**
	 * Request sizes that read() splits.
	 */
	static final int STREAM_BUFFER = 2048, LARGE_STREAM_BUFFER = 8192;

	BaseImplClob impl;
	BaseExceptions exceptions;
	boolean freed;

	public BaseClob(BaseImplClob impl, BaseExceptions exceptions) {
		this.impl = impl;
		this.exceptions = exceptions != null ? exceptions : impl.exceptions;
	}

	void check() throws SQLException {
		if (freed) {
			throw exceptions.getException(BaseLocalMessages.NO_LONGER_VALID);
		}
	}

	SQLException position(long pos) {
		return exceptions.getException(BaseLocalMessages.LOB_POSITION, new String[] {Long.toString(pos)});
	}

	SQLException argument(long number) {
		return exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Long.toString(number)});
	}

	public long length() throws SQLException {
		check();
		return impl.getLength();
	}

	/** Chars pos..pos+length-1 in one positioned read, or two when length is a stream buffer size. */
	String read(long pos, int length) throws SQLException {
		if (length == STREAM_BUFFER || length == LARGE_STREAM_BUFFER) {
			// For example, 8192 becomes 1 char at pos and 8191 from pos + 1; neither part is split
			// again.
			return read(pos, 1) + read(pos + 1, length - 1);
		}
		if (length == 0) {
			return "";
		}
		char[] chars = new char[length];
		int got = impl.readData(chars, 0, pos, length);
		// got is clamped to 0..length, so a negative count gives "".
		return new String(chars, 0, Math.max(0, Math.min(got, length)));
	}

	/** The chars pos..pos+length-1, fewer at the end of the value. */
	String text(long pos, long length) throws SQLException {
		// The chars left from pos, e.g. value length 10, pos 8, request 5 gives 3.
		long count = Math.min(length, impl.getLength() - pos + 1);
		if (count <= 0) {
			return "";
		}
		// The whole prefix from position 1 is read, so pos - 1 + count must fit an int.
		if (pos - 1 + count > Integer.MAX_VALUE) {
			throw argument(length);
		}
		// For example, pos 8 and count 3 read chars 1..10 and keep from index 7.
		return read(1, (int) (pos - 1 + count)).substring((int) Math.min(pos - 1, Integer.MAX_VALUE));
	}

	/** Up to length chars from pos (1-based); fewer at the end of the value, none past it. */
	public String getSubString(long pos, int length) throws SQLException {
		check();
		if (pos < 1) {
			throw position(pos);
		}
		if (length < 0) {
			throw argument(length);
		}
		return text(pos, length);
	}

	public Reader getCharacterStream() throws SQLException {
		check();
		// The whole value is read now and held in memory.
		return new StringReader(text(1, Long.MAX_VALUE));
	}

	/** The length chars from pos; pos + length may reach at most one past the end. */
	public Reader getCharacterStream(long pos, long length) throws SQLException {
		check();
		if (pos < 1) {
			throw position(pos);
		}
		if (length < 0) {
			throw argument(length);
		}
		// Same bound as getSubString's end: e.g. length 10 accepts pos 8 with length 3 but not 4.
		if (pos + length - 1 > impl.getLength()) {
			throw position(pos);
		}
		return new StringReader(text(pos, length));
	}

	public InputStream getAsciiStream() throws SQLException {
		// getCharacterStream does the freed check and reads every char before the stream is
		// returned.
		Reader reader = getCharacterStream();
		return new InputStream() {
			public int read() throws IOException {
				int character = reader.read();
				// One byte per char; chars 128 and above, each half of a surrogate pair included,
				// become '?'.
				return character < 0 ? -1 : character < 128 ? character : '?';
			}
		};
	}

	public int setString(long pos, String str) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void free() throws SQLException {
		if (freed) {
			return;
		}
		// freed is set even when close throws, so later calls get NO_LONGER_VALID.
		try {
			impl.close();
		} finally {
			freed = true;
		}
	}

	public long position(String searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Clob searchstr, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
