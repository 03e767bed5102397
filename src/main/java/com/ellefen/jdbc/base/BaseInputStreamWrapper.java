package com.ellefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * A binary stream with its length, as a parameter or column value. It delivers at most length
 * bytes of the stream (fewer when the stream ends first). A length of -1 is unknown:
 * determineLength (and length) then read the rest of the stream into memory to learn it.
 * read(byte[], int, int) reads until the request is filled or the stream ends.
 */
public class BaseInputStreamWrapper extends InputStream {

	InputStream in;
	long length;
	long delivered;

	public BaseInputStreamWrapper(InputStream in, long length) {
		this.in = in;
		// Any negative length is stored as -1, unknown.
		this.length = length < 0 ? -1 : length;
	}

	/** The length, learned from the stream when it was unknown. */
	public long determineLength() throws IOException {
		if (length < 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads the whole rest of the stream into memory, 8192 bytes at a time.
			for (int count; (count = in.read(buffer, 0, buffer.length)) >= 0;) {
				out.write(buffer, 0, count);
			}
			// From here reads come from the buffered bytes; the original stream is closed.
			in.close();
			in = new ByteArrayInputStream(out.toByteArray());
			// Counts bytes already delivered too: 100 read before plus 50 buffered gives 150.
			length = delivered + out.size();
		}
		return length;
	}

	/** determineLength for callers without an IOException (a read error becomes a SQLException). */
	public long length() throws SQLException {
		try {
			return determineLength();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "HY000", e);
		}
	}

	public int read() throws IOException {
		byte[] single = new byte[1];
		// Masking gives 0..255, so a byte 0xff is not taken for end of stream.
		return read(single, 0, 1) < 0 ? -1 : single[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > b.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (length >= 0) {
			if (delivered >= length) {
				return -1;
			}
			// Caps the request at what remains; the cast cannot overflow since the result is at
			// most len.
			len = (int) Math.min(len, length - delivered);
		}
		int got = 0;
		// Loops because the inner stream may return fewer bytes than asked.
		while (got < len) {
			int count = in.read(b, off + got, len - got);
			if (count < 0) {
				break;
			}
			got += count;
		}
		// Nothing read for a non-empty request means the stream has ended.
		if (got == 0) {
			return -1;
		}
		delivered += got;
		return got;
	}

	public int available() throws IOException {
		int available = in.available();
		// Capped at the bytes still owed, so it never promises more than length.
		return length < 0 ? available : (int) Math.min(available, length - delivered);
	}

	public void close() throws IOException {
		in.close();
	}
}
