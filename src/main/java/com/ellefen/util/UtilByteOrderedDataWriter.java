package com.ellefen.util;

import java.nio.charset.StandardCharsets;

/**
 * Writes integers, IEEE floats, strings and raw bytes in the current byte order (big-endian at
 * start) into a buffered consumer; send() puts the buffer on the wire and clears it. Strings are
 * encoded through the transliterator (UTF-8 until one is set).
 */
public class UtilByteOrderedDataWriter
{
	private final UtilBufferedDataConsumer consumer;
	private final byte[] b = new byte[8];
	private boolean bigEndian = true;
	private UtilTransliterator transliterator = new UtilTransliterator(StandardCharsets.UTF_8);

	public UtilByteOrderedDataWriter(UtilBufferedDataConsumer consumer)
	{
		this.consumer = consumer;
	}

	private void write(long v, int n)
	{
		for (int i = 0; i < n; i++)
			b[bigEndian ? n - 1 - i : i] = (byte) (v >> (8 * i));
		consumer.write(b, 0, n);
	}

	public void writeInt8(int v) throws UtilException { write(v, 1); }
	public void writeInt16(int v) throws UtilException { write(v, 2); }
	public void writeInt32(int v) throws UtilException { write(v, 4); }
	public void writeInt64(long v) throws UtilException { write(v, 8); }

	public void writeIEEE32BitFloat(float v) throws UtilException
	{
		write(Float.floatToIntBits(v), 4);
	}

	public void writeIEEE64BitDouble(double v) throws UtilException
	{
		write(Double.doubleToLongBits(v), 8);
	}

	public void writeBytes(byte[] src) throws UtilException
	{
		consumer.write(src, 0, src.length);
	}

	public void writeBytes(byte[] src, int off, int len) throws UtilException
	{
		consumer.write(src, off, len);
	}

	public void writeFillerBytes(byte value, int count) throws UtilException
	{
		for (int i = 0; i < count; i++)
			write(value, 1);
	}

	/** Writes an int16 byte count, then the encoded bytes; returns the byte count. */
	public int writeStringWithLength16(String s) throws UtilException
	{
		byte[] a = transliterator.encode(s);
		write(a.length, 2);
		consumer.write(a, 0, a.length);
		return a.length;
	}

	/** Writes an int32 byte count, then the encoded bytes; returns the byte count. */
	public int writeStringWithLength32(String s) throws UtilException
	{
		byte[] a = transliterator.encode(s);
		write(a.length, 4);
		consumer.write(a, 0, a.length);
		return a.length;
	}

	/** Sends the buffer up to its furthest written byte, then clears it. */
	public void send() throws UtilException
	{
		consumer.send();
	}

	public boolean isInBigEndian() { return bigEndian; }
	public void setToBigEndian() { bigEndian = true; }
	public void setToLittleEndian() { bigEndian = false; }

	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}
}
