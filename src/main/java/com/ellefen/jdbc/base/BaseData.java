package com.ellefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.YearMonth;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One value and its base data type code. The getters convert the value as JDBC expects and throw
 * UNSUPPORTED_CONVERSION (also for a number out of the target's range and for text that does not
 * parse); SQL NULL gives null from every getter. Conversions go by the class of the value, so a
 * value set with a code that does not fit its class gets the code of its class.
 * <p>
 * The type codes (the one table: BaseColumn.baseDataType, getType(), getInfoForSQLType()[3]), with
 * the JDBC types getInfoForSQLType maps to each code and the precision and scale it gives them:
 * <pre>
 * code  value class                  JDBC types (precision, scale)
 *   0   none: SQL NULL, or keep as   NULL, OTHER, JAVA_OBJECT and every type not below (0, 0)
 *   1   Byte                         TINYINT (3, 0); BIT columns also hold Byte with code 1
 *   3   Short                        SMALLINT (5, 0)
 *   4   Integer                      INTEGER (10, 0)
 *   5   Long                         BIGINT (19, 0)
 *   6   Float                        REAL (7, 0)
 *   7   Double                       FLOAT, DOUBLE (15, 0)
 *   8   BigDecimal                   NUMERIC, DECIMAL (38, 0)
 *   9   Boolean                      BIT, BOOLEAN (1, 0)
 *  10   String                       CHAR, VARCHAR, LONGVARCHAR, NCHAR, NVARCHAR, LONGNVARCHAR and
 *                                    the server's text codes -66, -65, 94 (0, 0)
 *  11   java.sql.Date                DATE (10, 0)
 *  12   java.sql.Time                TIME (12, 3)
 *  13   BaseTimestamp                TIMESTAMP (23, 3)
 *  14   BaseInputStreamWrapper       none (binary stream set by the caller)
 *  15   byte[]                       BINARY, VARBINARY, LONGVARBINARY (0, 0)
 *  16   BaseCharacterStreamWrapper   none (character stream set by the caller)
 *  17   java.sql.Blob of the caller  none
 *  18   java.sql.Clob of the caller  none
 *  19   BaseImplBlob (driver LOB)    BLOB (0, 0)
 *  20   BaseImplClob (driver LOB)    CLOB, NCLOB (0, 0)
 * </pre>
 * Code 2 is not used. Precision 0 means unknown (variable length).
 * <p>
 * Conversions: numbers convert among each other, truncating the fraction for the integer types;
 * Boolean is 1 or 0 as a number and "true" or "false" (these literals) as a String; text parses
 * to numbers, to Boolean ("true", "false", "1", "0", any case) and to dates and times
 * (yyyy-mm-dd, hh:mm:ss[.f], yyyy-mm-dd hh:mm:ss[.f]). Binary values give upper-case hex as
 * String, and text gives bytes only as hex. DATE gives a timestamp at midnight, TIME one on
 * 1970-01-01, TIMESTAMP a date and a time; a Time always comes back on 1970-01-01. Streams and
 * LOBs are read to convert them (a stream only once). getBinaryStream gives a
 * BaseInputStreamWrapper and getCharacterStreamReader a BaseCharacterStreamWrapper, as the driver
 * casts them.
 */
public class BaseData {

	protected BaseConnection connection;
	protected int type;
	protected Object value;

	public BaseData(BaseConnection connection) {
		this.connection = connection;
	}

	/** Sets the value; a non-null value whose class does not fit type gets the code of its class. */
	public void setData(int type, Object value) {
		if (value instanceof Timestamp) value = new BaseTimestamp((Timestamp) value, null);
		else if (value instanceof BigInteger) value = new BigDecimal((BigInteger) value);
		if (value != null) {
			int c = codeOf(value);
			if (c >= 0 && c != type) type = c;
		}
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public boolean isNull() {
		return value == null;
	}

	/** The value as set. */
	public Object getObject() {
		return value;
	}

	/** The type code of a value's class, -1 for a class outside the table. */
	static int codeOf(Object v) {
		if (v instanceof Byte) return 1;
		if (v instanceof Short) return 3;
		if (v instanceof Integer) return 4;
		if (v instanceof Long) return 5;
		if (v instanceof Float) return 6;
		if (v instanceof Double) return 7;
		if (v instanceof BigDecimal) return 8;
		if (v instanceof Boolean) return 9;
		if (v instanceof String) return 10;
		if (v instanceof Date) return 11;
		if (v instanceof Time) return 12;
		if (v instanceof BaseTimestamp) return 13;
		if (v instanceof InputStream) return 14;
		if (v instanceof byte[]) return 15;
		if (v instanceof Reader) return 16;
		if (v instanceof Blob) return 17;
		if (v instanceof Clob) return 18;
		if (v instanceof BaseImplBlob) return 19;
		if (v instanceof BaseImplClob) return 20;
		return -1;
	}

	/** [0] sqlType, [1] precision, [2] scale, [3] type code; see the table in the class comment. */
	public static int[] getInfoForSQLType(int sqlType) {
		int precision = 0, scale = 0, code;
		switch (sqlType) {
		case Types.TINYINT: precision = 3; code = 1; break;
		case Types.SMALLINT: precision = 5; code = 3; break;
		case Types.INTEGER: precision = 10; code = 4; break;
		case Types.BIGINT: precision = 19; code = 5; break;
		case Types.REAL: precision = 7; code = 6; break;
		case Types.FLOAT: case Types.DOUBLE: precision = 15; code = 7; break;
		case Types.NUMERIC: case Types.DECIMAL: precision = 38; code = 8; break;
		case Types.BIT: case Types.BOOLEAN: precision = 1; code = 9; break;
		case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR: case Types.NVARCHAR:
		case Types.LONGNVARCHAR: case -66: case -65: case 94:
			code = 10;
			break;
		case Types.DATE: precision = 10; code = 11; break;
		case Types.TIME: precision = 12; scale = 3; code = 12; break;
		case Types.TIMESTAMP: precision = 23; scale = 3; code = 13; break;
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: code = 15; break;
		case Types.BLOB: code = 19; break;
		case Types.CLOB: case Types.NCLOB: code = 20; break;
		default: code = 0;
		}
		return new int[] {sqlType, precision, scale, code};
	}

	// Errors

	/** UNSUPPORTED_CONVERSION; without exceptions (a parameter has no connection) a plain one. */
	static SQLException unsupported(BaseExceptions ex) {
		if (ex != null) return ex.getException(BaseLocalMessages.UNSUPPORTED_CONVERSION);
		return new SQLException("Unsupported data conversion.", "HY000", BaseLocalMessages.UNSUPPORTED_CONVERSION);
	}

	static SQLException ioError(IOException e, BaseExceptions ex) {
		if (ex != null) return ex.getException(e);
		return new SQLException(e.getMessage(), "HY000", e);
	}

	BaseExceptions exceptions() {
		return connection != null ? connection.exceptions : null;
	}

	// Text and bytes

	static String cut(String s, int maxLen) {
		return maxLen > 0 && s.length() > maxLen ? s.substring(0, maxLen) : s;
	}

	static byte[] cut(byte[] b, int maxLen) {
		if (maxLen <= 0 || b.length <= maxLen) return b;
		byte[] c = new byte[maxLen];
		System.arraycopy(b, 0, c, 0, maxLen);
		return c;
	}

	static final char[] HEX = "0123456789ABCDEF".toCharArray();

	static String toHex(byte[] b) {
		char[] c = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			c[2 * i] = HEX[(b[i] >> 4) & 15];
			c[2 * i + 1] = HEX[b[i] & 15];
		}
		return new String(c);
	}

	static byte[] fromHex(String s, BaseExceptions ex) throws SQLException {
		s = s.trim();
		if (s.length() % 2 != 0) throw unsupported(ex);
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int h = Character.digit(s.charAt(2 * i), 16), l = Character.digit(s.charAt(2 * i + 1), 16);
			if (h < 0 || l < 0) throw unsupported(ex);
			b[i] = (byte) (h << 4 | l);
		}
		return b;
	}

	/** Up to limit bytes (all when limit <= 0) of in. */
	static byte[] readAll(InputStream in, int limit, BaseExceptions ex) throws SQLException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (limit <= 0 || out.size() < limit)
				&& (n = in.read(b, 0, limit <= 0 ? b.length : Math.min(b.length, limit - out.size()))) >= 0;)
				out.write(b, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw ioError(e, ex);
		}
	}

	/** Up to limit chars (all when limit <= 0) of in. */
	static String readAll(Reader in, int limit, BaseExceptions ex) throws SQLException {
		try {
			StringBuilder out = new StringBuilder();
			char[] c = new char[8192];
			for (int n; (limit <= 0 || out.length() < limit)
				&& (n = in.read(c, 0, limit <= 0 ? c.length : Math.min(c.length, limit - out.length()))) >= 0;)
				out.append(c, 0, n);
			return out.toString();
		} catch (IOException e) {
			throw ioError(e, ex);
		}
	}

	static int limit(long length, int maxLen) {
		return (int) (maxLen > 0 ? Math.min(length, maxLen) : Math.min(length, Integer.MAX_VALUE));
	}

	/** The text of a String, character stream or CLOB value (limit chars when > 0); else null. */
	String text(int limit, BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v instanceof String) return cut((String) v, limit);
		if (v instanceof Reader) return readAll((Reader) v, limit, ex);
		if (v instanceof BaseImplClob) {
			BaseClob c = new BaseClob((BaseImplClob) v, ex);
			return c.getSubString(1, limit(c.length(), limit));
		}
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			return c.getSubString(1, limit(c.length(), limit));
		}
		return null;
	}

	/** The bytes of a binary value (limit bytes when > 0); else null. */
	byte[] binary(int limit, BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v instanceof byte[]) return cut((byte[]) v, limit);
		if (v instanceof InputStream) return readAll((InputStream) v, limit, ex);
		if (v instanceof BaseImplBlob) {
			BaseBlob b = new BaseBlob((BaseImplBlob) v, ex);
			return b.getBytes(1, limit(b.length(), limit));
		}
		if (v instanceof Blob) {
			Blob b = (Blob) v;
			return b.getBytes(1, limit(b.length(), limit));
		}
		return null;
	}

	// Numbers

	/** The value as a BigDecimal (exact for float and double); null for SQL NULL. */
	BigDecimal decimal(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof BigDecimal) return (BigDecimal) v;
		if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long)
			return BigDecimal.valueOf(((Number) v).longValue());
		if (v instanceof Float || v instanceof Double) {
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) throw unsupported(ex);
			return new BigDecimal(d);
		}
		if (v instanceof Boolean) return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
		String s = text(-1, ex);
		if (s != null) {
			try {
				return new BigDecimal(s.trim());
			} catch (NumberFormatException e) {
			}
		}
		throw unsupported(ex);
	}

	/** The value truncated to an integer within min..max; null for SQL NULL. */
	Long integral(long min, long max, BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		long l;
		if (v instanceof Byte || v instanceof Short || v instanceof Integer || v instanceof Long) {
			l = ((Number) v).longValue();
		} else {
			BigDecimal b = decimal(ex).setScale(0, RoundingMode.DOWN);
			if (b.compareTo(BigDecimal.valueOf(min)) < 0 || b.compareTo(BigDecimal.valueOf(max)) > 0) throw unsupported(ex);
			l = b.longValue();
		}
		if (l < min || l > max) throw unsupported(ex);
		return l;
	}

	public Byte getByte(BaseExceptions ex) throws SQLException {
		Long l = integral(Byte.MIN_VALUE, Byte.MAX_VALUE, ex);
		return l == null ? null : Byte.valueOf(l.byteValue());
	}

	public Short getShort(BaseExceptions ex) throws SQLException {
		Long l = integral(Short.MIN_VALUE, Short.MAX_VALUE, ex);
		return l == null ? null : Short.valueOf(l.shortValue());
	}

	public Integer getInteger(BaseExceptions ex) throws SQLException {
		Long l = integral(Integer.MIN_VALUE, Integer.MAX_VALUE, ex);
		return l == null ? null : Integer.valueOf(l.intValue());
	}

	public Long getLong(BaseExceptions ex) throws SQLException {
		return integral(Long.MIN_VALUE, Long.MAX_VALUE, ex);
	}

	public Double getDouble(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof Number) return ((Number) v).doubleValue();
		if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
		String s = text(-1, ex);
		if (s != null) {
			try {
				return Double.valueOf(s.trim());
			} catch (NumberFormatException e) {
			}
		}
		throw unsupported(ex);
	}

	public Float getFloat(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v instanceof Float) return (Float) v;
		Double d = getDouble(ex);
		if (d == null) return null;
		if (!d.isInfinite() && Math.abs(d) > Float.MAX_VALUE) throw unsupported(ex);
		return d.floatValue();
	}

	public BigDecimal getBigDecimal(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v instanceof Float || v instanceof Double) {
			// The shortest decimal that reads back as the same float or double.
			double d = ((Number) v).doubleValue();
			if (Double.isNaN(d) || Double.isInfinite(d)) throw unsupported(ex);
			return new BigDecimal(v instanceof Float ? Float.toString((Float) v) : Double.toString(d));
		}
		return decimal(ex);
	}

	/** The value rounded half up to scale. */
	public BigDecimal getBigDecimal(int scale, BaseExceptions ex) throws SQLException {
		BigDecimal b = getBigDecimal(ex);
		return b == null ? null : b.setScale(scale, RoundingMode.HALF_UP);
	}

	public Boolean getBoolean(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof Boolean) return (Boolean) v;
		if (v instanceof Float || v instanceof Double) return ((Number) v).doubleValue() != 0;
		if (v instanceof Number) return decimal(ex).signum() != 0;
		String s = text(-1, ex);
		if (s != null) {
			s = s.trim();
			if (s.equalsIgnoreCase("true") || s.equals("1")) return Boolean.TRUE;
			if (s.equalsIgnoreCase("false") || s.equals("0")) return Boolean.FALSE;
		}
		throw unsupported(ex);
	}

	// Text and binary

	/** The value as text, at most maxLen chars when maxLen > 0; Boolean gives "true" or "false". */
	public String getString(int maxLen, BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof Boolean) return (Boolean) v ? "true" : "false";
		String s = text(maxLen, ex);
		if (s != null) return s;
		if (v instanceof BigDecimal) s = ((BigDecimal) v).toPlainString();
		else if (v instanceof BaseTimestamp || v instanceof Number || v instanceof java.util.Date) s = v.toString();
		else {
			byte[] b = binary(maxLen > 0 ? (maxLen + 1) / 2 : -1, ex);
			s = b != null ? toHex(b) : v.toString();
		}
		return cut(s, maxLen);
	}

	/** The bytes of a binary value, or of text read as hex; at most maxLen bytes when maxLen > 0. */
	public byte[] getBytes(int maxLen, BaseExceptions ex) throws SQLException {
		if (value == null) return null;
		byte[] b = binary(maxLen, ex);
		if (b != null) return b;
		String s = text(-1, ex);
		if (s == null) throw unsupported(ex);
		return cut(fromHex(s, ex), maxLen);
	}

	/** The bytes as getBytes gives them, for the driver's binary parameters. */
	public byte[] getBytesNoConvert() throws SQLException {
		if (value instanceof byte[]) return (byte[]) value;
		return getBytes(-1, exceptions());
	}

	public InputStream getBinaryStream(int maxLen, BaseConnection conn, BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof InputStream) {
			BaseInputStreamWrapper w = v instanceof BaseInputStreamWrapper ? (BaseInputStreamWrapper) v : new BaseInputStreamWrapper((InputStream) v, -1);
			if (maxLen > 0 && w.length() > maxLen) return new BaseInputStreamWrapper(w, maxLen);
			return w;
		}
		if (v instanceof BaseImplBlob) {
			BaseBlob b = new BaseBlob((BaseImplBlob) v, ex);
			long n = limit(b.length(), maxLen);
			return new BaseInputStreamWrapper(b.getBinaryStream(1, n), n);
		}
		if (v instanceof Blob) {
			Blob b = (Blob) v;
			long n = limit(b.length(), maxLen);
			return new BaseInputStreamWrapper(b.getBinaryStream(), n);
		}
		byte[] b = getBytes(maxLen, ex);
		return new BaseInputStreamWrapper(new ByteArrayInputStream(b), b.length);
	}

	public Reader getCharacterStreamReader(int maxLen, BaseConnection conn, BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof Reader) {
			BaseCharacterStreamWrapper w = v instanceof BaseCharacterStreamWrapper ? (BaseCharacterStreamWrapper) v : new BaseCharacterStreamWrapper((Reader) v, -1);
			if (maxLen > 0 && w.length() > maxLen) return new BaseCharacterStreamWrapper(w, maxLen);
			return w;
		}
		if (v instanceof BaseImplClob) {
			BaseClob c = new BaseClob((BaseImplClob) v, ex);
			long n = limit(c.length(), maxLen);
			return new BaseCharacterStreamWrapper(c.getCharacterStream(1, n), n);
		}
		if (v instanceof Clob) {
			Clob c = (Clob) v;
			long n = limit(c.length(), maxLen);
			return new BaseCharacterStreamWrapper(c.getCharacterStream(), n);
		}
		String s = getString(maxLen, ex);
		return new BaseCharacterStreamWrapper(new StringReader(s), s.length());
	}

	public Blob getBlob(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof BaseImplBlob) return new BaseBlob((BaseImplBlob) v, ex);
		if (v instanceof Blob) return (Blob) v;
		throw unsupported(ex);
	}

	public Clob getClob(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof BaseImplClob) return new BaseClob((BaseImplClob) v, ex);
		if (v instanceof Clob) return (Clob) v;
		throw unsupported(ex);
	}

	/** The value in its natural Java class: BaseTimestamp as Timestamp, driver LOBs as BaseBlob/BaseClob. */
	public Object getObject(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v instanceof BaseTimestamp) return ((BaseTimestamp) v).toTimestamp();
		if (v instanceof BaseImplBlob) return new BaseBlob((BaseImplBlob) v, ex);
		if (v instanceof BaseImplClob) return new BaseClob((BaseImplClob) v, ex);
		return v;
	}

	// Dates and times

	static final Pattern TIMESTAMP = Pattern.compile("([0-9]{1,4})-([0-9]{1,2})-([0-9]{1,2})(?:[ T]([0-9]{1,2}):([0-9]{1,2})(?::([0-9]{1,2})(?:\\.([0-9]{0,9}))?)?)?");
	static final Pattern TIME = Pattern.compile("([0-9]{1,2}):([0-9]{1,2})(?::([0-9]{1,2})(?:\\.([0-9]{0,9}))?)?");

	static int group(Matcher m, int g) {
		String s = m.group(g);
		return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static int nanos(String f) {
		if (f == null || f.isEmpty()) return 0;
		return Integer.parseInt((f + "000000000").substring(0, 9));
	}

	/** Parses yyyy-mm-dd[ hh:mm[:ss[.f]]] or hh:mm[:ss[.f]] (on 1970-01-01); null when it is neither. */
	static BaseTimestamp parse(String s) {
		s = s.trim();
		int y = 1970, mo = 1, d = 1, h, mi, sec, n;
		Matcher m = TIMESTAMP.matcher(s);
		if (m.matches()) {
			y = group(m, 1);
			mo = group(m, 2);
			d = group(m, 3);
			h = group(m, 4);
			mi = group(m, 5);
			sec = group(m, 6);
			n = nanos(m.group(7));
		} else {
			m = TIME.matcher(s);
			if (!m.matches()) return null;
			h = group(m, 1);
			mi = group(m, 2);
			sec = group(m, 3);
			n = nanos(m.group(4));
		}
		if (y < 1 || mo < 1 || mo > 12 || d < 1 || d > YearMonth.of(y, mo).lengthOfMonth() || h > 23 || mi > 59 || sec > 59) return null;
		return new BaseTimestamp(y, mo - 1, d, h, mi, sec, n, null);
	}

	/** The fields of millis in the default zone as a timestamp. */
	static BaseTimestamp fields(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return new BaseTimestamp(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY),
			c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND) * 1000000, null);
	}

	static long millis(int y, int mo, int d, int h, int mi, int s, int ms) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo, d, h, mi, s);
		c.set(Calendar.MILLISECOND, ms);
		return c.getTimeInMillis();
	}

	/** The fields of a date, time, timestamp or text value; null for other values. */
	BaseTimestamp temporal(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v instanceof BaseTimestamp) return (BaseTimestamp) v;
		if (v instanceof Date || v instanceof Time) return fields(((java.util.Date) v).getTime());
		String s = text(-1, ex);
		if (s == null) return null;
		BaseTimestamp t = parse(s);
		if (t == null) throw unsupported(ex);
		return t;
	}

	public Date getDate(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof Date) return (Date) v;
		if (v instanceof Time) throw unsupported(ex);
		BaseTimestamp t = temporal(ex);
		if (t == null) throw unsupported(ex);
		return new Date(millis(t.getYear(), t.getMonth(), t.getDate(), 0, 0, 0, 0));
	}

	/** The time of day, always on 1970-01-01. */
	public Time getTime(BaseExceptions ex) throws SQLException {
		Object v = value;
		if (v == null) return null;
		if (v instanceof Date) throw unsupported(ex);
		BaseTimestamp t = temporal(ex);
		if (t == null) throw unsupported(ex);
		return new Time(millis(1970, 0, 1, t.getHours(), t.getMinutes(), t.getSeconds(), t.getNanos() / 1000000));
	}

	public BaseTimestamp getTimestamp(BaseExceptions ex) throws SQLException {
		if (value == null) return null;
		BaseTimestamp t = temporal(ex);
		if (t == null) throw unsupported(ex);
		if (value instanceof Time) return new BaseTimestamp(1970, 0, 1, t.getHours(), t.getMinutes(), t.getSeconds(), t.getNanos(), null);
		return t;
	}

	/** getTimestamp as a java.sql.Timestamp with the same fields in the default zone. */
	public Timestamp getJavaTimestamp(BaseExceptions ex) throws SQLException {
		BaseTimestamp t = getTimestamp(ex);
		return t == null ? null : t.toTimestamp();
	}
}
