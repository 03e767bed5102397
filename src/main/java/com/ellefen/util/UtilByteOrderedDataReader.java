package com.ellefen.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads integers, IEEE floats, strings and raw bytes in the current byte order (big-endian at
 * start). Strings are decoded through the transliterator (UTF-8 until one is set).
 */
public class UtilByteOrderedDataReader
{
	private final UtilBufferedDataProvider provider;
	private final byte[] numberBytes = new byte[8];
	private boolean bigEndian = true;
	private UtilTransliterator transliterator = new UtilTransliterator(StandardCharsets.UTF_8);

	public UtilByteOrderedDataReader(UtilBufferedDataProvider provider)
	{
		this.provider = provider;
	}

	private long readNumber(int byteCount) throws UtilException
	{
		provider.readFully(numberBytes, 0, byteCount);
		long value = 0;
		for (int i = 0; i < byteCount; i++)
			value |= (numberBytes[bigEndian ? i : byteCount - 1 - i] & 0xffL) << (8 * (byteCount - 1 - i));
		return value;
	}

	public byte readInt8() throws UtilException
	{
		return (byte) readNumber(1);
	}

	public short readInt16() throws UtilException
	{
		return (short) readNumber(2);
	}

	public int readInt32() throws UtilException
	{
		return (int) readNumber(4);
	}

	public long readInt64() throws UtilException
	{
		return readNumber(8);
	}

	public int readUnsignedInt8() throws UtilException
	{
		return (int) readNumber(1);
	}

	public int readUnsignedInt16() throws UtilException
	{
		return (int) readNumber(2);
	}

	public long readUnsignedInt32() throws UtilException
	{
		return readNumber(4);
	}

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
		byte[] bytes = new byte[byteLength];
		provider.readFully(bytes, 0, byteLength);
		return transliterator.decode(bytes, 0, byteLength);
	}

	public void readBytes(byte[] bytes, int offset, int length) throws UtilException
	{
		provider.readFully(bytes, offset, length);
	}

	public void readAndDiscardBytes(int count) throws UtilException
	{
		provider.skip(count);
	}

	/** Called before each reply; the reader keeps no per-message state, so it does nothing. */
	public void reset()
	{
	}

	public void setToBigEndian()
	{
		bigEndian = true;
	}

	public void setToLittleEndian()
	{
		bigEndian = false;
	}

	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}
}
