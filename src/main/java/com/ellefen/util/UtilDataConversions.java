package com.ellefen.util;

/** Byte and character array conversions. */
public class UtilDataConversions
{
	/** Each byte, taken unsigned, becomes one char. */
	public static void AsciiByteArrayToUCS2CharArray(byte[] src, int srcOff, char[] dst, int dstOff, int count)
	{
		for (int i = 0; i < count; i++)
			dst[dstOff + i] = (char) (src[srcOff + i] & 0xff);
	}
}
