package com.ellefen.jdbc.base;

import com.ellefen.util.UtilException;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the driver's exceptions and warnings. A message code gives the text and SQLState from
 * BaseLocalMessages, its {n} markers filled from args, behind the prefix
 * "[ellefen][PRODUCT JDBC Driver]"; the error code is the message code. An exception passed in
 * becomes: an SQLException, itself; a UtilException (socket or stream failure), its message with
 * SQLState 08S01 (HY000 for an unknown character set); anything else, its message with HY000.
 * A SQLState given by the caller replaces these, except for an SQLException passed in.
 */
public class BaseExceptions {

	/**
	 * Matches {0} to {99}; a marker such as {100} is left in the text as written.
	 */
	private static final Pattern ARG = Pattern.compile("\\{(\\d{1,2})\\}");

	private final String prefix;

	public BaseExceptions(String productName) {
		prefix = "[ellefen][" + productName + " JDBC Driver]";
	}

	/** The prefixed text of code with args filled in; a missing argument reads as nothing. */
	public String getMessage(int code, String[] args) {
		Matcher matcher = ARG.matcher(BaseLocalMessages.getText(code));
		StringBuffer message = new StringBuffer(prefix);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			// quoteReplacement keeps '$' and '\' in an argument literal; a null element reads as
			// "null", an index past args as nothing.
			matcher.appendReplacement(message, Matcher.quoteReplacement(args != null && index < args.length ? String.valueOf(args[index]) : ""));
		}
		return matcher.appendTail(message).toString();
	}

	public SQLException getException(int code) {
		return getException(code, null, null);
	}

	public SQLException getException(int code, String[] args) {
		return getException(code, args, null);
	}

	public SQLException getException(int code, String[] args, String sqlState) {
		if (sqlState == null) {
			sqlState = BaseLocalMessages.getSQLState(code);
		}
		// The vendor error code is the message code; a code without a SQLState gets HY000.
		return new SQLException(getMessage(code, args), sqlState == null ? "HY000" : sqlState, code);
	}

	public SQLException getException(Exception exception) {
		return getException(exception, null);
	}

	public SQLException getException(Exception exception, String sqlState) {
		// Returned as is: no prefix is added and a given sqlState is ignored.
		if (exception instanceof SQLException) {
			return (SQLException) exception;
		}
		if (sqlState == null) {
			boolean charset = exception instanceof UtilException && ((UtilException) exception).getReason() == UtilException.UNKNOWN_CHARSET;
			// A UtilException with reason UNKNOWN_CHARSET gives HY000, any other one 08S01.
			sqlState = exception instanceof UtilException && !charset ? "08S01" : "HY000";
		}
		// Falls back to toString so the exception's class name shows when it has no message.
		String text = exception.getMessage() != null ? exception.getMessage() : exception.toString();
		// Vendor code 0; the original exception is kept as the cause.
		return new SQLException(prefix + text, sqlState, 0, exception);
	}

	public SQLWarning getWarning(int code, String[] args) {
		String sqlState = BaseLocalMessages.getSQLState(code);
		// A warning's SQLState must be of class 01; any other or missing state becomes 01000.
		if (sqlState == null || !sqlState.startsWith("01")) {
			sqlState = "01000";
		}
		return new SQLWarning(getMessage(code, args), sqlState, code);
	}
}
