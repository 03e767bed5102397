package com.ellefen.util;

/** Version of the running Java platform. */
public class UtilJDKVersionChecker
{
	/** The feature release number, e.g. 17.0 on JDK 17. */
	public static double getJVMVersion()
	{
		// feature() is an int widened to double, so there is never a minor part.
		return Runtime.version().feature();
	}
}
