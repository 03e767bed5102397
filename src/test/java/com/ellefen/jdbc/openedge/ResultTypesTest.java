/*
 * Checks that each column type comes back through ResultSet getters with the right Java value,
 * null flag and metadata. It also checks that numerics of any sign and size survive fetches of two
 * rows at a time, that update counts and server errors reach the caller, and that misuse of
 * connections, statements and result sets fails with fixed error codes. COLUMNS is shared with
 * PreparedTest, whose fifteen markers follow its order. assertRefused passes only when its call
 * throws SQLException with the given code.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import org.junit.Test;

public class ResultTypesTest {

	/**
	 * Tests address these columns by position 1 to 15, here and in PreparedTest. Inserting or
	 * moving a column shifts every index and the count of markers.
	 */
	static final String COLUMNS = "i integer, si smallint, ti tinyint, bi bigint, r real, d double precision, n numeric(30,4), "
		+ "c char(5), vc varchar(20), dt date, tm time, ts timestamp, b binary(3), vb varbinary(10), bt bit";

	@Test
	public void readsEveryTypeAndItsNull() throws SQLException {
		try (Connection con = StandIn.connect("types")) {
			Statement stmt = con.createStatement();
			// execute returns false for DDL because it produces no result set.
			assertFalse(stmt.execute("create table every_type (" + COLUMNS + ")"));
			assertEquals(1, stmt.executeUpdate("insert into every_type values (-7, 300, 12, 9000000000, 1.5, -2.25, "
				+ "-12345678901234567890123.4567, 'ab', 'hello', DATE '2024-02-29', TIME '13:14:15', "
				+ "TIMESTAMP '2024-02-29 13:14:15.123', X'010203', X'0a0b', B'1')"));
			// Only i is named and it is set to null; the other fourteen columns declare no
			// default, so they are null too.
			stmt.executeUpdate("insert into every_type (i) values (null)");

			// nulls last puts the -7 row first and the all-null row second.
			ResultSet rs = stmt.executeQuery("select * from every_type order by i nulls last");
			assertTrue(rs.next());
			assertEquals(-7, rs.getInt(1));
			assertEquals(Integer.valueOf(-7), rs.getObject(1));
			assertEquals("-7", rs.getString("I"));
			assertEquals((short) 300, rs.getShort(2));
			assertEquals((byte) 12, rs.getByte(3));
			assertEquals(9000000000L, rs.getLong(4));
			assertEquals(1.5f, rs.getFloat(5), 0);
			assertEquals(-2.25, rs.getDouble(6), 0);
			assertEquals(new BigDecimal("-12345678901234567890123.4567"), rs.getBigDecimal(7));
			// getDouble cannot hold all 27 digits of a value near 1.2e22; the delta of 1e8 allows
			// for that rounding.
			assertEquals(-12345678901234567890123.4567, rs.getDouble(7), 1e8);
			// char(5) pads "ab" with three trailing spaces.
			assertEquals("ab   ", rs.getString(8));
			assertEquals("hello", rs.getString(9));
			assertEquals(Date.valueOf("2024-02-29"), rs.getDate(10));
			assertEquals(Time.valueOf("13:14:15"), rs.getTime(11));
			assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123"), rs.getTimestamp(12));
			assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123"), rs.getObject(12));
			assertArrayEquals(new byte[] { 1, 2, 3 }, rs.getBytes(13));
			assertArrayEquals(new byte[] { 10, 11 }, rs.getBytes(14));
			assertTrue(rs.getBoolean(15));
			// The bit column also reads as 1 through getInt, and wasNull stays false after a
			// non-null read.
			assertEquals(1, rs.getInt(15));
			assertFalse(rs.wasNull());

			assertTrue(rs.next());
			for (int col = 1; col <= 15; col++) {
				assertNull(rs.getObject(col));
				assertTrue(rs.wasNull());
			}
			// JDBC getInt returns 0 for SQL null.
			assertEquals(0, rs.getInt(1));
			assertFalse(rs.next());

			ResultSetMetaData md = rs.getMetaData();
			assertEquals(15, md.getColumnCount());
			assertEquals("VC", md.getColumnName(9));
			// The stand-in's engine keeps REAL as a double, so the server describes it as double precision.
			int[] types = { Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.DOUBLE, Types.DOUBLE, Types.NUMERIC,
				Types.CHAR, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BINARY, Types.VARBINARY, Types.BIT };
			for (int col = 1; col <= 15; col++)
				assertEquals(md.getColumnName(col), types[col - 1], md.getColumnType(col));
			// Scale 4 comes from the numeric(30,4) declaration.
			assertEquals(4, md.getScale(7));
			rs.close();
			assertTrue(rs.isClosed());
			stmt.close();
		}
	}

	@Test
	public void readsNumericsOfEverySign() throws SQLException {
		// These values cover zero, a four-place fraction, negatives and values wider than a long,
		// all within numeric(40,4).
		String[] values = { "0", "1", "-1", "0.0001", "-0.5", "12345.678", "-100", "9223372036854775807123", "-98765432109876543210.99" };
		try (Connection con = StandIn.connect("types")) {
			Statement stmt = con.createStatement();
			stmt.execute("create table numerics (id integer, n numeric(40,4))");
			for (int i = 0; i < values.length; i++)
				stmt.executeUpdate("insert into numerics values (" + i + ", " + values[i] + ")");
			// A fetch size of 2 asks for the nine rows in blocks of two.
			stmt.setFetchSize(2);
			ResultSet rs = stmt.executeQuery("select n from numerics order by id");
			for (String value : values) {
				assertTrue(rs.next());
				// compareTo ignores scale, so "1" equals the stored 1.0000, which equals would
				// reject.
				assertEquals(value, 0, new BigDecimal(value).compareTo(rs.getBigDecimal(1)));
			}
			assertFalse(rs.next());
		}
	}

	@Test
	public void countsUpdatesAndReportsServerErrors() throws SQLException {
		try (Connection con = StandIn.connect("types")) {
			Statement stmt = con.createStatement();
			stmt.execute("create table counted (id integer primary key)");
			// The multi-row insert counts 3. The update changes ids 2 and 3 to 12 and 13 and
			// counts 2, and the delete counts all 3.
			assertEquals(3, stmt.executeUpdate("insert into counted values (1), (2), (3)"));
			assertEquals(2, stmt.executeUpdate("update counted set id = id + 10 where id > 1"));
			assertEquals(3, stmt.executeUpdate("delete from counted"));
			try {
				stmt.executeQuery("select * from no_such_table");
				fail();
			} catch (SQLException e) {
				assertEquals("42S02", e.getSQLState());
				assertEquals(-20005, e.getErrorCode());
				// The server reports the unknown table in upper case.
				assertTrue(e.getMessage(), e.getMessage().contains("NO_SUCH_TABLE"));
			}
			stmt.executeUpdate("insert into counted values (1)");
			try {
				stmt.executeUpdate("insert into counted values (1)");
				fail();
			} catch (SQLException e) {
				// The second insert of id 1 breaks the primary key and must report SQLState 23000.
				assertEquals("23000", e.getSQLState());
			}
		}
	}

	/**
	 * Like Runnable, but allowed to throw SQLException, so lambdas over JDBC calls can be passed
	 * to assertRefused.
	 */
	interface Call {
		void run() throws SQLException;
	}

	static void assertRefused(int code, Call call) {
		try {
			call.run();
			// The AssertionError from fail is not an SQLException, so it escapes the catch below
			// and fails the test.
			fail("no error " + code);
		} catch (SQLException e) {
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}

	@Test
	public void refusesMisuseAsTheBaseSays() throws SQLException {
		// The connection is not in try-with-resources, because it must be closed explicitly to
		// check use after close.
		Connection con = StandIn.connect("types");
		Statement stmt = con.createStatement();
		stmt.execute("create table misused (id integer)");
		// executeQuery on an insert, and executeUpdate on a select, are refused with different
		// codes.
		assertRefused(6012, () -> stmt.executeQuery("insert into misused values (1)"));
		assertRefused(6013, () -> stmt.executeUpdate("select id from misused"));
		ResultSet rs = stmt.executeQuery("select id from misused");
		// Reading before the first next is refused.
		assertRefused(6007, () -> rs.getInt(1));
		assertTrue(rs.next());
		// The query has one column, so index 2 is out of range.
		assertRefused(6005, () -> rs.getInt(2));
		assertRefused(6008, () -> rs.getInt("nothing"));
		rs.close();
		assertRefused(6004, () -> rs.next());
		java.sql.PreparedStatement ps = con.prepareStatement("insert into misused values (?)");
		// The marker was never bound.
		assertRefused(6009, () -> ps.executeUpdate());
		ps.close();
		assertRefused(6003, () -> ps.executeUpdate());
		con.close();
		assertRefused(6002, () -> con.createStatement());
	}
}
