// Stand-in for the OpenEdge SQL server, for tests only: written from what the driver's client code
// sends and reads, with all SQL handed to an in-memory HSQLDB engine.
package com.ellefen.standin;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The message format. Every message is a 16-byte header (client type int8, 3 pad bytes, body
 * length int32, action int32, status int32) and a body. Numbers go in the session's byte order
 * (big-endian until the attach reply says otherwise). Strings ("msh") are an int32 byte length,
 * the UTF-8 bytes, then 4 - length % 4 zero bytes (4 when the length is a multiple of 4).
 * Other variable data (numeric, binary, LOB handles) is padded to 4 bytes only when needed.
 */
final class Wire {
	private static final int MAX_BODY = 64 * 1024 * 1024;

	private Wire() {
	}

	/** Bytes that fill n up to a multiple of 4 (0 when it is one). */
	static int pad(int n) {
		return (4 - n % 4) % 4;
	}

	/**
	 * Reads one request; null at a clean end of stream. The pre-login request (action 30, or 34
	 * for SSL) is sent with length 24, the whole message, and an 8-byte body: its body is read as
	 * 8 bytes whatever the length says.
	 */
	static In read(InputStream s, boolean little) throws IOException {
		byte[] h = s.readNBytes(16);
		if (h.length == 0)
			return null;
		if (h.length < 16)
			throw new EOFException("Truncated header");
		In head = new In(0, 0, h, little);
		head.skip(4);
		int length = head.int32();
		int action = head.int32();
		int status = head.int32();
		if (action == 30 || action == 34)
			length = 8;
		if (length < 0 || length > MAX_BODY)
			throw new IOException("Bad message length " + length);
		byte[] body = s.readNBytes(length);
		if (body.length < length)
			throw new EOFException("Truncated message");
		return new In(action, status, body, little);
	}

	/** A received message body, read front to back. */
	static final class In {
		final int action;
		final int status;
		private final byte[] b;
		private final boolean little;
		private int pos;

		In(int action, int status, byte[] b, boolean little) {
			this.action = action;
			this.status = status;
			this.b = b;
			this.little = little;
		}

		private long num(int n) throws IOException {
			need(n);
			long v = 0;
			for (int i = 0; i < n; i++)
				v |= (b[pos + (little ? i : n - 1 - i)] & 0xffL) << (8 * i);
			pos += n;
			return v;
		}

		private void need(int n) throws IOException {
			if (n < 0 || pos + n > b.length)
				throw new EOFException("Message body too short for action " + action);
		}

		byte int8() throws IOException { return (byte) num(1); }
		int uint8() throws IOException { return (int) num(1); }
		int uint16() throws IOException { return (int) num(2); }
		int int32() throws IOException { return (int) num(4); }
		long int64() throws IOException { return num(8); }
		float real() throws IOException { return Float.intBitsToFloat(int32()); }
		double dbl() throws IOException { return Double.longBitsToDouble(int64()); }

		byte[] bytes(int n) throws IOException {
			need(n);
			byte[] r = Arrays.copyOfRange(b, pos, pos + n);
			pos += n;
			return r;
		}

		void skip(int n) throws IOException {
			need(n);
			pos += n;
		}

		String msh() throws IOException {
			int n = int32();
			String s = new String(bytes(n), StandardCharsets.UTF_8);
			skip(4 - n % 4);
			return s;
		}
	}

	/** A reply body being built; send() puts header and body on the wire. */
	static final class Out {
		/** Byte order of the numbers written next; the attach reply switches it for one field. */
		boolean little;
		private byte[] b = new byte[256];
		private int len;

		Out(boolean little) {
			this.little = little;
		}

		private void room(int n) {
			if (len + n > b.length)
				b = Arrays.copyOf(b, Math.max(2 * b.length, len + n));
		}

		private void num(long v, int n) {
			room(n);
			for (int i = 0; i < n; i++)
				b[len + (little ? i : n - 1 - i)] = (byte) (v >> (8 * i));
			len += n;
		}

		Out int8(int v) { num(v, 1); return this; }
		Out int16(int v) { num(v, 2); return this; }
		Out int32(int v) { num(v, 4); return this; }
		Out int64(long v) { num(v, 8); return this; }
		Out real(float v) { return int32(Float.floatToIntBits(v)); }
		Out dbl(double v) { return int64(Double.doubleToLongBits(v)); }

		Out bytes(byte[] src, int off, int n) {
			room(n);
			System.arraycopy(src, off, b, len, n);
			len += n;
			return this;
		}

		Out bytes(byte[] src) {
			return bytes(src, 0, src.length);
		}

		Out zeros(int n) {
			room(n);
			Arrays.fill(b, len, len + n, (byte) 0);
			len += n;
			return this;
		}

		Out msh(String s) {
			byte[] a = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
			int32(a.length);
			bytes(a);
			return zeros(4 - a.length % 4);
		}

		/** int32 length, the bytes, padding to 4 only when needed. */
		Out data(byte[] a) {
			int32(a.length);
			bytes(a);
			return zeros(pad(a.length));
		}

		void send(OutputStream os, int action, int status, boolean littleHeader) throws IOException {
			Out h = new Out(littleHeader);
			h.int8(1).zeros(3).int32(len).int32(action).int32(status);
			os.write(h.b, 0, h.len);
			os.write(b, 0, len);
			os.flush();
		}
	}
}
