/*
 * Presents the rows of one driver result as a java.sql.ResultSet. Every getter goes through data,
 * which checks the index and the position. It then reads the value either in place from the driver
 * or from rowData, which load decodes from the temporary file. All moves of a scrollable result go
 * through readTo and readRow, which pull rows from the driver strictly in order and extend
 * offsets. The label getters resolve their index through findColumn first. The static conversions
 * turn BaseData into Java values and are shared with callable statements. release frees the driver
 * cursor and the file, while close also honours the statement's closeOnCompletion.
 */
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
		TAG_DOUBLE = 7, TAG_DECIMAL = 8, TAG_STRING = 10, TAG_DATE = 11, TAG_TIME = 12,
		TAG_TIMESTAMP = 13, TAG_BYTES = 15, TAG_BLOB = 19, TAG_CLOB = 20;

	BaseStatement statement;
	BaseImplResultSet implResultSet;
	BaseConnection connection;
	BaseExceptions exceptions;
	BaseWarnings warnings;
	/** The described columns; null when the driver describes none (calls). */
	BaseColumns columns;
	/**
	 * data rejects indexes above this count unless it is -1. readRow and load store and decode
	 * exactly this many columns per row, so with 0 a stored row holds no bytes.
	 */
	int columnCount;
	/**
	 * Built by the first getMetaData call and then reused.
	 */
	BaseResultSetMetaData metaData;
	/**
	 * Lower-cased column names and labels mapped to 1-based indexes; built by the first findColumn
	 * call.
	 */
	HashMap<String, Integer> labels;
	/**
	 * All six are copied from the statement in the constructor, so later changes on the statement
	 * do not reach this result set. maxRows bounds next and readRow, and maxFieldSize feeds
	 * maxLen.
	 */
	int type, concurrency, fetchSize, fetchDirection, maxRows, maxFieldSize;
	/**
	 * data sets wasNull on each successful call, so wasNull() answers for the most recent getter.
	 */
	boolean closed, wasNull;
	/** The current row, 1-based; 0 before the first row. Scrolling: rowsRead + 1 after the last. */
	int row;
	/** Forward only: next() has returned false. */
	boolean afterLast;

	// Scroll-insensitive: rows 1..rowsRead are in file, row n from offsets[n - 1] to offsets[n].
	File tempFile;
	RandomAccessFile file;
	/**
	 * offsets[0] stays 0 because row 1 starts at the start of the file. The array grows by
	 * doubling in readRow, starting at 64 entries, and holds rowsRead + 1 used entries.
	 */
	long[] offsets = new long[64];
	/**
	 * The number of rows already in the file; also the highest position a scrollable cursor can
	 * stand on.
	 */
	int rowsRead;
	/**
	 * Set once the driver has no next row or maxRows is reached. After that, readRow never calls
	 * the driver again.
	 */
	boolean allRead;
	/**
	 * The row whose values rowData holds; 0 when none is held, including while a load is in
	 * progress.
	 */
	int loadedRow;
	/**
	 * One BaseData per column, created on the first load and refilled for each row. A BaseData
	 * obtained earlier changes when the cursor moves to another row.
	 */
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
			// The columns are described before any row is fetched. If the description fails, the
			// driver result set is closed before the exception is rethrown; a failure of that
			// close is ignored.
			columns = statement.implStatement.describeColumns(null);
		} catch (SQLException e) {
			try {
				implResultSet.close();
			} catch (SQLException ignored) {
			}
			throw e;
		}
		// Without a description a forward-only result set reads columns unchecked; a scrollable one
		// has nothing to store.
		columnCount = columns != null ? columns.count() : type == TYPE_FORWARD_ONLY ? -1 : 0;
	}

	void checkClosed() throws SQLException {
		if (closed) {
			throw exceptions.getException(BaseLocalMessages.RESULTSET_CLOSED);
		}
	}

	/**
	 * Every move except next goes through this method, so on a forward-only result set they fail
	 * with FORWARD_ONLY before touching the driver.
	 */
	void checkScroll() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) {
			throw exceptions.getException(BaseLocalMessages.FORWARD_ONLY);
		}
	}

	SQLException tempFileError(IOException e) {
		// String.valueOf turns a null exception message into the text "null" instead of failing.
		return exceptions.getException(BaseLocalMessages.TEMP_FILE_ERROR, new String[] {String.valueOf(e.getMessage())});
	}

	/** Closes the result set without closeOnCompletion; used by the statement. */
	void release() throws SQLException {
		if (closed) {
			return;
		}
		// closed is set before the driver is called, so a second call returns at once even when
		// implResultSet.close throws. The finally block still closes and deletes the temporary
		// file in that case. The driver close is skipped when the connection is already closed.
		closed = true;
		try {
			if (!connection.isClosed()) {
				implResultSet.close();
			}
		} finally {
			rowData = null;
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
				file = null;
			}
			if (tempFile != null) {
				tempFile.delete();
			}
			tempFile = null;
		}
	}

	public void close() throws SQLException {
		if (closed) {
			return;
		}
		// release runs first and sets closed, so if the statement's close leads back to this
		// result set, that call returns at once.
		release();
		if (statement.closeOnCompletion && !statement.closed) {
			statement.close();
		}
	}

	public boolean isClosed() {
		return closed;
	}

	// Columns

	int columnType(int columnIndex) {
		// Without described columns every column reads as OTHER. maxLen then gives -1 and
		// getObject takes the default conversion.
		return columns == null ? Types.OTHER : columns.get(columnIndex).type;
	}

	/** maxFieldSize for character and binary columns, otherwise -1 (no limit). */
	int maxLen(int columnIndex) {
		// A maxFieldSize of 0 or less means no limit. With maxFieldSize 10, a VARCHAR column gets
		// 10 while an INTEGER column gets -1.
		if (maxFieldSize <= 0) {
			return -1;
		}
		switch (columnType(columnIndex)) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return maxFieldSize;
		default:
			return -1;
		}
	}

	/** The data of column columnIndex of the current row; sets wasNull. */
	BaseData data(int columnIndex) throws SQLException {
		checkClosed();
		// With columnCount -1 only the lower bound is enforced, so any positive index reaches the
		// driver.
		if (columnIndex < 1 || columnCount >= 0 && columnIndex > columnCount) {
			throw exceptions.getException(BaseLocalMessages.INVALID_COLUMN_INDEX, new String[] {Integer.toString(columnIndex)});
		}
		BaseData data;
		if (type == TYPE_FORWARD_ONLY) {
			// row is 0 before the first next, and afterLast is set once next has returned false;
			// both leave no row to read.
			if (row == 0 || afterLast) {
				throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
			}
			// OpenEdgeImplResultSet.getData does not read the type qualifier.
			data = implResultSet.getData(columnIndex, 0);
		} else {
			// On a scrollable result, both before-first (0) and after-last (rowsRead + 1) fall
			// outside 1..rowsRead.
			if (row < 1 || row > rowsRead) {
				throw exceptions.getException(BaseLocalMessages.NO_CURRENT_ROW);
			}
			// load decodes from the file only when the cursor stands on a row other than the one
			// already held, so several getters on one row read the file once.
			load();
			data = rowData[columnIndex - 1];
		}
		// A missing data object counts as SQL NULL, like a BaseData that reports isNull.
		wasNull = data == null || data.isNull();
		return data;
	}

	public int findColumn(String columnLabel) throws SQLException {
		checkClosed();
		// Both passes run from the last column to the first, so later puts overwrite earlier ones.
		// Within a pass the lowest index wins, and pass 1 labels overwrite pass 0 names. Suppose
		// column 1 has name a and label x, and column 2 has name x. Then x maps to 1 and a maps to
		// 1.
		if (labels == null) {
			// First column wins; a label wins over a name.
			labels = new HashMap<String, Integer>();
			for (int pass = 0; pass < 2; pass++) {
				// With no described columns, columnCount is -1 or 0. The loop then never runs, the
				// map stays empty and every label gives COLUMN_NOT_FOUND.
				for (int index = columnCount; index >= 1; index--) {
					BaseColumn column = columns.get(index);
					String name = pass == 0 ? column.name : column.label;
					if (name != null) {
						labels.put(name.toLowerCase(Locale.ROOT), index);
					}
				}
			}
		}
		// The lookup ignores case through Locale.ROOT lower-casing. A null label matches nothing
		// and is reported with the argument "null".
		Integer columnIndex = columnLabel == null ? null : labels.get(columnLabel.toLowerCase(Locale.ROOT));
		if (columnIndex == null) {
			throw exceptions.getException(BaseLocalMessages.COLUMN_NOT_FOUND, new String[] {String.valueOf(columnLabel)});
		}
		return columnIndex;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkClosed();
		if (metaData == null) {
			// When the driver describes no columns, an empty BaseColumns gives metadata with no
			// columns rather than null.
			metaData = new BaseResultSetMetaData(columns != null ? columns : new BaseColumns(), exceptions);
		}
		return metaData;
	}

	// Moving

	public boolean next() throws SQLException {
		checkClosed();
		if (type != TYPE_FORWARD_ONLY) {
			// Inside the file the cursor just moves. From the last stored row, one more row is
			// requested from the driver. With rowsRead 3 and row 3, a successful readRow makes the
			// row 4; a failed one leaves the cursor after last at 4.
			if (row < rowsRead || row == rowsRead && readRow()) {
				row++;
				return true;
			}
			row = rowsRead + 1;
			return false;
		}
		if (afterLast) {
			return false;
		}
		// maxRows is checked before the driver is asked. With maxRows 5, the sixth next returns
		// false without a fetch. fetchAtPosition asks for the row after the current one.
		if (maxRows > 0 && row >= maxRows || !implResultSet.fetchAtPosition(row + 1)) {
			afterLast = true;
			return false;
		}
		row++;
		return true;
	}

	public boolean absolute(int row) throws SQLException {
		checkScroll();
		// A negative row counts from the end, so every row is read first. With 10 rows, -1 gives
		// 10, -3 gives 8, and -10 gives 1. -11 and anything lower give 0, that is before first.
		if (row < 0) {
			while (readRow()) {
			}
			row = Math.max(rowsRead + 1 + row, 0);
		}
		if (row == 0) {
			this.row = 0;
			return false;
		}
		// A row beyond the last readable row leaves the cursor after last and returns false. For
		// example, absolute(15) on 10 rows sets row 11.
		if (readTo(row)) {
			this.row = row;
			return true;
		}
		this.row = rowsRead + 1;
		return false;
	}

	public boolean relative(int rows) throws SQLException {
		checkScroll();
		// The sum is computed in long so row + rows cannot wrap. A target of 0 or less puts the
		// cursor before first, for example row 2 with rows -5. Targets above Integer.MAX_VALUE are
		// clamped before absolute runs.
		long target = (long) row + rows;
		if (target <= 0) {
			row = 0;
			return false;
		}
		return absolute((int) Math.min(target, Integer.MAX_VALUE));
	}

	public boolean previous() throws SQLException {
		// From after last (rowsRead + 1) this lands on the last row. From row 1 or before first it
		// lands before first and returns false.
		return relative(-1);
	}

	public boolean first() throws SQLException {
		return absolute(1);
	}

	public boolean last() throws SQLException {
		// absolute(-1) reads all rows. On an empty result it gives row 0 and false.
		return absolute(-1);
	}

	public void beforeFirst() throws SQLException {
		checkScroll();
		// No rows are read from the driver; the cursor only returns to position 0.
		row = 0;
	}

	public void afterLast() throws SQLException {
		checkScroll();
		// All remaining rows are read first, so that rowsRead + 1 really is one past the last row.
		while (readRow()) {
		}
		row = rowsRead + 1;
	}

	public int getRow() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) {
			// Forward only reports 0 after the end. On a scrollable result, both before first and
			// after last report 0.
			return afterLast ? 0 : row;
		}
		return row <= rowsRead ? row : 0;
	}

	/** Forward only cannot look ahead: true before next() was called, even when there is no row. */
	public boolean isBeforeFirst() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) {
			return row == 0 && !afterLast;
		}
		// This may fetch row 1 from the driver to learn whether any row exists; an empty result is
		// never before first.
		return row == 0 && readTo(1);
	}

	public boolean isAfterLast() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) {
			// next leaves row at the last row number when it returns false, so a result that never
			// had a row reports false here.
			return afterLast && row > 0;
		}
		return row > rowsRead && rowsRead > 0;
	}

	public boolean isFirst() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) {
			return row == 1 && !afterLast;
		}
		return row == 1 && rowsRead >= 1;
	}

	public boolean isLast() throws SQLException {
		checkClosed();
		if (type == TYPE_FORWARD_ONLY) {
			throw new SQLFeatureNotSupportedException();
		}
		// This may fetch one row past the current one from the driver, because the last row is
		// known only once the next fetch fails.
		return row >= 1 && row <= rowsRead && !readTo(row + 1);
	}

	// Temporary file of a scroll-insensitive result set

	/** Reads rows until row rowNumber is in the file or the driver has no more; true when it exists. */
	boolean readTo(int rowNumber) throws SQLException {
		// For example, readTo(5) with 2 rows stored fetches rows 3, 4 and 5. It stops early and
		// returns false if the driver runs out.
		while (rowsRead < rowNumber && readRow()) {
		}
		return rowsRead >= rowNumber;
	}

	/** Appends the driver's next row to the file; false at the end of the rows (or at maxRows). */
	boolean readRow() throws SQLException {
		if (allRead) {
			return false;
		}
		// As in next, the maxRows test comes before the fetch, so the driver is never asked for
		// row maxRows + 1.
		if (maxRows > 0 && rowsRead >= maxRows || !implResultSet.fetchAtPosition(rowsRead + 1)) {
			allRead = true;
			return false;
		}
		try {
			// The file is created by the first row that arrives, so an empty result creates no
			// file.
			if (file == null) {
				tempFile = File.createTempFile("ellefen", ".tmp");
				file = new RandomAccessFile(tempFile, "rw");
			}
			// load and the LOB reads move the file pointer, so each append seeks back to the end
			// of the last stored row.
			file.seek(offsets[rowsRead]);
			// Plain columns collect in memory and are written in one block. The buffer is flushed
			// before a LOB column because LOB locators go straight to the file, and this keeps the
			// bytes in column order.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
				BaseData data = implResultSet.getData(columnIndex, 0);
				int code = data.getType();
				Object value = data.isNull() ? null : data.getObject();
				if (value instanceof BaseImplBlob || value instanceof BaseImplClob) {
					out.writeByte(code);
					out.writeByte(value instanceof BaseImplBlob ? TAG_BLOB : TAG_CLOB);
					out.flush();
					file.write(bytes.toByteArray());
					bytes.reset();
					// A zero placeholder keeps the position of the length field. If writeBlob
					// writes 12 bytes after the int at position p, end is p + 16 and the field is
					// patched to 16 - 4 = 12.
					long lengthPosition = file.getFilePointer();
					file.writeInt(0);
					if (value instanceof BaseImplBlob) {
						implResultSet.writeBlob(file, (BaseImplBlob) value);
					} else {
						implResultSet.writeClob(file, (BaseImplClob) value);
					}
					long end = file.getFilePointer();
					file.seek(lengthPosition);
					file.writeInt((int) (end - lengthPosition - 4));
					// The pointer goes back to the end so the next columns append after the
					// locator.
					file.seek(end);
				} else {
					write(out, data, code, value);
				}
			}
			out.flush();
			file.write(bytes.toByteArray());
			// Storing row n needs offsets[n]. With 63 rows stored and 64 entries, the 64th row
			// needs index 64, so the array doubles to 128 first.
			if (rowsRead + 1 == offsets.length) {
				offsets = Arrays.copyOf(offsets, offsets.length * 2);
			}
			// The pre-increment records the end of the new row as offsets[rowsRead], which is
			// where the next row starts.
			offsets[++rowsRead] = file.getFilePointer();
		} catch (IOException e) {
			throw tempFileError(e);
		}
		return true;
	}

	/** Writes code, tag and value; objects of other classes are stored as text. */
	void write(DataOutputStream out, BaseData data, int code, Object value) throws IOException, SQLException {
		// The code is always written before the tag, even for null, so load can restore the
		// column's type code for a null value.
		out.writeByte(code);
		if (value == null) {
			out.writeByte(TAG_NULL);
		} else if (value instanceof Byte) {
			out.writeByte(TAG_BYTE);
			out.writeByte((Byte) value);
		} else if (value instanceof Short) {
			out.writeByte(TAG_SHORT);
			out.writeShort((Short) value);
		} else if (value instanceof Integer) {
			out.writeByte(TAG_INT);
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeByte(TAG_LONG);
			out.writeLong((Long) value);
		} else if (value instanceof Float) {
			out.writeByte(TAG_FLOAT);
			out.writeFloat((Float) value);
		} else if (value instanceof Double) {
			out.writeByte(TAG_DOUBLE);
			out.writeDouble((Double) value);
		} else if (value instanceof BigDecimal) {
			BigDecimal decimal = (BigDecimal) value;
			// The decimal is stored as its scale plus the two's-complement bytes of its unscaled
			// value. For 12.34 that is scale 2 and unscaled 1234, which gives the bytes 0x04 0xD2.
			out.writeByte(TAG_DECIMAL);
			out.writeInt(decimal.scale());
			writeBytes(out, decimal.unscaledValue().toByteArray());
		} else if (value instanceof Date) {
			out.writeByte(TAG_DATE);
			// Date and Time values are stored as epoch milliseconds and rebuilt from them by load.
			out.writeLong(((Date) value).getTime());
		} else if (value instanceof Time) {
			out.writeByte(TAG_TIME);
			out.writeLong(((Time) value).getTime());
		} else if (value instanceof BaseTimestamp) {
			BaseTimestamp timestamp = (BaseTimestamp) value;
			out.writeByte(TAG_TIMESTAMP);
			// The seven fields are written in the order load passes them to the BaseTimestamp
			// constructor. The calendar is not stored and comes back as null.
			out.writeInt(timestamp.getYear());
			out.writeInt(timestamp.getMonth());
			out.writeInt(timestamp.getDate());
			out.writeInt(timestamp.getHours());
			out.writeInt(timestamp.getMinutes());
			out.writeInt(timestamp.getSeconds());
			out.writeInt(timestamp.getNanos());
		} else if (value instanceof byte[]) {
			out.writeByte(TAG_BYTES);
			writeBytes(out, (byte[]) value);
		} else {
			// Any class not tested above, such as Boolean or a Timestamp that is not a
			// BaseTimestamp, is stored as UTF-8 text from getString(-1). It comes back as a String
			// under the original code.
			out.writeByte(TAG_STRING);
			writeBytes(out, (value instanceof String ? (String) value : data.getString(-1, exceptions)).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
		// Each byte array is prefixed by its length as a 4-byte int.
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		// readFully throws EOFException when fewer bytes remain than the length prefix announces.
		in.readFully(bytes);
		return bytes;
	}

	/** Reads the current row from the file into rowData. */
	void load() throws SQLException {
		if (loadedRow == row) {
			return;
		}
		try {
			// Row n spans offsets[n - 1] up to offsets[n]; for example, row 1 starts at 0. The
			// whole row is read into memory before decoding.
			long start = offsets[row - 1];
			byte[] bytes = new byte[(int) (offsets[row] - start)];
			file.seek(start);
			file.readFully(bytes);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			if (rowData == null) {
				rowData = new BaseData[columnCount];
				for (int i = 0; i < columnCount; i++) {
					rowData[i] = new BaseData(connection);
				}
			}
			// Cleared before decoding, so a failure part way through leaves rowData partly
			// overwritten but not marked as loaded. The next load then decodes the row again.
			loadedRow = 0;
			for (int i = 0; i < columnCount; i++) {
				int code = in.readByte();
				int tag = in.readByte();
				Object value;
				switch (tag) {
				case TAG_BYTE:
					value = in.readByte();
					break;
				case TAG_SHORT:
					value = in.readShort();
					break;
				case TAG_INT:
					value = in.readInt();
					break;
				case TAG_LONG:
					value = in.readLong();
					break;
				case TAG_FLOAT:
					value = in.readFloat();
					break;
				case TAG_DOUBLE:
					value = in.readDouble();
					break;
				case TAG_DECIMAL: {
					int scale = in.readInt();
					value = new BigDecimal(new BigInteger(readBytes(in)), scale);
					break;
				}
				case TAG_STRING:
					value = new String(readBytes(in), StandardCharsets.UTF_8);
					break;
				case TAG_DATE:
					value = new Date(in.readLong());
					break;
				case TAG_TIME:
					value = new Time(in.readLong());
					break;
				case TAG_TIMESTAMP:
					value = new BaseTimestamp(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), null);
					break;
				case TAG_BYTES:
					value = readBytes(in);
					break;
				case TAG_BLOB:
				case TAG_CLOB: {
					int length = in.readInt();
					// The locator sits in the file at the row start plus the bytes decoded so far.
					// For a row at 100 with 40 bytes, of which 30 are still available, that
					// position is 110. skipBytes then moves the in-memory stream past the locator,
					// whatever readBlob consumed from the file.
					file.seek(start + bytes.length - in.available());
					value = tag == TAG_BLOB ? (Object) implResultSet.readBlob(file) : implResultSet.readClob(file);
					in.skipBytes(length);
					break;
				}
				default:
					// TAG_NULL, like any tag without a case, gives a null value.
					value = null;
				}
				// setData receives the stored code with the value, so a null column keeps the code
				// it had when it was read.
				rowData[i].setData(code, value);
			}
			loadedRow = row;
		} catch (IOException e) {
			throw tempFileError(e);
		}
	}

	// Conversions shared with BaseCallableStatement (data is not SQL NULL)

	static boolean toBoolean(BaseData data, BaseExceptions exceptions) throws SQLException {
		// These helpers give false or 0 when the BaseData getter returns null, so that callers
		// returning primitives never unbox a null.
		Boolean value = data.getBoolean(exceptions);
		return value != null && value;
	}

	static byte toByte(BaseData data, BaseExceptions exceptions) throws SQLException {
		Byte value = data.getByte(exceptions);
		return value == null ? 0 : value;
	}

	static short toShort(BaseData data, BaseExceptions exceptions) throws SQLException {
		Short value = data.getShort(exceptions);
		return value == null ? 0 : value;
	}

	static int toInt(BaseData data, BaseExceptions exceptions) throws SQLException {
		Integer value = data.getInteger(exceptions);
		return value == null ? 0 : value;
	}

	static long toLong(BaseData data, BaseExceptions exceptions) throws SQLException {
		Long value = data.getLong(exceptions);
		return value == null ? 0 : value;
	}

	static float toFloat(BaseData data, BaseExceptions exceptions) throws SQLException {
		Float value = data.getFloat(exceptions);
		return value == null ? 0 : value;
	}

	static double toDouble(BaseData data, BaseExceptions exceptions) throws SQLException {
		Double value = data.getDouble(exceptions);
		return value == null ? 0 : value;
	}

	/** The millis of the date and time fields millis has in from's zone, read in to's zone. */
	static long moveFields(long millis, Calendar from, Calendar to) {
		// Both calendars are cloned, so the callers' calendars keep their zone and time. Take a
		// from-zone of UTC and a to-zone of UTC+1: a value reading 10:00 in UTC becomes the
		// instant reading 10:00 in UTC+1, which is one hour earlier. ERA is copied so that years
		// before the common era keep their sign.
		Calendar source = (Calendar) from.clone();
		source.setTimeInMillis(millis);
		Calendar target = (Calendar) to.clone();
		target.clear();
		target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DATE), source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
		target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
		target.set(Calendar.ERA, source.get(Calendar.ERA));
		return target.getTimeInMillis();
	}

	static Date toDate(BaseData data, Calendar cal, BaseExceptions exceptions) throws SQLException {
		Date date = data.getDate(exceptions);
		// The shift runs the opposite way to setDate with a calendar: the fields of the default
		// zone are reread in cal's zone.
		return date == null || cal == null ? date : new Date(moveFields(date.getTime(), Calendar.getInstance(), cal));
	}

	static Time toTime(BaseData data, Calendar cal, BaseExceptions exceptions) throws SQLException {
		Time time = data.getTime(exceptions);
		return time == null || cal == null ? time : new Time(moveFields(time.getTime(), Calendar.getInstance(), cal));
	}

	static Timestamp toTimestamp(BaseData data, Calendar cal, BaseExceptions exceptions) throws SQLException {
		Timestamp timestamp = data.getJavaTimestamp(exceptions);
		if (timestamp == null || cal == null) {
			return timestamp;
		}
		// moveFields works at millisecond precision, so the original nanosecond field is set back
		// on the moved value.
		Timestamp moved = new Timestamp(moveFields(timestamp.getTime(), Calendar.getInstance(), cal));
		moved.setNanos(timestamp.getNanos());
		return moved;
	}

	/** The natural class of sqlType: BIT and BOOLEAN Boolean, TINYINT and SMALLINT Integer. */
	static Object toObject(BaseData data, int sqlType, BaseExceptions exceptions) throws SQLException {
		// BIT and BOOLEAN become Boolean, and TINYINT and SMALLINT become Integer. Every other
		// type, including OTHER for undescribed columns, takes the object BaseData gives.
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.valueOf(toBoolean(data, exceptions));
		case Types.TINYINT:
		case Types.SMALLINT:
			return Integer.valueOf(toInt(data, exceptions));
		default:
			return data.getObject(exceptions);
		}
	}

	static <T> T toObject(BaseData data, Class<T> type, int maxLength, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		if (type == null) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {"null"});
		}
		Object value;
		if (type == String.class) {
			value = data.getString(maxLength, exceptions);
		} else if (type == Integer.class) {
			value = toInt(data, exceptions);
		} else if (type == Long.class) {
			value = toLong(data, exceptions);
		} else if (type == Short.class) {
			value = toShort(data, exceptions);
		} else if (type == Byte.class) {
			value = toByte(data, exceptions);
		} else if (type == Boolean.class) {
			value = toBoolean(data, exceptions);
		} else if (type == Float.class) {
			value = toFloat(data, exceptions);
		} else if (type == Double.class) {
			value = toDouble(data, exceptions);
		} else if (type == BigDecimal.class) {
			value = data.getBigDecimal(exceptions);
		} else if (type == Date.class) {
			value = data.getDate(exceptions);
		} else if (type == Time.class) {
			value = data.getTime(exceptions);
		} else if (type == Timestamp.class) {
			value = data.getJavaTimestamp(exceptions);
		} else if (type == LocalDate.class) {
			value = data.getDate(exceptions).toLocalDate();
		} else if (type == LocalTime.class) {
			value = data.getTime(exceptions).toLocalTime();
		} else if (type == LocalDateTime.class) {
			value = data.getJavaTimestamp(exceptions).toLocalDateTime();
		} else if (type == byte[].class) {
			value = data.getBytes(maxLength, exceptions);
		} else if (type == Blob.class) {
			value = data.getBlob(exceptions);
		} else if (type == Clob.class) {
			value = data.getClob(exceptions);
		} else if (type == InputStream.class) {
			value = data.getBinaryStream(maxLength, connection, exceptions);
		} else if (type == Reader.class) {
			value = data.getCharacterStreamReader(maxLength, connection, exceptions);
		} else {
			value = data.getObject(exceptions);
		}
		// Numbers and booleans come back as boxed values, which pass the test. A Character.class
		// request falls to getObject and passes only if that returns a Character; otherwise it
		// gets UNSUPPORTED_CONVERSION. A null value passes unchecked.
		if (value != null && !type.isInstance(value)) {
			throw exceptions.getException(BaseLocalMessages.UNSUPPORTED_CONVERSION);
		}
		return type.cast(value);
	}

	/** The characters of reader as bytes, '?' for those outside US-ASCII. */
	static InputStream ascii(Reader reader) {
		if (reader == null) {
			return null;
		}
		return new InputStream() {
			public int read() throws IOException {
				int character = reader.read();
				// The conversion works per char, so é (233) becomes '?'. A character outside the
				// Basic Multilingual Plane arrives as two surrogate chars and becomes "??".
				return character < 0 ? -1 : character < 128 ? character : '?';
			}

			public void close() throws IOException {
				// Closing the byte stream closes the reader underneath it.
				reader.close();
			}
		};
	}

	// Getters by index

	public boolean wasNull() throws SQLException {
		checkClosed();
		return wasNull;
	}

	public String getString(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		// Every getter calls data before reading wasNull, because data is what sets wasNull for
		// this column.
		return wasNull ? null : data.getString(maxLen(columnIndex), exceptions);
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		// SQL NULL gives false or 0 for the primitive getters, as wasNull is checked before any
		// conversion.
		return !wasNull && toBoolean(data, exceptions);
	}

	public byte getByte(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? 0 : toByte(data, exceptions);
	}

	public short getShort(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? 0 : toShort(data, exceptions);
	}

	public int getInt(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? 0 : toInt(data, exceptions);
	}

	public long getLong(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? 0 : toLong(data, exceptions);
	}

	public float getFloat(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? 0 : toFloat(data, exceptions);
	}

	public double getDouble(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? 0 : toDouble(data, exceptions);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		// The scale form passes the scale to BaseData, and the one-argument form keeps the scale
		// the value has.
		return wasNull ? null : data.getBigDecimal(exceptions);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : data.getBigDecimal(scale, exceptions);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		// Byte arrays, strings and streams are cut to maxLen, which applies only to character and
		// binary columns.
		return wasNull ? null : data.getBytes(maxLen(columnIndex), exceptions);
	}

	public Date getDate(int columnIndex) throws SQLException {
		// The calendar-less forms pass null, so no zone shift is made.
		return getDate(columnIndex, null);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return getTime(columnIndex, null);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return getTimestamp(columnIndex, null);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : toDate(data, cal, exceptions);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : toTime(data, cal, exceptions);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : toTimestamp(data, cal, exceptions);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : data.getBinaryStream(maxLen(columnIndex), connection, exceptions);
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : data.getCharacterStreamReader(maxLen(columnIndex), connection, exceptions);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		// This reads through the character stream and gives '?' for characters outside US-ASCII.
		return ascii(getCharacterStream(columnIndex));
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : data.getBlob(exceptions);
	}

	public Clob getClob(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : data.getClob(exceptions);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		Clob clob = getClob(columnIndex);
		// An NClob is returned only when the driver's Clob already is one. Any other Clob throws
		// SQLFeatureNotSupportedException.
		if (clob == null || clob instanceof NClob) {
			return (NClob) clob;
		}
		throw new SQLFeatureNotSupportedException();
	}

	public Object getObject(int columnIndex) throws SQLException {
		BaseData data = data(columnIndex);
		// The conversion follows the column's described JDBC type, not the class of the stored
		// value.
		return wasNull ? null : toObject(data, columnType(columnIndex), exceptions);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		BaseData data = data(columnIndex);
		return wasNull ? null : toObject(data, type, maxLen(columnIndex), connection, exceptions);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// A null or empty type map is accepted and ignored. Any entry at all makes the call
		// unsupported.
		if (map != null && !map.isEmpty()) {
			throw new SQLFeatureNotSupportedException();
		}
		return getObject(columnIndex);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	// Getters by label

	public String getString(String columnLabel) throws SQLException {
		// Each label getter first resolves the index with findColumn, so an unknown label fails
		// before the row position is checked.
		return getString(findColumn(columnLabel));
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array getArray(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public URL getURL(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	// Properties

	public Statement getStatement() throws SQLException {
		checkClosed();
		return statement;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkClosed();
		// These are the result set's own warnings, created in the constructor and separate from
		// the statement's warnings.
		return warnings.get();
	}

	public void clearWarnings() throws SQLException {
		checkClosed();
		warnings.clear();
	}

	public int getType() throws SQLException {
		checkClosed();
		return type;
	}

	public int getConcurrency() throws SQLException {
		checkClosed();
		return concurrency;
	}

	public int getHoldability() throws SQLException {
		checkClosed();
		// The holdability is always reported as CLOSE_CURSORS_AT_COMMIT, whatever the statement
		// requested.
		return CLOSE_CURSORS_AT_COMMIT;
	}

	public int getFetchDirection() throws SQLException {
		checkClosed();
		return fetchDirection;
	}

	public int getFetchSize() throws SQLException {
		checkClosed();
		return fetchSize;
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setFetchDirection(int direction) throws SQLException {
		checkClosed();
		// Only the three JDBC direction constants are accepted, and a forward-only result set
		// takes only FETCH_FORWARD. The value is stored and reported; the moving code here does
		// not read it.
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(direction)});
		}
		if (direction != FETCH_FORWARD && type == TYPE_FORWARD_ONLY) {
			throw exceptions.getException(BaseLocalMessages.FORWARD_ONLY);
		}
		fetchDirection = direction;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkClosed();
		if (rows < 0) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(rows)});
		}
		fetchSize = rows;
		// A size of 0 is stored and reported but not passed to the driver, which keeps its current
		// size.
		if (rows > 0) {
			implResultSet.setFetchSize(rows);
		}
	}

	// Read only: no change is ever detected, every update throws.

	public boolean rowUpdated() throws SQLException {
		checkClosed();
		return false;
	}

	public boolean rowInserted() throws SQLException {
		checkClosed();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		checkClosed();
		return false;
	}

	public void refreshRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void insertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void deleteRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void cancelRowUpdates() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToInsertRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void moveToCurrentRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNull(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRow() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only interfaces and classes this object itself implements can be unwrapped. Any other
		// class gives INVALID_ARGUMENT with the class name.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) {
		// This is true exactly when unwrap with the same class would succeed.
		return iface.isInstance(this);
	}
}
