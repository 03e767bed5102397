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
	/**
	 * A quoted identifier without embedded quotes, or a run of word characters, '$' and '#'.
	 */
	private static final String NAME = "(?:\"[^\"]*\"|[\\w$#]+)";
	/**
	 * A dotted table name with an optional correlation name after optional AS; the lookahead keeps
	 * "t LEFT JOIN u" from taking LEFT as t's correlation name.
	 */
	private static final Pattern REF = Pattern.compile("\\s*(" + NAME + "(?:\\." + NAME + ")*)"
		+ "(?:\\s+(?:AS\\s+)?(?!(?:LEFT|RIGHT|FULL|ON)\\b)(" + NAME + "))?", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches both "LEFT JOIN" and "LEFT OUTER JOIN".
	 */
	static final Pattern JOIN = Pattern.compile("\\s*(LEFT|RIGHT|FULL)(?:\\s+OUTER)?\\s+JOIN\\b", Pattern.CASE_INSENSITIVE);
	private static final Pattern ON = Pattern.compile("\\s*ON\\b", Pattern.CASE_INSENSITIVE);

	final ArrayList<String> tableNames = new ArrayList<String>();
	final ArrayList<String> correlationNames = new ArrayList<String>();
	final ArrayList<Integer> operators = new ArrayList<Integer>();
	/** The ON condition of each table reference; null for the first. */
	final ArrayList<String> conditions = new ArrayList<String>();
	/**
	 * Starts before the first reference; the getters fail until moveToNextTableReference has been
	 * called.
	 */
	private int current = -1;

	/** text is what follows the oj keyword. */
	public BaseJoinEscape(String text, BaseExceptions exceptions) throws SQLException {
		int index = 0;
		int length = text.length();
		int operator = 0;
		while (true) {
			// region plus lookingAt anchors each match at index instead of searching ahead.
			Matcher matcher = REF.matcher(text).region(index, length);
			if (!matcher.lookingAt()) {
				break;
			}
			tableNames.add(matcher.group(1));
			// null when the reference has no correlation name.
			correlationNames.add(matcher.group(2));
			operators.add(operator);
			index = matcher.end();
			if (operator == 0) {
				// null keeps conditions aligned with tableNames by index.
				conditions.add(null);
			} else {
				matcher = ON.matcher(text).region(index, length);
				if (!matcher.lookingAt()) {
					// A joined table without ON makes the escape invalid.
					break;
				}
				// The condition runs to the next join keyword: "ON a.x = b.x LEFT JOIN c ON ..."
				// gives "a.x = b.x".
				int end = nextJoin(text, matcher.end());
				conditions.add(text.substring(matcher.end(), end).trim());
				index = end;
			}
			// Only whitespace left means the chain is complete.
			if (text.substring(index).trim().length() == 0) {
				return;
			}
			matcher = JOIN.matcher(text).region(index, length);
			if (!matcher.lookingAt()) {
				break;
			}
			String kind = matcher.group(1).toUpperCase();
			operator = kind.equals("LEFT") ? BaseEscapeTranslator.LEFT_OUTER_JOIN
				: kind.equals("RIGHT") ? BaseEscapeTranslator.RIGHT_OUTER_JOIN : BaseEscapeTranslator.FULL_OUTER_JOIN;
			index = matcher.end();
		}
		// Every break ends here; the message shows the whole escape.
		throw exceptions.getException(BaseLocalMessages.INVALID_ESCAPE, new String[] {"{oj " + text + "}"});
	}

	/** The start of the next join keyword at parenthesis depth 0 outside literals, or the end. */
	private static int nextJoin(String text, int index) {
		int depth = 0;
		while (index < text.length()) {
			// An end past index means a literal starting here is jumped over whole, so keywords
			// inside it are not seen.
			int end = BaseSQL.skip(text, index);
			char character = text.charAt(index);
			if (end > index) {
				index = end;
				continue;
			}
			if (character == '(') {
				depth++;
			} else if (character == ')') {
				depth--;
			} else if (depth == 0 && Character.isWhitespace(character) && JOIN.matcher(text).region(index, text.length()).lookingAt()) {
				return index;
			}
			index++;
		}
		// No further join: the condition runs to the end of the text.
		return index;
	}

	/** Moves to the first, then the next table reference; false after the last. */
	public boolean moveToNextTableReference() {
		// Advances even past the end, so after false it keeps returning false.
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
