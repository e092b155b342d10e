/*
 * Holds one shared, reassignable print stream, which starts as standard output.
 */
package com.fs.dev;

import java.io.PrintStream;

public class Console {
	public static PrintStream out = System.out;

	private Console() {
		super();
	}

}
