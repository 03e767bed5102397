package com.ellefen.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Growable in-memory buffer: write through getOutputStream, then read it all back. */
public class UtilPagedTempBuffer extends ByteArrayOutputStream
{
	public OutputStream getOutputStream()
	{
		return this;
	}

	/** A stream over what was written so far. */
	public InputStream getInputStream()
	{
		// Wraps buf without a copy and with its length fixed now, so bytes written later are not
		// seen.
		return new ByteArrayInputStream(buf, 0, count);
	}
}
