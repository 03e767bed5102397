/*
 * Answers the ParameterMetaData questions from an array that is fixed at construction, one
 * BaseParameterInfo slot per marker. It makes no further calls to the statement or the driver, so
 * values set after getParameterMetaData do not show here. Every per-parameter getter goes through
 * info, which maps the 1-based index to its slot and raises the index or not-set error before any
 * field is read.
 */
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

	/**
	 * The array passed by the caller is kept as given; its length is the marker count that
	 * getParameterCount reports, including markers whose slot is null.
	 */
	BaseParameterInfo[] infos;
	BaseExceptions exceptions;

	public BaseParameterMetaData(BaseParameterInfo[] infos, BaseExceptions exceptions) {
		this.infos = infos;
		this.exceptions = exceptions;
	}

	/**
	 * The range test comes first. With 3 markers, param 0 or 4 gives INVALID_PARAMETER_INDEX,
	 * while param 2 with a null infos[1] gives PARAMETER_NOT_SET; both errors carry the index as
	 * their one argument.
	 */
	BaseParameterInfo info(int param) throws SQLException {
		String[] args = {Integer.toString(param)};
		if (param < 1 || param > infos.length) {
			throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, args);
		}
		if (infos[param - 1] == null) {
			throw exceptions.getException(BaseLocalMessages.PARAMETER_NOT_SET, args);
		}
		return infos[param - 1];
	}

	public int getParameterCount() throws SQLException {
		return infos.length;
	}

	public int isNullable(int param) throws SQLException {
		return info(param).nullable;
	}

	public boolean isSigned(int param) throws SQLException {
		return info(param).signed;
	}

	public int getPrecision(int param) throws SQLException {
		return info(param).precision;
	}

	public int getScale(int param) throws SQLException {
		return info(param).scale;
	}

	public int getParameterType(int param) throws SQLException {
		return info(param).type;
	}

	public String getParameterTypeName(int param) throws SQLException {
		BaseParameterInfo info = info(param);
		if (info.nativeTypeName != null) {
			return info.nativeTypeName;
		}
		// JDBCType.valueOf throws IllegalArgumentException for a code that no JDBCType constant
		// has, and that case is reported as OTHER instead of failing.
		try {
			return JDBCType.valueOf(info.type).getName();
		} catch (IllegalArgumentException e) {
			return "OTHER";
		}
	}

	public String getParameterClassName(int param) throws SQLException {
		return BaseResultSetMetaData.className(info(param).type);
	}

	public int getParameterMode(int param) throws SQLException {
		return info(param).mode;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
