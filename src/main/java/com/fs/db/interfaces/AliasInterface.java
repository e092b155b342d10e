/*
 * Pairs a getter with a setter returning AliasInterface for each of three alias names.
 */
package com.fs.db.interfaces;

public interface AliasInterface {

	String centerAlias();
	
	AliasInterface centerAlias(String centerAlias);
	
	String globalAlias();
	
	AliasInterface globalAlias(String globalAlias);
	
	String privateAlias();
	
	AliasInterface privateAlias(String privateAlias);
		
}
