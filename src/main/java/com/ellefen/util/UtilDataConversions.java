package com.ellefen.util;

/** Byte and character array conversions. */
public class UtilDataConversions
{
	/** Each byte, taken unsigned, becomes one char. */
	public static void AsciiByteArrayToUCS2CharArray(byte[] source, int sourceOffset, char[] destination, int destinationOffset, int count)
	{
		// Both ranges must lie inside their arrays; a count of 0 or less copies nothing.
		for (int i = 0; i < count; i++)
			destination[destinationOffset + i] = (char) (source[sourceOffset + i] & 0xff);
	}
}
