/*
 * Runs one SQL text, fixed at construction, any number of times with changing parameter values.
 * The constructor has the connection parse the SQL, sizes a BaseParameters to its marker count and
 * places it in slot 0 of the inherited parameterSets, the same slot runBatchItem refills before
 * each batch item runs. Every setter writes into that one object through set or setInput. execute
 * checks that each marker has a value or an output registration before the driver statement runs.
 * addBatch queues snapshots that runBatchItem later swaps into slot 0 one at a time.
 */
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
import java.sql.SQLFeatureNotSupportedException;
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

	/**
	 * hasRequest is set and prepare is called only after the driver statement has the parsed SQL.
	 * If prepare fails, the driver statement is closed and the prepare exception is rethrown; a
	 * failure of that close is dropped so it cannot replace the original cause.
	 */
	public BasePreparedStatement(BaseConnection connection, String sql, int type, int concurrency) throws SQLException {
		super(connection, type, concurrency);
		this.sql = connection.createSQL(sql);
		parameters = new BaseParameters(this.sql.getParameterCount());
		parameterSets.setElementAt(parameters, 0);
		implStatement.setSQL(this.sql);
		hasRequest = true;
		try {
			implStatement.prepare();
		} catch (SQLException e) {
			try {
				implStatement.close();
			} catch (SQLException closeException) {
			}
			throw e;
		}
	}

	/**
	 * A marker counts as set when it has either an input value (mode 1) or an output registration
	 * (mode 2), so an OUT-only marker passes. Scanning starts at 1 and stops at the first gap:
	 * with 3 markers of which 1 and 3 are set, PARAMETER_NOT_SET is raised with argument 2.
	 */
	void checkSet(BaseParameters parameterSet) throws SQLException {
		for (int i = 1; i <= parameterSet.count(); i++) {
			if (parameterSet.get(i, 1) == null && parameterSet.get(i, 2) == null) {
				throw exceptions.getException(BaseLocalMessages.PARAMETER_NOT_SET, new String[] {Integer.toString(i)});
			}
		}
	}

	public boolean execute() throws SQLException {
		checkClosed();
		// The previous result is closed before the parameter check, so even a PARAMETER_NOT_SET
		// failure leaves no earlier result set open.
		closeResultSet();
		checkSet(parameters);
		implStatement.execute();
		return nextResult();
	}

	/**
	 * Goes through execute, so the closed check, the closing of the old result and the parameter
	 * check all apply; the inherited query receives execute's boolean.
	 */
	public ResultSet executeQuery() throws SQLException {
		return query(execute());
	}

	public int executeUpdate() throws SQLException {
		return update(execute());
	}

	/**
	 * The raw SQL forms inherited from Statement throw SQLFeatureNotSupportedException; only the
	 * text given to the constructor can run.
	 */
	public boolean execute(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void addBatch(String sql) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void addBatch() throws SQLException {
		checkClosed();
		checkSet(parameters);
		// A copy is queued rather than parameters itself, so later setters or clearParameters
		// leave queued items unchanged. Stream and LOB objects are the same objects in the copy
		// and in the live set.
		batch.add(parameters.copy());
	}

	int runBatchItem(Object item) throws SQLException {
		// SQL of type 1, the type for which getMetaData describes columns, is refused with
		// BATCH_QUERY before anything runs.
		if (sql.getType() == 1) {
			throw exceptions.getException(BaseLocalMessages.BATCH_QUERY);
		}
		// The item replaces slot 0 for the driver's execute, and batchCount supplies the count
		// recorded for this item.
		parameterSets.setElementAt(item, 0);
		implStatement.execute();
		return batchCount();
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		// An open result set answers first. Otherwise only type-1 SQL is described, once, and the
		// description is cached in metaData; other SQL, or a driver that describes no columns,
		// gives null.
		if (resultSet != null && !resultSet.closed) {
			return resultSet.getMetaData();
		}
		if (metaData == null && sql.getType() == 1) {
			BaseColumns columns = implStatement.describeColumns(null);
			if (columns != null) {
				metaData = new BaseResultSetMetaData(columns, exceptions);
			}
		}
		return metaData;
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		checkClosed();
		// The driver first gets the chance to fill the 0-based infos of parameters. Markers it
		// leaves empty are filled in below from the values the setters stored.
		implStatement.describeParameters(parameters);
		BaseParameterInfo[] infos = new BaseParameterInfo[parameters.count()];
		for (int i = 1; i <= infos.length; i++) {
			BaseParameterInfo info = parameters.getParameterInfo(i - 1);
			BaseParameter input = parameters.get(i, 1);
			BaseParameter output = parameters.get(i, 2);
			// The input value takes precedence over the output registration as the source of the
			// JDBC type and scale.
			BaseParameter parameter = input != null ? input : output;
			if (info == null && parameter != null) {
				// getInfoForSQLType supplies the precision at index 1, the default scale at index
				// 2 and the base data code at index 3. Only codes 1 through 8, the codes the
				// numeric setters use for Byte through BigDecimal, count as signed. An explicit
				// setter scale such as setObject(1, x, Types.NUMERIC, 2) gives scale 2 instead of
				// the default.
				int[] typeInfo = BaseData.getInfoForSQLType(parameter.sqlType);
				info = new BaseParameterInfo();
				info.setType(parameter.sqlType);
				info.precision = typeInfo[1];
				info.scale = parameter.scale >= 0 ? parameter.scale : typeInfo[2];
				info.signed = typeInfo[3] >= 1 && typeInfo[3] <= 8;
				info.nullable = ParameterMetaData.parameterNullableUnknown;
			}
			// The mode follows which entries exist, also on an info the driver supplied. That info
			// is the object stored in parameters, so the change is kept there too. An input only
			// gives IN, an output only gives OUT, and both give INOUT; a marker with neither keeps
			// the info's mode.
			if (info != null && parameter != null) {
				info.mode = output == null ? ParameterMetaData.parameterModeIn : input == null ? ParameterMetaData.parameterModeOut : ParameterMetaData.parameterModeInOut;
			}
			infos[i - 1] = info;
		}
		return new BaseParameterMetaData(infos, exceptions);
	}

	// Setters

	void checkIndex(int parameterIndex) throws SQLException {
		if (parameterIndex < 1 || parameterIndex > parameters.count()) {
			throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, new String[] {Integer.toString(parameterIndex)});
		}
	}

	/**
	 * Every typed setter ends here with scale -1; only setObject with a target type stores a
	 * scale, by calling setInput directly. A new value replaces the old input and leaves any
	 * output registration in place.
	 */
	void set(int parameterIndex, int dataType, Object x, int sqlType) throws SQLException {
		checkClosed();
		checkIndex(parameterIndex);
		parameters.setInput(parameterIndex, dataType, x, sqlType, -1);
	}

	public void clearParameters() throws SQLException {
		checkClosed();
		// Only input values are removed, so an OUT-only marker still passes checkSet after this
		// call.
		parameters.clearInputs();
	}

	/**
	 * The null value is stored under the base data code that getInfoForSQLType gives for sqlType,
	 * together with sqlType itself.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		set(parameterIndex, BaseData.getInfoForSQLType(sqlType)[3], null, sqlType);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// typeName is not used; the call is the same as setNull without it.
		setNull(parameterIndex, sqlType);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		set(parameterIndex, 9, Boolean.valueOf(x), Types.BIT);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		set(parameterIndex, 1, Byte.valueOf(x), Types.TINYINT);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		set(parameterIndex, 3, Short.valueOf(x), Types.SMALLINT);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		set(parameterIndex, 4, Integer.valueOf(x), Types.INTEGER);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		set(parameterIndex, 5, Long.valueOf(x), Types.BIGINT);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		set(parameterIndex, 6, Float.valueOf(x), Types.REAL);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		set(parameterIndex, 7, Double.valueOf(x), Types.DOUBLE);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		set(parameterIndex, 8, x, Types.NUMERIC);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		set(parameterIndex, 10, x, Types.VARCHAR);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		// Stored the same way as setString, as VARCHAR with code 10.
		setString(parameterIndex, value);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		set(parameterIndex, 15, x, Types.VARBINARY);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		set(parameterIndex, 11, x, Types.DATE);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		set(parameterIndex, 12, x, Types.TIME);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		// A null calendar reaches BaseTimestamp, so no zone shift is applied to the timestamp.
		setTimestamp(parameterIndex, x, null);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		// With a calendar, the stored Date shows in the default zone the fields x has in cal's
		// zone. If x reads 00:00 in the default zone and 02:00 in cal's zone, the stored value
		// reads 02:00 in the default zone.
		setDate(parameterIndex, x == null || cal == null ? x : new Date(BaseResultSet.moveFields(x.getTime(), cal, Calendar.getInstance())));
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setTime(parameterIndex, x == null || cal == null ? x : new Time(BaseResultSet.moveFields(x.getTime(), cal, Calendar.getInstance())));
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		set(parameterIndex, 13, x == null ? null : new BaseTimestamp(x, cal), Types.TIMESTAMP);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		set(parameterIndex, 16, x == null ? null : new BaseCharacterStreamWrapper(new InputStreamReader(x, StandardCharsets.US_ASCII), length), Types.LONGVARCHAR);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setAsciiStream(parameterIndex, x, (long) length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		// A length of -1 stands for an unknown length in every no-length stream overload.
		setAsciiStream(parameterIndex, x, -1L);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		set(parameterIndex, 14, x == null ? null : new BaseInputStreamWrapper(x, length), Types.LONGVARBINARY);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setBinaryStream(parameterIndex, x, (long) length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setBinaryStream(parameterIndex, x, -1L);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		set(parameterIndex, 16, reader == null ? null : new BaseCharacterStreamWrapper(reader, length), Types.LONGVARCHAR);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		setCharacterStream(parameterIndex, reader, (long) length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setCharacterStream(parameterIndex, value, -1L);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		set(parameterIndex, 17, x, Types.BLOB);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, -1L);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		set(parameterIndex, 18, x, Types.CLOB);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		// An NClob is stored like any Clob, with Types.CLOB.
		setClob(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		// Unicode streams, Ref, Array, URL, RowId and SQLXML values all throw
		// SQLFeatureNotSupportedException without touching the parameters.
		throw new SQLFeatureNotSupportedException();
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/** Binds x as the setter for its class would. */
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// A null value is stored with code 0 and Types.NULL. Each other class is tested in turn
		// against the classes the typed setters accept. java.sql.Date, Time and Timestamp are
		// separate subclasses of java.util.Date, so their order does not matter. A plain
		// java.util.Date or a Character matches no branch and gets UNSUPPORTED_CONVERSION.
		if (x == null) {
			set(parameterIndex, 0, null, Types.NULL);
		} else if (x instanceof String) {
			setString(parameterIndex, (String) x);
		} else if (x instanceof Integer) {
			setInt(parameterIndex, (Integer) x);
		} else if (x instanceof Long) {
			setLong(parameterIndex, (Long) x);
		} else if (x instanceof Short) {
			setShort(parameterIndex, (Short) x);
		} else if (x instanceof Byte) {
			setByte(parameterIndex, (Byte) x);
		} else if (x instanceof Double) {
			setDouble(parameterIndex, (Double) x);
		} else if (x instanceof Float) {
			setFloat(parameterIndex, (Float) x);
		} else if (x instanceof BigDecimal) {
			setBigDecimal(parameterIndex, (BigDecimal) x);
		} else if (x instanceof Boolean) {
			setBoolean(parameterIndex, (Boolean) x);
		} else if (x instanceof Date) {
			setDate(parameterIndex, (Date) x);
		} else if (x instanceof Time) {
			setTime(parameterIndex, (Time) x);
		} else if (x instanceof Timestamp) {
			setTimestamp(parameterIndex, (Timestamp) x);
		} else if (x instanceof LocalDate) {
			// Date.valueOf and Time.valueOf read the local value at that wall-clock time in the
			// default zone, and Timestamp.valueOf does the same for LocalDateTime.
			setDate(parameterIndex, Date.valueOf((LocalDate) x));
		} else if (x instanceof LocalTime) {
			setTime(parameterIndex, Time.valueOf((LocalTime) x));
		} else if (x instanceof LocalDateTime) {
			setTimestamp(parameterIndex, Timestamp.valueOf((LocalDateTime) x));
		} else if (x instanceof byte[]) {
			setBytes(parameterIndex, (byte[]) x);
		} else if (x instanceof Blob) {
			setBlob(parameterIndex, (Blob) x);
		} else if (x instanceof Clob) {
			setClob(parameterIndex, (Clob) x);
		} else if (x instanceof InputStream) {
			setBinaryStream(parameterIndex, (InputStream) x);
		} else if (x instanceof Reader) {
			setCharacterStream(parameterIndex, (Reader) x);
		} else {
			throw exceptions.getException(BaseLocalMessages.UNSUPPORTED_CONVERSION);
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		setObject(parameterIndex, x, targetSqlType, -1);
	}

	/** Binds x converted to the base data type of targetSqlType (streams and LOBs stay as given). */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		// A null value goes to setNull, so the stored code follows targetSqlType rather than the
		// Types.NULL that the two-argument setObject would use.
		if (x == null) {
			setNull(parameterIndex, targetSqlType);
			return;
		}
		// x is first bound by its own class so the BaseData getters of the stored parameter can
		// convert it; a class that setObject rejects fails here.
		setObject(parameterIndex, x);
		BaseParameter parameter = parameters.get(parameterIndex, 1);
		// The target's base data code picks the getter. A value stored by setInt with code 4 and
		// targeted at a type whose code is 10 is read back through getString(-1), then stored with
		// code 10 and with targetSqlType. Conversion errors come from those getters.
		int code = BaseData.getInfoForSQLType(targetSqlType)[3];
		Object value;
		switch (code) {
		case 1:
			value = parameter.getByte(exceptions);
			break;
		case 3:
			value = parameter.getShort(exceptions);
			break;
		case 4:
			value = parameter.getInteger(exceptions);
			break;
		case 5:
			value = parameter.getLong(exceptions);
			break;
		case 6:
			value = parameter.getFloat(exceptions);
			break;
		case 7:
			value = parameter.getDouble(exceptions);
			break;
		case 8:
			// Only a non-negative scaleOrLength rescales a decimal; -1 from the three-argument
			// form keeps the scale of the value.
			value = scaleOrLength < 0 ? parameter.getBigDecimal(exceptions) : parameter.getBigDecimal(scaleOrLength, exceptions);
			break;
		case 9:
			value = parameter.getBoolean(exceptions);
			break;
		case 10:
			value = parameter.getString(-1, exceptions);
			break;
		case 11:
			value = parameter.getDate(exceptions);
			break;
		case 12:
			value = parameter.getTime(exceptions);
			break;
		case 13:
			value = parameter.getTimestamp(exceptions);
			break;
		case 15:
			value = parameter.getBytes(-1, exceptions);
			break;
		default:
			// Codes without a case keep the value and code from the first binding unchanged. This
			// covers the stream and LOB codes 14, 16, 17 and 18 as well as code 0.
			code = parameter.getType();
			value = parameter.getObject();
		}
		// This replaces the input stored by setObject(parameterIndex, x) above. scaleOrLength
		// becomes the parameter's scale, which getParameterMetaData reports whenever it is not
		// negative.
		parameters.setInput(parameterIndex, code, value, targetSqlType, scaleOrLength);
	}
}
