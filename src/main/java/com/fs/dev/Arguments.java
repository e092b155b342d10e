/*
 * Static helpers that read a named option's value from a command-line argument array.
 */
package com.fs.dev;

import java.math.BigInteger;

public class Arguments {

	private Arguments() {
		super();
	}

	public static String getString(String[] args, String defaultValue, String[] keys) {
		if (args != null) {
			// The scan stops one short of the end, so a key in the last slot has no value and is
			// skipped; the first match wins, as in {"-p","5"} giving "5".
			for (int i = 0; i < args.length - 1; i++) {
				for (String key : keys) {
					if (key.equals(args[i])) {
						return args[i + 1];
					}
				}
			}
		}
		return defaultValue;
	}

	public static BigInteger getBigInteger(String[] args, BigInteger defaultValue, String[] keys) {
		String value = getString(args, null, keys);
		// A value that is not an integer throws NumberFormatException.
		return value == null ? defaultValue : new BigInteger(value);
	}

}
