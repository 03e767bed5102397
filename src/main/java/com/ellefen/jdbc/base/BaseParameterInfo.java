package com.ellefen.jdbc.base;

import java.sql.ParameterMetaData;

/**
 * The description of one parameter, as ParameterMetaData reports it. nativeTypeName stays null
 * unless the driver names the type.
 */
public class BaseParameterInfo {

	public int type;
	public String nativeTypeName;
	public int precision;
	public int scale;
	public boolean signed;
	public int nullable = ParameterMetaData.parameterNullableUnknown;
	public int mode = ParameterMetaData.parameterModeIn;

	public void setType(int sqlType) {
		type = sqlType;
	}
}
