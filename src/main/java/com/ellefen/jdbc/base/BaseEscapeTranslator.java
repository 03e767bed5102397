package com.ellefen.jdbc.base;

/**
 * Product hook for the JDBC escapes that BaseSQL finds. The base's numbers, one table:
 * <pre>
 * Escape types (getTranslationNeeded argument)
 *   8193 {d '...'}   8194 {t '...'}   8196 {ts '...'}   8200 {escape '...'}   (8208, 8212 unused)
 *   8224 {fn ...}    8256 {call ...}  8320 {? = call ...}  8448 {oj ...}
 * Translation needed (getTranslationNeeded result)
 *   0 the escape goes to the server as written, braces included
 *   1 the driver refuses the escape (INVALID_ESCAPE)
 *   2 (any other value) the base translates it: d/t/ts/escape -> DATE/TIME/TIMESTAMP/ESCAPE '...';
 *     fn -> translateFunctionEscape (null: UNSUPPORTED_FUNCTION); call -> translateCallEscape;
 *     oj -> translateJoinEscapeFromClause, each ON condition (passed through insertOuterJoinOperator)
 *     moves into the statement's WHERE clause
 * Join operators (BaseJoinEscape.getCurrentJoinOperator)
 *   0 first table reference, 1035 LEFT OUTER JOIN, 1036 RIGHT OUTER JOIN, 1037 FULL OUTER JOIN
 * Function types (BaseFunctionEscape.getFunctionType): the 1-based position of the name in
 *   FUNCTIONS below (the JDBC scalar functions, alphabetical); 0 = a name not in the list.
 * </pre>
 */
public abstract class BaseEscapeTranslator {
	/**
	 * A product's getTranslationNeeded compares its argument with these, so they must keep the
	 * values in the table above.
	 */
	public static final int ESCAPE_LIKE = 8200;
	public static final int ESCAPE_FUNCTION = 8224, ESCAPE_RETURN_CALL = 8320, ESCAPE_OUTER_JOIN = 8448;
	public static final int LEFT_OUTER_JOIN = 1035, RIGHT_OUTER_JOIN = 1036, FULL_OUTER_JOIN = 1037;

	/**
	 * Order is part of the contract: getFunctionType returns index + 1, so inserting a name
	 * renumbers every later one. "CONCAT" is 11, "UCASE" 68.
	 */
	public static final String[] FUNCTIONS = {
		/* 1 */ "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "CEILING", "CHAR", "CHARACTER_LENGTH", "CHAR_LENGTH",
		/* 11 */ "CONCAT", "CONVERT", "COS", "COT", "CURDATE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE",
		/* 21 */ "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FLOOR", "HOUR",
		/* 31 */ "IFNULL", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM", "MINUTE",
		/* 41 */ "MOD", "MONTH", "MONTHNAME", "NOW", "OCTET_LENGTH", "PI", "POSITION", "POWER", "QUARTER", "RADIANS",
		/* 51 */ "RAND", "REPEAT", "REPLACE", "RIGHT", "ROUND", "RTRIM", "SECOND", "SIGN", "SIN", "SOUNDEX",
		/* 61 */ "SPACE", "SQRT", "SUBSTRING", "TAN", "TIMESTAMPADD", "TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK",
		/* 71 */ "YEAR" };

	/** 0, 1 or 2 for an escape type, see the table above. */
	public abstract int getTranslationNeeded(int escapeType);

	/**
	 * The text replacing a {call ...} or {? = call ...} escape, when getTranslationNeeded returns
	 * 2 for it.
	 */
	public abstract String translateCallEscape(BaseCallEscape callEscape);

	/** The text that replaces the escape, or null when the driver does not support the function. */
	public abstract String translateFunctionEscape(BaseFunctionEscape functionEscape);

	/** Called with each outer join condition before it moves into the WHERE clause. */
	public abstract void insertOuterJoinOperator(StringBuffer sqlWhere, int joinType);

	/** The from clause that replaces an {oj ...} escape. */
	public abstract String translateJoinEscapeFromClause(BaseJoinEscape joinEscape);
}
