/*
 * Checked database exception carrying an integer code and an optional state string.
 */
package com.fs.db;

public class DbError extends Exception {

	private final int code;

	private final String state;

	public DbError(String message) {
		// Code defaults to 0 and state to null.
		this(message, 0);
	}

	public DbError(String message, int code) {
		this(message, code, null);
	}

	public DbError(String message, int code, String state) {
		super(message);
		this.code = code;
		this.state = state;
	}

	public int getCode() {
		return code;
	}

	public String getState() {
		return state;
	}

}
