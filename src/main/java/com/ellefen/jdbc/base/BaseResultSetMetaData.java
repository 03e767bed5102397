/*
 * Answers JDBC column-metadata calls for one described result. Each per-column getter first passes
 * its 1-based index through column(), which either returns the matching BaseColumn or throws, and
 * then reads one field of that column. Text fields pass through text(), so a missing name never
 * reaches the caller as null. Properties the column does not record still check the index before
 * returning their fixed answer.
 */
package com.ellefen.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * java.sql.ResultSetMetaData over the columns the driver described (BaseColumn fields as
 * OpenEdgeColumn and the describe replies fill them). The server gives no catalog, currency or
 * auto-increment flag: "" and false. getColumnClassName names the class BaseResultSet.getObject
 * returns for the column's JDBC type.
 */
public class BaseResultSetMetaData implements ResultSetMetaData {

	BaseColumns columns;
	BaseExceptions exceptions;

	public BaseResultSetMetaData(BaseColumns columns, BaseExceptions exceptions) {
		this.columns = columns;
		this.exceptions = exceptions;
	}

	/**
	 * Accepts 1 to count() inclusive and hands the same 1-based index to columns.get, so index 0
	 * or count()+1 throws INVALID_COLUMN_INDEX with the bad number as its argument.
	 */
	BaseColumn column(int column) throws SQLException {
		if (column < 1 || column > columns.count()) {
			throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_INDEX, new String[] {Integer.toString(column)});
		}
		return columns.get(column);
	}

	/** The class getObject returns for sqlType. */
	static String className(int sqlType) {
		// TINYINT and SMALLINT share Integer with INTEGER, and any type not listed, such as OTHER
		// or ARRAY, falls to java.lang.Object.
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
			return "java.lang.String";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// "[B" is Class.getName() of byte[].
			return "[B";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		default:
			return "java.lang.Object";
		}
	}

	static String text(String value) {
		return value == null ? "" : value;
	}

	public int getColumnCount() throws SQLException {
		return columns.count();
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		// Called only for its index check, so an out-of-range column still throws here as in the
		// other getters.
		column(column);
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		return column(column).isCaseSensitive;
	}

	public boolean isSearchable(int column) throws SQLException {
		// Nonzero means searchable.
		return column(column).isSearchable != 0;
	}

	public boolean isCurrency(int column) throws SQLException {
		column(column);
		return false;
	}

	public int isNullable(int column) throws SQLException {
		// Returned unchanged, so the stored value must already be one of columnNoNulls,
		// columnNullable or columnNullableUnknown.
		return column(column).isNullable;
	}

	public boolean isSigned(int column) throws SQLException {
		return column(column).isSigned;
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		return column(column).displaySize;
	}

	public String getColumnLabel(int column) throws SQLException {
		BaseColumn described = column(column);
		// Falls back to the name when no label was set: label null and name "ID" gives "ID", and
		// both null gives "".
		return text(described.label != null ? described.label : described.name);
	}

	public String getColumnName(int column) throws SQLException {
		return text(column(column).name);
	}

	public String getSchemaName(int column) throws SQLException {
		return text(column(column).schemaName);
	}

	public int getPrecision(int column) throws SQLException {
		return column(column).precision;
	}

	public int getScale(int column) throws SQLException {
		return column(column).scale;
	}

	public String getTableName(int column) throws SQLException {
		return text(column(column).tableName);
	}

	public String getCatalogName(int column) throws SQLException {
		column(column);
		return "";
	}

	public int getColumnType(int column) throws SQLException {
		return column(column).type;
	}

	public String getColumnTypeName(int column) throws SQLException {
		return text(column(column).typeName);
	}

	public boolean isReadOnly(int column) throws SQLException {
		// Always the inverse of isWritable for the same column.
		return !column(column).isWritable;
	}

	public boolean isWritable(int column) throws SQLException {
		return column(column).isWritable;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		column(column);
		return false;
	}

	public String getColumnClassName(int column) throws SQLException {
		return className(column(column).type);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped, and any other interface throws
		// INVALID_ARGUMENT naming it.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
