package com.ellefen.util;

import java.util.Arrays;

/**
 * Growable message buffer with a movable write position. send() writes everything up to the
 * furthest byte ever written (so a caller may go back to patch a length, then send), then
 * clears the buffer.
 */
public class UtilBufferedDataConsumer
{
	private final UtilSocketDataConsumer consumer;
	private byte[] buf = new byte[1024];
	private int pos;
	private int end;

	public UtilBufferedDataConsumer(UtilSocketDataConsumer consumer)
	{
		this.consumer = consumer;
	}

	/** Empties the buffer: position and end go back to 0. */
	public void clearBuffer()
	{
		pos = end = 0;
	}

	public int getPosition()
	{
		return pos;
	}

	public void setPosition(int position)
	{
		pos = position;
	}

	void write(byte[] b, int off, int len)
	{
		if (pos + len > buf.length)
			buf = Arrays.copyOf(buf, Math.max(2 * buf.length, pos + len));
		System.arraycopy(b, off, buf, pos, len);
		pos += len;
		if (pos > end)
			end = pos;
	}

	void send() throws UtilException
	{
		consumer.write(buf, 0, end);
		clearBuffer();
	}
}
