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

	void readFully(byte[] bytes, int offset, int length) throws UtilException
	{
		try {
			if (provider.in().readNBytes(bytes, offset, length) < length)
				throw new EOFException();
		} catch (IOException e) {
			throw toUtilException(e);
		}
	}

	void skip(int count) throws UtilException
	{
		try {
			if (count > 0)
				provider.in().skipNBytes(count);
		} catch (IOException e) {
			throw toUtilException(e);
		}
	}

	private static UtilException toUtilException(IOException cause)
	{
		if (cause instanceof EOFException)
			return new UtilException(UtilException.END_OF_STREAM, "Connection closed by peer");
		return new UtilException(UtilException.IO_ERROR, cause);
	}
}
