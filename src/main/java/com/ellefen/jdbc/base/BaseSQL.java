package com.ellefen.jdbc.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SQL text: the original, the text after JDBC escape translation (see BaseEscapeTranslator;
 * with no translator, as given), its parameter count, first word and type. String literals ('..'), quoted identifiers ("..") and
 * comments (-- and /* *&#47;) are never looked into. Types:
 * <pre>
 * 1 query (select, values, with)       4 {call ...}
 * 2 insert, update, delete, merge      5 {? = call ...}
 * 3 plain call ...                     6 anything else (DDL, set, show, commit, ...)
 * </pre>
 * {? = call p(?)} is sent as "call p(?)": the return value marker is dropped from the text but
 * still counted by getParameterCount as parameter 1, as the JDBC caller numbers it.
 */
public class BaseSQL {
	private static final Pattern ESCAPE = Pattern.compile("(\\?\\s*=\\s*)?([A-Za-z]+)(.*)", Pattern.DOTALL);
	private static final Pattern CALL_START = Pattern.compile("\\{\\s*(\\?\\s*=\\s*)?call\\b", Pattern.CASE_INSENSITIVE);
	private static final String[] KEYWORDS = {"d", "t", "ts", "escape", "fn", "call", "oj"};
	private static final int[] TYPES = {8193, 8194, 8196, 8200, 8224, 8256, 8448};
	private static final String[] LITERALS = {"DATE ", "TIME ", "TIMESTAMP ", "ESCAPE "};
	/** Words that end a WHERE clause (or mark where a missing one goes). */
	private static final String CLAUSE_END = " group order having union except intersect limit offset fetch for window ";

	private final String original;
	private final String formatted;
	private final BaseEscapeTranslator translator;
	private final BaseExceptions exceptions;
	private String verb;
	private int type;
	private int parameterCount;

	public BaseSQL(String sql, BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException {
		this.original = sql;
		this.translator = translator;
		this.exceptions = exceptions;
		formatted = translator == null ? sql : translate(sql);

		int i = start(sql);
		Matcher m = CALL_START.matcher(sql).region(i, sql.length());
		i = start(formatted);
		int j = i;
		while (j < formatted.length() && Character.isLetter(formatted.charAt(j))) {
			j++;
		}
		verb = formatted.substring(i, j);
		String v = verb.toLowerCase(Locale.ROOT);
		if (m.lookingAt()) {
			type = m.group(1) == null ? 4 : 5;
		} else if (v.equals("select") || v.equals("values") || v.equals("with")) {
			type = 1;
		} else if (v.equals("insert") || v.equals("update") || v.equals("delete") || v.equals("merge")) {
			type = 2;
		} else {
			type = v.equals("call") ? 3 : 6;
		}

		parameterCount = type == 5 ? 1 : 0;
		for (i = 0; i < formatted.length(); ) {
			j = skip(formatted, i);
			if (j == i && formatted.charAt(i) == '?') {
				parameterCount++;
			}
			i = Math.max(j, i + 1);
		}
	}

	public String getOriginal() {
		return original;
	}

	/** The SQL with its escapes translated, as sent to the server (Connection.nativeSQL). */
	public String getFormatted() {
		return formatted;
	}

	/** The ? markers outside literals and comments, the {? = call} return marker included. */
	public int getParameterCount() {
		return parameterCount;
	}

	/** The first word of the translated SQL, as written ("call" for {call ...}). */
	public String getVerb() {
		return verb;
	}

	/** See the table in the class comment. */
	public int getType() {
		return type;
	}

	/** Translates the escapes of s, nested ones first, and moves outer join conditions into WHERE. */
	private String translate(String s) throws SQLException {
		StringBuilder out = new StringBuilder(s.length());
		ArrayList<Object[]> joins = new ArrayList<Object[]>();
		int i = 0;
		while (i < s.length()) {
			int j = skip(s, i);
			char c = s.charAt(i);
			if (j > i) {
				out.append(s, i, j);
				i = j;
				continue;
			}
			if (c == '}') {
				throw invalid(s.substring(i));
			}
			if (c != '{') {
				out.append(c);
				i++;
				continue;
			}
			int depth = 0;
			for (j = i; j < s.length(); ) {
				c = s.charAt(j);
				depth += c == '{' ? 1 : c == '}' ? -1 : 0;
				if (depth == 0) {
					break;
				}
				j = Math.max(skip(s, j), j + 1);
			}
			if (j >= s.length()) {
				throw invalid(s.substring(i));
			}
			String inner = translate(s.substring(i + 1, j));
			i = j + 1;
			Matcher m = ESCAPE.matcher(inner.trim());
			int k = KEYWORDS.length;
			if (m.matches()) {
				for (k = 0; k < KEYWORDS.length && !KEYWORDS[k].equalsIgnoreCase(m.group(2)); k++);
			}
			if (k == KEYWORDS.length || (m.group(1) != null && k != 5)) {
				throw invalid("{" + inner + "}");
			}
			int escapeType = m.group(1) != null ? BaseEscapeTranslator.ESCAPE_RETURN_CALL : TYPES[k];
			String rest = m.group(3).trim();
			int need = translator.getTranslationNeeded(escapeType);
			if (need == 0) {
				out.append('{').append(inner).append('}');
			} else if (need == 1) {
				throw invalid("{" + inner + "}");
			} else if (k < 4) {
				out.append(LITERALS[k]).append(rest);
			} else if (k == 4) {
				String text = translator.translateFunctionEscape(new BaseFunctionEscape(rest));
				if (text == null) {
					throw exceptions.getException(BaseLocalMessages.UNSUPPORTED_FUNCTION, new String[] {rest});
				}
				out.append(text);
			} else if (k == 5) {
				out.append(translator.translateCallEscape(new BaseCallEscape(rest, m.group(1) != null, exceptions)));
			} else {
				BaseJoinEscape join = new BaseJoinEscape(rest, exceptions);
				out.append(translator.translateJoinEscapeFromClause(join));
				StringBuffer where = new StringBuffer();
				for (int t = 1; t < join.tableNames.size(); t++) {
					StringBuffer cond = new StringBuffer(join.conditions.get(t));
					translator.insertOuterJoinOperator(cond, join.operators.get(t));
					where.append(t > 1 ? " AND (" : "(").append(cond).append(')');
				}
				if (where.length() > 0) {
					joins.add(new Object[] {out.length(), where.toString()});
				}
			}
		}
		for (int t = joins.size() - 1; t >= 0; t--) {
			int from = (Integer) joins.get(t)[0];
			String cond = (String) joins.get(t)[1];
			int w = find(out, from, " where" + CLAUSE_END);
			if (w < out.length() && out.substring(w).regionMatches(true, 0, "where", 0, 5)) {
				int e = trimBack(out, find(out, w + 5, CLAUSE_END));
				int b = w + 5;
				while (b < e && Character.isWhitespace(out.charAt(b))) {
					b++;
				}
				out.insert(e, ')').insert(b, cond + " AND (");
			} else {
				out.insert(trimBack(out, w), " WHERE " + cond);
			}
		}
		return out.toString();
	}

	private SQLException invalid(String text) {
		return exceptions.getException(BaseLocalMessages.INVALID_ESCAPE, new String[] {text});
	}

	/** The index after the literal, quoted identifier or comment starting at i; i when none starts there. */
	static int skip(CharSequence s, int i) {
		int n = s.length();
		char c = s.charAt(i);
		if (c == '\'' || c == '"') {
			for (i++; i < n && s.charAt(i) != c; i++);
			return Math.min(i + 1, n);
		}
		if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
			for (; i < n && s.charAt(i) != '\n'; i++);
			return i;
		}
		if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
			int e = s.toString().indexOf("*/", i + 2);
			return e < 0 ? n : e + 2;
		}
		return i;
	}

	/** The index of the first word (past blanks, comments and parentheses). */
	private static int start(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int j = skip(s, i);
			if (Character.isWhitespace(c) || c == '(') {
				i++;
			} else if (j > i && c != '\'' && c != '"') {
				i = j;
			} else {
				break;
			}
		}
		return i;
	}

	/**
	 * From i, the index of the first of the words (" a b ") at parenthesis depth 0, of a ')' closing
	 * the enclosing parenthesis, or the end.
	 */
	private static int find(CharSequence s, int i, String words) {
		int depth = 0;
		while (i < s.length()) {
			int j = skip(s, i);
			char c = s.charAt(i);
			if (j > i) {
				i = j;
				continue;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')' && depth-- == 0) {
				return i;
			} else if (Character.isLetter(c) && (i == 0 || !isWordChar(s.charAt(i - 1)))) {
				for (j = i; j < s.length() && isWordChar(s.charAt(j)); j++);
				if (depth == 0 && words.contains(" " + s.subSequence(i, j).toString().toLowerCase(Locale.ROOT) + " ")) {
					return i;
				}
				i = j;
				continue;
			}
			i++;
		}
		return i;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private static int trimBack(CharSequence s, int i) {
		while (i > 0 && Character.isWhitespace(s.charAt(i - 1))) {
			i--;
		}
		return i;
	}
}
