/*
 * Bundles a statement, its page setting, the paging-disabled flag and the column settings; each
 * field is assigned only in the constructor and exposed by getters without setters.
 */
package com.fs.db;

import com.fs.bean.misc.ExecuteStatement;
import com.fs.db.util.DbColumnSetting;
import com.fs.spi.PageSetting;

import java.util.List;

public class DbStruct {

	private List<DbColumnSetting> settings;
	private ExecuteStatement sql;
	private PageSetting pageSetting;
	private boolean disableQueryPaging;
	
	public DbStruct(PageSetting pageSetting, boolean disableQueryPaging, ExecuteStatement sql, List<DbColumnSetting> settings) {
		this.pageSetting = pageSetting;
		this.disableQueryPaging = disableQueryPaging;
		this.sql = sql;
		this.settings = settings;
	}

	public PageSetting getPageSetting() {
		return pageSetting;
	}
	
	/**
	 * Returns the list passed in, not a copy, so changes to it show through the struct.
	 */
	public List<DbColumnSetting> getSettings() {
		return settings;
	}

	public ExecuteStatement getSQL() {
		return sql;
	}
	
	public boolean isDisableQueryPaging() {
		return disableQueryPaging;
	}
	
}
