/*
 * Holds the three connection alias keys a model uses (private, center and global), with fluent
 * setters that return this so calls can be chained. DbBase reads these keys to look up a
 * connection, and throws a DbError when the alias it needs is null.
 */
package com.fs.db;

import com.fs.db.interfaces.AliasInterface;

import java.io.Serializable;

public class DbAlias implements AliasInterface, Serializable {

	private String centerAlias = null;

	private String globalAlias = null;

	/**
	 * Defaults to "API" while center and global default to null, so a model with a default DbAlias
	 * can only open its private connection.
	 */
	private String privateAlias = "API";

	public DbAlias() {
	}

	public DbAlias(String privateAlias) {
		this.privateAlias(privateAlias);
	}

	/**
	 * Each argument may be null; a null center or global alias makes the matching DbBase
	 * connection getter throw.
	 */
	public DbAlias(String privateAlias, String centerAlias, String globalAlias) {
		this.privateAlias(privateAlias);
		this.centerAlias(centerAlias);
		this.globalAlias(globalAlias);
	}

	@Override
	public String centerAlias() {
		return this.centerAlias;
	}

	@Override
	public DbAlias centerAlias(String centerAlias) {
		this.centerAlias = centerAlias;
		return this;
	}

	@Override
	public String globalAlias() {
		return this.globalAlias;
	}

	@Override
	public DbAlias globalAlias(String globalAlias) {
		this.globalAlias = globalAlias;
		return this;
	}

	@Override
	public String privateAlias() {
		return this.privateAlias;
	}

	@Override
	public DbAlias privateAlias(String privateAlias) {
		this.privateAlias = privateAlias;
		return this;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Starts with Object's class-name@hash text, then appends the three aliases in private,
		// center, global order.
		builder.append(super.toString());
		builder.append("{");
		builder.append("privateAlias=").append(this.privateAlias).append(", ");
		builder.append("centerAlias=").append(this.centerAlias).append(", ");
		builder.append("globalAlias=").append(this.globalAlias);
		builder.append("}");
		return builder.toString();
	}

}
