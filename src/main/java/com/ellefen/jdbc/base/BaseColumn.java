package com.ellefen.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.Types;

/**
 * The description of one result column (or, in the driver's parameter description, one
 * parameter), as ResultSetMetaData reports it. The driver fills the fields; setType sets the JDBC
 * type with its base data type code (the table in BaseData) and sign (true for the numeric codes
 * 1 to 8), and leaves precision, scale and the other fields as they are.
 */
public class BaseColumn {

	public String name;
	public String label;
	public String tableName;
	public String schemaName = "";
	public String typeName;
	public int type = Types.OTHER;
	public int baseDataType;
	public int precision;
	public int scale;
	public int displaySize;
	/** ResultSetMetaData.columnNoNulls, columnNullable or columnNullableUnknown. */
	public int isNullable = ResultSetMetaData.columnNullableUnknown;
	/** The driver's searchability flag; 0 is not searchable. */
	public int isSearchable;
	public boolean isWritable;
	public boolean isKey;
	public boolean isCaseSensitive;
	public boolean isSigned;

	public void setType(int sqlType) {
		int[] info = BaseData.getInfoForSQLType(sqlType);
		type = sqlType;
		baseDataType = info[3];
		// Codes 1 to 8 are Byte through BigDecimal in the BaseData table, so every numeric type
		// reports signed, TINYINT included, and BIT or BOOLEAN (code 9) does not.
		isSigned = info[3] >= 1 && info[3] <= 8;
	}
}
