/*
 * Gives typed access to column values. Each setter stores a value in a column's data field along
 * with a baseDataType code, and each getter reads that same field back. Every index is cast to
 * OpenEdgeColumn, so the collection must hold only that type.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseColumns;

public class OpenEdgeColumns extends BaseColumns {
    private static String footprint = "$Revision:   1.0.3.0  $";
	
	public void setInt(int columnIndex, int data) {
		OpenEdgeColumn column = (OpenEdgeColumn) get(columnIndex);
		// Int values are boxed and tagged with code 4; strings get code 10 through setObject.
		column.data = new Integer(data);
		column.baseDataType = 4;
	}

	public void setString(int columnIndex, String data) {
		setObject(columnIndex, data, 10);
	}

	/**
	 * Trims the string value stored in the given column.
	 */
	public void trimString(int columnIndex) {
		// The stored value must already be a String, and it is rewritten with code 10.
		setObject(
			columnIndex,
			getString(columnIndex).trim(),
			10);
	}

	public void setObject(int columnIndex, Object data, int baseDataType) {
		OpenEdgeColumn column = (OpenEdgeColumn) get(columnIndex);
		column.data = data;
		column.baseDataType = baseDataType;
	}

	public int getInt(int columnIndex) {
		OpenEdgeColumn column = (OpenEdgeColumn) get(columnIndex);
		// Parses the value's text form, so any stored object whose toString is an integer works.
		// Other text throws NumberFormatException.
		return Integer.parseInt(column.data.toString());
	}

	public String getString(int columnIndex) {
		OpenEdgeColumn column = (OpenEdgeColumn) get(columnIndex);
		return (String) column.data;
	}

	public Object getObject(int columnIndex) {
		OpenEdgeColumn column = (OpenEdgeColumn) get(columnIndex);
		return column.data;
	}
}
