/*
 * Answers JDBC metadata questions for one BaseConnection, mostly with fixed values that describe
 * the driver's own behaviour. The constructor keeps the connection and its
 * BaseImplDatabaseMetaData; server facts and the catalog flag are read from that object on each
 * call. Answers that depend on escape handling ask connection.escapeTranslator at call time, so
 * they follow whatever translator the connection holds then. getConnection returns a pool's
 * logical connection when one has been put in the public field, and unwrap reports failures
 * through the connection's exception factory.
 */
package com.ellefen.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * java.sql.DatabaseMetaData of a BaseConnection. The server facts (product name and version as
 * sent at login, database version, user, whether it takes isolation levels and catalogs) come from
 * the connection's BaseImplDatabaseMetaData, the driver name and version from BaseDriver, the scalar
 * function lists from what the connection's escape translator translates. The rest answers how the
 * driver behaves: result sets TYPE_FORWARD_ONLY or TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY,
 * CLOSE_CURSORS_AT_COMMIT; transactions, READ_COMMITTED by default; batches; {call} escapes
 * and outer joins through the translator; no savepoints, generated keys, cursor names, multiple
 * results or query timeouts. SQL grammar questions are answered for SQL-92 entry level; limits are
 * 0 (not known). No catalog query is held by the project: getTables and the other methods that
 * return a ResultSet throw SQLFeatureNotSupportedException.
 */
public class BaseDatabaseMetaData implements DatabaseMetaData {

	/** The JDBC scalar functions by the kind getXxxFunctions lists them. */
	private static final String[] NUMERIC_FUNCTIONS = {"ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT",
		"DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "PI", "POWER", "RADIANS", "RAND", "ROUND", "SIGN", "SIN",
		"SQRT", "TAN", "TRUNCATE"};
	/**
	 * Each list is filtered by translatedFunctions before it is returned, so adding a name here
	 * only shows it to callers if the translator can handle it.
	 */
	private static final String[] STRING_FUNCTIONS = {"ASCII", "CHAR", "CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT",
		"DIFFERENCE", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LTRIM", "OCTET_LENGTH", "POSITION", "REPEAT",
		"REPLACE", "RIGHT", "RTRIM", "SOUNDEX", "SPACE", "SUBSTRING", "UCASE"};
	private static final String[] SYSTEM_FUNCTIONS = {"DATABASE", "IFNULL", "USER"};
	private static final String[] TIME_DATE_FUNCTIONS = {"CURDATE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
		"CURTIME", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "EXTRACT", "HOUR", "MINUTE", "MONTH", "MONTHNAME",
		"NOW", "QUARTER", "SECOND", "TIMESTAMPADD", "TIMESTAMPDIFF", "WEEK", "YEAR"};

	/**
	 * Read on every call for driver, url, escapeTranslator and exceptions, so those answers track
	 * the connection's current fields.
	 */
	private final BaseConnection connection;
	/**
	 * Taken once in the constructor; if the connection later points its implDatabaseMetaData field
	 * elsewhere, this object still answers from the one it captured.
	 */
	private final BaseImplDatabaseMetaData implDatabaseMetaData;
	/** The pool's logical connection that asked for this object, or null. */
	public Connection logicalConnection;

	/**
	 * The connection must not be null, since its field is read here at once.
	 */
	public BaseDatabaseMetaData(BaseConnection connection) {
		this.connection = connection;
		implDatabaseMetaData = connection.implDatabaseMetaData;
	}

	/** The names that the translator turns into SQL, comma-separated. */
	private String translatedFunctions(String[] names) {
		// The translator is fetched per call, not cached, so a translator swapped on the
		// connection is seen by the next getXxxFunctions call.
		BaseEscapeTranslator translator = connection.escapeTranslator;
		// Only the values 0 and 1 are treated specially below; any other value means the answer is
		// decided name by name.
		int translationNeeded = translator.getTranslationNeeded(BaseEscapeTranslator.ESCAPE_FUNCTION);
		StringBuilder list = new StringBuilder();
		for (String name : names) {
			// When translationNeeded is 0 every name is kept; when it is 1 none is; otherwise a
			// name is kept only if translateFunctionEscape gives a non-null result for a bare call
			// such as "IFNULL()". For example, with SYSTEM_FUNCTIONS, a value of 2 and a null
			// result only for IFNULL, the list becomes "DATABASE,USER".
			if (translationNeeded == 0 || (translationNeeded != 1 && translator.translateFunctionEscape(new BaseFunctionEscape(name + "()")) != null)) {
				// A comma is written only once something is already in the builder, so the result
				// never starts or ends with one.
				list.append(list.length() > 0 ? "," : "").append(name);
			}
		}
		// May be the empty string when no name passes, which JDBC callers read as "no functions of
		// this kind".
		return list.toString();
	}

	// Server and driver

	public String getDatabaseProductName() throws SQLException {
		// Any SQLException comes from the captured BaseImplDatabaseMetaData; this class adds
		// nothing to it.
		return implDatabaseMetaData.getDatabaseProductName();
	}

	public String getDatabaseProductVersion() throws SQLException {
		return implDatabaseMetaData.getDatabaseProductVersion();
	}

	public int getDatabaseMajorVersion() throws SQLException {
		return implDatabaseMetaData.getDatabaseMajorVersion();
	}

	public int getDatabaseMinorVersion() throws SQLException {
		return implDatabaseMetaData.getDatabaseMinorVersion();
	}

	public String getUserName() throws SQLException {
		return implDatabaseMetaData.getUserName();
	}

	public String getDriverName() {
		// The four driver answers come from connection.driver, not from the server.
		return connection.driver.getDriverName();
	}

	public String getDriverVersion() {
		return connection.driver.getDriverVersion();
	}

	public int getDriverMajorVersion() {
		return connection.driver.getMajorVersion();
	}

	public int getDriverMinorVersion() {
		return connection.driver.getMinorVersion();
	}

	public String getURL() {
		// Returned exactly as the connection holds it, with no parsing or copying.
		return connection.url;
	}

	public Connection getConnection() {
		// A pool sets logicalConnection after construction; until then, or when no pool is used,
		// callers get the physical BaseConnection. It must be set before the first getConnection
		// call for callers to see the pool's wrapper.
		return logicalConnection != null ? logicalConnection : connection;
	}

	public int getJDBCMajorVersion() {
		// A fixed 4.3, whatever Java runtime the driver is loaded in.
		return 4;
	}

	public int getJDBCMinorVersion() {
		return 3;
	}

	public int getSQLStateType() {
		// sqlStateXOpen is the constant inherited from DatabaseMetaData, so SQLState values are to
		// be read as X/Open codes.
		return sqlStateXOpen;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean usesLocalFiles() {
		return false;
	}

	public boolean usesLocalFilePerTable() {
		return false;
	}

	public boolean allProceduresAreCallable() {
		return false;
	}

	public boolean allTablesAreSelectable() {
		return false;
	}

	// Result sets

	public boolean supportsResultSetType(int type) {
		// TYPE_SCROLL_SENSITIVE and any unknown type give false.
		return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) {
		// Both parts must hold: (TYPE_SCROLL_INSENSITIVE, CONCUR_READ_ONLY) gives true, while
		// (TYPE_SCROLL_INSENSITIVE, CONCUR_UPDATABLE) or (TYPE_SCROLL_SENSITIVE, CONCUR_READ_ONLY)
		// give false.
		return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean supportsResultSetHoldability(int holdability) {
		// Must agree with getResultSetHoldability: HOLD_CURSORS_OVER_COMMIT gives false.
		return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getResultSetHoldability() {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean ownUpdatesAreVisible(int type) {
		return false;
	}

	public boolean ownDeletesAreVisible(int type) {
		return false;
	}

	public boolean ownInsertsAreVisible(int type) {
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) {
		return false;
	}

	public boolean othersDeletesAreVisible(int type) {
		return false;
	}

	public boolean othersInsertsAreVisible(int type) {
		return false;
	}

	public boolean updatesAreDetected(int type) {
		return false;
	}

	public boolean deletesAreDetected(int type) {
		return false;
	}

	public boolean insertsAreDetected(int type) {
		return false;
	}

	public boolean supportsPositionedDelete() {
		return false;
	}

	public boolean supportsPositionedUpdate() {
		return false;
	}

	public boolean supportsSelectForUpdate() {
		return false;
	}

	public boolean supportsMultipleResultSets() {
		return false;
	}

	public boolean supportsMultipleOpenResults() {
		return false;
	}

	public boolean supportsOpenCursorsAcrossCommit() {
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() {
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() {
		// Statements survive a commit or rollback even though their open cursors are closed, as
		// supportsOpenCursorsAcrossCommit says.
		return true;
	}

	public boolean supportsOpenStatementsAcrossRollback() {
		return true;
	}

	public boolean locatorsUpdateCopy() {
		return true;
	}

	public boolean autoCommitFailureClosesAllResultSets() {
		return false;
	}

	public RowIdLifetime getRowIdLifetime() {
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	// Transactions and statements

	public boolean supportsTransactions() {
		return true;
	}

	public int getDefaultTransactionIsolation() {
		// A fixed value; it is not asked of the server and does not depend on
		// supportsTransactionIsolationLevel.
		return Connection.TRANSACTION_READ_COMMITTED;
	}

	public boolean supportsTransactionIsolationLevel(int level) {
		// When the server reports no isolation support, every level gives false; otherwise the
		// four standard levels give true. TRANSACTION_NONE and any other value always give false.
		return implDatabaseMetaData.supportsTransactionIsolation()
			&& (level == Connection.TRANSACTION_READ_UNCOMMITTED || level == Connection.TRANSACTION_READ_COMMITTED
			|| level == Connection.TRANSACTION_REPEATABLE_READ || level == Connection.TRANSACTION_SERIALIZABLE);
	}

	public boolean supportsMultipleTransactions() {
		return true;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() {
		return true;
	}

	public boolean supportsDataManipulationTransactionsOnly() {
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() {
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() {
		return false;
	}

	public boolean supportsSavepoints() {
		return false;
	}

	public boolean supportsBatchUpdates() {
		return true;
	}

	public boolean supportsGetGeneratedKeys() {
		return false;
	}

	public boolean generatedKeyAlwaysReturned() {
		return false;
	}

	public boolean supportsNamedParameters() {
		return false;
	}

	public boolean supportsStatementPooling() {
		return false;
	}

	public boolean supportsStoredProcedures() {
		// True here while supportsStoredFunctionsUsingCallSyntax is false: procedures may be
		// called, stored functions through {call} may not.
		return true;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() {
		return false;
	}

	// Escapes

	public String getNumericFunctions() {
		// Each of the four function getters rebuilds its list on every call through
		// translatedFunctions.
		return translatedFunctions(NUMERIC_FUNCTIONS);
	}

	public String getStringFunctions() {
		return translatedFunctions(STRING_FUNCTIONS);
	}

	public String getSystemFunctions() {
		return translatedFunctions(SYSTEM_FUNCTIONS);
	}

	public String getTimeDateFunctions() {
		return translatedFunctions(TIME_DATE_FUNCTIONS);
	}

	public boolean supportsOuterJoins() {
		// True unless the translator reports 1 for outer join escapes; values 0 and above 1 both
		// count as supported.
		return connection.escapeTranslator.getTranslationNeeded(BaseEscapeTranslator.ESCAPE_OUTER_JOIN) != 1;
	}

	public boolean supportsLimitedOuterJoins() {
		// Shares the outer join answer, while supportsFullOuterJoins stays false whatever the
		// translator says.
		return supportsOuterJoins();
	}

	public boolean supportsFullOuterJoins() {
		return false;
	}

	public boolean supportsLikeEscapeClause() {
		// Same test as for outer joins, applied to the LIKE escape clause.
		return connection.escapeTranslator.getTranslationNeeded(BaseEscapeTranslator.ESCAPE_LIKE) != 1;
	}

	public boolean supportsConvert() {
		return false;
	}

	/**
	 * False for every pair of types, matching the no-argument form.
	 */
	public boolean supportsConvert(int fromType, int toType) {
		return false;
	}

	// SQL

	public String getIdentifierQuoteString() {
		// A double quote marks identifiers that keep their case, see the quoted-identifier answers
		// below.
		return "\"";
	}

	public String getSQLKeywords() {
		// Empty: no keywords beyond SQL:2003 are reported.
		return "";
	}

	public String getSearchStringEscape() {
		// A single backslash is the character that escapes % and _ in catalog search patterns.
		return "\\";
	}

	public String getExtraNameCharacters() {
		return "";
	}

	public String getSchemaTerm() {
		return "schema";
	}

	public String getProcedureTerm() {
		return "procedure";
	}

	public String getCatalogTerm() {
		return "catalog";
	}

	public boolean isCatalogAtStart() {
		return true;
	}

	public String getCatalogSeparator() {
		return ".";
	}

	/** Nulls sort as the OpenEdge server sorts them, above every value. */
	public boolean nullsAreSortedHigh() {
		// Only one of the four nulls-sorting answers is true; change them together.
		return true;
	}

	public boolean nullsAreSortedLow() {
		return false;
	}

	public boolean nullsAreSortedAtStart() {
		return false;
	}

	public boolean nullsAreSortedAtEnd() {
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() {
		return false;
	}

	public boolean storesUpperCaseIdentifiers() {
		// Unquoted names are stored in upper case, so the other stores*CaseIdentifiers answers and
		// supportsMixedCaseIdentifiers stay false.
		return true;
	}

	public boolean storesLowerCaseIdentifiers() {
		return false;
	}

	public boolean storesMixedCaseIdentifiers() {
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() {
		// Quoted names keep mixed case, and since that is kept as written, none of the three
		// stores*QuotedIdentifiers answers is true.
		return true;
	}

	public boolean storesUpperCaseQuotedIdentifiers() {
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() {
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() {
		return false;
	}

	public boolean supportsAlterTableWithAddColumn() {
		return true;
	}

	public boolean supportsAlterTableWithDropColumn() {
		return false;
	}

	public boolean supportsColumnAliasing() {
		return true;
	}

	public boolean nullPlusNonNullIsNull() {
		return true;
	}

	public boolean supportsTableCorrelationNames() {
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() {
		// Correlation names are accepted, but they need not differ from the table names.
		return false;
	}

	public boolean supportsExpressionsInOrderBy() {
		return true;
	}

	public boolean supportsOrderByUnrelated() {
		return true;
	}

	public boolean supportsGroupBy() {
		return true;
	}

	public boolean supportsGroupByUnrelated() {
		return true;
	}

	public boolean supportsGroupByBeyondSelect() {
		return true;
	}

	public boolean supportsNonNullableColumns() {
		return true;
	}

	public boolean supportsMinimumSQLGrammar() {
		// Only minimum ODBC grammar and SQL-92 entry level are claimed; the higher levels below
		// are false.
		return true;
	}

	public boolean supportsCoreSQLGrammar() {
		return false;
	}

	public boolean supportsExtendedSQLGrammar() {
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() {
		return true;
	}

	public boolean supportsANSI92IntermediateSQL() {
		return false;
	}

	public boolean supportsANSI92FullSQL() {
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() {
		return false;
	}

	public boolean supportsSchemasInDataManipulation() {
		// Schema names are accepted in every listed statement kind, whatever the server reports.
		return true;
	}

	public boolean supportsSchemasInProcedureCalls() {
		return true;
	}

	public boolean supportsSchemasInTableDefinitions() {
		return true;
	}

	public boolean supportsSchemasInIndexDefinitions() {
		return true;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() {
		return true;
	}

	public boolean supportsCatalogsInDataManipulation() {
		// All five catalog answers come from the same flag, so they are either all true or all
		// false for a connection.
		return implDatabaseMetaData.supportsCatalogs();
	}

	public boolean supportsCatalogsInProcedureCalls() {
		return implDatabaseMetaData.supportsCatalogs();
	}

	public boolean supportsCatalogsInTableDefinitions() {
		return implDatabaseMetaData.supportsCatalogs();
	}

	public boolean supportsCatalogsInIndexDefinitions() {
		return implDatabaseMetaData.supportsCatalogs();
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() {
		return implDatabaseMetaData.supportsCatalogs();
	}

	public boolean supportsSubqueriesInComparisons() {
		return true;
	}

	public boolean supportsSubqueriesInExists() {
		return true;
	}

	public boolean supportsSubqueriesInIns() {
		return true;
	}

	public boolean supportsSubqueriesInQuantifieds() {
		return true;
	}

	public boolean supportsCorrelatedSubqueries() {
		return true;
	}

	public boolean supportsUnion() {
		return true;
	}

	public boolean supportsUnionAll() {
		return true;
	}

	// Limits: 0, not known

	public int getMaxBinaryLiteralLength() {
		// Zero is the JDBC value for "no limit or not known", and every limit getter below returns
		// it.
		return 0;
	}

	public int getMaxCharLiteralLength() {
		return 0;
	}

	public int getMaxColumnNameLength() {
		return 0;
	}

	public int getMaxColumnsInGroupBy() {
		return 0;
	}

	public int getMaxColumnsInIndex() {
		return 0;
	}

	public int getMaxColumnsInOrderBy() {
		return 0;
	}

	public int getMaxColumnsInSelect() {
		return 0;
	}

	public int getMaxColumnsInTable() {
		return 0;
	}

	public int getMaxConnections() {
		return 0;
	}

	public int getMaxCursorNameLength() {
		return 0;
	}

	public int getMaxIndexLength() {
		return 0;
	}

	public int getMaxSchemaNameLength() {
		return 0;
	}

	public int getMaxProcedureNameLength() {
		return 0;
	}

	public int getMaxCatalogNameLength() {
		return 0;
	}

	public int getMaxRowSize() {
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() {
		// False, like the row-size limit it qualifies, which is also reported as unknown.
		return false;
	}

	public int getMaxStatementLength() {
		return 0;
	}

	public int getMaxStatements() {
		return 0;
	}

	public int getMaxTableNameLength() {
		return 0;
	}

	public int getMaxTablesInSelect() {
		return 0;
	}

	public int getMaxUserNameLength() {
		return 0;
	}

	// Catalog queries: none held by the project

	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		// Every ResultSet-returning catalog query throws SQLFeatureNotSupportedException, so tools
		// calling them must handle that exception rather than expect empty results.
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		// No table list is built; a null or empty types array changes nothing.
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getSchemas() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getCatalogs() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getTableTypes() throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getTypeInfo() throws SQLException {
		// Type information is not available either, so callers cannot learn type names from this
		// object.
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getClientInfoProperties() throws SQLException {
		// Client info properties are not listed, like the other catalog queries.
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only types this object itself is count: unwrap(DatabaseMetaData.class) returns this,
		// while unwrap(Connection.class) throws.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		// The error comes from the connection's exception factory with INVALID_ARGUMENT and the
		// requested interface name as its only argument.
		throw connection.exceptions.getException(BaseLocalMessages.INVALID_ARGUMENT, new String[] {iface.getName()});
	}

	public boolean isWrapperFor(Class<?> iface) {
		// Uses the same test as unwrap, so isWrapperFor is true exactly when unwrap would succeed;
		// nothing is delegated to a wrapped object.
		return iface.isInstance(this);
	}
}
