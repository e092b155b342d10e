/*
 * Both methods fetch nothing and always return an empty string.
 */
package com.fs.dev.version;

public class VersionAdapter {

	public String fetchDefinition() {
		return "";
	}

	public String fetchVersion() {
		return "";
	}

}
