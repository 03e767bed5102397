package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseImplDatabaseMetaData;

/**
 * Server facts for DatabaseMetaData. OpenEdgeImplConnection.open fills the fields from the login
 * reply; the product name and version are the ones OpenEdgeImplConnection keeps.
 */
public class OpenEdgeImplDatabaseMetaData extends BaseImplDatabaseMetaData {

	/** The database name the login reply gives; no JDBC call reads it. */
	String databaseName;
	String userName;
	Integer databaseMajorVersion;
	Integer databaseMinorVersion;

	OpenEdgeImplDatabaseMetaData() {
	}

	public String getDatabaseProductName() {
		return ((OpenEdgeImplConnection) implConnection).databaseProductName;
	}

	public String getDatabaseProductVersion() {
		return ((OpenEdgeImplConnection) implConnection).databaseProductVersion;
	}

	public int getDatabaseMajorVersion() {
		return databaseMajorVersion == null ? 0 : databaseMajorVersion.intValue();
	}

	public int getDatabaseMinorVersion() {
		return databaseMinorVersion == null ? 0 : databaseMinorVersion.intValue();
	}

	public String getUserName() {
		return userName;
	}

	public boolean supportsTransactionIsolation() {
		return ((OpenEdgeImplConnection) implConnection).isServerFeatureTransactionIsolationImplemented();
	}

	public boolean supportsCatalogs() {
		return ((OpenEdgeImplConnection) implConnection).isServerFeatureCatalogsImplemented();
	}
}
