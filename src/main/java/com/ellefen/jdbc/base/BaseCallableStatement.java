/*
 * Output parameters are read back by index after execution. The private lookup out checks the
 * statement and index, fetches the parameter from the shared BaseParameters, records whether it is
 * SQL NULL in wasNull, and hands it to the typed getters. The getters return a null or zero result
 * on NULL without converting. Otherwise they convert through BaseData or the static BaseResultSet
 * conversions, so output parameters convert the same way as result set columns. Registration only
 * records the type and scale in BaseParameters, so it must happen before execute. Every method
 * that takes a parameter name throws SQLFeatureNotSupportedException.
 */
package com.ellefen.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * java.sql.CallableStatement for "{call p(?, ?)}" and "{? = call p(?)}" (BaseSQL translates the
 * escape; the return value is parameter 1). registerOutParameter marks a parameter as output in
 * the BaseParameters; on execute the driver sends the inputs and fills the registered outputs,
 * which the getters read by index. A parameter the server returns as output but that was not
 * registered is left to the driver, which reports it. Parameters by name are not offered.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {

	/**
	 * Set by every out call that finds its parameter and read by wasNull(). It describes only the
	 * most recent getter call and starts false before any getter runs.
	 */
	boolean wasNull;

	/**
	 * All of the set-up, including parsing sql and building parameters, is done by
	 * BasePreparedStatement; this class adds no state of its own beyond wasNull.
	 */
	public BaseCallableStatement(BaseConnection connection, String sql, int type, int concurrency) throws SQLException {
		super(connection, sql, type, concurrency);
	}

	/** The output parameter parameterIndex; sets wasNull. */
	BaseData out(int parameterIndex) throws SQLException {
		// The closed check comes first, so a closed statement reports that rather than a bad
		// index.
		checkClosed();
		checkIndex(parameterIndex);
		// The second argument 2 is passed as it stands; a null result means no parameter is known
		// at this index, for example one that was never registered or never returned.
		BaseParameter parameter = parameters.get(parameterIndex, 2);
		if (parameter == null) {
			// The index goes into the message as text, so index 7 gives the argument "7".
			throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, new String[] {Integer.toString(parameterIndex)});
		}
		// wasNull is updated before any conversion, so a getter whose conversion throws still
		// leaves wasNull describing this parameter.
		wasNull = parameter.isNull();
		return parameter;
	}

	int outType(int parameterIndex) throws SQLException {
		// There is no null check here: getObject calls this only after out has returned, and out
		// has already thrown for a parameter that cannot be found.
		return parameters.get(parameterIndex, 2).sqlType;
	}

	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		// Passes -1 as the scale, the same value the typeName overload uses.
		registerOutParameter(parameterIndex, sqlType, -1);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		// typeName is ignored; only sqlType reaches BaseParameters.
		registerOutParameter(parameterIndex, sqlType, -1);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		// The closed and index checks run before BaseParameters sees the call, so an index outside
		// the statement fails here with the same checks the getters use.
		checkClosed();
		checkIndex(parameterIndex);
		// Only marks the parameter and keeps sqlType and scale; nothing is sent until execute, and
		// getObject later reads this sqlType back through outType.
		parameters.registerOutput(parameterIndex, sqlType, scale);
	}

	public boolean wasNull() throws SQLException {
		// Calling this on a closed statement throws instead of returning a stale flag.
		checkClosed();
		return wasNull;
	}

	public String getString(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// On SQL NULL the result is null and getString is not called; -1 is passed as its first
		// argument, as getBytes and getCharacterStreamReader below also pass it.
		return wasNull ? null : data.getString(-1, exceptions);
	}

	public String getNString(int parameterIndex) throws SQLException {
		return getString(parameterIndex);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// The short circuit returns false for SQL NULL without calling toBoolean.
		return !wasNull && BaseResultSet.toBoolean(data, exceptions);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// Each numeric getter returns 0 on SQL NULL and skips the conversion, so the caller must
		// check wasNull to tell NULL from a real zero.
		return wasNull ? 0 : BaseResultSet.toByte(data, exceptions);
	}

	public short getShort(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? 0 : BaseResultSet.toShort(data, exceptions);
	}

	public int getInt(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// Any range check or narrowing is left to BaseResultSet.toInt, the same conversion a
		// result set column of this value would use.
		return wasNull ? 0 : BaseResultSet.toInt(data, exceptions);
	}

	public long getLong(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? 0 : BaseResultSet.toLong(data, exceptions);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? 0 : BaseResultSet.toFloat(data, exceptions);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? 0 : BaseResultSet.toDouble(data, exceptions);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? null : data.getBigDecimal(exceptions);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		BaseData data = out(parameterIndex);
		// The caller's scale goes straight to BaseData; this deprecated overload adds no rounding
		// of its own.
		return wasNull ? null : data.getBigDecimal(scale, exceptions);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? null : data.getBytes(-1, exceptions);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		// Delegates with a null Calendar; toDate decides what a null calendar means, and the time
		// and timestamp getters below do the same.
		return getDate(parameterIndex, null);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return getTime(parameterIndex, null);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return getTimestamp(parameterIndex, null);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		BaseData data = out(parameterIndex);
		// cal is passed through unchanged to the shared conversion.
		return wasNull ? null : BaseResultSet.toDate(data, cal, exceptions);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? null : BaseResultSet.toTime(data, cal, exceptions);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? null : BaseResultSet.toTimestamp(data, cal, exceptions);
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// The connection is passed along with the value, so the reader is built with the
		// connection's settings and not with anything held by this statement.
		return wasNull ? null : data.getCharacterStreamReader(-1, connection, exceptions);
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return getCharacterStream(parameterIndex);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// The Blob or Clob comes from the parameter's own data; its lifetime and free() are
		// governed by those classes, not by this statement.
		return wasNull ? null : data.getBlob(exceptions);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		return wasNull ? null : data.getClob(exceptions);
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		// Reuses getClob, so wasNull is set and a NULL value arrives here as null.
		Clob clob = getClob(parameterIndex);
		// Casting null is legal, so a NULL value returns null; a Clob that is not also an NClob
		// cannot be offered.
		if (clob == null || clob instanceof NClob) {
			return (NClob) clob;
		}
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int parameterIndex) throws SQLException {
		BaseData data = out(parameterIndex);
		// The registered sqlType chooses the Java type: a parameter registered with Types.INTEGER
		// hands that constant to toObject, so the result follows the registration and not what the
		// server sent.
		return wasNull ? null : BaseResultSet.toObject(data, outType(parameterIndex), exceptions);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		BaseData data = out(parameterIndex);
		// The requested class drives the conversion, with -1 and the connection passed as the
		// getString and getCharacterStream paths pass them.
		return wasNull ? null : BaseResultSet.toObject(data, type, -1, connection, exceptions);
	}

	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException {
		// A null or empty map asks for no custom mapping, so it behaves like plain getObject; any
		// real entry is refused.
		if (map != null && !map.isEmpty()) {
			throw new SQLFeatureNotSupportedException();
		}
		return getObject(parameterIndex);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		// Ref, Array, URL, RowId and SQLXML values are not converted, whatever the parameter
		// holds.
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(int parameterIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public URL getURL(int parameterIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	// Parameters by name

	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		// Every by-name method, getters and setters alike, throws without checking whether the
		// statement is closed, so callers must use the index forms.
		throw new SQLFeatureNotSupportedException();
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * The by-name setters inherited from CallableStatement are refused here too; setting inputs
	 * goes through the index setters of BasePreparedStatement.
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setShort(String parameterName, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setInt(String parameterName, int x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setLong(String parameterName, long x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setString(String parameterName, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * By-name getters never call out, so they leave wasNull unchanged.
	 */
	public String getString(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte getByte(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public short getShort(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getInt(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public long getLong(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public float getFloat(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public double getDouble(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Date getDate(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Time getTime(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Ref getRef(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob getBlob(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Clob getClob(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public URL getURL(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setRowId(String parameterName, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNString(String parameterName, String value) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(String parameterName, NClob value) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public NClob getNClob(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public String getNString(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Like the other by-name methods, this fails before the type argument is looked at.
	 */
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}
}
