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

	boolean wasNull;

	public BaseCallableStatement(BaseConnection connection, String sql, int type, int concurrency) throws SQLException {
		super(connection, sql, type, concurrency);
	}

	/** The output parameter i; sets wasNull. */
	BaseData out(int i) throws SQLException {
		checkClosed();
		checkIndex(i);
		BaseParameter p = parameters.get(i, 2);
		if (p == null) throw exceptions.getException(BaseLocalMessages.INVALID_PARAMETER_INDEX, new String[] {Integer.toString(i)});
		wasNull = p.isNull();
		return p;
	}

	int outType(int i) throws SQLException {
		return parameters.get(i, 2).sqlType;
	}

	public void registerOutParameter(int i, int sqlType) throws SQLException { registerOutParameter(i, sqlType, -1); }
	public void registerOutParameter(int i, int sqlType, String typeName) throws SQLException { registerOutParameter(i, sqlType, -1); }

	public void registerOutParameter(int i, int sqlType, int scale) throws SQLException {
		checkClosed();
		checkIndex(i);
		parameters.registerOutput(i, sqlType, scale);
	}

	public boolean wasNull() throws SQLException { checkClosed(); return wasNull; }
	public String getString(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getString(-1, exceptions); }
	public String getNString(int i) throws SQLException { return getString(i); }
	public boolean getBoolean(int i) throws SQLException { BaseData d = out(i); return !wasNull && BaseResultSet.toBoolean(d, exceptions); }
	public byte getByte(int i) throws SQLException { BaseData d = out(i); return wasNull ? 0 : BaseResultSet.toByte(d, exceptions); }
	public short getShort(int i) throws SQLException { BaseData d = out(i); return wasNull ? 0 : BaseResultSet.toShort(d, exceptions); }
	public int getInt(int i) throws SQLException { BaseData d = out(i); return wasNull ? 0 : BaseResultSet.toInt(d, exceptions); }
	public long getLong(int i) throws SQLException { BaseData d = out(i); return wasNull ? 0 : BaseResultSet.toLong(d, exceptions); }
	public float getFloat(int i) throws SQLException { BaseData d = out(i); return wasNull ? 0 : BaseResultSet.toFloat(d, exceptions); }
	public double getDouble(int i) throws SQLException { BaseData d = out(i); return wasNull ? 0 : BaseResultSet.toDouble(d, exceptions); }
	public BigDecimal getBigDecimal(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getBigDecimal(exceptions); }
	public BigDecimal getBigDecimal(int i, int scale) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getBigDecimal(scale, exceptions); }
	public byte[] getBytes(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getBytes(-1, exceptions); }
	public Date getDate(int i) throws SQLException { return getDate(i, null); }
	public Time getTime(int i) throws SQLException { return getTime(i, null); }
	public Timestamp getTimestamp(int i) throws SQLException { return getTimestamp(i, null); }
	public Date getDate(int i, Calendar cal) throws SQLException { BaseData d = out(i); return wasNull ? null : BaseResultSet.toDate(d, cal, exceptions); }
	public Time getTime(int i, Calendar cal) throws SQLException { BaseData d = out(i); return wasNull ? null : BaseResultSet.toTime(d, cal, exceptions); }
	public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { BaseData d = out(i); return wasNull ? null : BaseResultSet.toTimestamp(d, cal, exceptions); }
	public Reader getCharacterStream(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getCharacterStreamReader(-1, connection, exceptions); }
	public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }
	public Blob getBlob(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getBlob(exceptions); }
	public Clob getClob(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : d.getClob(exceptions); }

	public NClob getNClob(int i) throws SQLException {
		Clob x = getClob(i);
		if (x == null || x instanceof NClob) return (NClob) x;
		throw nf();
	}

	public Object getObject(int i) throws SQLException { BaseData d = out(i); return wasNull ? null : BaseResultSet.toObject(d, outType(i), exceptions); }
	public <T> T getObject(int i, Class<T> t) throws SQLException { BaseData d = out(i); return wasNull ? null : BaseResultSet.toObject(d, t, -1, connection, exceptions); }

	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
		if (map != null && !map.isEmpty()) throw nf();
		return getObject(i);
	}

	public Ref getRef(int i) throws SQLException { throw nf(); }
	public Array getArray(int i) throws SQLException { throw nf(); }
	public URL getURL(int i) throws SQLException { throw nf(); }
	public RowId getRowId(int i) throws SQLException { throw nf(); }
	public SQLXML getSQLXML(int i) throws SQLException { throw nf(); }

	// Parameters by name
	public void registerOutParameter(String n, int x) throws SQLException { throw nf(); }
	public void registerOutParameter(String n, int x, int y) throws SQLException { throw nf(); }
	public void registerOutParameter(String n, int x, String y) throws SQLException { throw nf(); }
	public void setURL(String n, URL x) throws SQLException { throw nf(); }
	public void setNull(String n, int x) throws SQLException { throw nf(); }
	public void setBoolean(String n, boolean x) throws SQLException { throw nf(); }
	public void setByte(String n, byte x) throws SQLException { throw nf(); }
	public void setShort(String n, short x) throws SQLException { throw nf(); }
	public void setInt(String n, int x) throws SQLException { throw nf(); }
	public void setLong(String n, long x) throws SQLException { throw nf(); }
	public void setFloat(String n, float x) throws SQLException { throw nf(); }
	public void setDouble(String n, double x) throws SQLException { throw nf(); }
	public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw nf(); }
	public void setString(String n, String x) throws SQLException { throw nf(); }
	public void setBytes(String n, byte[] x) throws SQLException { throw nf(); }
	public void setDate(String n, Date x) throws SQLException { throw nf(); }
	public void setTime(String n, Time x) throws SQLException { throw nf(); }
	public void setTimestamp(String n, Timestamp x) throws SQLException { throw nf(); }
	public void setAsciiStream(String n, InputStream x, int y) throws SQLException { throw nf(); }
	public void setBinaryStream(String n, InputStream x, int y) throws SQLException { throw nf(); }
	public void setObject(String n, Object x, int y, int z) throws SQLException { throw nf(); }
	public void setObject(String n, Object x, int y) throws SQLException { throw nf(); }
	public void setObject(String n, Object x) throws SQLException { throw nf(); }
	public void setCharacterStream(String n, Reader x, int y) throws SQLException { throw nf(); }
	public void setDate(String n, Date x, Calendar y) throws SQLException { throw nf(); }
	public void setTime(String n, Time x, Calendar y) throws SQLException { throw nf(); }
	public void setTimestamp(String n, Timestamp x, Calendar y) throws SQLException { throw nf(); }
	public void setNull(String n, int x, String y) throws SQLException { throw nf(); }
	public String getString(String n) throws SQLException { throw nf(); }
	public boolean getBoolean(String n) throws SQLException { throw nf(); }
	public byte getByte(String n) throws SQLException { throw nf(); }
	public short getShort(String n) throws SQLException { throw nf(); }
	public int getInt(String n) throws SQLException { throw nf(); }
	public long getLong(String n) throws SQLException { throw nf(); }
	public float getFloat(String n) throws SQLException { throw nf(); }
	public double getDouble(String n) throws SQLException { throw nf(); }
	public byte[] getBytes(String n) throws SQLException { throw nf(); }
	public Date getDate(String n) throws SQLException { throw nf(); }
	public Time getTime(String n) throws SQLException { throw nf(); }
	public Timestamp getTimestamp(String n) throws SQLException { throw nf(); }
	public Object getObject(String n) throws SQLException { throw nf(); }
	public BigDecimal getBigDecimal(String n) throws SQLException { throw nf(); }
	public Object getObject(String n, Map<String, Class<?>> x) throws SQLException { throw nf(); }
	public Ref getRef(String n) throws SQLException { throw nf(); }
	public Blob getBlob(String n) throws SQLException { throw nf(); }
	public Clob getClob(String n) throws SQLException { throw nf(); }
	public Array getArray(String n) throws SQLException { throw nf(); }
	public Date getDate(String n, Calendar x) throws SQLException { throw nf(); }
	public Time getTime(String n, Calendar x) throws SQLException { throw nf(); }
	public Timestamp getTimestamp(String n, Calendar x) throws SQLException { throw nf(); }
	public URL getURL(String n) throws SQLException { throw nf(); }
	public RowId getRowId(String n) throws SQLException { throw nf(); }
	public void setRowId(String n, RowId x) throws SQLException { throw nf(); }
	public void setNString(String n, String x) throws SQLException { throw nf(); }
	public void setNCharacterStream(String n, Reader x, long y) throws SQLException { throw nf(); }
	public void setNClob(String n, NClob x) throws SQLException { throw nf(); }
	public void setClob(String n, Reader x, long y) throws SQLException { throw nf(); }
	public void setBlob(String n, InputStream x, long y) throws SQLException { throw nf(); }
	public void setNClob(String n, Reader x, long y) throws SQLException { throw nf(); }
	public NClob getNClob(String n) throws SQLException { throw nf(); }
	public void setSQLXML(String n, SQLXML x) throws SQLException { throw nf(); }
	public SQLXML getSQLXML(String n) throws SQLException { throw nf(); }
	public String getNString(String n) throws SQLException { throw nf(); }
	public Reader getNCharacterStream(String n) throws SQLException { throw nf(); }
	public Reader getCharacterStream(String n) throws SQLException { throw nf(); }
	public void setBlob(String n, Blob x) throws SQLException { throw nf(); }
	public void setClob(String n, Clob x) throws SQLException { throw nf(); }
	public void setAsciiStream(String n, InputStream x, long y) throws SQLException { throw nf(); }
	public void setBinaryStream(String n, InputStream x, long y) throws SQLException { throw nf(); }
	public void setCharacterStream(String n, Reader x, long y) throws SQLException { throw nf(); }
	public void setAsciiStream(String n, InputStream x) throws SQLException { throw nf(); }
	public void setBinaryStream(String n, InputStream x) throws SQLException { throw nf(); }
	public void setCharacterStream(String n, Reader x) throws SQLException { throw nf(); }
	public void setNCharacterStream(String n, Reader x) throws SQLException { throw nf(); }
	public void setClob(String n, Reader x) throws SQLException { throw nf(); }
	public void setBlob(String n, InputStream x) throws SQLException { throw nf(); }
	public void setNClob(String n, Reader x) throws SQLException { throw nf(); }
	public <T> T getObject(String n, Class<T> x) throws SQLException { throw nf(); }
}
