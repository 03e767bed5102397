/*
 * Checks the registered driver. It covers URL acceptance and version 3.7, and URL settings
 * overriding Properties in getPropertyInfo and connect. It also checks the name and version that
 * main prints.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class DriverTest {

	@Test
	public void driverUrlAnswersVersion37() throws SQLException {
		Driver driver = DriverManager.getDriver("jdbc:ellefen:openedge://localhost:1;databaseName=x");
		assertTrue(driver instanceof OpenEdgeDriver);
		assertEquals(3, driver.getMajorVersion());
		assertEquals(7, driver.getMinorVersion());
		assertFalse(driver.acceptsURL("jdbc:hsqldb:mem:x"));
		// A URL of another subprotocol is refused: acceptsURL returns false and connect returns
		// null, as the JDBC Driver contract requires.
		assertNull(driver.connect("jdbc:hsqldb:mem:x", new Properties()));
	}

	@Test
	public void mergesTheUrlWithTheProperties() throws SQLException {
		Driver driver = DriverManager.getDriver(StandIn.url("connect"));
		Properties info = new Properties();
		info.setProperty("user", StandIn.USER);
		info.setProperty("password", "wrong");
		Map<String, String> values = new HashMap<String, String>();
		// user=other in the URL overrides the user in info, and the empty ";;" segment is
		// tolerated. codePageOverride reports "UTF8" when it is not given.
		for (DriverPropertyInfo property : driver.getPropertyInfo(StandIn.url("connect") + ";;user=other", info))
			values.put(property.name, property.value);
		assertEquals("other", values.get("user"));
		assertEquals("connect", values.get("databaseName"));
		assertEquals("UTF8", values.get("codePageOverride"));

		// The URL's password replaces the wrong one in info, so this connects. ";password" without
		// a value must fail with code 6022.
		DriverManager.getConnection(StandIn.url("connect") + ";;password=" + StandIn.PASSWORD + ";", info).close();
		try {
			DriverManager.getConnection(StandIn.url("connect") + ";password", info);
			fail();
		} catch (SQLException e) {
			assertEquals(6022, e.getErrorCode());
		}
	}

	@Test
	public void mainPrintsNameAndVersion() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// main's output is captured by swapping System.out, which the finally restores even if
		// main throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			OpenEdgeDriver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8");
		assertTrue(printed, printed.contains("OpenEdge"));
		assertTrue(printed, printed.contains("3.7"));
	}
}
