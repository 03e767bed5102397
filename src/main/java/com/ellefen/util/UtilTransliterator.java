package com.ellefen.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Converts between strings and the bytes of one character set. */
public class UtilTransliterator
{
	private final Charset charset;

	UtilTransliterator(Charset charset)
	{
		this.charset = charset;
	}

	/** "" gives UTF-8 ("UTF8" is the Java alias of it); other names are Java charset names. */
	public static UtilTransliterator GetNewTransliterator(String name) throws UtilException
	{
		// This is checked first because Charset.forName rejects an empty name. A null name throws
		// NullPointerException here.
		if (name.length() == 0)
			return new UtilTransliterator(StandardCharsets.UTF_8);
		try {
			return new UtilTransliterator(Charset.forName(name));
		} catch (IllegalArgumentException e) {
			throw new UtilException(UtilException.UNKNOWN_CHARSET, "Unknown character set: " + name);
		}
	}

	/** Does nothing: conversions are not cached. */
	public void setCacheSize(int size)
	{
	}

	/** Encodes string; null gives no bytes. */
	public byte[] encode(String string)
	{
		return string == null ? new byte[0] : string.getBytes(charset);
	}

	public String decode(byte[] bytes, int offset, int length)
	{
		return new String(bytes, offset, length, charset);
	}

	/** Encodes up to length chars of reader (fewer at its end) onto output; returns the chars read. */
	public int encode(Reader reader, int length, OutputStream output) throws UtilException
	{
		try {
			// The writer is flushed, never closed, so output stays open for the caller.
			Writer writer = new OutputStreamWriter(output, charset);
			char[] chars = new char[8192];
			int total = 0;
			// No read asks past length - total, so nothing beyond length is consumed. For length
			// 10000: reads of 8192, then 1808.
			for (int count; total < length && (count = reader.read(chars, 0, Math.min(chars.length, length - total))) >= 0; total += count)
				writer.write(chars, 0, count);
			writer.flush();
			return total;
		} catch (IOException e) {
			throw new UtilException(UtilException.IO_ERROR, e);
		}
	}
}
