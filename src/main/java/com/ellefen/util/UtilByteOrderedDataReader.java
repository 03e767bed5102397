package com.ellefen.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads integers, IEEE floats, strings and raw bytes in the current byte order (big-endian at
 * start). Strings are decoded through the transliterator (UTF-8 until one is set).
 */
public class UtilByteOrderedDataReader
{
	private final UtilBufferedDataProvider provider;
	private final byte[] b = new byte[8];
	private boolean bigEndian = true;
	private UtilTransliterator transliterator = new UtilTransliterator(StandardCharsets.UTF_8);

	public UtilByteOrderedDataReader(UtilBufferedDataProvider provider)
	{
		this.provider = provider;
	}

	private long read(int n) throws UtilException
	{
		provider.readFully(b, 0, n);
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= (b[bigEndian ? i : n - 1 - i] & 0xffL) << (8 * (n - 1 - i));
		return v;
	}

	public byte readInt8() throws UtilException { return (byte) read(1); }
	public short readInt16() throws UtilException { return (short) read(2); }
	public int readInt32() throws UtilException { return (int) read(4); }
	public long readInt64() throws UtilException { return read(8); }
	public int readUnsignedInt8() throws UtilException { return (int) read(1); }
	public int readUnsignedInt16() throws UtilException { return (int) read(2); }
	public long readUnsignedInt32() throws UtilException { return read(4); }

	public float readIEEE32BitFloat() throws UtilException
	{
		return Float.intBitsToFloat(readInt32());
	}

	public double readIEEE64BitDouble() throws UtilException
	{
		return Double.longBitsToDouble(readInt64());
	}

	/** Reads byteLength bytes and decodes them. */
	public String readString(int byteLength) throws UtilException
	{
		byte[] a = new byte[byteLength];
		provider.readFully(a, 0, byteLength);
		return transliterator.decode(a, 0, byteLength);
	}

	public void readBytes(byte[] dst, int off, int len) throws UtilException
	{
		provider.readFully(dst, off, len);
	}

	public void readAndDiscardBytes(int n) throws UtilException
	{
		provider.skip(n);
	}

	/** Called before each reply; the reader keeps no per-message state, so it does nothing. */
	public void reset()
	{
	}

	public void setToBigEndian() { bigEndian = true; }
	public void setToLittleEndian() { bigEndian = false; }

	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}
}
