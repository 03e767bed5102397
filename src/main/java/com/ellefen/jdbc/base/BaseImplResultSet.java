package com.ellefen.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Driver side of a result set, read forward only: fetchAtPosition moves to the next row and
 * getData gives a column of the current row. The LOB read/write methods keep a LOB locator in the
 * temporary file of a scrollable BaseResultSet.
 */
public abstract class BaseImplResultSet {

	/** Set by the base when it takes the result set from its statement. */
	public BaseImplStatement implStatement;

	/** Set by the base with its statement's exceptions. */
	public BaseExceptions exceptions;

	public abstract void close() throws SQLException;

	/** Moves to the next row (position is its 1-based number); false after the last row. */
	public abstract boolean fetchAtPosition(int position) throws SQLException;

	public abstract BaseData getData(int column, int typeQualifier) throws SQLException;

	/**
	 * Only a locator goes into the file, which readBlob later turns back into a BaseImplBlob.
	 */
	public abstract void writeBlob(RandomAccessFile file, BaseImplBlob blob) throws SQLException, IOException;

	public abstract void writeClob(RandomAccessFile file, BaseImplClob clob) throws SQLException, IOException;

	/**
	 * Reads what writeBlob wrote at the file's current position, so both must keep the same
	 * layout.
	 */
	public abstract BaseImplBlob readBlob(RandomAccessFile file) throws SQLException, IOException;

	public abstract BaseImplClob readClob(RandomAccessFile file) throws SQLException, IOException;

	public abstract void setFetchSize(int rows);
}
