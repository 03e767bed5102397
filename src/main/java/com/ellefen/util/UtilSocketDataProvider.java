package com.ellefen.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Buffered input side of a socket. The stream is opened on first use so the constructor
 * throws nothing.
 */
public class UtilSocketDataProvider
{
	private final Socket socket;
	private InputStream in;

	public UtilSocketDataProvider(Socket socket)
	{
		this.socket = socket;
	}

	InputStream in() throws UtilException
	{
		// Made once and kept, because bytes held in one buffer would be lost to a second stream.
		if (in == null) {
			try {
				in = new BufferedInputStream(socket.getInputStream());
			} catch (IOException e) {
				throw new UtilException(UtilException.IO_ERROR, e);
			}
		}
		return in;
	}

	/** Drops unread input already available (buffered or in the socket) without blocking. */
	public void empty() throws UtilException
	{
		try {
			InputStream stream = in();
			// This loops because skip may skip less than asked. Bytes still in transit are not
			// reported by available(), so they stay unread.
			for (int count; (count = stream.available()) > 0; )
				stream.skip(count);
		} catch (IOException e) {
			throw new UtilException(UtilException.IO_ERROR, e);
		}
	}
}
