package com.ellefen.jdbc.openedge;

import com.ellefen.standin.StandInServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The tests' one stand-in server, started in-process on a free loopback port, and connections
 * to it through DriverManager.
 */
public class StandIn {

	public static final String USER = "tester";
	public static final String PASSWORD = "secret";

	private static StandInServer server;

	/**
	 * One server is shared by all test classes. Port 0 lets the system choose a free port, which
	 * getPort reports. If start fails, the field stays null and the next call tries again.
	 */
	public static synchronized StandInServer server() {
		if (server == null) {
			try {
				server = StandInServer.start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	public static String url(String database) {
		// Each test class uses its own database name, so tables created in one class do not
		// collide with another's.
		return "jdbc:ellefen:openedge://localhost:" + server().getPort() + ";databaseName=" + database;
	}

	public static Connection connect(String database) throws SQLException {
		return DriverManager.getConnection(url(database), USER, PASSWORD);
	}
}
