/*
 * Drives the XAResource of an XA connection through three branches: two-phase commit with
 * recovery, rollback, and one-phase commit. Each outcome is checked through a separate plain
 * connection that sees only committed rows. It then checks refusal of a negative timeout and of an
 * unknown Xid, and isSameRM for the same and a different database.
 */
package com.ellefen.jdbcx.openedge;

import static org.junit.Assert.*;

import com.ellefen.jdbc.openedge.StandIn;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.Test;

public class XATest {

	/**
	 * Opens a fresh connection on each call, so the count shows only committed rows.
	 */
	static int count(String where) throws SQLException {
		try (Connection con = StandIn.connect("xa")) {
			ResultSet rs = con.createStatement().executeQuery("select count(*) from branches where " + where);
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void preparesRecoversCommitsAndRollsBack() throws Exception {
		try (Connection con = StandIn.connect("xa")) {
			con.createStatement().execute("create table branches (name varchar(10))");
		}
		XAConnection xa = DataSourceTest.dataSource("xa").getXAConnection();
		XAResource resource = xa.getXAResource();
		Connection con = xa.getConnection();

		// The three Xids differ only in their global transaction id byte (1, 2, 3), so each starts
		// a new branch.
		Xid kept = new OpenEdgeXid(1, new byte[] { 1 }, new byte[] { 1 });
		resource.start(kept, XAResource.TMNOFLAGS);
		con.createStatement().executeUpdate("insert into branches values ('kept')");
		resource.end(kept, XAResource.TMSUCCESS);
		// After end and before prepare, the insert is not yet visible from another connection.
		assertEquals(0, count("name = 'kept'"));
		assertEquals(XAResource.XA_OK, resource.prepare(kept));
		// A scan starting with TMSTARTRSCAN must list the prepared branch; the later calls of the
		// same scan return empty arrays.
		assertTrue(Arrays.asList(resource.recover(XAResource.TMSTARTRSCAN)).contains(kept));
		assertEquals(0, resource.recover(XAResource.TMNOFLAGS).length);
		assertEquals(0, resource.recover(XAResource.TMENDRSCAN).length);
		resource.commit(kept, false);
		assertEquals(1, count("name = 'kept'"));

		Xid dropped = new OpenEdgeXid(1, new byte[] { 2 }, new byte[] { 1 });
		resource.start(dropped, XAResource.TMNOFLAGS);
		con.createStatement().executeUpdate("insert into branches values ('dropped')");
		resource.end(dropped, XAResource.TMSUCCESS);
		resource.rollback(dropped);
		assertEquals(0, count("name = 'dropped'"));

		Xid once = new OpenEdgeXid(1, new byte[] { 3 }, new byte[] { 1 });
		resource.start(once, XAResource.TMNOFLAGS);
		con.createStatement().executeUpdate("insert into branches values ('once')");
		resource.end(once, XAResource.TMSUCCESS);
		// onePhase true commits a branch that was never prepared.
		resource.commit(once, true);
		assertEquals(1, count("name = 'once'"));

		try {
			resource.setTransactionTimeout(-1);
			fail();
		} catch (XAException e) {
			assertEquals(XAException.XAER_INVAL, e.errorCode);
		}
		try {
			// This Xid was never started, so commit fails with XAER_RMERR.
			resource.commit(new OpenEdgeXid(1, new byte[] { 9 }, new byte[] { 9 }), false);
			fail();
		} catch (XAException e) {
			assertEquals(XAException.XAER_RMERR, e.errorCode);
		}

		XAConnection other = DataSourceTest.dataSource("xa").getXAConnection();
		// A second connection to "xa" is the same resource manager; "xa2" is a different one.
		assertTrue(resource.isSameRM(other.getXAResource()));
		OpenEdgeDataSource elsewhere = DataSourceTest.dataSource("xa2");
		XAConnection third = elsewhere.getXAConnection();
		assertFalse(resource.isSameRM(third.getXAResource()));
		third.close();
		other.close();
		xa.close();
	}
}
