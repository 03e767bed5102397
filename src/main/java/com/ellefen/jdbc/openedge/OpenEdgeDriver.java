/*
 * Registers an instance with the driver framework when the class loads, and main prints the
 * driver's information, writing any failure message to standard error.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseDriver;

public class OpenEdgeDriver extends BaseDriver {
    private static String footprint = "$Revision:   1.0.3.0  $";	

	static {
		registerDriver(new OpenEdgeDriver());
	}

	/**
	* Print driver information.
	*
	* @param args command line arguments
	*/
	public static void main(String[] args) {
		try {
			OpenEdgeDriver driver = new OpenEdgeDriver();
			dumpDriverInfo(driver);
		} catch (Exception e) {
			System.err.println(e.getMessage());
		}
	}

}
