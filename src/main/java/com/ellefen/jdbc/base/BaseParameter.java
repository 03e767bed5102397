package com.ellefen.jdbc.base;

/**
 * One parameter value: the BaseData value and code of what was set (getType()), the JDBC type it
 * was set as (sqlType) and the scale given with it (-1 for none). An output parameter holds SQL
 * NULL until the driver sets the value it returned.
 */
public class BaseParameter extends BaseData {

	public int sqlType;
	public int scale = -1;

	public BaseParameter(int type, Object value, int sqlType, int scale) {
		super(null);
		setData(type, value);
		this.sqlType = sqlType;
		this.scale = scale;
	}

	BaseParameter copy() {
		return new BaseParameter(type, value, sqlType, scale);
	}
}
