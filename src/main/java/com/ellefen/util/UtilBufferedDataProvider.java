package com.ellefen.util;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads exact byte counts from a socket provider, blocking until they arrive; the end of the
 * stream gives UtilException reason 1002.
 */
public class UtilBufferedDataProvider
{
	private final UtilSocketDataProvider provider;

	public UtilBufferedDataProvider(UtilSocketDataProvider provider)
	{
		this.provider = provider;
	}

	void readFully(byte[] b, int off, int len) throws UtilException
	{
		try {
			if (provider.in().readNBytes(b, off, len) < len)
				throw new EOFException();
		} catch (IOException e) {
			throw fail(e);
		}
	}

	void skip(int n) throws UtilException
	{
		try {
			if (n > 0)
				provider.in().skipNBytes(n);
		} catch (IOException e) {
			throw fail(e);
		}
	}

	private static UtilException fail(IOException e)
	{
		if (e instanceof EOFException)
			return new UtilException(UtilException.END_OF_STREAM, "Connection closed by peer");
		return new UtilException(UtilException.IO_ERROR, e);
	}
}
