/*
 * Holds paging and column options as a mutable bean whose setters return the same instance, so
 * calls chain, e.g. new DbSetting().setRowsPerPage(20).setMaxLimit(500). Defaults are 10 rows per
 * page, at most 100 rows per page, a maxLimit of -1 and every disable flag false.
 */
package com.fs.db;

import java.io.Serializable;

/**
 * Serializable with no transient fields, so all six options travel with the object.
 */
public class DbSetting implements Serializable {

	private int rowsPerPage = 10;
	private int maxRowsPerPage = 100;
	private int maxLimit = -1;
	private boolean disableColumnSchema = false;
	private boolean disablePageOffset = false;
	private boolean disableQueryPaging = false;
	
	public int getMaxLimit() {
		return maxLimit;
	}
	
	public int getMaxRowsPerPage() {
		return maxRowsPerPage;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public boolean isDisableColumnSchema() {
		return disableColumnSchema;
	}
	
	public boolean isDisablePageOffset() {
		return disablePageOffset;
	}
	
	public boolean isDisableQueryPaging() {
		return disableQueryPaging;
	}

	public DbSetting setDisableColumnSchema(boolean disableColumnSchema) {
		this.disableColumnSchema = disableColumnSchema;
		return this;
	}

	public DbSetting setDisablePageOffset(boolean disablePageOffset) {
		this.disablePageOffset = disablePageOffset;
		return this;
	}
	
	public DbSetting setDisableQueryPaging(boolean disableQueryPaging) {
		this.disableQueryPaging = disableQueryPaging;
		return this;
	}
	
	public DbSetting setMaxLimit(int maxLimit) {
		this.maxLimit = maxLimit;
		return this;
	}
	
	public DbSetting setMaxRowsPerPage(int maxRowsPerPage) {
		this.maxRowsPerPage = maxRowsPerPage;
		return this;
	}
	
	public DbSetting setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
		return this;
	}
	
	@Override
	public String toString() {
		// Starts from Object's toString, so the output carries the class name and hash code before
		// the field list.
		return new StringBuilder(super.toString()).append("{rowsPerPage=")
				.append(rowsPerPage)
				.append(", maxRowsPerPage=")
				.append(maxRowsPerPage)
				.append(", maxLimit=")
				.append(maxLimit)
				.append(", disableColumnSchema=")
				.append(disableColumnSchema)
				.append(", disablePageOffset=")
				.append(disablePageOffset)
				.append(", disableQueryPaging=")
				.append(disableQueryPaging)
				.append("}").toString();
	}
	
}
