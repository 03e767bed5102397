package com.ellefen.jdbc.base;

import java.sql.SQLException;

/**
 * A {call p(...)} or {? = call p(...)} escape: the procedure name and its parameter list as
 * written. The return value marker of the second form is not part of the parameter list.
 */
public class BaseCallEscape {
	private final String procedureName;
	private final String parameters;

	/** text is what follows the call keyword, e.g. "p(?, ?)" or "p". */
	public BaseCallEscape(String text, BaseExceptions exceptions) throws SQLException {
		// The first '(' ends the name and the last ')' ends the list, so nested parentheses stay
		// whole: "p(f(1), ?)" gives "f(1), ?".
		int open = text.indexOf('(');
		if (open < 0) {
			procedureName = text.trim();
			parameters = "";
		} else if (text.trim().endsWith(")")) {
			procedureName = text.substring(0, open).trim();
			parameters = text.substring(open + 1, text.lastIndexOf(')')).trim();
		} else {
			throw exceptions.getException(BaseLocalMessages.INVALID_ESCAPE, new String[] {text});
		}
		// A blank text, or one such as "(?)", leaves an empty name and is rejected.
		if (procedureName.length() == 0) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ESCAPE, new String[] {text});
		}
	}

	public String getProcedureName() {
		return procedureName;
	}

	/** The parameters as written between the parentheses, e.g. "?, ?"; "" when there are none. */
	public String getAllParameters() {
		return parameters;
	}
}
