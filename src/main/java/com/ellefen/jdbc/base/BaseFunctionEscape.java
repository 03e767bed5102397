package com.ellefen.jdbc.base;

import java.util.Arrays;
import java.util.Locale;

/**
 * A {fn ...} escape: the function call text inside the braces, nested escapes already translated.
 */
public class BaseFunctionEscape {
	private final String text;

	public BaseFunctionEscape(String text) {
		this.text = text;
	}

	/** The call as written inside the braces, e.g. "ucase(name)". */
	public String getFunctionText() {
		return text;
	}

	/** The number of the function name in BaseEscapeTranslator.FUNCTIONS, or 0. */
	public int getFunctionType() {
		int end = 0;
		// The name is the leading run of letters, digits and '_'; leading whitespace gives an
		// empty name and so type 0.
		while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
			end++;
		}
		// Locale.ROOT keeps "ifnull" matching IFNULL whatever the default locale.
		String name = text.substring(0, end).toUpperCase(Locale.ROOT);
		// indexOf gives -1 for an unknown name, so the result is 0.
		return Arrays.asList(BaseEscapeTranslator.FUNCTIONS).indexOf(name) + 1;
	}
}
