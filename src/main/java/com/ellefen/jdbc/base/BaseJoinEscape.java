package com.ellefen.jdbc.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An {oj ...} escape: a chain "A [a] LEFT|RIGHT|FULL [OUTER] JOIN B [b] ON cond ...", walked one
 * table reference at a time. Join operator numbers are in BaseEscapeTranslator's table.
 */
public class BaseJoinEscape {
	private static final String NAME = "(?:\"[^\"]*\"|[\\w$#]+)";
	private static final Pattern REF = Pattern.compile("\\s*(" + NAME + "(?:\\." + NAME + ")*)"
		+ "(?:\\s+(?:AS\\s+)?(?!(?:LEFT|RIGHT|FULL|ON)\\b)(" + NAME + "))?", Pattern.CASE_INSENSITIVE);
	static final Pattern JOIN = Pattern.compile("\\s*(LEFT|RIGHT|FULL)(?:\\s+OUTER)?\\s+JOIN\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern ON = Pattern.compile("\\s*ON\\b", Pattern.CASE_INSENSITIVE);

	final ArrayList<String> tableNames = new ArrayList<String>();
	final ArrayList<String> correlationNames = new ArrayList<String>();
	final ArrayList<Integer> operators = new ArrayList<Integer>();
	/** The ON condition of each table reference; null for the first. */
	final ArrayList<String> conditions = new ArrayList<String>();
	private int current = -1;

	/** text is what follows the oj keyword. */
	public BaseJoinEscape(String text, BaseExceptions exceptions) throws SQLException {
		int i = 0, n = text.length(), operator = 0;
		while (true) {
			Matcher m = REF.matcher(text).region(i, n);
			if (!m.lookingAt()) {
				break;
			}
			tableNames.add(m.group(1));
			correlationNames.add(m.group(2));
			operators.add(operator);
			i = m.end();
			if (operator == 0) {
				conditions.add(null);
			} else {
				m = ON.matcher(text).region(i, n);
				if (!m.lookingAt()) {
					break;
				}
				int end = nextJoin(text, m.end());
				conditions.add(text.substring(m.end(), end).trim());
				i = end;
			}
			if (text.substring(i).trim().length() == 0) {
				return;
			}
			m = JOIN.matcher(text).region(i, n);
			if (!m.lookingAt()) {
				break;
			}
			String kind = m.group(1).toUpperCase();
			operator = kind.equals("LEFT") ? BaseEscapeTranslator.LEFT_OUTER_JOIN
				: kind.equals("RIGHT") ? BaseEscapeTranslator.RIGHT_OUTER_JOIN : BaseEscapeTranslator.FULL_OUTER_JOIN;
			i = m.end();
		}
		throw exceptions.getException(BaseLocalMessages.INVALID_ESCAPE, new String[] {"{oj " + text + "}"});
	}

	/** The start of the next join keyword at parenthesis depth 0 outside literals, or the end. */
	private static int nextJoin(String s, int i) {
		int depth = 0;
		while (i < s.length()) {
			int j = BaseSQL.skip(s, i);
			char c = s.charAt(i);
			if (j > i) {
				i = j;
				continue;
			}
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && Character.isWhitespace(c) && JOIN.matcher(s).region(i, s.length()).lookingAt()) {
				return i;
			}
			i++;
		}
		return i;
	}

	/** Moves to the first, then the next table reference; false after the last. */
	public boolean moveToNextTableReference() {
		return ++current < tableNames.size();
	}

	/** 0 for the first table reference, else the operator joining it (1035 left, 1036 right, 1037 full). */
	public int getCurrentJoinOperator() {
		return operators.get(current);
	}

	public String getCurrentTableName() {
		return tableNames.get(current);
	}

	/** The correlation name, or null when none is given. */
	public String getCurrentCorrelationName() {
		return correlationNames.get(current);
	}
}
