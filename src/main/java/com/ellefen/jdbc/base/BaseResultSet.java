package com.ellefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * java.sql.ResultSet over a BaseImplResultSet, read only (updates throw
 * SQLFeatureNotSupportedException). The columns are described once, when the result set is
 * created and before any row is read: a later describe would replace the driver's column objects
 * under the current row.
 * <p>
 * TYPE_FORWARD_ONLY: next() moves the driver to its next row and the getters read it in place;
 * every other move throws FORWARD_ONLY.
 * <p>
 * TYPE_SCROLL_INSENSITIVE: the driver still reads forward only. Each row it reads is appended to a
 * temporary file (RandomAccessFile on File.createTempFile, deleted on close; TEMP_FILE_ERROR on an
 * I/O failure) and every move reads the row back from there. A row is stored column by column:
 * the BaseData type code, a value tag (see the TAG_ constants) and the value. A LOB column stores
 * an int length, then the locator written by implResultSet.writeBlob/writeClob; it comes back
 * through readBlob/readClob.
 * <p>
 * Getters convert through BaseData. getObject gives the natural class of the column's JDBC type
 * (BIT and BOOLEAN Boolean, TINYINT and SMALLINT Integer, the rest as BaseData.getObject gives
 * it). maxRows stops the reading; maxFieldSize cuts character and binary columns.
 */
public class BaseResultSet implements ResultSet {

	/** Value tags of a row in the temporary file. */
	static final int TAG_NULL = 0, TAG_BYTE = 1, TAG_SHORT = 3, TAG_INT = 4, TAG_LONG = 5, TAG_FLOAT = 6,
		TAG_DOUBLE = 7, TAG_DECIMAL = 8, TAG_BOOLEAN = 9, TAG_STRING = 10, TAG_DATE = 11, TAG_TIME = 12,
		TAG_TIMESTAMP = 13, TAG_BYTES = 15, TAG_BLOB = 19, TAG_CLOB = 20, TAG_JAVA_TIMESTAMP = 21;

	BaseStatement statement;
	BaseImplResultSet implResultSet;
	BaseConnection connection;
	BaseExceptions exceptions;
	BaseWarnings warnings;
	/** The described columns; null when the driver describes none (calls). */
	BaseColumns columns;
	int columnCount;
	BaseResultSetMetaData metaData;
	HashMap<String, Integer> labels;
	int type, concurrency, fetchSize, fetchDirection, maxRows, maxFieldSize;
	boolean closed, wasNull;
	/** The current row, 1-based; 0 before the first row. Scrolling: rowsRead + 1 after the last. */
	int row;
	/** Forward only: next() has returned false. */
	boolean afterLast;

	// Scroll-insensitive: rows 1..rowsRead are in file, row n from offsets[n - 1] to offsets[n].
	File tempFile;
	RandomAccessFile file;
	long[] offsets = new long[64];
	int rowsRead;
	boolean allRead;
	int loadedRow;
	BaseData[] rowData;

	public BaseResultSet(BaseStatement statement, BaseImplResultSet implResultSet) throws SQLException {
		this.statement = statement;
		this.implResultSet = implResultSet;
		connection = statement.connection;
		exceptions = statement.exceptions;
		warnings = new BaseWarnings(exceptions);
		type = statement.type;
		concurrency = statement.concurrency;
		fetchSize = statement.fetchSize;
		fetchDirection = statement.fetchDirection;
		maxRows = statement.maxRows;
		maxFieldSize = statement.maxFieldSize;
		try {
			columns = statement.implStatement.describeColumns(null);
		} catch (SQLException e) {
			try { implResultSet.close(); } catch (SQLException x) { }
			throw e;
		}
		// Without a description a forward-only result set reads columns unchecked; a scrollable one
		// has nothing to store.
		columnCount = columns != null ? columns.count() : type == TYPE_FORWARD_ONLY ? -1 : 0;
	}

	static SQLFeatureNotSupportedException nf() {
		return new SQLFeatureNotSupportedException();
	}

	void checkClosed() throws SQLException {
		if (closed) throw exceptions.getException(BaseLocalMessages.RESULTSET_CLOSED);
	}

	void checkScroll() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) throw exceptions.getException(BaseLocalMessages.FORWARD_ONLY);
	}

	SQLException tempFileError(IOException e) {
		return exceptions.getException(BaseLocalMessages.TEMP_FILE_ERROR, new String[] {String.valueOf(e.getMessage())});
	}

	/** Closes the result set without closeOnCompletion; used by the statement. */
	void release() throws SQLException {
		if (closed) return;
		closed = true;
		try {
			if (!connection.isClosed()) implResultSet.close();
		} finally {
			rowData = null;
			if (file != null) {
				try { file.close(); } catch (IOException e) { }
				file = null;
			}
			if (tempFile != null) tempFile.delete();
			tempFile = null;
		}
	}

	public void close() throws SQLException {
		if (closed) return;
		release();
		if (statement.closeOnCompletion && !statement.closed) statement.close();
	}

	public boolean isClosed() { return closed; }

	// Columns

	int columnType(int c) {
		return columns == null ? Types.OTHER : columns.get(c).type;
	}

	/** maxFieldSize for character and binary columns, otherwise -1 (no limit). */
	int maxLen(int c) {
		if (maxFieldSize <= 0) return -1;
		switch (columnType(c)) {
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
		case Types.LONGNVARCHAR: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
			return maxFieldSize;
		default:
			return -1;
		}
	}

	/** The data of column c of the current row; sets wasNull. */
	BaseData data(int c) throws SQLException {
		checkClosed();
		if (c < 1 || columnCount >= 0 && c > columnCount) throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_INDEX, new String[] {Integer.toString(c)});
		BaseData d;
		if (type == TYPE_FORWARD_ONLY) {
			if (row == 0 || afterLast) throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
			// OpenEdgeImplResultSet.getData does not read the type qualifier.
			d = implResultSet.getData(c, 0);
		} else {
			if (row < 1 || row > rowsRead) throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
			load();
			d = rowData[c - 1];
		}
		wasNull = d == null || d.isNull();
		return d;
	}

	public int findColumn(String label) throws SQLException {
		checkClosed();
		if (labels == null) {
			// First column wins; a label wins over a name.
			labels = new HashMap<String, Integer>();
			for (int pass = 0; pass < 2; pass++) {
				for (int c = columnCount; c >= 1; c--) {
					BaseColumn col = columns.get(c);
					String s = pass == 0 ? col.name : col.label;
					if (s != null) labels.put(s.toLowerCase(Locale.ROOT), c);
				}
			}
		}
		Integer c = label == null ? null : labels.get(label.toLowerCase(Locale.ROOT));
		if (c == null) throw exceptions.getException(BaseLocalMessages.COLUMN_NOT_FOUND, new String[] {String.valueOf(label)});
		return c;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		if (metaData == null) metaData = new BaseResultSetMetaData(columns != null ? columns : new BaseColumns(), exceptions);
		return metaData;
	}

	// Moving

	public boolean next() throws SQLException {
		checkClosed();
		if (type != TYPE_FORWARD_ONLY) {
			if (row < rowsRead || row == rowsRead && readRow()) {
				row++;
				return true;
			}
			row = rowsRead + 1;
			return false;
		}
		if (afterLast) return false;
		if (maxRows > 0 && row >= maxRows || !implResultSet.fetchAtPosition(row + 1)) {
			afterLast = true;
			return false;
		}
		row++;
		return true;
	}

	public boolean absolute(int n) throws SQLException {
		checkScroll();
		if (n < 0) {
			while (readRow());
			n = Math.max(rowsRead + 1 + n, 0);
		}
		if (n == 0) {
			row = 0;
			return false;
		}
		if (readTo(n)) {
			row = n;
			return true;
		}
		row = rowsRead + 1;
		return false;
	}

	public boolean relative(int n) throws SQLException {
		checkScroll();
		long target = (long) row + n;
		if (target <= 0) {
			row = 0;
			return false;
		}
		return absolute((int) Math.min(target, Integer.MAX_VALUE));
	}

	public boolean previous() throws SQLException { return relative(-1); }
	public boolean first() throws SQLException { return absolute(1); }
	public boolean last() throws SQLException { return absolute(-1); }
	public void beforeFirst() throws SQLException { checkScroll(); row = 0; }

	public void afterLast() throws SQLException {
		checkScroll();
		while (readRow());
		row = rowsRead + 1;
	}

	public int getRow() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) return afterLast ? 0 : row;
		return row <= rowsRead ? row : 0;
	}

	/** Forward only cannot look ahead: true before next() was called, even when there is no row. */
	public boolean isBeforeFirst() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) return row == 0 && !afterLast;
		return row == 0 && readTo(1);
	}

	public boolean isAfterLast() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) return afterLast && row > 0;
		return row > rowsRead && rowsRead > 0;
	}

	public boolean isFirst() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) return row == 1 && !afterLast;
		return row == 1 && rowsRead >= 1;
	}

	public boolean isLast() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) throw nf();
		return row >= 1 && row <= rowsRead && !readTo(row + 1);
	}

	// Temporary file of a scroll-insensitive result set

	/** Reads rows until row n is in the file or the driver has no more; true when row n exists. */
	boolean readTo(int n) throws SQLException {
		while (rowsRead < n && readRow());
		return rowsRead >= n;
	}

	/** Appends the driver's next row to the file; false at the end of the rows (or at maxRows). */
	boolean readRow() throws SQLException {
		if (allRead) return false;
		if (maxRows > 0 && rowsRead >= maxRows || !implResultSet.fetchAtPosition(rowsRead + 1)) {
			allRead = true;
			return false;
		}
		try {
			if (file == null) {
				tempFile = File.createTempFile("ellefen", ".tmp");
				file = new RandomAccessFile(tempFile, "rw");
			}
			file.seek(offsets[rowsRead]);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int c = 1; c <= columnCount; c++) {
				BaseData d = implResultSet.getData(c, 0);
				int code = d.getType();
				Object v = d.isNull() ? null : d.getObject();
				if (v instanceof BaseImplBlob || v instanceof BaseImplClob) {
					out.writeByte(code);
					out.writeByte(v instanceof BaseImplBlob ? TAG_BLOB : TAG_CLOB);
					out.flush();
					file.write(bytes.toByteArray());
					bytes.reset();
					long p = file.getFilePointer();
					file.writeInt(0);
					if (v instanceof BaseImplBlob) implResultSet.writeBlob(file, (BaseImplBlob) v);
					else implResultSet.writeClob(file, (BaseImplClob) v);
					long e = file.getFilePointer();
					file.seek(p);
					file.writeInt((int) (e - p - 4));
					file.seek(e);
				} else {
					write(out, d, code, v);
				}
			}
			out.flush();
			file.write(bytes.toByteArray());
			if (rowsRead + 1 == offsets.length) offsets = Arrays.copyOf(offsets, offsets.length * 2);
			offsets[++rowsRead] = file.getFilePointer();
		} catch (IOException e) {
			throw tempFileError(e);
		}
		return true;
	}

	/** Writes code, tag and value; streams are stored as bytes or text, other objects as text. */
	void write(DataOutputStream out, BaseData d, int code, Object v) throws IOException, SQLException {
		if (v instanceof InputStream) {
			code = 15;
			v = d.getBytes(-1, exceptions);
		} else if (v instanceof Reader) {
			code = 10;
			v = d.getString(-1, exceptions);
		}
		out.writeByte(code);
		if (v == null) {
			out.writeByte(TAG_NULL);
		} else if (v instanceof Byte) {
			out.writeByte(TAG_BYTE);
			out.writeByte((Byte) v);
		} else if (v instanceof Short) {
			out.writeByte(TAG_SHORT);
			out.writeShort((Short) v);
		} else if (v instanceof Integer) {
			out.writeByte(TAG_INT);
			out.writeInt((Integer) v);
		} else if (v instanceof Long) {
			out.writeByte(TAG_LONG);
			out.writeLong((Long) v);
		} else if (v instanceof Float) {
			out.writeByte(TAG_FLOAT);
			out.writeFloat((Float) v);
		} else if (v instanceof Double) {
			out.writeByte(TAG_DOUBLE);
			out.writeDouble((Double) v);
		} else if (v instanceof BigDecimal) {
			BigDecimal b = (BigDecimal) v;
			out.writeByte(TAG_DECIMAL);
			out.writeInt(b.scale());
			writeBytes(out, b.unscaledValue().toByteArray());
		} else if (v instanceof Boolean) {
			out.writeByte(TAG_BOOLEAN);
			out.writeBoolean((Boolean) v);
		} else if (v instanceof Date) {
			out.writeByte(TAG_DATE);
			out.writeLong(((Date) v).getTime());
		} else if (v instanceof Time) {
			out.writeByte(TAG_TIME);
			out.writeLong(((Time) v).getTime());
		} else if (v instanceof Timestamp) {
			out.writeByte(TAG_JAVA_TIMESTAMP);
			out.writeLong(((Timestamp) v).getTime());
			out.writeInt(((Timestamp) v).getNanos());
		} else if (v instanceof BaseTimestamp) {
			BaseTimestamp t = (BaseTimestamp) v;
			out.writeByte(TAG_TIMESTAMP);
			out.writeInt(t.getYear());
			out.writeInt(t.getMonth());
			out.writeInt(t.getDate());
			out.writeInt(t.getHours());
			out.writeInt(t.getMinutes());
			out.writeInt(t.getSeconds());
			out.writeInt(t.getNanos());
		} else if (v instanceof byte[]) {
			out.writeByte(TAG_BYTES);
			writeBytes(out, (byte[]) v);
		} else {
			out.writeByte(TAG_STRING);
			writeBytes(out, (v instanceof String ? (String) v : d.getString(-1, exceptions)).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b.length);
		out.write(b);
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	/** Reads the current row from the file into rowData. */
	void load() throws SQLException {
		if (loadedRow == row) return;
		try {
			long start = offsets[row - 1];
			byte[] b = new byte[(int) (offsets[row] - start)];
			file.seek(start);
			file.readFully(b);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
			if (rowData == null) {
				rowData = new BaseData[columnCount];
				for (int c = 0; c < columnCount; c++) rowData[c] = new BaseData(connection);
			}
			loadedRow = 0;
			for (int c = 0; c < columnCount; c++) {
				int code = in.readByte(), tag = in.readByte();
				Object v;
				switch (tag) {
				case TAG_BYTE: v = in.readByte(); break;
				case TAG_SHORT: v = in.readShort(); break;
				case TAG_INT: v = in.readInt(); break;
				case TAG_LONG: v = in.readLong(); break;
				case TAG_FLOAT: v = in.readFloat(); break;
				case TAG_DOUBLE: v = in.readDouble(); break;
				case TAG_DECIMAL: {
					int scale = in.readInt();
					v = new BigDecimal(new BigInteger(readBytes(in)), scale);
					break;
				}
				case TAG_BOOLEAN: v = in.readBoolean(); break;
				case TAG_STRING: v = new String(readBytes(in), StandardCharsets.UTF_8); break;
				case TAG_DATE: v = new Date(in.readLong()); break;
				case TAG_TIME: v = new Time(in.readLong()); break;
				case TAG_JAVA_TIMESTAMP: {
					Timestamp t = new Timestamp(in.readLong());
					t.setNanos(in.readInt());
					v = t;
					break;
				}
				case TAG_TIMESTAMP:
					v = new BaseTimestamp(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), null);
					break;
				case TAG_BYTES: v = readBytes(in); break;
				case TAG_BLOB:
				case TAG_CLOB: {
					int len = in.readInt();
					file.seek(start + b.length - in.available());
					v = tag == TAG_BLOB ? (Object) implResultSet.readBlob(file) : implResultSet.readClob(file);
					in.skipBytes(len);
					break;
				}
				default: v = null;
				}
				rowData[c].setData(code, v);
			}
			loadedRow = row;
		} catch (IOException e) {
			throw tempFileError(e);
		}
	}

	// Conversions shared with BaseCallableStatement (d is not SQL NULL)

	static boolean toBoolean(BaseData d, BaseExceptions ex) throws SQLException { Boolean v = d.getBoolean(ex); return v != null && v; }
	static byte toByte(BaseData d, BaseExceptions ex) throws SQLException { Byte v = d.getByte(ex); return v == null ? 0 : v; }
	static short toShort(BaseData d, BaseExceptions ex) throws SQLException { Short v = d.getShort(ex); return v == null ? 0 : v; }
	static int toInt(BaseData d, BaseExceptions ex) throws SQLException { Integer v = d.getInteger(ex); return v == null ? 0 : v; }
	static long toLong(BaseData d, BaseExceptions ex) throws SQLException { Long v = d.getLong(ex); return v == null ? 0 : v; }
	static float toFloat(BaseData d, BaseExceptions ex) throws SQLException { Float v = d.getFloat(ex); return v == null ? 0 : v; }
	static double toDouble(BaseData d, BaseExceptions ex) throws SQLException { Double v = d.getDouble(ex); return v == null ? 0 : v; }

	/** The millis of the date and time fields millis has in from's zone, read in to's zone. */
	static long moveFields(long millis, Calendar from, Calendar to) {
		Calendar d = (Calendar) from.clone();
		d.setTimeInMillis(millis);
		Calendar c = (Calendar) to.clone();
		c.clear();
		c.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DATE), d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE), d.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, d.get(Calendar.MILLISECOND));
		c.set(Calendar.ERA, d.get(Calendar.ERA));
		return c.getTimeInMillis();
	}

	static Date toDate(BaseData d, Calendar cal, BaseExceptions ex) throws SQLException {
		Date v = d.getDate(ex);
		return v == null || cal == null ? v : new Date(moveFields(v.getTime(), Calendar.getInstance(), cal));
	}

	static Time toTime(BaseData d, Calendar cal, BaseExceptions ex) throws SQLException {
		Time v = d.getTime(ex);
		return v == null || cal == null ? v : new Time(moveFields(v.getTime(), Calendar.getInstance(), cal));
	}

	static Timestamp toTimestamp(BaseData d, Calendar cal, BaseExceptions ex) throws SQLException {
		Timestamp v = d.getJavaTimestamp(ex);
		if (v == null || cal == null) return v;
		Timestamp t = new Timestamp(moveFields(v.getTime(), Calendar.getInstance(), cal));
		t.setNanos(v.getNanos());
		return t;
	}

	/** The natural class of sqlType: BIT and BOOLEAN Boolean, TINYINT and SMALLINT Integer. */
	static Object toObject(BaseData d, int sqlType, BaseExceptions ex) throws SQLException {
		switch (sqlType) {
		case Types.BIT: case Types.BOOLEAN: return Boolean.valueOf(toBoolean(d, ex));
		case Types.TINYINT: case Types.SMALLINT: return Integer.valueOf(toInt(d, ex));
		default: return d.getObject(ex);
		}
	}

	static <T> T toObject(BaseData d, Class<T> t, int maxLen, BaseConnection conn, BaseExceptions ex) throws SQLException {
		if (t == null) throw ex.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {"null"});
		Object v;
		if (t == String.class) v = d.getString(maxLen, ex);
		else if (t == Integer.class) v = toInt(d, ex);
		else if (t == Long.class) v = toLong(d, ex);
		else if (t == Short.class) v = toShort(d, ex);
		else if (t == Byte.class) v = toByte(d, ex);
		else if (t == Boolean.class) v = toBoolean(d, ex);
		else if (t == Float.class) v = toFloat(d, ex);
		else if (t == Double.class) v = toDouble(d, ex);
		else if (t == BigDecimal.class) v = d.getBigDecimal(ex);
		else if (t == Date.class) v = d.getDate(ex);
		else if (t == Time.class) v = d.getTime(ex);
		else if (t == Timestamp.class) v = d.getJavaTimestamp(ex);
		else if (t == LocalDate.class) v = d.getDate(ex).toLocalDate();
		else if (t == LocalTime.class) v = d.getTime(ex).toLocalTime();
		else if (t == LocalDateTime.class) v = d.getJavaTimestamp(ex).toLocalDateTime();
		else if (t == byte[].class) v = d.getBytes(maxLen, ex);
		else if (t == Blob.class) v = d.getBlob(ex);
		else if (t == Clob.class) v = d.getClob(ex);
		else if (t == InputStream.class) v = d.getBinaryStream(maxLen, conn, ex);
		else if (t == Reader.class) v = d.getCharacterStreamReader(maxLen, conn, ex);
		else v = d.getObject(ex);
		if (v != null && !t.isInstance(v)) throw ex.getException(BaseLocalMessages.UNSUPPORTED_CONVERSION);
		return t.cast(v);
	}

	/** The characters of r as bytes, '?' for those outside US-ASCII. */
	static InputStream ascii(Reader r) {
		if (r == null) return null;
		return new InputStream() {
			public int read() throws IOException {
				int c = r.read();
				return c < 0 ? -1 : c < 128 ? c : '?';
			}

			public void close() throws IOException { r.close(); }
		};
	}

	// Getters by index

	public boolean wasNull() throws SQLException { checkClosed(); return wasNull; }
	public String getString(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getString(maxLen(c), exceptions); }
	public String getNString(int c) throws SQLException { return getString(c); }
	public boolean getBoolean(int c) throws SQLException { BaseData d = data(c); return !wasNull && toBoolean(d, exceptions); }
	public byte getByte(int c) throws SQLException { BaseData d = data(c); return wasNull ? 0 : toByte(d, exceptions); }
	public short getShort(int c) throws SQLException { BaseData d = data(c); return wasNull ? 0 : toShort(d, exceptions); }
	public int getInt(int c) throws SQLException { BaseData d = data(c); return wasNull ? 0 : toInt(d, exceptions); }
	public long getLong(int c) throws SQLException { BaseData d = data(c); return wasNull ? 0 : toLong(d, exceptions); }
	public float getFloat(int c) throws SQLException { BaseData d = data(c); return wasNull ? 0 : toFloat(d, exceptions); }
	public double getDouble(int c) throws SQLException { BaseData d = data(c); return wasNull ? 0 : toDouble(d, exceptions); }
	public BigDecimal getBigDecimal(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getBigDecimal(exceptions); }
	public BigDecimal getBigDecimal(int c, int scale) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getBigDecimal(scale, exceptions); }
	public byte[] getBytes(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getBytes(maxLen(c), exceptions); }
	public Date getDate(int c) throws SQLException { return getDate(c, null); }
	public Time getTime(int c) throws SQLException { return getTime(c, null); }
	public Timestamp getTimestamp(int c) throws SQLException { return getTimestamp(c, null); }
	public Date getDate(int c, Calendar cal) throws SQLException { BaseData d = data(c); return wasNull ? null : toDate(d, cal, exceptions); }
	public Time getTime(int c, Calendar cal) throws SQLException { BaseData d = data(c); return wasNull ? null : toTime(d, cal, exceptions); }
	public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { BaseData d = data(c); return wasNull ? null : toTimestamp(d, cal, exceptions); }
	public InputStream getBinaryStream(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getBinaryStream(maxLen(c), connection, exceptions); }
	public Reader getCharacterStream(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getCharacterStreamReader(maxLen(c), connection, exceptions); }
	public Reader getNCharacterStream(int c) throws SQLException { return getCharacterStream(c); }
	public InputStream getAsciiStream(int c) throws SQLException { return ascii(getCharacterStream(c)); }
	public InputStream getUnicodeStream(int c) throws SQLException { throw nf(); }
	public Blob getBlob(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getBlob(exceptions); }
	public Clob getClob(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : d.getClob(exceptions); }

	public NClob getNClob(int c) throws SQLException {
		Clob x = getClob(c);
		if (x == null || x instanceof NClob) return (NClob) x;
		throw nf();
	}

	public Object getObject(int c) throws SQLException { BaseData d = data(c); return wasNull ? null : toObject(d, columnType(c), exceptions); }
	public <T> T getObject(int c, Class<T> t) throws SQLException { BaseData d = data(c); return wasNull ? null : toObject(d, t, maxLen(c), connection, exceptions); }

	public Object getObject(int c, Map<String, Class<?>> map) throws SQLException {
		if (map != null && !map.isEmpty()) throw nf();
		return getObject(c);
	}

	public Ref getRef(int c) throws SQLException { throw nf(); }
	public Array getArray(int c) throws SQLException { throw nf(); }
	public URL getURL(int c) throws SQLException { throw nf(); }
	public RowId getRowId(int c) throws SQLException { throw nf(); }
	public SQLXML getSQLXML(int c) throws SQLException { throw nf(); }

	// Getters by label

	public String getString(String l) throws SQLException { return getString(findColumn(l)); }
	public String getNString(String l) throws SQLException { return getNString(findColumn(l)); }
	public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
	public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
	public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
	public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
	public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
	public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
	public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
	public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
	public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(findColumn(l), scale); }
	public byte[] getBytes(String l) throws SQLException { return getBytes(findColumn(l)); }
	public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
	public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
	public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
	public Date getDate(String l, Calendar cal) throws SQLException { return getDate(findColumn(l), cal); }
	public Time getTime(String l, Calendar cal) throws SQLException { return getTime(findColumn(l), cal); }
	public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(findColumn(l), cal); }
	public InputStream getBinaryStream(String l) throws SQLException { return getBinaryStream(findColumn(l)); }
	public Reader getCharacterStream(String l) throws SQLException { return getCharacterStream(findColumn(l)); }
	public Reader getNCharacterStream(String l) throws SQLException { return getNCharacterStream(findColumn(l)); }
	public InputStream getAsciiStream(String l) throws SQLException { return getAsciiStream(findColumn(l)); }
	public InputStream getUnicodeStream(String l) throws SQLException { throw nf(); }
	public Blob getBlob(String l) throws SQLException { return getBlob(findColumn(l)); }
	public Clob getClob(String l) throws SQLException { return getClob(findColumn(l)); }
	public NClob getNClob(String l) throws SQLException { return getNClob(findColumn(l)); }
	public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
	public <T> T getObject(String l, Class<T> t) throws SQLException { return getObject(findColumn(l), t); }
	public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(l), map); }
	public Ref getRef(String l) throws SQLException { throw nf(); }
	public Array getArray(String l) throws SQLException { throw nf(); }
	public URL getURL(String l) throws SQLException { throw nf(); }
	public RowId getRowId(String l) throws SQLException { throw nf(); }
	public SQLXML getSQLXML(String l) throws SQLException { throw nf(); }

	// Properties

	public Statement getStatement() throws SQLException { checkClosed(); return statement; }
	public SQLWarning getWarnings() throws SQLException { checkClosed(); return warnings.get(); }
	public void clearWarnings() throws SQLException { checkClosed(); warnings.clear(); }
	public int getType() throws SQLException { checkClosed(); return type; }
	public int getConcurrency() throws SQLException { checkClosed(); return concurrency; }
	public int getHoldability() throws SQLException { checkClosed(); return CLOSE_CURSORS_AT_COMMIT; }
	public int getFetchDirection() throws SQLException { checkClosed(); return fetchDirection; }
	public int getFetchSize() throws SQLException { checkClosed(); return fetchSize; }
	public String getCursorName() throws SQLException { throw nf(); }

	public void setFetchDirection(int direction) throws SQLException {
		checkClosed();
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(direction)});
		if (direction != FETCH_FORWARD && type == TYPE_FORWARD_ONLY) throw exceptions.getException(BaseLocalMessages.FORWARD_ONLY);
		fetchDirection = direction;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkClosed();
		if (rows < 0) throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(rows)});
		fetchSize = rows;
		if (rows > 0) implResultSet.setFetchSize(rows);
	}

	// Read only: no change is ever detected, every update throws.

	public boolean rowUpdated() throws SQLException { checkClosed(); return false; }
	public boolean rowInserted() throws SQLException { checkClosed(); return false; }
	public boolean rowDeleted() throws SQLException { checkClosed(); return false; }
	public void refreshRow() throws SQLException { throw nf(); }
	public void insertRow() throws SQLException { throw nf(); }
	public void deleteRow() throws SQLException { throw nf(); }
	public void cancelRowUpdates() throws SQLException { throw nf(); }
	public void moveToInsertRow() throws SQLException { throw nf(); }
	public void moveToCurrentRow() throws SQLException { throw nf(); }
	public void updateNull(int c) throws SQLException { throw nf(); }
	public void updateBoolean(int c, boolean x) throws SQLException { throw nf(); }
	public void updateByte(int c, byte x) throws SQLException { throw nf(); }
	public void updateShort(int c, short x) throws SQLException { throw nf(); }
	public void updateInt(int c, int x) throws SQLException { throw nf(); }
	public void updateLong(int c, long x) throws SQLException { throw nf(); }
	public void updateFloat(int c, float x) throws SQLException { throw nf(); }
	public void updateDouble(int c, double x) throws SQLException { throw nf(); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { throw nf(); }
	public void updateString(int c, String x) throws SQLException { throw nf(); }
	public void updateBytes(int c, byte[] x) throws SQLException { throw nf(); }
	public void updateDate(int c, Date x) throws SQLException { throw nf(); }
	public void updateTime(int c, Time x) throws SQLException { throw nf(); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { throw nf(); }
	public void updateAsciiStream(int c, InputStream x, int n) throws SQLException { throw nf(); }
	public void updateBinaryStream(int c, InputStream x, int n) throws SQLException { throw nf(); }
	public void updateCharacterStream(int c, Reader x, int n) throws SQLException { throw nf(); }
	public void updateObject(int c, Object x, int n) throws SQLException { throw nf(); }
	public void updateObject(int c, Object x) throws SQLException { throw nf(); }
	public void updateNull(String c) throws SQLException { throw nf(); }
	public void updateBoolean(String c, boolean x) throws SQLException { throw nf(); }
	public void updateByte(String c, byte x) throws SQLException { throw nf(); }
	public void updateShort(String c, short x) throws SQLException { throw nf(); }
	public void updateInt(String c, int x) throws SQLException { throw nf(); }
	public void updateLong(String c, long x) throws SQLException { throw nf(); }
	public void updateFloat(String c, float x) throws SQLException { throw nf(); }
	public void updateDouble(String c, double x) throws SQLException { throw nf(); }
	public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw nf(); }
	public void updateString(String c, String x) throws SQLException { throw nf(); }
	public void updateBytes(String c, byte[] x) throws SQLException { throw nf(); }
	public void updateDate(String c, Date x) throws SQLException { throw nf(); }
	public void updateTime(String c, Time x) throws SQLException { throw nf(); }
	public void updateTimestamp(String c, Timestamp x) throws SQLException { throw nf(); }
	public void updateAsciiStream(String c, InputStream x, int n) throws SQLException { throw nf(); }
	public void updateBinaryStream(String c, InputStream x, int n) throws SQLException { throw nf(); }
	public void updateCharacterStream(String c, Reader x, int n) throws SQLException { throw nf(); }
	public void updateObject(String c, Object x, int n) throws SQLException { throw nf(); }
	public void updateObject(String c, Object x) throws SQLException { throw nf(); }
	public void updateRow() throws SQLException { throw nf(); }
	public void updateRef(int c, Ref x) throws SQLException { throw nf(); }
	public void updateRef(String c, Ref x) throws SQLException { throw nf(); }
	public void updateBlob(int c, Blob x) throws SQLException { throw nf(); }
	public void updateBlob(String c, Blob x) throws SQLException { throw nf(); }
	public void updateClob(int c, Clob x) throws SQLException { throw nf(); }
	public void updateClob(String c, Clob x) throws SQLException { throw nf(); }
	public void updateArray(int c, Array x) throws SQLException { throw nf(); }
	public void updateArray(String c, Array x) throws SQLException { throw nf(); }
	public void updateRowId(int c, RowId x) throws SQLException { throw nf(); }
	public void updateRowId(String c, RowId x) throws SQLException { throw nf(); }
	public void updateNString(int c, String x) throws SQLException { throw nf(); }
	public void updateNString(String c, String x) throws SQLException { throw nf(); }
	public void updateNClob(int c, NClob x) throws SQLException { throw nf(); }
	public void updateNClob(String c, NClob x) throws SQLException { throw nf(); }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { throw nf(); }
	public void updateSQLXML(String c, SQLXML x) throws SQLException { throw nf(); }
	public void updateNCharacterStream(int c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateNCharacterStream(String c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateAsciiStream(int c, InputStream x, long n) throws SQLException { throw nf(); }
	public void updateBinaryStream(int c, InputStream x, long n) throws SQLException { throw nf(); }
	public void updateCharacterStream(int c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateAsciiStream(String c, InputStream x, long n) throws SQLException { throw nf(); }
	public void updateBinaryStream(String c, InputStream x, long n) throws SQLException { throw nf(); }
	public void updateCharacterStream(String c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateBlob(int c, InputStream x, long n) throws SQLException { throw nf(); }
	public void updateBlob(String c, InputStream x, long n) throws SQLException { throw nf(); }
	public void updateClob(int c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateClob(String c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateNClob(int c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateNClob(String c, Reader x, long n) throws SQLException { throw nf(); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { throw nf(); }
	public void updateNCharacterStream(String c, Reader x) throws SQLException { throw nf(); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { throw nf(); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { throw nf(); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { throw nf(); }
	public void updateAsciiStream(String c, InputStream x) throws SQLException { throw nf(); }
	public void updateBinaryStream(String c, InputStream x) throws SQLException { throw nf(); }
	public void updateCharacterStream(String c, Reader x) throws SQLException { throw nf(); }
	public void updateBlob(int c, InputStream x) throws SQLException { throw nf(); }
	public void updateBlob(String c, InputStream x) throws SQLException { throw nf(); }
	public void updateClob(int c, Reader x) throws SQLException { throw nf(); }
	public void updateClob(String c, Reader x) throws SQLException { throw nf(); }
	public void updateNClob(int c, Reader x) throws SQLException { throw nf(); }
	public void updateNClob(String c, Reader x) throws SQLException { throw nf(); }

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) return iface.cast(this);
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
