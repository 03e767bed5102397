/*
 * Exercises the driver's PreparedStatement against the server that StandIn.connect reaches. The
 * tests bind a value for each of the fifteen columns of ResultTypesTest.COLUMNS, run again with
 * changed bindings, read rows back through a parameterised query, count markers inside and outside
 * literals, run a batch, and check values the driver refuses itself. Each test opens its own
 * connection to database "prepared" in try-with-resources and creates its own table, so no test
 * reads another's rows.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

public class PreparedTest {

	/**
	 * Row i=1 comes from the first run and row i=2 from the second, and both are then read back by
	 * their i value through one prepared query.
	 */
	@Test
	public void bindsEveryTypeAndRunsAgain() throws SQLException {
		try (Connection con = StandIn.connect("prepared")) {
			con.createStatement().execute("create table bound (" + ResultTypesTest.COLUMNS + ")");
			PreparedStatement ps = con.prepareStatement("insert into bound values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			ps.setInt(1, 1);
			ps.setShort(2, (short) 2);
			ps.setByte(3, (byte) 3);
			ps.setLong(4, 4000000000L);
			ps.setFloat(5, 5.5f);
			ps.setDouble(6, 6.25);
			ps.setBigDecimal(7, new BigDecimal("7.123456"));
			ps.setString(8, "eight");
			ps.setString(9, "nine");
			ps.setDate(10, Date.valueOf("2010-10-10"));
			ps.setTime(11, Time.valueOf("11:11:11"));
			ps.setTimestamp(12, Timestamp.valueOf("2012-12-12 12:12:12.5"));
			ps.setBytes(13, new byte[] { 1, 3, 1 });
			ps.setBytes(14, new byte[] { 1, 4 });
			ps.setBoolean(15, true);
			// Parameter metadata is read after binding. Type 9 is VARCHAR because column vc is
			// varchar(20), even though a string is bound to it.
			ParameterMetaData pmd = ps.getParameterMetaData();
			assertEquals(15, pmd.getParameterCount());
			assertEquals(Types.INTEGER, pmd.getParameterType(1));
			assertEquals(Types.VARCHAR, pmd.getParameterType(9));
			assertEquals(1, ps.executeUpdate());

			ps.setString(1, "2");
			ps.setInt(9, 99);
			// setObject with a string must convert to the column type: "-0.5" becomes
			// numeric(30,4) and "2020-01-02" becomes a date.
			ps.setObject(7, "-0.5");
			ps.setObject(10, "2020-01-02");
			ps.setNull(12, Types.TIMESTAMP);
			ps.setNull(13, Types.BINARY);
			ps.setBoolean(15, false);
			assertEquals(1, ps.executeUpdate());

			// getMetaData is called before the query runs, so the driver must describe all fifteen
			// columns of select * from the prepared statement alone.
			PreparedStatement query = con.prepareStatement("select * from bound where i = ?");
			assertEquals(15, query.getMetaData().getColumnCount());
			query.setInt(1, 1);
			ResultSet rs = query.executeQuery();
			assertTrue(rs.next());
			assertEquals(2, rs.getShort(2));
			assertEquals(3, rs.getByte(3));
			assertEquals(4000000000L, rs.getLong(4));
			assertEquals(5.5f, rs.getFloat(5), 0);
			assertEquals(6.25, rs.getDouble(6), 0);
			// Column n has scale 4, so 7.123456 rounds to 7.1235 (7.1234|56, rounded half up).
			// BigDecimal.equals also compares scale, so the value must come back with scale 4.
			assertEquals(new BigDecimal("7.1235"), rs.getBigDecimal(7));
			assertEquals("eight", rs.getString(8));
			assertEquals("nine", rs.getString(9));
			assertEquals(Date.valueOf("2010-10-10"), rs.getDate(10));
			assertEquals(Time.valueOf("11:11:11"), rs.getTime(11));
			assertEquals(Timestamp.valueOf("2012-12-12 12:12:12.5"), rs.getTimestamp(12));
			assertArrayEquals(new byte[] { 1, 3, 1 }, rs.getBytes(13));
			assertArrayEquals(new byte[] { 1, 4 }, rs.getBytes(14));
			assertTrue(rs.getBoolean(15));
			assertFalse(rs.next());

			query.setInt(1, 2);
			rs = query.executeQuery();
			assertTrue(rs.next());
			// -0.5 stored at scale 4 reads back as -0.5000; equals fails on -0.5.
			assertEquals(new BigDecimal("-0.5000"), rs.getBigDecimal(7));
			assertEquals("99", rs.getString(9));
			assertEquals(Date.valueOf("2020-01-02"), rs.getDate(10));
			assertNull(rs.getTimestamp(12));
			assertNull(rs.getBytes(13));
			assertFalse(rs.getBoolean(15));
		}
	}

	/**
	 * The '?' in the string literal and the ? in the quoted identifier "?x" are not markers; only
	 * the last ? counts. The derived table t gives one row whose column "?x" is 1, which the bound
	 * 1 keeps.
	 */
	@Test
	public void countsOnlyMarkersOutsideLiterals() throws SQLException {
		try (Connection con = StandIn.connect("prepared")) {
			PreparedStatement ps = con.prepareStatement("select '?', \"?x\" from (values (1)) as t(\"?x\") where \"?x\" = ?");
			assertEquals(1, ps.getParameterMetaData().getParameterCount());
			ps.setInt(1, 1);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			// Column 1 returns the literal text "?", so the literal reached the server unchanged.
			assertEquals("?", rs.getString(1));
		}
	}

	/**
	 * Each addBatch keeps the current bindings as one set, and executeBatch returns one update
	 * count per set. max(name) is "row3", the last set, so no set repeated an earlier binding.
	 */
	@Test
	public void runsABatchOfThreeSets() throws SQLException {
		try (Connection con = StandIn.connect("prepared")) {
			con.createStatement().execute("create table batched (id integer, name varchar(10))");
			PreparedStatement ps = con.prepareStatement("insert into batched values (?, ?)");
			for (int i = 1; i <= 3; i++) {
				ps.setInt(1, i);
				ps.setString(2, "row" + i);
				ps.addBatch();
			}
			assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
			ResultSet rs = con.createStatement().executeQuery("select count(*), max(name) from batched");
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
			assertEquals("row3", rs.getString(2));
		}
	}

	/**
	 * The first call binds a timestamp 366 days (31,622,400,000 ms) past 253402318799998 ms, and
	 * it must fail with the driver's INVALID_DATA code. The statement is reused afterwards:
	 * parameter 1 is rebound to a valid timestamp, so only the CLOB target type of parameter 2 can
	 * cause error 6024.
	 */
	@Test
	public void refusesWhatPackParamDataRefuses() throws SQLException {
		try (Connection con = StandIn.connect("prepared")) {
			con.createStatement().execute("create table refused (ts timestamp, v varchar(10))");
			PreparedStatement ps = con.prepareStatement("insert into refused values (?, ?)");
			ps.setTimestamp(1, new Timestamp(253402318799998L + 366L * 86400000L));
			ps.setString(2, "text");
			try {
				ps.executeUpdate();
				fail();
			} catch (SQLException e) {
				assertEquals(OpenEdgeLocalMessages.INVALID_DATA, e.getErrorCode());
			}
			ps.setTimestamp(1, Timestamp.valueOf("2000-01-01 00:00:00"));
			ps.setObject(2, "text", Types.CLOB);
			try {
				ps.executeUpdate();
				fail();
			} catch (SQLException e) {
				assertEquals(6024, e.getErrorCode());
			}
		}
	}
}
