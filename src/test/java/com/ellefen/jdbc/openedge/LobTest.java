/*
 * Checks BLOB and CLOB columns. Values of 70000 and 10 units are written as bytes, strings and
 * streams, then read back whole, by stream and by slice. They are also copied from one row into
 * another through Blob and Clob objects. Inserts fail when a binary stream throws. bytes and text
 * build the same data for a given length, so reads can be compared with freshly built copies.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

public class LobTest {

	/**
	 * Deterministic bytes; the i / 251 term shifts the values by one every 251 bytes, so the data
	 * does not simply repeat every 256 bytes. Example: i = 251 gives (byte) 1758, which is -34.
	 */
	static byte[] bytes(int length) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) b[i] = (byte) (i * 7 + i / 251);
		return b;
	}

	/**
	 * Lowercase letters only; i = 26 gives 'a' + (182 + 1) % 26 = 'b'.
	 */
	static String text(int length) {
		StringBuilder s = new StringBuilder(length);
		for (int i = 0; i < length; i++) s.append((char) ('a' + (i * 7 + i / 26) % 26));
		return s.toString();
	}

	/**
	 * Reads until read returns 0 or -1; the 1000-byte buffer makes a 70000-byte LOB take many
	 * reads.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1000];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	static String readAll(Reader in) throws IOException {
		StringBuilder s = new StringBuilder();
		char[] buffer = new char[1000];
		for (int n; (n = in.read(buffer)) > 0; ) s.append(buffer, 0, n);
		return s.toString();
	}

	@Test
	public void writesAndReadsLobsOfEverySize() throws Exception {
		try (Connection con = StandIn.connect("lobs")) {
			con.createStatement().execute("create table lobs (id integer, b blob, c clob)");
			PreparedStatement insert = con.prepareStatement("insert into lobs values (?, ?, ?)");
			insert.setInt(1, 1);
			// 70000 exceeds 65535, the largest unsigned 16-bit number. Row 2 uses streams with an
			// exact length of 10.
			insert.setBytes(2, bytes(70000));
			insert.setString(3, text(70000));
			insert.executeUpdate();
			insert.setInt(1, 2);
			insert.setBinaryStream(2, new ByteArrayInputStream(bytes(10)), 10);
			insert.setCharacterStream(3, new StringReader(text(10)), 10);
			insert.executeUpdate();

			for (int id = 1; id <= 2; id++) {
				int length = id == 1 ? 70000 : 10;
				ResultSet rs = con.createStatement().executeQuery("select b, c from lobs where id = " + id);
				assertTrue(rs.next());
				Blob blob = rs.getBlob(1);
				Clob clob = rs.getClob(2);
				assertEquals(length, blob.length());
				assertEquals(length, clob.length());
				assertArrayEquals(bytes(length), readAll(blob.getBinaryStream()));
				assertEquals(text(length), readAll(clob.getCharacterStream()));
				// LOB positions start at 1, so getBytes(5, 5) equals copyOfRange(4, 9) of the
				// built data, and getSubString(5, 5) equals substring(4, 9).
				assertArrayEquals(Arrays.copyOfRange(bytes(length), 4, 9), blob.getBytes(5, 5));
				assertEquals(text(length).substring(4, 9), clob.getSubString(5, 5));
				assertArrayEquals(bytes(length), rs.getBytes(1));
				assertEquals(text(length), rs.getString(2));
				// The Blob and Clob are freed only after the same columns were also read through
				// getBytes and getString.
				blob.free();
				clob.free();
			}

			ResultSet rs = con.createStatement().executeQuery("select b, c from lobs where id = 1");
			assertTrue(rs.next());
			PreparedStatement update = con.prepareStatement("update lobs set b = ?, c = ? where id = 2");
			// Row 1's Blob and Clob are bound directly as update parameters, so row 2 must
			// afterwards hold the full 70000-unit values.
			update.setBlob(1, rs.getBlob(1));
			update.setClob(2, rs.getClob(2));
			assertEquals(1, update.executeUpdate());
			rs = con.createStatement().executeQuery("select b, c from lobs where id = 2");
			assertTrue(rs.next());
			assertArrayEquals(bytes(70000), rs.getBytes(1));
			assertEquals(text(70000), rs.getString(2));
		}
	}

	@Test
	public void refusesABinaryStreamThatCannotBeRead() throws SQLException {
		// Every read throws, so any attempt to send this stream fails.
		InputStream unreadable = new InputStream() {
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		};
		try (Connection con = StandIn.connect("lobs")) {
			con.createStatement().execute("create table unread (id integer, b blob, vb varbinary(10))");
			PreparedStatement insert = con.prepareStatement("insert into unread (id, b) values (1, ?)");
			insert.setBinaryStream(1, unreadable);
			try {
				insert.executeUpdate();
				fail();
			} catch (SQLException e) {
				// The SQLException must carry the stream's IOException as its cause. This is
				// checked for a blob without a length and for a varbinary with length 4.
				assertTrue(e.getCause() instanceof IOException);
			}
			insert = con.prepareStatement("insert into unread (id, vb) values (2, ?)");
			insert.setBinaryStream(1, unreadable, 4);
			try {
				insert.executeUpdate();
				fail();
			} catch (SQLException e) {
				assertTrue(e.getCause() instanceof IOException);
			}
			// a stream that ends before its length sends what it has
			insert.setBinaryStream(1, new ByteArrayInputStream(new byte[0]), 4);
			assertEquals(1, insert.executeUpdate());
			ResultSet rs = con.createStatement().executeQuery("select count(*) from unread");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}
}
