package com.ellefen.jdbc.base;

import java.sql.JDBCType;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * java.sql.ParameterMetaData over one BaseParameterInfo per marker (see
 * BasePreparedStatement.getParameterMetaData). A null entry is a parameter neither described by
 * the driver nor set: PARAMETER_NOT_SET. The type name is the server's when it gave one, otherwise
 * the JDBC type's name.
 */
public class BaseParameterMetaData implements ParameterMetaData {

	BaseParameterInfo[] infos;
	BaseExceptions exceptions;

	public BaseParameterMetaData(BaseParameterInfo[] infos, BaseExceptions exceptions) {
		this.infos = infos;
		this.exceptions = exceptions;
	}

	BaseParameterInfo info(int i) throws SQLException {
		String[] args = {Integer.toString(i)};
		if (i < 1 || i > infos.length) throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, args);
		if (infos[i - 1] == null) throw exceptions.getException(BaseLocalMessages.PARAMETER_NOT_SET, args);
		return infos[i - 1];
	}

	public int getParameterCount() throws SQLException { return infos.length; }
	public int isNullable(int i) throws SQLException { return info(i).nullable; }
	public boolean isSigned(int i) throws SQLException { return info(i).signed; }
	public int getPrecision(int i) throws SQLException { return info(i).precision; }
	public int getScale(int i) throws SQLException { return info(i).scale; }
	public int getParameterType(int i) throws SQLException { return info(i).type; }

	public String getParameterTypeName(int i) throws SQLException {
		BaseParameterInfo info = info(i);
		if (info.nativeTypeName != null) return info.nativeTypeName;
		try {
			return JDBCType.valueOf(info.type).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	public String getParameterClassName(int i) throws SQLException { return BaseResultSetMetaData.className(info(i).type); }
	public int getParameterMode(int i) throws SQLException { return info(i).mode; }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
