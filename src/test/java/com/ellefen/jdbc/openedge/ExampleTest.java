/*
 * Runs the Example program's main by reflection against the "example" database. It checks that the
 * program prints its three inserted rows, one per line, while System.out is captured and then
 * restored.
 */
package com.ellefen.jdbc.openedge;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExampleTest {

	@Test
	public void printsTheRowsItInserted() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			// The example lives in the default package, which a named package can't import.
			String[] args = { StandIn.url("example") + ";user=demo;password=demo" };
			Class.forName("Example").getMethod("main", String[].class).invoke(null, (Object) args);
		} finally {
			System.setOut(out);
		}
		// Carriage returns are removed so the comparison holds whatever line separator println
		// uses.
		assertEquals("1 Bedford\n2 Burlington\n3 Lexington\n", buffer.toString("UTF-8").replace("\r", ""));
	}
}
