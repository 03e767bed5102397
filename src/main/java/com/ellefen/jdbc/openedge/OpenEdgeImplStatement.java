/*
 * Runs one SQL statement against the server through a single OpenEdgeClientCursorRequest, which it
 * keeps in request. prepare() builds that request from the formatted SQL and prepares it on the
 * server. execute() then either reuses the prepared request, binding the first parameter set when
 * the SQL has markers, or builds a new request and runs it unprepared. After execution, resultType
 * records whether the server reported columns; getNextResultType hands that value out once, and
 * getNextResultSet wraps the same request. setSQL clears the prepared and parameter-described
 * flags, so the next execute takes the unprepared path until prepare() is called again.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseColumn;
import com.ellefen.jdbc.base.BaseColumns;
import com.ellefen.jdbc.base.BaseImplResultSet;
import com.ellefen.jdbc.base.BaseImplStatement;
import com.ellefen.jdbc.base.BaseParameterInfo;
import com.ellefen.jdbc.base.BaseParameters;
import com.ellefen.jdbc.base.BaseSQL;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCommunication;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientCursorRequest;
import com.ellefen.jdbc.openedge.client.OpenEdgeClientRequest;

import java.io.IOException;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class OpenEdgeImplStatement extends BaseImplStatement {

	private static String footprint = "$Revision:   1.26.1.0  $";

	// Statement type
	private int stmtType = 0;

	// The prepare() method was called.
	private boolean isPrepared = false;

	// Parameters already described?
	private boolean isParamsDescribed = false;

	// Cursor already opened?
	private boolean isCursorOpened = false;

	// The parsed, prepared SQL to submit.
	private String preparedSql = "";
	/**
	 * Formatted SQL text. Both prepare() and the unprepared path of execute() take it from
	 * sql.getFormatted().
	 */
	private String nativeSql = "";

	// type of next result
	private int resultType = 3;

	// Column Descriptors.
	public BaseColumns columns = null;

	// Number of columns.
	private int numColumns = 0;

	// Number of rows affected.
	private int numRows = 0;
	
	// Number of parameter markers in the SQL
	private int numInputs = 0;

	// Keep a reference to the implementation (ImplConnection).
	OpenEdgeImplConnection implConnection = null;

	// Client communication layer.
	OpenEdgeClientCommunication comm = null;

	/**
	 * The only live server request. It is closed through closeStatement() before every
	 * replacement, and getNextResultSet, cancel and the row count all read it.
	 */
	OpenEdgeClientRequest request = null;
	
	private int resultSetType;
	private int resultSetConcurrency;
	/**
	 * Passed to each request this class creates, before the cursor is set up.
	 */
	private int fetchSize = 50;
	/**
	 * Copied from the request right after setCursor(), each time a new cursor request is built.
	 */
	private long cursorHandle;

	/**
	 * Result set type and concurrency are stored so that each request and each result set built
	 * later uses the same values.
	 */
	OpenEdgeImplStatement(OpenEdgeImplConnection implConnection, OpenEdgeClientCommunication comm, int resultSetType, int resultSetConcurrency) {
		this.implConnection = implConnection;
		this.comm = comm;
		this.resultSetType = resultSetType;
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public void prepare() throws SQLException {
		// Initialize the client request. Creates the statement.
		
		isPrepared = true;
		
		// Re-Initialize the client request, when re-prepares the statement;
		if (request != null) {
			// Re-preparing first closes the previous server statement, so it is not left open when
			// the field is overwritten.
			request.closeStatement();
			request = null;
		}
		
		this.nativeSql = this.sql.getFormatted();
		this.numInputs = this.sql.getParameterCount();
		this.preparedSql = nativeSql;
		// resultType is reset so a value from an earlier execution does not carry over into this
		// preparation.
		this.resultType = 3;
		
		if (sql.getType() == 1) {
			this.request = new OpenEdgeClientCursorRequest(comm, this, preparedSql, resultSetType, resultSetConcurrency);
			this.request.setFetchSize(fetchSize);
			((OpenEdgeClientCursorRequest)request).setCursor();
			this.cursorHandle = ((OpenEdgeClientCursorRequest)request).getCursorHandle();
			request.prepare();
			
			// Only type 1 decides its result type at prepare time: 2 when the prepared request
			// reports columns. Otherwise resultType stays 3 until execute() runs.
			if (request.getNumberOfColumns() > 0)
				this.resultType = 2;
		} else {			
			this.request = new OpenEdgeClientCursorRequest(comm, this, preparedSql, resultSetType, resultSetConcurrency);
			this.request.setFetchSize(fetchSize);
			((OpenEdgeClientCursorRequest)this.request).setCursor();
			this.cursorHandle = ((OpenEdgeClientCursorRequest)request).getCursorHandle();
			this.request.prepare();
		}
	}

	public void execute() throws SQLException {

		if (isPrepared) {
			if (this.numInputs > 0) {
				// Parameters are described once per SQL text; setSQL clears isParamsDescribed so a
				// new text is described again.
				if (!isParamsDescribed) {
					request.describeParam(this.numInputs);
					isParamsDescribed = true;
				}
				// Only the first parameter set (element 0) is converted and sent, paired by
				// position with the types the request has just described.
				OpenEdgeParameter[] parameters = OpenEdgeParameter.prepareParamData((BaseParameters)this.parameterSets.elementAt(0), request, this.stmtType, comm.getImplConnection().versionNumber, comm.exceptions, comm.warnings);
				request.setInputParameters(parameters);
				resultType = 3;
				
				// Type 1 is not executed here: the request is described and its cursor opened only
				// when columns were reported.
				if (sql.getType() == 1){
					request.describe();
					
					if (request.getNumberOfColumns() > 0){
						if (!isCursorOpened) {
							request.openCursor();
						}
						resultType = 2;
					}
				} else if (sql.getType() == 3){
					try{
						request.executePrepared(this.numInputs);

						if (request.getNumberOfColumns() > 0){
							if (!isCursorOpened) request.openCursor();
							resultType = 2;
						}
					} catch (IOException e) {
						throw comm.exceptions.getException(e);
					}
					if (request.getNumberOfColumns() > 0) resultType = 2;
				} else {
					try{
						request.executePrepared(this.numInputs);
					} catch (IOException e) {
						throw comm.exceptions.getException(e);
					}
					if (request.getNumberOfColumns() > 0){
						// describeColumns gives no columns for calls (types 4 and 5), so their
						// result is described here before its rows are fetched.
						request.describe();
						if (!isCursorOpened) request.openCursor();
						resultType = 2;
					}
				}
			} else {
				// Without markers, the branches mirror those above. SHOW is handled like type 3,
				// opening the cursor without calling describe() first.
				resultType = 3;
				if (sql.getType() == 1){
					request.describe();
					if (request.getNumberOfColumns() > 0){
						if (!isCursorOpened) request.openCursor();
						resultType = 2;
					}
				} else if (sql.getType() == 3){
					try{
						request.executePrepared(this.numInputs);
					} catch (IOException e) {
						throw comm.exceptions.getException(e);
					}
					if (request.getNumberOfColumns() > 0){
						if (!isCursorOpened) request.openCursor();
						resultType = 2;
					}
				} else if (sql.getVerb().compareToIgnoreCase("show") == 0) {
					try{
						request.executePrepared(this.numInputs);
					} catch (IOException e) {
						throw comm.exceptions.getException(e);
					}
					if (request.getNumberOfColumns() > 0) {
						if (!isCursorOpened) request.openCursor();
						resultType = 2;
					}
				} else {
					try{
					request.executePrepared(this.numInputs);
					} catch (IOException e) {
						throw comm.exceptions.getException(e);
					}
					if (request.getNumberOfColumns() > 0){
						request.describe();
						if (!isCursorOpened) request.openCursor();
						resultType = 2;
					}
				}
			}
		} else {
			// Unprepared path: a new request is built for the current SQL, and the old one is
			// closed first.
			nativeSql = this.processSQL();
			resultType = 3;
			if (sql.getType() == 1){
				if (request != null) {
					request.closeStatement();
					request = null;
				}
				request = new OpenEdgeClientCursorRequest(comm, this, nativeSql, resultSetType, resultSetConcurrency);
				request.setFetchSize(fetchSize);
				// prepare() closes the request built just above, builds its own from the same
				// formatted SQL and sets isPrepared. Later executes of this SQL therefore take the
				// prepared branch.
				this.prepare();
				if (request.getNumberOfColumns() > 0)
					resultType = 2;
				request.describe();
				if (!isCursorOpened) request.openCursor();
			} else {
				// re-create the request for the new SQL
				if (request != null) {
					request.closeStatement();
					request = null;
				}
				request = new OpenEdgeClientCursorRequest(comm, this, nativeSql, resultSetType, resultSetConcurrency);
				request.setFetchSize(fetchSize);
				((OpenEdgeClientCursorRequest)request).setCursor();
				this.cursorHandle = ((OpenEdgeClientCursorRequest)request).getCursorHandle();
				// Metadata procedures, statistics, CALL and SHOW are prepared and
				// executed; everything else is executed directly.
				if (this.implConnection.isDatabaseMetaDataAProcedure(this.databaseMetaDataResultSet) ||
					this.databaseMetaDataResultSet == 8 ||
					sql.getVerb().compareToIgnoreCase("call") == 0 ||
					sql.getVerb().compareToIgnoreCase("show") == 0) {
					request.prepare();
					try{
						request.executePrepared(this.numInputs);
					} catch (IOException e) {
						throw comm.exceptions.getException(e);
					}
					// Here the cursor is opened before describe(), which is the reverse of the
					// prepared branches.
					if (request.getNumberOfColumns() > 0){
						resultType = 2;
						if (!isCursorOpened) request.openCursor();
						request.describe();
					}
				} else {
					// Direct execution leaves resultType at 3, whatever the statement returns.
					request.executeDirect();
				}
			}
		}
	}

	public long getCursorHandle() {
		return this.cursorHandle;
	}
	
	public void cancel() throws SQLException {
		this.request.cancel();
	}

	private String processSQL() throws SQLException {
		return sql.getFormatted();
	}

	// Describe the columns in the result set.
	public BaseColumns describeColumns(BaseColumns columns) throws SQLException {
		
		// Metadata result sets keep the columns passed in. Types 4 and 5 get null, as does a
		// missing request. Any other type is described on the server and gets the request's
		// columns.
		if (databaseMetaDataResultSet != 0) {
			return columns;
		}
		
		if (sql.getType() == 4 || sql.getType() == 5) {
			return null;
		}

		if (this.request == null) return null;
		
		this.request.describe();
		
		if (request != null) {
			return request.columns;
		}
		
		return null;
	}

	public void describeParameters(BaseParameters parameters) throws SQLException {
		
		// Only types 4 and 5 fill in parameter info; for any other type the parameters are left
		// untouched.
		if (sql.getType() == 4 || sql.getType() == 5) {
			if (!isParamsDescribed){
				this.request.describeParam(this.numInputs);
				isParamsDescribed = true;
			}

			BaseColumns paramColumns = this.request.columns;
			int numParams = paramColumns.count(0);

			// Info is filled in only when the server's count equals the marker count in the SQL.
			// For example, 3 described against 2 markers sets nothing.
			if (numParams == sql.getParameterCount()) {
				// Described columns are numbered from 1 and parameter slots from 0, hence i - 1.
				for (int i = 1; i <= numParams; i++) {
					BaseColumn column = paramColumns.get(i);
					BaseParameterInfo info = new BaseParameterInfo();
					info.setType(column.type);
					info.signed = column.isSigned;
					info.nullable = column.isNullable;
					info.precision = column.precision;
					info.scale = column.scale;
					info.nativeTypeName = column.typeName;
					// Every parameter is reported as IN, whatever the server described.
					info.mode = ParameterMetaData.parameterModeIn;
					parameters.setParameterInfo(i - 1, info);
				}
			}

		}
	}

	public BaseImplResultSet getNextResultSet() throws SQLException {
		return new OpenEdgeImplResultSet(request, resultSetType, resultSetConcurrency);
	}

	public int getNextResultType() throws SQLException {
		// The stored type is returned once and then replaced by 1. For example, after an execute
		// that opened a cursor the calls return 2, then 1, then 1.
		int nextResultType = resultType;
		resultType = 1;
		return nextResultType;
	}

	public int getNextRowsAffectedCount() throws SQLException {
		// Type 1 statements and a missing request report -1; any other type asks the request for
		// its count.
		if ((request != null) && (sql.getType() != 1)) {
			return request.getRowsAffected();
		}
		return -1;
	}

	public void close() throws SQLException {
		if (this.request != null){
			this.request.closeStatement();
		}
		preparedSql = "";
	}

	public boolean isAutoCommit() {
		return implConnection.isAutoCommit;
	}

	public String getRowIdColumnName() {
		return "rowid";
	}

	public boolean supportsDefaultKeyword() {
		return false;
	}

	public void setSQL(BaseSQL sql) throws SQLException {
		super.setSQL(sql);
		// Both flags are cleared, so the new SQL is neither run through the old prepared request
		// nor bound with stale parameter descriptions.
		isPrepared = false;
		this.isParamsDescribed = false;
	}

	public boolean isCursorOpened() {
		return isCursorOpened;
	}

	public void setCursorOpened(boolean isCursorOpened) {
		this.isCursorOpened = isCursorOpened;
	}

	
}
