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
	private byte[] buffer = new byte[1024];
	private int position;
	private int end;

	public UtilBufferedDataConsumer(UtilSocketDataConsumer consumer)
	{
		this.consumer = consumer;
	}

	/** Empties the buffer: position and end go back to 0. */
	public void clearBuffer()
	{
		position = end = 0;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	void write(byte[] bytes, int offset, int length)
	{
		if (position + length > buffer.length)
			buffer = Arrays.copyOf(buffer, Math.max(2 * buffer.length, position + length));
		System.arraycopy(bytes, offset, buffer, position, length);
		position += length;
		if (position > end)
			end = position;
	}

	void send() throws UtilException
	{
		consumer.write(buffer, 0, end);
		clearBuffer();
	}
}
