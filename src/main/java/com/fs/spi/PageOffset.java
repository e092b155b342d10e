package com.fs.spi;

import java.io.Serializable;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * <pre>
 *
 *   Page offset parameter object.
 *
 *   Property page is page number,from 1,2,3.
 *   Property rowsPerPage is how many rows per page.
 *
 *   Other properties:
 *      offset : offset value, is used as query condition
 *      limit  : is used as query condition.
 *      totalRows: total rows of query result.
 *      totalPages: total pages of query result and rowsPerPage.
 * </pre>
 */
@SuppressWarnings("serial")
public class PageOffset implements Serializable, JSONAware {

    /**
     * page number.
     */
    int page        = 1;

    /**
     * How many rows per page.
     */
    int rowsPerPage = 10;

    /**
     * How many tatal rows exist in the query condition.
     */
    int totalRows   = 0;

    /**
     * How many tatal pages exist in the query condition.
     */
    int totalPages  = 1;

    /**
     * query limit.
     */
    int limit       = 10;

    /**
     * query offset
     */
    int offset      = 10;

    /**
     * Constructor
     */
    public PageOffset() {
        // Re-applies the field defaults. Setters do no range checks, so zero or negative values
        // are stored as given.
        this.setPage(1);
        this.setRowsPerPage(10);
        this.setTotalRows(0);
        this.setTotalPages(1);
        this.setLimit(10);
        this.setOffset(10);
    }

    /**
     * Returns limit
     *
     * @return limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Returns offset.
     *
     * @return offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns page number
     *
     * @return page number
     */
    public int getPage() {
        return page;
    }

    /**
     * Returns rowsPerPage
     *
     * @return rowsPerPage
     */
    public int getRowsPerPage() {
        return rowsPerPage;
    }

    /**
     * Returns totalPages
     *
     * @return totalPages
     */
    public int getTotalPages() {
        return totalPages;
    }

    /**
     * Returns totalRows
     *
     * @return totalRows
     */
    public int getTotalRows() {
        return totalRows;
    }

    /**
     * Sets limit.
     *
     * @param limit limit
     */
    public PageOffset setLimit(int limit) {
        // Limit, offset and totalPages are never derived from page, rowsPerPage or totalRows;
        // callers must keep them consistent.
        this.limit = limit;
        return this;
    }

    /**
     * Sets offset.
     *
     * @param offset offset
     */
    public PageOffset setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Sets page number.
     *
     * @param page page number
     */
    public PageOffset setPage(int page) {
        this.page = page;
        return this;
    }

    /**
     * Sets rowsPerPage.
     *
     * @param rowsPerPage rowsPerPage
     */
    public PageOffset setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
        return this;
    }

    /**
     * Sets totalPages
     *
     * @param totalPages totalPages
     */
    public PageOffset setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    /**
     * Sets total Rows.
     *
     * @param totalRows totalRows
     */
    public PageOffset setTotalRows(int totalRows) {
        this.totalRows = totalRows;
        return this;
    }

    /**
     * Convert to json object.
     *
     * @return JSONObject
     */
    @SuppressWarnings("unchecked")
	public JSONObject toJSONObject() {
        // Builds a new object on every call, so changing the result does not affect this instance.
        JSONObject resulter = new JSONObject();
        resulter.put("page", getPage());
        resulter.put("rowsPerPage", getRowsPerPage());
        resulter.put("totalRows", getTotalRows());
        resulter.put("totalPages", getTotalPages());
        resulter.put("limit", getLimit());
        resulter.put("offset", getOffset());
        return resulter;
    }

    @Override
    public String toJSONString() {
        // Lets json-simple write this object inline when it is nested in a JSONObject, such as the
        // "offsets" entry of RecordSet.
        return toJSONObject().toJSONString();
    }

    @Override
    public String toString() {
        // super.toString() is Object's class name and hash code, followed by the field values.
        return super.toString() + "(page=" + page + ", rowsPerPage=" + rowsPerPage + ", totalRows=" + totalRows + ", totalPages=" + totalPages + ", limit=" + limit
                + ", offset=" + offset + ")";
    }

}
