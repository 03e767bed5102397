package com.ellefen.jdbc.base;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;

/**
 * java.sql.PreparedStatement: the SQL is prepared once when the statement is created, then each
 * execute binds the current parameters (parameterSets.elementAt(0)); executeBatch binds each
 * stored copy in turn. A setter stores the value with its base data type code and JDBC type; the
 * driver converts it to the type the server describes for the marker. getParameterMetaData
 * answers from the driver's descriptions (only calls are described) and otherwise from the values
 * set; a parameter with neither throws PARAMETER_NOT_SET.
 */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement {

	BaseSQL sql;
	BaseResultSetMetaData metaData;

	public BasePreparedStatement(BaseConnection connection, String sql, int type, int concurrency) throws SQLException {
		super(connection, type, concurrency);
		this.sql = connection.createSQL(sql);
		parameters = new BaseParameters(this.sql.getParameterCount(), exceptions);
		parameterSets.setElementAt(parameters, 0);
		implStatement.setSQL(this.sql);
		hasRequest = true;
		try {
			implStatement.prepare();
		} catch (SQLException e) {
			try { implStatement.close(); } catch (SQLException x) { }
			throw e;
		}
	}

	void checkSet(BaseParameters p) throws SQLException {
		for (int i = 1; i <= p.count(); i++)
			if (p.get(i, 1) == null && p.get(i, 2) == null)
				throw exceptions.getException(BaseLocalMessages.PARAMETER_NOT_SET, new String[] {Integer.toString(i)});
	}

	public boolean execute() throws SQLException {
		checkClosed();
		closeResultSet();
		checkSet(parameters);
		implStatement.execute();
		return nextResult();
	}

	public ResultSet executeQuery() throws SQLException { return query(execute()); }
	public int executeUpdate() throws SQLException { return update(execute()); }
	public boolean execute(String sql) throws SQLException { throw nf(); }
	public void addBatch(String sql) throws SQLException { throw nf(); }

	public void addBatch() throws SQLException {
		checkClosed();
		checkSet(parameters);
		batch.add(parameters.copy());
	}

	int runBatchItem(Object item) throws SQLException {
		if (sql.getType() == 1) throw exceptions.getException(BaseLocalMessages.BATCH_QUERY);
		parameterSets.setElementAt(item, 0);
		implStatement.execute();
		return batchCount();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		if (resultSet != null && !resultSet.closed) return resultSet.getMetaData();
		if (metaData == null && sql.getType() == 1) {
			BaseColumns c = implStatement.describeColumns(null);
			if (c != null) metaData = new BaseResultSetMetaData(c, exceptions);
		}
		return metaData;
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		checkClosed();
		implStatement.describeParameters(parameters);
		BaseParameterInfo[] infos = new BaseParameterInfo[parameters.count()];
		for (int i = 1; i <= infos.length; i++) {
			BaseParameterInfo info = parameters.getParameterInfo(i - 1);
			BaseParameter in = parameters.get(i, 1), out = parameters.get(i, 2), p = in != null ? in : out;
			if (info == null && p != null) {
				int[] t = BaseData.getInfoForSQLType(p.sqlType);
				info = new BaseParameterInfo();
				info.setType(p.sqlType);
				info.precision = t[1];
				info.scale = p.scale >= 0 ? p.scale : t[2];
				info.signed = t[3] >= 1 && t[3] <= 8;
				info.nullable = ParameterMetaData.parameterNullableUnknown;
			}
			if (info != null && p != null) info.mode = out == null ? ParameterMetaData.parameterModeIn : in == null ? ParameterMetaData.parameterModeOut : ParameterMetaData.parameterModeInOut;
			infos[i - 1] = info;
		}
		return new BaseParameterMetaData(infos, exceptions);
	}

	// Setters

	void checkIndex(int i) throws SQLException {
		if (i < 1 || i > parameters.count()) throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, new String[] {Integer.toString(i)});
	}

	void set(int i, int type, Object x, int sqlType) throws SQLException {
		checkClosed();
		checkIndex(i);
		parameters.setInput(i, type, x, sqlType, -1);
	}

	public void clearParameters() throws SQLException { checkClosed(); parameters.clearInputs(); }
	public void setNull(int i, int sqlType) throws SQLException { set(i, BaseData.getInfoForSQLType(sqlType)[3], null, sqlType); }
	public void setNull(int i, int sqlType, String typeName) throws SQLException { setNull(i, sqlType); }
	public void setBoolean(int i, boolean x) throws SQLException { set(i, 9, Boolean.valueOf(x), Types.BIT); }
	public void setByte(int i, byte x) throws SQLException { set(i, 1, Byte.valueOf(x), Types.TINYINT); }
	public void setShort(int i, short x) throws SQLException { set(i, 3, Short.valueOf(x), Types.SMALLINT); }
	public void setInt(int i, int x) throws SQLException { set(i, 4, Integer.valueOf(x), Types.INTEGER); }
	public void setLong(int i, long x) throws SQLException { set(i, 5, Long.valueOf(x), Types.BIGINT); }
	public void setFloat(int i, float x) throws SQLException { set(i, 6, Float.valueOf(x), Types.REAL); }
	public void setDouble(int i, double x) throws SQLException { set(i, 7, Double.valueOf(x), Types.DOUBLE); }
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, 8, x, Types.NUMERIC); }
	public void setString(int i, String x) throws SQLException { set(i, 10, x, Types.VARCHAR); }
	public void setNString(int i, String x) throws SQLException { setString(i, x); }
	public void setBytes(int i, byte[] x) throws SQLException { set(i, 15, x, Types.VARBINARY); }
	public void setDate(int i, Date x) throws SQLException { set(i, 11, x, Types.DATE); }
	public void setTime(int i, Time x) throws SQLException { set(i, 12, x, Types.TIME); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { setTimestamp(i, x, null); }
	public void setDate(int i, Date x, Calendar cal) throws SQLException { setDate(i, x == null || cal == null ? x : new Date(BaseResultSet.moveFields(x.getTime(), cal, Calendar.getInstance()))); }
	public void setTime(int i, Time x, Calendar cal) throws SQLException { setTime(i, x == null || cal == null ? x : new Time(BaseResultSet.moveFields(x.getTime(), cal, Calendar.getInstance()))); }
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { set(i, 13, x == null ? null : new BaseTimestamp(x, cal), Types.TIMESTAMP); }
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException { set(i, 16, x == null ? null : new BaseCharacterStreamWrapper(new InputStreamReader(x, StandardCharsets.US_ASCII), length), Types.LONGVARCHAR); }
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException { setAsciiStream(i, x, (long) length); }
	public void setAsciiStream(int i, InputStream x) throws SQLException { setAsciiStream(i, x, -1L); }
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException { set(i, 14, x == null ? null : new BaseInputStreamWrapper(x, length), Types.LONGVARBINARY); }
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException { setBinaryStream(i, x, (long) length); }
	public void setBinaryStream(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
	public void setCharacterStream(int i, Reader x, long length) throws SQLException { set(i, 16, x == null ? null : new BaseCharacterStreamWrapper(x, length), Types.LONGVARCHAR); }
	public void setCharacterStream(int i, Reader x, int length) throws SQLException { setCharacterStream(i, x, (long) length); }
	public void setCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	public void setNCharacterStream(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
	public void setNCharacterStream(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	public void setBlob(int i, Blob x) throws SQLException { set(i, 17, x, Types.BLOB); }
	public void setBlob(int i, InputStream x, long length) throws SQLException { setBinaryStream(i, x, length); }
	public void setBlob(int i, InputStream x) throws SQLException { setBinaryStream(i, x, -1L); }
	public void setClob(int i, Clob x) throws SQLException { set(i, 18, x, Types.CLOB); }
	public void setClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
	public void setClob(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	public void setNClob(int i, NClob x) throws SQLException { setClob(i, x); }
	public void setNClob(int i, Reader x, long length) throws SQLException { setCharacterStream(i, x, length); }
	public void setNClob(int i, Reader x) throws SQLException { setCharacterStream(i, x, -1L); }
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { throw nf(); }
	public void setRef(int i, Ref x) throws SQLException { throw nf(); }
	public void setArray(int i, Array x) throws SQLException { throw nf(); }
	public void setURL(int i, URL x) throws SQLException { throw nf(); }
	public void setRowId(int i, RowId x) throws SQLException { throw nf(); }
	public void setSQLXML(int i, SQLXML x) throws SQLException { throw nf(); }

	/** Binds x as the setter for its class would. */
	public void setObject(int i, Object x) throws SQLException {
		if (x == null) set(i, 0, null, Types.NULL);
		else if (x instanceof String) setString(i, (String) x);
		else if (x instanceof Integer) setInt(i, (Integer) x);
		else if (x instanceof Long) setLong(i, (Long) x);
		else if (x instanceof Short) setShort(i, (Short) x);
		else if (x instanceof Byte) setByte(i, (Byte) x);
		else if (x instanceof Double) setDouble(i, (Double) x);
		else if (x instanceof Float) setFloat(i, (Float) x);
		else if (x instanceof BigDecimal) setBigDecimal(i, (BigDecimal) x);
		else if (x instanceof Boolean) setBoolean(i, (Boolean) x);
		else if (x instanceof Date) setDate(i, (Date) x);
		else if (x instanceof Time) setTime(i, (Time) x);
		else if (x instanceof Timestamp) setTimestamp(i, (Timestamp) x);
		else if (x instanceof LocalDate) setDate(i, Date.valueOf((LocalDate) x));
		else if (x instanceof LocalTime) setTime(i, Time.valueOf((LocalTime) x));
		else if (x instanceof LocalDateTime) setTimestamp(i, Timestamp.valueOf((LocalDateTime) x));
		else if (x instanceof byte[]) setBytes(i, (byte[]) x);
		else if (x instanceof Blob) setBlob(i, (Blob) x);
		else if (x instanceof Clob) setClob(i, (Clob) x);
		else if (x instanceof InputStream) setBinaryStream(i, (InputStream) x);
		else if (x instanceof Reader) setCharacterStream(i, (Reader) x);
		else throw exceptions.getException(BaseLocalMessages.UNSUPPORTED_CONVERSION);
	}

	public void setObject(int i, Object x, int sqlType) throws SQLException { setObject(i, x, sqlType, -1); }

	/** Binds x converted to the base data type of sqlType (streams and LOBs stay as given). */
	public void setObject(int i, Object x, int sqlType, int scale) throws SQLException {
		if (x == null) {
			setNull(i, sqlType);
			return;
		}
		setObject(i, x);
		BaseParameter p = parameters.get(i, 1);
		int code = BaseData.getInfoForSQLType(sqlType)[3];
		Object v;
		switch (code) {
		case 1: v = p.getByte(exceptions); break;
		case 3: v = p.getShort(exceptions); break;
		case 4: v = p.getInteger(exceptions); break;
		case 5: v = p.getLong(exceptions); break;
		case 6: v = p.getFloat(exceptions); break;
		case 7: v = p.getDouble(exceptions); break;
		case 8: v = scale < 0 ? p.getBigDecimal(exceptions) : p.getBigDecimal(scale, exceptions); break;
		case 9: v = p.getBoolean(exceptions); break;
		case 10: v = p.getString(-1, exceptions); break;
		case 11: v = p.getDate(exceptions); break;
		case 12: v = p.getTime(exceptions); break;
		case 13: v = p.getTimestamp(exceptions); break;
		case 15: v = p.getBytes(-1, exceptions); break;
		default: code = p.getType(); v = p.getObject();
		}
		parameters.setInput(i, code, v, sqlType, scale);
	}
}
