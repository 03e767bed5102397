package com.ellefen.jdbc.base;

import java.sql.SQLException;

/**
 * Driver side of DatabaseMetaData: what only the server can tell. BaseConnection sets
 * implConnection after createImplDatabaseMetaData.
 */
public abstract class BaseImplDatabaseMetaData {

	/**
	 * Null until BaseConnection sets it after createImplDatabaseMetaData, so a constructor cannot
	 * use it.
	 */
	public BaseImplConnection implConnection;

	/** As the server sent it at login. */
	public abstract String getDatabaseProductName() throws SQLException;

	/** As the server sent it at login. */
	public abstract String getDatabaseProductVersion() throws SQLException;

	public abstract int getDatabaseMajorVersion() throws SQLException;

	public abstract int getDatabaseMinorVersion() throws SQLException;

	/** The user name the server logged in. */
	public abstract String getUserName() throws SQLException;

	/** True when Connection.setTransactionIsolation sends the level to the server. */
	public abstract boolean supportsTransactionIsolation();

	/** True when the server takes a catalog (Connection.setCatalog). */
	public abstract boolean supportsCatalogs();
}
