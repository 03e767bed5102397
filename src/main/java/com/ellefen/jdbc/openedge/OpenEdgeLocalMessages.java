package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseLocalMessages;

public class OpenEdgeLocalMessages extends BaseLocalMessages {
	private static String footprint = "$Revision:   1.10.1.1  $";
	/**
	 * Driver codes are offsets from -50000, so SSL_MISMATCH is -49980. Reordering the constants
	 * below would change their values, so new codes take the next offset.
	 */
	private static int myMessageBegin = -50000;

	public static final int MUST_PROVIDE_SERVER = myMessageBegin + 0;
	public static final int MUST_PROVIDE_USER = myMessageBegin + 1;
	public static final int UNKNOWN_HOST = myMessageBegin + 2;
	public static final int UNSUPPORTED_TYPE = myMessageBegin + 3;
	public static final int ROW_TRUNCATED = myMessageBegin + 4;
	public static final int CANNOT_CLOSE_SOCKET = myMessageBegin + 5;
	public static final int MUST_PROVIDE_PORTNUMBER = myMessageBegin + 6;
	public static final int CANNOT_OPEN_SERVICES_FILE = myMessageBegin + 7;
	public static final int CANNOT_FIND_PORTNUMBER = myMessageBegin + 8;
	public static final int CODEPAGE_MUST_BE_UTF8 = myMessageBegin + 9;
	public static final int CLOBCODEPAGE_MUST_BE_UTF8 = myMessageBegin + 10;
	public static final int NO_SERVER_AVAILABLE_FOR_CONNECTION = myMessageBegin + 11;
	public static final int SQLSRV_NOT_STARTED = myMessageBegin + 12;
	public static final int BROKER_REJECTS_CONNECTION = myMessageBegin + 13;
	public static final int SQLSRV_CRASH_LIKELY = myMessageBegin + 14;
	public static final int INVALID_DATA = myMessageBegin + 15;
	public static final int UNREGISTERED_OUTPUT_PARAMETERS = myMessageBegin + 16;
	public static final int INVALID_TRANSACTION_ISOLATION_LEVEL = myMessageBegin + 17;
	public static final int CANNOT_SET_TRANSACTION_ISOLATION_LEVEL = myMessageBegin + 18;
	public static final int CANNOT_CREATE_VERSION_NUMBER = myMessageBegin + 19;
	public static final int SSL_MISMATCH = myMessageBegin + 20;

	/**
	 * Adds a prefix to server error messages.
	 * 
	 * @param serverMsg
	 *            Error message text to be prefixed.
	 * @return Error message text with the prefix added.
	 */
	public static String formatServerMsg(String serverMsg) {
		// The same prefix goes on every server message. Java concatenation turns a null serverMsg
		// into the text "null" after the prefix.
		String msgPrefix = "[DataDirect][OpenEdge JDBC Driver][OpenEdge] ";

		return msgPrefix + serverMsg;
	}

	/**
	 * Returns the SQLState associated w/ the SQLError. If the SQLError is not
	 * in the list return the default SQLState "HY000".
	 * 
	 * @param SQLError
	 */
	public static String formatServerSQLState(int SQLError) {
		// Any server code not listed below maps to the general state HY000. Several codes can
		// share one state, as in the cases that fall through.
		String SQLStateReturn = "HY000";

		switch (SQLError) {

		/* Constraint Violation */
		case -10102:
		case -20016:
		case -20116:
			SQLStateReturn = "23000";
			break;

		/* Syntax error in the SQL statement */
		case -20003:
			SQLStateReturn = "42000";
			break;

		/* Duplicate column name */
		case -20010:
			SQLStateReturn = "42S21";
			break;

		/* Base table or view not found */
		case -20005:
			SQLStateReturn = "42S02";
			break;

		/* Insert value list does not match column list */
		case -20017:
		case -20018:
			SQLStateReturn = "21S01";
			break;

		/* Column mismatch... */
		case -20075:
		case -20076:
			SQLStateReturn = "21S02";
			break;

		/* Base table or view already exists */
		case -20041:
			SQLStateReturn = "42S01";
			break;

		/* Index not found */
		case -20029:
			SQLStateReturn = "42S12";
			break;

		/* Column name is not valid */
		case -210074:
		case -20006:
			SQLStateReturn = "42S22";
			break;

		/* Index already exists */
		case -20028:
			SQLStateReturn = "42S11";
			break;
		}

		return SQLStateReturn;
	}

}
