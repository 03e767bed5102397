package com.ellefen.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * java.sql.Blob over a BaseImplBlob, read only.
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

	/**
	 * Request sizes that read() splits and that Stream uses for its chunks.
	 */
	static final int BUFFER = 8192, SMALL_BUFFER = 2048;

	BaseImplBlob impl;
	BaseExceptions exceptions;
	boolean freed;

	public BaseBlob(BaseImplBlob impl, BaseExceptions exceptions) {
		this.impl = impl;
		// With no exceptions given, the impl's own are used.
		this.exceptions = exceptions != null ? exceptions : impl.exceptions;
	}

	void check() throws SQLException {
		if (freed) {
			throw exceptions.getException(BaseLocalMessages.NO_LONGER_VALID);
		}
	}

	/** Reads the open stream of the value to its end, so that a new read starts clean. */
	void finish() throws SQLException {
		// impl.openStream is shared by every Stream of this impl, and fill only ever stores a
		// Stream there; null means no read is part way.
		Stream stream = (Stream) impl.openStream;
		if (stream != null) {
			stream.finish();
		}
	}

	SQLException position(long pos) {
		return exceptions.getException(BaseLocalMessages.LOB_POSITION, new String[] {Long.toString(pos)});
	}

	SQLException argument(long number) {
		return exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Long.toString(number)});
	}

	/** The length; while a stream is part way through the value, the length it started with. */
	public long length() throws SQLException {
		check();
		// A stream part way answers from the length it was created with, without calling
		// impl.getLength.
		Stream stream = (Stream) impl.openStream;
		return stream != null ? stream.length : impl.getLength();
	}

	/** Bytes pos..pos+length-1 in one positioned read (two when length is a stream buffer size). */
	byte[] read(long pos, int length) throws SQLException {
		// Such a request becomes 1 byte at pos and the rest at pos + 1, e.g. 8192 becomes 1 +
		// 8191. Neither part is a buffer size, so the recursion stops after one level.
		if (length == SMALL_BUFFER || length == BUFFER) {
			byte[] first = read(pos, 1);
			byte[] rest = read(pos + 1, length - 1);
			byte[] bytes = new byte[first.length + rest.length];
			System.arraycopy(first, 0, bytes, 0, first.length);
			System.arraycopy(rest, 0, bytes, first.length, rest.length);
			return bytes;
		}
		byte[] bytes = new byte[length];
		if (length == 0) {
			return bytes;
		}
		// readData may return fewer bytes than asked, or a negative count; the result is trimmed
		// to what came, and a negative count gives an empty array.
		int got = impl.readData(bytes, 0, pos, length);
		if (got >= length) {
			return bytes;
		}
		byte[] fewer = new byte[Math.max(got, 0)];
		System.arraycopy(bytes, 0, fewer, 0, fewer.length);
		return fewer;
	}

	/**
	 * Up to length bytes from pos (1-based); fewer at the end of the value, none past it. From
	 * position 1 this is a positioned read, from a later position a stream that skips to it.
	 */
	public byte[] getBytes(long pos, int length) throws SQLException {
		check();
		if (pos < 1) {
			throw position(pos);
		}
		if (length < 0) {
			throw argument(length);
		}
		// Any stream part way through the value is read to its end first, so this read starts from
		// a clean driver state.
		finish();
		long total = impl.getLength();
		// Clamped to the bytes left from pos, e.g. total 10, pos 8, length 5 gives 3, and pos 12
		// gives 0. The int cast holds because count never exceeds length.
		int count = (int) Math.max(0, Math.min(length, total - pos + 1));
		// A count of 0 returns an empty array without calling the driver.
		if (pos == 1 || count == 0) {
			return read(pos, count);
		}
		byte[] bytes = new byte[count];
		// Reads forward from position 1 and delivers only positions pos..pos+count-1.
		Stream stream = new Stream(total, pos, pos + count);
		try {
			// Stops at count bytes or when the stream reports its end.
			for (int got = 0, read; got < count && (read = stream.read(bytes, got, count - got)) >= 0;) {
				got += read;
			}
			// Closing reads the value to its end, so the next read of the value starts clean.
			stream.close();
		} catch (IOException e) {
			// Stream wraps driver errors in an IOException; the original SQLException is rethrown.
			if (e.getCause() instanceof SQLException) {
				throw (SQLException) e.getCause();
			}
			throw exceptions.getException(e);
		}
		return bytes;
	}

	public InputStream getBinaryStream() throws SQLException {
		check();
		finish();
		long total = impl.getLength();
		// An end of total + 1 delivers every position 1..total.
		return new Stream(total, 1, total + 1);
	}

	/** The length bytes from pos; pos + length may reach at most one past the end. */
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		check();
		if (pos < 1) {
			throw position(pos);
		}
		if (length < 0) {
			throw argument(length);
		}
		finish();
		long total = impl.getLength();
		// For example, with total 10, pos 8 and length 3 end exactly at the value's end and are
		// accepted; length 4 throws.
		if (pos + length - 1 > total) {
			throw position(pos);
		}
		return new Stream(total, pos, pos + length);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void truncate(long len) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void free() throws SQLException {
		if (freed) {
			return;
		}
		// freed is set even when finish or close throws, so later calls get NO_LONGER_VALID and
		// nothing is tried twice.
		try {
			finish();
			impl.close();
		} finally {
			freed = true;
		}
	}

	public long position(byte[] pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long position(Blob pattern, long start) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/** Reads the value forward from position 1 and delivers positions first..end-1. */
	class Stream extends InputStream {

		/**
		 * length is the value's length when the stream was made; first..end-1 are the positions
		 * delivered, and end is exclusive.
		 */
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
			// Bytes not yet asked of the driver, e.g. length 20000 with next 16385 leaves 3616.
			long remaining = length - next + 1;
			if (remaining <= 0) {
				return false;
			}
			byte[] buffer = big;
			int request;
			// Full chunks go out while more than 8192 remain. When exactly 8192 remain, 2048 are
			// asked first and the last 6144 exactly, e.g. length 16384 reads 8192, 2048, 6144.
			if (remaining > BUFFER) {
				request = BUFFER;
			} else if (remaining == BUFFER) {
				if (small == null) {
					small = new byte[SMALL_BUFFER];
				}
				buffer = small;
				request = SMALL_BUFFER;
			} else {
				request = (int) remaining;
			}
			// Only one stream reads the value at a time. Another stream that has begun is drained
			// and closed before this one asks the driver.
			Stream other = (Stream) impl.openStream;
			if (other != null && other != this) {
				other.finish();
			}
			impl.openStream = this;
			int got;
			try {
				got = impl.readData(buffer, 0, next, request);
			} catch (SQLException e) {
				// After a failed read the driver is released and the stream closed, so further
				// reads throw instead of continuing mid-reply.
				impl.openStream = null;
				closed = true;
				throw e;
			}
			if (got <= 0 || got > request) {
				// The driver gave nothing: end here rather than ask again.
				got = 0;
				// next past length makes the next fill return false, and the check below releases
				// openStream.
				next = length + 1;
			}
			buf = buffer;
			bufPos = next;
			next += got;
			// The window is trimmed to first..end-1. For example, first 10000, end 10005, bufPos
			// 8193 and got 8192 give at 1807 and count 1812, which delivers 5 bytes.
			at = (int) Math.max(0, Math.min(got, first - bufPos));
			// count is never below at, so a chunk wholly outside the window delivers nothing.
			count = (int) Math.max(at, Math.min(got, end - bufPos));
			// The value is read to its end, so the driver is free for another read.
			if (next > length) {
				impl.openStream = null;
			}
			return true;
		}

		/** Reads the rest of the value when the stream has begun it, discarding the bytes. */
		void drain() throws SQLException {
			try {
				// Only a stream that still holds the driver reads on; a stream not begun or
				// already at the end reads nothing.
				if (impl.openStream == this) {
					while (fill()) {
					}
				}
			} finally {
				// Runs even when fill throws: buffered bytes are dropped and the driver is
				// released.
				at = count = 0;
				if (impl.openStream == this) {
					impl.openStream = null;
				}
			}
		}

		/** drain for another read of the value: further reads of this stream throw. */
		void finish() throws SQLException {
			// closed is set before draining, so the stream stays closed even if the drain fails.
			closed = true;
			drain();
		}

		public int read() throws IOException {
			byte[] single = new byte[1];
			// Masked to 0..255 so that byte 0xff is not taken for the end, -1.
			return read(single, 0, 1) < 0 ? -1 : single[0] & 0xff;
		}

		public int read(byte[] b, int off, int len) throws IOException {
			if (off < 0 || len < 0 || len > b.length - off) {
				throw new IndexOutOfBoundsException();
			}
			// A stream finished by another read, or closed, throws rather than returning -1.
			if (closed) {
				throw new IOException("The stream is closed.");
			}
			if (len == 0) {
				return 0;
			}
			try {
				while (at >= count) {
					// With max(first, next) >= end, every wanted position has already been read,
					// or the window is empty. The rest of the value is drained and the end is
					// reported.
					if (Math.max(first, next) >= end || !fill()) {
						drain();
						return -1;
					}
				}
			} catch (SQLException e) {
				// The SQLException is kept as the cause; getBytes unwraps it.
				throw new IOException(e.getMessage(), e);
			}
			int delivered = Math.min(len, count - at);
			System.arraycopy(buf, at, b, off, delivered);
			at += delivered;
			if (at >= count && Math.max(first, next) >= end) {
				// The last byte is delivered: a caller that stops at the length never reads the end.
				try {
					drain();
				} catch (SQLException e) {
					throw new IOException(e.getMessage(), e);
				}
			}
			return delivered;
		}

		public int available() {
			// Counts buffered bytes only, so 0 does not mean the end.
			return closed ? 0 : count - at;
		}

		public void close() throws IOException {
			// close is idempotent; a closed stream has already been drained.
			if (closed) {
				return;
			}
			try {
				finish();
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}
	}
}
