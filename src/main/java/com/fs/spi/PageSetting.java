/*
 * Adds sort settings and a paging switch to PageOffset's page, row, total, limit and offset
 * numbers. Its own setters return PageSetting for chaining, but the inherited setters return
 * PageOffset, so a chain that mixes them must call these first. toJSONObject adds orderBy,
 * orderDir and queryPaging to the parent's six keys, giving one map of nine values.
 */
package com.fs.spi;

import org.json.simple.JSONObject;

/**
 * <pre>
 *     PageSetting represents page offset setting.
 * </pre>
 */
public class PageSetting extends PageOffset {

    /**
     * Both default to null and go into the JSON exactly as given; nothing here checks their text.
     */
    String  orderBy;
    String  orderDir;

    boolean queryPaging = true;

    /**
     * PageOffset's constructor runs first and sets page 1, 10 rows, limit 10 and offset 10, then
     * this resets the three sort and paging fields.
     */
    public PageSetting() {
        this.setOrderBy(null);
        this.setOrderDir(null);
        this.setQueryPaging(true);
    }

    /**
     * The implicit super() call first applies the defaults, and every one of them is overwritten
     * here; orderBy and orderDir stay null and queryPaging keeps its true initializer.
     */
    public PageSetting(int page, int rowsPerPage, int totalRows, int totalPages, int limit, int offset) {
        this.setPage(page);
        this.setRowsPerPage(rowsPerPage);
        this.setTotalRows(totalRows);
        this.setTotalPages(totalPages);
        this.setLimit(limit);
        this.setOffset(offset);
    }

    public String getOrderBy() {
        return orderBy;
    }

    public String getOrderDir() {
        return orderDir;
    }

    public boolean isQueryPaging() {
        return queryPaging;
    }

    /**
     * Sets order by.
     * 
     * @param orderBy orderBy
     */
    public PageSetting setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * Sets order dir.
     * 
     * @param orderDir orderDir
     */
    public PageSetting setOrderDir(String orderDir) {
        this.orderDir = orderDir;
        return this;
    }

    /**
     * Sets queryPaging
     * 
     * @param queryPaging queryPaging
     */
    public PageSetting setQueryPaging(boolean queryPaging) {
        this.queryPaging = queryPaging;
        return this;
    }

    @SuppressWarnings("unchecked")
	@Override
    public JSONObject toJSONObject() {
        JSONObject resulter = super.toJSONObject();
        resulter.put("orderBy", getOrderBy());
        resulter.put("orderDir", getOrderDir());
        resulter.put("queryPaging", this.isQueryPaging());
        return resulter;
    }

    @Override
    public String toString() {
        return super.toString() + "(page=" + page + ", rowsPerPage=" + rowsPerPage + ", totalRows=" + totalRows + ", totalPages=" + totalPages + ", limit=" + limit
                + ", offset=" + offset + ", orderBy=" + orderBy + ", orderDir=" + orderDir + ", queryPaging=" + queryPaging + ")";
    }

}
