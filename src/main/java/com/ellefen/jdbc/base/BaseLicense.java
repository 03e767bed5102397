package com.ellefen.jdbc.base;

/**
 * The version a product reports (PRODUCTLicense in the driver's package, found by BaseDriver).
 * It holds no key and makes no check: doCPUCheck is only answered, never acted on.
 */
public abstract class BaseLicense {

	public abstract int getMajorVer();

	public abstract int getMinorVer();

	public boolean doCPUCheck() {
		return false;
	}
}
