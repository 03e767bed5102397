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
	private final byte[] numberBytes = new byte[8];
	private boolean bigEndian = true;
	private UtilTransliterator transliterator = new UtilTransliterator(StandardCharsets.UTF_8);

	public UtilByteOrderedDataWriter(UtilBufferedDataConsumer consumer)
	{
		this.consumer = consumer;
	}

	private void writeNumber(long value, int byteCount)
	{
		for (int i = 0; i < byteCount; i++)
			numberBytes[bigEndian ? byteCount - 1 - i : i] = (byte) (value >> (8 * i));
		consumer.write(numberBytes, 0, byteCount);
	}

	public void writeInt8(int value) throws UtilException
	{
		writeNumber(value, 1);
	}

	public void writeInt16(int value) throws UtilException
	{
		writeNumber(value, 2);
	}

	public void writeInt32(int value) throws UtilException
	{
		writeNumber(value, 4);
	}

	public void writeInt64(long value) throws UtilException
	{
		writeNumber(value, 8);
	}

	public void writeIEEE32BitFloat(float value) throws UtilException
	{
		writeNumber(Float.floatToIntBits(value), 4);
	}

	public void writeIEEE64BitDouble(double value) throws UtilException
	{
		writeNumber(Double.doubleToLongBits(value), 8);
	}

	public void writeBytes(byte[] bytes) throws UtilException
	{
		consumer.write(bytes, 0, bytes.length);
	}

	public void writeBytes(byte[] bytes, int offset, int length) throws UtilException
	{
		consumer.write(bytes, offset, length);
	}

	public void writeFillerBytes(byte value, int count) throws UtilException
	{
		for (int i = 0; i < count; i++)
			writeNumber(value, 1);
	}

	/** Writes an int16 byte count, then the encoded bytes; returns the byte count. */
	public int writeStringWithLength16(String string) throws UtilException
	{
		byte[] bytes = transliterator.encode(string);
		writeNumber(bytes.length, 2);
		consumer.write(bytes, 0, bytes.length);
		return bytes.length;
	}

	/** Writes an int32 byte count, then the encoded bytes; returns the byte count. */
	public int writeStringWithLength32(String string) throws UtilException
	{
		byte[] bytes = transliterator.encode(string);
		writeNumber(bytes.length, 4);
		consumer.write(bytes, 0, bytes.length);
		return bytes.length;
	}

	/** Sends the buffer up to its furthest written byte, then clears it. */
	public void send() throws UtilException
	{
		consumer.send();
	}

	public boolean isInBigEndian()
	{
		return bigEndian;
	}

	public void setToBigEndian()
	{
		bigEndian = true;
	}

	public void setToLittleEndian()
	{
		bigEndian = false;
	}

	public UtilTransliterator getTransliterator()
	{
		return transliterator;
	}

	public void setTransliterator(UtilTransliterator transliterator)
	{
		this.transliterator = transliterator;
	}
}
