package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import org.junit.Test;

public class MetaDataTest {

	@Test
	public void answersFromTheLogin() throws SQLException {
		try (Connection con = StandIn.connect("meta")) {
			DatabaseMetaData md = con.getMetaData();
			assertSame(con, md.getConnection());
			assertEquals("11.7", md.getDatabaseProductVersion());
			assertTrue(md.getDatabaseProductName(), md.getDatabaseProductName().length() > 0);
			assertEquals(11, md.getDatabaseMajorVersion());
			assertEquals(7, md.getDatabaseMinorVersion());
			assertEquals(StandIn.USER, md.getUserName());
			assertEquals(3, md.getDriverMajorVersion());
			assertEquals(7, md.getDriverMinorVersion());
			assertTrue(md.getDriverVersion(), md.getDriverVersion().startsWith("3.7"));
			assertTrue(md.getDriverName().contains("OpenEdge"));
			assertTrue(md.getURL().startsWith("jdbc:ellefen:openedge://localhost:"));
			assertTrue(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
			assertFalse(md.supportsResultSetType(ResultSet.TYPE_SCROLL_SENSITIVE));
			assertFalse(md.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
			assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
			assertTrue(md.supportsBatchUpdates());
			try {
				md.getTables(null, null, "%", null);
				fail();
			} catch (SQLFeatureNotSupportedException expected) {
			}
		}
	}
}
