/*
 * Rewrites JDBC escape clauses into the server's SQL. It reports which escape kinds need
 * translation, turns call escapes into plain call statements, and passes function text through
 * except for a blocked set. It also builds outer-join FROM clauses using an outer(...) wrapper.
 */
package com.ellefen.jdbc.openedge;

import com.ellefen.jdbc.base.BaseCallEscape;
import com.ellefen.jdbc.base.BaseEscapeTranslator;
import com.ellefen.jdbc.base.BaseFunctionEscape;
import com.ellefen.jdbc.base.BaseJoinEscape;

import java.util.ArrayList;

public class OpenEdgeEscapeTranslator extends BaseEscapeTranslator {
    private static String footprint = "$Revision:   1.9.1.0  $";	
	
	
	OpenEdgeImplDatabaseMetaData databaseMetaData;
	OpenEdgeImplConnection implConnection;

	OpenEdgeEscapeTranslator(OpenEdgeImplConnection implConnection, OpenEdgeImplDatabaseMetaData databaseMetaData) {
		this.implConnection = implConnection;
		this.databaseMetaData = databaseMetaData;
	}
	
	/**
	 * The listed escape types report 0 and every other type reports 2; the framework decides what
	 * each result means.
	 */
	public int getTranslationNeeded(int escapeType) {
		switch (escapeType) {
		case 8193:
		case 8194:
		case 8196:
		case ESCAPE_LIKE:
		case 8208:
		case 8212:
			return 0;
		}
		
		return 2;
	}
	
	public String translateCallEscape(BaseCallEscape callEscape) {
		// For example, procedure p with parameters "?, ?" becomes "call p(?, ?)", with no escape
		// braces kept.
		return (new StringBuffer()).append("call ")
					 .append(callEscape.getProcedureName())
				     .append("(")
				     .append(callEscape.getAllParameters())
				     .append(")").toString();
	}
	
	/**
	 * Function types in the list return null; all others return their original text followed by a
	 * trailing space.
	 */
	public String translateFunctionEscape(BaseFunctionEscape functionEscape) {
		String function = functionEscape.getFunctionText();
			switch (functionEscape.getFunctionType()) {
				case 14 :
				case 26 :
				case 37 :
				case 60 :
				case 61 :
				case 65 :
				case 66 :
				case 67 :
					return null;
			}
				
		return function + " ";
	}
	
	
	public void insertOuterJoinOperator(StringBuffer sql, int joinType) {
	}


	/**
	 * Walks the table references in order, and the first one starts the clause. A later left-outer
	 * table is appended as ", outer(t)"; any other join puts the new table in front and wraps the
	 * existing clause as its outer part. For example, A then left-joined B gives "A, outer(B)",
	 * while A then another join type with B gives "B, outer(A)". A correlation name is appended
	 * after the table name with a space.
	 */
	public String translateJoinEscapeFromClause(BaseJoinEscape joinEscape) {
		String tableName;
		String correlationName;
		int joinType;	
		ArrayList outerTables = new ArrayList();
		StringBuffer fromClause = new StringBuffer();
        
		while (joinEscape.moveToNextTableReference()) {
			joinType = joinEscape.getCurrentJoinOperator();        	
			tableName = joinEscape.getCurrentTableName();
			correlationName = joinEscape.getCurrentCorrelationName();
			
			if (null != correlationName) {
				tableName += (" " + correlationName);
			}

			if (0 == fromClause.length()) {
				fromClause.append(tableName);
			} else {
				if (joinType == LEFT_OUTER_JOIN) {
					fromClause.append(", "+"outer"+"(");
					fromClause.append(tableName);					
					fromClause.append(')');
					
				} else {
					fromClause.insert(0, ", "+"outer" +"(");
					fromClause.insert(0, tableName);
					fromClause.append(')');
					
				}
			}
		}
		
		return fromClause.toString();
	}
}
