package com.ellefen.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Message codes of the base. A product extends this class with its own codes (OpenEdge: -50000
 * and up). The text and SQLState of every code, the product's too, are in messages.properties
 * beside this class: "CODE=text with {0}, {1}..." and "CODE.SQLState=state". A code with no
 * SQLState line gets HY000 (01000 as a warning).
 */
public class BaseLocalMessages {

	public static final int CONNECTION_CLOSED = 6002;
	public static final int STATEMENT_CLOSED = 6003;
	public static final int RESULTSET_CLOSED = 6004;
	public static final int INVALID_COLUMN_INDEX = 6005;
	public static final int INVALID_PARAMETER_INDEX = 6006;
	public static final int NO_CURRENT_ROW = 6007;
	public static final int COLUMN_NOT_FOUND = 6008;
	public static final int PARAMETER_NOT_SET = 6009;
	public static final int UNSUPPORTED_FUNCTION = 6010;
	public static final int INVALID_ESCAPE = 6011;
	public static final int NOT_A_QUERY = 6012;
	public static final int QUERY_RETURNS_RESULT = 6013;
	public static final int FORWARD_ONLY = 6014;
	public static final int SCROLL_TYPE_CHANGED = 6015;
	public static final int CONCURRENCY_CHANGED = 6016;
	public static final int INVALID_ARGUMENT = 6017;
	public static final int LOB_POSITION = 6018;
	public static final int NO_LONGER_VALID = 6019;
	public static final int TEMP_FILE_ERROR = 6020;
	public static final int BATCH_QUERY = 6021;
	public static final int INVALID_URL = 6022;
	public static final int UNSUPPORTED_CONVERSION = 6024;

	private static final Properties messages = load();

	protected BaseLocalMessages() {
	}

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = BaseLocalMessages.class.getResourceAsStream("messages.properties")) {
			if (in != null) {
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// without the resource every message is "Message CODE"
		}
		return properties;
	}

	/** The text of code, its {n} markers not yet filled. */
	public static String getText(int code) {
		return messages.getProperty(Integer.toString(code), "Message " + code + " {0}");
	}

	/** The SQLState of code, null when the resource names none. */
	public static String getSQLState(int code) {
		return messages.getProperty(code + ".SQLState");
	}
}
