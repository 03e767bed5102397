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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One cursor handle of a session (set cursor, action 28): the SQL text, its engine statement once
 * prepared, the open result set, and the LOB data that belongs to it.
 */
final class Cursor {
	/** A name as the driver's join escape reads it: a quoted identifier or a plain word. */
	private static final String NAME = "(?:\"[^\"]*\"|[\\w$#]+)";
	/** ", outer(T2)" of the server's outer-join form: T2 is a table name, maybe dotted, maybe with a correlation name. */
	private static final Pattern OUTER_TABLE = Pattern.compile(
			"(?i)\\s*,\\s*outer\\s*\\(\\s*(" + NAME + "(?:\\." + NAME + ")*(?:\\s+" + NAME + ")?)\\s*\\)");
	private static final Pattern WHERE = Pattern.compile("(?i)(?<![\\w$#])where\\b\\s*");
	private static final Pattern AND = Pattern.compile("(?i)\\s*and\\s*(?=\\()");
	private static final Pattern CLOSING = Pattern.compile("\\)");
	/** The LIKE escape "{escape 'c'}", which the driver leaves for the server to read. */
	private static final Pattern LIKE_ESCAPE = Pattern.compile("(?i)\\{\\s*escape\\s*('(?:[^']|'')*')\\s*\\}");

	final long id;
	/** The SQL as the engine takes it: the client's, with the server's outer-join form and LIKE escape rewritten. */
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
		this.sql = joinOuterTables(escapeLikePatterns(sql));
		isCall = firstWord(sql).equals("call");
	}

	static String firstWord(String sql) {
		String s = sql.stripLeading();
		int i = 0;
		while (i < s.length() && Character.isLetter(s.charAt(i)))
			i++;
		return s.substring(0, i).toLowerCase(Locale.ROOT);
	}

	/**
	 * Rewrites the server's outer-join form, which the engine refuses, into the engine's own. The
	 * driver's escape translator writes {oj T1 LEFT OUTER JOIN T2 ON cond} as "T1, outer(T2) WHERE
	 * (cond)", or "T1, outer(T2) where (cond) AND (rest)" when the query had a WHERE already; these
	 * become "T1 LEFT OUTER JOIN T2 ON (cond)" and "T1 LEFT OUTER JOIN T2 ON (cond) where (rest)".
	 * Its other order, "B, outer(A)", is the same form. The translator writes the conditions in the
	 * order of the outer tables, so each outer(...) takes the first condition of the WHERE after it.
	 * SQL without the form comes back as it is.
	 */
	static String joinOuterTables(String sql) {
		String text = sql;
		Matcher outer = find(text, 0, OUTER_TABLE, false);
		while (outer != null) {
			Matcher where = find(text, outer.end(), WHERE, true);
			if (where == null || !text.startsWith("(", where.end()))
				return text;
			Matcher closing = find(text, where.end() + 1, CLOSING, true);
			if (closing == null)
				return text;
			String condition = text.substring(where.end(), closing.end());
			Matcher and = AND.matcher(text).region(closing.end(), text.length());
			String rest;
			if (and.lookingAt())
				rest = text.substring(outer.end(), where.end()) + text.substring(and.end());
			else
				rest = text.substring(outer.end(), where.start()).stripTrailing() + text.substring(closing.end());
			text = text.substring(0, outer.start()) + " LEFT OUTER JOIN " + outer.group(1) + " ON " + condition + rest;
			outer = find(text, 0, OUTER_TABLE, false);
		}
		return text;
	}

	/**
	 * Rewrites each "{escape 'c'}" into "ESCAPE 'c'": the engine's own escape processing drops the
	 * keyword and leaves the two literals to join into one pattern.
	 */
	static String escapeLikePatterns(String sql) {
		String text = sql;
		Matcher escape = find(text, 0, LIKE_ESCAPE, false);
		while (escape != null) {
			text = text.substring(0, escape.start()) + "ESCAPE " + escape.group(1) + text.substring(escape.end());
			escape = find(text, escape.start(), LIKE_ESCAPE, false);
		}
		return text;
	}

	/**
	 * The matcher of pattern at its first match from start outside quoted literals and identifiers,
	 * or null. With sameDepth, only matches at the parenthesis depth of start count, up to the ')'
	 * that closes around start: the WHERE of the outer table's query, not of a subquery.
	 */
	private static Matcher find(String text, int start, Pattern pattern, boolean sameDepth) {
		Matcher matcher = pattern.matcher(text).useTransparentBounds(true);
		int depth = 0;
		int index = start;
		while (index < text.length() && (depth >= 0 || !sameDepth)) {
			char current = text.charAt(index);
			if (current == '\'' || current == '"') {
				int closingQuote = text.indexOf(current, index + 1);
				index = closingQuote < 0 ? text.length() : closingQuote + 1;
			} else if ((depth == 0 || !sameDepth) && matcher.region(index, text.length()).lookingAt()) {
				return matcher;
			} else {
				if (current == '(')
					depth++;
				if (current == ')')
					depth--;
				index++;
			}
		}
		return null;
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
