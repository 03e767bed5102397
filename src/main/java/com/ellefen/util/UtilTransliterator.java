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
	private int cacheSize;

	UtilTransliterator(Charset charset)
	{
		this.charset = charset;
	}

	/** "" gives UTF-8 ("UTF8" is the Java alias of it); other names are Java charset names. */
	public static UtilTransliterator GetNewTransliterator(String name) throws UtilException
	{
		if (name.length() == 0)
			return new UtilTransliterator(StandardCharsets.UTF_8);
		try {
			return new UtilTransliterator(Charset.forName(name));
		} catch (IllegalArgumentException e) {
			throw new UtilException(UtilException.UNKNOWN_CHARSET, "Unknown character set: " + name);
		}
	}

	/** Only recorded: conversions are not cached. */
	public void setCacheSize(int size)
	{
		cacheSize = size;
	}

	/** Encodes s; null gives no bytes. */
	public byte[] encode(String s)
	{
		return s == null ? new byte[0] : s.getBytes(charset);
	}

	public String decode(byte[] b, int off, int len)
	{
		return new String(b, off, len, charset);
	}

	/** Encodes up to length chars of in (fewer at its end) onto out; returns the chars read. */
	public int encode(Reader in, int length, OutputStream out) throws UtilException
	{
		try {
			Writer w = new OutputStreamWriter(out, charset);
			char[] c = new char[8192];
			int total = 0;
			for (int n; total < length && (n = in.read(c, 0, Math.min(c.length, length - total))) >= 0; total += n)
				w.write(c, 0, n);
			w.flush();
			return total;
		} catch (IOException e) {
			throw new UtilException(UtilException.IO_ERROR, e);
		}
	}
}
