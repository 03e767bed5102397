// Stand-in for the OpenEdge SQL server, for tests only: written from what the driver's client code
// sends and reads, with all SQL handed to an in-memory HSQLDB engine.
package com.ellefen.standin;

import java.io.ByteArrayOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One cursor handle of a session (set cursor, action 28): the SQL text, its engine statement once
 * prepared, the open result set, and the LOB data that belongs to it.
 */
final class Cursor {
	final long id;
	final String sql;
	final boolean isCall;

	PreparedStatement ps;
	/** The result set being fetched (open cursor). */
	ResultSet rs;
	/** A result set produced by execute, handed to the next open cursor instead of running again. */
	ResultSet pending;

	/** Parameter descriptions, filled by describe params (action 4). */
	int[] paramSqlType;
	int[] paramNative;
	int[] paramMode;
	/** {? = call f(...)}: the client counts the return value as parameter 1, the engine does not. */
	boolean returnValue;

	/** Handles and PUTDATA buffers of LOB parameters, by parameter index (null: not a LOB). */
	String[] lobHandle;
	ByteArrayOutputStream[] lobData;
	String[] lobCodePage;

	/** Handles of the LOB values fetched since the cursor was last opened. */
	final List<String> fetchedLobs = new ArrayList<>();

	Cursor(long id, String sql) {
		this.id = id;
		this.sql = sql;
		isCall = firstWord(sql).equals("call");
	}

	static String firstWord(String sql) {
		String s = sql.stripLeading();
		int i = 0;
		while (i < s.length() && Character.isLetter(s.charAt(i)))
			i++;
		return s.substring(0, i).toLowerCase(Locale.ROOT);
	}

	/** Prepares the SQL on the engine (again); returns the result column count. */
	int prepare(Connection conn) throws SQLException {
		closeStatement();
		if (Session.isSessionStatement(sql))
			return 0;
		if (isCall)
			ps = conn.prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		else
			ps = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
		ResultSetMetaData md = ps.getMetaData();
		return md == null ? 0 : md.getColumnCount();
	}

	PreparedStatement prepared(Connection conn) throws SQLException {
		if (ps == null)
			prepare(conn);
		return ps;
	}

	/** Column descriptions: of the open result set when there is one, else of the statement. */
	ResultSetMetaData metaData(Connection conn) throws SQLException {
		if (rs != null)
			return rs.getMetaData();
		if (pending != null)
			return pending.getMetaData();
		if (Session.isSessionStatement(sql))
			return null;
		return prepared(conn).getMetaData();
	}

	/** Reads the engine's parameter descriptions; clientCount is how many markers the client counts. */
	void describeParams(Connection conn, int clientCount) throws SQLException {
		int n = 0;
		ParameterMetaData pm = null;
		if (!Session.isSessionStatement(sql)) {
			pm = prepared(conn).getParameterMetaData();
			n = pm.getParameterCount();
		}
		ResultSetMetaData md = isCall ? ps.getMetaData() : null;
		returnValue = isCall && clientCount == n + 1 && md != null && md.getColumnCount() == 1;
		int count = returnValue ? n + 1 : n;
		paramSqlType = new int[count];
		paramNative = new int[count];
		paramMode = new int[count];
		lobHandle = new String[count];
		lobData = new ByteArrayOutputStream[count];
		lobCodePage = new String[count];
		for (int i = 0; i < count; i++) {
			if (returnValue && i == 0) {
				paramSqlType[i] = md.getColumnType(1);
				paramMode[i] = ParameterMetaData.parameterModeOut;
			} else {
				int p = engineIndex(i);
				paramSqlType[i] = pm.getParameterType(p);
				paramMode[i] = pm.getParameterMode(p);
			}
			paramNative[i] = TypeMap.nativeType(paramSqlType[i]);
			if (TypeMap.isLob(paramNative[i])) {
				lobHandle[i] = "P" + id + "." + (i + 1);
				lobData[i] = new ByteArrayOutputStream();
				lobCodePage[i] = "UTF-8";
			}
		}
	}

	/** The engine's 1-based index of client parameter i (0-based). */
	int engineIndex(int i) {
		return returnValue ? i : i + 1;
	}

	boolean isOutput(int i) {
		return paramMode != null && (paramMode[i] == ParameterMetaData.parameterModeOut
				|| paramMode[i] == ParameterMetaData.parameterModeInOut);
	}

	int lobIndex(String handle) {
		if (lobHandle != null)
			for (int i = 0; i < lobHandle.length; i++)
				if (handle.equals(lobHandle[i]))
					return i;
		return -1;
	}

	void clearLobInputs() {
		if (lobData != null)
			for (ByteArrayOutputStream b : lobData)
				if (b != null)
					b.reset();
	}

	void closeResults() {
		close(rs);
		close(pending);
		rs = null;
		pending = null;
	}

	void closeStatement() {
		closeResults();
		close(ps);
		ps = null;
	}

	CallableStatement call() {
		return ps instanceof CallableStatement ? (CallableStatement) ps : null;
	}

	private static void close(AutoCloseable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
			// closing what the engine may have closed already
		}
	}
}
