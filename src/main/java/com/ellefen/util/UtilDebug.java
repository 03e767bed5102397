package com.ellefen.util;

/**
 * Debug assertions: silent unless the system property com.ellefen.util.debug is "true", then a
 * false condition throws IllegalStateException(message).
 */
public class UtilDebug
{
	public static void assert_(String message, boolean condition)
	{
		// The property is read on every call, so checking can be switched on while running.
		if (!condition && Boolean.getBoolean("com.ellefen.util.debug"))
			throw new IllegalStateException(message);
	}
}
