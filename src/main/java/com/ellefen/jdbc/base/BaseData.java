package com.ellefen.jdbc.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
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
		// A null value keeps the code given, so SQL NULL carries the column's type.
		if (value != null) {
			int code = codeOf(value);
			// A class outside the table (-1) keeps the code given; a java.sql.Timestamp is neither
			// java.sql.Date nor Time, so it lands here too. A Byte set with BIT's code 9 becomes
			// code 1.
			if (code >= 0 && code != type) {
				type = code;
			}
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
	static int codeOf(Object object) {
		if (object instanceof Byte) {
			return 1;
		}
		if (object instanceof Short) {
			return 3;
		}
		if (object instanceof Integer) {
			return 4;
		}
		if (object instanceof Long) {
			return 5;
		}
		if (object instanceof Float) {
			return 6;
		}
		if (object instanceof Double) {
			return 7;
		}
		if (object instanceof BigDecimal) {
			return 8;
		}
		if (object instanceof Boolean) {
			return 9;
		}
		if (object instanceof String) {
			return 10;
		}
		if (object instanceof Date) {
			return 11;
		}
		if (object instanceof Time) {
			return 12;
		}
		if (object instanceof BaseTimestamp) {
			return 13;
		}
		if (object instanceof InputStream) {
			return 14;
		}
		if (object instanceof byte[]) {
			return 15;
		}
		if (object instanceof Reader) {
			return 16;
		}
		if (object instanceof Blob) {
			return 17;
		}
		if (object instanceof Clob) {
			return 18;
		}
		// Tested after java.sql.Blob and Clob, so codes 19 and 20 only go to driver LOBs that are
		// not also instances of those interfaces.
		if (object instanceof BaseImplBlob) {
			return 19;
		}
		if (object instanceof BaseImplClob) {
			return 20;
		}
		return -1;
	}

	/** [0] sqlType, [1] precision, [2] scale, [3] type code; see the table in the class comment. */
	public static int[] getInfoForSQLType(int sqlType) {
		int precision = 0, scale = 0, code;
		switch (sqlType) {
		case Types.TINYINT:
			precision = 3;
			code = 1;
			break;
		case Types.SMALLINT:
			precision = 5;
			code = 3;
			break;
		case Types.INTEGER:
			precision = 10;
			code = 4;
			break;
		case Types.BIGINT:
			precision = 19;
			code = 5;
			break;
		case Types.REAL:
			precision = 7;
			code = 6;
			break;
		case Types.FLOAT:
		case Types.DOUBLE:
			precision = 15;
			code = 7;
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			precision = 38;
			code = 8;
			break;
		case Types.BIT:
		case Types.BOOLEAN:
			precision = 1;
			code = 9;
			break;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case -66:
		case -65:
		case 94:
			code = 10;
			break;
		case Types.DATE:
			precision = 10;
			code = 11;
			break;
		case Types.TIME:
			precision = 12;
			scale = 3;
			code = 12;
			break;
		case Types.TIMESTAMP:
			precision = 23;
			scale = 3;
			code = 13;
			break;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			code = 15;
			break;
		case Types.BLOB:
			code = 19;
			break;
		case Types.CLOB:
		case Types.NCLOB:
			code = 20;
			break;
		default:
			code = 0;
		}
		return new int[] {sqlType, precision, scale, code};
	}

	// Errors

	/** UNSUPPORTED_CONVERSION; without exceptions (a parameter has no connection) a plain one. */
	static SQLException unsupported(BaseExceptions exceptions) {
		if (exceptions != null) {
			return exceptions.getException(BaseLocalMessages.UNSUPPORTED_CONVERSION);
		}
		// HY000 is the general-error SQLSTATE; the vendor code is UNSUPPORTED_CONVERSION.
		return new SQLException("Unsupported data conversion.", "HY000", BaseLocalMessages.UNSUPPORTED_CONVERSION);
	}

	static SQLException ioError(IOException e, BaseExceptions exceptions) {
		if (exceptions != null) {
			return exceptions.getException(e);
		}
		return new SQLException(e.getMessage(), "HY000", e);
	}

	BaseExceptions exceptions() {
		return connection != null ? connection.exceptions : null;
	}

	// Text and bytes

	static String cut(String text, int maxLength) {
		// A maxLength of 0 or less means no limit.
		return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	static byte[] cut(byte[] bytes, int maxLength) {
		if (maxLength <= 0 || bytes.length <= maxLength) {
			return bytes;
		}
		byte[] head = new byte[maxLength];
		System.arraycopy(bytes, 0, head, 0, maxLength);
		return head;
	}

	static final char[] HEX = "0123456789ABCDEF".toCharArray();

	static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The & 15 drops the sign bits that >> brings in, so byte -1 gives "FF" and {10, -16}
			// gives "0AF0".
			chars[2 * i] = HEX[(bytes[i] >> 4) & 15];
			chars[2 * i + 1] = HEX[bytes[i] & 15];
		}
		return new String(chars);
	}

	static byte[] fromHex(String text, BaseExceptions exceptions) throws SQLException {
		text = text.trim();
		// Checked after trim: an odd digit count is rejected, and an empty text gives an empty
		// array.
		if (text.length() % 2 != 0) {
			throw unsupported(exceptions);
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(text.charAt(2 * i), 16);
			int low = Character.digit(text.charAt(2 * i + 1), 16);
			// Character.digit takes either case, so "0af0" and "0AF0" read alike.
			if (high < 0 || low < 0) {
				throw unsupported(exceptions);
			}
			bytes[i] = (byte) (high << 4 | low);
		}
		return bytes;
	}

	/** Up to limit bytes (all when limit <= 0) of in. */
	static byte[] readAll(InputStream in, int limit, BaseExceptions exceptions) throws SQLException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Each read asks only for what is left below limit, so no more than limit bytes are
			// taken; the loop ends at end of stream or at limit. The stream is not closed, but
			// what was read is used up.
			for (int count; (limit <= 0 || out.size() < limit)
				&& (count = in.read(buffer, 0, limit <= 0 ? buffer.length : Math.min(buffer.length, limit - out.size()))) >= 0;) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw ioError(e, exceptions);
		}
	}

	/** Up to limit chars (all when limit <= 0) of in. */
	static String readAll(Reader in, int limit, BaseExceptions exceptions) throws SQLException {
		try {
			StringBuilder out = new StringBuilder();
			char[] buffer = new char[8192];
			for (int count; (limit <= 0 || out.length() < limit)
				&& (count = in.read(buffer, 0, limit <= 0 ? buffer.length : Math.min(buffer.length, limit - out.length()))) >= 0;) {
				out.append(buffer, 0, count);
			}
			return out.toString();
		} catch (IOException e) {
			throw ioError(e, exceptions);
		}
	}

	static int limit(long length, int maxLength) {
		// Clamps a LOB length to an int: length 5000 with maxLength 100 gives 100; length
		// 3000000000 with maxLength 0 gives 2147483647.
		return (int) (maxLength > 0 ? Math.min(length, maxLength) : Math.min(length, Integer.MAX_VALUE));
	}

	/** The text of a String, character stream or CLOB value (limit chars when > 0); else null. */
	String text(int limit, BaseExceptions exceptions) throws SQLException {
		if (value instanceof String) {
			return cut((String) value, limit);
		}
		if (value instanceof Reader) {
			return readAll((Reader) value, limit, exceptions);
		}
		if (value instanceof BaseImplClob) {
			BaseClob clob = new BaseClob((BaseImplClob) value, exceptions);
			// LOB positions start at 1.
			return clob.getSubString(1, limit(clob.length(), limit));
		}
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			return clob.getSubString(1, limit(clob.length(), limit));
		}
		return null;
	}

	/** The bytes of a binary value (limit bytes when > 0); else null. */
	byte[] binary(int limit, BaseExceptions exceptions) throws SQLException {
		if (value instanceof byte[]) {
			return cut((byte[]) value, limit);
		}
		if (value instanceof InputStream) {
			return readAll((InputStream) value, limit, exceptions);
		}
		if (value instanceof BaseImplBlob) {
			BaseBlob blob = new BaseBlob((BaseImplBlob) value, exceptions);
			return blob.getBytes(1, limit(blob.length(), limit));
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			return blob.getBytes(1, limit(blob.length(), limit));
		}
		return null;
	}

	// Numbers

	/** The value as a BigDecimal (exact for float and double); null for SQL NULL. */
	BigDecimal decimal(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
			// The integer classes convert exactly through long.
			return BigDecimal.valueOf(((Number) value).longValue());
		}
		if (value instanceof Float || value instanceof Double) {
			double number = ((Number) value).doubleValue();
			if (Double.isNaN(number) || Double.isInfinite(number)) {
				throw unsupported(exceptions);
			}
			// new BigDecimal(double) is the exact binary value: 0.1 gives
			// 0.1000000000000000055511151231257827021181583404541015625. Truncation to an integer
			// is not affected; getBigDecimal uses the shortest form instead.
			return new BigDecimal(number);
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		// Reads a stream or LOB to its end, so a stream value cannot be read again after this.
		String text = text(-1, exceptions);
		if (text != null) {
			try {
				// Accepts exponents such as "1E3", but not "NaN" or "Infinity".
				return new BigDecimal(text.trim());
			} catch (NumberFormatException e) {
			}
		}
		throw unsupported(exceptions);
	}

	/** The value truncated to an integer within min..max; null for SQL NULL. */
	Long integral(long min, long max, BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		long number;
		if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
			// The integer classes are range-checked below without a BigDecimal.
			number = ((Number) value).longValue();
		} else {
			// DOWN truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
			BigDecimal truncated = decimal(exceptions).setScale(0, RoundingMode.DOWN);
			// Checked before longValue(), which for a BigDecimal past the long range keeps only
			// the low-order bits and would return a different number.
			if (truncated.compareTo(BigDecimal.valueOf(min)) < 0 || truncated.compareTo(BigDecimal.valueOf(max)) > 0) {
				throw unsupported(exceptions);
			}
			number = truncated.longValue();
		}
		if (number < min || number > max) {
			throw unsupported(exceptions);
		}
		return number;
	}

	public Byte getByte(BaseExceptions exceptions) throws SQLException {
		Long number = integral(Byte.MIN_VALUE, Byte.MAX_VALUE, exceptions);
		// integral already bounds the number to the byte range, so byteValue keeps it unchanged.
		return number == null ? null : Byte.valueOf(number.byteValue());
	}

	public Short getShort(BaseExceptions exceptions) throws SQLException {
		Long number = integral(Short.MIN_VALUE, Short.MAX_VALUE, exceptions);
		return number == null ? null : Short.valueOf(number.shortValue());
	}

	public Integer getInteger(BaseExceptions exceptions) throws SQLException {
		Long number = integral(Integer.MIN_VALUE, Integer.MAX_VALUE, exceptions);
		return number == null ? null : Integer.valueOf(number.intValue());
	}

	public Long getLong(BaseExceptions exceptions) throws SQLException {
		return integral(Long.MIN_VALUE, Long.MAX_VALUE, exceptions);
	}

	public Double getDouble(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			// Every Number, BigDecimal included, goes through doubleValue(); a BigDecimal beyond
			// the double range gives an infinity rather than an error.
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1.0 : 0.0;
		}
		String text = text(-1, exceptions);
		if (text != null) {
			try {
				// Double.valueOf also takes "NaN", "Infinity" and suffixes such as "1.5f", which
				// the BigDecimal path rejects.
				return Double.valueOf(text.trim());
			} catch (NumberFormatException e) {
			}
		}
		throw unsupported(exceptions);
	}

	public Float getFloat(BaseExceptions exceptions) throws SQLException {
		if (value instanceof Float) {
			// A Float comes back unchanged, NaN included.
			return (Float) value;
		}
		Double number = getDouble(exceptions);
		if (number == null) {
			return null;
		}
		// Infinities and NaN pass (NaN fails the comparison). A finite value past Float.MAX_VALUE,
		// such as 1e39, is rejected instead of becoming infinity, while a tiny one such as 1e-50
		// becomes 0.0f.
		if (!number.isInfinite() && Math.abs(number) > Float.MAX_VALUE) {
			throw unsupported(exceptions);
		}
		return number.floatValue();
	}

	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (value instanceof Float || value instanceof Double) {
			// The shortest decimal that reads back as the same float or double.
			double number = ((Number) value).doubleValue();
			if (Double.isNaN(number) || Double.isInfinite(number)) {
				throw unsupported(exceptions);
			}
			// 0.1f widened to double prints as 0.10000000149011612, while Float.toString gives
			// "0.1".
			return new BigDecimal(value instanceof Float ? Float.toString((Float) value) : Double.toString(number));
		}
		return decimal(exceptions);
	}

	/** The value rounded half up to scale. */
	public BigDecimal getBigDecimal(int scale, BaseExceptions exceptions) throws SQLException {
		BigDecimal number = getBigDecimal(exceptions);
		// HALF_UP: 2.345 at scale 2 gives 2.35 and -2.345 gives -2.35; a larger scale pads with
		// zeros.
		return number == null ? null : number.setScale(scale, RoundingMode.HALF_UP);
	}

	public Boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Float || value instanceof Double) {
			// NaN is not equal to 0, so a NaN value gives true.
			return ((Number) value).doubleValue() != 0;
		}
		if (value instanceof Number) {
			// Any nonzero value is true, fractions included: BigDecimal 0.5 gives true.
			return decimal(exceptions).signum() != 0;
		}
		String text = text(-1, exceptions);
		if (text != null) {
			text = text.trim();
			// After trimming, only the exact digits 1 and 0 count; "01" or "1.0" is rejected.
			if (text.equalsIgnoreCase("true") || text.equals("1")) {
				return Boolean.TRUE;
			}
			if (text.equalsIgnoreCase("false") || text.equals("0")) {
				return Boolean.FALSE;
			}
		}
		throw unsupported(exceptions);
	}

	// Text and binary

	/** The value as text, at most maxLength chars when maxLength > 0; Boolean gives "true" or "false". */
	public String getString(int maxLength, BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "true" : "false";
		}
		String text = text(maxLength, exceptions);
		if (text != null) {
			return text;
		}
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponents: BigDecimal 1E+3 gives "1000".
			text = ((BigDecimal) value).toPlainString();
		} else if (value instanceof BaseTimestamp || value instanceof Number || value instanceof java.util.Date) {
			// java.util.Date covers java.sql.Date, Time and Timestamp, each in its own toString
			// format.
			text = value.toString();
		} else {
			// Two hex chars per byte, so (maxLength + 1) / 2 bytes are enough: maxLength 5 reads 3
			// bytes, 6 chars, cut to 5.
			byte[] bytes = binary(maxLength > 0 ? (maxLength + 1) / 2 : -1, exceptions);
			// Classes with neither text nor bytes give their toString().
			text = bytes != null ? toHex(bytes) : value.toString();
		}
		return cut(text, maxLength);
	}

	/** The bytes of a binary value, or of text read as hex; at most maxLength bytes when maxLength > 0. */
	public byte[] getBytes(int maxLength, BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		byte[] bytes = binary(maxLength, exceptions);
		if (bytes != null) {
			return bytes;
		}
		String text = text(-1, exceptions);
		if (text == null) {
			throw unsupported(exceptions);
		}
		// The whole text is decoded before the cut, so a bad digit past maxLength still fails.
		return cut(fromHex(text, exceptions), maxLength);
	}

	/** The bytes as getBytes gives them, for the driver's binary parameters. */
	public byte[] getBytesNoConvert() throws SQLException {
		if (value instanceof byte[]) {
			// The stored array itself; changes to it show in this value.
			return (byte[]) value;
		}
		return getBytes(-1, exceptions());
	}

	public InputStream getBinaryStream(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof InputStream) {
			BaseInputStreamWrapper wrapper = value instanceof BaseInputStreamWrapper ? (BaseInputStreamWrapper) value : new BaseInputStreamWrapper((InputStream) value, -1);
			if (maxLength > 0 && wrapper.length() > maxLength) {
				return new BaseInputStreamWrapper(wrapper, maxLength);
			}
			return wrapper;
		}
		if (value instanceof BaseImplBlob) {
			BaseBlob blob = new BaseBlob((BaseImplBlob) value, exceptions);
			long length = limit(blob.length(), maxLength);
			return new BaseInputStreamWrapper(blob.getBinaryStream(1, length), length);
		}
		if (value instanceof Blob) {
			Blob blob = (Blob) value;
			long length = limit(blob.length(), maxLength);
			return new BaseInputStreamWrapper(blob.getBinaryStream(), length);
		}
		// Other values go through getBytes, so text must be hex and other classes fail.
		byte[] bytes = getBytes(maxLength, exceptions);
		return new BaseInputStreamWrapper(new ByteArrayInputStream(bytes), bytes.length);
	}

	public Reader getCharacterStreamReader(int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Reader) {
			BaseCharacterStreamWrapper wrapper = value instanceof BaseCharacterStreamWrapper ? (BaseCharacterStreamWrapper) value : new BaseCharacterStreamWrapper((Reader) value, -1);
			if (maxLength > 0 && wrapper.length() > maxLength) {
				return new BaseCharacterStreamWrapper(wrapper, maxLength);
			}
			return wrapper;
		}
		if (value instanceof BaseImplClob) {
			BaseClob clob = new BaseClob((BaseImplClob) value, exceptions);
			long length = limit(clob.length(), maxLength);
			return new BaseCharacterStreamWrapper(clob.getCharacterStream(1, length), length);
		}
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			long length = limit(clob.length(), maxLength);
			return new BaseCharacterStreamWrapper(clob.getCharacterStream(), length);
		}
		String text = getString(maxLength, exceptions);
		// Everything else goes through getString, so numbers, dates and binary (as hex) become
		// text first.
		return new BaseCharacterStreamWrapper(new StringReader(text), text.length());
	}

	public Blob getBlob(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof BaseImplBlob) {
			return new BaseBlob((BaseImplBlob) value, exceptions);
		}
		if (value instanceof Blob) {
			return (Blob) value;
		}
		throw unsupported(exceptions);
	}

	public Clob getClob(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof BaseImplClob) {
			return new BaseClob((BaseImplClob) value, exceptions);
		}
		if (value instanceof Clob) {
			return (Clob) value;
		}
		throw unsupported(exceptions);
	}

	/** The value in its natural Java class: BaseTimestamp as Timestamp, driver LOBs as BaseBlob/BaseClob. */
	public Object getObject(BaseExceptions exceptions) throws SQLException {
		if (value instanceof BaseTimestamp) {
			return ((BaseTimestamp) value).toTimestamp();
		}
		if (value instanceof BaseImplBlob) {
			return new BaseBlob((BaseImplBlob) value, exceptions);
		}
		if (value instanceof BaseImplClob) {
			return new BaseClob((BaseImplClob) value, exceptions);
		}
		return value;
	}

	// Dates and times

	static final Pattern TIMESTAMP = Pattern.compile("([0-9]{1,4})-([0-9]{1,2})-([0-9]{1,2})(?:[ T]([0-9]{1,2}):([0-9]{1,2})(?::([0-9]{1,2})(?:\\.([0-9]{0,9}))?)?)?");
	static final Pattern TIME = Pattern.compile("([0-9]{1,2}):([0-9]{1,2})(?::([0-9]{1,2})(?:\\.([0-9]{0,9}))?)?");

	static int group(Matcher matcher, int group) {
		String digits = matcher.group(group);
		// An absent group, or the empty fraction after a trailing ".", gives 0.
		return digits == null || digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	static int nanos(String fraction) {
		if (fraction == null || fraction.isEmpty()) {
			return 0;
		}
		// Right-padded to nine digits: ".5" gives 500000000 nanos and ".123" gives 123000000; the
		// patterns match at most nine.
		return Integer.parseInt((fraction + "000000000").substring(0, 9));
	}

	/** Parses yyyy-mm-dd[ hh:mm[:ss[.f]]] or hh:mm[:ss[.f]] (on 1970-01-01); null when it is neither. */
	static BaseTimestamp parse(String text) {
		text = text.trim();
		int year = 1970, month = 1, day = 1, hours, minutes, seconds, nanos;
		// Minutes are required once hours are given; date and time may be split by a space or "T".
		Matcher matcher = TIMESTAMP.matcher(text);
		if (matcher.matches()) {
			year = group(matcher, 1);
			month = group(matcher, 2);
			day = group(matcher, 3);
			hours = group(matcher, 4);
			minutes = group(matcher, 5);
			seconds = group(matcher, 6);
			nanos = nanos(matcher.group(7));
		} else {
			// A bare time keeps the initial year, month and day.
			matcher = TIME.matcher(text);
			if (!matcher.matches()) {
				return null;
			}
			hours = group(matcher, 1);
			minutes = group(matcher, 2);
			seconds = group(matcher, 3);
			nanos = nanos(matcher.group(4));
		}
		// Month is range-checked before YearMonth.of, which would throw for it; the day is checked
		// against the month's real length, leap years included. Year 0 and second 60 are rejected;
		// no field can be negative, since the patterns take digits only.
		if (year < 1 || month < 1 || month > 12 || day < 1 || day > YearMonth.of(year, month).lengthOfMonth() || hours > 23 || minutes > 59 || seconds > 59) {
			return null;
		}
		// The month goes in zero-based, as fields() passes Calendar.MONTH.
		return new BaseTimestamp(year, month - 1, day, hours, minutes, seconds, nanos, null);
	}

	/** The fields of millis in the default zone as a timestamp. */
	static BaseTimestamp fields(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// java.sql.Date and Time carry milliseconds only, so the nanos are the milliseconds times
		// 1000000.
		return new BaseTimestamp(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY),
			calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND) * 1000000, null);
	}

	static long millis(int year, int month, int day, int hours, int minutes, int seconds, int millis) {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes what set() does not touch, milliseconds included; otherwise the current
		// time's fields would remain.
		calendar.clear();
		calendar.set(year, month, day, hours, minutes, seconds);
		calendar.set(Calendar.MILLISECOND, millis);
		return calendar.getTimeInMillis();
	}

	/** The fields of a date, time, timestamp or text value; null for other values. */
	BaseTimestamp temporal(BaseExceptions exceptions) throws SQLException {
		if (value instanceof BaseTimestamp) {
			return (BaseTimestamp) value;
		}
		if (value instanceof Date || value instanceof Time) {
			// A Date or Time gives its fields in the default zone.
			return fields(((java.util.Date) value).getTime());
		}
		String text = text(-1, exceptions);
		if (text == null) {
			return null;
		}
		BaseTimestamp timestamp = parse(text);
		if (timestamp == null) {
			throw unsupported(exceptions);
		}
		return timestamp;
	}

	public Date getDate(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Time) {
			// A Time has no date to give.
			throw unsupported(exceptions);
		}
		BaseTimestamp timestamp = temporal(exceptions);
		if (timestamp == null) {
			throw unsupported(exceptions);
		}
		// Midnight, in the default zone, of the timestamp's date.
		return new Date(millis(timestamp.getYear(), timestamp.getMonth(), timestamp.getDate(), 0, 0, 0, 0));
	}

	/** The time of day, always on 1970-01-01. */
	public Time getTime(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			// A Date has no time of day to give.
			throw unsupported(exceptions);
		}
		BaseTimestamp timestamp = temporal(exceptions);
		if (timestamp == null) {
			throw unsupported(exceptions);
		}
		// The nanos are cut to milliseconds: 123456789 gives 123.
		return new Time(millis(1970, 0, 1, timestamp.getHours(), timestamp.getMinutes(), timestamp.getSeconds(), timestamp.getNanos() / 1000000));
	}

	public BaseTimestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
		if (value == null) {
			return null;
		}
		BaseTimestamp timestamp = temporal(exceptions);
		if (timestamp == null) {
			throw unsupported(exceptions);
		}
		if (value instanceof Time) {
			// A Time's date part is dropped, so the timestamp falls on the epoch day.
			return new BaseTimestamp(1970, 0, 1, timestamp.getHours(), timestamp.getMinutes(), timestamp.getSeconds(), timestamp.getNanos(), null);
		}
		return timestamp;
	}

	/** getTimestamp as a java.sql.Timestamp with the same fields in the default zone. */
	public Timestamp getJavaTimestamp(BaseExceptions exceptions) throws SQLException {
		BaseTimestamp timestamp = getTimestamp(exceptions);
		return timestamp == null ? null : timestamp.toTimestamp();
	}
}
