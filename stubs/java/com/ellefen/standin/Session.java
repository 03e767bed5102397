// Stand-in for the OpenEdge SQL server, for tests only: written from what the driver's client code
// sends and reads, with all SQL handed to an in-memory HSQLDB engine.
package com.ellefen.standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.hsqldb.jdbc.JDBCConnection;
import org.hsqldb.jdbc.pool.JDBCXAConnection;

/**
 * One accepted socket, served by its own thread: requests are read and answered one at a time.
 * A pre-login request (30, or 34 for SSL) is answered with the port to reconnect to and ends the
 * session; an attach request (32) logs in on the engine, and the rest work on that login.
 * Errors go back as a non-zero header status (the same code as the SQLCA's) and an SQLCA.
 * The engine connection is never in auto-commit: the client sends its commits (11) itself.
 */
final class Session implements Runnable {
	static final String PRODUCT_NAME = "OpenEdge";
	static final int PROTOCOL_VERSION = 16;
	static final int SERVER_AVAILABLE = -30065;
	static final int SSL_MISMATCH = -30068;
	static final int NOT_FOUND = 100;
	/** Code for errors the engine gives no code for. */
	static final int GENERAL_ERROR = -20000;

	/** Requests whose body starts with int64 transaction handle, int64 cursor handle. */
	private static final String CURSOR_ACTIONS = " 0 1 2 3 4 5 6 8 18 20 29 ";
	private static final AtomicLong HANDLES = new AtomicLong(0x5E55100000L);
	private static final Pattern SET_CATALOG = Pattern.compile("(?is)\\s*set\\s+catalog\\s+(.*?)\\s*;?\\s*");
	private static final Pattern SET_ISOLATION = Pattern.compile(
			"(?is)\\s*set\\s+transaction\\s+isolation\\s+level\\s+(read\\s+uncommitted|read\\s+committed|repeatable\\s+read|serializable)\\s*;?\\s*");
	private static final Pattern KEYWORD = Pattern.compile(
			"(?i)\\b(from|join|into|update|table|view|references|select|where|set|on|by|having|values|and|or|as)\\b");

	private final StandInServer server;
	private final Socket socket;
	private InputStream in;
	private OutputStream out;
	private boolean little;

	private JDBCConnection engine;
	private JDBCXAConnection xaConnection;
	private Connection conn;
	private XAResource xa;
	private long transactionHandle;

	private final Map<Long, Cursor> cursors = new HashMap<>();
	private long nextCursor = 1;
	/** Fetched LOB values by handle, for GETDATA. */
	private final Map<String, byte[]> lobs = new HashMap<>();
	private long nextLob = 1;
	private boolean abortMarked;

	Session(StandInServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	public void run() {
		try {
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
			for (Wire.In m; (m = Wire.read(in, little)) != null; )
				if (!serve(m))
					break;
		} catch (IOException e) {
			// the client went away
		} finally {
			close();
		}
	}

	/** Ends the session: closes the socket, the cursors and the engine connection. */
	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (this) {
			for (Cursor c : cursors.values())
				c.closeStatement();
			cursors.clear();
			lobs.clear();
			try {
				if (xaConnection != null)
					xaConnection.close();
				if (engine != null)
					engine.close();
			} catch (SQLException e) {
				// the engine may be shut down already
			}
			xaConnection = null;
			engine = null;
			conn = null;
		}
		server.ended(this);
	}

	/** Answers one request; false ends the session. */
	private synchronized boolean serve(Wire.In m) throws IOException {
		switch (m.action) {
			case 30:
			case 34:
				preLogin(m);
				return false;
			case 32:
				return attach(m);
			case 35:
				// cancel: requests run one at a time, so nothing is running now
				reply(m, 0, new Wire.Out(little));
				return true;
			default:
		}
		String sql = null;
		try {
			if (conn == null)
				throw new SQLException("Not logged in", "08003");
			Cursor c = null;
			if (CURSOR_ACTIONS.indexOf(" " + m.action + " ") >= 0) {
				m.int64(); // transaction handle
				c = cursor(m.int64(), m.action == 6 || m.action == 29 || m.action == 8);
				if (c != null)
					sql = c.sql;
			}
			reply(m, 0, answer(m, c));
		} catch (SQLException e) {
			int code = serverCode(e, sql);
			replyError(m, code, e.getMessage(), e.getSQLState());
		} catch (XAException e) {
			int code = e.errorCode != 0 ? e.errorCode : XAException.XAER_RMERR;
			replyError(m, code, e.getMessage() != null ? e.getMessage() : "XA error " + code, "HY000");
		} catch (RuntimeException | IOException e) {
			replyError(m, GENERAL_ERROR, "Stand-in server: " + e, "HY000");
		}
		return true;
	}

	private Wire.Out answer(Wire.In m, Cursor c) throws SQLException, XAException, IOException {
		Wire.Out o = new Wire.Out(little);
		switch (m.action) {
			case 28: { // set cursor
				m.int64();
				m.skip(4);
				m.msh(); // cursor name
				Cursor n = new Cursor(nextCursor++, m.msh());
				cursors.put(n.id, n);
				return o.int64(n.id);
			}
			case 0: // prepare
				c.closeResults();
				return o.int32(c.prepare(conn));
			case 3: // describe
				describe(o, c.metaData(conn));
				return o;
			case 4: // describe params
				c.describeParams(conn, m.int32());
				describeParams(o, c);
				return o;
			case 1: // execute prepared
				execute(m, o, c);
				return o;
			case 20: // execute direct
				executeDirect(o, c);
				return o;
			case 2: // open cursor
				openCursor(m, c);
				return o;
			case 5: // fetch
				fetch(m, o, c);
				return o;
			case 6: // close cursor
				if (c != null)
					c.closeResults();
				return o;
			case 29: // free cursor
				if (c != null) {
					c.closeStatement();
					dropLobs(c);
					cursors.remove(c.id);
				}
				return o;
			case 11: // commit
				conn.commit();
				abortMarked = false;
				return o;
			case 13: // mark abort: the abort (12) follows
				abortMarked = true;
				return o;
			case 12: // abort
				conn.rollback();
				abortMarked = false;
				return o;
			case 8: // get LOB data
				getLobData(m, o);
				return o;
			case 18: // put LOB data
				putLobData(m, c);
				return o;
			case 22: case 23: case 24: case 25: case 26: case 27:
				xa(m, o);
				return o;
			default:
				throw new SQLException("Action " + m.action + " is not served by the stand-in", "HY000");
		}
	}

	private Cursor cursor(long id, boolean mayBeGone) throws SQLException {
		Cursor c = cursors.get(id);
		if (c == null && !mayBeGone)
			throw new SQLException("Unknown cursor " + id, "24000");
		return c;
	}

	// ---------------------------------------------------------------- login

	private void preLogin(Wire.In m) throws IOException {
		int port = m.action == 34 ? server.getSslPort() : server.getPort();
		Wire.Out o = new Wire.Out(little).zeros(8).int32(port);
		reply(m, port < 0 ? SSL_MISMATCH : SERVER_AVAILABLE, o);
	}

	/**
	 * Attach: int8 marshal type, 3 bytes, int32 protocol version, int32 client version, then msh
	 * database, user, password and options. The reply is read big-endian by the client except the
	 * transaction handle, which it swaps itself when the byte order byte says little-endian.
	 */
	private boolean attach(Wire.In m) throws IOException {
		m.skip(4);
		m.int32();
		m.int32();
		String database = m.msh();
		String user = m.msh();
		String password = m.msh();
		m.msh(); // options: code pages and connection settings, all left to the engine's defaults
		boolean le = server.isLittleEndian();
		SQLException error = null;
		try {
			login(database, user, password);
		} catch (SQLException e) {
			error = e;
		}
		transactionHandle = HANDLES.incrementAndGet();
		Wire.Out o = new Wire.Out(false);
		o.little = le;
		o.int64(transactionHandle);
		o.little = false;
		o.int8(le ? 1 : 0).int8(0).int16(PROTOCOL_VERSION).msh(server.getProductVersion()).msh(PRODUCT_NAME);
		int status = 0;
		if (error != null) {
			status = serverCode(error, null);
			sqlca(o, status, error.getMessage(), error.getSQLState(), 0);
		}
		o.send(out, m.action, status, false);
		little = error == null && le;
		return error == null;
	}

	private void login(String database, String user, String password) throws SQLException {
		if (database.isEmpty())
			throw new SQLException("No database name given", "08001");
		if (conn != null)
			close(true);
		engine = server.connect(database, user, password);
		xaConnection = new JDBCXAConnection(server.xaDataSource(database), engine);
		conn = xaConnection.getConnection();
		conn.setAutoCommit(false);
		xa = xaConnection.getXAResource();
	}

	private void close(boolean engineToo) throws SQLException {
		for (Cursor c : cursors.values())
			c.closeStatement();
		cursors.clear();
		lobs.clear();
		if (engineToo) {
			xaConnection.close();
			engine.close();
			conn = null;
		}
	}

	// ---------------------------------------------------------------- describe

	/**
	 * Column descriptions: int32 count, then per-column arrays of int32 type, precision, scale,
	 * nullable and byte length, int32 1 and the column names, int32 arrays of display size,
	 * dictionary size, ODBC flag, date interval and its precision, searchable, updatable,
	 * parameter type and verbose type, msh arrays of collation, character set, base table, base
	 * column and table name, then 8 bytes for each LOB column.
	 */
	private static void describe(Wire.Out o, ResultSetMetaData md) throws SQLException {
		int n = md == null ? 0 : md.getColumnCount();
		o.int32(n);
		if (n == 0)
			return;
		int[] type = new int[n];
		int[] precision = new int[n];
		for (int i = 0; i < n; i++) {
			type[i] = TypeMap.nativeType(md.getColumnType(i + 1));
			precision[i] = md.getPrecision(i + 1);
		}
		ints(o, type);
		ints(o, precision);
		for (int i = 0; i < n; i++)
			o.int32(md.getScale(i + 1));
		for (int i = 0; i < n; i++)
			o.int32(md.isNullable(i + 1));
		for (int i = 0; i < n; i++)
			o.int32(TypeMap.byteLength(type[i], precision[i]));
		o.int32(1);
		for (int i = 0; i < n; i++)
			o.msh(md.getColumnLabel(i + 1));
		for (int i = 0; i < n; i++)
			o.int32(md.getColumnDisplaySize(i + 1));
		o.zeros(4 * n * 4); // dictionary size, ODBC flag, date interval and its precision
		for (int i = 0; i < n; i++)
			o.int32(md.isSearchable(i + 1) ? 2 : 0);
		for (int i = 0; i < n; i++)
			o.int32(md.isWritable(i + 1) ? 1 : 0);
		for (int i = 0; i < n; i++)
			o.int32(3); // parameter type: none
		ints(o, type);
		for (int i = 0; i < n; i++)
			o.msh("");
		for (int i = 0; i < n; i++)
			o.msh(type[i] == TypeMap.CHAR || type[i] == TypeMap.VARCHAR || type[i] == TypeMap.CLOB ? "UTF-8" : "");
		for (int i = 0; i < n; i++)
			o.msh(md.getTableName(i + 1));
		for (int i = 0; i < n; i++)
			o.msh(md.getColumnName(i + 1));
		for (int i = 0; i < n; i++)
			o.msh(md.getTableName(i + 1));
		for (int i = 0; i < n; i++)
			if (TypeMap.isLob(type[i]))
				o.zeros(8);
	}

	/** As describe, with no names (indicator 0), and a msh handle for each LOB parameter at the end. */
	private void describeParams(Wire.Out o, Cursor c) throws SQLException {
		int n = c.paramNative.length;
		o.int32(n);
		if (n == 0)
			return;
		java.sql.ParameterMetaData pm = c.ps == null ? null : c.ps.getParameterMetaData();
		int[] precision = new int[n];
		int[] scale = new int[n];
		int[] nullable = new int[n];
		if (c.returnValue) {
			ResultSetMetaData md = c.ps.getMetaData();
			precision[0] = md.getPrecision(1);
			scale[0] = md.getScale(1);
			nullable[0] = md.isNullable(1);
		}
		for (int i = c.returnValue ? 1 : 0; i < n; i++) {
			precision[i] = pm.getPrecision(c.engineIndex(i));
			scale[i] = pm.getScale(c.engineIndex(i));
			nullable[i] = pm.isNullable(c.engineIndex(i));
		}
		ints(o, c.paramNative);
		ints(o, precision);
		ints(o, scale);
		ints(o, nullable);
		for (int i = 0; i < n; i++)
			o.int32(TypeMap.byteLength(c.paramNative[i], precision[i]));
		o.int32(0);
		ints(o, precision); // display size
		o.zeros(4 * n * 6); // dictionary size, ODBC flag, date interval, its precision, searchable, updatable
		for (int i = 0; i < n; i++)
			o.int32(c.paramMode[i] == java.sql.ParameterMetaData.parameterModeOut ? 2
					: c.paramMode[i] == java.sql.ParameterMetaData.parameterModeInOut ? 1 : 0);
		ints(o, c.paramNative);
		for (int i = 0; i < 5 * n; i++)
			o.msh("");
		for (int i = 0; i < n; i++)
			if (c.lobHandle[i] != null)
				o.msh(c.lobHandle[i]);
	}

	private static void ints(Wire.Out o, int[] a) {
		for (int v : a)
			o.int32(v);
	}

	// ---------------------------------------------------------------- execute

	/** Parameters as the client packs them (packParamData), bound to the cursor's statement. */
	private static final class Params {
		int[] type;
		int[] indicator;
		Object[] value;
	}

	private static Params readParams(Wire.In m, int n) throws IOException {
		Params p = new Params();
		p.type = new int[n];
		p.indicator = new int[n];
		p.value = new Object[n];
		for (int i = 0; i < n; i++)
			p.type[i] = m.int32();
		m.skip(4 + 4 * n); // precision
		m.skip(4 + 4 * n); // scale
		m.skip(4 + 4 * n); // byte length
		for (int i = 0; i < n; i++)
			p.indicator[i] = m.int32();
		for (int i = 0; i < n; i++)
			if (p.indicator[i] == 0)
				p.value[i] = TypeMap.read(m, p.type[i]);
		return p;
	}

	/** Binds the input values and registers the output parameters of a call. */
	private void bind(Cursor c, PreparedStatement ps, Params p) throws SQLException {
		int n = p == null ? 0 : p.type.length;
		boolean described = c.paramMode != null && c.paramMode.length == n;
		CallableStatement cs = c.call();
		for (int i = 0; i < n; i++) {
			if (described && c.returnValue && i == 0)
				continue;
			int index = described ? c.engineIndex(i) : i + 1;
			int sqlType = described ? c.paramSqlType[i] : java.sql.Types.VARCHAR;
			if (described && cs != null && c.isOutput(i))
				cs.registerOutParameter(index, sqlType);
			if (described && c.paramMode[i] == java.sql.ParameterMetaData.parameterModeOut)
				continue;
			Object v = p.indicator[i] == 0 ? p.value[i] : null;
			if (v == TypeMap.LOB_VALUE)
				bindLob(c, ps, i, index);
			else
				TypeMap.bind(ps, index, v, sqlType);
		}
	}

	private static void bindLob(Cursor c, PreparedStatement ps, int i, int index) throws SQLException {
		byte[] data = c.lobData != null && i < c.lobData.length && c.lobData[i] != null ? c.lobData[i].toByteArray() : new byte[0];
		if (c.paramNative[i] == TypeMap.BLOB) {
			ps.setBinaryStream(index, new ByteArrayInputStream(data), data.length);
		} else {
			String s = new String(data, Charset.forName(c.lobCodePage[i]));
			ps.setCharacterStream(index, new StringReader(s), s.length());
		}
	}

	/**
	 * Execute prepared (1): int64 transaction, int64 cursor, int32 count, packed parameters. The
	 * reply carries the output parameters: int32 count and an int16 flag per parameter (1: a value
	 * follows), padded to 4 bytes, int32 parameter count, an int32 indicator per flagged
	 * parameter, the values of the non-null ones, then the SQLCA with the rows affected.
	 */
	private void execute(Wire.In m, Wire.Out o, Cursor c) throws SQLException, IOException {
		int n = m.int32();
		Params p = n > 0 ? readParams(m, n) : null;
		int rows = 0;
		Object returned = null;
		c.closeResults();
		if (isSessionStatement(c.sql)) {
			sessionStatement(c.sql);
		} else {
			PreparedStatement ps = c.prepared(conn);
			try {
				bind(c, ps, p);
				if (ps.execute())
					c.pending = ps.getResultSet();
				else
					rows = Math.max(ps.getUpdateCount(), 0);
			} finally {
				c.clearLobInputs();
			}
			if (c.returnValue && n == c.paramNative.length && c.pending != null) {
				// the function's value is the single row of its result; the open cursor that
				// follows finds that result read to its end
				if (c.pending.next())
					returned = TypeMap.get(c.pending, 1, c.paramNative[0]);
			}
		}
		CallableStatement cs = c.call();
		if (cs != null && c.paramMode != null && n == c.paramMode.length) {
			boolean[] flag = new boolean[n];
			Object[] value = new Object[n];
			for (int i = 0; i < n; i++) {
				flag[i] = c.isOutput(i) && !TypeMap.isLob(c.paramNative[i]);
				if (flag[i])
					value[i] = c.returnValue && i == 0 ? returned : TypeMap.get(cs, c.engineIndex(i), c.paramNative[i]);
			}
			o.int32(n);
			for (int i = 0; i < n; i++)
				o.int16(flag[i] ? 1 : 0);
			if (n % 2 == 1)
				o.int16(0);
			o.int32(n);
			for (int i = 0; i < n; i++)
				if (flag[i])
					o.int32(value[i] == null ? -1 : 0);
			for (int i = 0; i < n; i++)
				if (flag[i] && value[i] != null)
					TypeMap.write(o, c.paramNative[i], value[i]);
		} else {
			o.int32(0).int32(n);
		}
		sqlca(o, 0, null, null, rows);
	}

	/** Execute direct (20): runs the cursor's SQL as it is; replies int32 0, int32 column count, SQLCA. */
	private void executeDirect(Wire.Out o, Cursor c) throws SQLException {
		int rows = 0;
		int columns = 0;
		if (isSessionStatement(c.sql)) {
			sessionStatement(c.sql);
		} else {
			try (Statement st = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT)) {
				// The SQL goes to HSQLDB exactly as the client sent it. Syntax that the OpenEdge
				// SQL server accepts but HSQLDB does not fails here with an engine error, where
				// the real server would run it.
				if (st.execute(c.sql)) {
					try (ResultSet rs = st.getResultSet()) {
						columns = rs.getMetaData().getColumnCount();
					}
				} else {
					rows = Math.max(st.getUpdateCount(), 0);
				}
			}
		}
		o.int32(0).int32(columns);
		sqlca(o, 0, null, null, rows);
	}

	/** Open cursor (2): as execute, for a query; the reply is the header alone. */
	private void openCursor(Wire.In m, Cursor c) throws SQLException, IOException {
		int n = m.int32();
		Params p = n > 0 ? readParams(m, n) : null;
		dropLobs(c);
		ResultSet pending = c.pending;
		c.pending = null;
		if (c.rs != null)
			c.closeResults();
		if (pending != null) {
			c.rs = pending;
		} else if (!isSessionStatement(c.sql)) {
			PreparedStatement ps = c.prepared(conn);
			try {
				bind(c, ps, p);
				if (ps.execute())
					c.rs = ps.getResultSet();
			} finally {
				c.clearLobInputs();
			}
		}
	}

	/**
	 * Fetch (5): int64 transaction, int64 cursor, int32 column count, the column types, int32
	 * rows wanted, the byte lengths. Reply: int32 rows, int32 columns, then column by column an
	 * int32 indicator per row (0 data, -1 NULL), then column by column the non-null values, and
	 * the SQLCA: code 100 once the result set has no more rows.
	 */
	private void fetch(Wire.In m, Wire.Out o, Cursor c) throws SQLException, IOException {
		int columns = m.int32();
		int[] type = new int[columns];
		for (int i = 0; i < columns; i++)
			type[i] = m.int32();
		int wanted = m.int32();
		if (wanted <= 0)
			wanted = 50;
		List<Object[]> rows = new ArrayList<>();
		while (c.rs != null && rows.size() < wanted && c.rs.next()) {
			Object[] row = new Object[columns];
			for (int i = 0; i < columns; i++) {
				Object v = TypeMap.get(c.rs, i + 1, type[i]);
				if (v != null && TypeMap.isLob(type[i]))
					v = addLob(c, (byte[]) v);
				row[i] = v;
			}
			rows.add(row);
		}
		o.int32(rows.size()).int32(columns);
		if (!rows.isEmpty()) {
			for (int i = 0; i < columns; i++)
				for (Object[] row : rows)
					o.int32(row[i] == null ? -1 : 0);
			for (int i = 0; i < columns; i++)
				for (Object[] row : rows)
					if (row[i] != null)
						TypeMap.write(o, type[i], row[i]);
		}
		if (rows.size() < wanted)
			sqlca(o, NOT_FOUND, "No more rows", "02000", 0);
		else
			sqlca(o, 0, null, null, 0);
	}

	// ---------------------------------------------------------------- LOBs

	private String addLob(Cursor c, byte[] data) {
		String handle = "L" + nextLob++;
		lobs.put(handle, data);
		c.fetchedLobs.add(handle);
		return handle;
	}

	private void dropLobs(Cursor c) {
		for (String h : c.fetchedLobs)
			lobs.remove(h);
		c.fetchedLobs.clear();
	}

	/**
	 * Get LOB data (8): int64 transaction, int64 cursor, int32 type (-1 CLOB, -4 BLOB), int32
	 * chunk size, int32 position, the handle (int32 n, n bytes, pad), then msh code page and
	 * int32 byte order for a CLOB or three int32 for a BLOB. Reply: int32 type, int32 chunk length,
	 * msh code page, int32 total length (only when the position is 0), int32 last-chunk flag,
	 * int32 byte count, the bytes, pad, int32 0. Chunk size 0 asks for the length alone: int32
	 * type, int32 0, msh code page, int32 total length, then four int32.
	 */
	private void getLobData(Wire.In m, Wire.Out o) throws SQLException, IOException {
		int type = m.int32();
		int chunk = m.int32();
		int position = m.int32();
		int n = m.int32();
		String handle = new String(m.bytes(n), StandardCharsets.US_ASCII);
		byte[] data = lobs.get(handle);
		if (data == null)
			throw new SQLException("LOB handle " + handle + " is no longer valid", "HY000");
		String codePage = type == TypeMap.CLOB ? "UTF-8" : "";
		o.int32(type);
		if (chunk == 0) {
			o.int32(0).msh(codePage).int32(data.length).int32(1).int32(0).int32(0).int32(0);
			return;
		}
		int from = Math.min(Math.max(position, 0), data.length);
		int length = Math.min(chunk, data.length - from);
		o.int32(length).msh(codePage);
		if (position == 0)
			o.int32(data.length);
		o.int32(from + length >= data.length ? 1 : 0);
		o.int32(length).bytes(data, from, length).zeros(Wire.pad(length)).int32(0);
	}

	/**
	 * Put LOB data (18): int64 transaction, int64 cursor, int32 type, int32 byte count, int32
	 * position, msh handle (from describe params), msh code page and int32 byte order for a CLOB
	 * or three int32 for a BLOB, int32 byte count, the bytes; the rest (parameter data) is not
	 * needed here. The data waits for the execute that follows.
	 */
	private void putLobData(Wire.In m, Cursor c) throws SQLException, IOException {
		int type = m.int32();
		m.int32();
		int position = m.int32();
		String handle = m.msh();
		String codePage = "UTF-8";
		if (type == TypeMap.CLOB) {
			codePage = m.msh();
			m.int32();
		} else {
			m.skip(12);
		}
		byte[] data = m.bytes(m.int32());
		int i = c.lobIndex(handle);
		if (i < 0)
			throw new SQLException("Unknown LOB parameter handle " + handle, "HY000");
		if (position == 0)
			c.lobData[i].reset();
		c.lobData[i].write(data, 0, data.length);
		if (Charset.isSupported(codePage))
			c.lobCodePage[i] = codePage;
	}

	// ---------------------------------------------------------------- XA

	/** XA start/end/prepare/commit/rollback/recover (22-27), each through the engine's XAResource. */
	private void xa(Wire.In m, Wire.Out o) throws XAException, IOException {
		m.int64();
		if (m.action == 27) {
			Xid[] xids = xa.recover(m.int32());
			o.int32(xids.length);
			for (Xid x : xids)
				o.int32(x.getFormatId()).data(x.getGlobalTransactionId()).data(x.getBranchQualifier());
			return;
		}
		int format = m.int32();
		int n = m.int32();
		byte[] gtrid = m.bytes(n);
		m.skip(Wire.pad(n));
		n = m.int32();
		byte[] bqual = m.bytes(n);
		m.skip(Wire.pad(n));
		Xid xid = new XidValue(format, gtrid, bqual);
		switch (m.action) {
			case 22:
				xa.start(xid, m.int32());
				break;
			case 23:
				xa.end(xid, m.int32());
				break;
			case 24:
				o.int32(xa.prepare(xid));
				break;
			case 25:
				xa.commit(xid, m.int8() == 1);
				break;
			default:
				xa.rollback(xid);
		}
	}

	/** An Xid as the client sends it; equal by value, as the engine looks branches up by Xid. */
	static final class XidValue implements Xid {
		private final int format;
		private final byte[] gtrid;
		private final byte[] bqual;

		XidValue(int format, byte[] gtrid, byte[] bqual) {
			this.format = format;
			this.gtrid = gtrid;
			this.bqual = bqual;
		}

		public int getFormatId() { return format; }
		public byte[] getGlobalTransactionId() { return gtrid.clone(); }
		public byte[] getBranchQualifier() { return bqual.clone(); }

		public boolean equals(Object o) {
			if (!(o instanceof Xid))
				return false;
			Xid x = (Xid) o;
			return format == x.getFormatId() && Arrays.equals(gtrid, x.getGlobalTransactionId())
					&& Arrays.equals(bqual, x.getBranchQualifier());
		}

		public int hashCode() {
			return format * 31 * 31 + Arrays.hashCode(gtrid) * 31 + Arrays.hashCode(bqual);
		}

		public String toString() {
			return "Xid(" + format + ", " + hex(gtrid) + ", " + hex(bqual) + ")";
		}

		private static String hex(byte[] b) {
			StringBuilder s = new StringBuilder();
			for (byte x : b)
				s.append(String.format("%02x", x));
			return s.toString();
		}
	}

	// ---------------------------------------------------------------- session statements

	/** "set catalog ..." and "set transaction isolation level ...", which go to the Connection. */
	static boolean isSessionStatement(String sql) {
		return SET_CATALOG.matcher(sql).matches() || SET_ISOLATION.matcher(sql).matches();
	}

	private void sessionStatement(String sql) throws SQLException {
		Matcher m = SET_CATALOG.matcher(sql);
		if (m.matches()) {
			String name = m.group(1);
			if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
				name = name.substring(1, name.length() - 1).replace("\"\"", "\"");
			else
				name = name.toUpperCase(Locale.ROOT);
			conn.setCatalog(name);
			return;
		}
		m = SET_ISOLATION.matcher(sql);
		if (m.matches()) {
			String level = m.group(1).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
			switch (level) {
				case "read uncommitted":
					conn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
					break;
				case "read committed":
					conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
					break;
				case "repeatable read":
					conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
					break;
				default:
					conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			}
		}
	}

	// ---------------------------------------------------------------- replies and errors

	private void reply(Wire.In m, int status, Wire.Out body) throws IOException {
		body.send(out, m.action, status, little);
	}

	private void replyError(Wire.In m, int code, String message, String state) throws IOException {
		Wire.Out o = new Wire.Out(little);
		sqlca(o, code, message, state, 0);
		reply(m, code, o);
	}

	/**
	 * SQLCA: int32 code; when not 0, int32 message length, msh message, msh SQLState and four
	 * empty msh; then 8 bytes, int32 rows affected, 28 bytes and two empty msh.
	 */
	private static void sqlca(Wire.Out o, int code, String message, String state, int rows) {
		o.int32(code);
		if (code != 0) {
			if (message == null)
				message = "";
			o.int32(message.getBytes(StandardCharsets.UTF_8).length).msh(message).msh(state == null ? "HY000" : state);
			o.msh("").msh("").msh("").msh("");
		}
		o.zeros(8).int32(rows).zeros(28).msh("").msh("");
	}

	/**
	 * The server code for an engine error: the code that OpenEdgeLocalMessages.formatServerSQLState
	 * turns into the same meaning where the engine's SQLState has one (constraint violation,
	 * syntax error, table or column or index not found or already there, insert value count),
	 * else the engine's own (negative) code. The engine reports both missing tables and missing
	 * columns as 42501, and existing tables, columns and indexes as 42504; which one it was is
	 * read from where the object's name stands in the statement.
	 */
	static int serverCode(SQLException e, String sql) {
		String state = e.getSQLState() == null ? "" : e.getSQLState();
		String verb = sql == null ? "" : sql.strip().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
		if (state.startsWith("23"))
			return -20116; // constraint violation
		if (state.equals("42501")) {
			if (verb.startsWith("drop index"))
				return -20029; // index not found
			return namesTable(sql, e.getMessage()) ? -20005 : -20006; // table / column not found
		}
		if (state.equals("42504")) {
			if (verb.startsWith("create index") || verb.startsWith("create unique index"))
				return -20028; // index already exists
			return namesTable(sql, e.getMessage()) ? -20041 : -20010; // table exists / duplicate column
		}
		if (state.equals("42564") && verb.startsWith("insert"))
			return -20017; // insert value list does not match column list
		if (state.equals("42000") || state.startsWith("4258") || state.startsWith("4259"))
			return -20003; // syntax error
		return e.getErrorCode() < 0 ? e.getErrorCode() : GENERAL_ERROR;
	}

	/**
	 * Whether the object named at the end of the engine's message ("...: NAME") stands in the
	 * statement as a table: the nearest keyword before it is one that a table name follows, with
	 * no parenthesis opened in between.
	 */
	private static boolean namesTable(String sql, String message) {
		if (sql == null || message == null || message.lastIndexOf(": ") < 0)
			return true;
		String name = message.substring(message.lastIndexOf(": ") + 2).trim();
		int space = name.indexOf(' ');
		if (space > 0)
			name = name.substring(0, space);
		name = name.substring(name.lastIndexOf('.') + 1);
		Matcher at = Pattern.compile("(?<![\\w$])\"?" + Pattern.quote(name) + "\"?(?![\\w$])", Pattern.CASE_INSENSITIVE).matcher(sql);
		if (name.isEmpty() || !at.find())
			return true;
		String before = sql.substring(0, at.start());
		Matcher k = KEYWORD.matcher(before);
		String keyword = null;
		int end = 0;
		while (k.find()) {
			keyword = k.group(1).toLowerCase(Locale.ROOT);
			end = k.end();
		}
		if (keyword == null)
			return true;
		boolean tableKeyword = Arrays.asList("from", "join", "into", "update", "table", "view", "references").contains(keyword);
		return tableKeyword && before.indexOf('(', end) < 0;
	}
}
