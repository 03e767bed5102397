package com.ellefen.jdbc.base;

import java.sql.SQLException;

/**
 * Driver side of a connection, driven by BaseConnection. BaseConnection sets connectProps,
 * exceptions, warnings and isXAConnection before it calls open(), and calls close() also after a
 * failed open. Transactions: the connection starts in auto-commit; startManualTransactionMode()
 * leaves it (setAutoCommit(false), or a global transaction starting), stopManualTransactionMode()
 * commits the pending work and goes back to it (setAutoCommit(true), or the first local use of the
 * connection after a global transaction while auto-commit is on).
 */
public abstract class BaseImplConnection {

	/**
	 * Null until BaseConnection sets it before open(), so a constructor cannot use it.
	 */
	public BaseConnectionProperties connectProps;
	public BaseExceptions exceptions;
	public BaseWarnings warnings;
	/**
	 * Set before open(), so open() can already act on it.
	 */
	public boolean isXAConnection;

	public abstract void open() throws SQLException;

	/**
	 * Also called after a failed open(), so it must cope with a connection that is only partly
	 * open.
	 */
	public abstract void close() throws SQLException;

	protected abstract BaseImplStatement createImplStatement(int type, int concurrency) throws SQLException;

	protected abstract void startManualTransactionMode() throws SQLException;

	/**
	 * Commits pending work before auto-commit resumes, including at the first local use after a
	 * global transaction.
	 */
	protected abstract void stopManualTransactionMode() throws SQLException;

	protected abstract void commitTransaction() throws SQLException;

	protected abstract void rollbackTransaction() throws SQLException;

	/** Raises the product's error for a level it does not know. */
	protected abstract void setTransactionIsolation(int level) throws SQLException;

	protected abstract int getTransactionIsolation() throws SQLException;

	protected abstract String getCatalog() throws SQLException;

	protected abstract void setCatalog(String catalog) throws SQLException;

	/** Whether BaseStatement.cancel may pass the cancel on to the impl statement. */
	public boolean supportsCancel() {
		// A product must override this before any cancel reaches its statements.
		return false;
	}
}
