/*
 * Describes a model by name, aliases and field class; prefix naming defaults to false and disabled
 * fields to null.
 */
package com.fs.db.interfaces;

public interface ModelInterface {
	
	String getName();
	
	AliasInterface getAlias();
	
	Class<?> getFields();
		
	default boolean isPrefixNaming() {
		return false;
	}
	
	default String[] disableFields() {
		return null;
	}
	
}
