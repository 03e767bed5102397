/*
 * Checks OpenEdgeDataSource: connecting with stored or passed credentials, rebuilding it from its
 * JNDI Reference through OpenEdgeDataSourceFactory, pooled connections that notify listeners when
 * their handle closes, and refusal of a code page other than UTF-8. dataSource builds a source
 * aimed at StandIn's server port and is reused by XATest.
 */
package com.ellefen.jdbcx.openedge;

import static org.junit.Assert.*;

import com.ellefen.jdbc.openedge.OpenEdgeLocalMessages;
import com.ellefen.jdbc.openedge.StandIn;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.junit.Test;

public class DataSourceTest {

	static OpenEdgeDataSource dataSource(String database) {
		OpenEdgeDataSource ds = new OpenEdgeDataSource();
		ds.setServerName("localhost");
		ds.setPortNumber(StandIn.server().getPort());
		ds.setDatabaseName(database);
		ds.setUser(StandIn.USER);
		ds.setPassword(StandIn.PASSWORD);
		return ds;
	}

	@Test
	public void connectsThroughADataSourceRebuiltFromItsReference() throws Exception {
		OpenEdgeDataSource ds = dataSource("sources");
		// clearing a service name that was never set keeps the port
		ds.setServiceName("");
		ds.getConnection().close();
		ds.getConnection(StandIn.USER, StandIn.PASSWORD).close();

		// The factory receives null for name, context and environment, so database name and port
		// can only come from the Reference itself.
		Reference ref = ds.getReference();
		OpenEdgeDataSource rebuilt = (OpenEdgeDataSource) new OpenEdgeDataSourceFactory().getObjectInstance(ref, null, null, null);
		assertEquals("sources", rebuilt.getDatabaseName());
		assertEquals(StandIn.server().getPort(), rebuilt.getPortNumber());
		try (Connection con = rebuilt.getConnection()) {
			// The catalog is the database name in upper case.
			assertEquals("SOURCES", con.getCatalog());
		}
	}

	@Test
	public void tellsThePoolWhenItsConnectionCloses() throws SQLException {
		// Statements, prepared statements and metadata must return the handle object itself from
		// getConnection. Closing through stmt.getConnection() must therefore reach the pool,
		// firing exactly one connectionClosed whose source is the pooled connection.
		PooledConnection pooled = dataSource("sources").getPooledConnection();
		List<ConnectionEvent> closed = new ArrayList<ConnectionEvent>();
		pooled.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent event) { closed.add(event); }
			public void connectionErrorOccurred(ConnectionEvent event) { }
		});
		Connection con = pooled.getConnection();
		Statement stmt = con.createStatement();
		stmt.executeQuery("values (1)").close();
		assertSame(con, con.prepareStatement("values (1)").getConnection());
		assertSame(con, con.getMetaData().getConnection());
		stmt.getConnection().close();
		assertEquals(1, closed.size());
		assertSame(pooled, closed.get(0).getSource());
		// After the handle closes, the same pooled connection hands out a new working handle.
		con = pooled.getConnection();
		assertTrue(con.createStatement().executeQuery("values (1)").next());
		pooled.close();
	}

	@Test
	public void refusesACodePageOtherThanUtf8() {
		OpenEdgeDataSource ds = dataSource("sources");
		// Any code page but UTF-8 makes getConnection throw CODEPAGE_MUST_BE_UTF8.
		ds.setCodePage("ISO-8859-1");
		try {
			ds.getConnection().close();
			fail();
		} catch (SQLException e) {
			assertEquals(OpenEdgeLocalMessages.CODEPAGE_MUST_BE_UTF8, e.getErrorCode());
		}
	}
}
