/*
 * Checks scrollable result sets. A request for scroll-sensitive, updatable results is granted as
 * scroll-insensitive, read-only with a warning, and the cursor then moves to the last row,
 * backwards, to absolute and relative positions and to both edges over five rows fetched two at a
 * time, reading a clob at each stop. A default statement's result set refuses previous.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class ScrollTest {

	@Test
	public void walksBackwardsAndByPosition() throws Exception {
		try (Connection con = StandIn.connect("scroll")) {
			con.createStatement().execute("create table walked (id integer, c clob)");
			PreparedStatement insert = con.prepareStatement("insert into walked values (?, ?)");
			for (int i = 1; i <= 5; i++) {
				insert.setInt(1, i);
				insert.setString(2, "row " + i);
				insert.executeUpdate();
			}
			Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
			// The warning records the downgrade; the getters below show what was granted.
			assertNotNull(stmt.getWarnings());
			assertEquals(ResultSet.TYPE_SCROLL_INSENSITIVE, stmt.getResultSetType());
			assertEquals(ResultSet.CONCUR_READ_ONLY, stmt.getResultSetConcurrency());
			stmt.setFetchSize(2);
			ResultSet rs = stmt.executeQuery("select id, c from walked order by id");
			assertTrue(rs.last());
			assertEquals(5, rs.getRow());
			assertTrue(rs.isLast());
			for (int i = 5; i >= 1; i--) {
				assertEquals(i, rs.getInt(1));
				assertEquals("row " + i, rs.getClob(2).getSubString(1, 5));
				// previous returns false only when moving back from row 1, which leaves the cursor
				// before the first row.
				assertEquals(i > 1, rs.previous());
			}
			assertTrue(rs.absolute(3));
			assertEquals(3, rs.getInt(1));
			assertEquals("row 3", rs.getString(2));
			// From row 3, relative(-2) lands on row 1.
			assertTrue(rs.relative(-2));
			assertTrue(rs.isFirst());
			// With five rows, absolute(6) moves past the last row and returns false; absolute(-1)
			// counts from the end, giving row 5.
			assertFalse(rs.absolute(6));
			assertTrue(rs.absolute(-1));
			assertEquals(5, rs.getInt(1));
			rs.afterLast();
			assertTrue(rs.previous());
			assertEquals(5, rs.getInt(1));
			rs.beforeFirst();
			assertTrue(rs.next());
			assertTrue(rs.first());
			assertEquals(1, rs.getInt(1));
			rs.close();

			// A plain createStatement gives a forward-only result set, so previous fails with
			// 6014.
			rs = con.createStatement().executeQuery("select id from walked");
			assertTrue(rs.next());
			try {
				rs.previous();
				fail();
			} catch (SQLException e) {
				assertEquals(6014, e.getErrorCode());
			}
		}
	}
}
