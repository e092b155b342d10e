/*
 * Describes a data model: its name, a field class, fields to disable, a prefix-naming flag and its
 * connection aliases. DbBase and DbControl only read getAlias, both to pick a connection and to
 * decide whether Context operations run at all. The default alias is a new DbAlias with private
 * key "API", so even a model built with no arguments passes DbControl's config check.
 */
package com.fs.db;

import com.fs.db.interfaces.AliasInterface;
import com.fs.db.interfaces.ModelInterface;

import java.io.Serializable;

public class DbModel implements ModelInterface, Serializable {

	private String name = null;
	private Class<?> fields = null;
	private String[] disableFields = null;
	private boolean prefixNaming = false;
	/**
	 * Non-null unless setAlias(null) is called, which makes DbControl's Context operations return
	 * empty results.
	 */
	private AliasInterface alias = new DbAlias();

	public DbModel() {
	}

	public DbModel(AliasInterface alias) {
		this.setAlias(alias);
	}

	public DbModel(String name) {
		// The cast picks the (String, Class) constructor, since a bare null would also match
		// (String, AliasInterface).
		this(name, (Class<?>) null);
	}

	public DbModel(String name, AliasInterface alias) {
		// Runs the field-class chain first and replaces the default DbAlias afterwards.
		this(name, (Class<?>) null);
		this.setAlias(alias);
	}

	public DbModel(String name, Class<?> fields) {
		this(name, fields, false);
	}

	public DbModel(String name, Class<?> fields, boolean prefixNaming) {
		// The (String[]) cast passes a null array rather than a one-element array holding null, so
		// disableFields stays null.
		this(name, fields, prefixNaming, (String[]) null);
	}

	public DbModel(String name, Class<?> fields, boolean prefixNaming, String... disableFields) {
		this.setName(name);
		this.setFields(fields);
		this.setPrefixNaming(prefixNaming);
		this.setDisableFields(disableFields);
	}

	@Override
	public String[] disableFields() {
		return this.disableFields;
	}

	@Override
	public AliasInterface getAlias() {
		return this.alias;
	}

	@Override
	public Class<?> getFields() {
		return this.fields;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public boolean isPrefixNaming() {
		return this.prefixNaming;
	}

	public void setAlias(AliasInterface alias) {
		this.alias = alias;
	}

	public void setDisableFields(String... fields) {
		// Stores the caller's array without copying it, so later changes to that array show
		// through disableFields().
		this.disableFields = fields;
	}

	public void setFields(Class<?> fields) {
		this.fields = fields;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrefixNaming(boolean prefixNaming) {
		this.prefixNaming = prefixNaming;
	}

}
