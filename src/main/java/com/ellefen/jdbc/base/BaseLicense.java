package com.ellefen.jdbc.base;

/**
 * The version a product reports (PRODUCTLicense in the driver's package, found by BaseDriver).
 * It holds no key and makes no check.
 */
public abstract class BaseLicense {

	public abstract int getMajorVer();

	public abstract int getMinorVer();
}
