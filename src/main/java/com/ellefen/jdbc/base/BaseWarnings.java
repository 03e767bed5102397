package com.ellefen.jdbc.base;

import java.sql.SQLWarning;

/**
 * A chain of warnings, as getWarnings() hands it out; clear() starts a new chain.
 */
public class BaseWarnings {

	private final BaseExceptions exceptions;
	private SQLWarning first;

	public BaseWarnings(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public void add(int code, String[] args) {
		add(exceptions.getWarning(code, args));
	}

	public synchronized void add(SQLWarning warning) {
		if (first == null) {
			first = warning;
		} else {
			first.setNextWarning(warning);
		}
	}

	/** The first warning of the chain, null when there is none. */
	public synchronized SQLWarning get() {
		return first;
	}

	public synchronized void clear() {
		first = null;
	}
}
