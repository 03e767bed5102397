/*
 * Checks DatabaseMetaData values taken from the login: product version "11.7" split into 11 and 7,
 * the user name and the URL. It also checks features that depend on that version; on "10.1",
 * serializable isolation and catalogs in data manipulation are reported as unsupported.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.junit.Test;

public class MetaDataTest {

	@Test
	public void answersFromTheLogin() throws SQLException {
		try (Connection con = StandIn.connect("meta")) {
			DatabaseMetaData md = con.getMetaData();
			assertEquals("11.7", md.getDatabaseProductVersion());
			assertTrue(md.getDatabaseProductName(), md.getDatabaseProductName().length() > 0);
			assertEquals(11, md.getDatabaseMajorVersion());
			assertEquals(7, md.getDatabaseMinorVersion());
			assertEquals(StandIn.USER, md.getUserName());
			assertEquals(StandIn.url("meta"), md.getURL());
			assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
			assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
			assertTrue(md.supportsCatalogsInDataManipulation());
		}
	}

	@Test
	public void answersFromTheFeaturesOfAnOlderServer() throws SQLException {
		StandIn.server().setProductVersion("10.1");
		try (Connection con = StandIn.connect("meta")) {
			DatabaseMetaData md = con.getMetaData();
			assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
			assertFalse(md.supportsCatalogsInDataManipulation());
			// On the older server, asking for serializable isolation is not an error; the
			// connection reports read committed instead.
			con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
			assertEquals(Connection.TRANSACTION_READ_COMMITTED, con.getTransactionIsolation());
		} finally {
			// Restores the version that the other tests expect.
			StandIn.server().setProductVersion("11.7");
		}
	}
}
