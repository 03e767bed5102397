/*
 * Checks JDBC escape handling through nativeSQL and through real queries. It covers call, outer
 * join, function, date, timestamp and like-escape clauses. It also checks that escapes inside
 * string literals are left alone, and that an unsupported function is refused unless escape
 * processing is off.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class EscapeTest {

	@Test
	public void translatesEachKindOfEscape() throws SQLException {
		try (Connection con = StandIn.connect("escapes")) {
			// Expected translations: the braces around call are dropped. {oj} becomes the outer()
			// form, with the ON condition moved into a WHERE. A function escape becomes its body
			// and keeps a trailing space. Date escapes and quoted text stay as they are.
			assertEquals("call p(?, ?)", con.nativeSQL("{call p(?, ?)}"));
			assertEquals("select * from A, outer(B) WHERE (A.id = B.id)",
				con.nativeSQL("select * from {oj A LEFT OUTER JOIN B ON A.id = B.id}"));
			assertEquals("select '{fn ucase(x)}' from t", con.nativeSQL("select '{fn ucase(x)}' from t"));
			assertEquals("select ucase(name)  from t", con.nativeSQL("select {fn ucase(name)} from t"));
			assertEquals("select {d '2024-01-02'} from t", con.nativeSQL("select {d '2024-01-02'} from t"));
		}
	}

	@Test
	public void runsFunctionAndDateEscapes() throws SQLException {
		try (Connection con = StandIn.connect("escapes")) {
			Statement stmt = con.createStatement();
			stmt.execute("create table dated (name varchar(10), day date)");
			// The date escape in the insert must match the one in the query, and {ts} compares
			// against the following midnight.
			stmt.executeUpdate("insert into dated values ('first', {d '2024-01-02'})");
			ResultSet rs = stmt.executeQuery("select {fn ucase(name)}, day from dated where day = {d '2024-01-02'}"
				+ " and day < {ts '2024-01-03 00:00:00'}");
			assertTrue(rs.next());
			assertEquals("FIRST", rs.getString(1));
			assertEquals(Date.valueOf("2024-01-02"), rs.getDate(2));

			stmt.execute("create table towns (name varchar(10), city varchar(10))");
			stmt.executeUpdate("insert into towns values ('first', 'Oslo')");
			stmt.executeUpdate("insert into dated values ('second', null)");
			// The outer join keeps "second", which has no town, with a null city. Rows come in
			// name order, so "first" comes before it.
			rs = stmt.executeQuery("select d.name, t.city from {oj dated d LEFT OUTER JOIN towns t"
				+ " ON (t.name = d.name)} where d.name > 'a' order by d.name");
			assertTrue(rs.next());
			assertEquals("Oslo", rs.getString(2));
			assertTrue(rs.next());
			assertEquals("second", rs.getString(1));
			assertNull(rs.getString(2));

			stmt.executeUpdate("insert into towns values ('a%b', null), ('ann', null)");
			// '!' escapes the '%', so only names starting with a literal "a%" match: "a%b" is
			// returned and "ann" is not.
			rs = stmt.executeQuery("select name from towns where name like 'a!%%' {escape '!'}");
			assertTrue(rs.next());
			assertEquals("a%b", rs.getString(1));
			assertFalse(rs.next());
		}
	}

	@Test
	public void refusesAnUnsupportedFunctionUnlessEscapesAreOff() throws SQLException {
		try (Connection con = StandIn.connect("escapes")) {
			Statement stmt = con.createStatement();
			try {
				// cot is refused with code 6010 while escapes are processed. With them off, the
				// query still returns 1/tan(1).
				stmt.executeQuery("values ({fn cot(1)})");
				fail();
			} catch (SQLException e) {
				assertEquals(6010, e.getErrorCode());
			}
			stmt.setEscapeProcessing(false);
			ResultSet rs = stmt.executeQuery("values ({fn cot(1)})");
			assertTrue(rs.next());
			assertEquals(1 / Math.tan(1), rs.getDouble(1), 1e-12);
		}
	}
}
