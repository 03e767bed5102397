package com.ellefen.jdbc.base;

import java.sql.SQLException;
import java.util.Vector;

/**
 * Driver side of a statement, driven by BaseStatement. The base sets the SQL through setSQL, keeps
 * the parameter sets in parameterSets (elementAt(0) is bound on each execute), and after execute()
 * reads the results with getNextResultType: 2 a result set, 3 an update count, 1 no more results.
 */
public abstract class BaseImplStatement {

	/**
	 * Null until setSQL is called.
	 */
	protected BaseSQL sql;
	/**
	 * Holds the parameter sets; only elementAt(0) is bound on each execute.
	 */
	protected Vector parameterSets;
	protected int databaseMetaDataResultSet = 0;

	/**
	 * An override that does not call this leaves sql null.
	 */
	public void setSQL(BaseSQL sql) throws SQLException {
		this.sql = sql;
	}

	public abstract void prepare() throws SQLException;

	public abstract void execute() throws SQLException;

	public abstract void cancel() throws SQLException;

	public abstract void close() throws SQLException;

	/** The columns of the result, or null when the statement describes none. */
	public abstract BaseColumns describeColumns(BaseColumns columns) throws SQLException;

	/** Sets the parameter infos of the parameters the driver can describe. */
	public abstract void describeParameters(BaseParameters parameters) throws SQLException;

	public abstract BaseImplResultSet getNextResultSet() throws SQLException;

	/**
	 * Called again after each result until it returns 1.
	 */
	public abstract int getNextResultType() throws SQLException;

	public abstract int getNextRowsAffectedCount() throws SQLException;
}
