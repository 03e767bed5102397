/*
 * Sends byte ranges over a socket's output stream and flushes after each write, so nothing waits
 * in a buffer. The stream is fetched on the first write and reused. An I/O failure becomes
 * UtilException with reason IO_ERROR.
 */
package com.ellefen.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** Output side of a socket: writes and flushes whole buffers. */
public class UtilSocketDataConsumer
{
	private final Socket socket;
	private OutputStream out;

	public UtilSocketDataConsumer(Socket socket)
	{
		this.socket = socket;
	}

	void write(byte[] bytes, int offset, int length) throws UtilException
	{
		try {
			if (out == null)
				out = socket.getOutputStream();
			out.write(bytes, offset, length);
			out.flush();
		} catch (IOException e) {
			throw new UtilException(UtilException.IO_ERROR, e);
		}
	}
}
