/*
 * Runs SQL text through one BaseImplStatement and keeps at most one current result, either a
 * BaseResultSet or an update count. Each execute closes the previous result, builds a BaseSQL,
 * sends it and reads the first result through nextResult, and getMoreResults repeats that
 * close-then-read step. The parameterSets vector is shared by reference with the impl statement,
 * and executeBatch puts this statement's own parameters back in its first slot. Most public
 * methods begin with checkClosed, which checks both this statement and its connection.
 */
package com.ellefen.jdbc.base;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

/**
 * java.sql.Statement over a BaseImplStatement. Each execute closes the open result set, runs the
 * statement, and takes its first result (getNextResultType: 2 result set, 3 update count, 1 none).
 * TYPE_SCROLL_SENSITIVE becomes TYPE_SCROLL_INSENSITIVE and CONCUR_UPDATABLE becomes
 * CONCUR_READ_ONLY, each with a warning. Query timeouts are not offered (only 0 is accepted);
 * maxRows stops the result set's reading, maxFieldSize cuts character and binary columns.
 * cancel() goes through implStatement.cancel(), once the statement has sent a request.
 */
public class BaseStatement implements Statement {

	/**
	 * The physical connection; it supplies the exceptions, the SQL builder and the impl statement.
	 */
	public BaseConnection connection;
	/** The pool's logical connection that made this statement, or null. */
	public Connection logicalConnection;
	public BaseImplStatement implStatement;
	BaseExceptions exceptions;
	BaseWarnings warnings;
	/**
	 * The values after downgrading, which are also the ones given to the impl statement.
	 */
	int type, concurrency;
	/**
	 * A fetchSize of 0 is never passed on to result sets, so the impl default stays in force.
	 */
	int fetchSize, fetchDirection = ResultSet.FETCH_FORWARD, maxRows, maxFieldSize;
	/**
	 * hasRequest turns true on the first execute and gates cancel().
	 */
	boolean closed, closeOnCompletion, poolable, hasRequest;
	boolean escapeProcessing = true;
	/** The parameters bound on execute: parameterSets.elementAt(0) of the impl statement. */
	BaseParameters parameters = new BaseParameters(0);
	/**
	 * The same Vector object as implStatement.parameterSets, so changes to it here are seen by the
	 * impl statement.
	 */
	Vector parameterSets = new Vector();
	/**
	 * SQL strings added by addBatch and consumed by executeBatch.
	 */
	Vector batch = new Vector();
	BaseResultSet resultSet;
	/**
	 * -1 means the current result is not an update count or there are no more results.
	 */
	int updateCount = -1;

	public BaseStatement(BaseConnection connection, int type, int concurrency) throws SQLException {
		this.connection = connection;
		exceptions = connection.exceptions;
		warnings = new BaseWarnings(exceptions);
		if (type != ResultSet.TYPE_FORWARD_ONLY && type != ResultSet.TYPE_SCROLL_INSENSITIVE && type != ResultSet.TYPE_SCROLL_SENSITIVE) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(type)});
		}
		if (concurrency != ResultSet.CONCUR_READ_ONLY && concurrency != ResultSet.CONCUR_UPDATABLE) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(concurrency)});
		}
		// The warning goes on this statement's chain before the value is replaced, so getWarnings
		// reports the change.
		if (type == ResultSet.TYPE_SCROLL_SENSITIVE) {
			warnings.add(BaseLocalMessages.SCROLL_TYPE_CHANGED, null);
			type = ResultSet.TYPE_SCROLL_INSENSITIVE;
		}
		if (concurrency == ResultSet.CONCUR_UPDATABLE) {
			warnings.add(BaseLocalMessages.CONCURRENCY_CHANGED, null);
			concurrency = ResultSet.CONCUR_READ_ONLY;
		}
		this.type = type;
		this.concurrency = concurrency;
		implStatement = connection.implConnection.createImplStatement(type, concurrency);
		// parameters is placed in slot 0 before the vector is handed over, so the impl statement
		// never sees it empty.
		parameterSets.add(parameters);
		implStatement.parameterSets = parameterSets;
	}

	/** With escape processing off, the SQL is sent as given. */
	BaseSQL createSQL(String sql) throws SQLException {
		if (escapeProcessing) {
			return connection.createSQL(sql);
		}
		// A null translator leaves the text untouched, while the type and the ? count are still
		// worked out.
		return new BaseSQL(sql, null, exceptions);
	}

	void checkClosed() throws SQLException {
		if (closed) {
			throw exceptions.getException(BaseLocalMessages.STATEMENT_CLOSED);
		}
		connection.checkClosed();
	}

	void closeResultSet() throws SQLException {
		if (resultSet != null) {
			// release() is used rather than close(), and updateCount is reset as well, so
			// getUpdateCount gives -1 afterwards.
			resultSet.release();
		}
		resultSet = null;
		updateCount = -1;
	}

	/** Takes the next result of the impl statement; true when it is a result set. */
	boolean nextResult() throws SQLException {
		// Cleared first so that if getNextResultType throws, no stale result from the previous
		// call remains.
		resultSet = null;
		updateCount = -1;
		int resultType = implStatement.getNextResultType();
		if (resultType == 2) {
			resultSet = new BaseResultSet(this, openImplResultSet());
			return true;
		}
		if (resultType == 3) {
			updateCount = implStatement.getNextRowsAffectedCount();
		}
		return false;
	}

	BaseImplResultSet openImplResultSet() throws SQLException {
		BaseImplResultSet implResultSet = implStatement.getNextResultSet();
		// Links the impl result set back to this statement and its exception source before the
		// wrapper uses it.
		implResultSet.implStatement = implStatement;
		implResultSet.exceptions = exceptions;
		if (fetchSize > 0) {
			implResultSet.setFetchSize(fetchSize);
		}
		return implResultSet;
	}

	ResultSet query(boolean hasResultSet) throws SQLException {
		if (!hasResultSet) {
			throw exceptions.getException(BaseLocalMessages.NOT_A_QUERY);
		}
		return resultSet;
	}

	int update(boolean hasResultSet) throws SQLException {
		if (hasResultSet) {
			// Releases the unexpected result set before throwing so it is not left open.
			closeResultSet();
			throw exceptions.getException(BaseLocalMessages.QUERY_RETURNS_RESULT);
		}
		// A result with no count, such as DDL whose type is 1, leaves updateCount at -1 and
		// returns 0.
		return Math.max(updateCount, 0);
	}

	public boolean execute(String sql) throws SQLException {
		checkClosed();
		closeResultSet();
		implStatement.setSQL(createSQL(sql));
		// Set before the request is sent so that cancel() issued while execute runs is forwarded
		// to the impl.
		hasRequest = true;
		implStatement.execute();
		return nextResult();
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return query(execute(sql));
	}

	public int executeUpdate(String sql) throws SQLException {
		return update(execute(sql));
	}

	public void close() throws SQLException {
		// A second close does nothing.
		if (closed) {
			return;
		}
		try {
			closeResultSet();
			// The impl is closed only while the connection is open, and the finally block marks
			// the statement closed even if releasing the result throws.
			if (!connection.isClosed()) {
				implStatement.close();
			}
		} finally {
			closed = true;
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void cancel() throws SQLException {
		checkClosed();
		if (!connection.implConnection.supportsCancel()) {
			throw new SQLFeatureNotSupportedException();
		}
		// Before any request has been sent, cancel() returns without doing anything.
		if (hasRequest) {
			implStatement.cancel();
		}
	}

	public ResultSet getResultSet() throws SQLException {
		checkClosed();
		return resultSet;
	}

	public int getUpdateCount() throws SQLException {
		checkClosed();
		return updateCount;
	}

	public boolean getMoreResults() throws SQLException {
		checkClosed();
		closeResultSet();
		return nextResult();
	}

	public boolean getMoreResults(int current) throws SQLException {
		// current is ignored, so the current result is always closed.
		return getMoreResults();
	}

	// Batch: a statement batch runs each SQL text; BasePreparedStatement runs each parameter set.

	public void addBatch(String sql) throws SQLException {
		checkClosed();
		batch.add(sql);
	}

	public void clearBatch() throws SQLException {
		checkClosed();
		batch.clear();
	}

	public int[] executeBatch() throws SQLException {
		checkClosed();
		closeResultSet();
		int[] counts = new int[batch.size()];
		int i = 0;
		try {
			for (; i < counts.length; i++) {
				counts[i] = runBatchItem(batch.get(i));
			}
		} catch (SQLException e) {
			// The partial counts hold only the items that succeeded: if the third of five fails, i
			// is 2 and the exception carries counts 0 and 1.
			throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), Arrays.copyOf(counts, i), e);
		} finally {
			// The batch is emptied even on failure, and slot 0 gets this statement's parameters
			// back whatever a batch run left there.
			batch.clear();
			parameterSets.setElementAt(parameters, 0);
		}
		return counts;
	}

	int runBatchItem(Object item) throws SQLException {
		BaseSQL sql = createSQL((String) item);
		// Queries are rejected before anything is sent to the server.
		if (sql.getType() == 1) {
			throw exceptions.getException(BaseLocalMessages.BATCH_QUERY);
		}
		implStatement.setSQL(sql);
		hasRequest = true;
		implStatement.execute();
		return batchCount();
	}

	int batchCount() throws SQLException {
		int resultType = implStatement.getNextResultType();
		if (resultType == 2) {
			// A result set that turns up anyway is closed before BATCH_QUERY is thrown.
			openImplResultSet().close();
			throw exceptions.getException(BaseLocalMessages.BATCH_QUERY);
		}
		// A result with no row count is reported as SUCCESS_NO_INFO.
		return resultType == 3 ? implStatement.getNextRowsAffectedCount() : SUCCESS_NO_INFO;
	}

	int checkArgument(int value) throws SQLException {
		// Returns the value so that setters can check and assign in one step.
		if (value < 0) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(value)});
		}
		return value;
	}

	public void setFetchDirection(int direction) throws SQLException {
		checkClosed();
		if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE && direction != ResultSet.FETCH_UNKNOWN) {
			throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {Integer.toString(direction)});
		}
		// Only stored here and returned by getFetchDirection.
		fetchDirection = direction;
	}

	public Connection getConnection() throws SQLException {
		checkClosed();
		// Returns the pool's wrapper when there is one, so a pooled caller gets back the
		// connection it used rather than the physical one.
		return logicalConnection != null ? logicalConnection : connection;
	}

	public SQLWarning getWarnings() throws SQLException {
		checkClosed();
		return warnings.get();
	}

	public void clearWarnings() throws SQLException {
		checkClosed();
		warnings.clear();
	}

	public int getMaxFieldSize() throws SQLException {
		checkClosed();
		return maxFieldSize;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		checkClosed();
		maxFieldSize = checkArgument(max);
	}

	public int getMaxRows() throws SQLException {
		checkClosed();
		return maxRows;
	}

	public void setMaxRows(int max) throws SQLException {
		checkClosed();
		maxRows = checkArgument(max);
	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		checkClosed();
		escapeProcessing = enable;
	}

	public int getQueryTimeout() throws SQLException {
		checkClosed();
		return 0;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		checkClosed();
		// Zero is accepted silently, while any positive timeout throws.
		if (checkArgument(seconds) > 0) {
			throw new SQLFeatureNotSupportedException();
		}
	}

	public int getFetchDirection() throws SQLException {
		checkClosed();
		return fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkClosed();
		fetchSize = checkArgument(rows);
	}

	public int getFetchSize() throws SQLException {
		checkClosed();
		return fetchSize;
	}

	public int getResultSetConcurrency() throws SQLException {
		checkClosed();
		return concurrency;
	}

	public int getResultSetType() throws SQLException {
		checkClosed();
		return type;
	}

	public int getResultSetHoldability() throws SQLException {
		checkClosed();
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public void setPoolable(boolean poolable) throws SQLException {
		checkClosed();
		this.poolable = poolable;
	}

	public boolean isPoolable() throws SQLException {
		checkClosed();
		return poolable;
	}

	public void closeOnCompletion() throws SQLException {
		checkClosed();
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		checkClosed();
		return closeOnCompletion;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		// This check runs before checkClosed, so a closed statement asked for keys reports
		// unsupported rather than closed.
		if (autoGeneratedKeys != NO_GENERATED_KEYS) {
			throw new SQLFeatureNotSupportedException();
		}
		return executeUpdate(sql);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		if (autoGeneratedKeys != NO_GENERATED_KEYS) {
			throw new SQLFeatureNotSupportedException();
		}
		return execute(sql);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public void setCursorName(String name) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
