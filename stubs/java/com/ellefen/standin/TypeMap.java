// Stand-in for the OpenEdge SQL server, for tests only: written from what the driver's client code
// sends and reads, with all SQL handed to an in-memory HSQLDB engine.
package com.ellefen.standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * Engine (java.sql.Types) to native type codes, and the wire form of each native type.
 * <pre>
 * engine type                                     native  wire value
 * BIT, BOOLEAN                                    -7 bit  int8 0/1, 3 pad bytes
 * TINYINT                                         -6      int32
 * SMALLINT                                         5      int32
 * INTEGER                                          4      int32
 * BIGINT                                          -8      int64
 * REAL                                             7      IEEE float32
 * FLOAT, DOUBLE                                    8      IEEE float64
 * NUMERIC, DECIMAL                                 2      int32 n, n bytes (sign/exponent, base-100 digits), pad
 * CHAR, NCHAR                                      1      msh string
 * VARCHAR, NVARCHAR, LONG(N)VARCHAR, others        12     msh string (others through their string form)
 * DATE                                            91      int16 year, int8 month, int8 day
 * TIME, TIME WITH TIME ZONE                       92      int32 milliseconds since midnight (local)
 * TIMESTAMP, TIMESTAMP WITH TIME ZONE             93      date as above, then int32 milliseconds since midnight
 * BINARY                                          -2      int32 n, n bytes, pad
 * VARBINARY, LONGVARBINARY                        -3      int32 n, n bytes, pad
 * BLOB                                            -4      LOB handle: int32 n, n bytes, pad (data through GETDATA)
 * CLOB, NCLOB                                     -1      LOB handle as BLOB; data UTF-8 encoded
 * </pre>
 * Values from the engine come as LocalDate/LocalTime/LocalDateTime, so the wall-clock fields
 * travel unchanged.
 */
final class TypeMap {
	static final int BIT = -7, TINYINT = -6, SMALLINT = 5, INTEGER = 4, BIGINT = -8, REAL = 7, DOUBLE = 8,
			NUMERIC = 2, CHAR = 1, VARCHAR = 12, DATE = 91, TIME = 92, TIMESTAMP = 93, BINARY = -2,
			VARBINARY = -3, BLOB = -4, CLOB = -1, NCHAR = -65, NVARCHAR = -66, TIMEZONE = 94;

	/** Stands for a LOB input value: its data came in PUTDATA requests. */
	static final Object LOB_VALUE = new Object();

	private static final int DAY_MILLIS = 86400000;

	private TypeMap() {
	}

	static int nativeType(int sqlType) {
		switch (sqlType) {
			case Types.BIT: case Types.BOOLEAN: return BIT;
			case Types.TINYINT: return TINYINT;
			case Types.SMALLINT: return SMALLINT;
			case Types.INTEGER: return INTEGER;
			case Types.BIGINT: return BIGINT;
			case Types.REAL: return REAL;
			case Types.FLOAT: case Types.DOUBLE: return DOUBLE;
			case Types.NUMERIC: case Types.DECIMAL: return NUMERIC;
			case Types.CHAR: case Types.NCHAR: return CHAR;
			case Types.DATE: return DATE;
			case Types.TIME: case Types.TIME_WITH_TIMEZONE: return TIME;
			case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return TIMESTAMP;
			case Types.BINARY: return BINARY;
			case Types.VARBINARY: case Types.LONGVARBINARY: return VARBINARY;
			case Types.BLOB: return BLOB;
			case Types.CLOB: case Types.NCLOB: return CLOB;
			default: return VARCHAR;
		}
	}

	static boolean isLob(int nativeType) {
		return nativeType == BLOB || nativeType == CLOB;
	}

	/** The storage size reported in describe replies (the client only echoes it). */
	static int byteLength(int nativeType, int precision) {
		switch (nativeType) {
			case BIT: case TINYINT: return 1;
			case SMALLINT: return 2;
			case INTEGER: case REAL: case DATE: case TIME: return 4;
			case BIGINT: case DOUBLE: case TIMESTAMP: return 8;
			case NUMERIC: return precision / 2 + 2;
			case BLOB: case CLOB: return 32;
			default: return Math.max(precision, 0);
		}
	}

	/**
	 * Reads column or parameter i of src (a ResultSet or CallableStatement) as the Java value
	 * that write() sends for the native type; null for SQL NULL. LOBs come back as their bytes
	 * (CLOB encoded UTF-8).
	 */
	static Object get(Object src, int i, int nativeType) throws SQLException {
		switch (nativeType) {
			case BIT: return get(src, i, Boolean.class);
			case TINYINT: case SMALLINT: case INTEGER: return get(src, i, Integer.class);
			case BIGINT: return get(src, i, Long.class);
			case REAL: case DOUBLE: return get(src, i, Double.class);
			case NUMERIC: return get(src, i, BigDecimal.class);
			case DATE: return get(src, i, LocalDate.class);
			case TIME: return get(src, i, LocalTime.class);
			case TIMESTAMP: return get(src, i, LocalDateTime.class);
			case BINARY: case VARBINARY: return get(src, i, byte[].class);
			case BLOB: {
				Blob b = get(src, i, Blob.class);
				return b == null ? null : b.getBytes(1, (int) b.length());
			}
			case CLOB: {
				Clob c = get(src, i, Clob.class);
				return c == null ? null : c.getSubString(1, (int) c.length()).getBytes(StandardCharsets.UTF_8);
			}
			default:
				try {
					return get(src, i, String.class);
				} catch (SQLException e) {
					Object o = src instanceof ResultSet ? ((ResultSet) src).getObject(i) : ((CallableStatement) src).getObject(i);
					return o == null ? null : o.toString();
				}
		}
	}

	private static <T> T get(Object src, int i, Class<T> c) throws SQLException {
		if (src instanceof ResultSet)
			return ((ResultSet) src).getObject(i, c);
		return ((CallableStatement) src).getObject(i, c);
	}

	/** Writes a value from get() (a LOB as its handle string) in the wire form of the type. */
	static void write(Wire.Out o, int nativeType, Object v) {
		switch (nativeType) {
			case BIT:
				o.int8((Boolean) v ? 1 : 0).zeros(3);
				break;
			case TINYINT: case SMALLINT: case INTEGER:
				o.int32((Integer) v);
				break;
			case BIGINT:
				o.int64((Long) v);
				break;
			case REAL:
				o.real(((Double) v).floatValue());
				break;
			case DOUBLE:
				o.dbl((Double) v);
				break;
			case NUMERIC:
				o.data(encodeNumeric((BigDecimal) v));
				break;
			case DATE:
				writeDate(o, (LocalDate) v);
				break;
			case TIME:
				o.int32((int) (((LocalTime) v).toNanoOfDay() / 1000000));
				break;
			case TIMESTAMP: {
				LocalDateTime t = (LocalDateTime) v;
				writeDate(o, t.toLocalDate());
				o.int32((int) (t.toLocalTime().toNanoOfDay() / 1000000));
				break;
			}
			case BINARY: case VARBINARY:
				o.data((byte[]) v);
				break;
			case BLOB: case CLOB:
				o.data(((String) v).getBytes(StandardCharsets.US_ASCII));
				break;
			default:
				o.msh(v.toString());
		}
	}

	private static void writeDate(Wire.Out o, LocalDate d) {
		o.int16(d.getYear()).int8(d.getMonthValue()).int8(d.getDayOfMonth());
	}

	/** Reads one input parameter value as the client packs it for the native type. */
	static Object read(Wire.In in, int nativeType) throws IOException {
		switch (nativeType) {
			case BIT: {
				byte b = in.int8();
				in.skip(3);
				return b != 0;
			}
			case BINARY: case VARBINARY: {
				int n = in.int32();
				byte[] v = in.bytes(n);
				in.skip(Wire.pad(n));
				return v;
			}
			case BLOB: case CLOB:
				in.int64();
				return LOB_VALUE;
			case TINYINT: case SMALLINT: case INTEGER:
				return in.int32();
			case BIGINT:
				return in.int64();
			case REAL:
				return in.real();
			case DOUBLE:
				return in.dbl();
			case NUMERIC: {
				int n = in.int32();
				byte[] v = in.bytes(n);
				in.skip(Wire.pad(n));
				return decodeNumeric(v);
			}
			case DATE:
				return readDate(in);
			case TIME:
				return LocalTime.ofNanoOfDay(Math.floorMod(in.int32(), DAY_MILLIS) * 1000000L);
			case TIMESTAMP: {
				LocalDate d = readDate(in);
				return d.atTime(LocalTime.ofNanoOfDay(Math.floorMod(in.int32(), DAY_MILLIS) * 1000000L));
			}
			case CHAR: case VARCHAR: case NCHAR: case NVARCHAR: case TIMEZONE:
				return in.msh();
			default:
				// the client packs no value for other types
				return null;
		}
	}

	private static LocalDate readDate(Wire.In in) throws IOException {
		int y = in.uint16();
		int m = in.uint8();
		int d = in.uint8();
		return LocalDate.of(y, m, d);
	}

	/** Binds a value from read() (not a LOB); null binds SQL NULL of the engine's type. */
	static void bind(PreparedStatement ps, int i, Object v, int sqlType) throws SQLException {
		if (v == null)
			ps.setNull(i, sqlType);
		else if (v instanceof Boolean)
			ps.setBoolean(i, (Boolean) v);
		else if (v instanceof Integer)
			ps.setInt(i, (Integer) v);
		else if (v instanceof Long)
			ps.setLong(i, (Long) v);
		else if (v instanceof Float)
			ps.setFloat(i, (Float) v);
		else if (v instanceof Double)
			ps.setDouble(i, (Double) v);
		else if (v instanceof BigDecimal)
			ps.setBigDecimal(i, (BigDecimal) v);
		else if (v instanceof String)
			ps.setString(i, (String) v);
		else if (v instanceof byte[])
			ps.setBytes(i, (byte[]) v);
		else
			ps.setObject(i, v);
	}

	/**
	 * Sign/exponent byte, then base-100 digits without leading or trailing zero digits. The
	 * exponent is the count of digits before the decimal point: 64 + count with the high bit set
	 * for positive numbers (and zero, sent as 0xC1 0x00), 63 - count for negative ones, whose
	 * digits are sent as 99 - digit (100 - digit for the last one).
	 */
	static byte[] encodeNumeric(BigDecimal v) {
		if (v.signum() == 0)
			return new byte[] { (byte) 0xC1, 0 };
		boolean negative = v.signum() < 0;
		String s = v.abs().toPlainString();
		int dot = s.indexOf('.');
		String whole = dot < 0 ? s : s.substring(0, dot);
		String fraction = dot < 0 ? "" : s.substring(dot + 1);
		if (whole.length() % 2 == 1)
			whole = "0" + whole;
		if (fraction.length() % 2 == 1)
			fraction = fraction + "0";
		String all = whole + fraction;
		int[] d = new int[all.length() / 2];
		for (int k = 0; k < d.length; k++)
			d[k] = (all.charAt(2 * k) - '0') * 10 + all.charAt(2 * k + 1) - '0';
		int exponent = whole.length() / 2;
		int first = 0;
		while (d[first] == 0) {
			first++;
			exponent--;
		}
		int last = d.length - 1;
		while (d[last] == 0)
			last--;
		if (exponent > 63 || exponent < -63)
			throw new ArithmeticException("Numeric value out of range: " + v);
		byte[] r = new byte[last - first + 2];
		for (int k = first; k <= last; k++)
			r[k - first + 1] = (byte) (negative ? (k == last ? 100 : 99) - d[k] : d[k]);
		r[0] = (byte) (negative ? 63 - exponent : (64 + exponent) | 0x80);
		return r;
	}

	static BigDecimal decodeNumeric(byte[] r) throws IOException {
		if (r.length < 2)
			throw new IOException("Bad numeric value");
		int b0 = r[0] & 0xff;
		boolean negative = (b0 & 0x80) == 0;
		int exponent = negative ? 63 - (b0 & 0x7f) : (b0 & 0x7f) - 64;
		int n = r.length - 1;
		StringBuilder digits = new StringBuilder();
		for (int k = 1; k <= n; k++) {
			int x = negative ? (k == n ? 100 : 99) - r[k] : r[k];
			if (x < 0 || x > 99)
				throw new IOException("Bad numeric digit " + x);
			digits.append(x / 10).append(x % 10);
		}
		BigDecimal v = new BigDecimal(new BigInteger(digits.toString()), 2 * (n - exponent));
		if (v.scale() < 0)
			v = v.setScale(0);
		return negative ? v.negate() : v;
	}
}
