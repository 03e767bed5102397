/*
 * Checks connecting and its failures. The cases are a missing port or user, a refused TCP
 * connection, a wrong password, an unparsable server version, and a port found from a service
 * name. TLS is tried with a trust store, with validation off and with a wrong certificate name.
 * Values are also round-tripped while StandIn.server() sends little-endian data. Settings changed
 * on that shared server are put back in finally blocks, so later tests see the defaults.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import com.ellefen.standin.StandInServer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class ConnectTest {

	/**
	 * URL suffix for TLS with the PKCS12 trust store under stubs/resources, together with the
	 * password that opens that file.
	 */
	static final String SSL = ";encryptionMethod=SSL;trustStore=stubs/resources/standin.p12;trustStorePassword=standin";

	@Test
	public void opensAndCloses() throws SQLException {
		Connection con = StandIn.connect("connect");
		assertFalse(con.isClosed());
		con.close();
		assertTrue(con.isClosed());
	}

	/**
	 * Returns the SQLException of a failed connect. If the connect succeeds, the connection is
	 * closed and fail throws, so the trailing return null only satisfies the compiler.
	 */
	static SQLException refused(String url, String user, String password) {
		try {
			DriverManager.getConnection(url, user, password).close();
		} catch (SQLException e) {
			return e;
		}
		fail("connected to " + url);
		return null;
	}

	@Test
	public void refusesWhatTheCodeChecks() throws Exception {
		String url = StandIn.url("connect");
		StandIn.connect("connect").close();

		assertEquals(OpenEdgeLocalMessages.MUST_PROVIDE_PORTNUMBER,
			refused("jdbc:ellefen:openedge://localhost;databaseName=connect", StandIn.USER, StandIn.PASSWORD).getErrorCode());
		assertEquals(OpenEdgeLocalMessages.MUST_PROVIDE_USER, refused(url, null, null).getErrorCode());

		// Binding port 0 lets the OS pick a free port, which is closed again at once. Connecting
		// there should then be refused, giving SQLState 08001 and code 6001.
		int free;
		try (ServerSocket s = new ServerSocket(0)) {
			free = s.getLocalPort();
		}
		SQLException e = refused("jdbc:ellefen:openedge://localhost:" + free + ";databaseName=connect", StandIn.USER, StandIn.PASSWORD);
		assertEquals("08001", e.getSQLState());
		assertEquals(6001, e.getErrorCode());

		// The server code of a refused login, as the stand-in passes on its engine's.
		assertEquals(-4000, refused(url, StandIn.USER, "wrong").getErrorCode());

		// A product version that is not a number must fail the login with
		// CANNOT_CREATE_VERSION_NUMBER. The finally restores "11.7", which the other tests expect.
		StandIn.server().setProductVersion("eleven");
		try {
			assertEquals(OpenEdgeLocalMessages.CANNOT_CREATE_VERSION_NUMBER,
				refused(url, StandIn.USER, StandIn.PASSWORD).getErrorCode());
		} finally {
			StandIn.server().setProductVersion("11.7");
		}
	}

	@Test
	public void findsThePortOfAServiceName() throws Exception {
		String[] service = freeService();
		// Skips the test when no service with a free port is found.
		org.junit.Assume.assumeNotNull((Object) service);
		StandInServer server = StandInServer.start(Integer.parseInt(service[1]));
		try {
			// With port -1, the connect can only succeed by resolving serviceName to the port the
			// server was started on.
			DriverManager.getConnection("jdbc:ellefen:openedge://localhost:-1;databaseName=connect;serviceName=" + service[0],
				StandIn.USER, StandIn.PASSWORD).close();
		} finally {
			server.close();
		}
	}

	/** A tcp service of /etc/services whose port is free here. */
	public static String[] freeService() throws Exception {
		try (BufferedReader in = new BufferedReader(new FileReader("/etc/services"))) {
			for (String line; (line = in.readLine()) != null; ) {
				String[] t = line.split("\\s+");
				if (line.startsWith("#") || t.length < 2 || !t[1].endsWith("/tcp")) continue;
				int port = Integer.parseInt(t[1].substring(0, t[1].indexOf('/')));
				if (port <= 1024) continue;
				try (ServerSocket s = new ServerSocket(port)) {
					return new String[] { t[0], Integer.toString(port) };
				} catch (java.io.IOException busy) {
				}
			}
		} catch (java.io.FileNotFoundException none) {
		}
		return null;
	}

	@Test
	public void connectsWithSsl() throws SQLException {
		String url = StandIn.url("connect");
		StandIn.connect("connect").close();
		DriverManager.getConnection(url + SSL, StandIn.USER, StandIn.PASSWORD).close();
		DriverManager.getConnection(url + ";encryptionMethod=SSL;validateServerCertificate=false", StandIn.USER, StandIn.PASSWORD).close();
		// A hostNameInCertificate that the certificate does not carry must fail the connect with
		// code 6001, the same code as a refused connection.
		assertEquals(6001, refused(url + SSL + ";hostNameInCertificate=other.example", StandIn.USER, StandIn.PASSWORD).getErrorCode());
	}

	@Test
	public void readsBackValuesOfALittleEndianServer() throws SQLException {
		// Little-endian mode is set back to false in finally, so the other tests are unaffected.
		StandIn.server().setLittleEndian(true);
		try (Connection con = StandIn.connect("little")) {
			Statement stmt = con.createStatement();
			stmt.execute("create table values_le (i integer, s smallint, b bigint, r real, d double precision, n numeric(12,3), v varchar(10), t date)");
			PreparedStatement ps = con.prepareStatement("insert into values_le values (?, ?, ?, ?, ?, ?, ?, ?)");
			// One value of each type, including negatives, a 19-digit long and a scaled decimal,
			// so a wrong byte order shows up in the read-back.
			ps.setInt(1, -123456789);
			ps.setShort(2, (short) -1234);
			ps.setLong(3, 1234567890123456789L);
			ps.setFloat(4, 1.5f);
			ps.setDouble(5, -2.25);
			ps.setBigDecimal(6, new BigDecimal("-98765.432"));
			ps.setString(7, "little");
			ps.setDate(8, Date.valueOf("2024-02-29"));
			assertEquals(1, ps.executeUpdate());
			ResultSet rs = stmt.executeQuery("select * from values_le");
			assertTrue(rs.next());
			assertEquals(-123456789, rs.getInt(1));
			assertEquals(-1234, rs.getShort(2));
			assertEquals(1234567890123456789L, rs.getLong(3));
			assertEquals(1.5f, rs.getFloat(4), 0);
			assertEquals(-2.25, rs.getDouble(5), 0);
			assertEquals(new BigDecimal("-98765.432"), rs.getBigDecimal(6));
			assertEquals("little", rs.getString(7));
			assertEquals(Date.valueOf("2024-02-29"), rs.getDate(8));
		} finally {
			StandIn.server().setLittleEndian(false);
		}
	}
}
