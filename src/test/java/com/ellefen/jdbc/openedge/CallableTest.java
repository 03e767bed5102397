/*
 * Checks callable statements against procedures and functions created once in the "calls"
 * database. Covered are OUT parameters read back as int, string and boolean, and a procedure run
 * through a plain statement. Also covered are function results returned as one-row result sets,
 * and the error for an OUT parameter that was never registered.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

public class CallableTest {

	/**
	 * Runs once before any test of the class; every test below calls these routines and this
	 * table.
	 */
	@BeforeClass
	public static void createProcedures() throws SQLException {
		try (Connection con = StandIn.connect("calls")) {
			Statement stmt = con.createStatement();
			stmt.execute("create procedure twice(in x integer, out y integer) begin atomic set y = x * 2; end");
			stmt.execute("create procedure positive(in x integer, out b boolean) begin atomic set b = x > 0; end");
			stmt.execute("create table called (id integer)");
			stmt.execute("create procedure add_row(in x integer) modifies sql data begin atomic insert into called values (x); end");
			stmt.execute("create function one() returns integer return 1");
			stmt.execute("create function plus(x integer) returns integer return x + 1");
		}
	}

	@Test
	public void doublesItsInput() throws SQLException {
		try (Connection con = StandIn.connect("calls")) {
			CallableStatement call = con.prepareCall("{call twice(?, ?)}");
			assertEquals(2, call.getParameterMetaData().getParameterCount());
			call.setInt(1, 21);
			call.registerOutParameter(2, Types.INTEGER);
			call.execute();
			// 21 doubled by the procedure gives 42, read back first as an int and then as the
			// string "42".
			assertEquals(42, call.getInt(2));
			assertFalse(call.wasNull());
			assertEquals("42", call.getString(2));

			call = con.prepareCall("{call positive(?, ?)}");
			call.setInt(1, 5);
			// The boolean OUT parameter is registered as Types.BIT; since 5 > 0, getObject must
			// give Boolean.TRUE.
			call.registerOutParameter(2, Types.BIT);
			call.execute();
			assertTrue(call.getBoolean(2));
			assertEquals(Boolean.TRUE, call.getObject(2));

			// add_row has no OUT parameter, so a plain statement can call it; the select then
			// shows that 7 was inserted.
			con.createStatement().execute("call add_row(7)");
			ResultSet rs = con.createStatement().executeQuery("select id from called");
			assertTrue(rs.next());
			assertEquals(7, rs.getInt(1));
		}
	}

	@Test
	public void returnsAFunctionsValueAsAResultSet() throws SQLException {
		try (Connection con = StandIn.connect("calls")) {
			CallableStatement call = con.prepareCall("{call one()}");
			// execute returns true because the function's value comes back as a result set, not as
			// an OUT parameter. Likewise plus(4) gives 5 in the only column.
			assertTrue(call.execute());
			ResultSet rs = call.getResultSet();
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));

			call = con.prepareCall("{call plus(?)}");
			call.setInt(1, 4);
			rs = call.executeQuery();
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
		}
	}

	@Test
	public void refusesAnUnregisteredOutput() throws SQLException {
		try (Connection con = StandIn.connect("calls")) {
			CallableStatement call = con.prepareCall("{call twice(?, ?)}");
			call.setInt(1, 21);
			// Parameter 2 gets an input value but is never registered for output, so execute must
			// fail with UNREGISTERED_OUTPUT_PARAMETERS.
			call.setInt(2, 0);
			try {
				call.execute();
				fail();
			} catch (SQLException e) {
				assertEquals(OpenEdgeLocalMessages.UNREGISTERED_OUTPUT_PARAMETERS, e.getErrorCode());
			}
		}
	}
}
