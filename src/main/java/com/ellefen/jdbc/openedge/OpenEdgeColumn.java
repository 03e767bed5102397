/*
 * Describes one result column. analyzeTypeInfo maps the server's native type code to a JDBC type,
 * a type name and display flags, while the public fields hold the raw metadata read for the column
 * and its current value. The caller must fill nativeType, precision and qualifier before calling
 * analyzeTypeInfo, because several branches derive displaySize and precision from them. The column
 * collection later stores and reads values through the data field.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseColumn;
import com.ellefen.jdbc.base.BaseData;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientDefine;
import com.ellefen.util.UtilDebug;

import java.sql.Types;

public class OpenEdgeColumn extends BaseColumn {
    private static String footprint = "$Revision:   1.15.1.0  $";

	/**
	 * Current value of the column, written and read by the column collection's setters and
	 * getters, which also keep baseDataType in step with it.
	 */
	public Object data;
	public BaseData baseData;

	public int nativeType;
	public int qualifier;
	public int extId;
	public String typeOwner;
	public int byValue;
	public int alignment;
	public int sourceType;
	public int columnNameOffset;
	public int dataOffset;
	public boolean allowRandomAccess = true;

	/**
	 * Builds a new BaseData bound to the connection on every call, then sets the type information
	 * from nativeType. Branches that do not set displaySize, precision or the sign and case flags
	 * leave whatever was stored before. An unknown code goes to the debug assertion with false,
	 * and no type fields are set.
	 */
	public void analyzeTypeInfo(OpenEdgeClientCommunication comm) {
		baseData =
			new BaseData(comm.getImplConnection().connection);

		switch (nativeType) {
			case OpenEdgeClientDefine.DT_BIGINT : // bigint
				setType(Types.BIGINT);
				typeName = "bigint";
				break;
			case OpenEdgeClientDefine.DT_BIT : // bit
				typeName = "bit";
				setType(Types.BIT);
				// Bit ignores what the server sent: it always reports precision 1, scale 0 and
				// unsigned, and it is the only branch here that fixes baseDataType.
				baseDataType = 1;
				precision = 1;
				scale = 0;
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_TINYINT : // tinyint
				typeName = "tinyint";
				setType(Types.TINYINT);
				break;
			case OpenEdgeClientDefine.DT_LVB : // blob
				typeName = "blob";
				isCaseSensitive = false;
				isSigned = false;
				setType(Types.BLOB);
				// For large-object and binary types the display size simply mirrors the precision
				// already received.
				displaySize = precision;
				break;
			case OpenEdgeClientDefine.DT_VARBINARY : // varbinary
				typeName = "varbinary";
				setType(Types.VARBINARY);
				displaySize = precision;
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_BINARY : // binary
				typeName = "binary";
				setType(Types.BINARY);
				displaySize = precision;
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_LVC : // clob
				typeName = "clob";
				setType(Types.CLOB);
				displaySize = precision;
				isCaseSensitive = true;
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_CHAR : // char
			// A timezone code falls through and is reported exactly like char.
			case OpenEdgeClientDefine.DT_TIMEZONE :
				typeName = "char";
				setType(Types.CHAR);

				// Same flags as nchar
				isSigned = false;
				isCaseSensitive = true;
				break;
			case OpenEdgeClientDefine.DT_NUMERIC : // numeric
				typeName = "numeric";
				setType(Types.NUMERIC);
				// Display size is two more than the precision, so precision 10 gives displaySize
				// 12.
				displaySize = precision + 2;
				break;
			case OpenEdgeClientDefine.DT_INTEGER : // integer
				typeName = "integer";
				setType(Types.INTEGER);
				break;
			case OpenEdgeClientDefine.DT_SMALLINT : // smallint
				typeName = "smallint";
				setType(Types.SMALLINT);
				break;
			case OpenEdgeClientDefine.DT_REAL : // real
				typeName = "real";
				setType(Types.REAL);
				break;
			case OpenEdgeClientDefine.DT_FLOAT : // double precision
				typeName = "double precision";
				setType(Types.DOUBLE);
				break;
			case OpenEdgeClientDefine.DT_VARCHAR : // varchar
				typeName = "varchar";
				setType(Types.VARCHAR);
				isCaseSensitive = true;
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_DATE : // date
				typeName = "date";
				setType(Types.DATE);
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_TIME : // time
				typeName = "time";
				setType(Types.TIME);
				// Time and timestamp use fixed sizes, 12 and 23, instead of values sent by the
				// server.
				displaySize = 12;
				isSigned = false;
				precision = 12;
				break;
			case OpenEdgeClientDefine.DT_TIMESTAMP : // timestamp
				typeName = "timestamp";
				setType(Types.TIMESTAMP);
				displaySize = 23;
				isSigned = false;
				precision = 23;
				break;
			case OpenEdgeClientDefine.DT_NVARCHAR : // nvarchar
				typeName = "nvarchar";
				setType(Types.VARCHAR);
				// The national character types take size and precision from qualifier, not from
				// precision, so qualifier 40 gives 40 for both. Nvarchar still reports
				// Types.VARCHAR and nchar reports Types.CHAR, so only typeName tells them apart
				// from varchar and char.
				displaySize = qualifier;
				precision = qualifier;
				isCaseSensitive = true;
				isSigned = false;
				break;
			case OpenEdgeClientDefine.DT_NCHAR : // nchar
				typeName = "nchar";
				setType(Types.CHAR);
				displaySize = qualifier;
				precision = qualifier;
				isCaseSensitive = true;
				isSigned = false;
				break;
			default :
				UtilDebug.assert_(
					"OpenEdge type " + nativeType + " not supported.",
					false);
		}
		
	}
}
