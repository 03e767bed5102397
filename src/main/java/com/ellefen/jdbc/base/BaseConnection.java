package com.ellefen.jdbc.base;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * java.sql.Connection of a product (PRODUCTConnection, made by BaseDriver). Connecting runs, in
 * this order: createImplConnection(props); connectProps, exceptions, warnings and isXAConnection
 * set on it; its open(); createEscapeTranslator(); createImplDatabaseMetaData(props). A failure on
 * the way closes the impl connection and is thrown as it came.
 * <p>
 * Auto-commit: getAutoCommit() is the mode in effect, the application's setting except inside a
 * global transaction (setInGlobalTransaction), where it is false. getActualAutoCommit() tells
 * whether the impl connection is in auto-commit, i.e. not in manual transaction mode. Turning
 * auto-commit off starts the impl's manual transaction mode, turning it on stops that mode (the
 * impl commits the pending work). Inside a global transaction setAutoCommit only records the
 * setting. Leaving a global transaction with auto-commit
 * on sends nothing: the impl goes back to auto-commit when the connection is next used for local
 * work (a statement created, commit, rollback, setAutoCommit), see setInGlobalTransaction.
 * <p>
 * Only holdability CLOSE_CURSORS_AT_COMMIT is offered; setReadOnly and setSchema are hints that
 * are ignored. isValid answers from the connection's own state (no request pings the server).
 */
public abstract class BaseConnection implements Connection {

	public BaseImplConnection implConnection;
	public BaseExceptions exceptions;
	public BaseWarnings warnings;
	public BaseEscapeTranslator escapeTranslator;
	public BaseImplDatabaseMetaData implDatabaseMetaData;

	BaseDriver driver;
	String url;
	private BaseConnectionProperties connectProperties;
	private BaseDatabaseMetaData metaData;
	private boolean closed;
	private boolean autoCommit = true;
	private boolean actualAutoCommit = true;
	private boolean inGlobalTransaction;

	/** Puts the product's connect properties into propertyInfos; their defaults are the property defaults. */
	protected abstract void getImplPropertyInfo(BaseDriverPropertyInfos propertyInfos);

	protected abstract BaseImplConnection createImplConnection(BaseConnectionProperties connectProperties) throws SQLException;

	/** Called after the impl connection's open(). */
	protected abstract BaseEscapeTranslator createEscapeTranslator() throws SQLException;

	/** Called after createEscapeTranslator(). */
	protected abstract BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties connectProperties) throws SQLException;

	void open(BaseDriver driver, String url, BaseConnectionProperties connectProperties, boolean isXA, String productName) throws SQLException {
		this.driver = driver;
		this.url = url;
		this.connectProperties = connectProperties;
		exceptions = new BaseExceptions(productName);
		warnings = new BaseWarnings(exceptions);
		implConnection = createImplConnection(connectProperties);
		// These are set before open() so the impl can already use the properties, the shared
		// exceptions and warnings, and the XA flag while it connects.
		implConnection.connectProps = connectProperties;
		implConnection.exceptions = exceptions;
		implConnection.warnings = warnings;
		implConnection.isXAConnection = isXA;
		// A failure in createImplConnection itself leaves nothing to close and propagates from
		// above this block.
		try {
			implConnection.open();
			escapeTranslator = createEscapeTranslator();
			implDatabaseMetaData = createImplDatabaseMetaData(connectProperties);
			if (implDatabaseMetaData != null) {
				implDatabaseMetaData.implConnection = implConnection;
			}
		} catch (SQLException | RuntimeException e) {
			// Marked closed first, so a later close() returns at once instead of closing the impl
			// a second time.
			closed = true;
			try {
				implConnection.close();
			} catch (SQLException | RuntimeException closeException) {
				// The close failure rides along as suppressed; the exception thrown stays the one
				// that broke the open.
				e.addSuppressed(closeException);
			}
			throw e;
		}
	}

	public BaseConnectionProperties getConnectProperties() {
		return connectProperties;
	}

	/** The SQL text as the statements of this connection run it. */
	public BaseSQL createSQL(String sql) throws SQLException {
		return new BaseSQL(sql, escapeTranslator, exceptions);
	}

	public void checkClosed() throws SQLException {
		if (closed) {
			throw exceptions.getException(BaseLocalMessages.CONNECTION_CLOSED);
		}
	}

	private void checkHoldability(int holdability) throws SQLException {
		// A valid holdability that is not offered is a missing feature; any other number is a bad
		// argument.
		if (holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT) {
			throw new SQLFeatureNotSupportedException();
		}
		if (holdability != ResultSet.CLOSE_CURSORS_AT_COMMIT) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {"holdability " + holdability});
		}
	}

	// Transactions

	public boolean getAutoCommit() throws SQLException {
		checkClosed();
		// Inside a global transaction the recorded setting is kept but reported as false.
		return autoCommit && !inGlobalTransaction;
	}

	/** Whether the impl connection is in auto-commit (not in manual transaction mode). */
	public boolean getActualAutoCommit() {
		return actualAutoCommit;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		checkClosed();
		if (inGlobalTransaction) {
			// Only recorded: the impl stays in the mode it was put in on entry, and the setting
			// takes effect on the first local use after leaving.
			this.autoCommit = autoCommit;
			return;
		}
		// Turning auto-commit off while a restore is pending sends no stop and start, which would
		// commit; the manual mode already open simply carries on.
		if (!autoCommit && restorePending()) {
			// the impl is still in manual transaction mode
			this.autoCommit = false;
			return;
		}
		// Restored first, so actualAutoCommit agrees with this.autoCommit before the two settings
		// are compared.
		restoreAutoCommit();
		if (autoCommit == this.autoCommit) {
			return;
		}
		this.autoCommit = autoCommit;
		if (autoCommit) {
			try {
				implConnection.stopManualTransactionMode();
			} catch (SQLException e) {
				// The impl stays in manual mode, so the recorded setting goes back to false and
				// actualAutoCommit is left false.
				this.autoCommit = false;
				throw e;
			}
			actualAutoCommit = true;
		} else {
			implConnection.startManualTransactionMode();
			actualAutoCommit = false;
		}
	}

	/**
	 * Called by the XA base around the work of a global transaction. Entering leaves the impl's
	 * auto-commit, so no commit reaches the global work (an error doing so is added to the
	 * connection's warnings). Leaving sends nothing: the ended global work waits on the server for
	 * its prepare, commit or rollback, and a local commit now could reach it. When auto-commit is
	 * on, the impl goes back to it (committing the local transaction) the next time the connection
	 * is used for local work; until then getAutoCommit() is already true, so updates commit.
	 */
	public void setInGlobalTransaction(boolean on) {
		// Repeated calls with the same state send nothing.
		if (on == inGlobalTransaction) {
			return;
		}
		inGlobalTransaction = on;
		// Leaving, a closed connection, or an impl already in manual mode (auto-commit turned off
		// by the application) need no request.
		if (!on || closed || !actualAutoCommit) {
			return;
		}
		try {
			implConnection.startManualTransactionMode();
			actualAutoCommit = false;
		} catch (SQLException e) {
			// This method throws nothing: the failure goes to getWarnings() and actualAutoCommit
			// stays true.
			warnings.add(new SQLWarning(e.getMessage(), e.getSQLState(), e.getErrorCode(), e));
		}
	}

	/** Auto-commit is on again after a global transaction, the impl not yet back to it. */
	private boolean restorePending() {
		return !inGlobalTransaction && autoCommit && !actualAutoCommit;
	}

	/** Takes the impl back to auto-commit after a global transaction, see setInGlobalTransaction. */
	private void restoreAutoCommit() throws SQLException {
		if (restorePending()) {
			implConnection.stopManualTransactionMode();
			actualAutoCommit = true;
		}
	}

	public void commit() throws SQLException {
		checkClosed();
		// The restore's stop commits pending local work, so it runs first and the commit then goes
		// to the impl in auto-commit.
		restoreAutoCommit();
		implConnection.commitTransaction();
	}

	public void rollback() throws SQLException {
		checkClosed();
		// As in commit(): local work pending since the global transaction ended is committed by
		// the restore, so this rollback cannot undo it.
		restoreAutoCommit();
		implConnection.rollbackTransaction();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		checkClosed();
		implConnection.setTransactionIsolation(level);
	}

	public int getTransactionIsolation() throws SQLException {
		checkClosed();
		return implConnection.getTransactionIsolation();
	}

	public void setCatalog(String catalog) throws SQLException {
		checkClosed();
		implConnection.setCatalog(catalog);
	}

	public String getCatalog() throws SQLException {
		checkClosed();
		return implConnection.getCatalog();
	}

	// Statements

	public Statement createStatement() throws SQLException {
		return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		checkClosed();
		// Statements are made after the restore, so their updates run with the impl back in
		// auto-commit.
		restoreAutoCommit();
		return new BaseStatement(this, resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkClosed();
		// Holdability is checked before the statement is made, so an unsupported value creates
		// nothing.
		checkHoldability(resultSetHoldability);
		return createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		checkClosed();
		restoreAutoCommit();
		return new BasePreparedStatement(this, sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkClosed();
		checkHoldability(resultSetHoldability);
		return prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		// Only NO_GENERATED_KEYS is served, as a plain prepare; RETURN_GENERATED_KEYS is a missing
		// feature.
		if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS) {
			throw new SQLFeatureNotSupportedException();
		}
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		checkClosed();
		restoreAutoCommit();
		return new BaseCallableStatement(this, sql, resultSetType, resultSetConcurrency);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		checkClosed();
		checkHoldability(resultSetHoldability);
		return prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public String nativeSQL(String sql) throws SQLException {
		checkClosed();
		// The SQL with the connection's escape translation applied, as createSQL gives it to
		// statements.
		return createSQL(sql).getFormatted();
	}

	// State

	public DatabaseMetaData getMetaData() throws SQLException {
		checkClosed();
		// Made once on first use; later calls return the same object.
		if (metaData == null) {
			metaData = new BaseDatabaseMetaData(this);
		}
		return metaData;
	}

	public void close() throws SQLException {
		if (closed) {
			return;
		}
		try {
			// closed is set even when the impl's close fails, so a second close() returns without
			// retrying; the failure still reaches the caller.
			implConnection.close();
		} finally {
			closed = true;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isValid(int timeout) throws SQLException {
		// Zero is accepted and only a negative timeout is an error; no request is sent, so the
		// timeout is never waited on.
		if (timeout < 0) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {"timeout " + timeout});
		}
		// A closed connection gives false here rather than an exception.
		return !closed;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkClosed();
		return warnings.get();
	}

	public void clearWarnings() throws SQLException {
		checkClosed();
		warnings.clear();
	}

	public void setHoldability(int holdability) throws SQLException {
		checkClosed();
		checkHoldability(holdability);
	}

	public int getHoldability() throws SQLException {
		checkClosed();
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		checkClosed();
	}

	public boolean isReadOnly() throws SQLException {
		checkClosed();
		return false;
	}

	public void setSchema(String schema) throws SQLException {
		checkClosed();
	}

	public String getSchema() throws SQLException {
		checkClosed();
		return null;
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		checkClosed();
		// A new empty map on each call; what the caller puts in it does not reach the connection.
		return new HashMap<String, Class<?>>();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Properties getClientInfo() throws SQLException {
		checkClosed();
		// A new empty Properties on each call; no client info is kept.
		return new Properties();
	}

	public String getClientInfo(String name) throws SQLException {
		checkClosed();
		return null;
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// The signature allows only SQLClientInfoException, so refusal takes that form.
		throw new SQLClientInfoException();
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new SQLClientInfoException();
	}

	public Savepoint setSavepoint() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Clob createClob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Blob createBlob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public NClob createNClob() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void abort(Executor executor) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int getNetworkTimeout() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Any class or interface this object is an instance of, the product's own connection class
		// included.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		// Nothing else unwraps; the name of the requested class goes into the message.
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
