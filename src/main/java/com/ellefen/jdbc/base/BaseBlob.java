package com.ellefen.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * java.sql.Blob over a BaseImplBlob, read only unless the impl is writable.
 * <p>
 * Reads follow the driver's chunked protocol (see BaseImplBlob). getBytes from position 1 is one
 * positioned read (a request of 2048 or 8192 bytes is split into 1 byte and the rest); the
 * driver loses its place in a positioned read that starts after its first chunk, so getBytes
 * from a later position reads a stream. A stream reads forward from position 1 in 8192-byte
 * requests; the last bytes of the value are asked for exactly, through the 8192-byte buffer,
 * which lets the driver start over for the next read, and when exactly 8192 bytes are left a
 * 2048-byte request comes first. getBinaryStream(pos, len) reads from position 1 and skips to
 * pos. Only one stream of a value is read at a time: a stream that has begun is read to the end
 * of the value (discarding the bytes) when it has delivered its last byte, when it is closed
 * before that, or when another read of the value starts; a stream so finished early throws on
 * further reads. A stream left part way while the result set moves on leaves the rest of the
 * driver's reply unread. free() finishes the stream and closes the impl.
 */
public class BaseBlob implements Blob {

	static final int BUFFER = 8192, SMALL_BUFFER = 2048;

	BaseImplBlob impl;
	BaseExceptions exceptions;
	boolean freed;

	public BaseBlob(BaseImplBlob impl, BaseExceptions exceptions) {
		this.impl = impl;
		this.exceptions = exceptions != null ? exceptions : impl.exceptions;
	}

	static SQLFeatureNotSupportedException nf() {
		return new SQLFeatureNotSupportedException();
	}

	void check() throws SQLException {
		if (freed) throw exceptions.getException(BaseLocalMessages.NO_LONGER_VALID);
	}

	/** Reads the open stream of the value to its end, so that a new read starts clean. */
	void finish() throws SQLException {
		Stream s = (Stream) impl.openStream;
		if (s != null) s.finish();
	}

	SQLException position(long pos) {
		return exceptions.getException(BaseLocalMessages.LOB_POSITION, new String[] {Long.toString(pos)});
	}

	SQLException argument(long n) {
		return exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Long.toString(n)});
	}

	/** The length; while a stream is part way through the value, the length it started with. */
	public long length() throws SQLException {
		check();
		Stream s = (Stream) impl.openStream;
		return s != null ? s.length : impl.getLength();
	}

	/** Bytes pos..pos+n-1 in one positioned read (two when n is a stream buffer size). */
	byte[] read(long pos, int n) throws SQLException {
		if (n == SMALL_BUFFER || n == BUFFER) {
			byte[] a = read(pos, 1), b = read(pos + 1, n - 1);
			byte[] c = new byte[a.length + b.length];
			System.arraycopy(a, 0, c, 0, a.length);
			System.arraycopy(b, 0, c, a.length, b.length);
			return c;
		}
		byte[] b = new byte[n];
		if (n == 0) return b;
		int got = impl.readData(b, 0, pos, n);
		if (got >= n) return b;
		byte[] c = new byte[Math.max(got, 0)];
		System.arraycopy(b, 0, c, 0, c.length);
		return c;
	}

	/**
	 * Up to length bytes from pos (1-based); fewer at the end of the value, none past it. From
	 * position 1 this is a positioned read, from a later position a stream that skips to it.
	 */
	public byte[] getBytes(long pos, int length) throws SQLException {
		check();
		if (pos < 1) throw position(pos);
		if (length < 0) throw argument(length);
		finish();
		long n = impl.getLength();
		int count = (int) Math.max(0, Math.min(length, n - pos + 1));
		if (pos == 1 || count == 0) return read(pos, count);
		byte[] b = new byte[count];
		Stream s = new Stream(n, pos, pos + count);
		try {
			for (int got = 0, k; got < count && (k = s.read(b, got, count - got)) >= 0;) got += k;
			s.close();
		} catch (IOException e) {
			if (e.getCause() instanceof SQLException) throw (SQLException) e.getCause();
			throw exceptions.getException(e);
		}
		return b;
	}

	public InputStream getBinaryStream() throws SQLException {
		check();
		finish();
		long n = impl.getLength();
		return new Stream(n, 1, n + 1);
	}

	/** The length bytes from pos; pos + length may reach at most one past the end. */
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		check();
		if (pos < 1) throw position(pos);
		if (length < 0) throw argument(length);
		finish();
		long n = impl.getLength();
		if (pos + length - 1 > n) throw position(pos);
		return new Stream(n, pos, pos + length);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return setBytes(pos, bytes, 0, bytes.length);
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		check();
		if (!impl.isWritable()) throw nf();
		if (pos < 1) throw position(pos);
		finish();
		return impl.writeData(pos, bytes, offset, len);
	}

	public void truncate(long len) throws SQLException {
		check();
		if (!impl.isWritable()) throw nf();
		if (len < 0) throw argument(len);
		finish();
		impl.truncate(len);
	}

	public void free() throws SQLException {
		if (freed) return;
		try {
			finish();
			impl.close();
		} finally {
			freed = true;
		}
	}

	public long position(byte[] pattern, long start) throws SQLException { throw nf(); }
	public long position(Blob pattern, long start) throws SQLException { throw nf(); }
	public OutputStream setBinaryStream(long pos) throws SQLException { throw nf(); }

	/** Reads the value forward from position 1 and delivers positions first..end-1. */
	class Stream extends InputStream {

		final long length, first, end;
		/** The position the driver reads next. */
		long next = 1;
		final byte[] big = new byte[BUFFER];
		byte[] small, buf;
		/** buf[at..count) are the bytes not delivered yet; buf[0] is at position bufPos. */
		int at, count;
		long bufPos;
		boolean closed;

		Stream(long length, long first, long end) {
			this.length = length;
			this.first = first;
			this.end = end;
		}

		/** Reads the next piece of the value; false at its end. */
		boolean fill() throws SQLException {
			long remaining = length - next + 1;
			if (remaining <= 0) return false;
			byte[] b = big;
			int request;
			if (remaining > BUFFER) {
				request = BUFFER;
			} else if (remaining == BUFFER) {
				if (small == null) small = new byte[SMALL_BUFFER];
				b = small;
				request = SMALL_BUFFER;
			} else {
				request = (int) remaining;
			}
			Stream other = (Stream) impl.openStream;
			if (other != null && other != this) other.finish();
			impl.openStream = this;
			int n;
			try {
				n = impl.readData(b, 0, next, request);
			} catch (SQLException e) {
				impl.openStream = null;
				closed = true;
				throw e;
			}
			if (n <= 0 || n > request) {
				// The driver gave nothing: end here rather than ask again.
				n = 0;
				next = length + 1;
			}
			buf = b;
			bufPos = next;
			next += n;
			at = (int) Math.max(0, Math.min(n, first - bufPos));
			count = (int) Math.max(at, Math.min(n, end - bufPos));
			if (next > length) impl.openStream = null;
			return true;
		}

		/** Reads the rest of the value when the stream has begun it, discarding the bytes. */
		void drain() throws SQLException {
			try {
				if (impl.openStream == this) while (fill());
			} finally {
				at = count = 0;
				if (impl.openStream == this) impl.openStream = null;
			}
		}

		/** drain for another read of the value: further reads of this stream throw. */
		void finish() throws SQLException {
			closed = true;
			drain();
		}

		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (off < 0 || len < 0 || len > b.length - off) throw new IndexOutOfBoundsException();
			if (closed) throw new IOException("The stream is closed.");
			if (len == 0) return 0;
			try {
				while (at >= count) {
					if (Math.max(first, next) >= end || !fill()) {
						drain();
						return -1;
					}
				}
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
			int n = Math.min(len, count - at);
			System.arraycopy(buf, at, b, off, n);
			at += n;
			if (at >= count && Math.max(first, next) >= end) {
				// The last byte is delivered: a caller that stops at the length never reads the end.
				try {
					drain();
				} catch (SQLException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
			return n;
		}

		public int available() {
			return closed ? 0 : count - at;
		}

		public void close() throws IOException {
			if (closed) return;
			try {
				finish();
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}
}
