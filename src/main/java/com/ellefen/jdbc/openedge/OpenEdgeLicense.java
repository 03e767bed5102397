/*
 * Supplies the base license logic with major version 3, minor version 7 and the CPU check turned
 * off.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseLicense;

public class OpenEdgeLicense extends BaseLicense
{
	private static String footprint = "$Revision:   1.3.1.0  $";

	public int getMajorVer() 
	{ 
		return 3; 
	}

	public int getMinorVer() 
	{ 
		return 7; 
	}
	
	public boolean doCPUCheck() { return false; }
}
