package com.ellefen.jdbc.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SQL text: the text after JDBC escape translation (see BaseEscapeTranslator;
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
	/**
	 * Group 1 is an optional "? =" prefix, group 2 the keyword letters and group 3 the rest.
	 * DOTALL lets the rest span lines.
	 */
	private static final Pattern ESCAPE = Pattern.compile("(\\?\\s*=\\s*)?([A-Za-z]+)(.*)", Pattern.DOTALL);
	/**
	 * This is matched on the untranslated text, since translation replaces the braces of {call
	 * ...}.
	 */
	private static final Pattern CALL_START = Pattern.compile("\\{\\s*(\\?\\s*=\\s*)?call\\b", Pattern.CASE_INSENSITIVE);
	/**
	 * KEYWORDS, TYPES and LITERALS are parallel by index: 0-3 are literal escapes, 4 is fn, 5 is
	 * call and 6 is oj. Reordering one array breaks translate().
	 */
	private static final String[] KEYWORDS = {"d", "t", "ts", "escape", "fn", "call", "oj"};
	private static final int[] TYPES = {8193, 8194, 8196, 8200, 8224, 8256, 8448};
	private static final String[] LITERALS = {"DATE ", "TIME ", "TIMESTAMP ", "ESCAPE "};
	/** Words that end a WHERE clause (or mark where a missing one goes). */
	private static final String CLAUSE_END = " group order having union except intersect limit offset fetch for window ";

	private final String formatted;
	private final BaseEscapeTranslator translator;
	private final BaseExceptions exceptions;
	private String verb;
	private int type;
	private int parameterCount;

	public BaseSQL(String sql, BaseEscapeTranslator translator, BaseExceptions exceptions) throws SQLException {
		this.translator = translator;
		this.exceptions = exceptions;
		// With no translator, the text is still scanned for its verb, type and markers.
		formatted = translator == null ? sql : translate(sql);

		int index = firstWordIndex(sql);
		Matcher callMatcher = CALL_START.matcher(sql).region(index, sql.length());
		index = firstWordIndex(formatted);
		int end = index;
		while (end < formatted.length() && Character.isLetter(formatted.charAt(end))) {
			end++;
		}
		verb = formatted.substring(index, end);
		String lowerVerb = verb.toLowerCase(Locale.ROOT);
		// The call test comes first, so {call ...} is typed 4 or 5 whatever word the translator
		// put first.
		if (callMatcher.lookingAt()) {
			type = callMatcher.group(1) == null ? 4 : 5;
		} else if (lowerVerb.equals("select") || lowerVerb.equals("values") || lowerVerb.equals("with")) {
			type = 1;
		} else if (lowerVerb.equals("insert") || lowerVerb.equals("update") || lowerVerb.equals("delete") || lowerVerb.equals("merge")) {
			type = 2;
		} else {
			type = lowerVerb.equals("call") ? 3 : 6;
		}

		// The {? = call} marker is no longer in the text, so counting starts at 1. For example,
		// "{? = call p(?, ?)}" is sent as "call p(?, ?)" and counts 3.
		parameterCount = type == 5 ? 1 : 0;
		for (index = 0; index < formatted.length(); ) {
			end = skip(formatted, index);
			if (end == index && formatted.charAt(index) == '?') {
				parameterCount++;
			}
			// Always advances at least one character, even when skip found nothing.
			index = Math.max(end, index + 1);
		}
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

	/** Translates the escapes of sql, nested ones first, and moves outer join conditions into WHERE. */
	private String translate(String sql) throws SQLException {
		StringBuilder out = new StringBuilder(sql.length());
		ArrayList<Object[]> joins = new ArrayList<Object[]>();
		int index = 0;
		while (index < sql.length()) {
			int end = skip(sql, index);
			char character = sql.charAt(index);
			if (end > index) {
				out.append(sql, index, end);
				index = end;
				continue;
			}
			// A '}' outside any escape is unbalanced.
			if (character == '}') {
				throw invalidEscape(sql.substring(index));
			}
			if (character != '{') {
				out.append(character);
				index++;
				continue;
			}
			int depth = 0;
			for (end = index; end < sql.length(); ) {
				character = sql.charAt(end);
				depth += character == '{' ? 1 : character == '}' ? -1 : 0;
				if (depth == 0) {
					break;
				}
				// Braces inside literals, quoted identifiers and comments are skipped and never
				// change the depth.
				end = Math.max(skip(sql, end), end + 1);
			}
			// The text ran out before the matching '}'.
			if (end >= sql.length()) {
				throw invalidEscape(sql.substring(index));
			}
			String inner = translate(sql.substring(index + 1, end));
			index = end + 1;
			Matcher matcher = ESCAPE.matcher(inner.trim());
			int keyword = KEYWORDS.length;
			if (matcher.matches()) {
				keyword = 0;
				while (keyword < KEYWORDS.length && !KEYWORDS[keyword].equalsIgnoreCase(matcher.group(2))) {
					keyword++;
				}
			}
			// The length test must stay first: on a failed match, keyword stays at the length and
			// group(1) is never called. "? =" is accepted only with call.
			if (keyword == KEYWORDS.length || (matcher.group(1) != null && keyword != 5)) {
				throw invalidEscape("{" + inner + "}");
			}
			int escapeType = matcher.group(1) != null ? BaseEscapeTranslator.ESCAPE_RETURN_CALL : TYPES[keyword];
			String rest = matcher.group(3).trim();
			int need = translator.getTranslationNeeded(escapeType);
			// 0 keeps the escape as written, braces included, and 1 rejects it. Any other value
			// translates it.
			if (need == 0) {
				out.append('{').append(inner).append('}');
			} else if (need == 1) {
				throw invalidEscape("{" + inner + "}");
			} else if (keyword < 4) {
				// For example, {ts '...'} becomes TIMESTAMP '...'.
				out.append(LITERALS[keyword]).append(rest);
			} else if (keyword == 4) {
				String text = translator.translateFunctionEscape(new BaseFunctionEscape(rest));
				if (text == null) {
					throw exceptions.getException(BaseLocalMessages.UNSUPPORTED_FUNCTION, new String[] {rest});
				}
				out.append(text);
			} else if (keyword == 5) {
				out.append(translator.translateCallEscape(new BaseCallEscape(rest, exceptions)));
			} else {
				BaseJoinEscape join = new BaseJoinEscape(rest, exceptions);
				out.append(translator.translateJoinEscapeFromClause(join));
				StringBuffer where = new StringBuffer();
				// Table 0 has no condition. Conditions for tables 1..n are each parenthesised and
				// joined with AND.
				for (int table = 1; table < join.tableNames.size(); table++) {
					StringBuffer condition = new StringBuffer(join.conditions.get(table));
					translator.insertOuterJoinOperator(condition, join.operators.get(table));
					where.append(table > 1 ? " AND (" : "(").append(condition).append(')');
				}
				if (where.length() > 0) {
					// Records the output position just after the FROM text, where the WHERE search
					// later starts.
					joins.add(new Object[] {out.length(), where.toString()});
				}
			}
		}
		// Works last to first. Each insertion lands at or after its own recorded position, so the
		// positions of earlier joins stay valid.
		for (int i = joins.size() - 1; i >= 0; i--) {
			int from = (Integer) joins.get(i)[0];
			String condition = (String) joins.get(i)[1];
			int wherePosition = findWord(out, from, " where" + CLAUSE_END);
			// An existing WHERE is kept and wrapped. "WHERE x = 1" becomes "WHERE cond AND (x =
			// 1)".
			if (wherePosition < out.length() && out.substring(wherePosition).regionMatches(true, 0, "where", 0, 5)) {
				int conditionEnd = trimBack(out, findWord(out, wherePosition + 5, CLAUSE_END));
				int conditionStart = wherePosition + 5;
				while (conditionStart < conditionEnd && Character.isWhitespace(out.charAt(conditionStart))) {
					conditionStart++;
				}
				out.insert(conditionEnd, ')').insert(conditionStart, condition + " AND (");
			} else {
				// With no WHERE, " WHERE cond" goes before the clause word or closing ')', ahead
				// of any blanks.
				out.insert(trimBack(out, wherePosition), " WHERE " + condition);
			}
		}
		return out.toString();
	}

	private SQLException invalidEscape(String text) {
		return exceptions.getException(BaseLocalMessages.INVALID_ESCAPE, new String[] {text});
	}

	/** The index after the literal, quoted identifier or comment starting at index; index when none starts there. */
	static int skip(CharSequence text, int index) {
		int length = text.length();
		char character = text.charAt(index);
		if (character == '\'' || character == '"') {
			index++;
			while (index < length && text.charAt(index) != character) {
				index++;
			}
			return Math.min(index + 1, length);
		}
		if (character == '-' && index + 1 < length && text.charAt(index + 1) == '-') {
			while (index < length && text.charAt(index) != '\n') {
				index++;
			}
			return index;
		}
		if (character == '/' && index + 1 < length && text.charAt(index + 1) == '*') {
			int end = text.toString().indexOf("*/", index + 2);
			return end < 0 ? length : end + 2;
		}
		return index;
	}

	/** The index of the first word (past blanks, comments and parentheses). */
	private static int firstWordIndex(String sql) {
		int index = 0;
		while (index < sql.length()) {
			char character = sql.charAt(index);
			int end = skip(sql, index);
			// A leading '(' is passed over, so "(select ...)" still has the verb select. A literal
			// or quoted identifier ends the scan instead.
			if (Character.isWhitespace(character) || character == '(') {
				index++;
			} else if (end > index && character != '\'' && character != '"') {
				index = end;
			} else {
				break;
			}
		}
		return index;
	}

	/**
	 * From index, the index of the first of the words (" a b ") at parenthesis depth 0, of a ')' closing
	 * the enclosing parenthesis, or the end.
	 */
	private static int findWord(CharSequence text, int index, String words) {
		int depth = 0;
		while (index < text.length()) {
			int end = skip(text, index);
			char character = text.charAt(index);
			if (end > index) {
				index = end;
				continue;
			}
			if (character == '(') {
				depth++;
			} else if (character == ')' && depth-- == 0) {
				return index;
			} else if (Character.isLetter(character) && (index == 0 || !isWordChar(text.charAt(index - 1)))) {
				end = index;
				while (end < text.length() && isWordChar(text.charAt(end))) {
					end++;
				}
				// The space padding keeps "or" from matching inside "order".
				if (depth == 0 && words.contains(" " + text.subSequence(index, end).toString().toLowerCase(Locale.ROOT) + " ")) {
					return index;
				}
				index = end;
				continue;
			}
			index++;
		}
		return index;
	}

	private static boolean isWordChar(char character) {
		return Character.isLetterOrDigit(character) || character == '_' || character == '$' || character == '#';
	}

	private static int trimBack(CharSequence text, int index) {
		while (index > 0 && Character.isWhitespace(text.charAt(index - 1))) {
			index--;
		}
		return index;
	}
}
