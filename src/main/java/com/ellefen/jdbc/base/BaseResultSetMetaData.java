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

	BaseColumn column(int c) throws SQLException {
		if (c < 1 || c > columns.count()) throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_INDEX, new String[] {Integer.toString(c)});
		return columns.get(c);
	}

	/** The class getObject returns for sqlType. */
	static String className(int sqlType) {
		switch (sqlType) {
		case Types.BIT: case Types.BOOLEAN: return "java.lang.Boolean";
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "java.lang.Integer";
		case Types.BIGINT: return "java.lang.Long";
		case Types.REAL: return "java.lang.Float";
		case Types.FLOAT: case Types.DOUBLE: return "java.lang.Double";
		case Types.NUMERIC: case Types.DECIMAL: return "java.math.BigDecimal";
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
		case Types.LONGNVARCHAR: return "java.lang.String";
		case Types.DATE: return "java.sql.Date";
		case Types.TIME: return "java.sql.Time";
		case Types.TIMESTAMP: return "java.sql.Timestamp";
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "[B";
		case Types.BLOB: return "java.sql.Blob";
		case Types.CLOB: return "java.sql.Clob";
		default: return "java.lang.Object";
		}
	}

	static String text(String s) {
		return s == null ? "" : s;
	}

	public int getColumnCount() throws SQLException { return columns.count(); }
	public boolean isAutoIncrement(int c) throws SQLException { column(c); return false; }
	public boolean isCaseSensitive(int c) throws SQLException { return column(c).isCaseSensitive; }
	public boolean isSearchable(int c) throws SQLException { return column(c).isSearchable != 0; }
	public boolean isCurrency(int c) throws SQLException { column(c); return false; }
	public int isNullable(int c) throws SQLException { return column(c).isNullable; }
	public boolean isSigned(int c) throws SQLException { return column(c).isSigned; }
	public int getColumnDisplaySize(int c) throws SQLException { return column(c).displaySize; }

	public String getColumnLabel(int c) throws SQLException {
		BaseColumn col = column(c);
		return text(col.label != null ? col.label : col.name);
	}

	public String getColumnName(int c) throws SQLException { return text(column(c).name); }
	public String getSchemaName(int c) throws SQLException { return text(column(c).schemaName); }
	public int getPrecision(int c) throws SQLException { return column(c).precision; }
	public int getScale(int c) throws SQLException { return column(c).scale; }
	public String getTableName(int c) throws SQLException { return text(column(c).tableName); }
	public String getCatalogName(int c) throws SQLException { column(c); return ""; }
	public int getColumnType(int c) throws SQLException { return column(c).type; }
	public String getColumnTypeName(int c) throws SQLException { return text(column(c).typeName); }
	public boolean isReadOnly(int c) throws SQLException { return !column(c).isWritable; }
	public boolean isWritable(int c) throws SQLException { return column(c).isWritable; }
	public boolean isDefinitelyWritable(int c) throws SQLException { column(c); return false; }
	public String getColumnClassName(int c) throws SQLException { return className(column(c).type); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
