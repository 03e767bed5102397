/*
 * Checks commit, rollback and autocommit through a second connection to the same database, all
 * four isolation levels and refusal of TRANSACTION_NONE, catalog get and set, and that cancel on
 * an idle statement leaves it usable.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class TransactionTest {

	/**
	 * Counts rows of moves through the given connection, so which rows are visible depends on that
	 * connection's transaction; the result set is left open.
	 */
	static int count(Connection con) throws SQLException {
		ResultSet rs = con.createStatement().executeQuery("select count(*) from moves");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void commitsAndRollsBackAsASecondConnectionSees() throws SQLException {
		// other sees only committed rows, so its count shows what con has committed.
		try (Connection con = StandIn.connect("transactions"); Connection other = StandIn.connect("transactions")) {
			Statement stmt = con.createStatement();
			stmt.execute("create table moves (id integer)");
			stmt.executeUpdate("insert into moves values (1)");
			assertEquals(1, count(other));

			con.setAutoCommit(false);
			assertFalse(con.getAutoCommit());
			stmt.executeUpdate("insert into moves values (2)");
			// Row 2 is not yet committed, so other still counts 1.
			assertEquals(1, count(other));
			con.commit();
			assertEquals(2, count(other));
			stmt.executeUpdate("insert into moves values (3)");
			// rollback drops row 3, leaving rows 1 and 2.
			con.rollback();
			assertEquals(2, count(con));
			stmt.executeUpdate("insert into moves values (4)");
			// Under JDBC, turning autocommit back on commits the open transaction, so row 4
			// becomes visible and other counts 3.
			con.setAutoCommit(true);
			assertEquals(3, count(other));
		}
	}

	@Test
	public void setsIsolationLevelsAndCatalogs() throws SQLException {
		try (Connection con = StandIn.connect("transactions")) {
			int[] levels = { Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
				Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE };
			for (int level : levels) {
				con.setTransactionIsolation(level);
				assertEquals(level, con.getTransactionIsolation());
			}
			try {
				con.setTransactionIsolation(Connection.TRANSACTION_NONE);
				fail();
			} catch (SQLException e) {
				assertEquals(OpenEdgeLocalMessages.INVALID_TRANSACTION_ISOLATION_LEVEL, e.getErrorCode());
			}

			// The catalog is the database name in upper case. Setting the same catalog is
			// accepted; an unknown one throws and leaves the catalog unchanged.
			assertEquals("TRANSACTIONS", con.getCatalog());
			con.setCatalog(con.getCatalog());
			assertEquals("TRANSACTIONS", con.getCatalog());
			try {
				con.setCatalog("NOWHERE");
				fail();
			} catch (SQLException e) {
				assertEquals("TRANSACTIONS", con.getCatalog());
			}
		}
	}

	@Test
	public void cancelsAStatement() throws SQLException {
		try (Connection con = StandIn.connect("transactions")) {
			Statement stmt = con.createStatement();
			assertTrue(stmt.executeQuery("values (1)").next());
			// Nothing is running when cancel is called; the next executeQuery must still work and
			// return 2.
			stmt.cancel();
			ResultSet rs = stmt.executeQuery("values (2)");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
		}
	}
}
