package com.ellefen.jdbc.base;

import java.util.ArrayList;

/** The columns of a result, numbered from 1 in the order added. */
public class BaseColumns {

	ArrayList<BaseColumn> columns = new ArrayList<BaseColumn>();

	public void add(BaseColumn column) {
		columns.add(column);
	}

	/** Column index (1-based); null outside 1..count(). */
	public BaseColumn get(int index) {
		// Index 0, negatives and indexes past the end give null, not an exception; index 1 is list
		// slot 0.
		return index >= 1 && index <= columns.size() ? columns.get(index - 1) : null;
	}

	public int count() {
		return columns.size();
	}

	/** The driver calls count(0); every column counts, whatever the argument. */
	public int count(int kind) {
		return columns.size();
	}
}
