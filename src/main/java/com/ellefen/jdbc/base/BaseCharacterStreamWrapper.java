package com.ellefen.jdbc.base;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * A character stream with its length in chars, as a parameter or column value. It delivers at
 * most length chars of the reader (fewer when the reader ends first). A length of -1 is unknown:
 * determineLength (and length) then read the rest of the reader into memory to learn it.
 * read(char[], int, int) reads until the request is filled or the reader ends.
 */
public class BaseCharacterStreamWrapper extends Reader {

	Reader in;
	long length;
	long delivered;

	public BaseCharacterStreamWrapper(Reader in, long length) {
		this.in = in;
		// Any negative length is kept as -1, meaning unknown.
		this.length = length < 0 ? -1 : length;
	}

	/** The length, learned from the reader when it was unknown. */
	public long determineLength() throws IOException {
		if (length < 0) {
			// The rest of the reader is held in memory, so a long reader costs its full size.
			CharArrayWriter out = new CharArrayWriter();
			char[] buffer = new char[8192];
			for (int count; (count = in.read(buffer, 0, buffer.length)) >= 0;) {
				out.write(buffer, 0, count);
			}
			// The original reader is closed and replaced by the copy, so reads continue where they
			// stopped.
			in.close();
			in = new CharArrayReader(out.toCharArray());
			// Counts chars already delivered plus those buffered, e.g. 100 delivered and 50 left
			// gives 150.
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

	public int read(char[] cbuf, int off, int len) throws IOException {
		if (off < 0 || len < 0 || len > cbuf.length - off) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return 0;
		}
		if (length >= 0) {
			if (delivered >= length) {
				return -1;
			}
			// Capped at what the length still allows; the cast holds because the result never
			// exceeds len.
			len = (int) Math.min(len, length - delivered);
		}
		int got = 0;
		// Fills the request unless the reader ends first.
		while (got < len) {
			int count = in.read(cbuf, off + got, len - got);
			if (count < 0) {
				break;
			}
			got += count;
		}
		// Nothing read means the reader had ended; len is above 0 here.
		if (got == 0) {
			return -1;
		}
		delivered += got;
		return got;
	}

	public void close() throws IOException {
		in.close();
	}
}
